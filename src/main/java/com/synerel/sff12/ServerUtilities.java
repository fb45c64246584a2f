package com.synerel.sff12;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.synerel.sff12.Application.TixdevApplication;

import java.net.URI;
import java.net.URLEncoder;

/**
 * Registers and unregisters this device's push id with the festival server (pushRegister.asp,
 * CommonUtilities.SERVER_URL).
 */
public final class ServerUtilities {

	public static final String TAG = ServerUtilities.class.getSimpleName();

	/**
	 * Sends regId and the device id. Only an answer whose body contains "OK" counts as
	 * success; it marks the device as registered on the server. Network code: call it off the
	 * main thread.
	 */
	public static boolean register(Context context, String regId) {
		Log.d(TAG, "registering device (regId = " + regId + ")");
		try {
			String url = CommonUtilities.SERVER_URL + "?regId=" + encode(regId) + "&UID=" + encode(TixdevApplication.android_id);
			String body = get(url);
			if (body != null && body.contains("OK")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			}
			Log.d(TAG, "register refused::" + body);
		} catch (Exception e) {
			Log.d(TAG, "register failed::" + e.getMessage());
		}
		return false;
	}

	/**
	 * Tells the server to drop regId, then marks the device as not registered on the server
	 * whatever the answer.
	 */
	static void unregister(Context context, String regId) {
		Log.d(TAG, "unregistering device (regId = " + regId + ")");
		try {
			String url = CommonUtilities.SERVER_URL + "?regId=" + encode(regId) + "&UID=" + encode(TixdevApplication.android_id) + "&unregister=1";
			Log.d(TAG, "unregister answer::" + get(url));
		} catch (Exception e) {
			Log.d(TAG, "unregister failed::" + e.getMessage());
		}
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static String encode(String value) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	/** The body of the answer; an HTTP error throws. */
	private static String get(String url) throws Exception {
		return ResourceHelper.loadManySerialized(new URI(url));
	}
}
