/*
 * Loads the sound ripple animation into the fragment's rippleDrawable field. RippleStarter and
 * RippleStopper use that field, so this must run before them.
 */
package com.selmelia.tutormobile_android.setting;

import android.graphics.drawable.AnimationDrawable;

import com.vipabc.vipmobile.R;

/**
 * 音波的動畫，藉由這個類別去生成
 */
class RippleDrawableLoader implements Runnable {
    final EnvTestDialogFragment fragment;

    RippleDrawableLoader(EnvTestDialogFragment envTestDialogFragment) {
        this.fragment = envTestDialogFragment;
    }

    @Override
    public void run() {
        this.fragment.rippleDrawable = (AnimationDrawable)fragment.getResources().getDrawable(R.drawable.sound_ripple_anim);
    }
}
