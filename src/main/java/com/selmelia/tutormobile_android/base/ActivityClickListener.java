/*
 * Click listener that keeps the activity it was built with; any click calls that activity's
 * dismissDialog.
 */
package com.selmelia.tutormobile_android.base;

import android.view.View;

/**
 * Default cancel button of the count-down dialog: closes the dialog.
 */
class ActivityClickListener implements View.OnClickListener {

    final BaseAppCompatActivity activity;

    ActivityClickListener(BaseAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
    }
}
