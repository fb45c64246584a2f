package com.synerel.sff12;

import java.io.IOException;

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
		String str = ResourceHelper.readText(entity.getContent());
		Log.d(TAG, "response: " + str);
		return str;
	}
}
