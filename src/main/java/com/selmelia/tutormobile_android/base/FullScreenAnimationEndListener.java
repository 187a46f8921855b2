/*
 * Only the end event does anything. It calls onEnterCompleted() on the fragment, so that hook runs
 * after the enter animation finishes rather than when it starts.
 */
package com.selmelia.tutormobile_android.base;

import android.view.animation.Animation;

/**
 * Tells a full-screen fragment that its enter animation has ended.
 */
class FullScreenAnimationEndListener implements Animation.AnimationListener {

    final BaseFullScreenFragment fragment;

    FullScreenAnimationEndListener(BaseFullScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.onEnterCompleted();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
