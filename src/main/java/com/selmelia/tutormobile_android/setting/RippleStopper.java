/*
 * Stops the ripple animation only while the fragment's view pager shows page index 1; on any other
 * page it keeps running.
 */
package com.selmelia.tutormobile_android.setting;

/**
 * 停留在第二頁時，停止音波動畫
 */
class RippleStopper implements Runnable {
    final EnvTestDialogFragment fragment;

    RippleStopper(EnvTestDialogFragment envTestDialogFragment) {
        this.fragment = envTestDialogFragment;
    }

    @Override
    public void run() {
        if (this.fragment.viewPager.getCurrentItem() == 1) {
            this.fragment.rippleDrawable.stop();
        }
    }
}
