package com.synerel.sff12;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.synerel.sff12.Application.TixdevApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Network checks and plain downloads.
 */
public class ResourceHelper {

	public static final String TAG = ResourceHelper.class.getSimpleName();

	/**
	 * True when the device has an active, connected network. A missing ConnectivityManager or
	 * no active network gives false.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Tries to reach the festival server (websiteURL) on a background thread, then sends what 1
	 * to h when any HTTP answer came back within timeoutMs, or what 0 otherwise. A null
	 * websiteURL counts as unreachable.
	 */
	public static void isNetworkAvailable(final Handler h, final int timeoutMs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean reachable = false;
				HttpURLConnection conn = null;
				try {
					if (TixdevApplication.websiteURL != null) {
						conn = (HttpURLConnection) new URL(TixdevApplication.websiteURL).openConnection();
						conn.setConnectTimeout(timeoutMs);
						conn.setReadTimeout(timeoutMs);
						conn.setInstanceFollowRedirects(false);
						reachable = conn.getResponseCode() > 0;
					}
				} catch (Exception e) {
					Log.d(TAG, "isNetworkAvailable::" + e.getMessage());
					reachable = false;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				Log.d(TAG, "isNetworkAvailable::" + reachable);
				h.sendEmptyMessage(reachable ? 1 : 0);
			}
		}).start();
	}

	/**
	 * GETs the URI and returns the body as UTF-8 text. An HTTP error status throws IOException.
	 */
	public static String loadManySerialized(URI uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
		try {
			return readText(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Reads a stream to its end as UTF-8 text, and closes it. */
	public static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
