/*
 * Disables a compound button while an animation runs and turns it back on when the animation ends,
 * so the user cannot toggle it again mid-animation.
 */
package com.selmelia.tutormobile_android.feedback;

import android.view.animation.Animation;
import android.widget.CompoundButton;

class ButtonEnableAnimationListener implements Animation.AnimationListener{
    final CompoundButton button;
    final SubItemCheckedListener parent;

    ButtonEnableAnimationListener(SubItemCheckedListener parent,CompoundButton button){
        this.parent = parent;
        this.button = button;
    }
    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks further toggles until onAnimationEnd runs; repeats leave the enabled state as it
        // is.
        button.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        button.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
