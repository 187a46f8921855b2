/*
 * Expands or collapses a view inside a LinearLayout by animating its bottom margin over 500 ms,
 * with the direction chosen from the margin the view starts with. A zero margin collapses the view
 * toward a negative margin equal to its height. Any other margin expands it back to zero, and a
 * finished collapse also hides the view.
 */
package com.selmelia.tutormobile_android.feedback;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class CollapseAnimation extends Animation {
    private View target = null;
    private LinearLayout.LayoutParams layoutParams = null;
    private int originalMargin = 0;
    private int targetMargin = 0;

    // setting the animation
    public CollapseAnimation(View targetView) {
        prepare(targetView, 500);
    }

    private void prepare(View target, int time) {
        this.setDuration(time);
        this.target = target;
        layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
        originalMargin = layoutParams.bottomMargin;
        // An expanded view (margin 0) targets minus its current height; for example, a 120px view
        // animates to -120. Any other margin targets 0. The height must already be measured, or a
        // collapse targets 0.
        targetMargin = originalMargin == 0 ? -target.getHeight() : 0;

        // Made visible up front so that an expanding view that was GONE shows during the
        // animation.
        target.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {
            // Linear interpolation: at time 0.25, going from 0 toward -120, the margin is -30.
            layoutParams.bottomMargin = originalMargin + (int) ((targetMargin - originalMargin) * interpolatedTime);
            target.requestLayout();
        } else {
            layoutParams.bottomMargin = targetMargin;
            target.requestLayout();
            // Only a collapse, which has a nonzero target, ends hidden.
            if (targetMargin != 0)
                target.setVisibility(View.GONE);
        }
    }
}
