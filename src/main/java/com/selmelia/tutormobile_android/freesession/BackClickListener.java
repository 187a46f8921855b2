/*
 * Click handler that asks the owning FreeSessionDetailFragment to close through closePage, which
 * cancels pending requests while the progress wheel is still showing.
 */
package com.selmelia.tutormobile_android.freesession;

import android.view.View;

class BackClickListener implements View.OnClickListener{
    final FreeSessionDetailFragment fragment;

    BackClickListener(FreeSessionDetailFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.closePage();
    }
}
