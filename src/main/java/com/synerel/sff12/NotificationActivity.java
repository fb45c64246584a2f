package com.synerel.sff12;

import android.app.Activity;

/**
 * Target of the old data-update notification. It has no screen of its own.
 */
public class NotificationActivity extends Activity {
}
