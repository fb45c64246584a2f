/*
 * Keeps one background Updater thread running while the service lives, plus a receiver that opens
 * SplashActivity whenever the screen turns on. The running flag is held in TixdevApplication and
 * shared between the service callbacks and the thread. onStart starts the thread only when that
 * flag is clear, and onDestroy interrupts it. The thread polls the data URL, stores the new update
 * time and posts a notification when data changed, then sleeps DELAY and repeats until the flag is
 * cleared.
 */
package com.synerel.sff12.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.R;
import com.synerel.sff12.SplashActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUpdaterService extends Service {

	// Variable Declaration
	private BroadcastReceiver screenOnReceiver;
	 
	TixdevApplication tixdev;
	Updater updater;
	public Boolean updateFound = false;
	public Boolean progressBar = true;
	
	
	public static final String dateTemplate="yyyy-MM-dd+hh:mm:ss";
	public static final String TAG = DataUpdaterService.class.getSimpleName();

	@Override
	public synchronized void onCreate() {
		
		super.onCreate();

		tixdev = (TixdevApplication) getApplication();
		
		updater = new Updater();
		
		screenOnReceiver = new BroadcastReceiver() {
			 
			@Override
			public void onReceive(Context context, Intent intent) {
	 
				//	Called when the screen turns on
				Log.d(TAG,"screen on");
				context.stopService(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
				// context rather than from an activity.
				context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		};

		//	Register a listener for the SCREEN_ON action
		registerReceiver(screenOnReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));

		Log.d(TAG, "On create");
	}

	@Override
	public synchronized void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

		Log.d(TAG,"isServiceRunning : " + tixdev.isServiceRunning());
		// seperate thread is being started from here
		if (!tixdev.isServiceRunning()) {
			Log.d(TAG, "On start");
			updater.start();
			tixdev.setServiceRunning(true);			
		}
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"isServiceRunning : " + tixdev.isServiceRunning());
		if(tixdev.isServiceRunning()) {
			// The interrupt wakes the thread from sleep; its catch clears the running flag, which
			// ends the loop.
			updater.interrupt();
		}

		// release all listeners on destroy		
		unregisterReceiver(screenOnReceiver);
		
		updater = null;
		
		Log.d(TAG, "On destroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class Updater extends Thread{

		public Updater() {
			super("Updater");
		}

		// background thread that periodically pulls data updates from the web
		// and shows a notification when new data was stored
		SharedPreferences settings;
		
		private SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		/**
		 * 1000 × 30000 ms is 30,000,000 ms, a wait of 500 minutes between polls.
		 */
		static final long DELAY = 1000 * 30000;
		Boolean isNewsUpdated = false;
		Boolean isDataUpdated = false;
		
		@Override
		public synchronized void run() {
			
			// Set at thread start as well, so the loop does not exit if it runs before onStart
			// sets the flag.
			tixdev.setServiceRunning(true);
			while(tixdev.isServiceRunning())
			{
				try 
				{
					String str = "";
					
					// On "NULL" the stored time is read back from "userPrefs"; if none was ever
					// saved, the current time is used, so the first poll asks only for changes
					// from now.
					if ("NULL".equals(TixdevApplication.lastDataUpdated)) {
					   	settings = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
				    	
					   	TixdevApplication.lastDataUpdated = settings.getString("lastDataUpdated","NULL");
					   
					   	if ("NULL".equals(TixdevApplication.lastDataUpdated)) {
					   		Log.d(TAG,"lastDataUpdated is null");
					   		TixdevApplication.lastDataUpdated = tixdev.postDateTimeFormater.format(new Date());
					   	}
					}
				   	
				   	str = TixdevApplication.iPhoneURL+
				   	"dataupdate.asp?av="+TixdevApplication.applicationVersion+"&aa=1&lastdataupdate="
				   	+TixdevApplication.lastDataUpdated;

				   	Log.d(TAG,"Call to get data from web::"+str);
				   	
					isDataUpdated = tixdev.updateDataFromWeb(str);
					
					if(isDataUpdated) {

						//save last update information for the Data
						this.settings = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
						
						SharedPreferences.Editor editor = settings.edit();	
						
						// Stored in the same key and format as in DataIntentService, so both paths
						// continue from the latest success.
						TixdevApplication.lastDataUpdated = tixdev.postDateTimeFormater.format(new Date());
						
						Log.d(TAG,"store last data update"+ TixdevApplication.lastDataUpdated);
						
						editor.putString("lastDataUpdated", TixdevApplication.lastDataUpdated );
						editor.commit();

						
						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		
						int icon = R.drawable.barcodes_img;		 
						CharSequence tickerText = "Hello";		 
						long when = System.currentTimeMillis();		 
						Notification notification = new Notification(icon, tickerText, when);		 
						Context context = getApplicationContext();		 
						CharSequence contentTitle = "Information";		 
						CharSequence contentText = "Data update";		 
						Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);		 
						PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

						// A fixed id of 1 makes each new data notification replace the previous
						// one.
						final int HELLO_ID = 1;
						mNotificationManager.notify(HELLO_ID, notification);
					}
					
					Log.d(TAG, "Updater's running");
					sleep(DELAY);
				} 
				catch (InterruptedException ex) 
				{	
					// Clearing the shared flag ends the while loop and lets a later onStart start
					// a new thread.
					tixdev.setServiceRunning(false);
				} catch (ParseException e) {
					e.printStackTrace();
					// waits as after any poll, so a feed that can't be read is not asked for again at once
					try {
						sleep(DELAY);
					} catch (InterruptedException ex) {
						tixdev.setServiceRunning(false);
					}
				}
			}
		}
	}
}
