/*
 * Only logs each broadcast it receives, including, twice, whether the intent's action is
 * ACTION_SCREEN_OFF; it changes no state.
 */
package com.synerel.sff12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	
	 public static String TAG= "BootReceiver";
	 public static boolean wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Calling BootReceive onReceive");
		Log.d(TAG, "Finishing BootReceive onReceive");

		Log.d(TAG,"ACTION_SCREEN :: "+intent.getAction().equals(Intent.ACTION_SCREEN_OFF));
		Log.d(TAG,"ACTION_SCREEN2 :: "+intent.getAction().equals(Intent.ACTION_SCREEN_OFF));
	}
}
