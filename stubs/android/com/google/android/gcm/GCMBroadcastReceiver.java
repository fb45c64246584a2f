// Stand-in for the GCM client library (com.google.android.gcm, gcm.jar), which is not served by
// any registry. Only the members the app calls are present.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Forwards GCM broadcasts to the app's <package>.GCMIntentService. */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMRegistrar.startIntentService(context, new Intent(intent));
	}
}
