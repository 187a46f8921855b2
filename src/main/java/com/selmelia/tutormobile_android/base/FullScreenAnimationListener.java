/*
 * Start and repeat events are ignored. onAnimationEnd calls postDismiss(), so the fragment is
 * taken down only after the exit animation has played out.
 */
package com.selmelia.tutormobile_android.base;

import android.view.animation.Animation;

/**
 * Dismisses a full-screen fragment when its exit animation ends.
 */
class FullScreenAnimationListener implements Animation.AnimationListener {

    final BaseFullScreenFragment fragment;

    FullScreenAnimationListener(BaseFullScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.postDismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
