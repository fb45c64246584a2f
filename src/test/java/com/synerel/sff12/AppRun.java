package com.synerel.sff12;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synerel.sff12.Application.TixdevApplication;

import festivalserver.FestivalServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as its launcher does, against the replacement festival server.
 */
public class AppRun {

	static FestivalServer server;
	/** The main screen's controller, for its pauses and stops. */
	static ActivityController<TixdevActivity> main;

	/** Starts the replacement server once and points the app's server setting at it. */
	public static FestivalServer server() {
		if (server == null)
			server = FestivalServer.start(0);
		TixdevApplication.setServerURL(server.baseUrl());
		return server;
	}

	/** Runs the main looper until the condition holds (or 20 s pass); returns whether it held. */
	public static boolean waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return true;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return false;
	}

	/**
	 * Launches SplashActivity with the launcher intent, lets it hand over to TixdevActivity and
	 * waits for the main screen's first data refresh.
	 */
	public static TixdevActivity start() {
		server();
		return launch();
	}

	/** As start, against whatever server the app's setting points at. */
	public static TixdevActivity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// a GPS fix arrives once the splash is up, near the festival
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-33.87);
		fix.setLongitude(151.21);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		final TixdevActivity main = (AppRun.main = Robolectric.buildActivity(TixdevActivity.class, next[0]).setup()).get();
		final TixdevApplication app = (TixdevApplication) main.getApplication();
		waitFor(() -> app.sqliteManager.isSessionExist());
		settle(500);
		return main;
	}

	/** Runs the main looper for a while, so that background work can post its results. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** The first column of the first row the query gives, on the app's database; null for none. */
	public static String query(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("SFF17.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		try (Cursor c = db.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	/** Runs a statement on the app's database. */
	public static void exec(String sql, Object... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("SFF17.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}

	/** The texts shown under a view, in screen order. */
	public static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
