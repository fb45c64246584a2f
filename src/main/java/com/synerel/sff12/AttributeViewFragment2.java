/*
 * Lets the user tick one or more values of a search attribute and saves that choice when Done is
 * tapped. setupList loads the values with their stored "selected" flag and copies the flagged IDs
 * into the static selectedAtt list. VIEW_BINDER reads that list to tick each row's box, and taps
 * change the list and the visible boxes together. The first row acts as "all values": ticking it
 * clears the others, and ticking any other row unticks it. Done stores the list for the attribute,
 * Cancel does not, and both go to ProgramSearchFragment.
 */
package com.synerel.sff12;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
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
import com.synerel.sff12.adapter.MyIndexerAdapter;
import com.synerel.sff12.session.SessionListAZFragment;

import java.util.ArrayList;

public class AttributeViewFragment2 extends BaseFragment {
	private static final String TAG = AttributeViewFragment2.class.getSimpleName();
	private ListView attViewList;
	private Cursor cursor;

	int itemsPerPage = 15; 
	boolean loadingMore = false;
	String attributeName = "";
	int attributeMode;
	static String searchValue = "";
	MenuItem btnCancel,btnDone;
	/**
	 * Static because the static VIEW_BINDER can reach only static state; every instance shares it,
	 * and each setupList refills it with attribute IDs.
	 */
	private static ArrayList<Integer> selectedAtt = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this the onPrepareOptionsMenu below is never called, so Cancel and Done would
		// not be set up.
		setHasOptionsMenu(true);
		Bundle extras = getArguments();
		// With no arguments, extras is null and the catch uses mode 0 while the attribute name
		// stays empty.
		try{
			attributeMode = extras.getInt("attributeMode");
			attributeName = extras.getString("attributeName");
		}catch (Exception e) {
			attributeMode = 0;
		}
		View v = inflater.inflate(R.layout.list_attribute, container, false);
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		final MenuItem btnCancel = menu.findItem(R.id.action_btnRight1);
		SpannableStringBuilder titleBuilder = new SpannableStringBuilder("Cancel");
		CustomTypefaceSpan fc = new CustomTypefaceSpan("" , TixdevApplication.FONT_BOLD);
		titleBuilder.setSpan(fc, 0, titleBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);	
		btnCancel.setEnabled(true);
		btnCancel.setVisible(true);
		btnCancel.setTitle(titleBuilder);
		// Cancel writes nothing, so the stored selection stays as it was; the static list keeps
		// the edits until the next setupList refills it.
		btnCancel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ProgramSearchFragment programSearchActivity = new ProgramSearchFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.fragContainer, programSearchActivity);
				transaction.addToBackStack(TAG);
				transaction.commit();
				return true;
			}
		});

		final MenuItem btnDone = menu.findItem(R.id.action_btnRight2);
		SpannableStringBuilder titleBuilder2 = new SpannableStringBuilder("Done");
		CustomTypefaceSpan fc2 = new CustomTypefaceSpan("" , TixdevApplication.FONT_BOLD);
		// The end index 4 is the length of "Done", so the bold span covers the whole word.
		titleBuilder2.setSpan(fc2, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		btnDone.setEnabled(true);
		btnDone.setVisible(true);
		btnDone.setTitle(titleBuilder2);
		btnDone.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Clearing every stored flag for the attribute first means values unticked here
				// are dropped; e.g. stored {2, 4} and list [4, 7] leave {4, 7}.
				tixdev.sqliteManager.clearSelectedAttributes(attributeName);
				for(int i =0;i<selectedAtt.size();i++){
					Log.d(TAG, "selectedAtt.get(i):::"+selectedAtt.get(i));
					tixdev.sqliteManager.setSelectedAttribute(selectedAtt.get(i));
				}
				ProgramSearchFragment programSearchActivity = new ProgramSearchFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.fragContainer, programSearchActivity);
				transaction.addToBackStack(TAG);
				transaction.commit();
				return true;
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getActionBar().setTitle("Search");
		attViewList = (ListView) getView().findViewById(R.id.programlist);
		attViewList.setCacheColorHint(Color.TRANSPARENT);
		setupList();
		attViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// This is the adapter's cursor, moved to the clicked row.
				cursor.moveToPosition(position);
				int attributeID = cursor.getInt(cursor.getColumnIndex("attributeID"));
				String attributeValue =  cursor.getString(cursor.getColumnIndex("attributeValue"));
				Log.d(TAG,"List on click");	
				CheckBox attChk = (CheckBox) view.findViewById(R.id.attCheck);
				// The box still shows the state before this tap, so a ticked box means the ID is
				// being removed; the box is flipped only after the list is updated.
				if(attChk.isChecked()){
					selectedAtt.remove(Integer.valueOf(attributeID));
				}else{
					Log.d(TAG,"list size::"+attViewList.getCount());
					Log.d(TAG,"position::"+position);
					// The first row stands for all values, so selecting it clears the others
					if(position == 0){
						// getChildAt counts only rows currently on screen, so rows off screen
						// return null and the catch skips them.
						for(int i=1; i< attViewList.getCount(); i++){
							Log.d(TAG,"position::"+i);
							try {
								CheckBox attChk2 = (CheckBox) attViewList.getChildAt(i - attViewList.getFirstVisiblePosition()).findViewById(R.id.attCheck);
								attChk2.setChecked(false);
								// This clear runs inside the loop, before the first row's ID is
								// added below, so e.g. [3, 5] becomes just the first row's ID.
								selectedAtt.clear();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						// Picking any other row drops "ALL" (ID 0), and unchecks its row when it is on screen.
						selectedAtt.remove(Integer.valueOf(0));
						// Row 0 is on screen only when the first visible position is 0, and then
						// it is child 0 of the list.
						if(attViewList.getFirstVisiblePosition() == 0){
							CheckBox attChk2 = (CheckBox) attViewList.getChildAt(0).findViewById(R.id.attCheck);
							attChk2.setChecked(false);
						}
					}
					selectedAtt.add(Integer.valueOf(attributeID));
				}
				attChk.setChecked(!attChk.isChecked());
				// In mode 15 the tap also opens the session list for that value, after the tick
				// has been recorded.
				if(attributeMode == 15){
					Bundle bundle = new Bundle(1);
					SessionListAZFragment sessionList = new SessionListAZFragment();
					bundle.putInt("attributeMode",attributeMode);
					bundle.putInt("attributeID",attributeID);
					bundle.putString("attributeValue",attributeValue);
					Log.d(TAG,"attributeValue: " + attributeValue);
					sessionList.setArguments(bundle);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, sessionList);
					transaction.addToBackStack(sessionList.getTag());
					transaction.commit();
					getFragmentManager().executePendingTransactions();
				}
			}
		});
	}

	@Override
	public void onResume() {
		getActivity().getActionBar().setTitle("Search");
		super.onResume();
	}

	private void setupList()
	{
		Boolean sortAZ = false;
		// Rows whose "selected" value is 1 seed selectedAtt, so the ticks match what Done last
		// stored. The cursor is rewound afterwards for the adapter.
		cursor = tixdev.sqliteManager.readSearchSessionAttributeValues(attributeName);
		selectedAtt.clear();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if(cursor.getInt(cursor.getColumnIndex("selected")) == 1){
				selectedAtt.add(cursor.getInt(cursor.getColumnIndex("attributeID")));
			}
			Log.d(TAG,""+cursor.getInt(cursor.getColumnIndex("attributeID")));
			cursor.moveToNext();
		}
		cursor.moveToFirst();
		String[] from = {"attributeValue","selected","attributeID"};
		int[] to = {R.id.attributeValue,R.id.attCheck};
		if(sortAZ){
			adapterAZ = new MyIndexerAdapter(getActivity(),R.layout.attribute_view2,cursor,"attributeValue",from,to,"1ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			adapterAZ.setViewBinder(VIEW_BINDER);
			attViewList.setAdapter(adapterAZ);
		}else{
			adapter = new SimpleCursorAdapter(getActivity(), R.layout.attribute_view2, cursor, from, to);
			// The binder makes the check box follow selectedAtt rather than the column's value.
			adapter.setViewBinder(VIEW_BINDER);
			attViewList.setAdapter(adapter);
		}
	}

	/**
	 * For the selected column it ticks the box when the row's attributeID is in selectedAtt,
	 * ignoring the stored flag, and returns true. Other columns return false and get the default
	 * binding. The first row's box is then set again: it is ticked when the list is empty or
	 * starts with 0. E.g. [0] and [] tick it, while [7] does not.
	 */
	static final SimpleCursorAdapter.ViewBinder VIEW_BINDER = new SimpleCursorAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean bReturn = false;
			try {
				if (columnIndex == cursor.getColumnIndex("selected")) {
					CheckBox chkABC = (CheckBox) view.findViewById(R.id.attCheck);
					if(selectedAtt.contains(cursor.getInt(cursor.getColumnIndex("attributeID")))){
						chkABC.setChecked(true);
					}else{
						chkABC.setChecked(false);
					}
					Log.d(TAG, "selected att::"+ selectedAtt.toString());
					if(cursor.isFirst()){
						Log.d(TAG, "is first:");
						CheckBox chkAll = (CheckBox) view.findViewById(R.id.attCheck);
						if(selectedAtt.size()>0){
							if(selectedAtt.get(0) == 0){
								chkAll.setChecked(true);
							}else{
								chkAll.setChecked(false);
							}
						}else{
							chkAll.setChecked(true);
						}
					}
					bReturn = true;
				} 
			} catch (StringIndexOutOfBoundsException e) {
				Log.d("outbound exception", "columnIndex" + columnIndex);
			}
			return bReturn;
		}
	};

	private MyIndexerAdapter adapterAZ;
	private SimpleCursorAdapter adapter;

	/**
	 * Closes the plain adapter's cursor, which is also the field cursor, when the view goes away.
	 * Any exception, including one from super, is swallowed.
	 */
	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			if(adapter != null){
				adapter.getCursor().close();
				adapter = null;
			}
		} catch (Exception e) {
		}
	}
}
