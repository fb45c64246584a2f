/*
 * Shows a launch screen that either displays a program-unavailable layout, when the configured
 * launch date is later than the device clock and that check is enabled, or starts background data
 * loading and then opens the main activity after a short delay. On the normal path it records the
 * device ID, brand and device name in static application fields and requests a location fix. It
 * also registers two broadcast receivers for the data service's results. A handler receives the
 * network check result and, when a stored auto-login flag is set and no login is recorded yet,
 * shows a progress dialog and runs an asynchronous account login. Pausing, going offline or a
 * failed download finishes the activity.
 */
package com.synerel.sff12;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.services.DataIntentService;
import com.synerel.sff12.services.DataUpdaterService;

import java.util.Date;

public class SplashActivity extends Activity {
	/**
	 * Cleared by the first touch-down in onTouchEvent.
	 */
	protected boolean _active = true;
	protected ProgressDialog mProgressDialog;
		protected ProgressDialog mProgressDialog2;
	DataUpdaterService.Updater updater;
	int maxBarValue;
	TixdevApplication tixdev;
    private ResponseReceiver receiver;
    private ResponseReceiver receiver2;
	SharedPreferences settings;
	public static final String TAG = SplashActivity.class.getSimpleName();
	MyLocation myLocation = new MyLocation();
	private Object data = null;
	int numOfRecords= 0;
	ProgressDialog pd = null;
	 /**
	  * Set by handler h from the network check. The location callback reads it to decide whether
	  * to fetch forecast and visitor data.
	  */
	 Boolean isOnline=false;
	/**
	 * Captured once when the activity is constructed, so both date comparisons below use the same
	 * instant.
	 */
	Date currentDateTime = new Date();
	protected int _splashTime = 10000;
	/**
	 * Finishing here destroys the splash as soon as another activity covers it, which runs
	 * onDestroy and unregisters both receivers.
	 */
	protected void onPause()
	{
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(mProgressDialog!=null)
			mProgressDialog.cancel();
		finish();		
	}
	
	protected void onResume()
	{
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
	protected void onStop()
	{	
		super.onStop();
		
		if(mProgressDialog!=null)
			mProgressDialog.cancel();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	/** Called when the activity is first created. */
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		
		// Taken before super.onCreate; the sqliteManager check and LoadUserData both use this
		// field later.
		tixdev = (TixdevApplication)this.getApplication();
		super.onCreate(savedInstanceState);
		// The result comes back as a message to h, which treats what == 1 as online without
		// checking again.
		ResourceHelper.isNetworkAvailable(h,1000);	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Both receivers are registered before the launch-date branch, so the unregister calls in
		// onDestroy always have something to remove.
		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_DOWNLOAD);
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    receiver = new ResponseReceiver();
	    registerReceiver(receiver, filter);
	    
		IntentFilter filter2 = new IntentFilter(ResponseReceiver.ACTION_RESP);
	    filter2.addCategory(Intent.CATEGORY_DEFAULT);
	    receiver2 = new ResponseReceiver();
	    registerReceiver(receiver2, filter2);
		settings = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
		// Must stay before the setContentView calls below; the platform rejects window features
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		   Log.d(TAG,"currentDateTime"+currentDateTime);
		   Log.d(TAG,"programLaunchDate"+TixdevApplication.programLaunchDate);
		   // In this branch no service, location request or timer is started, so the unavailable
		   // layout stays on screen.
		   if(TixdevApplication.programLaunchDate.after(currentDateTime)&&TixdevApplication.enableProgramUnvailable)
		   {
			   Log.d(TAG,"Display program unvailable");
			   setContentView(R.layout.program_unavailable);	   
		   }
		   else
		   {
			   
			   Log.d(TAG,"Display splash screen");
		setContentView(R.layout.splash);
		findCurrentLocation();
		//Find Android ID
		TixdevApplication.android_id= android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		TixdevApplication.android_version= Build.DEVICE;   
		TixdevApplication.android_brand = Build.BRAND;  
		Log.d(TAG,"androidID"+ android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
		Log.d(TAG,"androidID _version::"+ TixdevApplication.android_version);
		Log.d(TAG,"androidID _branch:::"+ TixdevApplication.android_brand);

	    settings = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
	
		// Uses firstDataUpdated when no timestamp is stored. If the local database has no session,
		// the stored value is discarded as well.
		TixdevApplication.lastDataUpdated= settings.getString("lastDataUpdated",TixdevApplication.firstDataUpdated );
		
		if(!tixdev.sqliteManager.isSessionExist())
		{
			TixdevApplication.lastDataUpdated= TixdevApplication.firstDataUpdated; 
		}
		Log.d(TAG,"Lastdataupdate::"+TixdevApplication.lastDataUpdated);	
		// DataIntentService reports back through the ACTION_DOWNLOAD and ACTION_RESP broadcasts
		// handled by ResponseReceiver.
		startService(new Intent(this, DataIntentService.class));
		
		Boolean isLogin= false;
		Log.d(TAG,"is online: "+isOnline);
		if(isOnline)
		{
			isLogin = settings.getBoolean("autoLogin", false); 
			if(isLogin)
			{
				Log.d(TAG,"Not from google:"+isLogin);
				TixdevApplication.isLogin=true	;
				TixdevApplication.email= settings.getString("email","");
				TixdevApplication.password = settings.getString("password","");
				if(!TixdevApplication.isLogin)
				{
					
					Log.d(TAG,"Not from google - call to log secure to account:"+isLogin);
					mProgressDialog = ProgressDialog.show(this,"Login", "Logging securely into your account",true);
					LoadUserData  loadUserData = new LoadUserData ();
					String[] data = new String[3];
					// Slot 0 is the login URL carrying visitor ID, email, password and device ID.
					// LoadUserData ignores its parameters and rereads the credentials from
					// preferences.
					data[0]=  TixdevApplication.iPhoneURL+ "accountLogin.asp?aa=1&ia=1&vsi="+TixdevApplication.vistorID+"&e="+settings.getString("email", "")+"&p="+settings.getString("password", "")+"&UID="+TixdevApplication.android_id;	
					data[1]=  settings.getString("email", "");
        			data[2]=  settings.getString("password", "");
					
        			loadUserData.execute(data);
        			Log.d(TAG,"Email:"+settings.getString("email", ""));
				}
				
			}
		}
		
		// Sleeps 2000 ms, or 1000 ms when already logged in, then opens TixdevActivity. The start
		// sits in finally, so it happens even if the sleep is interrupted. REORDER_TO_FRONT brings
		// an existing instance forward instead of stacking a new one.
		splashTread = new Thread() { 
			@Override 
			public void run() { 
				try { 
					int interval=2000;
					if(TixdevApplication.isLogin)
						interval=1000;
						sleep(interval); 
				} catch(InterruptedException e) { 
					e.printStackTrace();
				} finally {
					
					startActivity(new Intent(SplashActivity.this,TixdevActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					interrupt(); 
				} 
			} 
		}; 
		splashTread.start(); 
		   }	
	} 
	
	@Override
	protected void onDestroy()
	{  
		   unregisterReceiver(receiver);
		   unregisterReceiver(receiver2);
		   if(pd!=null)
	    	pd.dismiss();	
	    super.onDestroy();  
	}
	
	private Thread splashTread; 
	/**
	 * Returns early while the unavailable screen applies. If the launch date equals
	 * currentDateTime, onCreate shows the splash (after() is false) but this check also returns
	 * (before() is false), so no login is attempted.
	 */
	Handler h = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(TixdevApplication.enableProgramUnvailable)
				if(TixdevApplication.programLaunchDate.before(currentDateTime))
				{
					
				}
				else
					return;
			// Any code other than 1 triggers a direct connectivity check; being offline closes the
			// splash.
			if(msg.what!=1)
		
				{
					isOnline = ResourceHelper.isOnline(SplashActivity.this);
					if(isOnline)
					{
						
				    	Log.d(TAG,"msg.what != 1"+ "calling to check online"+ isOnline);
				    	Boolean isLogin = settings.getBoolean("autoLogin", false); 	
				    	Log.d(TAG,"AutoLogin1:"+ isLogin);
				    	if(isLogin)
				    	{
				    		TixdevApplication.email= settings.getString("email","");
							TixdevApplication.password = settings.getString("password","");
			    			if(!TixdevApplication.isLogin)
							{
								mProgressDialog = ProgressDialog.show(SplashActivity.this,"Login", "Logging securely into your account",true);
								LoadUserData  loadUserData = new LoadUserData ();
								String[] data = new String[3];
								data[0]=  TixdevApplication.iPhoneURL+ "accountLogin.asp?aa=1&ia=1&vsi="+TixdevApplication.vistorID+"&e="+settings.getString("email", "")+"&p="+settings.getString("password", "")+"&UID="+TixdevApplication.android_id;	
								data[1]=  settings.getString("email", "");
			        			data[2]=  settings.getString("password", "");
								
			        			loadUserData.execute(data);
			        			Log.d(TAG,"Email:"+settings.getString("email", ""));
							}
				    	
				    	}
					

					}
					else
					{
						SplashActivity.this.finish();
					}
			
				}
			
			
			else
				
			{ 
				// Code 1 is taken as proof of connectivity, so isOnline is set without calling
				// ResourceHelper.isOnline.
				isOnline=true;
				
				Log.d(TAG,"calling to check online"+ isOnline);
		    	Boolean isLogin = settings.getBoolean("autoLogin", false);
		    	Log.d(TAG,"AutoLogin2:"+ isLogin);
		    	if(isLogin)
		    	{	
		    		Log.d(TAG,"Call to login to account:"+isLogin);
					TixdevApplication.email= settings.getString("email","");
					TixdevApplication.password = settings.getString("password","");
    			// Skips the login when a previous session in this process already set isLogin.
    			if(!TixdevApplication.isLogin)
				{
    				mProgressDialog = ProgressDialog.show(SplashActivity.this,"Login", "Logging securely into your account",true);
    				LoadUserData  loadUserData = new LoadUserData ();
    				String[] data = new String[3];
    				data[0]=  TixdevApplication.iPhoneURL+ "accountLogin.asp?aa=1&ia=1&vsi="+TixdevApplication.vistorID+"&e="+settings.getString("email", "")+"&p="+settings.getString("password", "")+"&UID="+TixdevApplication.android_id;	
    				data[1]=  settings.getString("email", "");
    				data[2]=  settings.getString("password", "");
    				
    				loadUserData.execute(data);
    				Log.d(TAG,"Email:"+settings.getString("email", ""));
				}
		    	}
		    	

			}
		}
	};
  
    @Override
    public boolean onTouchEvent(MotionEvent evt) 
    { 
        // Returns true for every event, so all touches are consumed here.
        if(evt.getAction() == MotionEvent.ACTION_DOWN) 
        { 
            _active = false; 
        } 
        return true; 
    } 
    
    
    
    /**
     * The return value only reports whether a request was started. The fix itself arrives later
     * through locationResult.
     */
    private Boolean findCurrentLocation()
    {
        Boolean locationFound = myLocation.getLocation(this, locationResult) ;
        return locationFound;
    }
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult()
    {
        @Override
        public void gotLocation(final Location l) {
           final String locationResult;

            // A null fix leaves the stored coordinates unchanged.
            if (l != null)
            {
                final double lat = l.getLatitude();
                final double lon = l.getLongitude();
                locationResult = lat + "," + lon;
                // Stored in static fields so TixdevActivity and the application can use the
                // position after this screen finishes.
                TixdevActivity.location=l;
                TixdevApplication.latitude= l.getLatitude();
            	TixdevApplication.longitude= l.getLongitude();
            	
            	// Network lookups run only when the handler has already marked the device online.
            	// The forecast call runs on the callback's thread unless weather is hidden, while
            	// the visitor lookup gets its own thread.
            	if(isOnline)
        	    {
            		try {
            			 if(!TixdevApplication.hideWeather) 	 
            				 TixdevApplication.getForecastCondition(getApplicationContext());
      				Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							TixdevApplication.getVisitorFromWeb();
							
						}
					});
      				thread.start();
      				
      			} catch (Exception e) {
      				e.printStackTrace();
      			}
            
            	
        	    }
            }
        }
    };
    
    /**
     * One class serves both registrations. Each instance receives only its own action, but
     * onReceive still checks the action string.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_DOWNLOAD = "tixdev.com.intent.action.DOWNLOAD_PROCESSED" ;
        public static final String ACTION_RESP = "tixdev.com.intent.action.MESSAGE_PROCESSED" ;
    	@Override
        public void onReceive(Context context, Intent intent) {
			Log.d(TAG,"onreceive");
			
        	if( intent.getAction().equals(ACTION_DOWNLOAD)  )       	
        	{
    		    // A missing extra counts as failure, so a download broadcast without it closes the
    		    // splash.
    		    Boolean downloadResult = intent.getBooleanExtra("download successful",false);
    		    Log.d(TAG,"downloadResult::"+downloadResult);
    			if(downloadResult)
    			{
    				Log.d(TAG,"downloadResult::"+downloadResult);
    			}
    			else
    			{
    				SplashActivity.this.finish();
    				
    			}
        	}
        	if( intent.getAction().equals(ACTION_RESP))
        	{
        		// A true result is only logged; in both cases pd is dismissed if it was set.
        		Boolean result = intent.getBooleanExtra("omsg",false);
        	
        		Log.d(TAG,"result::"+result);
        		
        		if(result)
        			Log.d(TAG,"TixdevApplication.lastDataUpdated::"+TixdevApplication.lastDataUpdated);	
				if(pd!=null)
					pd.dismiss();
        	}
        }

    }
    /**
     * Logs in on a background thread and returns 1 when the application reports isLogin
     * afterwards, and 0 otherwise, including when accountLogin throws.
     */
    public class LoadUserData extends AsyncTask<String, Integer, Integer> {
     	  // Do the long-running work in here
     	  protected Integer doInBackground(String... paths) {
     	   SharedPreferences	settings = SplashActivity.this.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
     	   Integer realtime =0;
     	      try{
     	    	tixdev.accountLogin(settings.getString("email", ""),settings.getString("password", ""), SplashActivity.this.getApplicationContext());
					if(TixdevApplication.isLogin)
						realtime=1;
					else
						realtime=0;

			}
			catch(Exception e)
			{
			  
				Log.v("log_tag", "Exception: " + e.toString());
			}
     	      
     	    return realtime;
     	  }

     	  // This is called when doInBackground() is finished
     		protected void onPostExecute(Integer result) {
				
     			try{
     				
     				// Runs on the UI thread. Any exception, such as a null dialog, is swallowed so
     				// the task always completes quietly.
     				mProgressDialog.dismiss();
     				mProgressDialog = null;
     			}
     			catch(Exception e)
     			{	
     				
     			}
     			if(result==1)
     			{
     			}
     			else if (result!=0)
     			{
     			}
     		}

     	
     	}
	  
}
