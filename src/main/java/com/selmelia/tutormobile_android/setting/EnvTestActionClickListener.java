/*
 * Handles the result page's button: after a pass it asks the fragment to reset the result, and
 * after a failure it returns the pager to the recording page.
 */
package com.selmelia.tutormobile_android.setting;

import android.view.View;

class EnvTestActionClickListener implements View.OnClickListener {
    final EnvTestPagerAdapter adapter;

    EnvTestActionClickListener(EnvTestPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if(adapter.passed){
            adapter.fragment.resetResult();
        }else{
            adapter.fragment.viewPager.setCurrentItem(1);
        }
    }
}
