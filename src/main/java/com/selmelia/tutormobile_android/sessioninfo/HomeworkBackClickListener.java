/*
 * Routes a tap on the homework screen's back view to the fragment's dismissFragment, which closes
 * the dialog and cancels requests while loading.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

class HomeworkBackClickListener implements View.OnClickListener{
    final HomeworkFragment fragment;

    HomeworkBackClickListener(HomeworkFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissFragment();
    }
}
