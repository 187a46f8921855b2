/*
 * Broadcast receiver bound to one tab fragment; each broadcast it receives makes that fragment
 * update its test-status image.
 */
package com.selmelia.tutormobile_android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TabRefreshReceiver extends BroadcastReceiver{

	final TabFragment fragment;
	
	TabRefreshReceiver(TabFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.updateTestStatusImage();
	}

}
