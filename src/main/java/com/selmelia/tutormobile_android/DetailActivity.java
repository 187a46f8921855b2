/*
 * Single-fragment screen: a caller sets the static pendingFragment, starts this activity, and
 * onCreate places that fragment in the content container.
 */
package com.selmelia.tutormobile_android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selmelia.tutormobile_android.base.BaseAppCompatActivity;
import com.vipabc.vipmobile.R;

public class DetailActivity extends BaseAppCompatActivity {
	/**
	 * Points at the live activity between onCreate and onDestroy, and is null otherwise.
	 */
	public static DetailActivity instance = null;
	public static Fragment pendingFragment = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detial);
		instance = this;
		showFragment(pendingFragment);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// Back pops one fragment transaction while any remain, and closes the activity only when
		// the back stack is empty.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	public void showFragment(Fragment fragment) {
		replaceFragment(R.id.contentFragment, fragment);
	}
}
