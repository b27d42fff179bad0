/*
 * Launches MainActivity under Robolectric from the package's launcher intent, adding string extras
 * from the "extras" system property, then takes it to the background and back, turns it to
 * landscape, presses back and shuts it down, printing its log to standard output.
 */
package com.jaldatra;

import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, from the manifest's launcher entry, and takes it through what a
 * player does. Run it with: mvn -q test -Dtest=Launch [-Dextras=key=value,key=value]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jaldatra.realfeelgolf");
		String extras = System.getProperty("extras", "");
		// Each comma-separated pair splits at its first '=', so "k=a=b" gives key k the value
		// "a=b"; pairs with no '=' are skipped, such as the single empty pair from an unset
		// property.
		for (String pair : extras.split(",")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) intent.putExtra(keyValue[0], keyValue[1]);
		}
		System.out.println("launching " + intent);
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, intent).setup();
		game.pause().stop().restart().resume();
		Configuration landscape = new Configuration(game.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		game.configurationChange(landscape);
		game.get().onBackPressed();
		game.pause().stop().destroy();
		System.out.println("closed");
	}
}
