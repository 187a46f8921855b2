/*
 * Each click calls the activity's dismissDialog(), which is the same close path the count-down
 * takes when its time runs out.
 */
package com.selmelia.tutormobile_android.base;

import android.view.View;

/**
 * OK button of the plain alert: closes it.
 */
class DismissClickListener implements View.OnClickListener {

    final BaseAppCompatActivity activity;

    DismissClickListener(BaseAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
    }
}
