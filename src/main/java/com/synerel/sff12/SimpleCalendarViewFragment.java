/*
 * Shows the festival dates as a tickable list so the user can pick several of them for a program
 * search. setupList reads the dates from the database and turns each into a search form and a
 * display form, kept in parallel lists. It pre-ticks the dates already held in
 * TixdevApplication.searchDateArr. Row clicks only change selectedDates; Done copies them into the
 * shared search state through saveSelection, then returnToSearch swaps in a fresh
 * ProgramSearchFragment, while Cancel swaps it in without saving.
 */
package com.synerel.sff12;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.synerel.sff12.Application.TixdevApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Multi-select list of the festival dates for search, opened from the Date row of
 * ProgramSearchFragment. Ticks start from TixdevApplication.searchDateArr and are written back
 * only when Done is pressed.
 */
public class SimpleCalendarViewFragment extends BaseFragment {
	private static final String TAG = SimpleCalendarViewFragment.class.getSimpleName();

	/** readFestivalDates gives e.g. "16-December-2014", with February spelt "Febuary". */
	private final SimpleDateFormat festivalDateFormat = new SimpleDateFormat("d-MMMM-yyyy", Locale.ENGLISH);
	/** The form SQLiteManager parses back from searchDateArr. */
	private final SimpleDateFormat searchDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
	/** Shown in the list and, joined by ", ", on the search form's Date row. */
	private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE d MMM yyyy", Locale.ENGLISH);

	/**
	 * Set in onActivityCreated before setupList, which needs it to attach the adapter.
	 */
	private ListView dateList;
	/** Parallel lists, one entry per row, in date order. */
	private final ArrayList<String> searchDates = new ArrayList<String>();
	private final ArrayList<String> displayDates = new ArrayList<String>();
	/**
	 * Holds search-form strings such as "16-Dec-2014", never display strings, so it can be matched
	 * against searchDates and searchDateArr.
	 */
	private final ArrayList<String> selectedDates = new ArrayList<String>();
	/**
	 * Rebuilt by every setupList call over displayDates.
	 */
	private DatesAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
		// fragment, and the Cancel and Done items would not appear.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.list_attribute, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the items already in the menu before the shared menu is inflated, so they are not
		// added twice.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The shared menu's first right-hand slot is relabelled Cancel; the item is skipped if the
		// menu lacks it.
		MenuItem cancel = menu.findItem(R.id.action_btnRight1);
		if (cancel != null) {
			SpannableStringBuilder menuText = new SpannableStringBuilder("Cancel");
			// The span covers the whole label, so the item title is drawn in the app's bold font.
			menuText.setSpan(new CustomTypefaceSpan("", TixdevApplication.FONT_BOLD), 0, menuText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			cancel.setEnabled(true);
			cancel.setVisible(true);
			cancel.setTitle(menuText);
			// Cancel returns to search without touching the stored dates.
			cancel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					returnToSearch();
					return true;
				}
			});
		}

		MenuItem done = menu.findItem(R.id.action_btnRight2);
		if (done != null) {
			SpannableStringBuilder menuText2 = new SpannableStringBuilder("Done");
			menuText2.setSpan(new CustomTypefaceSpan("", TixdevApplication.FONT_BOLD), 0, menuText2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			done.setEnabled(true);
			done.setVisible(true);
			done.setTitle(menuText2);
			done.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Saving first means the fresh search form is built only after searchDateArr
					// and searchDateValues hold the new ticks.
					saveSelection();
					returnToSearch();
					return true;
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TixdevActivity) getActivity()).setActionBarTitle("Search");
		dateList = (ListView) getView().findViewById(R.id.programlist);
		dateList.setCacheColorHint(Color.TRANSPARENT);
		setupList();
		dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes searchDates because it is parallel to displayDates, the
				// list backing the adapter rows.
				String date = searchDates.get(position);
				if (selectedDates.contains(date)) {
					selectedDates.remove(date);
				} else {
					selectedDates.add(date);
				}
				// The tick on the tapped row is set here directly, so it changes without a redraw
				// of the list.
				CheckBox dateCheck = (CheckBox) view.findViewById(R.id.attCheck);
				dateCheck.setChecked(selectedDates.contains(date));
				Log.d(TAG, "selectedDates::" + selectedDates.toString());
			}
		});
	}

	@Override
	public void onResume() {
		((TixdevActivity) getActivity()).setActionBarTitle("Search");
		super.onResume();
	}

	/**
	 * One row per festival date. A date that does not parse is skipped. Dates already in
	 * searchDateArr start ticked.
	 */
	private void setupList() {
		// setupList runs each time the view is created, so the lists are emptied first; otherwise
		// rows would be added twice.
		searchDates.clear();
		displayDates.clear();
		selectedDates.clear();
		ArrayList<String> festivalDates = tixdev.sqliteManager.readFestivalDates();
		if (festivalDates != null) {
			for (int i = 0; i < festivalDates.size(); i++) {
				String festivalDate = festivalDates.get(i);
				try {
					// For example "16-December-2014" gives the search form "16-Dec-2014" and the
					// display form "Tue 16 Dec 2014"; trim removes stray spaces before parsing.
					Date d = festivalDateFormat.parse(festivalDate.trim().replace("Febuary", "February"));
					String searchDate = searchDateFormat.format(d);
					// Two festival entries for the same day share a search string, so they become
					// one row and both lists stay the same length.
					if (!searchDates.contains(searchDate)) {
						searchDates.add(searchDate);
						displayDates.add(displayDateFormat.format(d));
					}
				} catch (ParseException e) {
					Log.d(TAG, "unreadable festival date::" + festivalDate);
				} catch (NullPointerException e) {
					Log.d(TAG, "null festival date");
				}
			}
		}
		// Only dates that have a row can start ticked; a stored date that is not a festival date
		// is not carried into selectedDates.
		for (int i = 0; i < searchDates.size(); i++) {
			if (TixdevApplication.searchDateArr.contains(searchDates.get(i))) {
				selectedDates.add(searchDates.get(i));
			}
		}
		// The adapter wraps displayDates itself, so it must be created after the lists are filled.
		adapter = new DatesAdapter(getActivity());
		dateList.setAdapter(adapter);
	}

	/**
	 * Writes the ticked dates in list order to searchDateArr, and their display form, joined by
	 * ", ", to searchDateValues ("" when none is ticked).
	 */
	private void saveSelection() {
		// Example: ticking 17 Dec and then 16 Dec stores ["16-Dec-2014", "17-Dec-2014"] and the
		// text "Tue 16 Dec 2014, Wed 17 Dec 2014".
		TixdevApplication.searchDateArr.clear();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < searchDates.size(); i++) {
			if (selectedDates.contains(searchDates.get(i))) {
				TixdevApplication.searchDateArr.add(searchDates.get(i));
				// The separator goes only between entries, so one tick leaves no trailing comma.
				if (values.length() > 0) {
					values.append(", ");
				}
				values.append(displayDates.get(i));
			}
		}
		TixdevApplication.searchDateValues = values.toString();
		Log.d(TAG, "searchDateArr::" + TixdevApplication.searchDateArr.toString());
	}

	private void returnToSearch() {
		ProgramSearchFragment programSearchFragment = new ProgramSearchFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The back-stack entry lets the Back button reverse this replace and bring this list back.
		fragmentTransaction.replace(R.id.fragContainer, programSearchFragment);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.commit();
	}

	/** Rows of attribute_view2: the date text and a tick that follows selectedDates. */
	private class DatesAdapter extends ArrayAdapter<String> {

		DatesAdapter(Context context) {
			// The row text goes into the attributeValue view of each attribute_view2 row.
			super(context, R.layout.attribute_view2, R.id.attributeValue, displayDates);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			CheckBox dateCheck = (CheckBox) v.findViewById(R.id.attCheck);
			// Recycled rows keep the tick of the row they last showed, so each one is set again
			// from selectedDates.
			dateCheck.setChecked(selectedDates.contains(searchDates.get(position)));
			return v;
		}
	}
}
