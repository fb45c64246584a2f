/*
 * Keeps the app's settings, server addresses, login and search state in static fields, and holds
 * the methods that exchange data with the festival server. onCreate builds every server address
 * from the server_url string, then opens the SQLite manager and starts the update service, so the
 * address fields stay null (sessionPricingURL stays "") until it has run. The fetch methods build
 * their URLs from iPhoneURL, read plain text through get or XML through XmlHelper, and store what
 * comes back through sqliteManager. accountLogin sets isLogin, email and password, which
 * updateWishList then reads to send each toggle to the server.
 */
package com.synerel.sff12.Application;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.synerel.sff12.FileCache;
import com.synerel.sff12.R;
import com.synerel.sff12.ResourceHelper;
import com.synerel.sff12.XmlHelper;
import com.synerel.sff12.databaseFunctions.SQLiteManager;
import com.synerel.sff12.model.Barcode;
import com.synerel.sff12.model.News;
import com.synerel.sff12.parsers.DataSaxFeedParser;
import com.synerel.sff12.services.DataUpdaterService;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The application object: settings, shared state and the exchanges with the festival's server.
 */
public class TixdevApplication extends Application {

	public static final String TAG = TixdevApplication.class.getSimpleName();
	public static final String ACTION_NEW_NEWS = "com.synerel.sff12.NEW_NEWS";

	public SQLiteManager sqliteManager;
	/**
	 * The '+' between date and time gives the same layout as firstDataUpdated below.
	 */
	public DateFormat postDateTimeFormater = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss", Locale.ENGLISH);
	/**
	 * Parses the text of each news <date> element in updateNewsFromWeb; a string in any other
	 * layout throws ParseException.
	 */
	public static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	// server addresses, all derived from the server_url setting (setServerURL)
	public static String websiteURL;
	public static String iPhoneURL;
	public static String pageContentURL;
	public static String accountCartViewURL;
	public static String accountCheckoutURL;
	public static String accountSignupURL;
	public static String sessionPricingURL = "";
	public static String ticketExchangeURL;
	public static String sessionVoteURL;
	public static String sessionImageURL_320;
	public static String sessionImageURL_60;
	public static String venueImageURL;
	public static String venueThumbURL;
	public static String venuePinURL;
	public static String pushRegTokenURL;
	public static String pushSenderID = "0";

	public static String appName = "SFF";
	public static String applicationVersion = "1.0";
	public static String vistorID = "0";
	public static String email = "";
	public static String password = "";
	public static String android_id;
	public static String android_version;
	public static String android_brand;
	public static String lastDataUpdated = "NULL";
	public static String firstDataUpdated = "1900-01-01+00:00:00";
	public static String checkoutSuccessfulMgs = "checkoutSuccessful";
	public static String imageFolderName = "images";
	public static String dataFileDir = "sff";

	public static String searchKeywordValue = "";
	public static String searchDateValues = "";
	public static String searchVenueValues = "";
	public static String searchAttributeValues = "";
	public static ArrayList<String> searchDateArr = new ArrayList<String>();

	public static String currTemp;
	public static String maxTemp;
	public static String minTemp;

	public static boolean isLogin = false;
	public static boolean isAmazon = false;
	public static boolean enableGuestTab = true;
	public static boolean enableProgramUnvailable = false;
	public static boolean enablePushNotification = true;
	public static boolean enableSynerelAR = false;
	public static boolean enableWishlist = true;
	public static boolean hideWeather = false;
	public static boolean isSessionVote = true;
	public static boolean isTicketVote = true;
	public static boolean soldoutIncludesStandby = false;

	public static int listDeividerHeight = 1;
	public static int sessionStaticAlpha = 255;
	public static double latitude;
	public static double longitude;
	public static Date programLaunchDate = new GregorianCalendar(2027, 0, 1).getTime();
	public static Typeface FONT_BOLD = Typeface.DEFAULT_BOLD;

	/**
	 * Changed only through setServiceRunning; nothing else here reads it.
	 */
	private boolean serviceRunning = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because every later server call builds its URL from the fields set
		// here.
		setServerURL(getString(R.string.server_url));
		sqliteManager = new SQLiteManager(this);
		startService(new Intent(this, DataUpdaterService.class));
	}

	@Override
	public void onTerminate() {
		sqliteManager.close();
		super.onTerminate();
	}

	/**
	 * Points every server address at the festival server whose base is given (ending in "/").
	 */
	public static void setServerURL(String base) {
		websiteURL = base;
		// Plain concatenation with no separator check, so base must end in "/". For a base B,
		// iPhoneURL is B + "iPhone_application/" and pageContentURL is B +
		// "iPhone_application/content.asp".
		iPhoneURL = websiteURL + "iPhone_application/";
		pageContentURL = iPhoneURL + "content.asp";
		accountCartViewURL = iPhoneURL + "cartView.asp";
		accountCheckoutURL = iPhoneURL + "checkout.asp";
		accountSignupURL = iPhoneURL + "accountSignup.asp";
		sessionPricingURL = iPhoneURL + "sessionPricing.asp";
		ticketExchangeURL = iPhoneURL + "ticketExchange.asp";
		sessionVoteURL = iPhoneURL + "sessionVote.asp";
		sessionImageURL_320 = websiteURL + "images/320/";
		sessionImageURL_60 = websiteURL + "images/60/";
		venueImageURL = websiteURL + "images/venues/";
		venueThumbURL = websiteURL + "images/venues/thumb/";
		venuePinURL = websiteURL + "images/pins/";
		pushRegTokenURL = iPhoneURL + "pushRegister.asp";
	}

	/** Reads a URL's body as text; null when the server can't be reached or answers an error. */
	private static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 5 s to connect and 10 s to read; a timeout throws, and the catch below turns
			// it into null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try {
				// Only 200 is accepted, so a 204 or 404 answer also gives null.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				return ResourceHelper.readText(conn.getInputStream());
			} finally {
				// Runs after readText has read the body, and also on the early return.
				conn.disconnect();
			}
		} catch (Exception e) {
			// Every failure, including a malformed URL, ends here as null.
			Log.d(TAG, "get " + url + ": " + e);
			return null;
		}
	}

	public static String prepString(String s) {
		// Doubles each single quote so the value can sit inside an SQL string literal, e.g. O'Neil
		// becomes O''Neil; null becomes "".
		return s == null ? "" : s.replace("'", "''");
	}

	/** Great-circle distance in km. */
	public static float distance2(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine formula with a 6371 km radius. For one degree of latitude along a meridian,
		// dLat is 0.017453, a is about 7.615e-5, and the result is about 111.2 km.
		return (float) (6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** Asks the shortening service for a short link; without it, the long link it was asked about. */
	public static String convertURL(String url) {
		String shortURL = get(url);
		// Any non-blank body is taken as the short link, after trimming.
		if (shortURL != null && shortURL.trim().length() > 0)
			return shortURL.trim();
		// The fallback is the text after the first "url=", e.g. "X?url=Y" gives "Y"; with no
		// "url=" the whole input comes back.
		int i = url.indexOf("url=");
		return i >= 0 ? url.substring(i + 4) : url;
	}

	public static void getForecastCondition(Context ctx) {
		// Uses whatever latitude and longitude hold, 0.0 each until something sets them.
		String weather = get(iPhoneURL + "weather.asp?lat=" + latitude + "&lng=" + longitude);
		if (weather == null)
			return;
		String[] t = weather.trim().split(",");
		// Needs exactly three comma-separated values, e.g. "21,25,14" sets current 21, max 25, min
		// 14; any other count keeps the previous values.
		if (t.length == 3) {
			currTemp = t[0];
			maxTemp = t[1];
			minTemp = t[2];
		}
	}

	public static void getVisitorFromWeb() {
		String id = get(iPhoneURL + "visitor.asp");
		// A blank or failed answer keeps the previous id, "0" at first.
		if (id != null && id.trim().length() > 0)
			vistorID = id.trim();
	}

	public static long pushAppointmentsToCalender(Context ctx, String title, String description,
			String location, int status, long startMs, long endMs, boolean needReminder,
			boolean needMailService) {
		// Returns the new event id, or -1 when the insert gives no URI or any exception is thrown,
		// such as a SecurityException when the calendar permission is missing.
		try {
			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.CALENDAR_ID, 1);
			event.put(CalendarContract.Events.TITLE, title);
			event.put(CalendarContract.Events.DESCRIPTION, description);
			event.put(CalendarContract.Events.EVENT_LOCATION, location);
			event.put(CalendarContract.Events.STATUS, status);
			event.put(CalendarContract.Events.DTSTART, startMs);
			event.put(CalendarContract.Events.DTEND, endMs);
			// The calendar provider needs a time zone for events that are not all-day, so the
			// device's default one is used.
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			event.put(CalendarContract.Events.HAS_ALARM, needReminder ? 1 : 0);
			Uri eventUri = ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
			if (eventUri == null)
				return -1;
			// The provider's answer ends in the row id, e.g. a URI ending in /42 gives 42.
			long eventID = Long.parseLong(eventUri.getLastPathSegment());
			if (needReminder) {
				ContentValues reminder = new ContentValues();
				reminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
				reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				// The alert fires 60 minutes before DTSTART.
				reminder.put(CalendarContract.Reminders.MINUTES, 60);
				ctx.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
			}
			return eventID;
		} catch (Exception e) {
			Log.d(TAG, "pushAppointmentsToCalender: " + e);
			return -1;
		}
	}

	/** Reads the news changed since the date the URL gives and stores it. */
	public void updateNewsFromWeb(String url) throws ParseException {
		List<News> news = new ArrayList<News>();
		try {
			XmlPullParser parser = XmlHelper.loadData(url);
			if (parser == null)
				return;
			News item = null;
			String tag = null;
			// tag holds the element whose text is being read; clearing it at each END_TAG keeps
			// the whitespace between elements out of the fields. Each <n> starts a News marked
			// unread, and its </n> adds it to the list.
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if (tag.equals("n")) {
						item = new News();
						item.setNewsRead(false);
					}
				} else if (e == XmlPullParser.TEXT && item != null && tag != null) {
					String text = parser.getText();
					if (tag.equals("id"))
						item.setNewsID(Integer.parseInt(text.trim()));
					else if (tag.equals("title"))
						item.setNewsTitle(text);
					else if (tag.equals("article"))
						item.setNewsArticle(text);
					else if (tag.equals("image"))
						item.setNewsImage(text);
					else if (tag.equals("date"))
						item.setNewsDate(format.parse(text.trim()));
				} else if (e == XmlPullParser.END_TAG) {
					if (parser.getName().equals("n"))
						news.add(item);
					tag = null;
				}
			}
			// Runs even when the list is empty; the broadcast goes out only when updateNews
			// reports a change.
			if (sqliteManager.updateNews(news))
				sendBroadcast(new Intent(ACTION_NEW_NEWS));
		} catch (ParseException e) {
			// A bad <date> goes to the caller, and again nothing from this feed is stored.
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "updateNewsFromWeb: " + e);
		}
	}

	/**
	 * Reads the program changed since the date the URL gives and stores it; true when something
	 * new was stored, false when nothing came in or that fails.
	 */
	public boolean updateDataFromWeb(String url) throws ParseException {
		try {
			DataSaxFeedParser p = new DataSaxFeedParser(url);
			// |= does not short-circuit, so every update runs whatever the earlier ones returned.
			boolean stored = sqliteManager.updateSessions(p.parseSessions());
			stored |= sqliteManager.updateAttributes(p.parseAttribute());
			stored |= sqliteManager.updateVenues(p.parseVenues());
			String ids;
			// These id lists run after updateSessions, so status changes also reach rows this same
			// feed has just written. A null list is skipped; an empty one is still passed on but
			// does not count as a change.
			if ((ids = p.parseSessionsSellingFast()) != null)
				sqliteManager.updateSessionStatus(ids, 6);
			stored |= ids != null && !ids.isEmpty();
			if ((ids = p.parseSessionsSoldOut()) != null)
				sqliteManager.updateSessionStatus(ids, 4);
			stored |= ids != null && !ids.isEmpty();
			if ((ids = p.parseSessionsStandby()) != null)
				sqliteManager.updateSessionStatus(ids, 8);
			stored |= ids != null && !ids.isEmpty();
			if ((ids = p.parseSessionsDeleted()) != null)
				sqliteManager.updateSessionsDeleted(ids);
			stored |= ids != null && !ids.isEmpty();
			if ((ids = p.parseAttributesDeleted()) != null)
				sqliteManager.updateAttributesDeleted(ids);
			stored |= ids != null && !ids.isEmpty();
			if ((ids = p.parseVenueDeleted()) != null)
				sqliteManager.updateVenueDeleted(ids);
			stored |= ids != null && !ids.isEmpty();
			return stored;
		} catch (RuntimeException e) {
			Log.d(TAG, "updateDataFromWeb: " + e);
			return false;
		}
	}

	/** wasOn is the state before the toggle. */
	public void updateWishList(int sessionID, int wasOn) {
		// Only 1 means on; any other value adds the session with offline set to 1.
		if (wasOn == 1) {
			sqliteManager.removeWishlist(sessionID, isLogin);
		} else {
			ContentValues values = new ContentValues();
			values.put("sessionID", sessionID);
			values.put("offline", 1);
			sqliteManager.insertWishlist(values);
		}
		if (isLogin)
			get(iPhoneURL + "wishlist.asp?e=" + email + "&p=" + password + "&s=" + sessionID + "&a=" + (wasOn == 1 ? 0 : 1));
	}

	/**
	 * Logs in at the server, sending the wishlist changes made offline, and stores the tickets, their
	 * barcode images and the wishlist that come back.
	 */
	public void accountLogin(String email, String password, Context appCtx) throws Exception {
		String added = sqliteManager.readWishlistAddedOffline();
		String removed = sqliteManager.readWishlistRemovedOffline();
		// The offline additions and removals travel as wa and wr, with null sent as empty.
		XmlPullParser parser = XmlHelper.loadData(iPhoneURL + "accountLogin.asp?aa=1&ia=1&vsi=" + vistorID
				+ "&e=" + email + "&p=" + password + "&av=" + applicationVersion + "&UID=" + android_id
				+ "&wa=" + (added == null ? "" : added) + "&wr=" + (removed == null ? "" : removed));
		if (parser == null) {
			// An unreachable server leaves the user logged out and stores nothing.
			isLogin = false;
			return;
		}
		boolean ok = false;
		List<Barcode> barcodes = new ArrayList<Barcode>();
		List<String> wishlist = new ArrayList<String>();
		String remove = "";
		String tag = null;
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG) {
				tag = parser.getName();
				if (tag.equals("b"))
					barcodes.add(new Barcode(Integer.parseInt(parser.getAttributeValue(null, "id")),
							Integer.parseInt(parser.getAttributeValue(null, "s")), false));
			} else if (e == XmlPullParser.TEXT && tag != null) {
				String text = parser.getText().trim();
				if (tag.equals("login"))
					ok = text.equals("1");
				else if (tag.equals("w") && text.length() > 0)
					wishlist.add(text);
				else if (tag.equals("remove"))
					remove = text;
			} else if (e == XmlPullParser.END_TAG) {
				tag = null;
			}
		}
		// isLogin follows the answer even on failure, while the credentials are stored only on
		// success.
		isLogin = ok;
		if (!ok)
			return;
		TixdevApplication.email = email;
		TixdevApplication.password = password;
		// Once the server has the offline changes, the removed-wishlist table is emptied and the
		// offline flags cleared, then the server's wishlist and tickets are stored.
		sqliteManager.cleanTable("tblCustomer_wishlist_removed");
		sqliteManager.resetTableField("tblCustomer_wishlist", "offline");
		sqliteManager.updateWishlists(wishlist);
		sqliteManager.updateBarcodes(barcodes, remove);
		FileCache fileCache = new FileCache(appCtx);
		for (Barcode b : barcodes) {
			String url = iPhoneURL + "barcode.asp?b=" + b.getBarcodeSessionID();
			File f = fileCache.getFile(url, "barcode" + b.getBarcodeSessionID());
			// Each session's image is cached under barcode plus its session id; an existing file
			// is never fetched again.
			if (f.exists())
				continue;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
				conn.disconnect();
				// If the body does not decode as an image, no file is written, so the next login
				// tries again. A failed barcode is only logged and the loop goes on to the next
				// one.
				if (bitmap != null) {
					FileOutputStream out = new FileOutputStream(f);
					// PNG is lossless, so the quality argument 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}
			} catch (Exception ex) {
				Log.d(TAG, "barcode " + b.getBarcodeSessionID() + ": " + ex);
			}
		}
	}

	/** The server's message, or "" when the e-mail is not known there. */
	public String accountResetPassword(String email, Context ctx) {
		String message = get(iPhoneURL + "accountResetPassword.asp?e=" + email);
		// A server that can't be reached or answers with an error also gives "".
		return message == null ? "" : message.trim();
	}

	public boolean isKindleDevice() {
		// The check ignores case and does not change isAmazon.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public boolean isServiceRunning() {
		return serviceRunning;
	}

	public void setServiceRunning(boolean running) {
		serviceRunning = running;
	}

	public boolean servicesConnected(Activity activity) {
		// Any result code other than SUCCESS gives false.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
	}
}
