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
		applyFont(this);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(this);
	}

	/** Sets the app's font on a text view, keeping the style (bold/italic) given in XML. */
	static void applyFont(TextView view) {
		if (view.isInEditMode())
			return;
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/arial.ttf");
			} catch (RuntimeException e) {
				Log.d(TAG, "font not loaded: " + e);
				return;
			}
		}
		Typeface cur = view.getTypeface();
		view.setTypeface(tf, cur == null ? Typeface.NORMAL : cur.getStyle());
	}
}
