// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served by any
// registry. Only the members the app calls are present.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** Nothing to initialise; returns ConnectionResult.SUCCESS (0). */
	public static synchronized int initialize(Context context) {
		return 0;
	}
}
