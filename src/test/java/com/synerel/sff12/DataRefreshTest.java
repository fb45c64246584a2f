/*
 * Tests the app's data refresh against the test server. Some tests call TixdevApplication's fetch
 * methods or SQLiteManager directly; others run the splash's one-shot intent service or the
 * periodic updater service. Results are checked in the app's tables with AppRun.query.
 * AppRun.server() must run before any fetch so the server setting points at the test server;
 * serverDown() instead points it at a closed port. feed() builds the data-update URL for a given
 * since-stamp.
 */
package com.synerel.sff12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.services.DataIntentService;
import com.synerel.sff12.services.DataUpdaterService;

import festivalserver.FestivalServer;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DataRefreshTest {

	TixdevApplication app = (TixdevApplication) RuntimeEnvironment.getApplication();

	String feed(String since) {
		return TixdevApplication.iPhoneURL + "dataupdate.asp?av=1.0&aa=1&lastdataupdate=" + since;
	}

	/**
	 * Resetting the visitor id and temperature first means their new values can only come from
	 * this start's requests.
	 */
	@Test
	public void startRefreshFillsDatabaseWithProgramAndNewsAndAsksVisitorAndWeather() {
		TixdevApplication.vistorID = "0";
		TixdevApplication.currTemp = null;
		AppRun.start();
		assertTrue(AppRun.waitFor(() -> TixdevApplication.vistorID.startsWith("V")));
		assertTrue(AppRun.waitFor(() -> "24".equals(TixdevApplication.currTemp)));
		assertEquals("12", AppRun.query("SELECT COUNT(*) FROM tblSessions"));
		assertEquals("6", AppRun.query("SELECT COUNT(*) FROM tblVenues"));
		assertEquals("2", AppRun.query("SELECT COUNT(*) FROM tblNews"));
		assertEquals("21", AppRun.query("SELECT parentVenueID FROM tblVenues WHERE venueID=22"));
		assertEquals("4", AppRun.query("SELECT sessionStatus FROM tblSessions WHERE sessionID=102"));
		assertEquals("106", AppRun.query("SELECT parentSessionID FROM tblSessions WHERE sessionID=107"));
		assertEquals("2", AppRun.query("SELECT COUNT(*) FROM tblSessions_attributes WHERE attributeID=20 AND sessionID IN (101,102)"));
	}

	@Test
	public void secondRefreshBringsOnlyWhatChanged() throws Exception {
		AppRun.server();
		// The first fetch, from firstDataUpdated, loads the full program.
		assertTrue(app.updateDataFromWeb(feed(TixdevApplication.firstDataUpdated)));
		// local marks: a session the server did not change keeps them; changed ones are replaced
		AppRun.exec("UPDATE tblSessions SET sessionName='local', sessionStatus=0");
		AppRun.exec("INSERT INTO tblSessions(sessionID, sessionName) VALUES (110, 'gone')");

		// A later since-stamp brings only the sessions changed after it.
		assertTrue(app.updateDataFromWeb(feed("2026-03-01+00:00:00")));
		assertEquals("local", AppRun.query("SELECT sessionName FROM tblSessions WHERE sessionID=101"));
		assertEquals("Night Swim", AppRun.query("SELECT sessionName FROM tblSessions WHERE sessionID=108"));
		assertEquals("6", AppRun.query("SELECT sessionStatus FROM tblSessions WHERE sessionID=104"));
		// Session 102 keeps its local status; the stamped feed did not replace it.
		assertEquals("0", AppRun.query("SELECT sessionStatus FROM tblSessions WHERE sessionID=102"));
		// The local-only session 110 does not survive the refresh.
		assertNull(AppRun.query("SELECT sessionName FROM tblSessions WHERE sessionID=110"));
	}

	/**
	 * One session with a null date makes the whole batch fail. The other session is not stored
	 * either, and the call returns false.
	 */
	@Test
	public void aSessionThatCannotBeStoredRollsBackItsBatchAndReportsNothingStored() {
		Session kept = new Session(201, "Kept", "", "90", new Date(), "", "", 0, "");
		Session undated = new Session(202, "Undated", "", "90", null, "", "", 0, "");
		assertFalse(app.sqliteManager.updateSessions(Arrays.asList(kept, undated)));
		assertNull(AppRun.query("SELECT sessionID FROM tblSessions WHERE sessionID=201"));
		assertTrue(app.sqliteManager.updateSessions(Arrays.asList(kept)));
		assertEquals("201", AppRun.query("SELECT sessionID FROM tblSessions WHERE sessionID=201"));
	}

	@Test
	public void newsRefreshStoresOnlyNewerNewsAndAnnouncesIt() throws Exception {
		AppRun.server();
		// Only news newer than the stamp is stored, here id 2. Its arrival is broadcast.
		app.updateNewsFromWeb(TixdevApplication.iPhoneURL + "news.asp?lastdataupdate=2026-03-01+00:00:00");
		assertEquals("1", AppRun.query("SELECT COUNT(*) FROM tblNews"));
		assertEquals("2", AppRun.query("SELECT newsID FROM tblNews"));
		assertEquals(TixdevApplication.ACTION_NEW_NEWS,
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void refreshWithServerDownFailsAndKeepsData() throws Exception {
		AppRun.server();
		assertTrue(app.updateDataFromWeb(feed(TixdevApplication.firstDataUpdated)));
		serverDown();
		// A refresh with no server returns false and leaves the 12 stored sessions untouched.
		assertFalse(app.updateDataFromWeb(feed(TixdevApplication.firstDataUpdated)));
		assertEquals("12", AppRun.query("SELECT COUNT(*) FROM tblSessions"));
		// launch(), not start(), so the server setting stays on the closed port.
		TixdevActivity main = AppRun.launch();
		assertTrue(StartTest.shown(main) instanceof WhatsonFragment2);
		assertEquals("12", AppRun.query("SELECT COUNT(*) FROM tblSessions"));
	}

	@Test
	public void splashStartsOneShotServiceWhichRefreshesAndReports() {
		AppRun.server();
		Robolectric.buildActivity(SplashActivity.class).create();
		Intent started = shadowOf(app).getNextStartedService();
		// Skips any other started services until the data intent service is found.
		while (started != null && !started.getComponent().getClassName().equals(DataIntentService.class.getName()))
			started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		// handleIntent runs the refresh on the test thread, so the table can be read right after.
		Robolectric.buildIntentService(DataIntentService.class, started).create().handleIntent();
		assertEquals("12", AppRun.query("SELECT COUNT(*) FROM tblSessions"));
		boolean reported = false;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			reported |= "tixdev.com.intent.action.MESSAGE_PROCESSED".equals(i.getAction())
					&& i.getBooleanExtra(DataIntentService.PARAM_OUT_MSG, false);
		assertTrue(reported);
	}

	/** Points the app's server setting at a port where no server answers. */
	static void serverDown() {
		// Port 0 takes a free port. Stopping the server leaves nothing listening there.
		FestivalServer down = FestivalServer.start(0);
		down.stop();
		TixdevApplication.setServerURL(down.baseUrl());
	}

	/** Starts the periodic service, waits until its poll is done and the loop sleeps, and stops it. */
	int poll(NotificationManager nm) {
		// Clears old notifications so the count covers only this poll.
		nm.cancelAll();
		ServiceController<DataUpdaterService> service = Robolectric.buildService(DataUpdaterService.class)
				.create().startCommand(0, 1);
		// An "Updater" thread sleeping in Thread.sleep marks one finished pass of the service's
		// loop.
		assertTrue(AppRun.waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().equals("Updater") && t.getState() == Thread.State.TIMED_WAITING
						&& t.getStackTrace()[0].getMethodName().equals("sleep"))
					return true;
			return false;
		}));
		service.destroy();
		// Waits for the service to stop so the next poll starts a fresh one.
		assertTrue(AppRun.waitFor(() -> !app.isServiceRunning()));
		return shadowOf(nm).getAllNotifications().size();
	}

	@Test
	public void periodicServiceNotifiesOnlyWhenNewDataCameIn() {
		AppRun.server();
		// The app has already started the updater service by itself.
		assertEquals(DataUpdaterService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An older stamp means the first poll finds changes and posts one notification.
		TixdevApplication.lastDataUpdated = "2026-03-01+00:00:00";
		assertEquals(1, poll(nm));
		assertEquals("Night Swim", AppRun.query("SELECT sessionName FROM tblSessions WHERE sessionID=108"));
		String stored = AppRun.query("SELECT COUNT(*) FROM tblSessions");
		// The next poll finds nothing new, so no notification is posted.
		assertEquals(0, poll(nm));
		serverDown();
		// With the server down, there is no notification and the stored sessions stay the same.
		assertEquals(0, poll(nm));
		assertEquals(stored, AppRun.query("SELECT COUNT(*) FROM tblSessions"));
	}
}
