// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served by any
// registry. Only the members the app calls are present.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a plain light grey area in place of the map tiles. getMap() always returns the same
 * GoogleMap for this fragment, whether or not its view exists yet.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	public final GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout v = new FrameLayout(inflater.getContext());
		v.setBackgroundColor(0xFFE5E3DF);
		return v;
	}
}
