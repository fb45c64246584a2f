/*
 * Fills each navigation drawer row from a DrawerItem, reusing recycled row views when the list
 * supplies one.
 */
package com.synerel.sff12.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerel.sff12.R;
import com.synerel.sff12.model.DrawerItem;

/**
 * Navigation drawer rows: the item's icon and name.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * Kept so getView can inflate the same row layout the superclass was given.
	 */
	private final int layoutResID;

	public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A new row is inflated only when no recycled view is passed in.
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);

		// The lookup runs on every call because a recycled row still holds another item's name and
		// icon.
		DrawerItem item = getItem(position);
		((TextView) v.findViewById(R.id.drawer_itemName)).setText(item.getItemName());
		((ImageView) v.findViewById(R.id.drawer_icon)).setImageResource(item.getImgResID());
		return v;
	}
}
