// Stand-in for the Amazon WebView SDK (com.amazon.android.webkit), which is not served by any
// registry. Only the members the app calls are present.
package com.amazon.android.webkit;

public class AmazonWebKitFactory {
}
