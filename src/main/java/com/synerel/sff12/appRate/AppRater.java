/*
 * Keeps a launch counter and the time of the first counted launch in private preferences. Each
 * app_launched call adds one launch, and once both limits are reached it shows a three-button
 * dialog. "Rate" and "No, thanks" turn the prompt off for good, and "Later" restarts both
 * counters.
 */
package com.synerel.sff12.appRate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.synerel.sff12.R;
import com.synerel.sff12.Application.TixdevApplication;

/**
 * Counts launches and, once the app has been launched often enough over enough days, asks the
 * user to rate it in the store.
 */
public class AppRater {

	public static final String TAG = AppRater.class.getSimpleName();

	/**
	 * Used to build the store link for this app.
	 */
	private final static String APP_PNAME = "com.synerel.sff12";

	/**
	 * Together with LAUNCHES_UNTIL_PROMPT, both limits must be met before the dialog appears.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	/**
	 * These are the preference file and key names; renaming any of them loses the stored counts.
	 */
	private final static String PREFS = "apprater";
	private final static String DONT_SHOW = "dontshowagain";
	private final static String LAUNCH_COUNT = "launch_count";
	private final static String FIRST_LAUNCH = "date_firstlaunch";

	/**
	 * Called on every resume of the main activity. mContext must be an Activity for the dialog.
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Once set, the flag stops all further counting and prompting.
		if (prefs.getBoolean(DONT_SHOW, false))
			return;

		SharedPreferences.Editor editor = prefs.edit();

		long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launchCount);

		long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		// A value of 0 means no first launch has been stored yet, so the current time is stored as
		// the start.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(FIRST_LAUNCH, firstLaunch);
		}
		// The write is committed before any dialog, so the count survives even if the dialog is
		// never answered.
		editor.commit();

		Log.d(TAG, "launch count: " + launchCount);
		// Example: the 7th launch prompts only if it comes at least 3 days (259,200,000 ms) after
		// the first; the 24L keeps this sum in long arithmetic.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000
				&& mContext instanceof Activity && !((Activity) mContext).isFinishing())
			showRateDialog(mContext, prefs);
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
		String appName = mContext.getString(R.string.app_name);
		new AlertDialog.Builder(mContext)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is written before the store opens, so a failed store launch
						// still stops future prompts.
						prefs.edit().putBoolean(DONT_SHOW, true).commit();
						// The isAmazon flag chooses the Amazon web link; otherwise the market URI
						// is used.
						Uri uri = TixdevApplication.isAmazon
								? Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + APP_PNAME)
								: Uri.parse("market://details?id=" + APP_PNAME);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// Needed because mContext is only typed as a Context here.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Log.d(TAG, "no store app: " + e);
						}
						dialog.dismiss();
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both counters restart, so the prompt needs another 7 launches and 3 more
						// days.
						prefs.edit().putLong(LAUNCH_COUNT, 0)
								.putLong(FIRST_LAUNCH, System.currentTimeMillis()).commit();
						dialog.dismiss();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW, true).commit();
						dialog.dismiss();
					}
				})
				.show();
	}
}
