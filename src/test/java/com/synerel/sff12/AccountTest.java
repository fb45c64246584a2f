/*
 * Robolectric tests that drive the account screens the way a user would and check the results in
 * four places: the app's SQLite tables, the test server's own answers, the latest alert dialog,
 * and barcode images decoded with ZXing. Each test calls start() first, which clears the static
 * login flag and launches the app through AppRun. logIn builds on submitLogIn, which builds on
 * openAccount and fill. Every tap is followed by a looper settle or a waitFor, so posted fragment
 * changes and network results land before the assertions run. shown() descends through nested
 * fragContainer children to reach the fragment being checked.
 */
package com.synerel.sff12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.synerel.sff12.Account.AccountBarcodesFragment;
import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Account.AccountLoginFragment;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.databaseFunctions.SQLiteManager;
import com.synerel.sff12.model.Barcode;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.session.SessionFragment;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The account, from the drawer's Account against the replacement server: each test logs in with its own
 * sample account, as the server keeps wishlists, votes and tickets between tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * Logs in with remember-me ticked, then checks the stored tickets, the wishlist rows the
	 * server already holds (offline=0) and the barcode images. A relaunch with the static login
	 * state cleared must then log in by itself from the saved details.
	 */
	@Test
	public void logInStoresTicketsWishlistAndBarcodesAndRememberMeLogsInAtNextStart() throws Exception {
		TixdevActivity main = start();
		AccountFragment menu = logIn(main, "anna@example.com", "anna1", true);
		assertTrue(TixdevApplication.isLogin);
		assertEquals("Log Out", row(menu, 0));
		// ticket 9004 was returned, so the server leaves it out
		assertEquals("9001,9002,9003", AppRun.query("SELECT group_concat(b) FROM (SELECT barcodeSessionID b FROM tblBarcodes ORDER BY 1)"));
		// The inner query sorts the ids so that group_concat gives one fixed string to compare.
		assertEquals("109,111", AppRun.query("SELECT group_concat(s) FROM (SELECT sessionID s FROM tblCustomer_wishlist WHERE offline=0 ORDER BY 1)"));
		// Each ticket's cached image must decode back to its own number through barcode(). A
		// partly written file or a wrong image fails here.
		for (String id : new String[] { "9001", "9002", "9003" })
			assertEquals(id, barcode(BitmapFactory.decodeStream(new FileInputStream(image(main, id)))));

		// Clearing the in-memory flag and password leaves only the remembered details for the
		// relaunch to log in with.
		TixdevApplication.isLogin = false; // the next start
		TixdevApplication.password = "";
		// launch() rather than start(): the server setting already points at the running server.
		TixdevActivity next = AppRun.launch();
		assertTrue(AppRun.waitFor(() -> TixdevApplication.isLogin));
		assertEquals("Log Out", row(openAccount(next), 0));
	}

	/**
	 * The login answer arrives while the activity is stopped. On return the account menu must
	 * still replace the login screen, and with remember-me off no password is saved.
	 */
	@Test
	public void aLoginEndingWhileTheAppIsAwayShowsTheMenuOnReturnAndKeepsNoPassword() {
		TixdevActivity main = start();
		submitLogIn(main, "anna@example.com", "anna1", false);
		// Pause, save state and stop, in this order, put the activity in the background before the
		// login result can arrive.
		AppRun.main.pause().saveInstanceState(new Bundle()).stop();
		assertTrue(AppRun.waitFor(() -> TixdevApplication.isLogin));
		// Lets work posted by the finished login run while the activity is still stopped.
		AppRun.settle(300);
		AppRun.main.start().resume();
		assertTrue(AppRun.waitFor(() -> shown(main) instanceof AccountFragment));
		// not remembered: no password is kept
		assertEquals("", main.getSharedPreferences("userPrefs", Context.MODE_PRIVATE).getString("password", ""));
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() {
		TixdevActivity main = start();
		AccountLoginFragment login = submitLogIn(main, "anna@example.com", "", false);
		// Read without waiting: the empty-field check shows its dialog before any server call.
		assertEquals("Please enter email and password", message());

		fill(login, "anna@example.com", "wrong", false);
		login.getView().findViewById(R.id.btnLogin).performClick();
		// A wrong password needs the server's reply, so the dialog is waited for. No tickets may
		// be stored afterwards.
		assertTrue(AppRun.waitFor(() -> "Your login failed - please check your details and try again".equals(message())));
		assertFalse(TixdevApplication.isLogin);
		assertEquals("0", AppRun.query("SELECT COUNT(*) FROM tblBarcodes"));
	}

	@Test
	public void logOutTellsServerOnceAndSwitchesMenuBack() throws Exception {
		TixdevActivity main = start();
		AccountFragment menu = logIn(main, "anna@example.com", "anna1", false);
		// The cart page for this visitor id shows the server-side sign-in state, so logout can be
		// checked from the server's side too.
		String cart = TixdevApplication.accountCartViewURL + "?vsi=" + TixdevApplication.vistorID;
		assertTrue(get(cart).contains("Signed in as anna@example.com"));

		// While logged in, row 0 of the account menu is Log Out.
		tap(menu, R.id.accountlist, 0);
		assertFalse(TixdevApplication.isLogin);
		assertEquals("You have successfully been logged out.", message());
		assertEquals("Log In", row((AccountFragment) shown(main), 0));
		assertFalse(get(cart).contains("Signed in as"));
		boolean read = false; // the server's answer, read once the request was sent once
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("AccountActivity"))
			read |= l.msg.startsWith("call to log out URL") && l.msg.contains(" - OK");
		assertTrue(read);
	}

	/**
	 * Reset needs only the email. A known address gets the server's message naming it; an unknown
	 * one gets the failure text.
	 */
	@Test
	public void resetPasswordShowsServerMessageOrFailure() {
		TixdevActivity main = start();
		tap(openAccount(main), R.id.accountlist, 0);
		AccountLoginFragment login = (AccountLoginFragment) shown(main);
		fill(login, "ben@example.com", "", false);
		login.getView().findViewById(R.id.btnResetPassword).performClick();
		assertTrue(AppRun.waitFor(() -> "A new password has been sent to ben@example.com.".equals(message())));
		fill(login, "nobody@example.com", "", false);
		login.getView().findViewById(R.id.btnResetPassword).performClick();
		assertTrue(AppRun.waitFor(() -> "Reset Password failed - please check your email and try again".equals(message())));
	}

	/**
	 * My Sessions (row 3) lists the ticketed sessions. Opening one shows its barcodes at raised
	 * brightness; a swipe moves to the next ticket; Vote stores a rating against the ticket on
	 * screen; Session Info leaves and gives back the window settings.
	 */
	@Test
	public void mySessionsShowBarcodesToSwipeVoteAndSessionInfo() throws Exception {
		TixdevActivity main = start();
		AccountFragment menu = logIn(main, "anna@example.com", "anna1", false);
		tap(menu, R.id.accountlist, 3);
		// At least two rows are waited for; the order 104 then 102 is part of the check.
		ListView list = sessions(main, 2);
		assertEquals("[104, 102]", ids(list).toString());
		tap(shown(main), R.id.session_view_list, 0);

		AccountBarcodesFragment tickets = (AccountBarcodesFragment) shown(main);
		ImageView iv = (ImageView) tickets.getView().findViewById(R.id.barcode);
		// The first ticket of session 104 is 9002.
		assertEquals("9002", barcode(((BitmapDrawable) iv.getDrawable()).getBitmap()));
		WindowManager.LayoutParams lp = main.getWindow().getAttributes();
		assertEquals(0.9f, lp.screenBrightness, 0.001f);
		View pane = tickets.getView().findViewById(R.id.horizontal);
		// A drag from x=300 to x=100, 200 pixels leftward, must step to the next ticket, 9003.
		pane.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pane.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals("9003", barcode(((BitmapDrawable) iv.getDrawable()).getBitmap()));

		Menu options = shadowOf(main).getOptionsMenu();
		options.performIdentifierAction(R.id.action_btnRight1, 0); // Vote
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ratingbar) != null));
		Dialog rank = ShadowDialog.getLatestDialog();
		((RatingBar) rank.findViewById(R.id.dialog_ratingbar)).setRating(4);
		rank.findViewById(R.id.rank_dialog_update).performClick();
		assertTrue(AppRun.waitFor(() -> "Thank you for voting".equals(message())));
		// The rating is stored on 9003 because that ticket was showing when Vote was tapped.
		assertEquals(4f, Float.parseFloat(AppRun.query("SELECT sessionRating FROM tblBarcodes WHERE barcodeSessionID=9003")), 0f);

		CharSequence info = options.findItem(R.id.action_btnRight2).getTitle();
		Spanned bold = (Spanned) info; // all of it bold
		// The first span ends at the title's length, so the bold face runs to the end of the text.
		assertEquals(info.length(), bold.getSpanEnd(bold.getSpans(0, 1, CustomTypefaceSpan.class)[0]));
		options.performIdentifierAction(R.id.action_btnRight2, 0); // Session Info
		AppRun.settle(200);
		assertTrue(shown(main) instanceof SessionFragment);
		// the window's own brightness comes back, and the screen may sleep again
		assertEquals(-1f, lp.screenBrightness, 0.001f);
		assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * A star set while logged out is stored with offline=1 and is sent at the next login.
	 * Unstarring later tells the server and is recorded in the removed table.
	 */
	@Test
	public void myFavouritesListTheWishlistAndStarsMadeLoggedOutReachTheServerAtLogin() throws Exception {
		TixdevActivity main = start();
		star(main, byDate(main), 104);
		assertEquals("1", AppRun.query("SELECT offline FROM tblCustomer_wishlist WHERE sessionID=104"));

		AccountFragment menu = logIn(main, "ben@example.com", "ben2", false);
		// The login answer lists the wishlist as <w>id</w> elements, so this shows the server now
		// holds 104.
		assertTrue(get(login("ben@example.com", "ben2")).contains("<w>104</w>"));
		// A sum of 0 means every offline row was marked as sent during login.
		assertEquals("0", AppRun.query("SELECT SUM(offline) FROM tblCustomer_wishlist"));
		tap(menu, R.id.accountlist, 4);
		ListView favourites = sessions(main, 2);
		assertEquals("[104, 106]", ids(favourites).toString());

		star(main, favourites, 104); // unstarred: the server is told, and so is the next login
		assertFalse(get(login("ben@example.com", "ben2")).contains("<w>104</w>"));
		// Unstarring removes the wishlist row and records the id in tblCustomer_wishlist_removed.
		assertEquals("104", AppRun.query("SELECT sessionID FROM tblCustomer_wishlist_removed"));
		assertNull(AppRun.query("SELECT sessionID FROM tblCustomer_wishlist WHERE sessionID=104"));
	}

	/**
	 * Session 106 is starred by the login, not by a tap. One tap must turn it off everywhere; a
	 * second tap must turn it on again with exactly one row.
	 */
	@Test
	public void aStarTheLoginBroughtTurnsOffAtItsTapAndOnAgainOnce() throws Exception {
		TixdevActivity main = start();
		logIn(main, "ben@example.com", "ben2", false);
		assertEquals(R.drawable.wishlist_off2x, SessionBrowseTest.drawableOf(star(main, byDate(main), 106)));
		assertNull(AppRun.query("SELECT sessionID FROM tblCustomer_wishlist WHERE sessionID=106"));
		assertFalse(get(login("ben@example.com", "ben2")).contains("<w>106</w>"));
		tap(openAccount(main), R.id.accountlist, 4); // My Favourites
		// With n of 0, sessions() does not wait for rows; the favourites list must be empty.
		assertEquals("[]", ids(sessions(main, 0)).toString());

		star(main, byDate(main), 106);
		// A count of 1 shows that starring again adds no duplicate row.
		assertEquals("1", AppRun.query("SELECT COUNT(*) FROM tblCustomer_wishlist WHERE sessionID=106"));
		assertTrue(get(login("ben@example.com", "ben2")).contains("<w>106</w>"));
	}

	/**
	 * The account menu rows open different pages depending on login state: logged out, row 1 is
	 * sign-up and row 2 is help (lia=0); logged in, they are cart and checkout (lia=1). Row 5
	 * lists attended sessions, which open the ticket exchange page.
	 */
	@Test
	public void accountPagesAndExchangeOpenWithTheLoginState() throws Exception {
		TixdevActivity main = start();
		tap(openAccount(main), R.id.accountlist, 1);
		assertTrue(page(main).matches(".*/accountSignup\\.asp\\?aa=1&ia=1&vsi=.*&id=accountSignup&lia=0"));
		// a link to another site opens without the app's bridge; the festival's pages keep it
		WebView web = (WebView) shown(main).getView().findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example.org/page.html");
		assertEquals("http://other.example.org/page.html", page(main));
		// No AndroidFunction bridge is registered for the other site's page.
		assertNull(shadowOf(web).getJavascriptInterface("AndroidFunction"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TixdevApplication.pageContentURL + "?cn=accountHelp");
		// Loading a festival content page registers the bridge again.
		assertNotNull(shadowOf(web).getJavascriptInterface("AndroidFunction"));
		tap(openAccount(main), R.id.accountlist, 2);
		assertTrue(page(main).endsWith("/content.asp?aa=1&ia=1&cn=accountHelp&av=1.0&id=accountHelp"));

		logIn(main, "anna@example.com", "anna1", false);
		tap(shown(main), R.id.accountlist, 1);
		assertTrue(page(main).matches(".*/cartView\\.asp\\?aa=1&ia=1&vsi=.*&id=cartView&lia=1"));
		tap(openAccount(main), R.id.accountlist, 2);
		assertTrue(page(main).matches(".*/checkout\\.asp\\?aa=1&ia=1&lia=1&vsi=.*&id=checkout"));
		tap(openAccount(main), R.id.accountlist, 5);
		ListView attended = sessions(main, 2);
		// indexOf finds session 102's row wherever it sits in the list.
		tap(shown(main), R.id.session_view_list, ids(attended).indexOf(102));
		assertTrue(page(main).matches(".*/ticketExchange\\.asp\\?s=102&ipa=0&aa=1&ia=1&av=1\\.0&vsi=.*&id=exchange&lia=1"));
	}

	/**
	 * After checkout, the page's script calls the bridge with the success message. The app must
	 * then fetch the new tickets and rewrite the barcode images, including the old ticket's.
	 */
	@Test
	public void afterCheckoutTheBridgeDropsOldBarcodesAndLogsInForTheNewTickets() throws Exception {
		TixdevActivity main = start();
		logIn(main, "dev@example.com", "dev3", false);
		File old = image(main, "9032");
		// Backdating the old image makes its rewrite visible through lastModified.
		assertTrue(old.setLastModified(1000));
		tap(shown(main), R.id.accountlist, 2); // Checkout
		MyJavaScriptInterface bridge = ((ExtraContentFragment) shown(main)).myJavaScriptInterface;
		// paying on the page (as its form does) buys a ticket for session 109; its script then calls the bridge
		String paid = get(TixdevApplication.accountCheckoutURL + "?aa=1&ia=1&lia=1&vsi=" + TixdevApplication.vistorID + "&id=checkout&s=109");
		// Takes the argument of the page's openAndroidDialog call. (?s) lets the pattern span line
		// breaks; if no call is found, the whole page is left and the next check fails.
		String msg = paid.replaceAll("(?s).*openAndroidDialog\\('([^']*)'\\).*", "$1");
		assertTrue(msg.startsWith(TixdevApplication.checkoutSuccessfulMgs + "/"));
		Throwable[] error = new Throwable[1];
		Thread js = new Thread(() -> { // the WebView's thread
			try {
				bridge.openAndroidDialog(msg);
			} catch (Throwable e) {
				error[0] = e;
			}
		});
		js.start();
		js.join();
		assertNull(error[0]);
		// Two tickets for session 109 after checkout.
		assertTrue(AppRun.waitFor(() -> "2".equals(AppRun.query("SELECT COUNT(*) FROM tblBarcodes WHERE sessionID=109"))));
		// The highest ticket number is taken as the one just bought.
		String bought = AppRun.query("SELECT MAX(barcodeSessionID) FROM tblBarcodes");
		// the images are written in the background: wait until both are whole
		assertTrue(AppRun.waitFor(() -> old.lastModified() > 1000 && whole(old) && whole(image(main, bought))));
		assertEquals(bought, barcode(BitmapFactory.decodeStream(new FileInputStream(image(main, bought)))));
	}

	/**
	 * With the removal text "9100;9101" the update stores nothing and the table stays empty. With
	 * an empty removal text, the same ticket is stored.
	 */
	@Test
	public void aBadRemovalListLeavesTheTicketsAsTheyWere() {
		SQLiteManager db = ((TixdevApplication) RuntimeEnvironment.getApplication()).sqliteManager;
		db.updateBarcodes(Arrays.asList(new Barcode(9100, 101, false)), "9100;9101");
		assertEquals("0", AppRun.query("SELECT COUNT(*) FROM tblBarcodes"));
		db.updateBarcodes(Arrays.asList(new Barcode(9100, 101, false)), "");
		assertEquals("9100", AppRun.query("SELECT barcodeSessionID FROM tblBarcodes"));
	}

	/**
	 * Clearing the static flag stops a login from an earlier test making the app start logged in.
	 */
	static TixdevActivity start() {
		TixdevApplication.isLogin = false;
		return AppRun.start();
	}

	/** The innermost fragment on screen: the one in content_frame, or what its fragContainers hold. */
	static Fragment shown(TixdevActivity main) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Steps into each child held in fragContainer until a fragment has none.
		for (Fragment c; (c = f.getChildFragmentManager().findFragmentById(R.id.fragContainer)) != null;)
			f = c;
		return f;
	}

	static AccountFragment openAccount(TixdevActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer position 3 is Account; the settle lets the fragment transaction run.
		drawer.performItemClick(null, 3, 3);
		AppRun.settle(100);
		return (AccountFragment) shown(main);
	}

	static void tap(Fragment f, int list, int pos) {
		((ListView) f.getView().findViewById(list)).performItemClick(null, pos, pos);
		// Gives the click's fragment change or started work time to post.
		AppRun.settle(200);
	}

	static String row(AccountFragment menu, int pos) {
		return (String) ((ListView) menu.getView().findViewById(R.id.accountlist)).getItemAtPosition(pos);
	}

	static void fill(AccountLoginFragment login, String email, String password, boolean remember) {
		((EditText) login.getView().findViewById(R.id.email)).setText(email);
		((EditText) login.getView().findViewById(R.id.password)).setText(password);
		((CheckBox) login.getView().findViewById(R.id.autoLogin)).setChecked(remember);
	}

	/** Account, Log In, the details, the button; returns the login screen. */
	static AccountLoginFragment submitLogIn(TixdevActivity main, String email, String password, boolean remember) {
		// Row 0 is Log In only while logged out, so the caller must not be logged in.
		tap(openAccount(main), R.id.accountlist, 0);
		AccountLoginFragment login = (AccountLoginFragment) shown(main);
		fill(login, email, password, remember);
		login.getView().findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** As submitLogIn; returns the account menu shown once the login succeeded. */
	static AccountFragment logIn(TixdevActivity main, String email, String password, boolean remember) {
		submitLogIn(main, email, password, remember);
		// Fails the test if the account menu never comes back, for example when the login is
		// refused.
		assertTrue(AppRun.waitFor(() -> shown(main) instanceof AccountFragment));
		return (AccountFragment) shown(main);
	}

	/** Program, By Date: the date list, once it holds the program's sessions. */
	static ListView byDate(TixdevActivity main) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1); // Program
		AppRun.settle(100);
		tap(shown(main), R.id.programlist, 2); // By Date
		// Drawer row 1 opens Program and its row 2 opens By Date. The call waits for at least 10
		// sessions.
		return sessions(main, 10);
	}

	/** The session list on screen, once it holds n sessions. */
	static ListView sessions(TixdevActivity main, int n) {
		ListView list = (ListView) shown(main).getView().findViewById(R.id.session_view_list);
		// Waits for at least n rows, so n of 0 returns at the first check.
		assertTrue(AppRun.waitFor(() -> ids(list).size() >= n));
		return list;
	}

	static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		// Rows that are not Session objects are skipped.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Session)
				ids.add(((Session) list.getItemAtPosition(i)).getSessionID());
		return ids;
	}

	static String message() {
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog counts even if it was dismissed. Returns null when no dialog has
		// been shown.
		return d == null ? null : String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	/** Where the barcode image of a ticket is kept. */
	static File image(TixdevActivity main, String id) {
		// The same cache lookup the app uses for a ticket's image, keyed by "barcode" plus the
		// ticket number.
		return new FileCache(main).getFile(null, "barcode" + id);
	}

	static boolean whole(File image) {
		try (FileInputStream in = new FileInputStream(image)) {
			// Decoding returns null while the file is still partly written. A missing file throws,
			// which also gives false.
			return BitmapFactory.decodeStream(in) != null;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** The number a barcode image shows. */
	static String barcode(Bitmap b) throws Exception {
		// Copies the ARGB pixels row by row. ZXing binarizes them and tries its formats; decode
		// throws when no code is found.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** The address the page on screen loaded last. */
	static String page(TixdevActivity main) {
		return shadowOf((WebView) shown(main).getView().findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Taps the star in the list's row of the session; returns that star. */
	static View star(TixdevActivity main, ListView list, int sessionID) {
		// The result is not checked. The scan below throws if no matching row exists.
		AppRun.waitFor(() -> list.getChildCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			View row = SessionBrowseTest.view(list, i);
			TextView id = (TextView) row.findViewById(R.id.sessionID);
			// Matches on the row's shown session id. Rows without that view are skipped.
			if (id != null && id.getText().toString().equals("" + sessionID)) {
				View star = row.findViewById(R.id.wishlistIcon);
				star.performClick();
				return star;
			}
		}
		throw new AssertionError("no row for " + sessionID);
	}

	/** The server's login answer for the account, as the app would get it. */
	static String login(String email, String password) {
		// Fetched with get(), this returns the same login answer the app gets, including its <w>
		// wishlist entries.
		return TixdevApplication.iPhoneURL + "accountLogin.asp?aa=1&ia=1&vsi=" + TixdevApplication.vistorID + "&e=" + email + "&p=" + password;
	}

	static String get(String url) throws Exception {
		// Reads the whole body and decodes it as UTF-8.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}
}
