// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served by any
// registry. Only the members the app calls are present, plus getters so that tests can read an
// update.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Either a target (bounds with padding, or a point) with an optional zoom, or a zoom alone. */
public final class CameraUpdate {

	private final LatLngBounds bounds;
	private final int padding;
	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLngBounds bounds, int padding, LatLng target, Float zoom) {
		this.bounds = bounds;
		this.padding = padding;
		this.target = target;
		this.zoom = zoom;
	}

	/** The bounds of a newLatLngBounds update, else null. */
	public LatLngBounds getBounds() {
		return bounds;
	}

	public int getPadding() {
		return padding;
	}

	/** The zoom of a zoomTo or newLatLngZoom update, else null. */
	public Float getZoom() {
		return zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		LatLng newTarget = current.target;
		if (bounds != null) {
			newTarget = bounds.getCenter();
		} else if (target != null) {
			newTarget = target;
		}
		float newZoom = zoom != null ? zoom.floatValue() : current.zoom;
		return new CameraPosition(newTarget, newZoom);
	}
}
