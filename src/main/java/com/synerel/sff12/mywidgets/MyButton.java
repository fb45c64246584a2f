package com.synerel.sff12.mywidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn in the app's font, like MyTextView.
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
		MyTextView.applyFont(this);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyTextView.applyFont(this);
	}
}
