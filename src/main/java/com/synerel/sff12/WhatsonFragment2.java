/*
 * Shows a home screen of image tiles wired in onActivityCreated. Each tile builds a fragment,
 * gives it an arguments Bundle where needed, and swaps it into R.id.fragContainer through the
 * child fragment manager, adding the swap to the back stack. Session-list tiles overwrite the
 * shared attributeMode and sortAZ fields before copying them into the Bundle. The fragment
 * replaces the activity's options menu with its own and declares an inner BroadcastReceiver whose
 * handling of two actions only logs values.
 */
package com.synerel.sff12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.mywidgets.MyTextView;
import com.synerel.sff12.session.SessionListAZFragment;
import com.synerel.sff12.session.SessionListByDateFragment;
import com.synerel.sff12.venue.VenueFragment;

import java.lang.reflect.Field;

public class WhatsonFragment2 extends BaseFragment{
	/**
	 * An instance field, unlike the static TAG in the list version, so the inner receiver reads it
	 * through its outer instance.
	 */
	private String TAG = "WhatsonActivity";
	TixdevActivity activity;
	public Boolean sortAZ = false;
	public int attributeMode;
	/**
	 * Assigned only by the selling-fast and festival-hub tiles; the other tiles use locals or
	 * different fragment types.
	 */
	Fragment sessionViewByDateFragment;
	MyTextView weather;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)  {
    	// Without this call the framework never calls onCreateOptionsMenu on this fragment.
    	setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.list_whaton_sff, container, false);
        return view;
    }
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any items already added by the activity or other fragments, so only
		// main_activity_menu entries remain.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		Log.d(TAG, "onActivityCreated");
	    activity = new TixdevActivity();
		((TixdevActivity) getActivity()).setActionBarTitle("Home");
		ImageView home_programbydate = (ImageView) getView().findViewById(R.id.home_programbydate);
		home_programbydate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This tile yields a by-date list with {attributeMode=17, sortAZ=false}, the
					// same arguments as list position 2 in WhatsonFragment.
					attributeMode = 17;
					sortAZ = false;
					SessionListByDateFragment sessionViewByDateActivity = new SessionListByDateFragment();
					Bundle bundle = new Bundle(1);
					bundle.putInt("attributeMode", attributeMode);
					bundle.putBoolean("sortAZ", sortAZ);
					sessionViewByDateActivity.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, sessionViewByDateActivity);
					transaction.addToBackStack(TAG);
					Log.d(TAG, "addToBackStack sessionViewByDateActivity"+sessionViewByDateActivity.getTag());
					transaction.commit();
					// Runs the child manager's pending work at once, so the new fragment is
					// attached before the click handler returns.
					getChildFragmentManager().executePendingTransactions();
				}
		});
		ImageView home_sellingfast = (ImageView) getView().findViewById(R.id.home_sellingfast);
		home_sellingfast.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					attributeMode = 11;
					sortAZ = false;
					Bundle bundle = new Bundle(1);
					bundle.putInt("attributeMode", attributeMode);
					bundle.putBoolean("sortAZ", sortAZ);
					sessionViewByDateFragment = new SessionListByDateFragment();
					sessionViewByDateFragment.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, sessionViewByDateFragment);
					transaction.addToBackStack(TAG);
					transaction.commit();
					getChildFragmentManager().executePendingTransactions();
				}
		});
		ImageView home_flexipass = (ImageView) getView().findViewById(R.id.home_flexipass);
		home_flexipass.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					attributeMode = 12;
					// This is the only tile that sets sortAZ to true, and it opens the A–Z list
					// with a "Passes" title.
					sortAZ = true;
					SessionListAZFragment sessionListAZActivity = new SessionListAZFragment();
					Bundle bundle = new Bundle(1);
					bundle.putBoolean("sortAZ", sortAZ);
					bundle.putInt("attributeMode", attributeMode);
					bundle.putString("title","Passes");
					sessionListAZActivity.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, sessionListAZActivity);
					transaction.addToBackStack(TAG);
					// No executePendingTransactions follows, so this swap is applied later on the
					// main thread.
					transaction.commit();
				}
		});
		ImageView home_dinning = (ImageView) getView().findViewById(R.id.home_dinning);
		home_dinning.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle(1);
					// Only attributeMode and title are bundled; sortAZ keeps its previous value
					// and is not passed on.
					attributeMode = 3;
					bundle.putString("title","Dining Delights");
					bundle.putInt("attributeMode", attributeMode);
					Log.d(TAG, "Create new venueListActivity");
					Fragment venueListActivity = new VenueFragment();
					venueListActivity.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, venueListActivity);
					transaction.addToBackStack(TAG);
					transaction.commit();
					getChildFragmentManager().executePendingTransactions();
				}
		});
		ImageView home_festivalHub = (ImageView) getView().findViewById(R.id.home_festivalHub);
		home_festivalHub.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					attributeMode = 14;
					sortAZ = false;
					Bundle bundle = new Bundle(1);
					bundle.putInt("attributeMode", attributeMode);
					bundle.putBoolean("sortAZ", sortAZ);
					// The only by-date tile that also passes a title, giving the Bundle three
					// keys.
					bundle.putString("title", "Festival Hub");
					sessionViewByDateFragment = new SessionListByDateFragment();
					sessionViewByDateFragment.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, sessionViewByDateFragment);
					transaction.addToBackStack(TAG);
					transaction.commit();
					getChildFragmentManager().executePendingTransactions();
				}
		});
		ImageView home_account = (ImageView) getView().findViewById(R.id.home_myaccount);
		home_account.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opened with no arguments Bundle, so it reads none of attributeMode, sortAZ
					// or title.
					AccountFragment accountFragment = new AccountFragment();
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, accountFragment);
					transaction.addToBackStack(TAG);
					transaction.commit();
					getChildFragmentManager().executePendingTransactions();
				}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {

		((TixdevActivity) getActivity()).setActionBarTitle("Home");
		Log.d("WhatsonActivity", "MAX:"+TixdevApplication.maxTemp+TixdevApplication.minTemp);
		super.onResume();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the support library's private child fragment manager so a re-attach starts clean
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			// If the private field is absent or cannot be written, detaching fails with an
			// unchecked exception.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
			}
	}
	
	/**
	 * Non-static, so an instance exists only through a WhatsonFragment2 object, and it logs under
	 * that object's TAG.
	 */
	public class WhatsonReceiver extends BroadcastReceiver {
		/**
		 * The two action strings are compared with equals in onReceive, so a sender must use them
		 * exactly.
		 */
		public static final String ACTION_RESP = "tixdev.com.intent.action.MESSAGE_PROCESSED";
		public static final String ACTION_DOWNLOAD = "tixdev.com.intent.action.DOWNLOAD_PROCESSED";
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onreceive");
			Log.d(TAG, "getAction::"+intent.getAction().equals(ACTION_DOWNLOAD));
			if(intent.getAction().equals(ACTION_DOWNLOAD)) {
				// Defaults to false when the extra is absent, so a download intent without it is
				// logged as a failure.
				Boolean downloadResult = intent.getBooleanExtra("download successful", false);
				Log.d(TAG, "downloadResult::"+downloadResult);
				if(downloadResult) {
					Log.d(TAG, "downloadResult::"+downloadResult);
				}
			}
			// The second check also runs after a matching download action; the action cannot equal
			// both strings, so at most one branch acts.
			if(intent.getAction().equals(ACTION_RESP)) {
				// The "omsg" extra is read as a boolean with a false default, and only a true
				// value leads to logging lastDataUpdated.
				Boolean result = intent.getBooleanExtra("omsg", false);
				Log.d(TAG, "result::"+result);
				if(result) {
					Log.d(TAG, "TixdevApplication.lastDataUpdated::"+TixdevApplication.lastDataUpdated);
				}
			}
			
		}

	}
}
