/*
 * Moves the test pager from the intro page to the recording page when the intro's start button is
 * clicked.
 */
package com.selmelia.tutormobile_android.setting;

import android.view.View;

class EnvTestNextClickListener implements View.OnClickListener {
    final EnvTestPagerAdapter adapter;

    EnvTestNextClickListener(EnvTestPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.viewPager.setCurrentItem(1);

    }
}
