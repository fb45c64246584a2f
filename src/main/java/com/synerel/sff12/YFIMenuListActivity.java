/*
 * A list activity whose resume step only runs the inherited behavior.
 */
package com.synerel.sff12;

import android.app.ListActivity;

public class YFIMenuListActivity extends ListActivity {


	@Override public void onResume() {
		super.onResume();
		
	}

}
