/*
 * Lists venues from the local SQLite manager and changes its behaviour with the "attributeMode"
 * argument. onActivityCreated reads the arguments, finds the ListView and calls setupList, which
 * runs the query and picks one of three adapters before the row click listener is attached. In
 * mode 1 the list becomes a multi-select picker: the chosen IDs live in the static selectedVenues
 * list, which is filled from the database, shown by VIEW_BINDER, changed by row taps and written
 * back by the Done menu item. Modes 16 and 19 open a session list for the tapped venue, and other
 * modes open a venue details screen. Mode 19 also groups rows under distance headers through
 * VenuesByDateAdapter and asks for the device location.
 */
package com.synerel.sff12.venue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.CustomTypefaceSpan;
import com.synerel.sff12.MyLocation;
import com.synerel.sff12.ProgramSearchFragment;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.adapter.MyIndexerAdapter;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.mywidgets.AutoResizeTextView;
import com.synerel.sff12.mywidgets.MyTextView;
import com.synerel.sff12.session.SessionListByDateFragment;

import java.util.ArrayList;

/**
 * The tixdev and pd fields used below are not declared here, so they are inherited from
 * BaseFragment.
 */
public class VenueViewFragment extends BaseFragment {

	private static final String TAG = VenueViewFragment.class.getSimpleName();
	private ListView venueViewList;
    /**
     * Rows behind whichever adapter is current. setupList closes the previous cursor before
     * replacing it, and onDestroy closes the last one.
     */
    private Cursor cursor;
	int itemsPerPage = 15;
	/**
	 * 1 selects venues for a search, 16 and 19 open sessions (19 also groups by distance), and any
	 * other value opens venue details.
	 */
	int attributeMode;
	MyLocation myLocation = new MyLocation();
	boolean loadingMore = false;
	/**
	 * Read from the arguments, but setupList declares its own local sortAZ, so the query order
	 * there depends only on attributeMode.
	 */
	Boolean sortAZ = false;
	/**
	 * Passed to the venue query; false selects the "Dining Delights" title when the mode is not 1,
	 * 16 or 19. It falls back to true when the arguments can't be read.
	 */
	Boolean isFestivalVenue = true;

	/**
	 * Used only in mode 19; the other modes use the indexer adapter.
	 */
	private VenuesByDateAdapter adapter2;

	/**
	 * Binder for mode 1 rows that takes over only the "selected" column. It ticks the box when the
	 * row's venueID is in selectedVenues rather than using the stored value, so unsaved taps
	 * survive view recycling. Returning true skips the default binding; every other column returns
	 * false and binds normally.
	 */
	static final SimpleCursorAdapter.ViewBinder VIEW_BINDER = new SimpleCursorAdapter.ViewBinder() {
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			try {
				if (columnIndex == cursor.getColumnIndex("selected")) {

					CheckBox c = (CheckBox) view.findViewById(R.id.venueCheck);
					c.setChecked(true);

					// For example, with selectedVenues holding [12], only the row whose venueID is
					// 12 shows ticked.
					if (selectedVenues.contains(cursor.getInt(cursor.getColumnIndex("venueID")))) {
						c.setChecked(true);
					} else {

						c.setChecked(false);
					}
					// The first row is the "all venues" entry: checked only when nothing else is selected
					if (cursor.isFirst()) {
						Log.d(TAG, "cursor.isFirst::" + selectedVenues.toString() + "selectedVenues.size()" + selectedVenues.size());
						CheckBox c1 = (CheckBox) view.findViewById(R.id.venueCheck);
						if (selectedVenues.size() <= 0) {
							c1.setChecked(true);
						} else {

							c1.setChecked(false);

						}

					}

					return true;
				}
			} catch (StringIndexOutOfBoundsException e) {
				Log.d("outbound exception", "columnIndex" + columnIndex);

			}
			return false;

		}
	};

	/**
	 * Binder for the other modes, used when a location request started: it appends the distance
	 * from the stored device coordinates to the city, so a distance of 3.2 shows as "City
	 * (3.2Kms)". If latitude or longitude is null or not a number, parseDouble throws and the
	 * inner catch shows the city alone.
	 */
	static final SimpleCursorAdapter.ViewBinder VIEW_BINDER2 = new SimpleCursorAdapter.ViewBinder() {
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			try {
				if (columnIndex == cursor.getColumnIndex("city")) {

					AutoResizeTextView city = (AutoResizeTextView) view.findViewById(R.id.city);
					Log.d(TAG, "latitude::" + cursor.getString(cursor.getColumnIndex("latitude")) + "longitude::" + cursor.getString(cursor.getColumnIndex("longitude")) + " - venueName:::"
							+ cursor.getString(cursor.getColumnIndex("venueName")));
					try {
						// The device coordinates are the static values written by locationResult
						// when a fix arrives.
						float distance = TixdevApplication.distance2(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))), Double.parseDouble(cursor.getString(cursor
								.getColumnIndex("longitude"))), TixdevApplication.latitude, TixdevApplication.longitude);
						city.setText(cursor.getString(cursor.getColumnIndex("city")) + " (" + distance + "Kms)");

					} catch (Exception e) {
						city.setText(cursor.getString(cursor.getColumnIndex("city")));
						e.printStackTrace();
					}

					return true;
				}
			} catch (StringIndexOutOfBoundsException e) {
				Log.d("outbound exception", "columnIndex" + columnIndex);

			}
			return false;

		}
	};
	private MyIndexerAdapter adapter;

	/**
	 * Runs each time the menu is prepared and re-reads attributeMode from the arguments. There is
	 * no catch here, unlike onActivityCreated, so the arguments must be set.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Bundle extras = getArguments();
		attributeMode = extras.getInt("attributeMode");
		if (attributeMode == 1) {

			// In mode 1 the two right-hand action items become Cancel and Done, and both return to
			// a new search fragment.
			MenuItem cancel = menu.findItem(R.id.action_btnRight1);
			SpannableStringBuilder menuText = new SpannableStringBuilder("Cancel");
			menuText.setSpan(new CustomTypefaceSpan("", TixdevApplication.FONT_BOLD), 0, menuText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			cancel.setEnabled(true);
			cancel.setVisible(true);
			cancel.setTitle(menuText);

			// Cancel writes nothing. The next mode 1 setupList reloads selectedVenues from the
			// database, so taps made since the last Done are dropped.
			cancel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					ProgramSearchFragment programSearchFragment = new ProgramSearchFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragContainer, programSearchFragment);
					fragmentTransaction.addToBackStack(TAG);
					fragmentTransaction.commit();
					return true;
				}
			});

			MenuItem done = menu.findItem(R.id.action_btnRight2);
			SpannableStringBuilder menuText2 = new SpannableStringBuilder("Done");
			// The span end of 4 matches the length of "Done".
			menuText2.setSpan(new CustomTypefaceSpan("", TixdevApplication.FONT_BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			done.setEnabled(true);
			done.setVisible(true);
			done.setTitle(menuText2);

			done.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					ProgramSearchFragment programSearchFragment = new ProgramSearchFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					// Clearing first and then writing each ID leaves the database marking exactly
					// the IDs now in the list.
					tixdev.sqliteManager.clearAllSelectedVenues();
					for (int i = 0; i < selectedVenues.size(); i++) {
						Log.d(TAG, "selectedVenues.get(i):::" + selectedVenues.get(i));
						tixdev.sqliteManager.setSelectedVenue(selectedVenues.get(i));
					}
					// ArrayList.toString gives "[3, 7]" for IDs 3 and 7; stripping the brackets
					// leaves "3, 7", with the comma and space kept.
					TixdevApplication.searchVenueValues = selectedVenues.toString().replace("[", "").replace("]", "");

					fragmentTransaction.replace(R.id.fragContainer, programSearchFragment);
					fragmentTransaction.addToBackStack(TAG);
					fragmentTransaction.commit();
					return true;
				}
			});

		}

		// The mode checks come before isFestivalVenue, so the festival flag only matters for modes
		// other than 1, 16 and 19. onResume repeats the same rules.
		if (attributeMode == 1) {
			((TixdevActivity) getActivity()).setActionBarTitle("Search");
		} else if (attributeMode == 16) {
			((TixdevActivity) getActivity()).setActionBarTitle("Browse by Venue");
		} else if (attributeMode == 19) {
			((TixdevActivity) getActivity()).setActionBarTitle("Venues");
		} else if (!isFestivalVenue) {
			((TixdevActivity) getActivity()).setActionBarTitle("Dining Delights");
		} else {
			((TixdevActivity) getActivity()).setActionBarTitle("Venues");
		}

	}

	/**
	 * Static, so one selection is shared by every instance of this fragment and is readable from
	 * the static VIEW_BINDER. It holds Integer IDs, which is why removals cast to Integer:
	 * remove(int) would remove by index instead.
	 */
	private static ArrayList<Integer> selectedVenues = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call the fragment's options menu callbacks, including onPrepareOptionsMenu,
		// are not invoked.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.venue_view_list, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle extras = getArguments();
		// getInt returns 0 for a missing key, but null arguments throw here; the catch then falls
		// back to mode 0 and festival venues.
		try {
			attributeMode = extras.getInt("attributeMode");
			isFestivalVenue = extras.getBoolean("isFestivalVenue");
		} catch (Exception e) {
			attributeMode = 0;
			isFestivalVenue = true;
		}
		try {
			sortAZ = extras.getBoolean("sortAZ");
			Log.d(TAG, "sortAZ" + sortAZ);
		} catch (Exception e) {
			sortAZ = false;

		}

		venueViewList = (ListView) getView().findViewById(R.id.venue_view_list);

		Log.d(TAG, attributeMode + "");

		// setupList relies on attributeMode, isFestivalVenue and venueViewList all being set
		// above.
		setupList();

		// The divider is a horizontal gradient through three colours, drawn right to left.
		int[] colors = { getResources().getColor(R.color.listDeividerLeft), getResources().getColor(R.color.listDeivider), getResources().getColor(R.color.listDeividerRight) };
		venueViewList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		venueViewList.setDividerHeight(TixdevApplication.listDeividerHeight);

		venueViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				Log.d(TAG, "Position(onItemClick)::" + position);
				// For a cursor-backed adapter the item is the shared cursor moved to this row, so
				// the reads below take values from the tapped row.
				Cursor item = (Cursor) venueViewList.getItemAtPosition(position);
				if (item != null) {

					int venueID = item.getInt(item.getColumnIndex("venueID"));
					Log.d(TAG, "venueID ::" + venueID);
					String venueName = item.getString(item.getColumnIndex("venueName"));
					String city = item.getString(item.getColumnIndex("city"));
					String pinIcon = item.getString(item.getColumnIndex("pinIcon"));
					String category = item.getString(item.getColumnIndex("category"));

					// The 1 is only an initial capacity; the bundle grows as more values are put
					// in.
					Bundle bundle = new Bundle(1);
					bundle.putInt("attributeMode", attributeMode);
					bundle.putInt("venueID", venueID);
					bundle.putString("venueName", venueName);
					bundle.putString("city", city);
					bundle.putString("pinIcon", pinIcon);
					bundle.putString("category", category);

					Log.d(TAG, "venueName: " + venueName + " - city: " + city + " - pinIcon:" + pinIcon + " - attributeMode:" + attributeMode);

					// Both session modes pass sortAZ false to the session list.
					if (attributeMode == 16 || attributeMode == 19) {
						bundle.putBoolean("sortAZ", false);
						Fragment sessionViewActivity = new SessionListByDateFragment();
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						sessionViewActivity.setArguments(bundle);
						fragmentTransaction.replace(R.id.fragContainer, sessionViewActivity);
						Log.d(TAG, "addToBackStack:" + sessionViewActivity.getTag());
						// A fragment that has not been added yet has a null tag, so this back
						// stack entry is unnamed.
						fragmentTransaction.addToBackStack(sessionViewActivity.getTag());
						fragmentTransaction.commit();

					} else if (attributeMode == 1) {
						// The box's state before the tap decides the action: ticked removes this
						// ID and unticked adds it. The box is flipped at the end.
						CheckBox c = (CheckBox) view.findViewById(R.id.venueCheck);

						Log.d(TAG, "position:" + position);
						if (c.isChecked()) {
							// The Integer cast selects remove(Object), which matches by value
							// rather than by index.
							selectedVenues.remove((Integer) venueID);

						} else {

							// Tapping position 1 unticks every box and empties selectedVenues.
							if (position == 1) {
								Log.d(TAG, "select all");
								for (int i = 1; i < venueViewList.getCount(); i++) {
									Log.d(TAG, "position::" + i + "");
									try {
										// getChildAt takes an index among the visible children, so
										// the position is offset by the first visible one.
										// Off-screen rows give null and their exception is caught,
										// which leaves them to VIEW_BINDER when they scroll back
										// in.
										CheckBox cb = (CheckBox) venueViewList.getChildAt(i - venueViewList.getFirstVisiblePosition()).findViewById(R.id.venueCheck);
										cb.setChecked(false);
										selectedVenues.clear();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {

								// Picking any other venue unticks row 1 when it is on screen.
								try {
									CheckBox cb = (CheckBox) venueViewList.getChildAt(1 - venueViewList.getFirstVisiblePosition()).findViewById(R.id.venueCheck);
									cb.setChecked(false);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							// The add happens in both branches above, so after clearing, the
							// chosen venue is the only one selected; "ALL" (venue ID 0) leaves
							// none selected, which means no venue filter.
							if (venueID != 0)
								selectedVenues.add((Integer) venueID);

						}
						// Flipping after the list update keeps the box in step with selectedVenues
						// for this row.
						c.setChecked(!c.isChecked());

					} else {

						// Details mode copies the whole row into the bundle, so the details screen
						// does not query the venue again.
						String address = item.getString(item.getColumnIndex("address"));
						String state = item.getString(item.getColumnIndex("state"));
						String latitude = item.getString(item.getColumnIndex("latitude"));
						String longitude = item.getString(item.getColumnIndex("longitude"));

						String phone = item.getString(item.getColumnIndex("phone"));

						String website = item.getString(item.getColumnIndex("website"));
						String venueImageURL = item.getString(item.getColumnIndex("venueImageURL"));
						String v_desc = item.getString(item.getColumnIndex("v_desc"));
						String transportInfo = item.getString(item.getColumnIndex("transportInfo"));
						String access = item.getString(item.getColumnIndex("access"));
						String offer = item.getString(item.getColumnIndex("offer"));

						bundle.putString("address", address);
						bundle.putString("state", state);
						bundle.putString("latitude", latitude);
						bundle.putString("longitude", longitude);

						bundle.putString("phone", phone);

						bundle.putString("website", website);
						bundle.putString("venueImageURL", venueImageURL);
						bundle.putString("v_desc", v_desc);
						bundle.putString("transportInfo", transportInfo);
						bundle.putString("access", access);
						bundle.putString("offer", offer);

						Log.d(TAG, "Replace to venueDetails");
						VenueDetailsViewFragment2 venueDetailsViewActivity = new VenueDetailsViewFragment2();
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						venueDetailsViewActivity.setArguments(bundle);
						Log.d(TAG, "addToBackStack:" + venueDetailsViewActivity.getTag());
						fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						fragmentTransaction.replace(R.id.fragContainer, venueDetailsViewActivity);
						fragmentTransaction.addToBackStack(TAG);
						fragmentTransaction.commit();
						// Runs the committed replace right away instead of waiting for the main
						// thread to process it.
						getFragmentManager().executePendingTransactions();

					}

				}
			}
		});

	}

	/**
	 * Reapplies the title rules when the fragment comes back to the foreground, for example after
	 * popping back from a session or details screen.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (attributeMode == 1) {
			((TixdevActivity) getActivity()).setActionBarTitle("Search");
		} else if (attributeMode == 16) {
			((TixdevActivity) getActivity()).setActionBarTitle("Browse by Venue");
		} else if (attributeMode == 19) {
			((TixdevActivity) getActivity()).setActionBarTitle("Venues");
		} else if (!isFestivalVenue) {
			((TixdevActivity) getActivity()).setActionBarTitle("Dining Delights");
		} else {
			((TixdevActivity) getActivity()).setActionBarTitle("Venues");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing the inherited progress dialog here keeps it from staying on screen after the
		// fragment leaves.
		if (pd != null) {
			pd.dismiss();
		}

	}

	@Override
	public void onDestroy() {

		// The cursor is closed only here or when setupList replaces it, so it stays open while the
		// list shows.
		if (pd != null) {
			pd.dismiss();
		}
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	/**
	 * Queries venues with offset 0 and an empty search option, in A–Z order except in mode 19, and
	 * then attaches the adapter for the current mode.
	 */
	private void setupList() {
		String searchOption = "";
		int offset = 0;
		Boolean sortAZ = true;
		if (attributeMode == 19) {
			sortAZ = false;
		}
		if (cursor != null) { // the rows of the view this one replaces
			cursor.close();
		}
		cursor = tixdev.sqliteManager.readVenuesFromDatabase(attributeMode, searchOption, offset, sortAZ, isFestivalVenue);
		if (cursor != null) {

			// Mode 1 copies each row whose "selected" column is 1 into selectedVenues and then
			// rewinds for the adapter. For example, rows (4, 1), (9, 0) and (11, 1) give [4, 11].
			if (attributeMode == 1) {
				selectedVenues.clear();
				try {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						if (cursor.getInt(cursor.getColumnIndex("selected")) == 1) {
							selectedVenues.add(cursor.getInt(cursor.getColumnIndex("venueID")));
							Log.d(TAG, cursor.getInt(cursor.getColumnIndex("venueID")) + " - selected::" + cursor.getInt(cursor.getColumnIndex("selected")));

						}

						cursor.moveToNext();
					}
					cursor.moveToFirst();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Log.d(TAG, "attributeMode:" + attributeMode);
			if (attributeMode == 1) {
				String[] from = new String[] { "venueName", "selected" };
				int[] to = new int[] { R.id.venueName, R.id.venueCheck };
				Log.d(TAG, "attributeMode == 1:" + attributeMode);
				adapter = new MyIndexerAdapter(getActivity(), R.layout.venue_view_check, cursor, "venueName", from, to, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				adapter.setViewBinder(VIEW_BINDER);
			} else if (attributeMode == 19) {
				// If a location request started, the database location is updated. Otherwise the
				// user is offered the system location settings, and the list is built either way.
				if (findCurrentLocation()) {
					tixdev.sqliteManager.updateCurrentLoc();

				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(getString(R.string.gps_network_not_enabled));
					dialog.setPositiveButton(getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							getActivity().startActivity(myIntent);
						}
					});
					// The button has an empty handler, so it only closes the dialog.
					dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					});
					dialog.show();

				}
				String[] from = new String[] { "venueName", "city" };
				adapter2 = new VenuesByDateAdapter(getActivity(), cursor, R.layout.venue_view, from, new int[] { R.id.venueName, R.id.city });
			} else {

				String[] from = new String[] { "venueName", "city", "venueThumbURL" };
				int[] to = new int[] { R.id.venueName, R.id.city, R.id.venueImage };
				// This index alphabet puts "1" before A–Z, unlike the mode 1 adapter.
				adapter = new MyIndexerAdapter(getActivity(), R.layout.venue_view, cursor, "venueName", from, to, "1ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				// Without a location request the default binding shows the plain city text.
				if (findCurrentLocation()) {
					Log.d(TAG, "Find current location is true: setup  adapter");
					adapter.setViewBinder(VIEW_BINDER2);
				}
			}

			if (adapter == null) {
				Log.d(TAG, "adapter is null");
			}
			if (venueViewList == null) {
				Log.d(TAG, "venueViewList is null");
			}
			// Only mode 19 fills adapter2; every other mode fills adapter.
			if (attributeMode == 19) {
				venueViewList.setAdapter(adapter2);
			} else {
				venueViewList.setAdapter(adapter);
			}
		}
	}

	/**
	 * Returns what getLocation reports. Any exception is logged and returned as false, so callers
	 * treat it like having no location source.
	 */
	private Boolean findCurrentLocation() {
		Boolean result;
		try {

			result = myLocation.getLocation(getActivity(), locationResult);
		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}
		Log.d(TAG, "result" + result);
		return result;
	}

	/**
	 * Stores each non-null fix in the static coordinates read by the distance code; a null fix
	 * leaves the earlier values in place.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

		@Override
		public void gotLocation(Location location) {
			if (location != null) {
				String latLon = location.getLatitude() + "," + location.getLongitude();
				TixdevActivity.location = location;
				TixdevApplication.latitude = location.getLatitude();
				TixdevApplication.longitude = location.getLongitude();
			}
		}
	};

	/**
	 * Cursor adapter for mode 19 with two row types. A header layout starts each run of
	 * consecutive rows sharing the same "distance" value, and a plain row continues it. It is an
	 * inner class, so it reads attributeMode, cursor and getActivity from the fragment.
	 */
	public class VenuesByDateAdapter extends android.support.v4.widget.SimpleCursorAdapter {

		private static final int VIEW_TYPE_GROUP_START = 0;
		private static final int VIEW_TYPE_GROUP_CONT = 1;
		/**
		 * There are two view types, numbered 0 and 1, and ListView needs the count to cover them.
		 */
		private static final int VIEW_TYPE_COUNT = VIEW_TYPE_GROUP_CONT + 1;
		LayoutInflater mInflater;
		Session[] sessions = null;
		private ArrayList<Session> myList = null;
		Cursor currentCursor;

		public VenuesByDateAdapter(Context context, Cursor cur, int textViewResourceId, String[] from, int[] to) {
			super(context, textViewResourceId, cur, from, to);
			currentCursor = cur;
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		/**
		 * Row 0 is always a header. For example, distance values "1", "1", "2" give types 0, 1 and
		 * 0.
		 */
		@Override
		public int getItemViewType(int position) {
			int nViewType = VIEW_TYPE_GROUP_START;

			if (position == 0) {
				nViewType = VIEW_TYPE_GROUP_START;
			} else {
				boolean bNewGroup = isNewGroup(currentCursor, position);
				if (bNewGroup) {
					nViewType = VIEW_TYPE_GROUP_START;
				} else {
					nViewType = VIEW_TYPE_GROUP_CONT;
				}
			}

			return nViewType;
		}

		/**
		 * Overrides the parent's binding entirely and positions the cursor itself. The view type
		 * is computed as in getItemViewType, so a recycled convertView already has the matching
		 * layout.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			currentCursor.moveToPosition(position);
			int nViewType = VIEW_TYPE_GROUP_START;

			if (position == 0) {
				nViewType = VIEW_TYPE_GROUP_START;
			} else {
				boolean bNewGroup = isNewGroup(currentCursor, position);
				if (bNewGroup) {
					nViewType = VIEW_TYPE_GROUP_START;
				} else {
					nViewType = VIEW_TYPE_GROUP_CONT;
				}
			}

			View view = convertView;

			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (nViewType == VIEW_TYPE_GROUP_START) {
					// A null parent means the layout's root layout parameters are dropped and the
					// list supplies its own.
					view = vi.inflate(R.layout.venue_view_header, null);
				} else {
					view = vi.inflate(R.layout.venue_view, null);
				}

			}

			// Both layouts are filled by one code path, and the null checks skip any view a layout
			// lacks.
			AutoResizeTextView cityView = (AutoResizeTextView) view.findViewById(R.id.city);
			if (cityView != null) {
				// the city alone, for a venue whose distance can't be worked out
				cityView.setText(currentCursor.getString(currentCursor.getColumnIndex("city")));
				// Column indices come from the fragment's cursor, which setupList passed in as
				// currentCursor, so they match.
				if (currentCursor.getString(cursor.getColumnIndex("latitude")) != null && currentCursor.getString(cursor.getColumnIndex("longitude")) != null) {

					try {
						float distance = TixdevApplication.distance2(Double.parseDouble(currentCursor.getString(cursor.getColumnIndex("latitude"))), Double.parseDouble(currentCursor.getString(cursor
								.getColumnIndex("longitude"))), TixdevApplication.latitude, TixdevApplication.longitude);
						cityView.setText(currentCursor.getString(currentCursor.getColumnIndex("city")) + " (" + distance + "Kms)");

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			AutoResizeTextView nameView = (AutoResizeTextView) view.findViewById(R.id.venueName);
			if (nameView != null) {
				try {
					nameView.setText(currentCursor.getString(currentCursor.getColumnIndex("venueName")));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			MyTextView headerView = (MyTextView) view.findViewById(R.id.venueHeader);
			if (headerView != null) {

				// Header rows show the raw distance text that isNewGroup groups by.
				if (attributeMode == 19) {
					headerView.setText(currentCursor.getString(currentCursor.getColumnIndex("distance")));
				}
			}
			return view;
		}

		/**
		 * Compares the "distance" of this row with the previous row, treating null as empty, so
		 * two null rows fall into one group. It moves the cursor back to position afterwards
		 * because getView reads the current row next. It returns false outside mode 19 and for
		 * position 0.
		 */
		private boolean isNewGroup(Cursor cursor, int position) {
			Log.d(TAG, "cursor.count::" + cursor.getCount());
			Log.d(TAG, "position" + position);
			if (position > 0 && cursor != null) {
				String startGroup;
				String endGroup;

				if (attributeMode == 19) {

					cursor.moveToPosition(position);
					startGroup = cursor.getString(cursor.getColumnIndex("distance"));
					if (startGroup == null)
						startGroup = "";
					Log.d(TAG, "startGroup" + startGroup);
					cursor.moveToPosition(position - 1);
					endGroup = cursor.getString(cursor.getColumnIndex("distance"));
					if (endGroup == null)
						endGroup = "";
					cursor.moveToPosition(position);

					if (!startGroup.contentEquals(endGroup)) {
						return true;
					}
				}

			}
			return false;
		}
	}
}
