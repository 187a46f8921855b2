/*
 * Any click calls dismissDialog on the activity given at construction; the body is the same as
 * ActivityClickListener's.
 */
package com.selmelia.tutormobile_android.base;

import android.view.View;

/**
 * OK button of the count-down alert: closes it and stops its count-down.
 */
class ActivityDismissClickListener implements View.OnClickListener {

    final BaseAppCompatActivity activity;

    ActivityDismissClickListener(BaseAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
    }
}
