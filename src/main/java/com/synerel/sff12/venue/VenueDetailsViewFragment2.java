/*
 * Shows one venue's details from the fragment arguments: name, address, city and state, optional
 * phone and website rows, a venue image, and a static map thumbnail built from the coordinates.
 * All setup runs in onActivityCreated, after onCreateView has inflated the layout. It copies the
 * arguments into fields, which the thumbnail's click listener and initialiseTabHost read later.
 * Tapping the thumbnail pushes a larger map onto the back stack. When isKindleDevice() is true,
 * that map is an ExtraContentFragment showing a marker static map; otherwise it is a
 * VenueDetailsViewFragment. Each non-empty text field gets its own VenueInfoFragment tab.
 */
package com.synerel.sff12.venue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.ExtraContentFragment;
import com.synerel.sff12.ImageLoader;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.mywidgets.AutoResizeTextView;
import com.synerel.sff12.mywidgets.MyFragmentTabHost;
import com.synerel.sff12.mywidgets.MyTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VenueDetailsViewFragment2 extends BaseFragment {

	Bundle extras;
	private GoogleMap googleMap;
	private int venueID;
	Bitmap bitmap;
	String address;
	String city;
	String state;
	String category;
	int attributeMode;
	double latitude;
	double longitude;
	String pinIcon;
	private String venueName;
	String googleMapURL;
	LatLng markerPosition;

	String v_desc;
	String transportInfo;
	String access;
	String offer;
	SupportMapFragment mSupportMapFragment;
	/**
	 * Used both as the log tag and as the back stack entry name for the map screens this fragment
	 * pushes.
	 */
	private final String TAG = VenueDetailsViewFragment2.class.getSimpleName();

	/**
	 * Both loaders are built in onActivityCreated, each with its own drawable resource: loader1
	 * for the venue image and loader2 for the map thumbnail.
	 */
	ImageLoader loader1 = null;
	ImageLoader loader2 = null;

	Drawable drawable = null;

	public VenueDetailsViewFragment2() {
		super();

		// Stays empty until onActivityCreated builds the thumbnail URL from the parsed
		// coordinates.
		googleMapURL = "";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.venue_details_view2, container, false);

	}

	/**
	 * Looks for a map fragment already held by the child manager under map_view and creates and
	 * commits a new one only if none exists, so repeated calls do not add duplicates.
	 */
	private void initilizeMap() {

		FragmentManager fm = getChildFragmentManager();
		mSupportMapFragment = (SupportMapFragment) fm
				.findFragmentById(R.id.map_view);
		if (mSupportMapFragment == null) {
			mSupportMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map_view, mSupportMapFragment)
					.commit();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Coordinates arrive as strings and are parsed below, while the other values are read as
		// they stand; the reads after the try block expect the arguments to be present.
		extras = getArguments();
		// Missing or unparsable coordinates fall back to 0.0, 0.0, so both static map URLs are
		// then centred on that point.
		try {
			latitude = Double.parseDouble(extras.getString("latitude"));
			longitude = Double.parseDouble(extras.getString("longitude"));
		} catch (NumberFormatException | NullPointerException e) {
			latitude = 0.0;
			longitude = 0.0;
			e.printStackTrace();
		}

		// Bundle.getInt yields 0 when the key is absent.
		attributeMode = extras.getInt("attributeMode");

		venueID = extras.getInt("venueID");
		venueName = extras.getString("venueName");
		city = extras.getString("city");
		state = extras.getString("state");
		pinIcon = extras.getString("pinIcon");
		category = extras.getString("category");
		address = extras.getString("address");

		v_desc = extras.getString("v_desc");
		transportInfo = extras.getString("transportInfo");
		access = extras.getString("access");
		offer = extras.getString("offer");

		loader1 = new ImageLoader(getActivity(),
				R.drawable.client_venue_default2x);
		loader2 = new ImageLoader(getActivity(), R.drawable.venue_map_default);

		((TixdevActivity) getActivity()).setActionBarTitle(venueName);

		AutoResizeTextView venueNameTxt = (AutoResizeTextView) getView()
				.findViewById(R.id.venueName);
		venueNameTxt.setText(venueName);

		MyTextView addressTxt = (MyTextView) getView().findViewById(
				R.id.address);
		addressTxt.setText(address);

		MyTextView city_state = (MyTextView) getView().findViewById(
				R.id.city_state);
		// For example, city "Springfield" and state "IL" display as "Springfield, IL".
		city_state.setText(city + ", " + state);

		MyTextView phone = (MyTextView) getView().findViewById(R.id.phone);
		ImageView phoneIcon = (ImageView) getView().findViewById(R.id.phoneIcon);
		try {
			// The phone row is shown only for a non-null, non-empty value; otherwise the icon and
			// the text are both set to GONE so the row takes no space, and the catch does the same
			// on any failure.
			if (extras.getString("phone") != null
					&& extras.getString("phone").length() > 0)
				phone.setText(extras.getString("phone"));
			else {
				
				phoneIcon.setVisibility(View.GONE);
				phone.setVisibility(View.GONE);
			
			}
		} catch (Exception e) {

			phoneIcon.setVisibility(View.GONE);
			phone.setVisibility(View.GONE);
			e.printStackTrace();

		}

		MyTextView website = (MyTextView) getView().findViewById(R.id.website);
		ImageView websiteIcon = (ImageView) getView().findViewById(R.id.websiteIcon);
		try {
			// Same rule as the phone row: hide the icon and the text unless the value is non-null
			// and non-empty.
			if (extras.getString("website") != null
					&& extras.getString("website").length() > 0) {
				website.setText(extras.getString("website"));
			} else {
				
				websiteIcon.setVisibility(View.GONE);
				website.setVisibility(View.GONE);
			
			}
		} catch (Exception e) {

			websiteIcon.setVisibility(View.GONE);
			website.setVisibility(View.GONE);
			e.printStackTrace();

		}

		// Init venueImage
		ImageView imgView = (ImageView) getView().findViewById(R.id.venueImage);
		loader1.DisplayImageBackground(extras.getString("venueImageURL"),
				getActivity(), imgView);

		Log.d(TAG, "venueImageURL:" + extras.getString("venueImageURL"));
		ImageView venueMapThumb = (ImageView) getView().findViewById(
				R.id.venueMapThumb);
		// With latitude 40.5 and longitude -73.25 this yields
		// center=40.5,-73.25&zoom=15&size=200x200&sensor=false; with the fallback coordinates it
		// becomes center=0.0,0.0.
		googleMapURL = "http://maps.google.com/maps/api/staticmap?center="
				+ latitude
				+ ","
				+ longitude
				+ "&zoom=15&size=200x200&sensor=false";

		loader2.DisplayImage(googleMapURL, getActivity(), venueMapThumb);

		// The listener reads the fields when the click happens, not when it is registered.
		venueMapThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The capacity argument is only an initial size; the bundle grows to hold all the
				// entries put below.
				Bundle bundle = new Bundle(1);
				bundle.putString("venueName", venueName);
				bundle.putString("address", address);
				bundle.putString("city", city);
				bundle.putString("state", state);
				bundle.putString("category", category);
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putString("pinIcon", pinIcon);

				Log.d(TAG, "Replace to venueDetails");

				// The Kindle branch replaces fragContainer through this fragment's child manager,
				// and the other branch uses the enclosing fragment manager.
				if (tixdev.isKindleDevice()) {

					bundle.putString("title", venueName);
					// Builds a larger static map than the thumbnail, 600x800 at zoom 17, with a
					// red marker at the same coordinates.
					bundle.putString(
							"pageURL",
							"http://maps.google.com/maps/api/staticmap?center="
									+ latitude
									+ ","
									+ longitude
									+ "&zoom=17&size=600x800&sensor=false&maptype=roadmap%20&markers=color:red%7Clabel:%7C"
									+ latitude + "," + longitude);
					bundle.putInt("attributeMode", 4);

					Log.d(TAG, "Create new extraContentFragment");
					ExtraContentFragment extraContentAcitivity = new ExtraContentFragment();

					extraContentAcitivity.setArguments(bundle);
					FragmentTransaction ft = getChildFragmentManager()
							.beginTransaction();
					ft.replace(R.id.fragContainer, extraContentAcitivity);
					ft.addToBackStack(TAG);
					ft.commit();

					getFragmentManager().executePendingTransactions();

				} else {
					VenueDetailsViewFragment venueDetailsViewActivity = new VenueDetailsViewFragment();
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();

					venueDetailsViewActivity.setArguments(bundle);
					Log.d(TAG, "addToBackStack:"
							+ venueDetailsViewActivity.getTag());

					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
					ft.replace(R.id.fragContainer, venueDetailsViewActivity);
					// Adding to the back stack lets Back return to this details screen.
					ft.addToBackStack(TAG);
					ft.commit();

					// Forces the committed replace to run now rather than on a later main-loop
					// pass.
					getFragmentManager().executePendingTransactions();

				}

			}
		});

		// Runs last because it reads v_desc, transportInfo, access and offer, which are filled in
		// above.
		initialiseTabHost();

	}

	/**
	 * Builds one tab label. Its height is 30dp converted to pixels with rounding: at density 2.0
	 * this gives 30 * 2.0 + 0.5 = 60.5, stored as 60 px. A value of 1 selects the left-edge
	 * background and 2 the right-edge background; any other value, including the 0 every caller
	 * here passes, gets the middle background.
	 */
	private MyTextView makeTabIndicator(String text, int isFirstOrLast) {

		// Convert to px
		int tabHeight_in_dp = 30;
		float scale = getResources().getDisplayMetrics().density;
		int tabHeight_in_px = (int) (tabHeight_in_dp * scale + 0.5f);

		MyTextView tabView = new MyTextView(getActivity());

		// Layout weight 1.0 lets each label take an equal share of spare width when the parent is
		// a LinearLayout.
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, tabHeight_in_px, 1.0f);

		lp3.setMargins(0, 0, 0, 0);
		tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tabView.setLayoutParams(lp3);

		tabView.setText(text);
		tabView.setTextColor(Color.WHITE);

		tabView.setGravity(Gravity.CENTER);

		if (isFirstOrLast == 1) {
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg_selector_left)); // setBackground
														// since API16
		} else if (isFirstOrLast == 2) {
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg_selector_right)); // setBackground
														// since API16
		} else {
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg_selector)); // setBackground since API16
		}

		// Convert padding from dp to px
		int padding_in_dp = 2;
		// At density 1.5, 2dp becomes 2 * 1.5 + 0.5 = 3.5, which is truncated to 3 px on each
		// side.
		int padding_in_px = (int) (padding_in_dp * scale + 0.5f);

		tabView.setPadding(padding_in_px, padding_in_px, padding_in_px,
				padding_in_px);

		return tabView;
	}

	/**
	 * Adds tabs in a fixed order: Description, Special Offer, Transport, then Accessibility. Each
	 * is added only when its text is neither null nor empty, so with all four empty the host has
	 * no tabs. Every tab shows its text in a VenueInfoFragment under the "tabContent" key. setup
	 * must run before any addTab, and the tab fragments are nested through this fragment's child
	 * manager into realtabcontent2.
	 */
	private void initialiseTabHost() {

		Bundle bundle1 = new Bundle(1);
		bundle1.putString("tabContent", v_desc);

		Bundle bundle2 = new Bundle(1);
		bundle2.putString("tabContent", transportInfo);

		Bundle bundle3 = new Bundle(1);
		bundle3.putString("tabContent", access);

		Bundle bundle4 = new Bundle(1);
		bundle4.putString("tabContent", offer);

		// The host is looked up through the activity, so this fragment's view must already be
		// attached, as it is by onActivityCreated.
		MyFragmentTabHost tabHost = (MyFragmentTabHost) getActivity()
				.findViewById(R.id.venueTabhost);

		tabHost.setup(getActivity(), this.getChildFragmentManager(),
				R.id.realtabcontent2);

		if (!TextUtils.isEmpty(v_desc)) {

			tabHost.addTab(tabHost.newTabSpec("Description").setIndicator(
					makeTabIndicator("Description", 0)), VenueInfoFragment.class,
					bundle1);

		}

		if (!TextUtils.isEmpty(offer)) {

			tabHost.addTab(tabHost.newTabSpec("Special Offer").setIndicator(
					makeTabIndicator("Special Offer", 0)),
					VenueInfoFragment.class, bundle4);

		}

		Log.d(TAG, "transportInfo:" + transportInfo);

		if (!TextUtils.isEmpty(transportInfo)) {
			
			Log.d(TAG, "Add tab transportInfo:");
			tabHost.addTab(tabHost.newTabSpec("Transport").setIndicator(
					makeTabIndicator("Transport", 0)), VenueInfoFragment.class,
					bundle2);

		}

		if (!TextUtils.isEmpty(access)) {

			tabHost.addTab(tabHost.newTabSpec("Accessibility").setIndicator(
					makeTabIndicator("Accessibility", 0)),
					VenueInfoFragment.class, bundle3);
		}

	}

	/**
	 * Restores the venue name in the action bar each time the fragment resumes, such as when
	 * returning from the pushed map screen.
	 */
	@Override
	public void onResume() {

		((TixdevActivity) getActivity()).setActionBarTitle(venueName);
		super.onResume();

	}

	/**
	 * Returns true only when the availability check reports ConnectionResult.SUCCESS; any other
	 * result code returns false.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d("Location Updates", "Google Play services is available.");
			return true;
			// Google Play services was not available for some reason
		} else {
			Log.d("Location Updates",
					"Google Play services is not available.");
			return false;
		}
	}

	/**
	 * Downloads the bitmap at the first URL argument off the main thread and then puts it into the
	 * venueMapThumb view.
	 */
	public class ImageLoadingTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... stringURL) {

			Bitmap bmp = null;
			try {
				URL url = new URL(stringURL[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// Waits at most 7000 ms to connect; no read timeout is set here.
				conn.setConnectTimeout(7000);
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BitmapFactory.Options options = new BitmapFactory.Options();

				bmp = BitmapFactory.decodeStream(is, null, options);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// onPostExecute runs on the main thread, so the view can be touched here.
			ImageView mapView = (ImageView) getView().findViewById(
					R.id.venueMapThumb);
			mapView.setImageBitmap(result);

			super.onPostExecute(result);
		}

	}

}
