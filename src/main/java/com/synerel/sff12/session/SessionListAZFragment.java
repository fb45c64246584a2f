/*
 * Shows a list of sessions for one filter (an attribute, a venue, a date, passes and other modes),
 * sorted by name or otherwise according to sortAZ. onCreateView copies the mode and the filter
 * values from the fragment arguments into fields. onActivityCreated then calls setupList, which
 * queries tixdev.sqliteManager and either binds the rows to the list or shows a toast. Clicking a
 * row resolves the session by its name and replaces fragContainer with a SessionFragment on the
 * back stack. In mode 1 the options menu gets a "Date" item that swaps in
 * SessionListByDateFragment with the same filter. The fragment owns the cursor: setupList closes
 * the previous one before querying, and onDestroy closes the last one.
 */
package com.synerel.sff12.session;

import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.adapter.MyIndexerAdapter;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.mywidgets.MyTextView;

import java.text.ParseException;

/**
 * The Fragment for list of session in A-Z order.
 */
public class SessionListAZFragment extends BaseFragment{

	/**
	 * Used as the log tag for back stack entries; the other log calls repeat the same literal.
	 */
	private final String TAG = "SessionViewActivity";

	public SessionListAZFragment() {

	}

	private ListView sessionViewList;
	private Cursor cursor;
	boolean loadingMore = false;
	Bundle extras;
	int attributeMode;
	int attributeID;
	int venueID;
	String selectedDate = "";
	String attributeValue = "";
	String venueName = "";
	/**
	 * Static, so every instance shares one value, and each onCreateView overwrites it from its
	 * arguments. A missing "sortAZ" key reads as false, and setupList then passes false to
	 * readSessionsFromDatabase.
	 */
	static Boolean sortAZ = true;
	/**
	 * Replaced in setupList by a mode-specific text whenever the query returns no rows.
	 */
	private String noSessionsMsg = "No sessions matched your criteria.";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		extras = getArguments();

		// If getArguments() returned null, the NullPointerException is caught here. The fields
		// then keep their defaults (mode 0, empty strings), and the menu and layout are still set
		// up.
		try {
			// Requested Page
			attributeMode = extras.getInt("attributeMode");

			sortAZ = extras.getBoolean("sortAZ");
			
			// Only the keys for the current mode are read, so for mode 16, venueID and venueName
			// are set while attributeID and selectedDate stay at their defaults.
			if (attributeMode == 15) { // ATTRIBUTEMODE_ATTRIBUTE
				attributeID = extras.getInt("attributeID");
				attributeValue = extras.getString("attributeValue");
			} else if (attributeMode == 2 || attributeMode == 16 || attributeMode == 19 || attributeMode == 20) {
				// VENUE
				venueID = extras.getInt("venueID");
				venueName = extras.getString("venueName");
			} else if (attributeMode == 17) { // DATE
				selectedDate = extras.getString("selectedDate");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
		// fragment.
		setHasOptionsMenu(true);

		return inflater.inflate(R.layout.session_view_list, container, false);
	}

	MenuItem item1;
	MenuItem item2;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Same title choice as onResume but with no fallback, so modes 0 and 1 leave the current
		// title unchanged here.
		if (attributeMode == 15) { // ATTRIBUTEMODE_ATTRIBUTE
			((TixdevActivity) getActivity())
					.setActionBarTitle(attributeValue);
		} else if (attributeMode == 2 || attributeMode == 16 || attributeMode == 19 || attributeMode == 20) {
			((TixdevActivity) getActivity()).setActionBarTitle(venueName);
		} else if (attributeMode == 17) {
			((TixdevActivity) getActivity()).setActionBarTitle(selectedDate);
		} else if (attributeMode == 12) {
			((TixdevActivity) getActivity()).setActionBarTitle("Passes");
		} else if (attributeMode == -12) { // M&D
			((TixdevActivity) getActivity())
					.setActionBarTitle("Membership & Donations");
		}
		// Clearing first keeps items that are already in the menu from being added a second time
		// when it is rebuilt from the activity's menu resource.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.main_activity_menu,
				menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Only mode 1 gets the A-Z and Date items; every other mode keeps the inflated menu as it
		// is.
		if (attributeMode == 1) { // Program By Category

			if (menu.findItem(R.id.btnRight1) != null) {
				menu.findItem(R.id.btnRight1).setVisible(false);
			}
			if (menu.findItem(R.id.btnRight2) != null) {
				menu.findItem(R.id.btnRight2).setVisible(false);
			}

			item1 = menu.findItem(R.id.action_btnRight1);
			item1.setTitle("A-Z");
			item1.setEnabled(true);
			item1.setVisible(true);
			item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// This list already is the A-Z view, so the click is not consumed; returning
					// false lets normal menu dispatch go on.
					return false;
				}
			});

			item2 = menu.findItem(R.id.action_btnRight2);
			item2.setTitle("Date");
			item2.setEnabled(true);
			item2.setVisible(true);
			item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					// Builds arguments that always carry sortAZ false and the current mode, plus
					// the filter values of whichever mode matches, so the date view shows the same
					// selection.
					SessionListByDateFragment SessionViewByDateActivity = new SessionListByDateFragment();
					FragmentTransaction ft;

					ft = getFragmentManager().beginTransaction();
					Bundle bundle = new Bundle(2);
					bundle.putBoolean("sortAZ", false);
					bundle.putInt("attributeMode", attributeMode);
					if (attributeMode == 15) {// ATTRIBUTEMODE_ATTRIBUTE
						try {
							bundle.putInt("attributeID", attributeID);
							bundle.putString("attributeValue", attributeValue);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else if (attributeMode == 2 || attributeMode == 16
							|| attributeMode == 20 || attributeMode == 19) {
						// Venue
						try {
							bundle.putInt("venueID", venueID);
							bundle.putString("venueName", venueName);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (attributeMode == 17) { // DATE
						try {
							bundle.putString("selectedDate", selectedDate);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					SessionViewByDateActivity.setArguments(bundle);
					ft.replace(R.id.fragContainer, SessionViewByDateActivity);

					Log.d(TAG, "addToBackStack:"
							+ SessionViewByDateActivity.getTag());
					// The new fragment has not been added with a tag, so getTag() is null and the
					// back stack entry has no name; back still returns to this list.
					ft.addToBackStack(SessionViewByDateActivity.getTag());
					ft.commit();
					return true;
				}
			});

		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before setupList, which sets the adapter on this view.
		sessionViewList = (ListView) getView().findViewById(
				R.id.session_view_list);

		setupList();

		sessionViewList.setScrollingCacheEnabled(false);

		sessionViewList.setDividerHeight(TixdevApplication.listDeividerHeight);
		// Click event for single list row
		sessionViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {

				SessionFragment SessionDetailsViewActivity = new SessionFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();

				// The item is the adapter's cursor moved to the clicked row. The session is found
				// again by its name, not by the row id.
				Cursor cursor = (Cursor) sessionViewList.getItemAtPosition(position);

				String sessionName = cursor.getString(cursor
						.getColumnIndex("sessionName"));

				try {
					Session tempSession;
					// Mode 16 narrows the name lookup to the selected venue; all other modes pass
					// 0.
					if (attributeMode == 16) {
						tempSession = tixdev.sqliteManager
								.getSessionDetailsFromName(sessionName, venueID);
					} else {
						tempSession = tixdev.sqliteManager
								.getSessionDetailsFromName(sessionName, 0);
					}
					// A null result or a non-SQL exception leaves sessionID at the value from the
					// previous click (0 at first). Only an SQLException resets it to 0.
					if (tempSession != null) {
						sessionID = tempSession.getSessionID();
					}

				} catch (SQLException e) {
					sessionID = 0;
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Bundle bundle = new Bundle(2);

				bundle.putInt("attributeMode", attributeMode);
				bundle.putInt("sessionID", sessionID);

				SessionDetailsViewActivity.setArguments(bundle);
				ft.replace(R.id.fragContainer, SessionDetailsViewActivity);
				Log.d(TAG, "addToBackStack:"
						+ SessionDetailsViewActivity.getTag());

				ft.addToBackStack(SessionDetailsViewActivity.getTag());
				ft.commit();
			}
		});
	}

	/**
	 * A field rather than a local, so the value survives between row clicks.
	 */
	int sessionID = 0;

	@Override
	public void onResume() {
		super.onResume();

		Log.d("SessionViewActivity", "resume");
		Log.d("SessionViewActivity", "resume - attributeMode::" + attributeMode);
		Log.d("SessionViewActivity", "resume - attributeValue::"
				+ attributeValue);
		// Reapplies the title on every return to this fragment, for example after popping back
		// from SessionFragment. Unlisted modes get "Program by Title".
		if (attributeMode == 15) {
			// ATTRIBUTEMODE_ATTRIBUTE
			((TixdevActivity) getActivity())
					.setActionBarTitle(attributeValue);
		} else if (attributeMode == 2 || attributeMode == 16 || attributeMode == 19 || attributeMode == 20) {
			((TixdevActivity) getActivity()).setActionBarTitle(venueName);
		} else if (attributeMode == 17) {
			((TixdevActivity) getActivity()).setActionBarTitle(selectedDate);
		} else if (attributeMode == 12) {
			((TixdevActivity) getActivity()).setActionBarTitle("Passes");
		} else if (attributeMode == -12) { // M&D
			((TixdevActivity) getActivity())
					.setActionBarTitle("Membership & Donations");
		} else {
			((TixdevActivity) getActivity()).setActionBarTitle("Program by Title");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	public void onDestroy() {

		// This fragment opens the cursor in setupList and closes it here, or when a new view
		// replaces it.
		if (cursor != null) {
			cursor.close();
		}

		System.gc();

		if (pd != null) {
			pd.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();

		if (pd != null) {
			pd.dismiss();
		}
	}

	private MyIndexerAdapter adapter;

	// Renders the session description column as HTML
	static final SimpleCursorAdapter.ViewBinder VIEW_BINDER = new SimpleCursorAdapter.ViewBinder() {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean result = false;
			try {
				if (columnIndex == cursor
						.getColumnIndex("sessionDesc")) {
					String tempString = cursor.getString(columnIndex);
	
					((MyTextView) view).setText(Html.fromHtml(tempString));
	
					result = true;
				}
			} catch (StringIndexOutOfBoundsException e) {
				Log.d("outbound exception", "columnIndex" + columnIndex);
			}
			return result;
		}
	};

	private void setupList() {

		String searchOptions = "";
		int offset = 0;
		Log.d("SessionViewActivity", "attributeMode::" + attributeMode);
		Log.d("SessionViewActivity", "sortAZ:::" + sortAZ);

		Log.d("SessionViewActivity", "Onclick list:::");

		if (attributeMode == 15) { // ATTRIBUTEMODE_ATTRIBUTE
			Bundle extras = getArguments();
			// The id is sent as decimal text, so attributeID 42 becomes "42"; venue modes do the
			// same with venueID.
			searchOptions = "" + extras.getInt("attributeID");

			Log.d("SessionViewActivity", "attributeID:::" + searchOptions);
		} else if (attributeMode == 2 || attributeMode == 16
				|| attributeMode == 20 || attributeMode == 19) { // VENUE
			Bundle extras = getArguments();
			searchOptions = "" + extras.getInt("venueID");

			Log.d("SessionViewActivity", "venueID:::" + searchOptions);

		} else if ((attributeMode == 18) || (attributeMode == 17) || (attributeMode == 11) || (attributeMode == 8)
				|| (attributeMode == 9) || (attributeMode == 13)) {
	
		} else if (attributeMode == 12) { // ATTRIBUTE_PASS
	
		}

		// Without this close, the cursor from an earlier query would stay open once the field is
		// reassigned.
		if (cursor != null) { // the rows of the view this one replaces
			cursor.close();
		}
		cursor = tixdev.sqliteManager.readSessionsFromDatabase(attributeMode,
				searchOptions, offset, sortAZ);

		// A null cursor or one with no rows skips adapter setup, so the list keeps whatever
		// adapter it had, which is none on the first call.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			if (cursor != null) {
				String[] from = { "sessionName",
						"sessionDesc",
						"sessionImageURL" };

				int[] to = { R.id.sessionName, R.id.sessionDesc,
						R.id.sessionImage };

				// Binds the three columns to the row views of session_view. Index sections come
				// from the "sortSessionName" column and the given letter string.
				adapter = new MyIndexerAdapter(getActivity(),
						R.layout.session_view, cursor,
						"sortSessionName", from,
						to, "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				adapter.setViewBinder(VIEW_BINDER);
				
				sessionViewList.setAdapter(adapter);
			}
		} else {
			// Modes 4 and 12 get their own message; every other mode, including 1, gets the
			// generic one.
			switch (attributeMode) {
			case 1: // Category Name Value
				noSessionsMsg = "No sessions matched your criteria.";
				break;
			case 4: // Today's Session
				noSessionsMsg = "There are no sessions on today.";
				break;
			case 12: // Passes
				noSessionsMsg = "There are no Passes.";
				break;
			default:
				noSessionsMsg = "No sessions matched your criteria.";
			}

			try {
				// Any failure while showing the toast is only printed.
				Toast toast = Toast.makeText(getActivity(), noSessionsMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
