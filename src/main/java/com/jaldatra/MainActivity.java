/*
 * Unity player activity that hands its lifecycle callbacks to a Prime31Activity helper and passes
 * intents to the Swrve push service. The helper is built in onCreate, and every later callback
 * relies on it. Most callbacks run the superclass first and then the helper; onSaveInstanceState
 * runs the helper first. processIntent runs on create and on every resume, and a static record of
 * the last Intent keeps the same object from reaching Swrve twice.
 */
package com.jaldatra;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.swrve.unity.gcm.SwrveGcmIntentService;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	private Prime31Activity _proxyHelper;
	/**
	 * This is static, so it is shared by every instance of this activity. It is compared by
	 * reference only.
	 */
	private static Intent _lastIntent;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try
		{
			_proxyHelper = new Prime31Activity( this );
			_proxyHelper.onCreate( savedInstanceState );
		}
		catch( Exception e )
		{
			Log.i( Prime31Activity.TAG, "Failed to create proxyHelper: " + e.getMessage() );
		}

		// On first launch this records the launch Intent, so the onResume call that follows skips
		// it.
		processIntent( getApplicationContext(), getIntent() );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		_proxyHelper.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent( intent );
		_proxyHelper.onNewIntent( intent );
	}

	@Override
	protected void onStart() {
		super.onStart();
		_proxyHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		_proxyHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_proxyHelper.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		_proxyHelper.onRestart();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		_proxyHelper.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		_proxyHelper.onResume();
        // getIntent() keeps returning the same object on later resumes, so processIntent's check
        // keeps it from being handed over again.
        processIntent( getApplicationContext(), getIntent() );
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		_proxyHelper.onBackPressed();
	}

	@Override
    public void onSaveInstanceState( Bundle savedInstanceState )
	{
		// Proxies get the bundle before the superclass writes its own state into it.
		_proxyHelper.onSaveInstanceState( savedInstanceState );
		super.onSaveInstanceState( savedInstanceState );
	}
	
	@Override
    public void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		_proxyHelper.onRestoreInstanceState( savedInstanceState );
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		_proxyHelper.onConfigurationChanged( newConfig );
	}

	/**
	 * The check uses != (identity), not equals, so a distinct Intent with identical contents is
	 * still processed.
	 */
	public static void processIntent(final Context context, final Intent intent) {
		// hand each intent to Swrve only once, even though this is called again from onResume()
		if (_lastIntent != intent) {
			SwrveGcmIntentService.processIntent(context, intent);
			_lastIntent = intent;
		}
	}
}
