// Stand-in for the Amazon WebView SDK (com.amazon.android.webkit), which is not served by any
// registry. Only the members the app calls are present.
package com.amazon.android.webkit;

import android.util.Log;

/** Not a view: it only logs the URL it is asked to load. */
public class AmazonWebView {

	public static final String TAG = "AmazonWebView";

	public void loadUrl(String url) {
		Log.d(TAG, "loadUrl " + url);
	}
}
