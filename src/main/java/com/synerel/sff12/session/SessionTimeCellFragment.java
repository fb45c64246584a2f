/*
 * Lists every showing of one session name, with its date, time and venue. onActivityCreated reads
 * the mode and sessionName from the arguments and calls setupList, which queries
 * readSessionsFromDatabase in mode 7 with that name and binds the rows. Tapping a row opens
 * SessionFragment for that row's sessionID. Between onResume and onPause, a receiver for
 * TixdevApplication.ACTION_NEW_NEWS is registered, and each broadcast calls setupList again, which
 * closes the old cursor.
 */
package com.synerel.sff12.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The Fragment that shows the session times list for a session name.
 */
public class SessionTimeCellFragment extends BaseFragment {

	private final static String TAG = SessionTimeCellFragment.class
			.getSimpleName();

	private ListView sessionTimeList;
	private Cursor cursor;
	int itemsPerPage = 15;

	boolean loadingMore = false;

	/**
	 * Static, so it is shared by all instances; both onActivityCreated and setupList overwrite it
	 * from the arguments.
	 */
	static String searchOption = "";

	/**
	 * The binder joins the date and time templates into one pattern, so a stored time of 19:30
	 * shows as "7:30 PM" after the weekday, day, month and year.
	 */
	private static final String timeTemplate = "h:mm aaa";
	private static final String dateTemplate = "EEE dd MMM yyyy";

	int attributeMode;

	/**
	 * Parses the database's "yyyy-MM-dd HH:mm:ss" text. It is static, so all instances share one
	 * parser.
	 */
	static SimpleDateFormat curFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.session_time_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle extras = getArguments();

		try {
			// Requested Page
			attributeMode = extras.getInt("attributeMode");
			searchOption = extras.getString("sessionName");
			Log.d(TAG, "searchOption" + searchOption);
		} catch (Exception e) {
			Log.d(TAG, "Error 5");
			// Falls back to mode 0 when the arguments can't be read; that mode is what the row
			// click passes on.
			attributeMode = 0;
		}
		sessionTimeList = (ListView) getView().findViewById(
				R.id.session_time_list);

		setupList();

		// Click event for single list row
		sessionTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {

				SessionFragment SessionDetailsViewActivity = new SessionFragment();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();

				Cursor cursor = (Cursor) sessionTimeList
						.getItemAtPosition(position);

				// Unlike the A-Z list, the session id is read straight from the row's own column,
				// so no name lookup is needed.
				int sessionID = cursor.getInt(cursor
						.getColumnIndex("sessionID"));

				Bundle bundle = new Bundle(1);

				bundle.putInt("attributeMode", attributeMode);
				bundle.putInt("sessionID", sessionID);

				SessionDetailsViewActivity.setArguments(bundle);
				ft.replace(R.id.fragContainer, SessionDetailsViewActivity);
				Log.d(TAG, "addToBackStack:"
						+ SessionDetailsViewActivity.getTag());
				// The entry is named with this class's TAG, not the new fragment's tag.
				ft.addToBackStack(TAG);
				ft.commit();
			}
		});
	}

	private SessionTimeReceiver receiver = null;

	@Override
	public void onResume() {
		super.onResume();
		// The null check keeps the receiver from being registered twice. onPause unregisters it
		// and resets it to null, so the next onResume registers a fresh one.
		if (receiver == null) {
			receiver = new SessionTimeReceiver();
			Log.d(TAG, "register receiver");
			getActivity().registerReceiver(receiver,
					new IntentFilter(TixdevApplication.ACTION_NEW_NEWS));
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (receiver != null) {
			Log.d(TAG, "unregister receiver");
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void setupList() {

		String searchOptions = "";
		int offset = 0;
		Boolean sortAZ = false;

		customerWishlist = tixdev.sqliteManager.returnSessionWishlist();

		searchOption = getArguments().getString("sessionName");
		searchOptions = searchOption;

		if (cursor != null) // the rows shown until now
			cursor.close();
		// The query always uses mode 7, offset 0 and sortAZ false, whatever attributeMode holds.
		// The name from the arguments is the search string.
		cursor = tixdev.sqliteManager.readSessionsFromDatabase(
				7, searchOptions, offset,
				sortAZ);

		// Each row shows the session's date and time, and its venue.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.session_time_cell, cursor,
				new String[] { "sessionDateTime", "venueName" }, new int[] { R.id.sessionTime, R.id.venueName });
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Returning false for venueName leaves it to the adapter's default text binding.
				if (columnIndex != cursor.getColumnIndex("sessionDateTime"))
					return false;
				try {
					((TextView) view).setText(DateFormat.format(dateTemplate + " " + timeTemplate,
							curFormater.parse(cursor.getString(columnIndex))));
				} catch (ParseException e) {
					Log.d(TAG, "Error 2");
				}
				// Returns true even when parsing fails, so the view keeps its previous text
				// instead of showing the raw value.
				return true;
			}
		});
		sessionTimeList.setAdapter(adapter);
	}

	// Reloads the list when new data is broadcast
	class SessionTimeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "refresh the list");
			// Rebuilds the adapter from a new query; setupList closes the cursor it replaces.
			setupList();
		}
	}
}
