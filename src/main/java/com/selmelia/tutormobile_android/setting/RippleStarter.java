/*
 * Starts the fragment's ripple animation; rippleDrawable must already be loaded, as
 * RippleDrawableLoader does.
 */
package com.selmelia.tutormobile_android.setting;

/**
 * 開始播放音波動畫
 */
class RippleStarter implements Runnable {
    final EnvTestDialogFragment fragment;

    RippleStarter(EnvTestDialogFragment envTestDialogFragment) {
        this.fragment = envTestDialogFragment;
    }

    @Override
    public void run() {
        this.fragment.rippleDrawable.start();
    }
}
