package com.synerel.sff12.mywidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * A TextView drawn in the app's font, assets/fonts/arial.ttf. The face is loaded once and shared.
 */
public class MyTextView extends TextView {

	public static final String TAG = MyTextView.class.getSimpleName();

	private static Typeface tf;

	public MyTextView(Context context) {
		super(context);
		init(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (isInEditMode())
			return;
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
			} catch (RuntimeException e) {
				Log.d(TAG, "font not loaded: " + e);
				return;
			}
		}
		// Keep the style (bold/italic) given in XML.
		Typeface cur = getTypeface();
		setTypeface(tf, cur == null ? Typeface.NORMAL : cur.getStyle());
	}
}
