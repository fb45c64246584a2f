/*
 * Provides a search form whose list rows are Date, Venue and then each search attribute from the
 * SQLite manager, each paired with its current selection or an "All" placeholder. Tapping a row
 * saves the typed keyword and replaces this screen with a picker: a calendar, the venue list or an
 * attribute list. Selections persist in the database and in static TixdevApplication fields, so a
 * new instance rebuilds the rows through setupList when the user comes back. The Clear menu item
 * wipes that state and reloads a fresh instance. The Search menu item joins attribute names and
 * selected values into comma-separated strings and opens SessionListByDateFragment with them.
 * setupList must have run before Search is pressed, because it fills listOfAttributes and
 * searchValues.
 */
package com.synerel.sff12;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.mywidgets.MyButton;
import com.synerel.sff12.mywidgets.MyEditText;
import com.synerel.sff12.mywidgets.MyTextView;
import com.synerel.sff12.session.SessionListByDateFragment;
import com.synerel.sff12.venue.VenueViewFragment;

import java.util.ArrayList;

public class ProgramSearchFragment extends BaseFragment {

	ListView programlist;
	int attributeMode;
	/**
	 * This field is filled by setupList and read by the Search handler. It can stay null if the
	 * manager returns null.
	 */
	ArrayList<String> listOfAttributes;
	/**
	 * This holds the venues passed in through the fragment arguments. setupList resets it to ""
	 * when reading the arguments throws.
	 */
	private String selectedVenues = "";
	
	/**
	 * searchAttributes and searchValues are parallel, one entry per list row: index 0 is Date,
	 * index 1 is Venue, and index i+2 is listOfAttributes[i].
	 */
	ArrayList<String> searchAttributes = new ArrayList<String>();
	ArrayList<String> searchValues = new ArrayList<String>();
	/**
	 * This list gains an entry only for attributes that have a selection, so its indexes do not
	 * line up with the rows.
	 */
	ArrayList<String> searchAttributeIDs = new ArrayList<String>();
	private EditText keyword;
	static String TAG = "ProgramSearchFragment";
    MyButton btnSearch, btnClear;
    MenuItem item1, item2;
    /**
     * Both menu handlers overwrite this shared transaction field before committing.
     */
    FragmentTransaction transaction;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set here and again in onActivityCreated and onResume, so it also reads
        // "Search" after the back stack pops.
        setHasOptionsMenu(true);
        ((TixdevActivity)getActivity()).setActionBarTitle("Search");
        return inflater.inflate(R.layout.program_search, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The shared menu's right-hand item is reused as Clear. Its title is shown in bold by
        // spanning the whole string with the app's bold font.
        item1 = menu.findItem(R.id.action_btnRight1);
        SpannableStringBuilder clearTitle = new SpannableStringBuilder("Clear");
        clearTitle.setSpan(new CustomTypefaceSpan("", TixdevApplication.FONT_BOLD), 0, clearTitle.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        item1.setTitle(clearTitle);
        item1.setEnabled(true);
        item1.setVisible(true);

        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Clear empties the stored selections and the app-wide keyword, date and venue
                // state. It then replaces this screen with a fresh instance, so setupList rebuilds
                // every row as "All".
                tixdev.sqliteManager.clearAllSelectedAttributes();
                tixdev.sqliteManager.clearAllSelectedVenues();
                TixdevApplication.searchKeywordValue = "";
                TixdevApplication.searchDateValues = "";
                TixdevApplication.searchDateArr.clear();
                TixdevApplication.searchVenueValues = "";
                // Replacing this screen with a fresh instance means the new view is built from the
                // state just cleared. The replace goes to the back stack, so Back still returns to
                // the previous search screen.
                ProgramSearchFragment newProgramSearchFragment = new ProgramSearchFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragContainer, newProgramSearchFragment);
                transaction.addToBackStack(TAG);
                transaction.commit();
                return true;
            }
        });

        SpannableStringBuilder searchTitle = new SpannableStringBuilder("Search");
        searchTitle.setSpan(new CustomTypefaceSpan("", TixdevApplication.FONT_BOLD), 0, searchTitle.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        item2 = menu.findItem(R.id.action_btnRight2);
        item2.setTitle(searchTitle);
        item2.setEnabled(true);
        item2.setVisible(true);

        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String searchAtts = "";
                String searchValue = "";
                // The keyword is copied into static state so later screens and a future instance
                // of this screen can read it.
                EditText keyword = (EditText) getView().findViewById(R.id.keyword);
                TixdevApplication.searchKeywordValue = keyword.getText().toString();
                Log.d(TAG, "search keyword:" + TixdevApplication.searchKeywordValue);
                Log.d(TAG, "venue value:" + TixdevApplication.searchVenueValues);
                Log.d(TAG, "date value:" + TixdevApplication.searchDateValues);

                // For example, with attributes [A, B] and searchValues [All Days, All, [x, y],
                // All], this loop yields searchAtts "A,B" and searchValue "[x, y],All". Each value
                // keeps its list brackets, and entries are separated by "," with no trailing
                // comma.
                for(int i=0; i < listOfAttributes.size(); i++) {
                        if(i == listOfAttributes.size()-1) {
                            searchAtts = searchAtts + listOfAttributes.get(i);
                        }else {
                            searchAtts = searchAtts + listOfAttributes.get(i) + ",";
                        }
                    // the first two rows of searchValues are Date and Venue
                    if(i == listOfAttributes.size()-1) {
                        searchValue = searchValue + searchValues.get(i+2);
                    }else {
                        searchValue = searchValue + searchValues.get(i+2) + ",";
                    }
                }

                Log.d(TAG, "searchAtts::" + searchAtts);
                Log.d(TAG, "searchValue::" + searchValue);
                Log.d(TAG, "searchAttributeIDs:::" + searchAttributeIDs.toString().replace("[", "").replace("]", ""));

                // The soft keyboard opened for the keyword field is hidden before the results
                // screen is shown.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                SessionListByDateFragment searchResultsActivity = new SessionListByDateFragment();
                // The constructor argument is only an initial capacity, so the bundle still holds
                // all four entries put into it.
                Bundle b = new Bundle(2);
                b.putString("selectedVenues", selectedVenues);
                b.putString("searchAtts", searchAtts);
                b.putString("searchValue", searchValue);
                // On this screen attributeMode is always 1, as set in onActivityCreated.
                b.putInt("attributeMode", attributeMode);
                Log.d(TAG, "attributeMode:" + attributeMode);
                transaction = getFragmentManager().beginTransaction();
                searchResultsActivity.setArguments(b);
                transaction.replace(R.id.fragContainer, searchResultsActivity);
                transaction.addToBackStack(TAG);
                transaction.commit();
                return true;
            }
        });

        super.onPrepareOptionsMenu(menu);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The mode is fixed to 1 here whatever arguments the fragment received, and it is
        // forwarded to every picker and to the results screen.
        attributeMode = 1;

		programlist = (ListView) getView().findViewById(R.id.searchList);		
        programlist.setCacheColorHint(Color.TRANSPARENT);
        ((TixdevActivity)getActivity()).setActionBarTitle("Search");

        // The field is kept because the row-click listener and onResume both read and write its
        // text.
        keyword = (MyEditText) getView().findViewById(R.id.keyword);
        keyword.setText(TixdevApplication.searchKeywordValue);
		
        programlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                // The keyword is saved before any picker opens, so onResume or a new instance can
                // restore it after the user comes back.
                TixdevApplication.searchKeywordValue = keyword.getText().toString();

                // Row 0 is Date and opens the calendar. Row 1 is Venue and opens the festival
                // venue list.
                if (position == 0) {
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("attributeMode",attributeMode);
                    SimpleCalendarViewFragment simpleCalendarViewActivity = new SimpleCalendarViewFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    simpleCalendarViewActivity.setArguments(bundle);
                    transaction.replace(R.id.fragContainer,simpleCalendarViewActivity);
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                }else if (position == 1) {
                    Bundle bundle = new Bundle(1);
                    bundle.putBoolean("sortAZ", true);
                    bundle.putInt("attributeMode",attributeMode);
                    bundle.putBoolean("isFestivalVenue", true);

                    VenueViewFragment venueViewActivity = new VenueViewFragment();
                    venueViewActivity.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragContainer, venueViewActivity);
                    Log.d(TAG, "addToBackStack:" + venueViewActivity.getTag());
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                    getFragmentManager().executePendingTransactions();

                }else {
                    // Any other row is an attribute row, and its name is taken from
                    // searchAttributes at the same position because that list is aligned with the
                    // rows.
                    Bundle bundle = new Bundle(1);
                    bundle.putBoolean("sortAZ", true);
                    bundle.putInt("attributeMode", attributeMode);
                    bundle.putString("attributeName", searchAttributes.get(position));
                    bundle.putString("selectedVenues", selectedVenues);

                    // AttributeViewFragment2 also receives selectedVenues, so the current venue
                    // choice travels with the attribute pick.
                    AttributeViewFragment2 attributeViewActivity = new AttributeViewFragment2();
                    attributeViewActivity.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragContainer,attributeViewActivity);
                    Log.d(TAG, "addToBackStack:" + attributeViewActivity.getTag());
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                    getFragmentManager().executePendingTransactions();
                }
            }
        });
        // setupList runs after programlist is found, because it sets that list view's adapter.
        setupList();
	}

    @Override
    public void onResume() {
        ((TixdevActivity)getActivity()).setActionBarTitle("Search");
        // The text is restored from static state, which a picker or the Clear action may have
        // changed while this screen was away.
        keyword.setText(TixdevApplication.searchKeywordValue);
        Log.d(TAG, "Program search resume");
        super.onResume();
    }

    /**
     * Rebuilds the three row lists from scratch and then installs a new adapter. Clearing first
     * keeps repeated calls from appending duplicate rows.
     */
    private void setupList() {
        searchAttributes.clear();
        searchValues.clear();
        searchAttributeIDs.clear();
        searchAttributes.add("Date");
        try {
            // When no dates are chosen, the row shows "All Days"; otherwise it shows the stored
            // date string. Any exception falls back to "All".
            if(TixdevApplication.searchDateArr.size() <= 0) {
                searchValues.add("All Days");
            } else {
                searchValues.add(TixdevApplication.searchDateValues.toString());
            }
        }catch (Exception e) {
            searchValues.add("All");
            e.printStackTrace();
        }

        // A null arguments bundle throws here and is caught, giving "". A bundle without the key
        // returns null from getString instead, so selectedVenues can also end up null.
        Bundle bundleObject = getArguments();
        try {
            selectedVenues = bundleObject.getString("selectedVenues");
        } catch (Exception e) {
            selectedVenues = "";
        }
        Log.d(TAG, "selectedVenues::" + selectedVenues);

		searchAttributes.add("Venue");
        try {
            // The venue row shows the database list in its toString form, for example "[V1, V2]",
            // or "All" when the list is empty or reading it fails.
            ArrayList<String> selectedVenuesFromDB = tixdev.sqliteManager.readSelectedVenuesFromDatabase();
            if(selectedVenuesFromDB.size() <= 0) {
                searchValues.add("All");
            }else {
                searchValues.add(selectedVenuesFromDB.toString());
            }
        }catch (Exception e) {
            searchValues.add("All");
            e.printStackTrace();
        }

        listOfAttributes = tixdev.sqliteManager.readSearchSessionAttributes();
        if(listOfAttributes != null && listOfAttributes.size() > 0) {
            Log.d(TAG,"listOfAttributes size:::" + listOfAttributes.size());
            for( int i=0; i < listOfAttributes.size(); i++) {
                searchAttributes.add(listOfAttributes.get(i));
                // Both the names and the IDs of the selected values are read per attribute. The
                // IDs are stored with their brackets removed, so [3, 7] becomes "3, 7".
                ArrayList<String> selectedAttributesFromDB = tixdev.sqliteManager.readSelectedAttributesFromDatabase(listOfAttributes.get(i));
                ArrayList<String> selectedAttributeIDsFromDB = tixdev.sqliteManager.readSelectedAttributeIDsFromDatabase(listOfAttributes.get(i));
                if(selectedAttributesFromDB.size() <= 0) {
                    searchValues.add("All");
                }else {
                    searchValues.add(selectedAttributesFromDB.toString());
                    searchAttributeIDs.add(selectedAttributeIDsFromDB.toString().replace("[", "").replace("]", ""));
                }
            }
        }
        // The per-attribute ID strings are flattened into one comma-separated static value. For
        // example, "3, 7" and "9" become "3, 7, 9".
        TixdevApplication.searchAttributeValues = searchAttributeIDs.toString().replace("[", "").replace("]", "");
		ItemsAdapter  itemsAdapter= new ItemsAdapter(getActivity(), R.layout.twocolumn_listitem,
				searchAttributes.toArray(new String[searchAttributes.size()]), searchValues.toArray(new String[searchAttributes.size()]));
		programlist.setAdapter(itemsAdapter);
		
	}
	
	/**
	 * A minimal adapter over two parallel arrays: a title and a value per row. The context and
	 * resource id passed to the constructor are not stored.
	 */
	private class ItemsAdapter extends BaseAdapter {

		String[] items;
		String[] item2s;

		public ItemsAdapter(Context context, int textViewResourceId, String[] items, String[] item2s) {

		    this.items = items;
		    this.item2s = item2s;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // A recycled row view is reused when the list offers one; otherwise the two-column
		    // layout is inflated without a parent.
		    View v = convertView;
		    if (v == null) {
		        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     
		        v = vi.inflate(R.layout.twocolumn_listitem, null);
		    }
		    MyTextView title = (MyTextView) v.findViewById(R.id.title);
		    title.setText(items[position]);
            MyTextView value = (MyTextView) v.findViewById(R.id.value);
		    value.setText(item2s[position]);
		    
		    return v;
		}

		@Override
		public int getCount() {
		    return items.length;
		}

		@Override
		public Object getItem(int position) {
		    // The row position itself, boxed as an Integer, serves as the item; callers here use
		    // only the position.
		    return position;
		}

		@Override
		public long getItemId(int position) {
		    return position;
		}

	}
	



}
