package com.synerel.sff12;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.synerel.sff12.Application.TixdevApplication;

public final class CommonUtilities {
	public static final String EXTRA_MESSAGE = "message";
	public static final String DISPLAY_MESSAGE_ACTION = "com.synerel.sff12.DISPLAY_MESSAGE";

	public static final String TAG = "CommonUtilities";

	/**
	 * These copy the TixdevApplication fields once, when this class is initialised, so later
	 * changes to those fields are not seen here.
	 */
	public static final String SERVER_URL = TixdevApplication.pushRegTokenURL;

	public static final String SENDER_ID = TixdevApplication.pushSenderID;
	 
	/**
	 * Broadcasts a message for the UI to display.
	 * 
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Receivers registered for DISPLAY_MESSAGE_ACTION read the text from the EXTRA_MESSAGE
		// extra.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		Log.d(TAG, "message::"+message);
		context.sendBroadcast(intent);
	}
}
