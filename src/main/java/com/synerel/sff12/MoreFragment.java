/*
 * Builds the "More" screen: a list of content pages plus, when push is enabled in
 * TixdevApplication, entries to turn push notifications on or off. A click first sets the shared
 * pageTitle and pageURL fields in a switch on the row position, then either opens an
 * ExtraContentFragment inside this fragment or, for positions 8 and 9, saves the
 * "stopPushNotification" preference and registers or unregisters with GCM. Turning push on checks
 * the configuration and device, then registers with GCM, or with the app server on a background
 * AsyncTask if GCM already has an id.
 */
package com.synerel.sff12;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.mywidgets.MyTextView;
import com.google.android.gcm.GCMRegistrar;

import java.util.Date;

public class MoreFragment extends Fragment{
	ListView morelist;
	/**
	 * Written by the click switch and read straight after it to build the page arguments; the
	 * values carry over from one click to the next.
	 */
	private String pageURL = "";
	private String pageTitle = "";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	private final String TAG = "MoreActivity";
	/**
	 * Only ever appended to, one line each time the device is found already registered on the
	 * server, and is used only in a log line.
	 */
	String notificationMessage = "";
	/**
	 * Holds the running server-registration task; onPostExecute sets it back to null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this flag onCreateOptionsMenu below is never called for this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.list_more, container, false);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items already in the menu, so inflating main_activity_menu does not
		// add them twice.
		menu.clear();
		this.getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TixdevActivity) getActivity()).setActionBarTitle("More");
        
        String[] whatsonitems = null;
        
        // The flag picks the array, so the list has more rows when push is enabled than when it is
        // not.
        if(TixdevApplication.enablePushNotification)
        	whatsonitems = getResources().getStringArray(R.array.more_array);
        else
        	whatsonitems= getResources().getStringArray(R.array.more_array_nopush);
        
        

		// getView() is non-null only after onCreateView has returned, which is why the list is
		// wired up here rather than there.
		morelist = (ListView)getView().findViewById(R.id.morelist);
		
		// A transparent cache hint keeps the row background from turning solid while the list
		// scrolls.
		morelist.setCacheColorHint(Color.TRANSPARENT); 
		morelist.setAdapter(new MyArrayAdapter(this.getActivity(), R.id.list_item, R.layout.onecolumn_listitem, whatsonitems));
		morelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {	
				// Each position maps to a title and URL; for example position 0 gives
				// pageContentURL + "?aa=1&ia=1&cn=clientInfo&av=" + applicationVersion +
				// "&id=clientInfo".
				switch(position)
				{
					case 0: //Client Information
					pageTitle = getResources().getStringArray(R.array.more_array_nopush)[0];
					pageURL = TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=clientInfo&av=" + TixdevApplication.applicationVersion + "&id=clientInfo";
					break;
					case 1: //How to Vote 
					pageTitle = getResources().getStringArray(R.array.more_array_nopush)[1];
					pageURL = TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=howtovote&av=" + TixdevApplication.applicationVersion + "&id=howtovote";
					break;
					case 2: //Sponsors
					pageTitle = getResources().getStringArray(R.array.more_array)[2];
					pageURL = TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=sponsors&av=" + TixdevApplication.applicationVersion + "&id=sponsors";
					break;
					case 3: 
					pageTitle = getResources().getStringArray(R.array.more_array)[3];
					pageURL = TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=termsandconditions&av=" + TixdevApplication.applicationVersion + "&id=termsandconditions";
					break;
					case 4: 
					pageTitle = getResources().getStringArray(R.array.more_array)[4];
					pageURL = TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=howToUseThisApp&av=" + TixdevApplication.applicationVersion + "&id=howToUseThisApp";
					break;
					case 5: 
					pageTitle = getResources().getStringArray(R.array.more_array)[5];
					pageURL = TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=support&av=" + TixdevApplication.applicationVersion + "&id=support";
					break;
					case 6: 
					pageTitle = getResources().getStringArray(R.array.more_array)[6];
					// The current time in milliseconds as t makes the URL different on every
					// click.
					pageURL = TixdevApplication.websiteURL + "default.asp?aa=1&ia=1&contentID=47&t=" + (new Date()).getTime();
					break;
					case 7: 
					pageTitle = getResources().getStringArray(R.array.more_array)[7];
					pageURL = TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=ferve&av=" + TixdevApplication.applicationVersion + "&id=synerel";
					break;
					// Turns push on: the preference is saved before any GCM check, so a config
					// error below still leaves stopPushNotification false.
					case 8:
					pageTitle = getResources().getStringArray(R.array.more_array)[7];
					settings = MoreFragment.this.getActivity().getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
					editor = settings.edit();
					editor.putBoolean("stopPushNotification", false);
					
					// commit edits
					editor.commit();
					
					// Throws NullPointerException with the error_config message naming SENDER_ID
					// if no sender id is set, before any GCM call.
					checkNotNull(TixdevApplication.pushSenderID, "SENDER_ID");
	        		// Make sure the device has the proper dependencies.
        			GCMRegistrar.checkDevice(MoreFragment.this.getActivity().getApplicationContext());
	        		// Make sure the manifest was properly set.
	        		GCMRegistrar.checkManifest(MoreFragment.this.getActivity().getApplicationContext());
		
	        		// GCMRegistrar returns an empty string when the device holds no registration
	        		// id.
	        		final String regId = GCMRegistrar.getRegistrationId(MoreFragment.this.getActivity().getApplicationContext());
	        		
	        		Log.d(TAG, "getRegistrationId(this)::"+regId);
	    		
	        		// With no id the device registers with GCM; that call starts registration and
	        		// returns without a result.
	        		if (regId.equals("")) {
	        			// Automatically registers application on startup.
	    		      Log.d(TAG, "RegID empty: Automatically registers application on startup.");
	    		      GCMRegistrar.register(MoreFragment.this.getActivity().getApplicationContext(), CommonUtilities.SENDER_ID);
	        		} else {
	        			// Device is already registered on GCM, check server
	        			CommonUtilities.displayMessage(MoreFragment.this.getActivity().getApplicationContext(), getString(R.string.already_registered));
	        			Log.d(TAG, "isRegister1::"+GCMRegistrar.isRegisteredOnServer(MoreFragment.this.getActivity().getApplicationContext()));

	        			Log.d(TAG, "isRegister2::"+GCMRegistrar.isRegisteredOnServer(MoreFragment.this.getActivity().getApplicationContext()));
	        			// The device has a GCM id, so only the app-server side is checked; if it
	        			// is missing, registration is retried in the background.
	        			if (GCMRegistrar.isRegisteredOnServer(MoreFragment.this.getActivity().getApplicationContext())) {
	        				// Skips registration.
	        				notificationMessage += getString(R.string.already_registered)+"\n";

	        				Log.d(TAG, "Device is already registered on GCM"+notificationMessage);
	        			} else {
	        				// Try to register again, but not in the UI thread.
	        				Log.d(TAG, "Try to register again, but not in the UI thread");
	        				// The application context is taken here on the main thread so the
	        				// background thread never calls getActivity(), which returns null once
	        				// the fragment is detached.
	        				final Context context = MoreFragment.this.getActivity().getApplicationContext();
	        				mRegisterTask = new AsyncTask<Void, Void, Void>() {
	        					@Override
	        					protected Void doInBackground(Void... params) {
	        						// If the server registration returns false, the device is
	        						// unregistered from GCM so it does not stay registered with
	        						// GCM alone.
	        						boolean registered = ServerUtilities.register(context, regId);
	        						// All attempts to register with the app
	        						// server failed, so unregister the device
	        						// from GCM.
	        						if (!registered) {
	        							Log.d(TAG, "At this point all attempts to register with the  app server failed so we need to unregister the device from GCM");
	        							GCMRegistrar.unregister(context);
	        						}
	        						return null;
	        					}

	        					@Override
	        					protected void onPostExecute(Void result) {
	        						mRegisterTask = null;
	        					}

	        				};
	        				// The three nulls fill the Void varargs of execute.
	        				mRegisterTask.execute(null, null, null);
	        			}
	        		}
					
					break;
					// Turns push off: stopPushNotification is saved as true and then the device is
					// unregistered from GCM.
					case 9:
					pageTitle = getResources().getStringArray(R.array.more_array)[8];
					settings = MoreFragment.this.getActivity().getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
					editor = settings.edit();
					editor.putBoolean("stopPushNotification", true);
					
					// commit edits
					editor.commit();
					
					GCMRegistrar.unregister(MoreFragment.this.getActivity().getApplicationContext());
					break;
				}
				// Positions 8 and 9 only change push state; every other position, including any
				// the switch does not match, opens a page with whatever the two fields last held.
				if(position != 8 && position != 9)
				{
					// The capacity is only a hint; the Bundle grows to hold the three entries.
					Bundle bundle = new Bundle(1);
                    bundle.putString("title", pageTitle);
                    bundle.putString("pageURL",  pageURL);
                    bundle.putInt("attributeMode",  -1);
                    ExtraContentFragment extraContentFragment = new ExtraContentFragment();
    				extraContentFragment.setArguments(bundle);
    				// The child fragment manager places the page in fragContainer inside this
    				// fragment, and the back-stack entry lets Back remove it and show the list
    				// again.
    				FragmentTransaction transaction = MoreFragment.this.getChildFragmentManager().beginTransaction();
				 	transaction.add(R.id.fragContainer, extraContentFragment);
				 	transaction.addToBackStack("MoreActivity");
				 	transaction.commit();
				}
			}
		});
	}
	 
	/**
	 * Renders each list string in the Arial typeface, with an icon on row 7 only.
	 */
	private class MyArrayAdapter extends ArrayAdapter<String> {
		
		private Typeface tf;
		
		public MyArrayAdapter(Context context, int layoutResource, int listItemResourceID, String[] featureEntries) {
			super(context, layoutResource, listItemResourceID, featureEntries);
			
			// The font is loaded from assets once per adapter rather than once per row.
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new one is inflated only when none is given, and
			// both are bound the same way.
			View v = convertView;
			if (v == null) {
				LayoutInflater li = (LayoutInflater) MoreFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.onecolumn_listitem, parent, false);
				bindView(position, v);
			} else {
				bindView(position, v);
			}

			return v;
		}

		private void bindView(final int position, View v) {
			String listItem = super.getItem(position);
			MyTextView tv;
			
			tv = (MyTextView) v.findViewById(R.id.list_item);
			tv.setTypeface(tf);
			tv.setText(listItem);
			ImageView iv = (ImageView) v.findViewById(R.id.listIcon);
			// Resource 0 clears the background, so a recycled row that last showed row 7 does not
			// keep its icon.
			if (position == 7) //Synerel
				iv.setBackgroundResource(R.drawable.more_synerel);
			else
				iv.setBackgroundResource(0);
			
		}		
	}
	
	/**
	 * Throws NullPointerException with the error_config string formatted with name when reference
	 * is null, and does nothing otherwise.
	 */
	private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
                    getString(R.string.error_config, name));
        }
    }
	
	/**
	 * Sets the title on every resume as well as in onActivityCreated, so it shows "More" again
	 * when this fragment comes back into view.
	 */
	@Override
    public void onResume() {
		((TixdevActivity) getActivity()).setActionBarTitle("More");
        super.onResume();
    }
}
