/*
 * Base for the app's list fragments. Once the activity exists it fetches the application object
 * and the customer's wishlist, it reloads the wishlist on each resume, and it toggles a session's
 * wishlist state when the session's icon is tapped. Subclasses depend on tixdev being set in
 * onActivityCreated before they use the SQLite manager.
 */
package com.synerel.sff12;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.model.Attribute;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.model.Venue;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
	private static String TAG = "BaseActivity";
	public TixdevApplication tixdev;
	int maxBarValue;
	List<Session> listOfSessions = new ArrayList<Session>();
	List<Venue> listOfVenues = new ArrayList<Venue>();
	List<Attribute> listOfAttributes = new ArrayList<Attribute>();
	static final int WISHLIST_OFF = 0;
	static final int WISHLIST_ON = 1;
	public ProgressDialog pd;
	ProgressDialog mProgressDialog;  
	static final int PROGRESS_DIALOG = 0;
	/**
	 * Session IDs kept as strings, so the lookups below compare against ""+sessionID.
	 */
	public ArrayList<String> customerWishlist;
	public int attributeMode;
	int delay = 40;
	int numOfRecords = 0; // number of records being loaded  
	SharedPreferences settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.session_details_cell, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// tixdev is set before super.onActivityCreated, so it is ready for the wishlist read and
		// for subclasses that call this method first.
		tixdev = (TixdevApplication) getActivity().getApplication();
		customerWishlist = tixdev.sqliteManager.returnSessionWishlist();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * v is the tapped wishlist icon, and its parent row holds the sessionID text view. The parent
	 * is cast to a LinearLayout first and, when that cast fails, to a RelativeLayout.
	 */
	public void wishlistHandler(View v){
		TextView sessionIDTxt;
		LinearLayout vwParentRowL = null;
		RelativeLayout vwParentRowR = null;
		if(TixdevApplication.enableWishlist){
			try {
				vwParentRowL = (LinearLayout) v.getParent();
				sessionIDTxt = (TextView) vwParentRowL.findViewById(R.id.sessionID);
			} catch (Exception e) {
				vwParentRowR = (RelativeLayout) v.getParent();
				sessionIDTxt = (TextView) vwParentRowR.findViewById(R.id.sessionID);
				e.printStackTrace();
			}
			ImageView wishListIcon = (ImageView) v;
			int sessionID = 0;
			try {
				// Text that is not a number gives session ID 0, which is then toggled like any
				// other ID.
				sessionID = Integer.parseInt((String) sessionIDTxt.getText());
			} catch (NumberFormatException e) {
				sessionID = 0;
				e.printStackTrace();
			}
			//check if session exist in this wishlist
			int curWishlistStatus = 0;
			if(customerWishlist.contains(""+sessionID)) {
				curWishlistStatus = WISHLIST_ON;
			}else {
				curWishlistStatus = WISHLIST_OFF;
			}
			Log.d(TAG, "curWishlistStatus:"+curWishlistStatus);
			// The icon, the in-memory list and the stored wishlist change together. updateWishList
			// gets the status from before the toggle: WISHLIST_OFF when adding and WISHLIST_ON
			// when removing.
			if(curWishlistStatus == WISHLIST_OFF) {
				wishListIcon.setBackgroundResource(R.drawable.wishlist_on2x);
				curWishlistStatus = WISHLIST_ON;
				customerWishlist.add(""+sessionID);
				tixdev.updateWishList(sessionID,WISHLIST_OFF);
				Log.d(TAG, "curWishlistStatus:"+curWishlistStatus);
			}else {
				wishListIcon.setBackgroundResource(R.drawable.wishlist_off2x);
				tixdev.updateWishList(sessionID,WISHLIST_ON);
				customerWishlist.remove(""+sessionID);
			}
			if(vwParentRowR != null){
				vwParentRowR.refreshDrawableState();
			}
			if(vwParentRowL != null){
				vwParentRowL.refreshDrawableState();
			}
		}
	}

	protected Dialog onCreateDialog(int id) {  
		Dialog dialog = null;  
		switch(id) {  
		// Only PROGRESS_DIALOG builds a dialog, a horizontal progress bar kept in pd; any other id
		// returns null.
		case PROGRESS_DIALOG:  
			pd = new ProgressDialog(getActivity());  
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
			pd.setMessage("Loading...");  
			dialog = pd;  
			break;  
		}  
		return dialog;  
	} 

	@Override
	public void onResume() {
		super.onResume();
		// The wishlist is reloaded so that changes made on another screen show when the user comes
		// back.
		customerWishlist = tixdev.sqliteManager.returnSessionWishlist();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
