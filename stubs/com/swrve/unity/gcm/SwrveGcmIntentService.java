// Stand-in for the push part of Swrve's Unity SDK, which no registry serves: it logs each intent
// that it is handed, with its extras, under the tag "Swrve".
package com.swrve.unity.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SwrveGcmIntentService {
	public static void processIntent(final Context context, final Intent intent) {
		Log.i("Swrve", "processIntent: " + intent + " extras: " + intent.getExtras());
	}
}
