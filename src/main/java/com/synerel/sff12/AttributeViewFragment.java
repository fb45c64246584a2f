/*
 * Shows the values of one attribute as a list and opens a follow-on screen for the tapped value.
 * The arguments give the mode, the attribute name and whether to sort A–Z. setupList reads the
 * attribute's rows into a cursor adapter, and the click listener reads the tapped row to build the
 * next fragment's arguments. Mode 5 lists values with HTML descriptions and opens writer details,
 * mode 15 opens a session list, and any other mode only displays the list.
 */
package com.synerel.sff12;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.adapter.MyIndexerAdapter;
import com.synerel.sff12.mywidgets.MyTextView;
import com.synerel.sff12.session.SessionListAZFragment;

import java.util.ArrayList;

public class AttributeViewFragment extends BaseFragment {
	private final String TAG = AttributeViewFragment.class.getSimpleName();
	private ListView attViewList;
	private Cursor cursor;

	Boolean sortAZ = false;
	int itemsPerPage = 15; 
	boolean loadingMore = false;
	String attributeName = "";
	int attributeMode;
	private ArrayList<String> selectedAtt = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_attribute, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no arguments, extras is null and the first getInt throws, so the catch falls back
		// to mode 0 without sorting while attributeName keeps its empty default.
		Bundle extras = getArguments();
		try{
			attributeMode = extras.getInt("attributeMode");
			attributeName = extras.getString("attributeName");
			sortAZ = extras.getBoolean("sortAZ");
		}catch (Exception e) {
			attributeMode = 0;
			sortAZ = false;
		}
		((TixdevActivity) getActivity()).setActionBarTitle("Browse by "+attributeName);
		// setupList needs this list and the tixdev reference set by super.onActivityCreated, so it
		// must run after both.
		attViewList = (ListView) getView().findViewById(R.id.programlist);
		attViewList.setScrollingCacheEnabled(false);
		attViewList.setDividerHeight(TixdevApplication.listDeividerHeight);
		setupList();
		// Opens the session list or writer details for the clicked attribute
		attViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Log.d(TAG, "List on click, position :"+position);
				// For a cursor adapter the item is the adapter's own cursor moved to the tapped
				// row, so the column reads below return that row.
				Cursor cursor = (Cursor) attViewList.getItemAtPosition(position);
				int attributeID = cursor.getInt(cursor.getColumnIndex("attributeID"));
				String attributeValue =  cursor.getString(cursor.getColumnIndex("attributeValue"));
				String attributeDesc =  cursor.getString(cursor.getColumnIndex("attributeDesc"));
				// Both branches pass sortAZ as true whatever this screen used. The back stack
				// entry lets Back return here, and executePendingTransactions runs the replacement
				// at once.
				if(attributeMode == 15) {
					Bundle bundle = new Bundle(1);
					SessionListAZFragment sessionList = new SessionListAZFragment();
					bundle.putInt("attributeMode",attributeMode);
					bundle.putInt("attributeID",attributeID);
					bundle.putBoolean("sortAZ", true);
					bundle.putString("attributeValue",attributeValue);
					Log.d(TAG,"attributeValue: " + attributeValue);
					sessionList.setArguments(bundle);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, sessionList);
					transaction.addToBackStack(TAG);
					transaction.commit();
					getFragmentManager().executePendingTransactions();
				}else if(attributeMode == 5) {
					Bundle bundle = new Bundle(1);
					WriterDetailsFragment sessionList = new WriterDetailsFragment();
					bundle.putInt("attributeMode",attributeMode);
					bundle.putInt("attributeID",attributeID);
					bundle.putBoolean("sortAZ", true);
					bundle.putString("attributeValue",attributeValue);
					bundle.putString("attributeDesc",attributeDesc);
					Log.d(TAG,"attributeValue: " + attributeValue);
					sessionList.setArguments(bundle);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, sessionList);
					transaction.addToBackStack(TAG);
					transaction.commit();
					getFragmentManager().executePendingTransactions();
				}
			}
		});
	} 

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onActivityCreated, so in mode 5 this replaces the "Browse by" title
		// with "Writers", and it restores the right title on returning from the back stack.
		if(attributeMode == 5){
			((TixdevActivity) getActivity()).setActionBarTitle("Writers");
		}else{
			((TixdevActivity) getActivity()).setActionBarTitle("Browse by "+attributeName);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	public void onDestroy() {
		// The cursor opened in setupList belongs to this fragment and is closed here or when a new
		// view replaces it, so it stays usable while the fragment sits on the back stack.
		if(cursor != null){
			cursor.close();
		}
		System.gc();
		super.onDestroy();
	}

	private void setupList()
	{
		if(cursor != null){ // the rows of the view this one replaces
			cursor.close();
		}
		cursor = tixdev.sqliteManager.readProgramSessionAttributes(attributeName);
		String[] from = {"attributeValue"};
		int[] to = {R.id.attributeValue};
		// Mode 5 always uses the indexed adapter with value and description, whatever sortAZ says.
		if(attributeMode == 5){
			String[] from2 = {"attributeValue","attributeDesc"};
			int[] to2 = {R.id.attributeValue,R.id.attributeDesc};
			adapterAZ = new MyIndexerAdapter(getActivity(),R.layout.attribute_view_desc,cursor,"attributeValue",from2,to2,"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			adapterAZ.setViewBinder(VIEW_BINDER);
			attViewList.setAdapter(adapterAZ);
		}else{
			// With sortAZ the indexed adapter gets the value column and the letters A to Z;
			// otherwise a plain SimpleCursorAdapter binds the value as text with no binder.
			if(sortAZ){
				adapterAZ = new MyIndexerAdapter(getActivity(),R.layout.attribute_view,cursor,"attributeValue",from,to,"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				adapterAZ.setViewBinder(VIEW_BINDER);
				attViewList.setAdapter(adapterAZ);
			}else{
				adapter = new SimpleCursorAdapter(getActivity(), R.layout.attribute_view, cursor, from, to);
				attViewList.setAdapter(adapter);
			}
		}
	}

	/**
	 * For the description column it renders the HTML into a MyTextView and returns true, so the
	 * adapter skips its own binding. For any other column, or when parsing throws
	 * StringIndexOutOfBoundsException, it returns false and the adapter's default binding applies.
	 */
	static final SimpleCursorAdapter.ViewBinder VIEW_BINDER = new SimpleCursorAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean bReturn = false;
			try {
				if (columnIndex == cursor.getColumnIndex("attributeDesc")) {
					MyTextView multiColor = (MyTextView) view;
					multiColor.setText(Html.fromHtml(cursor.getString(columnIndex)));
					bReturn = true;
				} 
			} catch (StringIndexOutOfBoundsException e) {
				Log.d("outbound exception", "columnIndex" + columnIndex);
			}
			return bReturn;
		}
	};

	/**
	 * setupList sets only one of these, depending on the mode and sortAZ.
	 */
	private MyIndexerAdapter adapterAZ;
	private SimpleCursorAdapter adapter;
}
