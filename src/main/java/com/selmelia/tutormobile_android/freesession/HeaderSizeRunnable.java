/*
 * Posted to the header view after it is created. It sets the header's layout params to the
 * fragment's header height and the root view's width, which is known once the root has been laid
 * out.
 */
package com.selmelia.tutormobile_android.freesession;

class HeaderSizeRunnable implements Runnable{
    final FreeSessionDetailFragment fragment;

    HeaderSizeRunnable(FreeSessionDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.headerView.getLayoutParams().height = fragment.headerHeight;
        fragment.headerView.getLayoutParams().width = fragment.getView().getWidth();
    }
}
