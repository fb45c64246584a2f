/*
 * Shows one HTML string, passed as "tabContent", in a text view for a venue tab. It removes a
 * fixed style and title header before Html.fromHtml, so that header's CSS and title text are not
 * shown. Only an exact match of the whole header string is removed.
 */
package com.synerel.sff12.venue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synerel.sff12.R;
import com.synerel.sff12.mywidgets.MyTextView;

public class VenueInfoFragment extends Fragment {

	String TAG = "VenueInfoFragment";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle extras = getArguments();

		// Expects a non-null value; initialiseTabHost only adds tabs whose text is non-empty.
		String tabContent = extras.getString("tabContent");

		MyTextView tv = (MyTextView) getView().findViewById(
				R.id.venueInfosDesc);
		tv.setGravity(Gravity.CENTER_VERTICAL);

		tabContent = tabContent.replace(
				"<style>* { font-family:Helvetica;font-size:11px;}body#content {background:rgba(255,255,255,0.9);}#oContent{width:100%;-webkit-box-sizing:border-box;box-sizing:border-box;padding:10px;}</style><title>Synerel Tickets</title>",
				"");

		Log.d(TAG, "tabContent:" + tabContent);
		tv.setText(Html.fromHtml(tabContent));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.venue_info, container, false);

	}
}
