// Stand-in for Google Play services (com.google.android.gms:play-services-base), which is not
// served by any registry. Only the members the app calls are present.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
