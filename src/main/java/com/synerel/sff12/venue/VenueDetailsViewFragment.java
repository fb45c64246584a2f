package com.synerel.sff12.venue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.ImageLoader;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Full map of one venue, opened from the map thumbnail of VenueDetailsViewFragment2. Arguments:
 * Strings venueName, address, city, state, category, pinIcon and doubles latitude, longitude.
 */
public class VenueDetailsViewFragment extends BaseFragment {

	private final String TAG = VenueDetailsViewFragment.class.getSimpleName();
	SupportMapFragment mSupportMapFragment;
	Bundle extras;
	String venueName = "";
	String address = "";
	String category = "";
	String pinIcon = "";
	double latitude;
	double longitude;

	public GoogleMap googleMap = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		extras = getArguments();
		if (extras != null) {
			// Missing keys read as null and 0.0.
			venueName = extras.getString("venueName");
			address = extras.getString("address");
			category = extras.getString("category");
			pinIcon = extras.getString("pinIcon");
			latitude = extras.getDouble("latitude");
			longitude = extras.getDouble("longitude");
		}

		MapsInitializer.initialize(getActivity().getApplicationContext());
		initilizeMap();
		return inflater.inflate(R.layout.venue_details_view, container, false);
	}

	private void initilizeMap() {
		FragmentManager fm = getChildFragmentManager();
		// Reuses a map fragment restored by the child manager instead of adding a second one.
		mSupportMapFragment = (SupportMapFragment) fm
				.findFragmentById(R.id.map_view);
		if (mSupportMapFragment == null) {
			mSupportMapFragment = SupportMapFragment.newInstance();
			// The commit is asynchronous, so it runs once the layout inflated in onCreateView
			// provides R.id.map_view.
			fm.beginTransaction().replace(R.id.map_view, mSupportMapFragment)
					.commit();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button btnHybrid = (Button) getView().findViewById(R.id.btnHybrid);
		Button btnMap = (Button) getView().findViewById(R.id.btnMap);

		btnHybrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selector));
		btnMap.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selector));

		btnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (googleMap != null) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		});
		btnHybrid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (googleMap != null) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		((TixdevActivity) getActivity()).setActionBarTitle(venueName);

		MapsInitializer.initialize(getActivity().getApplicationContext());
		setupMap();
	}

	/**
	 * The marker and camera are set only when the map is first fetched, so a later onResume
	 * keeps the user's pans and zooms.
	 */
	private void setupMap() {
		if (googleMap == null) {
			googleMap = mSupportMapFragment.getMap();
			if (googleMap != null) {
				addMarkerToMap();
			}
		}
	}

	private void addMarkerToMap() {
		Log.d(TAG, "Lat:" + latitude + " Lon:" + longitude);
		LatLng ll = new LatLng(latitude, longitude);
		// The pin is chosen as VenueMapFragment does: the festival venue icon, or else the
		// venue's own pin, falling back to the plain venue icon.
		Drawable back = null;
		if ("venue".equalsIgnoreCase(category)) {
			back = getResources().getDrawable(R.drawable.client_icon_venue2x);
		} else {
			back = new ImageLoader(getActivity(), R.drawable.client_icon_venue2x).getDrawable(
					getActivity(), TixdevApplication.venuePinURL + pinIcon, 200);
		}
		if (back == null) {
			back = getResources().getDrawable(R.drawable.client_icon_venue);
		}
		googleMap.clear();
		googleMap.addMarker(new MarkerOptions()
				.position(ll)
				.title(venueName)
				.snippet(address)
				.icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) back).getBitmap())));
		// newLatLngZoom needs no map size, unlike newLatLngBounds with padding, so it can run
		// before the map is laid out.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
	}
}
