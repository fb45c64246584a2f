package com.synerel.sff12;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import android.util.Log;

public class HttpHelper {

	public static final String TAG = HttpHelper.class.getSimpleName();

	/**
	 * Reads the whole body of the response as UTF-8 text. A response without a body gives "".
	 */
	public static String request(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null)
			return "";
		StringBuilder str = new StringBuilder();
		InputStream in = entity.getContent();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1)
				str.append(buf, 0, n);
		} finally {
			in.close();
		}
		Log.d(TAG, "response: " + str);
		return str.toString();
	}
}
