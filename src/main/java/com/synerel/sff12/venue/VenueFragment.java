/*
 * Shows a list of venue options and opens the chosen screen in fragContainer through the child
 * fragment manager, adding each screen to the back stack. attributeMode 3 uses venue_array2 and
 * the title "Dining Delights"; any other value uses venue_array and "Venues". In the standard
 * mode, positions 0 to 3 open a festival venue list sorted A–Z, a festival venue map, a
 * non-festival venue list, and a non-festival map. In mode 3, position 0 opens a venue list
 * carrying attributeMode 3, and position 1 opens a non-festival map. When isKindleDevice() is
 * true, the map choices show an info alert instead.
 */
package com.synerel.sff12.venue;

import android.graphics.Color;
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
import android.widget.ListView;

import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.mywidgets.MyTextView;

public class VenueFragment extends BaseFragment {

	/**
	 * Read from the arguments, then changed by clicks: standard position 0 sets it to 2, and it
	 * keeps that value afterwards.
	 */
	public int attributeMode;
	ListView venuelist;
	/**
	 * Starts false and is set true only by standard position 0, never reset here. Tapping 0, going
	 * back, and then tapping 2 therefore passes sortAZ true.
	 */
	public Boolean sortAZ = false;
	/**
	 * Overwritten with a fresh bundle on each click that opens a screen.
	 */
	Bundle bundle;
	MyTextView weather;

	private String TAG = "VenueListActivity";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		 // Required so that onCreateOptionsMenu is called for this fragment.
		 setHasOptionsMenu(true);
		return inflater.inflate(R.layout.list_venue, container, false);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items already in the menu before inflating main_activity_menu, so this screen
		// shows only that menu.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle extras = getArguments();
		// If there are no arguments, the lookup throws and the mode falls back to 0; a missing key
		// also yields 0.
		try {
			attributeMode = extras.getInt("attributeMode");
		} catch (Exception e) {

			attributeMode = 0;
		}

		Log.d(TAG, "attributeMode:" + attributeMode);
		String[] whatsonitems;

		if (attributeMode == 3) // Dining delights

		{

			((TixdevActivity) getActivity()).setActionBarTitle("Dining Delights");
			whatsonitems = getResources().getStringArray(R.array.venue_array2);
		} else
		{
			((TixdevActivity) getActivity()).setActionBarTitle("Venues");
			whatsonitems = getResources().getStringArray(R.array.venue_array);
		}

		venuelist = (ListView) getView().findViewById(R.id.venuelist);

		// A transparent cache color hint keeps the list background visible while scrolling.
		venuelist.setCacheColorHint(Color.TRANSPARENT);

		venuelist.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.onecolumn_listitem, R.id.list_item, whatsonitems));
		venuelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position checks are separate ifs, but at most one matches a given click.
				if (attributeMode != 3) {
					if (position == 0) {
						sortAZ = true;

						attributeMode = 2;
						Fragment venueViewActivity = new VenueViewFragment();

						bundle = new Bundle(1);
						bundle.putInt("attributeMode", attributeMode);
						bundle.putBoolean("sortAZ", sortAZ);
						// Positions 0 and 1 mark the target as festival venues; positions 2 and 3
						// pass false.
						bundle.putBoolean("isFestivalVenue", true);

						venueViewActivity.setArguments(bundle);

						FragmentTransaction ft = getChildFragmentManager()
								.beginTransaction();
						ft.replace(R.id.fragContainer, venueViewActivity);

						Log.d(TAG, "addToBackStack:" + venueViewActivity.getTag());
						ft.addToBackStack(TAG);
						ft.commit();
						// Runs the replace immediately instead of on a later main-loop pass.
						getChildFragmentManager().executePendingTransactions();
					}
					if (position == 1) {

						if (tixdev.isKindleDevice()) {

							AccountFragment
									.displayAlertMessage(
											"Amazon map will be available soon.",
											getActivity(), "Info");
						} else {

							Fragment venueMapFragment = new VenueMapFragment();
							FragmentTransaction ft = getChildFragmentManager()
									.beginTransaction();

							bundle = new Bundle(1);
							bundle.putBoolean("isFestivalVenue", true);
							venueMapFragment.setArguments(bundle);

							Log.d(TAG, "addToBackStack:" + venueMapFragment.getTag());
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
							ft.replace(R.id.fragContainer, venueMapFragment);
							ft.addToBackStack(TAG);
							ft.commit();
							getChildFragmentManager().executePendingTransactions();
						}
					}
					if (position == 2) {

						// Unlike position 0, this bundle carries no attributeMode entry.
						Fragment venueViewActivity = new VenueViewFragment();

						bundle = new Bundle(1);
						bundle.putBoolean("sortAZ", sortAZ);
						bundle.putBoolean("isFestivalVenue", false);
						venueViewActivity.setArguments(bundle);
						FragmentTransaction ft = getChildFragmentManager()
								.beginTransaction();

						ft.replace(R.id.fragContainer, venueViewActivity);
						Log.d(TAG, "addToBackStack:" + venueViewActivity.getTag());
						ft.addToBackStack(TAG);
						ft.commit();

						getChildFragmentManager().executePendingTransactions();

					}
					if (position == 3) {
						if (tixdev.isKindleDevice()) {

							AccountFragment
									.displayAlertMessage(
											"Amazon map will be available soon.",
											getActivity(), "Info");

						} else {

							Fragment venueMapFragment = new VenueMapFragment();

							FragmentTransaction ft = getChildFragmentManager()
									.beginTransaction();

							bundle = new Bundle(1);
							bundle.putBoolean("isFestivalVenue", false);
							venueMapFragment.setArguments(bundle);
							Log.d(TAG, "addToBackStack:" + venueMapFragment.getTag());
							
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
							
							ft.replace(R.id.fragContainer, venueMapFragment);
							ft.addToBackStack(TAG);
							ft.commit();

							getChildFragmentManager().executePendingTransactions();

						}
					}
				} else {

					if (position == 0) {

						Fragment venueViewActivity = new VenueViewFragment();

						bundle = new Bundle(1);

						// Keeps the dining mode both in the field and in the arguments of the list
						// it opens.
						attributeMode = 3;
						bundle.putInt("attributeMode", attributeMode);
						bundle.putBoolean("sortAZ", sortAZ);
						bundle.putBoolean("isFestivalVenue", false);
						venueViewActivity.setArguments(bundle);

						FragmentTransaction ft = getChildFragmentManager()
								.beginTransaction();
						ft.replace(R.id.fragContainer, venueViewActivity);

						Log.d(TAG, "addToBackStack:"
								+ venueViewActivity.getTag());
						ft.addToBackStack(TAG);
						ft.commit();
						getChildFragmentManager().executePendingTransactions();
					}
					if (position == 1) {

						if (tixdev.isKindleDevice()) {

							AccountFragment
									.displayAlertMessage(
											"Amazon map will be available soon.",
											getActivity(), "Info");

						} else {
							Fragment venueMapFragment = new VenueMapFragment();
							FragmentTransaction ft = getChildFragmentManager()
									.beginTransaction();

							bundle = new Bundle(1);
							bundle.putBoolean("isFestivalVenue", false);
							venueMapFragment.setArguments(bundle);

							Log.d(TAG, "addToBackStack:" + venueMapFragment.getTag());
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
							ft.replace(R.id.fragContainer, venueMapFragment);
							ft.addToBackStack(TAG);
							ft.commit();
							getChildFragmentManager().executePendingTransactions();

						}
					}

				}

			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Because position 0 leaves attributeMode at 2, the title here remains "Venues" after
		// returning.
		if (attributeMode == 3) // Dining delights
		{

			((TixdevActivity) getActivity()).setActionBarTitle("Dining Delights");

		} else {
			((TixdevActivity) getActivity()).setActionBarTitle("Venues");

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
