package com.synerel.sff12.mywidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText drawn in the app's font, like MyTextView.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
		MyTextView.applyFont(this);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyTextView.applyFont(this);
	}
}
