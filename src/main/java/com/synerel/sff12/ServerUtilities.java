package com.synerel.sff12;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.synerel.sff12.Application.TixdevApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers and unregisters this device's push id with the festival server (pushRegister.asp,
 * CommonUtilities.SERVER_URL).
 */
public final class ServerUtilities {

	public static final String TAG = ServerUtilities.class.getSimpleName();

	private static final int TIMEOUT_MS = 15000;

	/**
	 * Sends regId and the device id. Only an HTTP 200 answer whose body contains "OK" counts as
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

	/** The body of a 200 answer, or null for any other status. */
	private static String get(String url) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
