/*
 * Wraps a cursor-backed list adapter so that a header row sits before the first row of every
 * alphabet section that actually has rows, and maps list positions to cursor rows around those
 * headers. The constructor builds three lookup tables once, from the cursor it is given.
 * getSectionForPosition, getPositionForSection, getItemViewType, getItem and getView all read
 * these tables, so positions only line up with that cursor. Header rows use their own view type
 * and cannot be clicked. Other positions are shifted back to their cursor row before the base
 * adapter binds them.
 */
package com.synerel.sff12.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.synerel.sff12.ImageLoader;
import com.synerel.sff12.R;
import com.synerel.sff12.mywidgets.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MyIndexerAdapter extends SimpleCursorAdapter implements
        SectionIndexer {
    /**
     * Section numbers used throughout are indexes into the alphabet passed to the constructor, the
     * same array getSections returns.
     */
    private AlphabetIndexer indexer;
    /**
     * Once the constructor finishes, this maps each used section number to the list position of
     * its header row.
     */
    private Map<Integer, Integer> sectionToPosition;
    /**
     * Maps each used section number to the number of headers before it, which is also how far that
     * section's rows are pushed down in the list.
     */
    private Map<Integer, Integer> sectionToOffset;
    /**
     * Used section numbers in ascending order, one entry per header.
     */
    private int[] usedSectionNumbers;
    private Context context;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_COUNT = 2;
    ImageLoader loader = null;
    private String TAG = "MyIndexerAdapter";
    String[] sections;
    ArrayList<String> myElements;
    HashMap<String, Integer> alphaIndexer;

    public MyIndexerAdapter(Context context, int textViewResourceId,
            Cursor cur, String coluna, String[] from, int[] to,
            CharSequence alphabet) {

        super(context, textViewResourceId, cur, from, to);

        loader = new ImageLoader(context, R.drawable.client_session_thumbnail2x);
        this.context = context;
        this.indexer = new AlphabetIndexer(cur, cur.getColumnIndexOrThrow(coluna),
                alphabet);
        sectionToPosition = new TreeMap<Integer, Integer>();
        sectionToOffset = new HashMap<Integer, Integer>();

        int count = super.getCount();

        // Walking rows from last to first makes each put overwrite the earlier entry, so every
        // section ends up mapped to its first cursor row.
        for (int i = count - 1; i >= 0; i--) {

            sectionToPosition.put(this.indexer.getSectionForPosition(i), i);
        }

        // The TreeMap yields keys in ascending order, so a section's offset is its rank among the
        // used sections.
        int i = 0;
        usedSectionNumbers = new int[sectionToPosition.keySet().size()];
        for (Integer key : sectionToPosition.keySet()) {
            sectionToOffset.put(key, i);
            usedSectionNumbers[i] = key;
            i++;
        }

        // Example: rows 0 and 1 in section 0 and row 2 in section 2 give header positions 0 and
        // 2+1=3, so the list reads header, row 0, row 1, header, row 2.
        for (Integer key : sectionToPosition.keySet()) {
            int value = sectionToPosition.get(key);
            sectionToPosition.put(key, value + sectionToOffset.get(key));
        }

    }

    /**
     * Only values longer than one character reach the loader, and the view's context must be an
     * Activity for the cast. Shorter values leave the view as it is, and a null value throws.
     */
    public void setViewImage(ImageView v, String value) {

        if (value.length() > 1) {
            v.setTag(value);
            loader.DisplayImage(value, (Activity)v.getContext(),
                    v);
        }
    }

    public void setViewText(TextView v, String text) {
        super.setViewText(v, text);
    }

    /**
     * Adds one position per used section, but only when the cursor has rows. In the example, 3
     * rows give 5 positions.
     */
    public int getCount() {
        int ret = super.getCount();
        if (ret != 0) {
            ret += usedSectionNumbers.length;
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Subtracting one for the section's own header and one for each earlier header recovers
        // the cursor row, so position 4 in the example maps to 4-1-1=2. Headers have no backing
        // item and return null.
        if (this.getItemViewType(position) == TYPE_NORMAL)
            return super.getItem(position - 1
                    - sectionToOffset.get(getSectionForPosition(position)));
        else
            return null;
    }

    /**
     * A section with no rows resolves to the next used section after it, or to getCount() when it
     * lies past the last one. Jumping to an empty letter therefore lands on the following header.
     */
    public int getPositionForSection(int section) {
        if (!sectionToOffset.containsKey(section)) {

            int i = 0;
            int maxLength = usedSectionNumbers.length;
            while (i < maxLength && section > usedSectionNumbers[i]) {
                i++;
            }

            if (i == maxLength) {
                return getCount();
            } else {

                section = usedSectionNumbers[i];
            }
        }
        // The indexer gives the section's first cursor row, and adding the offset turns it into
        // the header position, the same value stored in sectionToPosition.
        int position = indexer.getPositionForSection(section);
        position += sectionToOffset.get(section);
        return position;
    }

    /**
     * Counts the headers at or before the position, then steps back one to reach the enclosing
     * section. Position 3 in the example passes headers 0 and 3, which gives section 2.
     */
    public int getSectionForPosition(int position) {
        int i = 0;
        int maxLength = usedSectionNumbers.length;
        while (i < maxLength && position >= sectionToPosition.get(usedSectionNumbers[i])) {
            i++;
        }
        i--;
        int ret;
        // A position before the first header, or an adapter with no sections, leaves i at -1 and
        // falls back to section 0.
        try {
            ret = usedSectionNumbers[i];
        } catch (Exception e) {
            ret = 0;
        }

        return ret;
    }

    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        // A position is a header exactly when it equals its own section's header position.
        return position == getPositionForSection(section) ? TYPE_HEADER
                : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the list recycle header views only into header positions and row
        // views only into row positions.
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header positions show the section letter; all other
        // positions use the view generated by the default adapter.
        if (this.getItemViewType(position) == TYPE_HEADER) {

            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_header, parent, false);
            }

            Log.d(TAG, "position" + position + " - letter:"+getSections()[getSectionForPosition(position)]);
            // Both labels compared here are displayed as "#"; any other section label is shown as
            // it is.
            if ((getSections()[getSectionForPosition(position)]).equals("1") ||
            		(getSections()[getSectionForPosition(position)]).equals("\u00a1")) {
            	 Log.d(TAG, "position - getSections:::"+getSections()[getSectionForPosition(position)]);
                 ((MyTextView)convertView.findViewById(R.id.header)).setText("#");
            }
            else {
           
                ((MyTextView)convertView.findViewById(R.id.header)).setText((String)getSections()[getSectionForPosition(position)]);
            }

            return convertView;

        } else {
            // The converted cursor row goes to the base adapter, which binds the row's columns
            // through setViewText and setViewImage.
            return super.getView(position - 1
                    - sectionToOffset.get(getSectionForPosition(position)),
                    convertView, parent);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which keeps headers from
        // being clicked or selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        return getItemViewType(position) != TYPE_HEADER;
    }



}
