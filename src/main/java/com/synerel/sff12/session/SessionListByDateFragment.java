/*
 * Lists festival sessions read from the app's SQLite store through
 * tixdev.sqliteManager.readSessionsFromDatabase, grouped under date headers, or in mode 18 under
 * each row's returnNearestTime value. The integer attributeMode from the fragment arguments picks
 * the query, the title, the menu and what a tapped row opens. onCreateView copies arguments into
 * fields, and onActivityCreated builds the list through setupList, which opens the cursor, records
 * column indexes in static fields and runs loadMoreListItems; that runnable turns rows into
 * Session objects and hands them to returnRes, which fills the adapter. In modes 8 and 9 a second
 * cursor, calCursor, backs a Share context menu that emails the rows or adds them to the device
 * calendar on a worker thread, with handler dismissing the progress dialog.
 */
package com.synerel.sff12.session;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.synerel.sff12.Account.AccountBarcodesFragment;
import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.ExtraContentFragment;
import com.synerel.sff12.ImageLoader;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.mywidgets.AutoResizeTextView;
import com.synerel.sff12.mywidgets.MyButton;
import com.synerel.sff12.mywidgets.MyTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SessionListByDateFragment extends BaseFragment implements Runnable{
	private static final String TAG = "SessionViewByDateActivity";
	Calendar d = Calendar.getInstance();
	/**
	 * Batch size for loadMoreListItems and the row count above which the "Load More Sessions..."
	 * footer is attached: a 2500-row cursor gets the footer, a 1500-row cursor does not.
	 */
	int itemsPerPage = 2000;
	boolean loadingMore = false;
	SessionByDateAdapter adapter;
	/**
	 * Every Session built since the last setupList, in load order; onItemClick indexes it by list
	 * position, which matches because each batch is appended here in the same order the adapter
	 * receives it.
	 */
	ArrayList<Session> fullListSession = new ArrayList<Session>();
	/**
	 * The list first given to the adapter in setupList; loadMoreListItems later points this field
	 * at a fresh per-batch list, while the adapter keeps the original object as its myList.
	 */
	ArrayList<Session> myListItems;
	private MyButton btnLoadMore;
	private ListView sessionViewList;
	/**
	 * Column indexes taken from the list cursor in setupList and read by loadMoreListItems and
	 * addToCal; being static, they are shared by every instance of this fragment.
	 */
	private static int sessionName, venueName, sessionDateTime, sessionDesc, sessionImageURL, sessionDate, returnNearestTime, sessionTime, sessionStatus, sessionID;
	private int venueID;
	/**
	 * Formats a day as abbreviated weekday, two-digit day, abbreviated month and four-digit year;
	 * the formatted string doubles as the grouping key in isNewGroup.
	 */
	private static final String dateTemplate = "EEE dd MMM yyyy";
	/**
	 * Twelve-hour time with AM/PM marker, for example "7:30 PM".
	 */
	private static final String timeTemplate = "h:mm aaa";
	private Cursor cursor;
	int attributeMode;
	ImageLoader loader = null ;
	String searchOption = "";
	private int attributeID;
	/**
	 * Parses the stored sessionDateTime strings; a value not in this pattern throws
	 * ParseException, handled differently by each caller.
	 */
	static SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * These three are static, so their values carry over to the next instance and are used as
	 * action bar titles in onCreateOptionsMenu and onResume.
	 */
	private static String venueNameStr = "";
	private static String attributeValue = "";
	private static String selectedDate = "";
	/**
	 * offset and sortAZ are passed unchanged to every readSessionsFromDatabase call here; the
	 * sorted view is a separate fragment opened with sortAZ true.
	 */
	int offset =  0;
	Boolean sortAZ = false;
	Activity activity = null;
	private String noSessionsMsg = "No sessions matched your criteria.";
	private ProgressDialog pd;
	Bundle extras;
	Cursor calCursor;
	/**
	 * Copies the mode-specific arguments into fields before the layout is inflated. Mode 17 uses
	 * the selected date string as searchOption, mode 15 the attribute ID and modes 2, 16, 19 and
	 * 20 the venue ID; other modes leave searchOption as "". With no arguments attributeMode stays
	 * 0.
	 */
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		extras = getArguments();
		if (extras != null) {
			attributeMode = extras.getInt("attributeMode");

			if (attributeMode == 17) {
				searchOption = extras.getString("selectedDate");
				selectedDate = extras.getString("selectedDate");
			} 
			else if (attributeMode == 15) {
				searchOption = extras.getInt("attributeID")+"";
				attributeID = extras.getInt("attributeID");
				attributeValue = extras.getString("attributeValue");
				}
			//Venue ID
			else if (attributeMode == 2 || attributeMode == 16 || attributeMode == 19
					 || attributeMode == 20) {
				searchOption = extras.getInt("venueID")+"";
				venueNameStr = extras.getString("venueName");
				venueID = extras.getInt("venueID");
			}
			else if (attributeMode == 15) {
				attributeID = extras.getInt("attributeID");
				attributeValue = extras.getString("attributeValue");
			}
			
      	}	

		// Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not
		// be invoked.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.session_view_list, container, false);

	}
	
	/**
	 * Sets tixdev from the hosting application, chooses the action bar title from attributeMode
	 * and rebuilds the menu. Mode 17 falls back to "Program by Date" when no date was passed; the
	 * venue modes re-read the venue fields from extras.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 tixdev = (TixdevApplication) getActivity().getApplication();
		Log.d(TAG, "onActivityCreated"+attributeMode);
		if (attributeMode == 1) 
			((TixdevActivity)getActivity()).setActionBarTitle("Program Search");
		else if (attributeMode == 4) 
			((TixdevActivity)getActivity()).setActionBarTitle("What's on Today");
		else if(attributeMode == 17){
			if(selectedDate != null)
				((TixdevActivity)getActivity()).setActionBarTitle(selectedDate);
			else
				((TixdevActivity)getActivity()).setActionBarTitle("Program by Date");
		}
		else if (attributeMode == 15) 
			((TixdevActivity)getActivity()).setActionBarTitle(attributeValue);
		else if (attributeMode == 2 || attributeMode == 16 ||  attributeMode == 19 || attributeMode == 20) {
			searchOption = extras.getInt("venueID")+"";
			venueNameStr = extras.getString("venueName");
			venueID = extras.getInt("venueID");
			((TixdevActivity)getActivity()).setActionBarTitle(venueNameStr);
			Log.d("SessionViewByDateActivity", "venueID:::"+ searchOption);
		}
		else if (attributeMode == 12)
			((TixdevActivity)getActivity()).setActionBarTitle("Passes");
		else if (attributeMode == 8) 
			((TixdevActivity)getActivity()).setActionBarTitle("WishList");
		else if (attributeMode == 9)
			((TixdevActivity)getActivity()).setActionBarTitle("My Tickets");
		else if (attributeMode == 11) 
			((TixdevActivity)getActivity()).setActionBarTitle("Selling Fast / Sold Out");
		else if (attributeMode == -9) 
			((TixdevActivity)getActivity()).setActionBarTitle("Exchange / Return Tickets");
		else if (attributeMode == 14) 
			((TixdevActivity)getActivity()).setActionBarTitle("Festival Hub");
		else
			((TixdevActivity)getActivity()).setActionBarTitle("Program by Date");

		// Clearing first keeps items left by a previous fragment from stacking with the freshly
		// inflated main_activity_menu.
		menu.clear();
				
		getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
	MenuItem item1, item2,btnDate, btnAZ, share;
	/**
	 * Only modes 1, 8 and 9 change the menu here; every other mode keeps the inflated items as
	 * they are.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		// Menus are different across different modes, so if's and else's here
		if (attributeMode == 1) {
			if (menu.findItem(R.id.btnRight1)!= null) {
				menu.findItem(R.id.btnRight1).setVisible(false);
			}	
			if (menu.findItem(R.id.btnRight2)!= null) {
				menu.findItem(R.id.btnRight2).setVisible(false);
			}				

			item1 = menu.findItem(R.id.action_btnRight1);
			item1.setTitle("A-Z");
			item1.setEnabled(true);
			item1.setVisible(true);	
			
			item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {

					// Opens SessionListAZFragment with sortAZ true and the same mode and
					// mode-specific keys, so it can run the matching query sorted by name; the
					// back stack entry returns here. Bundle(2) is only an initial capacity.
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					Bundle bundle = new Bundle(2);
					bundle.putBoolean("sortAZ", true);
					bundle.putInt("attributeMode", attributeMode);
					if (attributeMode == 15) {
						bundle.putInt("attributeID", attributeID);
						bundle.putString("attributeValue", attributeValue);
					}
					if (attributeMode == 2 || attributeMode == 16 ||  attributeMode == 19 ||  attributeMode == 20) {
						bundle.putInt("venueID", venueID);
						bundle.putString("venueName", venueNameStr);
					}
					if (attributeMode == 17) {
						bundle.putString("selectedDate", selectedDate);
					}
					SessionListAZFragment fragEvent = new SessionListAZFragment();
					fragEvent.setArguments(bundle);
					transaction.replace(R.id.fragContainer, fragEvent);
					transaction.addToBackStack(TAG);
					transaction.commit();
	                return true;
	            }
	        });	
			
			item2 = menu.findItem(R.id.action_btnRight2);
			item2.setTitle("Date");
			item2.setEnabled(true);
			item2.setVisible(true);
			
			item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	                // Returning false leaves the click unconsumed, so it continues to the usual
	                // menu callbacks; the list is already by date.
	                return false;
	            }
	        });	
			
		} else if ((attributeMode == 8 || attributeMode == 9)) {
			if (calCursor != null) // the rows of the menu made before
				calCursor.close();
			// Queried with the same arguments as the list cursor, so it holds the same rows; the
			// share item appears only when there is at least one.
			calCursor = tixdev.sqliteManager.readSessionsFromDatabase(attributeMode, searchOption, offset, sortAZ);
			if (calCursor.getCount() > 0){
				share = menu.findItem(R.id.action_share);
				share.setEnabled(true);
				share.setVisible(true);	
						
				share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		            @Override
		            public boolean onMenuItemClick(MenuItem item) {
		            	if (calCursor.getCount() > 0)
		            	{
		            		// The root view is registered on each tap before the menu opens, and
		            		// onCreateContextMenu then supplies the Share items.
		            		registerForContextMenu(getView());
		            		getActivity().openContextMenu(getView());
		            	}
		                return true;
		            }
		        });	
			}
		} 
		
		super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Builds the footer button before setupList because setupList may attach it, and finds the
	 * ListView first because setupList uses it immediately. Row clicks are wired after the list is
	 * filled.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		activity = getActivity();
		myListItems = new ArrayList<Session>();
		btnLoadMore = new MyButton(getActivity());
		btnLoadMore.setHeight(100);
		btnLoadMore.setTextColor(Color.BLACK);
		btnLoadMore.setText("Load More Sessions...");

	   	sessionViewList = (ListView) getView().findViewById(R.id.session_view_list);
	   	
	   	setupList();
	   	
	   	sessionViewList.setDividerHeight(TixdevApplication.listDeividerHeight);
	   	sessionViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   		@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position is looked up in fullListSession, which holds the rows in the order they
				// were added to the adapter.
				Session session = fullListSession.get(position);
				int sessionID = session.getSessionID();
				Bundle bundle = new Bundle(2);
		
	  			// Mode 9 opens the barcode screen for the tapped session, mode -9 a web page and
	  			// every other mode the session detail fragment.
	  			if (attributeMode == 9){
	  				FragmentTransaction transaction = getFragmentManager().beginTransaction();
	  				bundle.putInt("attributeMode", attributeMode);
	  				bundle.putInt("sessionID", sessionID);
	  				AccountBarcodesFragment frag = new AccountBarcodesFragment();
	  				frag.setArguments(bundle);				
	  				transaction.replace(R.id.fragContainer, frag);
	  				// frag.getTag() is read before the transaction runs, while the new fragment
	  				// has no tag yet, so the back stack entry gets no name.
	  				transaction.addToBackStack(frag.getTag());
	  				transaction.commit();
	
	  			} 
	  			else if (attributeMode == -9) {
	  				// The query string carries the session ID (s), application version (av),
	  				// visitor ID (vsi) and login state (lia, 1 or 0) around fixed flags.
	  				bundle.putString("pageURL", TixdevApplication.ticketExchangeURL+"?s="+sessionID+"&ipa=0&aa=1&ia=1&av="+TixdevApplication.applicationVersion+"&vsi="+TixdevApplication.vistorID+"&lia="+(TixdevApplication.isLogin ? 1 : 0)+"&id=exchange");
					bundle.putString("title","Exchange / Return Tickets");
					ExtraContentFragment frag = new ExtraContentFragment();
					frag.setArguments(bundle);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, frag);
					transaction.addToBackStack(TAG);
					transaction.commit();
					// Runs the just-committed replacement at once instead of waiting for the next
					// main-loop pass.
					getFragmentManager().executePendingTransactions();
	 			}	
    			else{
    				FragmentTransaction transaction = getFragmentManager().beginTransaction();
    				bundle.putInt("attributeMode", attributeMode);
    				bundle.putInt("sessionID", sessionID);
    				SessionFragment frag = new SessionFragment();
    				frag.setArguments(bundle);
    				transaction.replace(R.id.fragContainer, frag);
    				
					Log.d(TAG, "addToBackStack:"+frag.getTag());
					transaction.addToBackStack(frag.getTag());
    				transaction.commit();
  				
  				}	
   			}
		});
	}
	 
	/**
	 * Adds three items with the clicked view's ID after the context_menu resource;
	 * onContextItemSelected tells them apart by title, not by ID.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) {
		        super.onCreateContextMenu(menu, v, menuInfo);       
		        getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
		        menu.setHeaderTitle("Share");

		        menu.add(0, v.getId(), 0, "Add to calendar");
		        menu.add(0, v.getId(), 0, "Share via email");
		        menu.add(0, v.getId(), 0, "Cancel");
	}
		
	/**
	 * Returns true for the three Share items and false for anything else, so other handlers can
	 * take unknown items.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnVal = false;
		
		 if(item.getTitle()=="Share via email"){
	        	try {
					shareEmail();
				} catch (ParseException e) {
					e.printStackTrace();
				}
	        } else if(item.getTitle()=="Add to calendar"){
	        	// The dialog is indeterminate and cannot be cancelled; it stays until handler
	        	// receives a message from the calendar thread started on the next lines.
	        	pd = ProgressDialog.show(getActivity(), "", "Adding to calendar", true, false);
	          	Thread thread = new Thread(this);
	          	thread.start();
	        } else if(item.getTitle()=="Cancel"){
	        	closeMenu(item.getItemId());
	        } else {
	        	return returnVal;  
        }
		
		return true;
	}
	
	public void shareFacebook(int id) {
	}
	
	/**
	 * Runs on the worker thread started from onContextItemSelected and walks calCursor from its
	 * first row, adding one calendar event per session. Each end time is the start plus runtime
	 * minutes: runtime 90 gives 90 × 60 × 1000 = 5,400,000 ms. If a date fails to parse, d keeps
	 * its previous value, so the event reuses the prior row's start, or today at 10:30:30 for the
	 * first row.
	 */
	public void addToCal() {
		sortAZ = false;
		Date d = new Date();
		d.setHours(10);
	    d.setMinutes(30);
	    d.setSeconds(30);
	    long starttime =d.getTime() ;	
        long endtime = d.getTime();
        calCursor.moveToFirst();
		while (!calCursor.isAfterLast()) {	         		
				String sname = calCursor.getString(calCursor.getColumnIndex("sessionName"));
				String vname = calCursor.getString(calCursor.getColumnIndex("venueName"));
				String sdesc = calCursor.getString(calCursor.getColumnIndex("sessionDesc"));
				int runtime = calCursor.getInt(calCursor.getColumnIndex("runtime"));
				try {
					// Reads by the index saved from the list cursor, which matches calCursor
					// because both come from identical queries.
					d = curFormater.parse(calCursor.getString(sessionDateTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				 starttime =d.getTime() ;	
			     endtime = starttime + (1000 * 60 * runtime);
			     					
				TixdevApplication.pushAppointmentsToCalender(getActivity().getApplicationContext(), sname, sdesc, vname,
			    		    	1, starttime, endtime, true,false);	
			     calCursor.moveToNext();	
		}	
		
		// Sends 1 when any rows were processed, which shows the success alert; run() then sends a
		// further 0.
		if (calCursor.getCount() > 0)
			handler.sendEmptyMessage(1);
		else 
			handler.sendEmptyMessage(0);
	}
	
	/**
	 * Builds one HTML block per calCursor row with a link to the session page, the formatted date
	 * and time and the description, separated by rules. A ParseException on any row stops the loop
	 * and reaches the caller, so no email is started. The subject says "My Tickets" in mode 9 and
	 * "wishlist" otherwise.
	 */
	public void shareEmail() throws ParseException {
		
		String emailBody = "";
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		calCursor.moveToFirst();
		while (!calCursor.isAfterLast()) {	         		
			String sname = calCursor.getString(calCursor.getColumnIndex("sessionName"));
			String vname = calCursor.getString(calCursor.getColumnIndex("venueName"));
			String sdesc = calCursor.getString(calCursor.getColumnIndex("sessionDesc"));
			String sDate = (String) DateFormat.format(dateTemplate, curFormater.parse(calCursor.getString(calCursor.getColumnIndex("sessionDateTime"))));	
			String stime = (String) DateFormat.format(timeTemplate, curFormater.parse(calCursor.getString(calCursor.getColumnIndex("sessionDateTime"))));
			int sID = calCursor.getInt(calCursor.getColumnIndex("sessionID"));
			
			emailBody += "<a href='"+TixdevApplication.websiteURL+"session.asp?s="+sID+"'>" + sname + " </a><br />";
			emailBody += sDate + " " + stime + "<br /><br />";
			emailBody += sdesc + "<br /><br /><hr />";
			
     		 calCursor.moveToNext();
		}
		
        if (attributeMode == 9) {
        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, TixdevApplication.appName+" - My Tickets");
        } else {
        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, TixdevApplication.appName+" - wishlist");
        }

  	  	emailIntent.setType("text/html");
        // Html.fromHtml turns the markup into styled text for EXTRA_TEXT, and the chooser lets the
        // user pick a mail app.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
        startActivity(Intent.createChooser(emailIntent, "Send your email via:"));
		
	}
	 
	/**
	 * The id argument is not read; the toast is shown and the context menu of the activity saved
	 * in onActivityCreated is closed.
	 */
	public void closeMenu(int id) {
		Toast.makeText(getActivity(), "Cancel", Toast.LENGTH_SHORT).show();
		activity.closeContextMenu();	
	}
	
	protected void share() {
		   Intent i = new Intent(Intent.ACTION_SEND);
		      i.setType("text/plain");
		      i.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
		      i.putExtra(Intent.EXTRA_TEXT, "http://www.url.com");
		      startActivity(Intent.createChooser(i, "Share URL"));
		   }
	
	/**
	 * Repeats the title choice from onCreateOptionsMenu so the action bar shows this list's title
	 * again when the fragment resumes, for example after returning from a detail screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "resume - attributeMode::"+attributeMode);
		Log.d(TAG, "resume - attributeValue::"+attributeValue);
		
		if (attributeMode ==  1) 
			((TixdevActivity)getActivity()).setActionBarTitle("Program Search");
		else if (attributeMode ==  4) 
			((TixdevActivity)getActivity()).setActionBarTitle("What's on Today");
		else if (attributeMode==15)
			((TixdevActivity)getActivity()).setActionBarTitle(attributeValue);
		else if (attributeMode ==  2 || attributeMode ==  16 || attributeMode ==  19 || attributeMode ==  20) 
			((TixdevActivity)getActivity()).setActionBarTitle(venueNameStr);
		else if (attributeMode ==  12) 
			((TixdevActivity)getActivity()).setActionBarTitle("Passes");	
		else if (attributeMode ==  11) 
			((TixdevActivity)getActivity()).setActionBarTitle("Selling Fast / Sold Out");
		else if (attributeMode ==  8) 
			((TixdevActivity)getActivity()).setActionBarTitle("WishList");
		else if (attributeMode ==  9) 
			((TixdevActivity)getActivity()).setActionBarTitle("My Tickets");	
		else if (attributeMode ==  14) 
			((TixdevActivity)getActivity()).setActionBarTitle("Festival Hub");					
		else if (attributeMode == 17 && selectedDate != null)
			((TixdevActivity)getActivity()).setActionBarTitle(selectedDate);
		else if (attributeMode == -9)
			((TixdevActivity)getActivity()).setActionBarTitle("Exchange / Return Tickets");
		else
			((TixdevActivity)getActivity()).setActionBarTitle("Program by Date");	
		
	}
	
	/**
	 * Dismisses the calendar progress dialog so it does not outlive the paused screen; a later
	 * handler message dismisses it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		System.gc();
		if (pd != null) {
			pd.dismiss();
		}
	}
	
	@Override
	public void onDestroy()
	{
		System.gc();
		// The list cursor and the menu's cursor are closed here.
		if(cursor!= null){
			cursor.close();
		}
		if(calCursor != null){
			calCursor.close();
		}
		super.onDestroy();
		
		if (pd != null) {
			pd.dismiss();
		}
	}
	  
	/**
	 * Clears both session lists, replaces the list cursor and, when it has rows, caches column
	 * indexes, installs a fresh adapter and wires the footer. An empty or null result shows a
	 * centred toast with a mode-specific message instead. Errors are caught and printed, so a
	 * failure leaves an empty list.
	 */
	private void setupList() {
		Log.d(TAG, "Calling setup list" + attributeMode);

		try {
			myListItems.clear();
			fullListSession.clear();
			try {
				String searchOptions;
				if (attributeMode == 15) {
					Bundle extras = getArguments();
					searchOptions = extras.getInt("attributeID")+"";
					Log.d(TAG, "attributeID:::"+ searchOptions);
				} else if (attributeMode == 2 || attributeMode == 16 ||  attributeMode == 19 ||  attributeMode == 20) {
					Bundle extras = getArguments();
					searchOptions = extras.getInt("venueID")+"";
					Log.d(TAG, "venueID:::"+ searchOptions);
				}
				
				if (attributeMode != 18 && attributeMode != 17  && attributeMode != 11  && attributeMode != 8  && attributeMode != 9 && attributeMode != 13) {
				} else if (attributeMode == 12	) { 							
				}

				if (cursor != null) // the rows of the view this one replaces
					cursor.close();
				// The query uses the searchOption field set in onCreateView, together with
				// attributeMode, offset and sortAZ.
				cursor = tixdev.sqliteManager.readSessionsFromDatabase(attributeMode, searchOption, offset, sortAZ);
				if (cursor != null && cursor.getCount() > 0) {
						// Indexes are looked up by name once so each row in loadMoreListItems is
						// read by position.
						sessionName = cursor.getColumnIndex("sessionName");
						venueName = cursor.getColumnIndex("venueName");
						sessionDateTime = cursor.getColumnIndex("sessionDateTime");
						sessionDesc = cursor.getColumnIndex("sessionDesc");
						sessionImageURL = cursor.getColumnIndex("sessionImageURL");
						sessionDate = cursor.getColumnIndex("sessionDate");
						returnNearestTime = cursor.getColumnIndex("returnNearestTime");
						sessionTime = cursor.getColumnIndex("sessionTime");
						sessionStatus = cursor.getColumnIndex("sessionStatus");
						sessionID = cursor.getColumnIndex("sessionID");

						sessionViewList.getFirstVisiblePosition();
						
						// The adapter starts over the empty myListItems; rows arrive only through
						// returnRes.
						adapter = new SessionByDateAdapter(getActivity(),
								android.R.layout.simple_list_item_1,
								myListItems);
						if (cursor.getCount() > itemsPerPage) {
							// Removing before adding keeps a second call from attaching the footer
							// twice.
							sessionViewList.removeFooterView(btnLoadMore);
							sessionViewList.addFooterView(btnLoadMore);
						}
						sessionViewList.setAdapter(adapter);

						sessionViewList.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view,int scrollState) {
							}

							@Override
							public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
								// The footer sits after the loaded rows, so lastInScreen equals
								// the cursor count plus one only once every row is loaded and the
								// footer is on screen: with 2500 rows that is 2501, and the footer
								// is then removed.
								int lastInScreen = firstVisibleItem + visibleItemCount;
								if ((lastInScreen == cursor.getCount() + 1)) {
									sessionViewList.removeFooterView(btnLoadMore);
								}
							}
						});
						
						btnLoadMore.setBackgroundColor(Color.TRANSPARENT);
						btnLoadMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The load runs on a new thread; the rows reach the adapter
								// through returnRes on the UI thread.
								Thread thread = new Thread(null,loadMoreListItems);
								thread.start();
							}
						});		
						
						if(cursor.getCount() < itemsPerPage){
						}
						
				} else {
					// Modes 12 and 9 get their own text; all others share the "No sessions matched
					// your criteria." message.
					switch(attributeMode)
		            {
		                case 1: 
		                	noSessionsMsg = "No sessions matched your criteria.";
		                	break;
		                case 12: 
		                	noSessionsMsg = "There are no merchandise.";
		                	break;
		                case 4: 
		                	noSessionsMsg = "No sessions matched your criteria.";
		                	break;
		                case 9: 
		                	noSessionsMsg = "You have no tickets available.";
		                	break;
		                default: 
		                	noSessionsMsg = "No sessions matched your criteria.";
		                	break;
		                
		            }
					Toast toast = Toast.makeText(getActivity(), noSessionsMsg,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// Called from the UI thread, runOnUiThread runs loadMoreListItems at once, so the
				// first batch is loaded before setupList returns. With no rows the loop adds
				// nothing and returnRes leaves the adapter as it is.
				getActivity().runOnUiThread(loadMoreListItems);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (SQLException sqle) {
			Log.d(TAG, "Error error ");
			sqle.printStackTrace();
		}

	}
	 
	private Runnable loadMoreListItems = new Runnable() {
		// Picks the next cursor row from the list's last visible position: -1, before any layout,
		// means the first row. Up to itemsPerPage rows are then read while i + startPos stays
		// below the cursor count. With 2500 rows the first call reads rows 0 to 1999; tapping the
		// footer at position 2000 reads the remaining 500.
		@Override
		public void run() {
			loadingMore = true;
			// A fresh list per batch means returnRes appends only this batch. fullListSession
			// keeps every row loaded since setupList for click lookups.
			myListItems = new ArrayList<Session>();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			try {
				if (sessionViewList.getLastVisiblePosition() < 0) {
					cursor.moveToFirst();
				} else if (cursor.getCount() <= itemsPerPage) {
					cursor.moveToPosition(sessionViewList.getLastVisiblePosition() - 1);
				} else {
					cursor.moveToPosition(sessionViewList.getLastVisiblePosition());
				}

				int startPos = sessionViewList.getLastVisiblePosition();
				if (startPos < 0) {
					startPos = 0;
				}

				// cursor.moveToNext runs even when a row throws, so a row whose date fails to
				// parse is skipped without stopping the batch.
				for (int i = 0; i < itemsPerPage && (i + startPos) < cursor.getCount(); i++) {
					
					if (cursor != null) {
						try {
							Session session;

							// Only mode 18 keeps returnNearestTime, because only that mode groups
							// by it; other modes store an empty string.
							if (attributeMode == 18) {
								session = new Session(
										cursor.getInt(sessionID),
										cursor.getString(sessionName),
										curFormater.parse(cursor.getString(sessionDateTime)),
										cursor.getString(sessionDesc),
										cursor.getString(sessionImageURL),
										cursor.getString(venueName),
										cursor.getString(returnNearestTime),
										cursor.getInt(sessionStatus));
							}
							else {
								session = new Session(
										cursor.getInt(sessionID),
										cursor.getString(sessionName),
										curFormater.parse(cursor.getString(sessionDateTime)),
										cursor.getString(sessionDesc),
										cursor.getString(sessionImageURL),
										cursor.getString(venueName),
										"",
										cursor.getInt(sessionStatus));
							}

							myListItems.add(session);
							fullListSession.add(session);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					cursor.moveToNext();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// returnRes changes the adapter, so it is posted to the UI thread.
			getActivity().runOnUiThread(returnRes);
		}

	};

	/**
	 * Adds this batch to the adapter item by item and refreshes the list; an empty batch leaves
	 * the adapter untouched.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			try {
				if ((myListItems != null) && (myListItems.size() > 0)) {
					for (int i = 0; i < myListItems.size(); i++) {
						adapter.add(myListItems.get(i));
					}
					adapter.notifyDataSetChanged();
				}
				loadingMore = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Shows each session as a group-start row, using the header layout with the sessionDateHeader
	 * view, or as a continuation row. getItemViewType and getView must choose the type the same
	 * way, because the ListView only passes back a recycled view of the same type.
	 */
	private class SessionByDateAdapter extends ArrayAdapter<Session> {
		
		private final static int VIEW_TYPE_GROUP_CONT = 1;
		private final static int VIEW_TYPE_GROUP_START = 0;
		private final static int VIEW_TYPE_COUNT = 2;
		private ListAdapter mAdapter;
		private ListView mMessageListView;
		Session[] sessions = null;
		private ArrayList<Session> myList = null;
		ImageLoader loader = null ;
		private int sessionName, venueName, sessionDateTime, sessionDesc, sessionImageURL, sessionDate, returnNearestTime, sessionTime, sessionStatus, sessionID;
		LayoutInflater mInflater;

	    
		/**
		 * Keeps the given list as myList, which getView and isNewGroup index; rows added through
		 * add() go into this same list.
		 */
		public SessionByDateAdapter(Context context, int textViewResourceId,ArrayList<Session> objects) 
		{
			super(context, textViewResourceId, objects);
			myList = objects;
			loader = new ImageLoader(context, R.drawable.client_session_thumbnail2x);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}
		
		/**
		 * Position 0 always starts a group; later rows do when isNewGroup reports a different key
		 * from the row above.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position != 0) {
				boolean newGroup = isNewGroup(myList, position);
				if (newGroup == false) {
					return VIEW_TYPE_GROUP_CONT;
				}
			}
			return VIEW_TYPE_GROUP_START;
		}
		

		@Override
		public View getView(int position,View convertView, ViewGroup parent) {
			Session session = this.myList.get(position);
			int nViewType = VIEW_TYPE_GROUP_START;
			View v = convertView;

			if (position == 0)
				nViewType = VIEW_TYPE_GROUP_START;
			else {
				boolean newGroup = isNewGroup(myList, position);
				if (newGroup == true) {
					nViewType = VIEW_TYPE_GROUP_START;
				}
				else
					nViewType = VIEW_TYPE_GROUP_CONT;
			}
			
			// Views are only inflated when no recycled view exists; a recycled view already has
			// the layout for this type.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)SessionListByDateFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (nViewType == VIEW_TYPE_GROUP_START) {
					v = vi.inflate(R.layout.session_view_bydate_header, null);
					
					View vHeader = v.findViewById(R.id.sessionDateHeader);
					vHeader.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
				else {
					v = vi.inflate(R.layout.session_view_bydate, null);
				}
			}
			
			// session image
			ImageView iv = (ImageView) v.findViewById(R.id.sessionImage);
			iv.setTag(session.getSessionImage());
			loader.DisplayImage(session.getSessionImage(),(Activity) iv.getContext(), iv);
			
			// session status
			ImageView statusImg = (ImageView) v.findViewById(R.id.sessionStatusImg);
			MyTextView tv;
			// Status codes: 1 Cancelled, 2 Postponed, 4 Sold Out, 6 the selling-fast icon, 8
			// Standby. In mode 9, codes 4 and 8 fall through to the blank label. The colour and the
			// rotation are reset and every branch sets both the label and the icon, so a recycled row
			// keeps no earlier status.
			tv = (MyTextView) v.findViewById(R.id.sessionStatus);
			tv.setTextColor(getResources().getColor(R.color.text_primary));
			tv.clearAnimation();
			if (session.getSessionStatus() == 1) {
				statusImg.setVisibility(ImageView.INVISIBLE);
				tv = (MyTextView) v.findViewById(R.id.sessionStatus);
				tv.setVisibility(View.VISIBLE);
				tv.setTextColor(tv.getTextColors().withAlpha(TixdevApplication.sessionStaticAlpha));
				tv.setText("Cancelled");
				RotateAnimation rotate = (RotateAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.rotateanimation);
				tv.setAnimation(rotate);
			}
			else if (session.getSessionStatus() == 2) {
				statusImg.setVisibility(ImageView.INVISIBLE);
				tv = (MyTextView) v.findViewById(R.id.sessionStatus);
				tv.setVisibility(View.VISIBLE);
				tv.setTextColor(tv.getTextColors().withAlpha(TixdevApplication.sessionStaticAlpha));
				tv.setText("Postponed");
				RotateAnimation rotate = (RotateAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.rotateanimation);
				tv.setAnimation(rotate);
			}
			else if (session.getSessionStatus() == 4 && attributeMode != 9) {
				statusImg.setVisibility(ImageView.INVISIBLE);
				tv = (MyTextView) v.findViewById(R.id.sessionStatus);
				tv.setVisibility(View.VISIBLE);
				tv.setTextColor(tv.getTextColors().withAlpha(TixdevApplication.sessionStaticAlpha));
				tv.setText("Sold Out");
				RotateAnimation rotate = (RotateAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.rotateanimation);
				tv.setAnimation(rotate);
			}
			else if (session.getSessionStatus() == 6) {
				statusImg.setVisibility(ImageView.VISIBLE);
				statusImg.setBackgroundResource(R.drawable.program_sellingfast);
				tv = (MyTextView) v.findViewById(R.id.sessionStatus);
				tv.setText("");
				tv.setVisibility(View.GONE);
			}
			else if (session.getSessionStatus() == 8 && attributeMode != 9) {
				statusImg.setVisibility(ImageView.INVISIBLE);
				tv = (MyTextView) v.findViewById(R.id.sessionStatus);
				tv.setVisibility(View.VISIBLE);
				tv.setTextColor(getResources().getColor(R.color.standby));
				tv.setTextColor(tv.getTextColors().withAlpha(TixdevApplication.sessionStaticAlpha));
				tv.setText("Standby");
				RotateAnimation rotate = (RotateAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.rotateanimation);
				tv.setAnimation(rotate);
				
			}

			
			else {
				tv = (MyTextView) v.findViewById(R.id.sessionStatus);
				tv.setVisibility(View.VISIBLE);
				tv.setText("");
				statusImg.setVisibility(ImageView.INVISIBLE);
			}
			
			// wishlist icon
			ImageView wishlistImg = (ImageView) v.findViewById(R.id.wishlistIcon);
			// The heart icon appears only when logged in with the wishlist enabled, and is filled
			// when customerWishlist holds the session ID as text; otherwise the icon is hidden and
			// its background cleared so a recycled row shows none.
			if (TixdevApplication.isLogin == true && TixdevApplication.enableWishlist == true) {
				wishlistImg.setVisibility(ImageView.VISIBLE);
				if (customerWishlist.contains(session.getSessionID()+"")) 
					wishlistImg.setBackgroundResource(R.drawable.wishlist_on2x);
				else 
					wishlistImg.setBackgroundResource(R.drawable.wishlist_off2x);
			} else {
				wishlistImg.setVisibility(ImageView.GONE);
				wishlistImg.setBackgroundResource(0);
			}

			// session name
			AutoResizeTextView tv2 = (AutoResizeTextView) v.findViewById(R.id.sessionName);
			tv2.setText(session.getSessionName());

			// venue name
			tv = (MyTextView) v.findViewById(R.id.venueName);
			tv.setText(session.getVenuename());

			// session date
			tv = (MyTextView) v.findViewById(R.id.sessionDate);
			tv.setText(DateFormat.format(dateTemplate, session.getSessionDateTime()));

			// session time
			tv = (MyTextView) v.findViewById(R.id.sessionTime);
			tv.setText(DateFormat.format(timeTemplate, session.getSessionDateTime()));

			// session desc
			tv = (MyTextView) v.findViewById(R.id.sessionDesc);
			// Descriptions over 55 characters are cut to their first 55 before HTML parsing,
			// except on Kindle devices, which show the full text; an 80-character description
			// shows 55 characters elsewhere.
			if (session.getSessionDesc().length() > 55) {
				if (tixdev.isKindleDevice() == false) {
					tv.setText((Html.fromHtml(session.getSessionDesc().substring(0, 55))));
				} else {
					tv.setText((Html.fromHtml(session.getSessionDesc())));
				}
			} else {
				tv.setText((Html.fromHtml(session.getSessionDesc())));
			}

			MyTextView tv5 = (MyTextView) v.findViewById(R.id.sessionID);
			tv5.setText("" + session.getSessionID());
			
			// Only the header layout has sessionDateHeader, so continuation rows get null and skip
			// this. Mode 18 shows the return time, mode 4 "Today" and other modes the formatted
			// day.
			tv = (MyTextView) v.findViewById(R.id.sessionDateHeader);
			if (tv != null) {
				if (attributeMode == 18)
				{ 
					tv.setText(""+session.getReturnNearestTime());
				} else if (attributeMode == 4) {
					tv.setText("Today");
				}
				else
					tv.setText(DateFormat.format(dateTemplate, session.getSessionDateTime()));
			}
			
			return v;
		}
		
		/**
		 * Requires position of at least 1, and rows sorted so that equal keys sit next to each
		 * other. Comparing formatted day strings keeps sessions at 7:00 PM and 9:30 PM on the same
		 * day in one group; mode 18 compares returnNearestTime strings instead.
		 */
		private boolean isNewGroup(ArrayList<Session> myList,int position) {
			Session currentSession = myList.get(position);
			Session previousSession = myList.get(position - 1);

			String nWhenThis = DateFormat.format(dateTemplate, currentSession.getSessionDateTime()).toString();
			String nWhenPrev = DateFormat.format(dateTemplate, previousSession.getSessionDateTime()).toString();

			if (attributeMode == 18) {
				String startGroup = currentSession.getReturnNearestTime();
				String endGroup = previousSession.getReturnNearestTime();

				if (!startGroup.equals(endGroup))
					return true;
				else
					return false;
			} else {
				if (!nWhenThis.equals(nWhenPrev))
					return true;
				else
					return false;
			}
		}

	}

	/**
	 * Body of the calendar worker thread started in onContextItemSelected; the closing 0 reaches
	 * the handler after addToCal's own message.
	 */
	@Override
	public void run() {
		addToCal();
	   	handler.sendEmptyMessage(0);
	}
	
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper and
	 * handleMessage can dismiss the dialog and show the alert there. Every message dismisses pd;
	 * only 1 shows the success alert.
	 */
	private Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		  	 
			 pd.dismiss();
		
		     if (msg.what == 1) {
		    	 AccountFragment.displayAlertMessage("Your sessions were added to your calendar successfully.", getActivity(), "Successful");
		     }
		 }
	};
	
}
