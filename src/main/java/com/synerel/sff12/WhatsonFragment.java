/*
 * Builds a menu screen from a list of string-array entries plus three image icons. Each entry or
 * icon opens a content fragment inside this fragment's own container, through the child fragment
 * manager. onCreateView only inflates the layout, and onActivityCreated runs after it, so
 * getView() is non-null when views are looked up and listeners are wired. A list click writes
 * attributeMode and sortAZ into fields, copies them into an arguments Bundle and replaces whatever
 * occupies R.id.fragContainer. The replacement is pushed on the back stack so Back returns to the
 * list. Weather text is shown only while TixdevApplication.hideWeather is false.
 */
package com.synerel.sff12;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.mywidgets.MyTextView;
import com.synerel.sff12.session.SessionListAZFragment;
import com.synerel.sff12.session.SessionListByDateFragment;

import java.lang.reflect.Field;

public class WhatsonFragment extends BaseFragment{
	private static String TAG = "WhatsonActivity";
	TixdevActivity activity;
	ListView whatsonlist;
	/**
	 * Each list branch overwrites both of these before building its Bundle, so they hold only the
	 * most recent selection; setRetainInstance keeps them across configuration changes.
	 */
	public Boolean sortAZ = false;
	public int attributeMode;
	/**
	 * Only positions 0 and 1 assign this; positions 2 and 3 use locals, so it keeps the last
	 * fragment opened from 0 or 1.
	 */
	Fragment sessionViewByDateFragment;
	MyTextView weather;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)  {
        // With attachToRoot false the container only supplies layout parameters, and the fragment
        // manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.list_whaton, container, false);
        return view;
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
			// unchecked exception instead of going on with the old manager.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
			}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained instance survives configuration changes without onDestroy, but it is still
		// detached and re-attached, which is why onDetach resets the child manager.
		setRetainInstance(true);
		Log.d(TAG, "onActivityCreated");
	    activity = new TixdevActivity();
		((TixdevActivity) getActivity()).setActionBarTitle("What's on");
		if(!TixdevApplication.hideWeather) {
			weather = (MyTextView) getView().findViewById(R.id.weather);
			// With maxTemp 24 and minTemp 12 this shows "Max 24, Min 12"; onResume then rewrites
			// the text in its own format.
			weather.setText("Max "+TixdevApplication.maxTemp+", Min "+TixdevApplication.minTemp);
		}
		
		// The array's order must match the position checks 0 to 3 in the click listener; an entry
		// past index 3 does nothing when clicked.
		String[] whatsonitems=getResources().getStringArray(R.array.whatson_array);
		
		whatsonlist = (ListView) getView().findViewById(R.id.whatsonlist);
		// A transparent cache hint stops the list painting a solid background behind items
		// while scrolling.
		whatsonlist.setCacheColorHint(Color.TRANSPARENT);
		whatsonlist.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.onecolumn_listitem, R.id.list_item, whatsonitems));
		whatsonlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Tapping the first row yields a by-date list with arguments {attributeMode=4,
				// sortAZ=false}.
				if(position == 0) {
					attributeMode = 4;
					sortAZ = false;
					// The constructor argument is only an initial capacity, so putting two or
					// three keys still works.
					Bundle bundle = new Bundle(1);
					bundle.putInt("attributeMode", attributeMode);
					bundle.putBoolean("sortAZ", sortAZ);
					sessionViewByDateFragment = new SessionListByDateFragment();
					sessionViewByDateFragment.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, sessionViewByDateFragment);
					Log.d(TAG, "addToBackStack:"+sessionViewByDateFragment.getTag());
					transaction.addToBackStack(TAG);
					transaction.commit();
					getFragmentManager().executePendingTransactions();
				}
				if(position == 1) {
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
				if(position == 2) {
					attributeMode = 17;
					sortAZ = false;
					// Unlike positions 0 and 1, this branch keeps the new fragment in a local, so
					// sessionViewByDateFragment is left unchanged.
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
					getFragmentManager().executePendingTransactions();
				}
				if(position == 3) {
					attributeMode = 12;
					// This is the only branch that sets sortAZ to true, and it opens the A–Z list
					// instead of the by-date list.
					sortAZ = true;
					SessionListAZFragment sessionListAZActivity = new SessionListAZFragment();
					Bundle bundle = new Bundle(1);
					bundle.putBoolean("sortAZ", sortAZ);
					bundle.putInt("attributeMode", attributeMode);
					// Three keys go into a Bundle created with capacity 1; the Bundle grows as
					// needed.
					bundle.putString("title","Passes");
					sessionListAZActivity.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, sessionListAZActivity);
					transaction.addToBackStack(TAG);
					// No executePendingTransactions follows here, so the replacement runs later on
					// the main thread, not before the listener returns.
					transaction.commit();
				}
			}
		});
		ImageView facebook = (ImageView) getView().findViewById(R.id.facebook);
		facebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The fixed path is appended straight onto websiteURL, so that value must end
					// with "/" for the address to be well formed.
					String url = TixdevApplication.websiteURL+"iPhone_application/content.asp?cn=facebook";
					Bundle bundle = new Bundle(1);
					bundle.putString("pageURL", url);
					bundle.putString("title", "Facebook");
					// The attributeMode sent here is a literal, and the attributeMode and sortAZ
					// fields keep whatever the last list click set.
					bundle.putInt("attributeMode", 4);
					ExtraContentFragment extraContentFragment = new ExtraContentFragment();
					extraContentFragment.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, extraContentFragment);
					transaction.addToBackStack(TAG);
					transaction.commit();
					getFragmentManager().executePendingTransactions();
				}
		});
		ImageView twitter = (ImageView) getView().findViewById(R.id.twitter);
		twitter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = TixdevApplication.websiteURL+"iPhone_application/content.asp?cn=twitter";
					Bundle bundle = new Bundle(1);
					bundle.putString("pageURL", url);
					bundle.putString("title", "Twitter");
					bundle.putInt("attributeMode", 4);
					ExtraContentFragment extraContentFragment = new ExtraContentFragment();
					extraContentFragment.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, extraContentFragment);
					transaction.addToBackStack(TAG);
					transaction.commit();
					getFragmentManager().executePendingTransactions();
				}
		});
		ImageView instagram = (ImageView) getView().findViewById(R.id.instagram);
		instagram.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = TixdevApplication.websiteURL+"iPhone_application/content.asp?cn=instagram";
					Bundle bundle = new Bundle(1);
					bundle.putString("pageURL", url);
					bundle.putString("title", "Instagram");
					bundle.putInt("attributeMode", 4);
					ExtraContentFragment extraContentFragment = new ExtraContentFragment();
					extraContentFragment.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, extraContentFragment);
					transaction.addToBackStack(TAG);
					transaction.commit();
					getFragmentManager().executePendingTransactions();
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
		if(!TixdevApplication.hideWeather) {
			// With currTemp 18 and maxTemp 24 this shows "Curr 18 C, Max 24 C". It relies on
			// weather having been found in onActivityCreated under the same hideWeather check.
			weather.setText("Curr "+TixdevApplication.currTemp+" C, Max "+TixdevApplication.maxTemp+" C");
		}
		super.onResume();
	}
}
