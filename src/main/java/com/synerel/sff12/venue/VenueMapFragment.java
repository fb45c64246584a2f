/*
 * Shows venues from the app's SQLite store as pins on a Google map hosted in a child map fragment,
 * with buttons that switch between the normal and hybrid map types. onCreateView reads the
 * fragment arguments and attaches the map fragment. onActivityCreated loads the venue list and
 * wires the buttons. Each onResume reloads the list, and the first one fetches the map and adds
 * markers, after which a one-shot camera listener fits all pins into view. The isFestivalVenue
 * flag picks the action bar title, the query, the marker icons and the final zoom level.
 */
package com.synerel.sff12.venue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.ImageLoader;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.model.Venue;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class VenueMapFragment extends BaseFragment {

	private final String TAG = VenueMapFragment.class.getSimpleName();
	int attributeMode;
	SupportMapFragment mSupportMapFragment;
	ImageLoader loader = null;
	Bundle extras;
	/**
	 * Defaults to true, so the festival title, query and icons are used when no arguments are
	 * supplied.
	 */
	Boolean isFestivalVenue = true;

	public GoogleMap googleMap = null;

	ArrayList<Venue> venueList = new ArrayList<Venue>();
	/**
	 * Collects every plotted coordinate so the camera can later be fitted around all markers at
	 * once.
	 */
	LatLngBounds.Builder bld = new LatLngBounds.Builder();

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (isFestivalVenue) {
			((TixdevActivity) getActivity()).setActionBarTitle("Venue Map");
		} else {
			((TixdevActivity) getActivity()).setActionBarTitle("Regional Attractions");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		extras = getArguments();
		// Without arguments, attributeMode stays 0 and isFestivalVenue keeps its default.
		if (extras != null) {
			attributeMode = extras.getInt("attributeMode");
			isFestivalVenue = extras.getBoolean("isFestivalVenue");
		}

		MapsInitializer.initialize(getActivity().getApplicationContext());
		initilizeMap();
		return inflater.inflate(R.layout.venue_details_view, container, false);
	}

	private void initilizeMap() {
		FragmentManager fm = getChildFragmentManager();
		mSupportMapFragment = (SupportMapFragment) fm
				.findFragmentById(R.id.map_view);
		// An already registered child map fragment is reused, so recreating the view does not
		// stack a second map into R.id.map_view.
		if (mSupportMapFragment == null) {
			mSupportMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map_view, mSupportMapFragment)
					.commit();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		extras = getArguments();

		// A null argument bundle makes getBoolean throw, and the catch falls back to festival
		// venues; a bundle without the key yields false instead.
		try {

			isFestivalVenue = extras.getBoolean("isFestivalVenue");

		} catch (Exception e) {
			isFestivalVenue = true;

			e.printStackTrace();
		}

		tixdev = (TixdevApplication) getActivity().getApplication();
		loader = new ImageLoader(getActivity(),
				R.drawable.client_icon_venue2x);
		
		// The same list is queried again in setupMap on every resume.
		venueList = tixdev.sqliteManager.returnVenuelist(isFestivalVenue);

		Button btnHybrid = (Button) getView().findViewById(R.id.btnHybrid);
		Button btnMap = (Button) getView().findViewById(R.id.btnMap);
		
		btnHybrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selector));
		btnMap.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selector));
		
		btnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			}
		});
		btnHybrid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

			}
		});
	}

	private void setupMap() {
		venueList = tixdev.sqliteManager.returnVenuelist(isFestivalVenue);

		getResources().getDrawable(R.drawable.client_icon_venue);

		// The map is fetched and markers are added only on the first resume of this instance;
		// later resumes just refresh venueList.
		if (googleMap == null) {

			googleMap = mSupportMapFragment.getMap();

			// Without services connected, no markers are drawn and an error dialog is shown
			// instead.
			if (tixdev.servicesConnected(getActivity())) {

				addMarkersToMap();
			} else {
				AccountFragment
						.displayAlertMessage(
								"There was an error loading the map. Google Play services is not available.",
								getActivity(), "Error");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFestivalVenue) {
			((TixdevActivity) getActivity()).setActionBarTitle("Venue Map");
		} else {
			((TixdevActivity) getActivity()).setActionBarTitle("Regional Attractions");
		}
		super.onResume();

		MapsInitializer.initialize(getActivity().getApplicationContext());
		setupMap();
	}

	private void addMarkersToMap() {
		// Uses a custom icon

		googleMap.clear();
		if (venueList != null) {
			bld = new LatLngBounds.Builder();
			for (int i = 0; i < venueList.size(); i++) {

				Log.d(TAG, "Lat:" + venueList.get(i).getLatitude());
				Log.d(TAG, "Lon:" + venueList.get(i).getLongitude());

				// Coordinates are stored as strings; a venue whose value is null or non-numeric
				// is skipped.
				LatLng ll;
				try {
					ll = new LatLng(
							Double.parseDouble(venueList.get(i).getLatitude()),
							Double.parseDouble(venueList.get(i).getLongitude()));
				} catch (Exception e) {
					Log.d(TAG, "no coordinates for " + venueList.get(i).getVenueName());
					continue;
				}

				Drawable back = null;
				// Festival venues share the bundled icon, while other venues load a per-venue pin
				// from venuePinURL plus the venue's pin icon name; a null result falls back to
				// client_icon_venue.
				if (isFestivalVenue) {
					back = getResources().getDrawable(
							R.drawable.client_icon_venue2x);
				} else {
					back = loader.getDrawable(
							getActivity(),
							TixdevApplication.venuePinURL
									+ venueList.get(i).getPinIcon(), 200);
				}
				
				//Create default back marker if loaded background is null
				if (back == null){
					back = getResources().getDrawable(R.drawable.client_icon_venue);
				}

				// The icon must be bitmap-backed for this cast to succeed.
				Bitmap bit = ((BitmapDrawable) back).getBitmap();

				// Only venues with parsable coordinates reach this point, so the bounds hold
				// exactly the plotted markers.
				bld.include(ll);
				googleMap
						.addMarker(
								new MarkerOptions()
										.position(ll)
										.title(venueList.get(i).getVenueName())
										.snippet(venueList.get(i).getAddress())
										.icon(BitmapDescriptorFactory
												.fromBitmap(bit)));

			}

			if (venueList.size() > 0) {

				// The fit happens on the first camera change rather than immediately because
				// newLatLngBounds with only padding needs the map view to have been laid out
				// already.
				googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition arg0) {

						Log.d(TAG, "onCameraChange");

						if (venueList.size() > 0) {

							// The camera first fits all pins with 70 pixels of padding, then
							// animates over 2000 ms to zoom 11 for festival venues or zoom 15 for
							// attractions, replacing the fitted zoom level.
							googleMap.moveCamera(CameraUpdateFactory
									.newLatLngBounds(bld.build(), 70));
							if (isFestivalVenue) {
								googleMap.animateCamera(CameraUpdateFactory
										.zoomTo(11), 2000, null);
							} else {
								googleMap.animateCamera(CameraUpdateFactory
										.zoomTo(15), 2000, null);
							}

							// Removing the listener makes the fit run once, so later pans and
							// zooms by the user are not snapped back.
							googleMap.setOnCameraChangeListener(null);
						}

					}
				});
			}

		}
	}
}
