// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served by any
// registry. Only the members the app calls are present.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding, null, null);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(null, 0, latLng, Float.valueOf(zoom));
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, 0, null, Float.valueOf(zoom));
	}
}
