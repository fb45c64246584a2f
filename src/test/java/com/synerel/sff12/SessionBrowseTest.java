/*
 * Robolectric tests that walk the app from the home tiles, the drawer and the Program menu into
 * session lists, session details, the wishlist and the ticket exchange list. Before each test the
 * static login flag and search criteria on TixdevApplication are reset; tests that need a
 * logged-in user set isLogin before AppRun.start. Every helper acts on top, the deepest fragment
 * reached through fragContainer from content_frame, and each action is followed by AppRun.settle
 * so fragment transactions and queued work finish before assertions. Rows are read with view,
 * which asks the adapter for a fresh view, so checks cover every row whether or not it is on
 * screen, and the database is changed with AppRun.exec before screens are built.
 */
package com.synerel.sff12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.session.SessionFragment;
import com.synerel.sff12.session.SessionListAZFragment;
import com.synerel.sff12.session.SessionListByDateFragment;
import com.synerel.sff12.venue.VenueDetailsViewFragment2;
import com.synerel.sff12.venue.VenueFragment;
import com.synerel.sff12.venue.VenueViewFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home tiles, the Program menu, session lists and session details, reached as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SessionBrowseTest {

	TixdevActivity main;

	@Before
	public void loggedOutWithoutSearch() {
		// Logged out unless a test says otherwise; search values left set would filter the lists
		// these tests read.
		TixdevApplication.isLogin = false;
		TixdevApplication.searchKeywordValue = "";
		TixdevApplication.searchVenueValues = "";
		TixdevApplication.searchAttributeValues = "";
		TixdevApplication.searchDateArr.clear();
	}

	@Test
	public void homeTilesOpenTheirScreensAndBackAtHomeAsksToExit() {
		main = AppRun.start();
		// The arrays line up by index: the tile, the screen it must open, a text that must appear
		// and a text that must not, which shows the list is filtered.
		int[] tiles = { R.id.home_programbydate, R.id.home_sellingfast, R.id.home_flexipass, R.id.home_dinning,
				R.id.home_festivalHub, R.id.home_myaccount };
		Class<?>[] screens = { SessionListByDateFragment.class, SessionListByDateFragment.class, SessionListAZFragment.class,
				VenueFragment.class, SessionListByDateFragment.class, AccountFragment.class };
		String[] shown = { "Family Matinee: The Kite", "Paris Nights", "Ten-Film Pass", "Dining Delights", "Closing Night Gala", "Log In" };
		String[] notShown = { "Ten-Film Pass", "Shorts Showcase", "Paris Nights", "Festival Venues", "Paris Nights", "Log Out" };
		for (int i = 0; i < tiles.length; i++) {
			top().getView().findViewById(tiles[i]).performClick();
			AppRun.settle(300);
			assertTrue(screens[i].isInstance(top()));
			assertTrue(shown[i], screen().contains(shown[i]));
			assertFalse(notShown[i], screen().contains(notShown[i]));
			back();
			// Back from each tile's screen returns to the home fragment.
			assertTrue(top() instanceof WhatsonFragment2);
		}
		// At home Back asks before exiting; the positive button finishes the activity.
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(exit).getTitle());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void programMenuOpensEachListingAndOneBrowseRowPerAttributeGroup() {
		main = AppRun.start();
		drawer(1);
		ListView menu = list(R.id.programlist);
		// Seven rows: four listings, then one Browse row per attribute group.
		assertEquals(List.of("Search", "By Title (A-Z)", "By Date", "By Venue", "Browse by Country", "Browse by Genre",
				"Browse by Guest"), firsts(menu));
		Class<?>[] screens = { ProgramSearchFragment.class, SessionListAZFragment.class, SessionListByDateFragment.class,
				VenueViewFragment.class };
		for (int i = 0; i < screens.length; i++) {
			tap(menu, i);
			assertTrue(screens[i].isInstance(top()));
			back();
		}
		// Row 5 browses by genre; its list has letter headers, so position 1 is Comedy and in the
		// comedy list position 5 is Night Swim.
		tap(menu, 5);
		assertEquals(List.of("C", "Comedy", "D", "Documentary", "Drama"), firsts(list(R.id.programlist)));
		tap(list(R.id.programlist), 1);
		ListView comedies = list(R.id.session_view_list);
		assertEquals(List.of("C", "Closing Night Gala", "F", "Family Matinee: The Kite", "N", "Night Swim", "P", "Paris Nights"),
				firsts(comedies));
		tap(comedies, 5);
		assertEquals("Night Swim", text(R.id.details_sessionName));
		// Two Backs return through the comedy list to the genre list, and a third to the Program
		// menu.
		back();
		back();
		assertTrue(top() instanceof AttributeViewFragment);
		back();
		assertTrue(top() instanceof ProgramFragment);
	}

	@Test
	public void titlesAZHaveLetterHeadersAndATapOpensTheSession() {
		main = AppRun.start();
		drawer(1);
		tap(list(R.id.programlist), 1);
		ListView az = list(R.id.session_view_list);
		// The Long Road's sessions differ in description, so its name comes twice
		assertEquals(List.of("C", "Closing Night Gala", "F", "Family Matinee: The Kite", "L", "The Long Road", "The Long Road",
				"P", "Paris Nights", "S", "Shorts Showcase", "T", "Tokyo Story Revisited"), firsts(az));
		// Header rows such as P at position 7 cannot be clicked; position 8 is Paris Nights.
		assertFalse(az.getAdapter().isEnabled(7));
		tap(az, 8);
		assertEquals("Paris Nights", text(R.id.details_sessionName));
	}

	@Test
	public void dateListRowsShowStatusStarNameVenueAndTimeAndOpenTheSession() {
		TixdevApplication.isLogin = true;
		main = AppRun.start();
		// Changes session 111's status before the by-date list is built.
		AppRun.exec("UPDATE tblSessions SET sessionStatus=2 WHERE sessionID=111");
		top().getView().findViewById(R.id.home_programbydate).performClick();
		AppRun.settle(300);
		ListView dates = list(R.id.session_view_list);
		// Ten rows, one per session; a row starts a date only when it is the first of its day, so
		// row 1 has no date header.
		assertEquals(10, dates.getCount());
		List<String> kite = texts(view(dates, 0));
		assertTrue(kite.toString(), kite.containsAll(List.of("Wed 10 Mar 2027", "Family Matinee: The Kite", "Hub Lounge",
				"11:00 AM", "Postponed")));
		assertNull(view(dates, 1).findViewById(R.id.sessionDateHeader));
		// Each status label must be on the same row as the text paired with it.
		String[][] statuses = { { "Cancelled", "Tokyo Story Revisited" }, { "Sold Out", "Hub Lounge" }, { "Standby", "Festival Hub" } };
		for (String[] s : statuses)
			assertTrue(s[0], texts(view(dates, position(dates, s[0]))).contains(s[1]));
		View paris = view(dates, position(dates, "Paris Nights"));
		assertEquals(View.VISIBLE, paris.findViewById(R.id.sessionStatusImg).getVisibility());
		// Logged in, a session not on the wishlist shows the off star.
		assertEquals(R.drawable.wishlist_off2x, drawableOf(paris.findViewById(R.id.wishlistIcon)));
		tap(dates, position(dates, "Paris Nights"));
		assertTrue(top() instanceof SessionFragment);
		assertEquals("Paris Nights", text(R.id.details_sessionName));
	}

	@Test
	public void searchResultsSwitchToAZAndBackToDateAndBackReturnsThroughThem() {
		main = AppRun.start();
		drawer(1);
		tap(list(R.id.programlist), 0);
		((TextView) top().getView().findViewById(R.id.keyword)).setText("night");
		press(R.id.action_btnRight2);
		// With the keyword night, the results fall on three days, one date per heading.
		assertEquals(List.of("Thu 11 Mar 2027", "Fri 12 Mar 2027", "Sat 13 Mar 2027"), firsts(list(R.id.session_view_list)));
		press(R.id.action_btnRight1);
		assertTrue(top() instanceof SessionListAZFragment);
		assertEquals(List.of("C", "Closing Night Gala", "N", "Night Swim", "P", "Paris Nights"), firsts(list(R.id.session_view_list)));
		press(R.id.action_btnRight2);
		assertTrue(top() instanceof SessionListByDateFragment);
		// Back undoes each switch in turn: A-Z, the by-date results, then the form.
		back();
		assertTrue(top() instanceof SessionListAZFragment);
		back();
		assertTrue(top() instanceof SessionListByDateFragment);
		back();
		assertTrue(top() instanceof ProgramSearchFragment);
		((TextView) top().getView().findViewById(R.id.keyword)).setText("no such film");
		press(R.id.action_btnRight2);
		// A search that matches nothing shows a toast.
		assertEquals("No sessions matched your criteria.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionDetailsShowTheirTabsTrailerAndVenue() {
		TixdevApplication.isLogin = true;
		main = AppRun.start();
		openFromDateList("The Long Road");
		View v = top().getView();
		// The first three texts are name, rating and the line of genre and country.
		assertEquals(List.of("The Long Road", "M", " | Drama | Australia"), texts(v).subList(0, 3));
		assertTrue(texts(v).containsAll(List.of("Wed 10 Mar 2027 7:00 PM", "Grand Picture Theatre", "112 mins")));
		// The image URL, on the test server, is kept as the view's tag.
		assertEquals(AppRun.server().baseUrl() + "images/320/film_longroad.png", v.findViewById(R.id.details_sessionImage).getTag());

		v.findViewById(R.id.btn_Sessions).performClick();
		ListView times = (ListView) v.findViewById(R.id.session_time_list);
		assertEquals(3, times.getCount());
		assertTrue(texts(view(times, 1)).containsAll(List.of("Fri 12 Mar 2027", "2:00 PM", "Hub Lounge", "Sold Out")));

		v.findViewById(R.id.btn_Tickets).performClick();
		WebView tickets = (WebView) v.findViewById(R.id.webView);
		// The Tickets page URL carries the visitor id and session 101; the page gets a JavaScript
		// interface named AndroidFunction.
		assertEquals(TixdevApplication.sessionPricingURL + "?aa=1&ia=1&lia=1&vsi=" + TixdevApplication.vistorID
				+ "&s=101&av=1.0", shadowOf(tickets).getLastLoadedUrl());
		assertNotNull(shadowOf(tickets).getJavascriptInterface("AndroidFunction"));

		v.findViewById(R.id.btn_Guest).performClick();
		ListView guests = (ListView) v.findViewById(R.id.guestList);
		assertEquals(List.of("Jane Okafor"), firsts(guests));
		tap(guests, 0);
		assertTrue(top() instanceof WriterDetailsFragment);
		FragmentTabHost tabs = (FragmentTabHost) top().getView().findViewById(R.id.sessionTabhost);
		assertTrue(texts(top().getView()).containsAll(List.of("Jane Okafor", "Description", "Sessions")));
		// The guest screen's Sessions tab lists that guest's sessions, with The Long Road twice.
		tabs.setCurrentTabByTag("Sessions");
		AppRun.settle(300);
		Fragment guestSessions = top().getChildFragmentManager().findFragmentByTag("Sessions");
		assertEquals(List.of("C", "Closing Night Gala", "L", "The Long Road", "The Long Road"),
				firsts((ListView) guestSessions.getView().findViewById(R.id.session_view_list)));
		back();

		v = top().getView();
		v.findViewById(R.id.btn_Trailer).performClick();
		// Trailer opens the video link with ACTION_VIEW outside the app.
		Intent trailer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, trailer.getAction());
		assertEquals("https://video.example.com/trailers/the-long-road.mp4", trailer.getDataString());
		v.findViewById(R.id.venueNameLayout).performClick();
		AppRun.settle(300);
		assertTrue(top() instanceof VenueDetailsViewFragment2);
		assertEquals("Grand Picture Theatre", text(R.id.venueName));
		// Back from the venue returns to the same session screen.
		back();
		assertEquals("The Long Road", text(R.id.details_sessionName));
	}

	@Test
	public void parentAndChildSessionsOpenEachOther() {
		main = AppRun.start();
		openFromDateList("Shorts Showcase");
		// l1 holds one row per child session; tapping one opens that child, whose tableRow8 row
		// links back to its parent.
		ViewGroup children = (ViewGroup) top().getView().findViewById(R.id.l1);
		assertEquals(List.of("Night Swim", "Paper Boats"), texts(children));
		children.getChildAt(1).performClick();
		AppRun.settle(300);
		assertEquals("Paper Boats", text(R.id.details_sessionName));
		View parentRow = ((ViewGroup) top().getView().findViewById(R.id.tableRow8)).getChildAt(0);
		assertEquals(List.of("Showing with Shorts Showcase"), texts(parentRow));
		parentRow.performClick();
		AppRun.settle(300);
		assertEquals("Shorts Showcase", text(R.id.details_sessionName));
		// Each session opened is pushed on top, so two Backs return to the parent and a third to
		// the date list.
		back();
		back();
		assertEquals("Shorts Showcase", text(R.id.details_sessionName));
		back();
		assertTrue(top() instanceof SessionListByDateFragment);
	}

	@Test
	public void shareSendsNameAndLinkAndARatingGoesToTheServerOnce() {
		TixdevApplication.isLogin = true;
		main = AppRun.start();
		openFromDateList("Paris Nights");
		press(R.id.action_share);
		// The share intent starts after a delay, so two seconds of looper time pass first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The started intent is a chooser wrapping the share intent in EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String body = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("Paris Nights - "));
		assertTrue(body, body.endsWith(" " + TixdevApplication.websiteURL + "session2.asp?s=104"));

		RatingBar stars = (RatingBar) top().getView().findViewById(R.id.sessionRating);
		// A touch released on the stars opens the rating dialog in the background.
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ratingbar) != null));
		Dialog rank = ShadowDialog.getLatestDialog();
		((RatingBar) rank.findViewById(R.id.dialog_ratingbar)).setRating(4);
		rank.findViewById(R.id.rank_dialog_update).performClick();
		// Update sends the rating and replaces the dialog with a thank-you message; the rating is
		// also stored for session 104.
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != rank));
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals("Thank you for voting", shadowOf((AlertDialog) thanks).getMessage().toString());
		assertEquals(4, Float.parseFloat(AppRun.query("SELECT sessionRating FROM tblSessions WHERE sessionID=104")), 0);
		// once rated, a second tap asks the server nothing, so no dialog follows
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		AppRun.settle(2000);
		assertSame(thanks, ShadowDialog.getLatestDialog());
	}

	@Test
	public void wishlistStarAddsAndRemovesAndTheWishlistShowsAndSharesIt() {
		TixdevApplication.isLogin = true;
		main = AppRun.start();
		top().getView().findViewById(R.id.home_programbydate).performClick();
		AppRun.settle(300);
		ListView dates = list(R.id.session_view_list);
		for (String name : new String[] { "The Long Road", "Paris Nights" })
			view(dates, position(dates, name)).findViewById(R.id.wishlistIcon).performClick();
		assertEquals("101,104", AppRun.query("SELECT group_concat(sessionID) FROM (SELECT sessionID FROM tblCustomer_wishlist ORDER BY sessionID)"));
		drawer(3);
		// Drawer row 3 is the account; its row 4 is the wishlist, one date heading per day.
		tap(list(R.id.accountlist), 4);
		ListView wishlist = list(R.id.session_view_list);
		assertEquals(List.of("Wed 10 Mar 2027", "Thu 11 Mar 2027"), firsts(wishlist));
		tap(wishlist, 0);
		assertEquals("The Long Road", text(R.id.details_sessionName));
		// Removing the star on the detail screen deletes 101, and Back rebuilds the wishlist with
		// one row.
		top().getView().findViewById(R.id.wishlistIcon).performClick();
		assertEquals("104", AppRun.query("SELECT group_concat(sessionID) FROM tblCustomer_wishlist"));
		back();
		wishlist = list(R.id.session_view_list);
		assertEquals(1, wishlist.getCount());
		tap(wishlist, 0);
		assertEquals("Paris Nights", text(R.id.details_sessionName));
		back();

		press(R.id.action_share);
		AlertDialog shareMenu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the share menu adds a calendar event through the content resolver, titled and
		// described from session 104.
		shadowOf(shareMenu).clickOnItem(0);
		assertTrue(AppRun.waitFor(() -> !shadowOf(main.getContentResolver()).getInsertStatements().isEmpty()));
		ContentValues event = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("Paris Nights", event.getAsString("title"));
		assertEquals(AppRun.query("SELECT sessionDesc FROM tblSessions WHERE sessionID=104"), event.getAsString("description"));
	}

	@Test
	public void sessionsTabRowsShowTheirOwnWishlistStateAndRecycledRowsNoEarlierStatus() {
		TixdevApplication.isLogin = true;
		main = AppRun.start();
		// Session 102 starts on the wishlist and 101 gets status 6 before the screen is built.
		AppRun.exec("INSERT INTO tblCustomer_wishlist(sessionID) VALUES (102)");
		AppRun.exec("UPDATE tblSessions SET sessionStatus=6 WHERE sessionID=101");
		openFromDateList("The Long Road");
		top().getView().findViewById(R.id.btn_Sessions).performClick();
		ListView times = (ListView) top().getView().findViewById(R.id.session_time_list);
		// Each time row shows its own session's wishlist state, not the one of the film shown.
		int[] stars = { R.drawable.wishlist_off2x, R.drawable.wishlist_on2x, R.drawable.wishlist_off2x };
		for (int i = 0; i < 3; i++)
			assertEquals(stars[i], drawableOf(view(times, i).findViewById(R.id.wishlistIcon)));
		// a row shown as selling fast (101), then standby (103), then sold out (102)
		View row = view(times, 0);
		assertNotNull(((ImageView) row.findViewById(R.id.sessionStatusImg)).getDrawable());
		// Reusing the same row view for another session must clear or replace the status image and
		// text left by the earlier one.
		times.getAdapter().getView(2, row, times);
		assertNull(((ImageView) row.findViewById(R.id.sessionStatusImg)).getDrawable());
		times.getAdapter().getView(1, row, times);
		assertStatus("Sold Out", Color.BLACK, row);
		back();
		ListView dates = list(R.id.session_view_list);
		// The by-date list is checked for the same reuse, from a Standby row to a Sold Out row.
		row = view(dates, position(dates, "Standby"));
		dates.getAdapter().getView(position(dates, "Sold Out"), row, dates);
		assertStatus("Sold Out", Color.BLACK, row);
	}

	@Test
	public void sessionScreenCopesWithoutVideoOrVenueAndWithAHiddenChildAndAGuestWithoutDescription() {
		main = AppRun.start();
		// Session 105 has no video, 107 is hidden, and attribute 21 loses its description.
		AppRun.exec("UPDATE tblSessions SET sessionVideo=NULL WHERE sessionID=105");
		AppRun.exec("UPDATE tblSessions SET hidden=1 WHERE sessionID=107");
		AppRun.exec("UPDATE tblAttributes SET attributeDesc=NULL WHERE attributeID=21");
		openFromDateList("Tokyo Story Revisited");
		assertEquals("Tokyo Story Revisited", text(R.id.details_sessionName));
		// Without a video, Trailer is hidden.
		assertEquals(View.GONE, top().getView().findViewById(R.id.btn_Trailer).getVisibility());
		AppRun.exec("DELETE FROM tblVenues WHERE venueID=21"); // its venue is gone
		top().getView().findViewById(R.id.venueNameLayout).performClick();
		AppRun.settle(300);
		// The venue screen still opens after its venue row is deleted.
		assertTrue(top() instanceof VenueDetailsViewFragment2);
		back();
		back();

		openFromDateList("Paris Nights");
		top().getView().findViewById(R.id.btn_Guest).performClick();
		tap((ListView) top().getView().findViewById(R.id.guestList), 0);
		assertTrue(top() instanceof WriterDetailsFragment);
		// A guest without a description has no Description tab.
		assertFalse(texts(top().getView()).contains("Description"));
		back();
		back();

		openFromDateList("Shorts Showcase");
		Fragment shorts = top();
		((ViewGroup) shorts.getView().findViewById(R.id.l1)).getChildAt(1).performClick();
		AppRun.settle(300);
		// The hidden child opens a session screen with sessionID 0, from both the l1 row and the
		// child session list.
		assertEquals(0, top().getArguments().getInt("sessionID"));
		back();
		ListView children = (ListView) top().getView().findViewById(R.id.childSessionslist);
		tap(children, position(children, "Paper Boats"));
		assertEquals(0, top().getArguments().getInt("sessionID"));
	}

	@Test
	public void pricingPageOpensSessionLinksAndAPageFinishingLateIsHarmless() {
		main = AppRun.start();
		openFromDateList("The Long Road");
		top().getView().findViewById(R.id.btn_Tickets).performClick();
		WebView page = (WebView) top().getView().findViewById(R.id.webView);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The pricing page's session link is consumed and opens Paris Nights in place of The Long
		// Road.
		assertTrue(client.shouldOverrideUrlLoading(page, "session://104/"));
		assertEquals("Paris Nights", text(R.id.details_sessionName));
		// A page finishing after it was replaced must not throw, and Back returns to the first
		// session.
		client.onPageFinished(page, TixdevApplication.sessionPricingURL);
		back();
		assertEquals("The Long Road", text(R.id.details_sessionName));
	}

	@Test
	public void exchangeListOpensTheExchangePageWithTheLoginFlag() {
		TixdevApplication.isLogin = true;
		main = AppRun.start();
		// A downloaded barcode for session 102 puts that session in the exchange list, account row
		// 5.
		AppRun.exec("INSERT INTO tblBarcodes(barcodeSessionID, sessionID, downloaded) VALUES (9001, 102, 1)");
		drawer(3);
		tap(list(R.id.accountlist), 5);
		tap(list(R.id.session_view_list), 0);
		assertTrue(top() instanceof ExtraContentFragment);
		// The exchange page URL carries the session id, visitor id and the login flag.
		assertEquals(TixdevApplication.ticketExchangeURL + "?s=102&ipa=0&aa=1&ia=1&av=1.0&vsi=" + TixdevApplication.vistorID
				+ "&lia=1&id=exchange", top().getArguments().getString("pageURL"));
		back();
		assertTrue(top() instanceof SessionListByDateFragment);
	}

	/** The texts on the screen on top, with every row of its list. */
	List<String> screen() {
		List<String> out = texts(top().getView());
		ListView lv = (ListView) top().getView().findViewById(R.id.session_view_list);
		// Screens with no session list add no rows.
		for (int i = 0; lv != null && i < lv.getCount(); i++)
			out.addAll(texts(view(lv, i)));
		return out;
	}

	void assertStatus(String text, int colour, View row) {
		TextView status = (TextView) row.findViewById(R.id.sessionStatus);
		assertEquals(text, status.getText().toString());
		assertEquals(colour, status.getCurrentTextColor());
	}

	/** The screen on top: the fragment in content_frame, or the one pushed deepest into a fragContainer. */
	Fragment top() {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Follows nested fragContainers down until one is empty; content_frame must hold a
		// fragment.
		for (Fragment c; (c = f.getChildFragmentManager().findFragmentById(R.id.fragContainer)) != null;)
			f = c;
		return f;
	}

	void drawer(int row) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
		AppRun.settle(300);
	}

	void back() {
		main.onBackPressed();
		AppRun.settle(300);
	}

	/** Presses an action bar item as the fragments on screen prepared it. */
	void press(int item) {
		// Rebuilding the menu lets the fragments on screen add their items before the press.
		main.invalidateOptionsMenu();
		AppRun.settle(100);
		shadowOf(main).getOptionsMenu().performIdentifierAction(item, 0);
		AppRun.settle(300);
	}

	void openFromDateList(String name) {
		// Only taps the By Date tile from home; otherwise the date list already on top is used.
		if (top() instanceof WhatsonFragment2)
			top().getView().findViewById(R.id.home_programbydate).performClick();
		AppRun.settle(300);
		ListView dates = list(R.id.session_view_list);
		tap(dates, position(dates, name));
	}

	ListView list(int id) {
		return (ListView) top().getView().findViewById(id);
	}

	String text(int id) {
		return ((TextView) top().getView().findViewById(id)).getText().toString();
	}

	static void tap(ListView lv, int pos) {
		// Uses a fresh row view and the adapter's id, so the row need not be on screen.
		lv.performItemClick(view(lv, pos), pos, lv.getAdapter().getItemId(pos));
		AppRun.settle(300);
	}

	static View view(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** The first text of each row. */
	static List<String> firsts(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++)
			out.add(texts(view(lv, i)).get(0));
		return out;
	}

	static int position(ListView lv, String text) {
		for (int i = 0; i < lv.getCount(); i++)
			if (texts(view(lv, i)).contains(text))
				return i;
		// Fails the test when no row holds the text.
		throw new AssertionError("no row " + text);
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		AppRun.texts(v, out);
		return out;
	}

	static int drawableOf(View v) {
		// The drawable resource the view's background came from, used to tell on and off wishlist
		// stars apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
