package com.synerel.sff12.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Plain string adapter over a one-column row layout.
 */
public class MyArrayAdapter extends ArrayAdapter<String> {

	public MyArrayAdapter(Context context, int layoutResource, int textViewResourceId, String[] items) {
		super(context, layoutResource, textViewResourceId, items);
	}
}
