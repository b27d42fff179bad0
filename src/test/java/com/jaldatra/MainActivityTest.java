/*
 * Checks that MainActivity passes each lifecycle callback and its arguments to the static methods
 * of classes named as application meta-data keys whose string value marks them as proxies. It also
 * checks that MainActivity hands its launch intent to the Swrve push service. register must write
 * that meta-data before launch builds the activity, and proxies record into the shared calls list,
 * which setUp empties before each test.
 */
package com.jaldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jaldatra.realfeelgolf.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String PACKAGE = "com.jaldatra.realfeelgolf";
	/** Each proxy call, as its name followed by its arguments. */
	static final List<Object> calls = new ArrayList<>();

	public static class Recorder {
		public static void onCreate(Bundle b) { Collections.addAll(calls, "onCreate", b); }
		public static void onStart() { calls.add("onStart"); }
		public static void onStop() { calls.add("onStop"); }
		public static void onRestart() { calls.add("onRestart"); }
		public static void onPause() { calls.add("onPause"); }
		public static void onResume() { calls.add("onResume"); }
		public static void onDestroy() { calls.add("onDestroy"); }
		public static void onNewIntent(Intent i) { Collections.addAll(calls, "onNewIntent", i); }
		public static void onActivityResult(int request, int result, Intent data) { Collections.addAll(calls, "onActivityResult", request, result, data); }
		public static void onBackPressed() { calls.add("onBackPressed"); }
		public static void onSaveInstanceState(Bundle b) { Collections.addAll(calls, "onSaveInstanceState", b); }
		public static void onRestoreInstanceState(Bundle b) { Collections.addAll(calls, "onRestoreInstanceState", b); }
		/**
		 * Only the orientation is stored, so the expected list can hold a constant.
		 */
		public static void onConfigurationChanged(Configuration c) { Collections.addAll(calls, "onConfigurationChanged", c.orientation); }
	}

	/**
	 * ThrowerA and ThrowerB record their names and then throw; seeing both names shows that one
	 * proxy's failure does not stop the next.
	 */
	public static class ThrowerA {
		public static void onStart() { calls.add("ThrowerA"); throw new IllegalStateException(); }
	}

	public static class ThrowerB {
		public static void onStart() { calls.add("ThrowerB"); throw new IllegalStateException(); }
	}

	/**
	 * Neither the boxed Integer onActivityResult nor the instance onStart is ever called, so
	 * proxies match only static methods with the callback's exact parameter types.
	 */
	public static class OtherwiseDeclared {
		public static void onActivityResult(Integer request, Integer result, Intent data) { calls.add("Integer"); }
		public void onStart() { calls.add("instance"); }
	}

	PackageManager pm;

	@Before
	public void setUp() {
		calls.clear();
		pm = RuntimeEnvironment.getApplication().getPackageManager();
	}

	/**
	 * Takes alternating keys and values and replaces the app's meta-data with them; an odd count
	 * throws ArrayIndexOutOfBoundsException. The Bundle is returned so that a test can add entries
	 * that are not strings.
	 */
	Bundle register(String... keysAndValues) {
		Bundle metaData = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) metaData.putString(keysAndValues[i], keysAndValues[i + 1]);
		shadowOf(pm).getInternalMutablePackageInfo(PACKAGE).applicationInfo.metaData = metaData;
		return metaData;
	}

	ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class, pm.getLaunchIntentForPackage(PACKAGE));
	}

	@Test
	public void launcherIntentStartsMainActivityAndProxyGetsCreateBundle() {
		register(Recorder.class.getName(), Prime31Activity.metaDataValue);
		Bundle saved = new Bundle();
		launch().create(saved);
		assertEquals(Arrays.asList("onCreate", saved), calls);
	}

	@Test
	public void eachCallbackReachesTheProxyWithItsArguments() {
		register(Recorder.class.getName(), Prime31Activity.metaDataValue);
		ActivityController<MainActivity> game = launch().setup();
		MainActivity activity = game.get();
		game.pause().stop().restart().resume();
		Intent push = new Intent("push");
		game.newIntent(push);
		Intent data = new Intent("data");
		activity.onActivityResult(1, 2, data);
		Bundle state = new Bundle();
		game.saveInstanceState(state).restoreInstanceState(state);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		game.configurationChange(landscape);
		assertSame(activity, game.get());
		activity.onBackPressed();
		game.pause().stop().destroy();
		// setup creates with no saved state, hence the null after onCreate. The rotation keeps the
		// same activity, checked above, so the proxy gets onConfigurationChanged rather than a
		// destroy and a create.
		assertEquals(Arrays.asList("onCreate", null, "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
				"onResume", "onNewIntent", push, "onActivityResult", 1, 2, data, "onSaveInstanceState", state,
				"onRestoreInstanceState", state, "onConfigurationChanged", Configuration.ORIENTATION_LANDSCAPE,
				"onBackPressed", "onPause", "onStop", "onDestroy"), calls);
	}

	@Test
	public void launchIntentReachesSwrveOnceAndADistinctEqualIntentAgain() {
		// No meta-data is registered here: the app launches with no proxies.
		ActivityController<MainActivity> game = launch().setup();
		game.pause().resume();
		assertEquals(1, ShadowLog.getLogsForTag("Swrve").size());
		// Pause and resume did not log the launch intent again, but an equal copy that is a
		// distinct object is logged, so repeats are judged by identity, not equality.
		MainActivity.processIntent(game.get(), new Intent(game.get().getIntent()));
		assertEquals(2, ShadowLog.getLogsForTag("Swrve").size());
	}

	@Test
	public void packageDeclaresAndRequestsTheC2dMessagePermission() throws Exception {
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).protectionLevel);
		String[] requested = pm.getPackageInfo(PACKAGE, PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(requested).contains(Manifest.permission.C2D_MESSAGE));
	}

	@Test
	public void onlyExistingClassesMarkedInAnyCaseBecomeProxies() {
		// Recorder's marker is in lower case and still counts; ThrowerA with another value, the
		// class that does not exist, and ThrowerB with an int value all fail to become proxies.
		register(Recorder.class.getName(), "unityplayeractivityproxy", ThrowerA.class.getName(), "SomethingElse",
				"com.jaldatra.Missing", Prime31Activity.metaDataValue).putInt(ThrowerB.class.getName(), 1);
		launch().setup();
		assertEquals(Arrays.asList("onCreate", null, "onStart", "onResume"), calls);
		assertTrue(ShadowLog.getLogsForTag(Prime31Activity.TAG).stream().anyMatch(l -> l.msg.equals("no proxy class found for com.jaldatra.Missing")));
	}

	@Test
	public void failingOrOtherwiseDeclaredProxiesArePassedOver() {
		register(ThrowerA.class.getName(), Prime31Activity.metaDataValue,
				ThrowerB.class.getName(), Prime31Activity.metaDataValue,
				OtherwiseDeclared.class.getName(), Prime31Activity.metaDataValue);
		launch().create().start().get().onActivityResult(1, 2, null);
		// Sorted because the call order follows meta-data iteration, which this test does not fix.
		calls.sort(null);
		assertEquals(Arrays.asList("ThrowerA", "ThrowerB"), calls);
	}
}
