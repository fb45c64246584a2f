/*
 * Builds the festival program menu and routes taps on it to child screens. The rows are the fixed
 * entries of the program string array followed by one "Browse by" row for each attribute the
 * SQLite manager returns. A tap sets attributeMode (and usually sortAZ), packs them into an
 * argument bundle, and swaps the matching fragment into fragContainer through this fragment's
 * child fragment manager, adding the swap to the back stack. ProgramReceiver only logs the results
 * of two broadcast actions. The remaining lifecycle methods set the action bar title and log.
 */
package com.synerel.sff12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.session.SessionListAZFragment;
import com.synerel.sff12.session.SessionListByDateFragment;
import com.synerel.sff12.venue.VenueViewFragment;

import java.util.ArrayList;

/**
 * The list is built in onActivityCreated rather than onCreateView because it needs both getView()
 * and the shared tixdev SQLite manager.
 */
public class ProgramFragment extends BaseFragment {

    private static String TAG = "ProgramActivity";
    ListView programlist;
    /**
     * This field is rewritten on every tap with the mode for the chosen row (1, 13, 17, 16 or 15)
     * and is then copied into the new fragment's arguments.
     */
    public int attributeMode;
    /**
     * Like attributeMode, this is set per tap and passed on under the "sortAZ" key. Only the
     * search row leaves it untouched.
     */
    public Boolean sortAZ = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.list_program, container, false);
        // Without this call the framework would never invoke onCreateOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other fragments or the activity already added, so inflating
        // the shared menu does not produce duplicate entries.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fixed rows come first and attribute rows follow. For example, with a 4-entry array and
        // attributes [A, B], the list is the 4 fixed rows plus "Browse by A" and "Browse by B" at
        // positions 4 and 5.
        String[] whatsonitems = getResources().getStringArray(R.array.program_array);
        String[] finalWhatonList = null;
        ArrayList<String> listOfAttributes = tixdev.sqliteManager.readProgramAttributes();
        // A null or empty attribute list falls through to the else branch, which shows only the
        // fixed rows.
        if(listOfAttributes != null && listOfAttributes.size() > 0) {
            finalWhatonList = new String[whatsonitems.length + listOfAttributes.size()];
            // Attribute rows are written starting at this offset, so their index in
            // finalWhatonList is their index in listOfAttributes plus the array length.
            int initLength = whatsonitems.length;

            Log.d(TAG, "listOfAttributes size:::" + listOfAttributes.toString());
            for(int i=0; i < whatsonitems.length; i++) {
                finalWhatonList[i] = whatsonitems[i];
            }

            for(int i=0; i < listOfAttributes.size(); i++) {
                finalWhatonList[i + initLength] = "Browse by " + listOfAttributes.get(i);
            }
        }else {
            finalWhatonList = new String[whatsonitems.length];
            for(int i=0; i< whatsonitems.length; i++) {
                finalWhatonList[i] = whatsonitems[i];
            }
        }

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        programlist = (ListView) getView().findViewById(R.id.programlist);
        // A transparent cache color hint lets the list background show through while it
        // scrolls.
        programlist.setCacheColorHint(Color.TRANSPARENT);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.onecolumn_listitem, R.id.list_item, finalWhatonList);
        programlist.setAdapter(adapter);
        programlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {

                // The branches are separate ifs, but their position tests do not overlap, so
                // exactly one of them runs for any tap.
                if (position == 0) {
                    attributeMode = 1;
                    ProgramSearchFragment programSearchActivity = new ProgramSearchFragment();

                    Bundle bundle = new Bundle(1);
                    bundle.putInt("attributeMode", attributeMode);
                    programSearchActivity.setArguments(bundle);
                    // The child fragment manager resolves fragContainer inside this fragment's own
                    // view hierarchy.
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragContainer,programSearchActivity);
                    transaction.addToBackStack(programSearchActivity.getTag());
                    Log.d(TAG, "addToBackStack programSearchActivity" + programSearchActivity.getTag());
                    transaction.commit();
                }
                if (position == 1) {
                    attributeMode = 13;
                    // This row opens the A-to-Z session list with sortAZ true and mode 13.
                    SessionListAZFragment sessionViewByDateActivity = new SessionListAZFragment();
                    sortAZ = true;
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("attributeMode",attributeMode);
                    bundle.putBoolean("sortAZ", sortAZ);
                    Log.d(TAG, "Create new sessionViewByDateFragment");
                    sessionViewByDateActivity.setArguments(bundle);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragContainer,sessionViewByDateActivity);
                    transaction.addToBackStack(sessionViewByDateActivity.getTag());
                    Log.d(TAG, "addToBackStack sessionViewActivity" + sessionViewByDateActivity.getTag());
                    transaction.commit();
                    getFragmentManager().executePendingTransactions();
                }
                if (position == 2) {
                    // This row opens the by-date session list with sortAZ false and mode 17.
                    attributeMode = 17;
                    sortAZ = false;
                    SessionListByDateFragment sessionViewByDateActivity = new SessionListByDateFragment();
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("attributeMode",attributeMode);
                    bundle.putBoolean("sortAZ", sortAZ);
                    sessionViewByDateActivity.setArguments(bundle);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragContainer,sessionViewByDateActivity);
                    transaction.addToBackStack(TAG);
                    Log.d(TAG, "addToBackStack sessionViewByDateActivity" + sessionViewByDateActivity.getTag());
                    transaction.commit();
                    getFragmentManager().executePendingTransactions();
                }
                if (position == 3) {
                    attributeMode = 16;
                    sortAZ = true;
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("attributeMode", attributeMode);
                    bundle.putBoolean("sortAZ", sortAZ);
                    // The venue screen is told that these are festival venues, as the search
                    // screen's venue row also does.
                    bundle.putBoolean("isFestivalVenue", true);
                    VenueViewFragment venueViewActivity = new VenueViewFragment();
                    venueViewActivity.setArguments(bundle);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragContainer, venueViewActivity);
                    Log.d(TAG, "addToBackStack venueViewActivity:" + venueViewActivity.getTag());
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                    getFragmentManager().executePendingTransactions();
                }
                // Any row after the fourth is an attribute row. Its attribute name is found by
                // subtracting the fixed-row count; for example, with 4 fixed rows, position 5 maps
                // to listOfAttributes index 1.
                if(position > 3) {
                    attributeMode = 15;
                    sortAZ = true;
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("attributeMode",attributeMode);
                    // listOfAttributes is a local captured by this anonymous listener, so it holds
                    // the list read when the menu was built.
                    bundle.putString("attributeName",listOfAttributes.get(position - (whatsonitems.length)));
                    bundle.putBoolean("sortAZ", sortAZ);
                    AttributeViewFragment attributeViewActivity = new AttributeViewFragment();
                    attributeViewActivity.setArguments(bundle);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragContainer, attributeViewActivity);
                    Log.d(TAG, "addToBackStack attributeViewActivity:" + attributeViewActivity.getTag());
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                    getFragmentManager().executePendingTransactions();
                }
            }
        });
    }

    /**
     * This is a non-static inner class, so an instance can only be created with an enclosing
     * ProgramFragment. Its handling goes no further than logging.
     */
    public class ProgramReceiver extends BroadcastReceiver {
        public static final String ACTION_RESP =
                "tixdev.com.intent.action.MESSAGE_PROCESSED";

        public static final String ACTION_DOWNLOAD =
                "tixdev.com.intent.action.DOWNLOAD_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"onreceive");
            // The action string literals compared here and below have the same values as
            // ACTION_DOWNLOAD and ACTION_RESP.
            Log.d(TAG,"getAction::" + intent.getAction().equals("tixdev.com.intent.action.DOWNLOAD_PROCESSED"));
            if(intent.getAction().equals("tixdev.com.intent.action.DOWNLOAD_PROCESSED")) {
                // The extra is read under the key "download successful" and defaults to false when
                // absent.
                Boolean downloadResult = intent.getBooleanExtra("download successful", false);
                Log.d(TAG,"downloadResult::" + downloadResult);
                if(downloadResult) {
                    Log.d(TAG,"downloadResult::" + downloadResult);
                }
            }

            if(intent.getAction().equals("tixdev.com.intent.action.MESSAGE_PROCESSED")) {
                // The "omsg" extra defaults to false. When it is true, only the application's
                // lastDataUpdated value is logged.
                Boolean result = intent.getBooleanExtra("omsg",false);
                Log.d(TAG,"result::" + result);
                if(result) {
                    Log.d(TAG,"TixdevApplication.lastDataUpdated::" + TixdevApplication.lastDataUpdated);
                }

            }
        }
    }

    @Override
    public void onResume() {
        ((TixdevActivity)getActivity()).setActionBarTitle("Program");
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }
}
