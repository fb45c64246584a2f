// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served by any
// registry. Only the members the app calls are present, plus getMarkers(), getCameraPosition()
// and getLastCameraUpdate() so that tests can see what was drawn.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps its state (map type, markers, camera) without drawing anything. As on a real map, the
 * camera-change listener is called later on the main thread: once after it is set, and after
 * each camera move.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private int mapType = MAP_TYPE_NORMAL;
	private OnCameraChangeListener cameraChangeListener;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private CameraUpdate lastCameraUpdate;

	GoogleMap() {
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public final int getMapType() {
		return mapType;
	}

	public final void clear() {
		markers.clear();
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** The markers added since the last clear(), in order. */
	public final List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
		if (listener != null) {
			postCameraChange();
		}
	}

	public final void moveCamera(CameraUpdate update) {
		apply(update);
	}

	/** Applies the update at once (no animation), then calls callback.onFinish() if given. */
	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		apply(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** The last update passed to moveCamera or animateCamera, or null. */
	public final CameraUpdate getLastCameraUpdate() {
		return lastCameraUpdate;
	}

	private void apply(CameraUpdate update) {
		lastCameraUpdate = update;
		cameraPosition = update.applyTo(cameraPosition);
		postCameraChange();
	}

	private void postCameraChange() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnCameraChangeListener l = cameraChangeListener;
				if (l != null) {
					l.onCameraChange(cameraPosition);
				}
			}
		});
	}
}
