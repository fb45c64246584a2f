/*
 * Robolectric tests of screens open without logging in: the What's On home with its weather and
 * social links, the news list and detail, a film's session times, the guest list and
 * YFIMenuListActivity. Most screens are placed straight into content_frame with open, instead of
 * being reached through the drawer, and each step waits with AppRun.settle for fragment
 * transactions and background work. The @After method puts the static location and weather fields
 * of TixdevApplication back to zero and null, since those statics outlive a test and would
 * otherwise shape the next test's weather line.
 */
package com.synerel.sff12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.news.NewsDetailViewFragment;
import com.synerel.sff12.news.NewsViewFragment;
import com.synerel.sff12.session.SessionFragment;
import com.synerel.sff12.session.SessionListAZFragment;
import com.synerel.sff12.session.SessionListByDateFragment;
import com.synerel.sff12.session.SessionTimeCellFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicScreensTest {

	TixdevApplication app = (TixdevApplication) RuntimeEnvironment.getApplication();

	@After
	public void forgetFixAndWeather() {
		TixdevApplication.latitude = TixdevApplication.longitude = 0;
		TixdevApplication.currTemp = TixdevApplication.maxTemp = TixdevApplication.minTemp = null;
	}

	@Test
	public void whatsonShowsWeatherAndOpensListsAndSocialPages() {
		// the start's GPS fix, near the festival, arrives after the splash is online
		TixdevActivity main = AppRun.start();
		// The weather reaches the static maxTemp asynchronously after the fix, so waitFor polls
		// until it reads 27 before any screen depending on it is built.
		assertTrue(AppRun.waitFor(() -> "27".equals(TixdevApplication.maxTemp)));

		// A fresh home screen is opened only after the weather is known, so its view renders
		// current 24 and maximum 27.
		WhatsonFragment home = (WhatsonFragment) open(main, new WhatsonFragment());
		assertEquals("Curr 24 C, Max 27 C", text(home.getView(), R.id.weather));
		ListView list = (ListView) home.getView().findViewById(R.id.whatsonlist);
		// modes[i] is the attributeMode argument row i must pass: rows 0 to 2 open by-date lists
		// and row 3 an A-Z list.
		int[] modes = { 4, 11, 17, 12 };
		for (int i = 0; i < modes.length; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			AppRun.settle(300);
			Fragment shown = child(home);
			assertTrue((i < 3 ? SessionListByDateFragment.class : SessionListAZFragment.class).isInstance(shown));
			assertEquals(modes[i], shown.getArguments().getInt("attributeMode"));
			List<String> texts = new ArrayList<String>();
			AppRun.texts(shown.getView(), texts);
			if (i == 1)
				assertTrue(texts.toString(), texts.contains("Paris Nights"));
			if (i == 3)
				assertTrue(texts.toString(), texts.contains("Festival Flexi Pass") && texts.contains("Ten-Film Pass"));
			// Back pops the list from the home's container before the next row is tried.
			main.onBackPressed();
			AppRun.settle(100);
		}
		// Each icon opens an in-app page whose URL ends in cn= and the matching name in pages.
		int[] icons = { R.id.facebook, R.id.twitter, R.id.instagram };
		String[] pages = { "facebook", "twitter", "instagram" };
		for (int i = 0; i < icons.length; i++) {
			home.getView().findViewById(icons[i]).performClick();
			AppRun.settle(100);
			WebView web = (WebView) child(home).getView().findViewById(R.id.webView);
			assertEquals(TixdevApplication.iPhoneURL + "content.asp?cn=" + pages[i], shadowOf(web).getLastLoadedUrl());
			main.onBackPressed();
			AppRun.settle(100);
		}
	}

	@Test
	public void newsListsNewestFirstRefreshesWhenNewsComesAndOpensTheDetail() throws Exception {
		TixdevActivity main = AppRun.start();
		// Emptying tblNews first leaves the list with no adapter, so the later rows prove the
		// screen refreshes when news arrives.
		AppRun.exec("DELETE FROM tblNews");
		NewsViewFragment news = (NewsViewFragment) open(main, new NewsViewFragment());
		ListView list = (ListView) news.getView().findViewById(R.id.news_view_list);
		assertNull(list.getAdapter());

		// Fetches news newer than firstDataUpdated; the two items it brings are listed newest
		// first, the June item above the January one.
		app.updateNewsFromWeb(TixdevApplication.iPhoneURL + "news.asp?lastdataupdate=" + TixdevApplication.firstDataUpdated);
		AppRun.settle(100);
		assertEquals(2, list.getAdapter().getCount());
		List<String> rows = new ArrayList<String>();
		AppRun.texts(list.getAdapter().getView(0, null, list), rows);
		AppRun.texts(list.getAdapter().getView(1, null, list), rows);
		assertEquals("Closing Night Gala & party", rows.get(0));
		assertEquals("Mon 01 Jun 2026", rows.get(1));
		assertEquals("Join us for the Closing Night Gala at the Festival Hub, with awards and a party.", rows.get(2).trim());
		assertEquals("Programme launched", rows.get(3));
		assertEquals("Thu 01 Jan 2026", rows.get(4));
		// The second item's long text is cut to a preview that ends with three dots.
		assertTrue(rows.get(5), rows.get(5).startsWith("The 2027 programme is out now") && rows.get(5).trim().endsWith("..."));

		// Clicking position 0 with id 2 opens the detail of the first row, which takes the
		// activity's fragContainer.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 2);
		AppRun.settle(100);
		Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
		assertTrue(detail instanceof NewsDetailViewFragment);
		assertEquals("Closing Night Gala & party", text(detail.getView(), R.id.detail_newsTitle));
		assertEquals("Mon 01 Jun 2026", text(detail.getView(), R.id.detail_newsDate));
		WebView article = (WebView) detail.getView().findViewById(R.id.detail_newsArticle);
		// The article is loaded as HTML data with a base URL, so its markup, such as the italic
		// title, is kept.
		assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("Join us for the <i>Closing Night Gala</i>"));
		final ImageView image = (ImageView) detail.getView().findViewById(R.id.detail_newsImage);
		// The image loads in the background; waitFor waits for a bitmap, and FileCache must then
		// hold a file for the image's URL.
		assertTrue(AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
		assertTrue(new FileCache(app).getFile(TixdevApplication.websiteURL + "images/news2.png").exists());
	}

	@Test
	public void newsThatCannotBeReadOpensAnEmptyDetailAndReadFlagIsKept() throws Exception {
		TixdevActivity main = AppRun.start();
		// newsID 1 gets a date that cannot be parsed, and 99 matches no row; both cases open a
		// detail with an empty title.
		AppRun.exec("UPDATE tblNews SET newsDate='soon' WHERE newsID=1");
		AppRun.exec("UPDATE tblNews SET newsRead=1 WHERE newsID=2");
		// Checks the read flag is stored before the detail screens are opened.
		assertTrue(app.sqliteManager.getNewsDetailFromID(2).getNewsRead());
		for (int id : new int[] { 1, 99 }) {
			Bundle args = new Bundle();
			args.putInt("newsID", id);
			NewsDetailViewFragment detail = new NewsDetailViewFragment();
			detail.setArguments(args);
			open(main, detail);
			assertEquals("", text(detail.getView(), R.id.detail_newsTitle));
		}
	}

	@Test
	public void sessionTimesListTheFilmsDatesTimesAndVenues() {
		TixdevActivity main = AppRun.start();
		Bundle args = new Bundle();
		// The sessionName argument selects every session with that name; three rows result, each
		// giving date and time and then venue.
		args.putString("sessionName", "The Long Road");
		SessionTimeCellFragment times = new SessionTimeCellFragment();
		times.setArguments(args);
		open(main, times);
		ListView list = (ListView) times.getView().findViewById(R.id.session_time_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			AppRun.texts(list.getAdapter().getView(i, null, list), rows);
		assertEquals("[Wed 10 Mar 2027 7:00 PM, Grand Picture Theatre, Fri 12 Mar 2027 2:00 PM, Hub Lounge, "
				+ "Sat 13 Mar 2027 6:30 PM, Festival Hub]", rows.toString());
		// The id passed with position 1, 102, becomes the sessionID argument of the opened
		// SessionFragment.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 102);
		AppRun.settle(200);
		Fragment session = main.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
		assertTrue(session instanceof SessionFragment);
		assertEquals(102, session.getArguments().getInt("sessionID"));
	}

	@Test
	public void guestsListShowsEachDescriptionAndOpensTheGuest() {
		TixdevActivity main = AppRun.start();
		Bundle args = new Bundle();
		// attributeMode 5 with attributeName Guest lists guests under letter headers, so position
		// 1 is the first guest.
		args.putInt("attributeMode", 5);
		args.putString("attributeName", "Guest");
		AttributeViewFragment guests = new AttributeViewFragment();
		guests.setArguments(args);
		open(main, guests);
		ListView list = (ListView) guests.getView().findViewById(R.id.programlist); // J, Jane Okafor, M, ...
		assertEquals("Jane Okafor directed The Long Road, her firs", // the query's 44-character preview
				text(list.getAdapter().getView(1, null, list), R.id.attributeDesc));
		// A null view is enough here: position 1 opens the guest's WriterDetailsFragment.
		list.performItemClick(null, 1, 1);
		AppRun.settle(200);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof WriterDetailsFragment);
	}

	@Test
	public void yfiMenuListActivityIsDeclaredAndStarts() throws Exception {
		TixdevActivity main = AppRun.start();
		// getActivityInfo throws if the activity is missing from the manifest, which fails the
		// test.
		app.getPackageManager().getActivityInfo(new ComponentName(app, YFIMenuListActivity.class), 0);
		main.startActivity(new Intent(main, YFIMenuListActivity.class));
		Intent started = shadowOf(main).getNextStartedActivity();
		// setup takes the activity through create, start and resume with the started intent.
		YFIMenuListActivity yfi = Robolectric.buildActivity(YFIMenuListActivity.class, started).setup().get();
		assertFalse(yfi.isFinishing());
		assertEquals(View.VISIBLE, yfi.getListView().getVisibility());
	}

	private static Fragment open(TixdevActivity main, Fragment f) {
		// Replacing content_frame drops whatever screen was there; the 200 ms settle lets the
		// commit run before the view is used.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
		AppRun.settle(200);
		return f;
	}

	private static Fragment child(Fragment f) {
		// Null when nothing has been pushed into the fragment's fragContainer.
		return f.getChildFragmentManager().findFragmentById(R.id.fragContainer);
	}

	private static String text(View root, int id) {
		// Fails with a cast or null error if id is missing or not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
