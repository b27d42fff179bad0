/*
 * Finds proxy classes named in the application's manifest meta-data and relays Activity lifecycle
 * calls to them by reflection. onCreate must run first, because it alone fills the class list, and
 * until then every relay loops over nothing. Each relay looks up a public method with the
 * callback's name and exact parameter types on each class, in discovery order, and invokes it with
 * a null receiver, so only static methods run. A class without the method, or a method that
 * throws, is skipped silently and the rest still get the call.
 */
package com.jaldatra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Prime31Activity
{
	protected static final String TAG = "Prime31";
	
	/**
	 * Filled only in onCreate, so calling onCreate again would append the same classes a second
	 * time and each would get every call twice.
	 */
	private List<Class<?>> _proxyClasses;
	/**
	 * The activity whose package manager and package name locate the manifest meta-data.
	 */
	private Activity _context;

	// meta-data value that marks a key as the name of an Activity proxy class
	public static final String metaDataValue = "UnityPlayerActivityProxy";

	public Prime31Activity( Activity context )
	{
		_proxyClasses = new ArrayList<Class<?>>();
		_context = context;
	}
	
	protected void onCreate( Bundle savedInstanceState )
	{
		try
		{
			// try to load a meta-data field from the AndroidManifest.xml file. If we have one, try to load it up
			// and if it is valid, add it to the list of proxies
			ApplicationInfo ai = _context.getPackageManager().getApplicationInfo( _context.getPackageName(), PackageManager.GET_META_DATA );
		    // metaData is null when the manifest declares none. The keySet call then throws
		    // NullPointerException, which is caught below, so the list stays empty and no proxies
		    // run.
		    Bundle bundle = ai.metaData;

		    Iterator<String> iter = bundle.keySet().iterator();
		    while( iter.hasNext() )
		    {
		    	String key = iter.next();
		    	try
		    	{
			    	Object bundleValue = bundle.get( key );
			    	// Each key is a class name and its value is the marker, matched ignoring case,
			    	// so "unityplayeractivityproxy" also qualifies. Non-string values are ignored.
			    	if( bundleValue instanceof String && ((String) bundleValue).equalsIgnoreCase( metaDataValue ) )
			    	{
			    		try
			    		{
			    			// A class that cannot be found is logged and skipped. Any other
			    			// failure for this key is absorbed by the per-key catch, so scanning
			    			// continues with the next key.
			    			Class<?> classObj = Class.forName( key );
			    			_proxyClasses.add( classObj );
			    			Log.i( TAG, "found Activity proxy class: " + classObj );
			    		}
			    		catch( ClassNotFoundException e )
			    		{
			    			Log.e( TAG, "no proxy class found for " + key );
			    		}
			    	}
		    	}
		    	catch( Exception e )
		    	{}
		    }
		}
		catch( PackageManager.NameNotFoundException e )
		{
			Log.i( TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage() );
		}
		catch( NullPointerException e )
		{
			Log.e( TAG, "Failed to load meta-data, NullPointer: " + e.getMessage() );
		}
		
		// This runs even when reading the meta-data failed. savedInstanceState is null on a fresh
		// launch, and that null is passed through as is.
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				// NoSuchMethodException, access errors and exceptions thrown inside the proxy all
				// land in the empty catch, so one proxy cannot stop the loop.
				Method m = c.getMethod( "onCreate", Bundle.class );
				m.invoke( null, savedInstanceState );
			}
			catch( Exception e )
			{}
		}
	}


	protected void onNewIntent( Intent intent )
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onNewIntent", Intent.class );
				m.invoke( null, intent );
			}
			catch( Exception e )
			{}
		}
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////
	//	Lifecycle
	//////////////////////////////////////////////////////////////////////////////////////////////////

	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				// The lookup needs primitive int parameters; a proxy declaring Integer would not
				// match. invoke autoboxes the arguments.
				Method m = c.getMethod( "onActivityResult", int.class, int.class, Intent.class );
				m.invoke( null, requestCode, resultCode, data );
			}
			catch( Exception e )
			{}
		}
	}
	
	protected void onStart()
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				// Only a no-argument onStart matches; a variant that takes parameters is not
				// found, and that class is skipped.
				Method m = c.getMethod( "onStart" );
				m.invoke( null );
			}
			catch( Exception e )
			{}
		}
	}

	
	protected void onStop()
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onStop" );
				m.invoke( null );
			}
			catch( Exception e )
			{}
		}
	}
	
	
	protected void onDestroy()
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onDestroy" );
				m.invoke( null );
			}
			catch( Exception e )
			{}
		}
	}
	
	
	protected void onRestart()
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onRestart" );
				m.invoke( null );
			}
			catch( Exception e )
			{}
		}
	}
	
	
	public void onPause()
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onPause" );
				m.invoke( null );
			}
			catch( Exception e )
			{}
		}
	}
	
	
	public void onResume()
	{
		
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onResume" );
				m.invoke( null );
			}
			catch( Exception e )
			{}
		}
	}
	
	
	public void onBackPressed()
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onBackPressed" );
				m.invoke( null );
			}
			catch( Exception e )
			{}
		}
	}
	
	
	/**
	 * MainActivity calls this before the superclass saves state, so proxies receive the bundle
	 * while it is still open for their entries.
	 */
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onSaveInstanceState", Bundle.class );
				m.invoke( null, savedInstanceState );
			}
			catch( Exception e )
			{}
		}
	}
	
	
	public void onRestoreInstanceState( Bundle savedInstanceState )
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onRestoreInstanceState", Bundle.class );
				m.invoke( null, savedInstanceState );
			}
			catch( Exception e )
			{}
		}
	}
	
	
	public void onConfigurationChanged( Configuration newConfig )
	{
		for( Class<?> c : _proxyClasses )
		{
			try
			{
				Method m = c.getMethod( "onConfigurationChanged", Configuration.class );
				m.invoke( null, newConfig );
			}
			catch( Exception e )
			{}
		}
	}

}
