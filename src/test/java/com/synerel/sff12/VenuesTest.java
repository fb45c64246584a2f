/*
 * Drives the venue screens of an app started fresh by AppRun.start before each test: drawer row 2
 * and the Home dining tile open venue lists, whose rows open detail fragments and whose map rows
 * open VenueMapFragment. Screens nest through child fragment managers in fragContainer, so deepest
 * walks down to the innermost one. Helpers flatten list rows, tab texts and map markers into
 * strings that are compared with the test server's venue data. Some tests first change tblVenues
 * through AppRun.exec to reach empty, missing or unparsable values.
 */
package com.synerel.sff12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.synerel.sff12.session.SessionListByDateFragment;
import com.synerel.sff12.venue.VenueDetailsViewFragment;
import com.synerel.sff12.venue.VenueDetailsViewFragment2;
import com.synerel.sff12.venue.VenueMapFragment;
import com.synerel.sff12.venue.VenueViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Venues from the drawer and the Home dining tile: lists, maps, details, near me. */
@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

	/**
	 * Set anew before each test; every helper reaches views and fragments through it.
	 */
	TixdevActivity main;

	@Before
	public void start() {
		main = AppRun.start();
	}

	@Test
	public void festivalVenuesAToZOpenTheirDetailsWithInfoTabs() {
		// Row 0 of the Venues list gives the festival venues A to Z; tap positions count every
		// list row while names keeps only the cursor rows, so position 1 here opens Festival Hub.
		venuesRow(0);
		ListView list = list();
		assertEquals("[Festival Hub, Grand Picture Theatre]", names(list));
		SearchTest.tap(list, 1);
		VenueDetailsViewFragment2 details = (VenueDetailsViewFragment2) deepest();
		assertEquals("[Festival Hub, 1 Harbour Street, Harbour City, NSW, 02 9000 0021, http://www.festival.example/hub, Description, Transport, Accessibility]",
				texts(details.getView()));
		final View image = details.getView().findViewById(R.id.venueImage);
		// The picture arrives from the server after the details are shown, so waitFor polls
		// instead of asserting at once.
		assertTrue(AppRun.waitFor(() -> image.getBackground().getIntrinsicWidth() == 32)); // venue_hub.png from the server
		assertEquals("[The heart of the festival: box office, bar and talks., Trains to Central, then a 5 minute walk, Step-free access from Harbour Street]",
				tabTexts(details, 3));
	}

	@Test
	public void diningTileListsOtherPlacesWithTheirOffers() {
		// Home is the screen after start, so its dining tile can be clicked directly; settle lets
		// the fragment transaction run.
		main.findViewById(R.id.home_dinning).performClick();
		AppRun.settle(200);
		ListView menu = (ListView) deepest().getView().findViewById(R.id.venuelist);
		assertEquals("[Dining Delights, Dining Delights Map]", SearchTest.rows(menu));
		SearchTest.tap(menu, 0);
		assertEquals("[Botanic Gardens, Harbour Kitchen]", names(list()));
		// Position 3 opens Harbour Kitchen, whose details have four tabs, one of them holding its
		// offer.
		SearchTest.tap(list(), 3);
		assertEquals("[Seafood and small plates by the water., 15% off with a festival ticket, Ferry to Wharf 2, Ground floor, step-free]",
				tabTexts(deepest(), 4));
	}

	@Test
	public void venueMapsMarkEachVenueWithItsPinFittedToThemAll() {
		venuesRow(1);
		GoogleMap map = ((VenueMapFragment) deepest()).googleMap;
		assertEquals("[Festival Hub@(-33.8688,151.2093) 1 Harbour Street, Grand Picture Theatre@(-33.8712,151.207) 49 Market Street, "
				+ "Hub Lounge@(-33.8689,151.2094) 1 Harbour Street, Level 2]", markers(map));
		// The camera centres on the markers' bounds: latitudes -33.8688 and -33.8712 give -33.87,
		// longitudes 151.207 and 151.2094 give 151.2082.
		assertCamera(map, -33.87, 151.2082, 11);
		deepest().getView().findViewById(R.id.btnHybrid).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		deepest().getView().findViewById(R.id.btnMap).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		// Back to Home so that the dining tile is on screen again.
		drawer(0);
		main.findViewById(R.id.home_dinning).performClick();
		AppRun.settle(200);
		SearchTest.tap((ListView) deepest().getView().findViewById(R.id.venuelist), 1);
		map = ((VenueMapFragment) deepest()).googleMap;
		assertEquals("[Botanic Gardens@(-33.8642,151.2166) Mrs Macquaries Road, Domain Car Park@(-33.87,151.215) Sir John Road, "
				+ "Harbour Kitchen@(-33.865,151.21) 7 Wharf Road]", markers(map));
		for (Marker m : map.getMarkers())
			assertEquals(32, m.getIcon().getBitmap().getWidth()); // the venue's own pin from the server
		// The same fit for the dining places: (-33.8642 + -33.87) / 2 = -33.8671 and (151.21 +
		// 151.2166) / 2 = 151.2133.
		assertCamera(map, -33.8671, 151.2133, 15);
	}

	@Test
	public void mapThumbnailOpensTheVenueOnItsOwnMap() {
		venuesRow(0);
		SearchTest.tap(list(), 3);
		// The thumbnail opens a VenueDetailsViewFragment one level deeper, with a single marker at
		// the venue and the camera on it.
		deepest().getView().findViewById(R.id.venueMapThumb).performClick();
		AppRun.settle(200);
		VenueDetailsViewFragment single = (VenueDetailsViewFragment) deepest();
		assertEquals("[Grand Picture Theatre@(-33.8712,151.207) 49 Market Street]", markers(single.googleMap));
		assertEquals(96, single.googleMap.getMarkers().get(0).getIcon().getBitmap().getWidth()); // the festival venue pin
		assertCamera(single.googleMap, -33.8712, 151.207, 15);
		single.getView().findViewById(R.id.btnHybrid).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, single.googleMap.getMapType());
	}

	@Test
	public void byVenueListsTheSessionsAtAVenueAndItsRooms() {
		drawer(1);
		// Row 3 of the Program list gives the sessions grouped by venue.
		SearchTest.tap((ListView) main.findViewById(R.id.programlist), 3);
		SearchTest.tap(list(), 1); // Festival Hub, with the Hub Lounge inside it
		assertEquals("[102, 103, 105, 109, 111]", SearchTest.ids(deepest()));
	}

	@Test
	public void nearMeListsVenuesInDistanceBandsOrOffersTheLocationSettings() {
		ShadowLocationManager locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		// With both the GPS and network providers off, the near-me list cannot locate the user and
		// shows the settings dialog instead.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		nearMe();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location services are not enabled.", shadowOf(dialog).getMessage());
		assertEquals("Open location settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.dismiss();

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-33.8251); // 4.86 km north of the Festival Hub, 5.13 km from the theatre
		here.setLongitude(151.2093);
		here.setTime(System.currentTimeMillis());
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// a pop-up venue whose place is not fixed comes first and does not stop the others' distances
		AppRun.exec("INSERT INTO tblVenues(venueID, parentVenueID, venueName, city, category, latitude, longitude) "
				+ "VALUES (20, 0, 'Pop-up Screen', 'Harbour City', 'venue', '', '')");
		// This time the list groups venues into distance bands, each band under its own header
		// row.
		nearMe();
		String rows = SearchTest.rows(list());
		// Distances are matched by pattern, since their later decimals depend on the distance
		// calculation.
		assertTrue(rows, rows.matches("\\[Pop-up Screen, Harbour City, Within 5 Kms, Festival Hub, Harbour City \\(4\\.8\\d*Kms\\), "
				+ "Within 10 Kms, Grand Picture Theatre, Harbour City \\(5\\.1\\d*Kms\\)\\]"));
		// Tapping a row in this list opens sessions by date rather than venue details.
		SearchTest.tap(list(), 1);
		assertTrue(deepest() instanceof SessionListByDateFragment);
	}

	@Test
	public void venuesWithoutCoordinatesOrTextsAreShownWithoutThem() {
		// Venue 21 loses its latitude and all its text fields, and venue 23 gets a latitude that
		// is not a number; neither of them is expected to give a marker.
		AppRun.exec("UPDATE tblVenues SET latitude=NULL, description=NULL, transportInfo=NULL, accessibility=NULL, offer=NULL WHERE venueID=21");
		AppRun.exec("UPDATE tblVenues SET latitude='unknown' WHERE venueID=23");
		venuesRow(1);
		GoogleMap map = ((VenueMapFragment) deepest()).googleMap;
		assertEquals("[Hub Lounge@(-33.8689,151.2094) 1 Harbour Street, Level 2]", markers(map));
		// With one marker left, the camera centres on it, still at zoom 11.
		assertCamera(map, -33.8689, 151.2094, 11);

		venuesRow(0);
		SearchTest.tap(list(), 1);
		// The expected texts end at the web address: with description, transport and accessibility
		// all null, none of their tab labels appear.
		VenueDetailsViewFragment2 details = (VenueDetailsViewFragment2) deepest();
		assertEquals("[Festival Hub, 1 Harbour Street, Harbour City, NSW, 02 9000 0021, http://www.festival.example/hub]",
				texts(details.getView()));
	}

	void drawer(int row) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
		AppRun.settle(200);
	}

	void venuesRow(int row) {
		// Drawer row 2 is Venues, whose own venuelist chooses among its lists.
		drawer(2);
		SearchTest.tap((ListView) main.findViewById(R.id.venuelist), row);
	}

	/** Opens the venues near me as VenueFragment opens its lists: VenueViewFragment in mode 19, in its fragContainer. */
	void nearMe() {
		drawer(2);
		Bundle args = new Bundle();
		args.putInt("attributeMode", 19);
		args.putBoolean("isFestivalVenue", true);
		VenueViewFragment near = new VenueViewFragment();
		near.setArguments(args);
		// The list goes into the child manager of the screen in content_frame, where deepest will
		// find it.
		main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
				.beginTransaction().replace(R.id.fragContainer, near).commit();
		AppRun.settle(300);
	}

	Fragment deepest() {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Each level holds its child in fragContainer; the walk stops at the first fragment
		// without one. content_frame must hold a fragment, or the first call fails.
		while (f.getChildFragmentManager().findFragmentById(R.id.fragContainer) != null)
			f = f.getChildFragmentManager().findFragmentById(R.id.fragContainer);
		return f;
	}

	ListView list() {
		return (ListView) deepest().getView().findViewById(R.id.venue_view_list);
	}

	/** The venue names of the list's rows. */
	static String names(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i) instanceof Cursor)
				out.add(((Cursor) l.getItemAtPosition(i)).getString(((Cursor) l.getItemAtPosition(i)).getColumnIndex("venueName")));
		return out.toString();
	}

	static String texts(View v) {
		List<String> out = new ArrayList<String>();
		AppRun.texts(v, out);
		return out.toString();
	}

	/** Picks each of the tabs in turn, as a tap on its indicator does, and gives the text each shows. */
	static String tabTexts(Fragment details, int tabs) {
		TabHost host = (TabHost) details.getView().findViewById(R.id.venueTabhost);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < tabs; i++) {
			// The same venueInfosDesc view is read after each switch, so each tab's text has to be
			// taken before the next tab is picked.
			host.setCurrentTab(i);
			AppRun.settle(100);
			out.add(((TextView) details.getView().findViewById(R.id.venueInfosDesc)).getText().toString().trim());
		}
		return out.toString();
	}

	static String markers(GoogleMap map) {
		List<String> out = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			out.add(m.getTitle() + "@(" + m.getPosition().latitude + "," + m.getPosition().longitude + ") " + m.getSnippet());
		return out.toString();
	}

	static void assertCamera(GoogleMap map, double lat, double lng, float zoom) {
		CameraPosition c = map.getCameraPosition();
		// Coordinates may differ by up to 1e-4 degrees, which covers the rounded expected values;
		// zoom must match exactly.
		assertEquals(lat, c.target.latitude, 1e-4);
		assertEquals(lng, c.target.longitude, 1e-4);
		assertEquals(zoom, c.zoom, 0);
	}
}
