/*
 * Hosts the main screen: a navigation drawer whose rows swap fragments into the content frame, a
 * custom action-bar title view, and back handling that first pops a visible fragment's child back
 * stack before offering to exit. Each resume starts a DataFeeds background task that pulls news
 * and data changes from the web and saves the time of the last successful data update in the
 * "userPrefs" preferences. When push notifications are enabled, onCreate registers with GCM and
 * adds a receiver that shows incoming messages in a dialog, and onDestroy undoes both. The
 * activity also exposes itself through the static instance field, and wishlistHandler toggles a
 * session's wishlist state through the application object.
 */
package com.synerel.sff12;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.adapter.CustomDrawerAdapter;
import com.synerel.sff12.appRate.AppRater;
import com.synerel.sff12.model.DrawerItem;
import com.synerel.sff12.model.TabInfo;
import com.synerel.sff12.mywidgets.MyTextView;
import com.synerel.sff12.venue.VenueFragment;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

public class TixdevActivity extends FragmentActivity{

	private static final String TAG = "TixdevActivity";

	public static MyTextView accountTop;
	
	private DrawerLayout mDrawerLayout;
	    private ListView mDrawerList;
	    private ActionBarDrawerToggle mDrawerToggle;
	   

	    /**
	     * Both start as the activity title. mTitle then follows every setTitle call, and the
	     * drawer toggle applies mDrawerTitle while the drawer is open and mTitle once it closes.
	     */
	    private CharSequence mDrawerTitle;
	    private CharSequence mTitle;
	    List<DrawerItem> dataList;

	public static Location location;
	
	public LocationManager locManager;
	public ArrayList<String> customerWishlist;
	private TabInfo mLastTab = null;
	SharedPreferences settings; 
	HttpResponse response;
	
	/**
	 * Set in onCreate. DataFeeds and wishlistHandler both go through it, so neither may run before
	 * onCreate; onResume, which starts DataFeeds, always follows onCreate.
	 */
	TixdevApplication tixdev;
	private Cursor cursor;

	private HttpClient httpclient;
	protected ProgressDialog mProgressDialog;

	String notificationMessage="";
	/**
	 * Non-null only while the GCM server-registration task is pending or running, because its
	 * onPostExecute clears the field. onDestroy therefore cancels only a task that has not
	 * finished.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	
//static reference to this activity
public static TixdevActivity instance;

    private Menu menu; 
    Boolean isRefreshing =false;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main, menu);
	    
	   
	    return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
	    return super.onPrepareOptionsMenu(menu);
	}

	  /**
	   * The toggle sees the event only while its drawer indicator is enabled. Once the back stack
	   * is non-empty the indicator is off, so a home tap reaches the switch and is consumed with
	   * no action, since handled stays true. Other items go to super whenever the toggle does not
	   * claim them.
	   */
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Pass the event to ActionBarDrawerToggle, if it returns
	        // true, then it has handled the app icon touch event
		  
		  boolean handled = true;
	        if (!mDrawerToggle.isDrawerIndicatorEnabled() || !mDrawerToggle.onOptionsItemSelected(item)) {
	            switch (item.getItemId()) {
	                case android.R.id.home:
	                    break;
	                default:
	                    handled = super.onOptionsItemSelected(item);
	            }
	        }
	        return handled;
	    }
	
	    
		/**
		 * Marks isRefreshing, then makes the item's action view an inflated refresh image that
		 * spins under rotate_animation with an infinite repeat count.
		 */
		private void showRefreshAnimation(MenuItem item) {
	        isRefreshing=true;
	        LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        ImageView iv = (ImageView)inflater.inflate(R.layout.refresh_layout, null);
	        Animation rotation = AnimationUtils.loadAnimation(getApplication(), R.anim.rotate_animation);
	        rotation.setRepeatCount(Animation.INFINITE);
	        iv.startAnimation(rotation);
	        item.setActionView(iv);
	    }

		ActionBar actionBar;
	   
	    /**
	     * Runs after onCreate and after every return to the foreground. Each time it records a
	     * launch with AppRater and starts a new DataFeeds, because an AsyncTask instance can
	     * execute only once. The "" argument is never read by doInBackground.
	     */
	    @Override
	    protected void onResume() {
	  	 AppRater.app_launched(this);
	  	 
	    	new DataFeeds().execute("");
	    	
	    	
	    	Log.d(TAG, "On resume tixdev activity");
	       
	        super.onResume();

	    }
	    @Override
	    protected void onRestart() {
	        super.onRestart();
	    }
	    
	    
	    CustomDrawerAdapter adapter;
	    int i;

	    @SuppressLint("NewApi")
		@Override
	    public View onCreateView(String name, Context context, AttributeSet attrs) {
	        return super.onCreateView(name, context, attrs);
	    }
	    
	    /**
	     * Inflates a fresh window_title view on each call and installs it as the action bar's
	     * custom view. Unlike setTitle, it leaves mTitle unchanged.
	     */
	    public void setActionBarTitle(String title) {   	
	    	
	    	  LayoutInflater mInflater = LayoutInflater.from(this);
	    	  View v=mInflater.inflate(R.layout.window_title, null);
	    	   ((TextView) v.findViewById(R.id.title)).setText(title);
	    	  
	    	   getActionBar().setCustomView(v);
	    	 
	    }
	   
	   
	    protected final LocationListener locationListener = new LocationListener() {

			public void onLocationChanged(Location location) {
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
		};


			@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
	    	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	      StrictMode.setThreadPolicy(policy); 
	    	}
	        // The window feature must be requested before setContentView, which comes a few lines
	        // later. After that, the indeterminate spinner is switched on.
	        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

	        
	        setProgressBarIndeterminateVisibility(true);
	        setContentView(R.layout.main);
	        actionBar = getActionBar();
	        // Custom view on, built-in title off. Every visible title in this activity therefore
	        // comes from an inflated window_title view, and the getActionBar().setTitle calls in
	        // the drawer toggle change only the hidden standard title.
	        actionBar.setDisplayShowCustomEnabled(true);
	        actionBar.setDisplayShowTitleEnabled(false);
	        
	        LayoutInflater mInflater = LayoutInflater.from(this);
	        View v=mInflater.inflate(R.layout.window_title, null);
	        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
	        getActionBar().setCustomView(v);
	          
	        // DataFeeds reads and writes the same "userPrefs" file.
	        settings = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
	       
	       	        
	        // Published before the rest of setup, so code reading the static instance during the
	        // remaining onCreate steps already sees this activity.
	        instance = this;
	        tixdev = (TixdevApplication) this.getApplication();
	        
	        // The wishlist is read at creation. wishlistHandler reads it again before each toggle,
	        // since a login stores the account's wishlist later.
	        customerWishlist = tixdev.sqliteManager.returnSessionWishlist();
	        
	      	Log.d(TAG,"isOnline"+ResourceHelper.isOnline(this));
	        
	        dataList = new ArrayList<DrawerItem>();
	        mTitle = mDrawerTitle = getTitle();
	        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	        mDrawerList = (ListView) findViewById(R.id.left_drawer);
	        
	        // set a custom shadow that overlays the main content when the drawer
	        // opens
	        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			
			//drawer
	        dataList.add(new DrawerItem("Home", R.drawable.home_normal));
			// Row order fixes the positions selectItem switches on: Home 0, Program 1, Venues 2,
			// Account 3, then SynerelAR 4 and More 5 when enableSynerelAR is set, or More 4 when
			// it is not.
			dataList.add(new DrawerItem("Program", R.drawable.tab_program_normal));
			dataList.add(new DrawerItem("Venues", R.drawable.tab_venues_normal));
			dataList.add(new DrawerItem("Account", R.drawable.tab_account_normal));
			
			if (TixdevApplication.enableSynerelAR)
				dataList.add(new DrawerItem("SynerelAR", R.drawable.tab_more_normal));
			
			dataList.add(new DrawerItem("More", R.drawable.tab_more_normal));
			
			
			
			  
			adapter = new CustomDrawerAdapter(getApplicationContext(), R.layout.custom_drawer_item,
					dataList);
			
			mDrawerList.setAdapter(adapter);
	        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

	        // enable ActionBar app icon to behave as action to toggle nav drawer
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	        getActionBar().setHomeButtonEnabled(true);
	
	        // ActionBarDrawerToggle ties together the the proper interactions
	        // between the sliding drawer and the action bar app icon
	        mDrawerToggle = new ActionBarDrawerToggle(
	                this,                  /* host Activity */
	                mDrawerLayout,         /* DrawerLayout object */
	                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
	                R.string.drawer_open,  /* "open drawer" description for accessibility */
	                R.string.drawer_close  /* "close drawer" description for accessibility */
	                ) {
	            public void onDrawerClosed(View view) {
	                getActionBar().setTitle(mTitle);
	                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	            }
	
	            public void onDrawerOpened(View drawerView) {
	                getActionBar().setTitle(mDrawerTitle);
	                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	            }
	        };
	        // The toggle must be the drawer listener so that opening and closing the drawer reach
	        // its onDrawerOpened and onDrawerClosed overrides above.
	        mDrawerLayout.setDrawerListener(mDrawerToggle);
	        
	        // Keeps the drawer indicator in step with the back stack. It is removed again in
	        // onDestroy.
	        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
	
	        // Home is opened only on a fresh start. After recreation, the fragment manager
	        // restores the fragment already in the content frame.
	        if (savedInstanceState == null) {
	            selectItem(0);
	        }
	        
			
		    // stopPushNotification only blocks a first registration with GCM. A device that
		    // already has a registration id still goes through the server check below, whatever
		    // the preference says.
		    if (TixdevApplication.enablePushNotification){		
				Log.d(TAG, "stopPushNotification:"+ settings.getBoolean("stopPushNotification",false));
				
				 // Make sure the device has the proper dependencies.
				 checkNotNull(TixdevApplication.pushSenderID, "SENDER_ID");
			        GCMRegistrar.checkDevice(this);
			        GCMRegistrar.checkManifest(this);
			        
			        // Registered only under enablePushNotification. onDestroy unregisters it under
			        // the same flag, so the register and unregister calls stay paired.
			        registerReceiver(mHandleMessageReceiver, new IntentFilter("com.synerel.sff12.DISPLAY_MESSAGE"));
			        
			        // Get GCM registration id
			        final String regId = GCMRegistrar.getRegistrationId(this);
			        
			        
			        Log.d(TAG, "getRegistrationId(this)::"+regId);
			       
			        // Check if regid already presents
			        if (regId.equals("")) {
			        	 Log.d(TAG, "RegID empty: Automatically registers application on startup.");
			        	 if (!settings.getBoolean("stopPushNotification",false))
			        		GCMRegistrar.register(getApplicationContext(), TixdevApplication.pushSenderID);
			        } else {
			        	
			        	// Device is already registered on GCM, check server.
			        	if (GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
			        		// Skips registration.
			        		notificationMessage+= ""+getString(R.string.already_registered) + "\n";
			 
			        		Log.d(TAG, "Device is already registered on GCM"+notificationMessage);
			        	} else {
			        		// Try to register again, but not in the UI thread.
			        		// It's also necessary to cancel the thread onDestroy(),
			        		// hence the use of AsyncTask instead of a raw thread.
			        		
			        		Log.d(TAG, "Try to register again, but not in the UI thread");
			        		
			        		final TixdevActivity activity = this;
			        		
			        		mRegisterTask = new AsyncTask<Void, Void, Void>() {
			        			
			        			@Override
			        			protected Void doInBackground(Void... params) {
			        				
			        				// The server call runs off the UI thread. When it reports
			        				// failure, the device's GCM registration is dropped as well,
			        				// so GCM and the app server do not disagree.
			        				boolean registered =
			        						ServerUtilities.register(activity, regId);
			        				
			        				// At this point all attempts to register with the app
			        				// server failed, so we need to unregister the device
			        				// from GCM.
			        				if (!registered) {
			        					Log.d(TAG,"At this point all attempts to register with the  app server failed so we need to unregister the device from GCM");
			        					GCMRegistrar.unregister(activity);
			        				}
			        				return null;
			        			}
			        
			        			@Override
			        			protected void onPostExecute(Void result) {
			        				mRegisterTask = null;
			        			}
			        
			        		};
			        		// Starts the task; it passes no parameters of its own.
			        		mRegisterTask.execute(null, null, null);
			        	}
			        }
		    }		
	        
	    }

		public FragmentTabHost tabHost;
		
	
	    /* The click listener for ListView in the navigation drawer */
	    private class DrawerItemClickListener implements ListView.OnItemClickListener {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            selectItem(position);
	        }
	    }
	            
	   
	    /**
	     * Worked mapping with enableSynerelAR set: position 4 becomes -4 and position 5 becomes 4,
	     * and both yield a MoreFragment. With the flag unset, position 4 passes through as 4. The
	     * title still comes from dataList at the original position, so the SynerelAR row titles
	     * the screen "SynerelAR".
	     */
	    private void selectItem(int position) {
	    	Fragment fragment = null;
	        // with the SynerelAR row at 4 (case -4), More moves down to row 5
	        switch (TixdevApplication.enableSynerelAR && position >= 4 ? (position == 4 ? -4 : 4) : position) {
	            case -4:
	            	if (TixdevApplication.enableSynerelAR) {
	            	}
	            	fragment = new MoreFragment();
	                break;
	            case 0: fragment = new WhatsonFragment2(); break;
	            case 1: fragment = new ProgramFragment(); break;
	            case 2: fragment = new VenueFragment(); break;
	            case 3: fragment = new AccountFragment(); break;
	            case 4: fragment = new MoreFragment(); break;
	        }        
	        
	        // The replace is not added to the back stack. Drawer navigation therefore leaves the
	        // back-stack count, and with it the drawer indicator, unchanged.
	        FragmentManager fragmentManager = this.getSupportFragmentManager();
	        fragmentManager.beginTransaction()
	                .replace(R.id.content_frame, fragment).commit();
	           
	        // update selected item and title, then close the drawer
	        mDrawerList.setItemChecked(position, true);
	        setTitle(dataList.get(position).getItemName());
	        mDrawerLayout.closeDrawer(mDrawerList);
	        
	       
	    }
	
	    @Override
	    public void setTitle(CharSequence title) {
	        // Stored first so the drawer toggle can reapply it on close. The visible title changes
	        // only through the freshly inflated custom view below.
	        mTitle = title;
	        LayoutInflater mInflater = LayoutInflater.from(this);
	        View v=mInflater.inflate(R.layout.window_title, null);
	        ((TextView) v.findViewById(R.id.title)).setText(mTitle);
	        getActionBar().setCustomView(v);
	        
	    }
	
	
	    @Override
	    protected void onPostCreate(Bundle savedInstanceState) {
	        super.onPostCreate(savedInstanceState);
	        // Sync the toggle state after onRestoreInstanceState has occurred.
	        mDrawerToggle.syncState();
	    }
	
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        // Pass any configuration change to the drawer toggle
	        mDrawerToggle.onConfigurationChanged(newConfig);
	    }	
		@Override
	    protected void onPause() {
			super.onPause();
	    }
		
		 /**
		  * Teardown mirrors onCreate. It removes the back-stack listener, closes the cursor if one
		  * is set, cancels a still-running registration task with interruption, and releases the
		  * GCM receiver. mHandleMessageReceiver is a final field assigned at construction, so only
		  * enablePushNotification decides that last step.
		  */
		 @SuppressLint("NewApi")
		@Override
	    protected void onDestroy() {
	        getSupportFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
	        
	        if(cursor != null){
	            Log.d(TAG, "*** Closing Cursor ***");
	            cursor.close();
	        }
	        if (mRegisterTask != null) {
	            mRegisterTask.cancel(true);
	        }
	        //Unregister receiver
	        if (TixdevApplication.enablePushNotification && mHandleMessageReceiver != null){
	        	this.unregisterReceiver(mHandleMessageReceiver);
	        	GCMRegistrar.onDestroy(this.getApplicationContext());
	        }
	        super.onDestroy();
	        
	    }
		 
		 ////Http Connector begin
		 
		 public class DataFeeds extends AsyncTask<String, Void, Boolean> {
		    	
		    	/**
		    	 * Shadows the activity's TAG so this task logs under its own name.
		    	 */
		    	private String TAG="DataFeeds";
				private Boolean updateDataOK = false;
		    	
				
				/**
				 * Runs on the UI thread before doInBackground and fixes the lastdataupdate value
				 * that both request URLs carry. The stored value is used, but firstDataUpdated
				 * replaces it when nothing is stored, when no session exists in the local
				 * database, or when the stored text is "NULL".
				 */
				@Override
				protected void onPreExecute() {
					// It s called in UI thread even before background task starts
					
				    	settings= TixdevActivity.this.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);					    
						// TixdevApplication.lastDataUpdated is a static shared with
						// doInBackground. That method reads it for both URLs and overwrites it
						// after a successful data update.
						TixdevApplication.lastDataUpdated  = settings.getString("lastDataUpdated", TixdevApplication.firstDataUpdated);
						
						if (!tixdev.sqliteManager.isSessionExist())
							TixdevApplication.lastDataUpdated = TixdevApplication.firstDataUpdated;
						
						if ("NULL".equals(TixdevApplication.lastDataUpdated)){
							Log.d(TAG, "lastDataUpdated is null");
							TixdevApplication.lastDataUpdated= TixdevApplication.firstDataUpdated;
						}
				}

		        @Override
		        protected Boolean doInBackground(String... urls) {
		       	
					boolean result = false;
					

			        try
			        {
						// News is fetched first, then data; both ask only for changes since the
						// same lastDataUpdated stamp. An exception from the news call skips the
						// data update entirely.
						tixdev.updateNewsFromWeb(TixdevApplication.iPhoneURL + "news.asp?lastdataupdate="+TixdevApplication.lastDataUpdated);
			        	updateDataOK = tixdev.updateDataFromWeb(TixdevApplication.iPhoneURL + "dataupdate.asp?av="+TixdevApplication.applicationVersion+"&aa=1&lastdataupdate="+TixdevApplication.lastDataUpdated);
								    
				    	// Only a successful data update moves the stamp forward. The stamp is the
				    	// current time formatted by postDateTimeFormater, saved under
				    	// "lastDataUpdated" and committed synchronously on this background thread.
				    	if (updateDataOK)
				    	{
							SharedPreferences.Editor prefEditor = settings.edit();
		    	
				    		TixdevApplication.lastDataUpdated = tixdev.postDateTimeFormater.format(new Date());
		    	
				    		Log.d(TAG, "store last data update"+TixdevApplication.lastDataUpdated);

				    		prefEditor.putString("lastDataUpdated", TixdevApplication.lastDataUpdated);
		    
				    		prefEditor.commit();
														
				    	}
						
						// Reached whenever neither call throws, so the result is true even when
						// the data update reported failure. Any exception is logged and the result
						// stays false.
						result = true;
			        }
			        catch (Exception e)
			        {
			        	Log.d(TAG, "error");
			        }
			        
			        	
			        	                  
		            return result;
		        }

		        @Override
		        protected void onPostExecute(Boolean result) {
		        }
		        

				/**
				 * Posts under notification id 0, so each call replaces the notification shown
				 * before. FLAG_AUTO_CANCEL removes it once tapped, and tapping fires a
				 * PendingIntent wrapping an empty Intent.
				 */
				@SuppressWarnings("deprecation")
				private void Notify(String notificationTitle, String notificationMessage){
			        Intent intent=new Intent();
			        @SuppressWarnings("deprecation")
					PendingIntent pIntent= PendingIntent.getActivity(TixdevActivity.this, 0, intent, 0);

			        // Build the notification
			       
			        Notification noti = new Notification.Builder(TixdevActivity.this)
				     .setTicker(notificationTitle)
				     .setContentTitle(notificationMessage)
				     .setContentText(notificationMessage)
				     .setSmallIcon(R.drawable.icon)
				     .setContentIntent(pIntent).getNotification();
			        // hide the notification after its selected
			        noti.flags = Notification.FLAG_AUTO_CANCEL;
			        NotificationManager notificationManager = (NotificationManager) 
			          getSystemService(Context.NOTIFICATION_SERVICE);

			        notificationManager.notify(0,noti);
			    }
		    }
			 
		
		////Http connector end
			
			@Override
			public void onBackPressed() {
				// The first visible fragment that has entries on its child back stack gets
				// onResume called and its top child entry popped at once, and the press ends
				// there. Fragment-list slots can be null and are skipped.
				FragmentManager fm = getSupportFragmentManager();
		        for (Fragment frag : fm.getFragments()) {
		            if (frag == null) continue;

		            Log.d(TAG, "frag:"+frag.getTag());
			            if(frag.isVisible()){
		                FragmentManager childFm = frag.getChildFragmentManager();
		                Log.d(TAG, "childFm - getBackStackEntryCount:"+childFm.getBackStackEntryCount());
		                if(childFm.getBackStackEntryCount() > 0){
		                	  Log.d(TAG, "childFm - popBackStack");
		                	frag.onResume();
		                    childFm.popBackStackImmediate();
		                    return;
		                }
			            }
		        }
		        
		        // Reached only when no visible fragment has child entries to pop. Yes finishes the
		        // activity; No just dismisses the dialog.
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
				 builder.setTitle("Exit");
				 builder.setMessage("Are you sure you want to exit the app. Click Yes to Confirm and No to continue");
				 builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(
				              final DialogInterface dialog,
				              final int which) {
				            dialog.dismiss();
				          //  on success
				            //we have it exit the App
				            TixdevActivity.this.finish();

				          }
				        });
				 builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(
				              final DialogInterface dialog,
				              final int which) {
				            // on cancel
				            dialog.dismiss();
				          }
				        });
				 final AlertDialog alert = builder.create();
				 alert.show();
		}
			
			/**
			 * The drawer icon shows only while the activity's own back stack is empty. With one or
			 * more entries the indicator is disabled, and onOptionsItemSelected stops passing home
			 * taps to the toggle.
			 */
			private void setActionBarArrowDependingOnFragmentsBackStack() {
			    int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
			    mDrawerToggle.setDrawerIndicatorEnabled(backStackEntryCount == 0);
			}
			/**
			 * Fires after every back-stack change, covering both pushes and pops.
			 */
			private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
			    @Override
			    public void onBackStackChanged() {
			        setActionBarArrowDependingOnFragmentsBackStack();
			    }
			};

			/**
			 * Fails fast with a readable configuration message instead of letting a null value
			 * reach GCM registration.
			 */
			private void checkNotNull(Object reference, String name) {
		        if (reference == null) {
		            throw new NullPointerException(
		                    getString(R.string.error_config, name));
		        }
		    }
			
			 /**
			  * Shows the intent's "message" extra in a dialog titled "Push Notification". Back and
			  * outside taps cannot cancel it, so only OK closes it, and the OK handler adds
			  * nothing beyond the dismissal that the dialog button performs itself.
			  */
			 private final BroadcastReceiver mHandleMessageReceiver =
			    		new BroadcastReceiver() {
			        @Override
			        public void onReceive(Context context, Intent intent) {
			            String newMessage = intent.getExtras().getString("message");
			           
			       	 AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
					  alt_bld.setMessage(newMessage).setCancelable(
							false).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								 	// Action for 'Yes' Button
								}

							});
					AlertDialog alert = alt_bld.create();
					// Title for AlertDialog
					alert.setTitle("Push Notification");
					alert.show();
			        }
			 };
				
	private static HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	
	
	 /**
	  * Builds one FragmentTabHost tab. The spec's tag doubles as the indicator's label, the icon
	  * comes from tabInfo's drawable id, and passing tabInfo's class to addTab lets the host
	  * create that fragment when the tab is selected.
	  */
	 private static void addTab(TixdevActivity activity, FragmentTabHost tabHost, TabInfo tabInfo) {
			// Attach a Tab view factory to the spec
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabInfo.getTag());
			
			View tabIndicator = LayoutInflater.from(activity).inflate(R.layout.tab_indicator,
	                tabHost.getTabWidget(), false);
			MyTextView title = (MyTextView) tabIndicator.findViewById(R.id.title);
			   title.setText(tabSpec.getTag());
	 
			   ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			   
			   icon.setImageResource(tabInfo.getDrawableId());
			   tabSpec.setIndicator(tabIndicator);
			   
			   tabSpec.setContent(new TabFactory(activity));
			   
			   tabHost.addTab(tabSpec, tabInfo.getClss(), null);
		}

	    /**
	     * Performs the same child back-stack pop as onBackPressed. When no visible fragment has
	     * entries to pop, it does nothing and shows no exit dialog.
	     */
	    public void returnPreviousFragment() {
	         FragmentManager fm = getSupportFragmentManager();
		        for (Fragment frag : fm.getFragments()) {
		            if (frag == null) continue;

		            Log.d(TAG, "frag:"+frag.getTag());
		            if(frag.isVisible()){
		                FragmentManager childFm = frag.getChildFragmentManager();
		                Log.d(TAG, "childFm - getBackStackEntryCount:"+childFm.getBackStackEntryCount());
		                if(childFm.getBackStackEntryCount() > 0){
		                	  Log.d(TAG, "childFm - popBackStack");
		                	frag.onResume();
		                    childFm.popBackStackImmediate();
		                    break;
		                }
		            }
			        
		        }
	     
	        
	    }

	    // Toggles the wishlist state of the session shown in the clicked row
	    public void wishlistHandler(View v) {
	    	LinearLayout vwParentRowL = null;
	    	RelativeLayout vwParentRowR = null;
	    	// The whole handler is a no-op unless enableWishlist is set.
	    	if (TixdevApplication.enableWishlist) {
	    		TextView sessionIDTxt;
	    		// Row layouts differ, so the parent is first cast to LinearLayout and, if that
	    		// cast throws, to RelativeLayout. Only the layout that succeeded stays non-null,
	    		// and that decides which one is refreshed at the end.
	    		try {
	    			vwParentRowL = (LinearLayout) v.getParent();
	    			sessionIDTxt = (TextView) vwParentRowL.findViewById(R.id.sessionID);
	    		} catch (Exception e1) {
	    			vwParentRowR = (RelativeLayout) v.getParent();
	    			sessionIDTxt = (TextView) vwParentRowR.findViewById(R.id.sessionID);
	    			e1.printStackTrace();
	    		}
	    		ImageView wishListIcon = (ImageView) v;
	    		int sessionID;
	    		try {
	    			// A row id that is not a number falls back to 0, and 0 is then toggled like
	    			// any other session id.
	    			sessionID = Integer.parseInt((String) sessionIDTxt.getText());
	    		} catch (NumberFormatException e) {
	    			sessionID = 0;
	    			e.printStackTrace();
	    		}
	    		int curWishlistStatus;
	    		// The list is re-read from the database before deciding. Ids are kept as strings,
	    		// so session 42 is looked up and stored as "42".
	    		customerWishlist = tixdev.sqliteManager.returnSessionWishlist();
	    		if (customerWishlist.contains("" + sessionID)) {
	    			curWishlistStatus = BaseFragment.WISHLIST_ON;
	    		} else {
	    			curWishlistStatus = BaseFragment.WISHLIST_OFF;
	    		}
	    		Log.d(TAG, "curWishlistStatus:" + curWishlistStatus);
	    		// Both branches pass updateWishList the state before the toggle. Session 42 found
	    		// in the list gets the off icon, the call receives WISHLIST_ON, and 42 is removed;
	    		// if not found, it gets the on icon, the call receives WISHLIST_OFF, and 42 is
	    		// added.
	    		if (curWishlistStatus == BaseFragment.WISHLIST_ON) {
	    			wishListIcon.setBackgroundResource(R.drawable.wishlist_off2x);
	    			tixdev.updateWishList(sessionID, BaseFragment.WISHLIST_ON);
	    			customerWishlist.remove("" + sessionID);
	    		} else {
	    			wishListIcon.setBackgroundResource(R.drawable.wishlist_on2x);
	    			curWishlistStatus = BaseFragment.WISHLIST_ON;
	    			customerWishlist.add("" + sessionID);
	    			tixdev.updateWishList(sessionID, BaseFragment.WISHLIST_OFF);
	    			Log.d(TAG, "curWishlistStatus:" + curWishlistStatus);
	    		}
	    		// Only the row layout that the earlier cast produced is refreshed.
	    		if (vwParentRowR != null) {
	    			vwParentRowR.refreshDrawableState();
	    		}
	    		if (vwParentRowL != null) {
	    			vwParentRowL.refreshDrawableState();
	    		}
	    	}
	    }
		
	
}
