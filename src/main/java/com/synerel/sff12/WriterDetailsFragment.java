/*
 * Shows a writer's name and a tab host with an optional description tab and a sessions tab.
 * onCreateView reads the writer's name, description, mode and ID from the arguments bundle. It
 * then sets up the tab host and builds the tabs through initialiseTabHost, which relies on those
 * fields already being read. makeTabIndicator supplies the label view for each tab. onResume puts
 * the writer's name into the host activity's action bar title.
 */
package com.synerel.sff12;

import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.mywidgets.MyFragmentTabHost;
import com.synerel.sff12.mywidgets.MyTextView;
import com.synerel.sff12.session.SessionListAZFragment;
import com.synerel.sff12.venue.VenueInfoFragment;

public class WriterDetailsFragment extends BaseFragment {

	int sessionID;
	int attributeMode;
	TixdevApplication tixdev;
	Bundle extras;
	MyFragmentTabHost tabHost;
	LinearLayout  tabContentLayout ;
	private  int attributeID;

	// TextViews 		
	private MyTextView myTitleText ;
	private String writerName,writerDesc;

	private static final String dateTemplate = "EEE dd MMM yyyy h:mm aaa";
	private final String TAG = WriterDetailsFragment.class.getSimpleName();

	ImageLoader loader = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.writer_details_view, container, false);
		// The fragment needs an arguments bundle, because a null one makes the reads below throw.
		// Missing keys yield null for the strings and 0 for the ints.
		extras = getArguments();

		writerName = extras.getString("attributeValue");
		writerDesc = extras.getString("attributeDesc");
		attributeMode = extras.getInt("attributeMode");
		attributeID = extras.getInt("attributeID");
		

		loader = new ImageLoader(getActivity(), R.drawable.client_session_detail_thumbnail2x );

		try 
		{
			Log.d(TAG, "WriterDetailsViewActivity- attributeMode:::"+attributeMode);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}

		//		Support for TabHost
		tabHost = (MyFragmentTabHost) view.findViewById(R.id.sessionTabhost);
		// Setup has to come before initialiseTabHost, since addTab needs the host bound to the
		// child fragment manager and the content container.
		tabHost.setup( getActivity(), getChildFragmentManager(), R.id.realtabcontent2 );

		initialiseTabHost();

		MyTextView sessionName = (MyTextView) view.findViewById(R.id.details_writerName);
		sessionName.setText(writerName);

		return view;

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}


	private void initialiseTabHost() {
	
		Bundle arg1 = new Bundle(1);
	
		// Tab1
		arg1.putString("tabContent", writerDesc);
		
		Bundle arg2 = new Bundle(1);
		
		// Tab2
		arg2.putInt("attributeMode", 15);
		arg2.putBoolean("sortAZ",true);
		arg2.putString("attributeValue",writerName);
		arg2.putInt("attributeID", attributeID);
		
		// The description tab is added only for a non-empty description. Otherwise the sessions
		// tab is the only tab.
		if(writerDesc != null && writerDesc.length()>0){
			tabHost.addTab( tabHost.newTabSpec( "Details" ).setIndicator( makeTabIndicator("Description",0) ), VenueInfoFragment.class, arg1 );
		}
		tabHost.addTab( tabHost.newTabSpec( "Sessions" ).setIndicator( makeTabIndicator("Sessions",0) ), SessionListAZFragment.class, arg2);
	}



	/**
	 * This function will be called each time the this tab comes to focus. 
	 * Make suitable changes to the Action bar to reflect the changed state
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		Log.d(TAG, "attributeMode"+attributeMode);
		
		((TixdevActivity) getActivity()).setActionBarTitle(writerName);
		

	}

	// Returns custom View as TabHost Indicator
	private MyTextView makeTabIndicator(String title,int PositionIndex) {
		final float scale = getResources().getDisplayMetrics().density;
		final int tabHeight_in_dp = 30;
		// Converts dp to pixels, rounding to nearest. At density 1.5 this is 30*1.5+0.5 = 45.5,
		// giving 45 px; at density 2.0 it is 60.5, giving 60 px.
		final int tabHeight_in_px = (int) (tabHeight_in_dp * scale + 0.5f); // Converted dp to Pixels
		
		MyTextView tabIndicator = new MyTextView( getActivity() );
		// Width wraps the content, with weight 1 so that indicators in the same row share the
		// spare space.
		LinearLayout.LayoutParams lp3 =  new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, tabHeight_in_px , 1f);
		lp3.setMargins( 0, 0, 0, 0 );
		tabIndicator.setLayoutParams( lp3 );
        tabIndicator.setText( title );
        tabIndicator.setTextColor( Color.WHITE );
        tabIndicator.setGravity(Gravity.CENTER);
        
        // Index 1 picks the left background and 2 the right; any other value gets the plain
        // selector. Both tabs here pass 0.
        if(PositionIndex == 1){
        	tabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selector_left));
        }
        else if(PositionIndex == 2){
        	tabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selector_right));
        	
        }else 
        	tabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selector));
        final int padding_in_dp = 5;
        // At density 1.5 this is 5*1.5+0.5 = 8.0, giving 8 px on every side.
        final int padding_in_px = (int) (padding_in_dp * scale + 0.5f); // Converted dp to Pixels
        tabIndicator.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
        
		return tabIndicator;
	}




}
