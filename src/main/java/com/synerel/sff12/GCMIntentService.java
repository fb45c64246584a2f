package com.synerel.sff12;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Receives push registration results and messages. It runs on the IntentService worker thread,
 * so the server calls here are off the main thread.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static final String TAG = GCMIntentService.class.getSimpleName();

	public GCMIntentService() {
		super();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "Device registered: regId = " + registrationId);
		if (!ServerUtilities.register(context, registrationId)) {
			// The server did not take the id, so the device is unregistered from push again.
			GCMRegistrar.unregister(context);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "Device unregistered");
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		Log.d(TAG, "Received message::" + message);
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "Received error: " + errorId);
	}
}
