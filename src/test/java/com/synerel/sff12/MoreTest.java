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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	TixdevApplication app = (TixdevApplication) RuntimeEnvironment.getApplication();

	@After
	public void pushOff() {
		TixdevApplication.enablePushNotification = false;
	}

	@Test
	public void moreRowsOpenTheirPagesAndBackReturnsToTheList() {
		TixdevActivity main = AppRun.start();
		MoreFragment more = openMore(main);
		ListView list = (ListView) more.getView().findViewById(R.id.morelist);
		List<String> shown = new ArrayList<String>();
		AppRun.texts(list.getAdapter().getView(7, null, list), shown);
		assertEquals("[Synerel]", shown.toString());
		String[] cn = { "clientInfo", "howtovote", "sponsors", "termsandconditions", "howToUseThisApp", "support", null, "ferve" };
		for (int i = 0; i < cn.length; i++) {
			click(list, i);
			ExtraContentFragment page = (ExtraContentFragment) child(more);
			String url = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
			if (cn[i] == null)
				assertTrue(url, url.startsWith(TixdevApplication.websiteURL + "default.asp?aa=1&ia=1&contentID=47&t="));
			else
				assertTrue(url, url.startsWith(TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=" + cn[i] + "&av=1.0&id="));
			main.onBackPressed();
			AppRun.settle(50);
			assertNull(child(more));
		}
	}

	@Test
	public void pageOnKindleAndItsLinksOpenSessionMailPhoneSiteAndStore() {
		ShadowBuild.setManufacturer("Amazon");
		TixdevActivity main = AppRun.start();
		MoreFragment more = openMore(main);
		click((ListView) more.getView().findViewById(R.id.morelist), 1);
		WebView web = (WebView) child(more).getView().findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("cn=howtovote"));
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:box@festival.org?cc=desk@festival.org&subject=Hi"));
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "box@festival.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "desk@festival.org" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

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

	private static MoreFragment openMore(TixdevActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 4, 4);
		AppRun.settle(100);
		return (MoreFragment) StartTest.shown(main);
	}

	private static void click(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		AppRun.settle(100);
	}

	private static Fragment child(Fragment f) {
		return f.getChildFragmentManager().findFragmentById(R.id.fragContainer);
	}
}
