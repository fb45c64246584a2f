/*
 * Runs a one-off data refresh on the IntentService worker thread. onCreate first takes the
 * application object and notification manager. onHandleIntent then broadcasts that the download is
 * processed, asks the application to refresh news and data from URLs built from its static fields,
 * and saves the new update time on success. It ends with a second broadcast carrying the result.
 * downloadFile saves a URL to external storage only when free space exceeds the reported size. The
 * same static lastDataUpdated value is what DataUpdaterService reads and writes.
 */
package com.synerel.sff12.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.NotificationActivity;
import com.synerel.sff12.R;
import com.synerel.sff12.model.Attribute;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.model.Venue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataIntentService extends IntentService {

	public final static String TAG = "DataIntentService";
	public static final String PARAM_IN_MSG = "imsg";
	public static final String PARAM_OUT_MSG = "omsg";
	/**
	 * Extra key set true on the first broadcast; it stays on the second one too, since that reuses
	 * the same Intent.
	 */
	public static final String PARAM_OUT_DWS = "download successful";
	
	int count = 1;
	TixdevApplication tixdev;
	int type = 0;
	int status = 0;
	List<Session> listOfSessions = new ArrayList<Session>();
	List<Attribute> listOfAttributes = new ArrayList<Attribute>();
	List<Venue> listOfVenues = new ArrayList<Venue>();
	String sessionSellingFast = "";
	String sessionSoldOut = "";
	int numberOfRec = 0;
	/**
	 * Result of the last data refresh, sent to listeners as PARAM_OUT_MSG.
	 */
	Boolean updateDataOK = false;
	SharedPreferences settings;

	private NotificationManager mNM;

	public DataIntentService() {
		super("DataIntentService");
	}

	// this method helps collect all intents from the start
	// each sent intent is added to queue which is then processed
	@Override
	protected void onHandleIntent(Intent intent) {
		intent.getStringExtra(PARAM_IN_MSG);

		// Blocks the worker thread for three seconds before anything is broadcast or fetched.
		SystemClock.sleep(3000);
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("tixdev.com.intent.action.DOWNLOAD_PROCESSED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PARAM_OUT_DWS, true);
		// Sent before any network work, so receivers hear DOWNLOAD_PROCESSED even when the update
		// later fails.
		sendBroadcast(broadcastIntent);

		try {
				String getDataURL = TixdevApplication.iPhoneURL
				+ "dataupdate.asp?av="
				+ TixdevApplication.applicationVersion
				+ "&aa=1&lastdataupdate="
				+ TixdevApplication.lastDataUpdated;
				Log.d(TAG,"URL::"+getDataURL);
				 String getNewsURL = TixdevApplication.
				 iPhoneURL+"news.asp?lastdataupdate="+TixdevApplication.lastDataUpdated;
				 // The news request is built before the check below, so it carries lastDataUpdated
				 // as it stands, which can still be the text NULL.
				 tixdev.updateNewsFromWeb(getNewsURL);

				// The string "NULL" marks that no update time is known; it is replaced by
				// firstDataUpdated before the data request.
				if ("NULL".equals(TixdevApplication.lastDataUpdated)) {
					Log.d(TAG,"lastDataUpdated is null");
					TixdevApplication.lastDataUpdated = TixdevApplication.firstDataUpdated;
				}

				// rebuilt so that a replaced lastDataUpdated is taken into account
				getDataURL = TixdevApplication.iPhoneURL
				+ "dataupdate.asp?av="
				+ TixdevApplication.applicationVersion
				+ "&aa=1&lastdataupdate="
				+ TixdevApplication.lastDataUpdated;

				updateDataOK = tixdev.updateDataFromWeb(getDataURL);
				
				if (updateDataOK) {
					
					this.settings = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
					
					SharedPreferences.Editor editor = settings.edit();
					// The stamp is the time of success on this device, in postDateTimeFormater's
					// format, and goes both into the static field and into "userPrefs" so later
					// requests resume from it.
					TixdevApplication.lastDataUpdated = tixdev.postDateTimeFormater.format(new Date());
					Log.d(TAG,"store last data update"+ TixdevApplication.lastDataUpdated);
					editor.putString("lastDataUpdated", TixdevApplication.lastDataUpdated );
					editor.commit();
				}
					// Reuses the first Intent, so this broadcast keeps its category and its
					// PARAM_OUT_DWS extra as well as the new result.
					broadcastIntent.setAction("tixdev.com.intent.action.MESSAGE_PROCESSED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(PARAM_OUT_MSG, updateDataOK);
					sendBroadcast(broadcastIntent);

			
		} catch (ParseException e1) {
			e1.printStackTrace();
			// listeners still hear that the update ended, without success
			broadcastIntent.setAction("tixdev.com.intent.action.MESSAGE_PROCESSED");
			broadcastIntent.putExtra(PARAM_OUT_MSG, false);
			sendBroadcast(broadcastIntent);
		}

	}

	public Boolean downloadFile(String fileURL, String fileName) {
		StatFs stat_fs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Multiplying as double keeps large block counts from overflowing int; for example 51200
		// free blocks of 4096 bytes give 200.0 MB.
		double MB_Available = (stat_fs.getAvailableBlocks() * (double) stat_fs
				.getBlockSize()) / (1024 * 1024);

		System.out.println("Available MB : " + MB_Available);

		Log.d("MB", MB_Available + "");
		Log.d("file URL", fileURL + "");
		HttpURLConnection c = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {

			File root = new File(Environment.getExternalStorageDirectory()
					+ "/" + TixdevApplication.dataFileDir);

			// mkdir makes only the last directory level, so dataFileDir's parent must already
			// exist.
			if (!root.exists() || !root.isDirectory()) {
				root.mkdir();
			}
			
			Log.d("CURRENT PATH", root.getPath());
			
			URL url = new URL(fileURL);
			c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(7000);
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.connect();
			// Integer division drops the fraction: a 3.9 MB body counts as 3, and an unknown
			// length of -1 counts as 0.
			int FILESIZE = c.getContentLength() / (1024 * 1024);
			Log.d("FILESIZE", FILESIZE + "");
			// With 3.0 MB free and a size of 3 the download is refused; with 3.5 MB free it goes
			// ahead.
			if (MB_Available <= FILESIZE) {
				c.disconnect();
				return false;
			}
			File file = new File(root.getAbsolutePath() + "/" + fileName);
			// Any earlier copy under the same name is removed before writing.
			if (file.exists()) {
				file.delete();
				Log.d(TAG,"FILE-DELETE-download file::YES");
			}
			else {
				Log.d(TAG,"FILE-DELETE-download file::NO");
			}

			Log.d("root.getPath", root.getAbsolutePath() + "/" + fileName);
			fos = new FileOutputStream(new File(
					root.getPath(), fileName));

			is = c.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;

			// read returns -1 at the end of the stream, which ends the copy.
			while ((len1 = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len1);
			}
			fos.close();

		} catch (Exception e) {
			Log.d(TAG, "Downloader error" + e.getMessage());
			// Any failure, such as a bad URL, a connect timeout or a write error, yields false;
			// the finally block still runs first.
			return false;
		} finally {
			// a download that fails part way is closed here as well as a whole one
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.d(TAG, "Downloader close error" + e.getMessage());
			}
			if (c != null) {
				c.disconnect();
			}
		}
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// onCreate runs before any onHandleIntent, so tixdev is set by the time the work uses it.
		tixdev = (TixdevApplication) getApplication();
		
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Show a notification that opens the notification screen when selected.
	 */
	void showNotification_deprecated(String message, String title) {
		final CharSequence text = message;
		final CharSequence tickerText = "vvs";

		final Notification notification = new Notification(R.drawable.icon,
				tickerText, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent notificationIntent = new Intent(DataIntentService.this,
				NotificationActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(this, title, text, contentIntent);

		// Using R.string.app_name as the id means each call replaces the notification shown
		// before.
		mNM.notify(R.string.app_name, notification);
	}
	
	
}
