package com.synerel.sff12;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;

/**
 * One-off location lookup. getLocation returns false when neither the GPS nor the network
 * provider is enabled. Otherwise the newest last-known fix of the enabled providers is passed to
 * the callback before getLocation returns (on the caller's thread). Then one update is requested
 * from each enabled provider and the first fresh fix to arrive is passed to the callback on a
 * background thread.
 */
public class MyLocation {

	public static final String TAG = MyLocation.class.getSimpleName();

	private LocationManager lm;
	private LocationResult locationResult;
	private HandlerThread updateThread;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public MyLocation() {
	}

	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		if (lm == null) {
			return false;
		}
		boolean gpsEnabled = isEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = isEnabled(LocationManager.NETWORK_PROVIDER);
		Log.d(TAG, "gpsEnabled:" + gpsEnabled + " networkEnabled:" + networkEnabled);
		if (!gpsEnabled && !networkEnabled) {
			return false;
		}

		Location gpsLoc = gpsEnabled ? lastKnown(LocationManager.GPS_PROVIDER) : null;
		Location netLoc = networkEnabled ? lastKnown(LocationManager.NETWORK_PROVIDER) : null;
		Location best = gpsLoc;
		if (netLoc != null && (best == null || netLoc.getTime() > best.getTime())) {
			best = netLoc;
		}
		if (best != null) {
			result.gotLocation(best);
		}

		requestSingleFix(gpsEnabled, networkEnabled);
		return true;
	}

	private boolean isEnabled(String provider) {
		try {
			return lm.isProviderEnabled(provider);
		} catch (Exception e) {
			return false;
		}
	}

	private Location lastKnown(String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			Log.d(TAG, "no permission for " + provider);
			return null;
		}
	}

	private synchronized void requestSingleFix(boolean gps, boolean network) {
		if (updateThread != null) {
			// A request is already waiting; its fix goes to the latest callback.
			return;
		}
		updateThread = new HandlerThread(TAG);
		updateThread.start();
		try {
			if (gps) {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, updateThread.getLooper());
			}
			if (network) {
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, listener, updateThread.getLooper());
			}
		} catch (SecurityException e) {
			Log.d(TAG, "requestLocationUpdates::" + e.getMessage());
			stopUpdates();
		}
	}

	private synchronized void stopUpdates() {
		try {
			lm.removeUpdates(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (updateThread != null) {
			updateThread.quit();
			updateThread = null;
		}
	}

	private final LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			LocationResult result;
			synchronized (MyLocation.this) {
				if (updateThread == null) {
					return;
				}
				result = locationResult;
				stopUpdates();
			}
			result.gotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
}
