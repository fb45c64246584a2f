/*
 * Robolectric tests that drive the More screen, the Exit prompt on Back, the app-rating prompt and
 * push-notification registration through the running app. Each test starts the app with AppRun,
 * opens More from the left drawer with openMore, taps its rows with click, and reads whatever page
 * click pushed into the More fragment's fragContainer through child. The push tests first point
 * the app at a local FestivalServer through pushServer, which keeps one static server and port for
 * the whole class. After each action they call runPushService, because in this environment the GCM
 * intent service only handles its queued intents when the test runs it; otherwise registrations
 * and pushed messages would never be processed.
 */
package com.synerel.sff12;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.session.SessionFragment;

import festivalserver.FestivalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * The application Robolectric created for this test; the tests use it for shared preferences,
	 * the content resolver, broadcasts and the queue of started services.
	 */
	TixdevApplication app = (TixdevApplication) RuntimeEnvironment.getApplication();

	@Test
	public void moreRowsOpenTheirPagesAndBackReturnsToTheList() {
		TixdevActivity main = AppRun.start();
		MoreFragment more = openMore(main);
		ListView list = (ListView) more.getView().findViewById(R.id.morelist);
		List<String> shown = new ArrayList<String>();
		// Only rows from index 7 on are read here, because rows 0 to 7 are opened one by one
		// below; rows 8 and 9 are the Turn On and Turn Off push rows that the push tests click by
		// index.
		for (int i = 7; i < list.getCount(); i++)
			AppRun.texts(list.getAdapter().getView(i, null, list), shown);
		assertEquals("[Synerel, Turn On Push Notifications, Turn Off Push Notifications]", shown.toString());
		// Entry i is the cn value row i must put in the page URL; null marks row 6, which loads a
		// website page by contentID instead of the pageContentURL page.
		String[] cn = { "clientInfo", "howtovote", "sponsors", "termsandconditions", "howToUseThisApp", "support", null, "ferve" };
		for (int i = 0; i < cn.length; i++) {
			click(list, i);
			ExtraContentFragment page = (ExtraContentFragment) child(more);
			String url = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
			if (cn[i] == null)
				assertTrue(url, url.startsWith(TixdevApplication.websiteURL + "default.asp?aa=1&ia=1&contentID=47&t="));
			else
				assertTrue(url, url.startsWith(TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=" + cn[i] + "&av=1.0&id="));
			// Back must pop the page so the container is empty again, which child(more) returning
			// null proves, before the next row is clicked.
			main.onBackPressed();
			AppRun.settle(50);
			assertNull(child(more));
		}
	}

	@Test
	public void pageOnKindleAndItsLinksOpenSessionMailPhoneSiteAndStore() {
		// Sets the manufacturer reported by Build before the app starts, so the page and the store
		// link below are checked under that device setting.
		ShadowBuild.setManufacturer("Amazon");
		TixdevActivity main = AppRun.start();
		MoreFragment more = openMore(main);
		click((ListView) more.getView().findViewById(R.id.morelist), 1);
		WebView web = (WebView) child(more).getView().findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("cn=howtovote"));
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A mailto link is consumed (the client returns true) and becomes an ACTION_SEND intent
		// whose to, cc and subject come from the address and its query parameters.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:box@festival.org?cc=desk@festival.org&subject=Hi"));
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "box@festival.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "desk@festival.org" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Each pair is the link given to the WebViewClient and the data the ACTION_VIEW intent
		// must carry: tel passes through unchanged, the extURL: prefix is stripped, and a bare
		// store link gets this package's id appended.
		String[][] views = { { "tel:0299990000", "tel:0299990000" },
				{ "extURL:http://example.org/map", "http://example.org/map" },
				{ "market://details", "market://details?id=com.synerel.sff12" } };
		for (String[] v : views) {
			client.shouldOverrideUrlLoading(web, v[0]);
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(v[1], view.getDataString());
		}

		client.shouldOverrideUrlLoading(web, "session://104/");
		AppRun.settle(200);
		Fragment session = child(more);
		assertTrue(session instanceof SessionFragment);
		assertEquals(104, session.getArguments().getInt("sessionID"));
	}

	@Test
	public void backAtTheTopAsksBeforeExiting() {
		TixdevActivity main = AppRun.start();
		// On the top-level screen Back shows an Exit dialog instead of finishing: the negative
		// button closes it and leaves the activity running, and a second Back answered with the
		// positive button finishes it.
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(exit).getTitle());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.settle(10);
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(10);
		assertTrue(main.isFinishing());
	}

	@Test
	public void seventhLaunchAfterThreeDaysAsksForARatingAndRateOpensTheStore() {
		SharedPreferences rater = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Seeds six earlier launches and a first launch four days back (4 × 86400000 ms); starting
		// the app raises the count to 7, as the next assertion checks, and the rating prompt
		// appears.
		rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
		TixdevActivity main = AppRun.start();
		assertEquals(7, rater.getLong("launch_count", 0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate SFF", shadowOf(ask).getTitle());
		assertEquals("Later", ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("No, thanks", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(10);
		assertEquals("market://details?id=com.synerel.sff12", shadowOf(main).getNextStartedActivity().getDataString());
		// After Rate, dontshowagain is stored as true, besides the store page being opened.
		assertTrue(rater.getBoolean("dontshowagain", false));
	}

	@Test
	public void mainScreenRegistersForPushAndShowsPushedMessages() {
		FestivalServer server = pushServer(true);
		// A fixed ANDROID_ID lets the test check that the server stored this device against the
		// registration id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		AppRun.launch();
		runPushService();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.startsWith("stub-"));
		assertEquals("device-7", server.pushRegs.get(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// Mimics a GCM message for this package; the broadcast queues the intent service,
		// runPushService handles it, and the last settle lets the resulting dialog show.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.synerel.sff12")
				.putExtra("message", "Doors open at 6pm");
		app.sendBroadcast(push);
		AppRun.settle(50);
		runPushService();
		AppRun.settle(50);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Push Notification", shadowOf(dialog).getTitle());
		assertEquals("Doors open at 6pm", shadowOf(dialog).getMessage());
	}

	@Test
	public void pushOffUnregistersForTheNextStartsAndPushOnRegistersOnce() {
		FestivalServer server = pushServer(true);
		TixdevActivity main = AppRun.launch();
		runPushService();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(server.pushRegs.containsKey(regId));

		// Row 9 is Turn Off Push Notifications: it clears the local registration id, removes the
		// id from the server and clears the registered-on-server flag.
		click((ListView) openMore(main).getView().findViewById(R.id.morelist), 9);
		runPushService();
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertFalse(server.pushRegs.containsKey(regId));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		// A new launch after turning push off must not register again, so the choice outlasts the
		// activity.
		main = AppRun.launch();
		runPushService();
		assertEquals("", GCMRegistrar.getRegistrationId(app));

		ListView list = (ListView) openMore(main).getView().findViewById(R.id.morelist);
		// Row 8 is Turn On Push Notifications; a second tap while already registered only shows
		// the already_registered message.
		click(list, 8);
		runPushService();
		regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(server.pushRegs.containsKey(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		click(list, 8);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Push Notification", shadowOf(dialog).getTitle());
		assertEquals(main.getString(R.string.already_registered), shadowOf(dialog).getMessage());
	}

	@Test
	public void failedServerRegistrationUnregistersFromPush() {
		pushServer(true);
		// With stopPushNotification set, the launch does not register, so the only registration
		// attempt is the one made by Turn On after the server is stopped.
		app.getSharedPreferences("userPrefs", Context.MODE_PRIVATE).edit().putBoolean("stopPushNotification", true).commit();
		TixdevActivity main = AppRun.launch();
		ListView list = (ListView) openMore(main).getView().findViewById(R.id.morelist);
		// Stopping the server before Turn On makes the server registration fail, after which the
		// app must also drop its GCM registration.
		pushServer(false);
		click(list, 8);
		runPushService();
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	/**
	 * Zero until the first pushServer call; after that it is the one port every test uses.
	 */
	static int pushPort;
	/**
	 * Null while the server is down; pushServer stops it and starts it again on pushPort.
	 */
	static FestivalServer pushServer;

	/**
	 * Points the app at a server of these tests, up or down on one port: CommonUtilities copies
	 * the push address once, so that address must stay the same for every test.
	 */
	private static FestivalServer pushServer(boolean up) {
		// The first call starts a server on port 0, so the system picks a free port, and records
		// that port.
		if (pushPort == 0)
			pushPort = (pushServer = FestivalServer.start(0)).port();
		// Bringing the server back up reuses pushPort, so the address the app copied stays valid.
		if (up && pushServer == null)
			pushServer = FestivalServer.start(pushPort);
		if (!up && pushServer != null) {
			pushServer.stop();
			pushServer = null;
		}
		TixdevApplication.setServerURL("http://127.0.0.1:" + pushPort + "/");
		assertEquals(TixdevApplication.pushRegTokenURL, CommonUtilities.SERVER_URL);
		return pushServer;
	}

	/** Runs the GCM intent service on what the app and the GCM library sent it, as the system would. */
	private void runPushService() {
		Intent i;
		// Drains every queued service start; intents for any other service are taken off the queue
		// and dropped, and the loop ends when the queue is empty.
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(GCMIntentService.class.getName()))
				Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
	}

	private static MoreFragment openMore(TixdevActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer row 4 opens More; the 100 ms settle lets the fragment transaction run before
		// StartTest.shown reads the shown fragment.
		drawer.performItemClick(null, 4, 4);
		AppRun.settle(100);
		return (MoreFragment) StartTest.shown(main);
	}

	private static void click(ListView list, int pos) {
		// Passes the adapter's row view as the clicked view and uses pos as both position and id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		AppRun.settle(100);
	}

	private static Fragment child(Fragment f) {
		// Null when nothing has been pushed into the fragment's fragContainer.
		return f.getChildFragmentManager().findFragmentById(R.id.fragContainer);
	}
}
