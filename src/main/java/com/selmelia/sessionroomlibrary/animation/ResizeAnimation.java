/*
 * Animates a view's layout width or height from its current layout-params value to a target size,
 * rewriting the params on each frame and requesting a new layout.
 */
package com.selmelia.sessionroomlibrary.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private View view;
    private int toDimension, fromDimension;
    private Type type;

    public enum Type {
        WIDTH,
        HEIGHT
    }

    public ResizeAnimation(View v, int newDimension, Type type, long time){
        this.view = v;
        // The start size is read once, here, so it must already be a pixel value; MATCH_PARENT and
        // WRAP_CONTENT are negative constants.
        this.fromDimension = (type == Type.WIDTH) ? v.getLayoutParams().width : v.getLayoutParams().height;
        this.toDimension = newDimension;
        this.type = type;
        this.setDuration(time);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation trans) {
        // Linear in interpolatedTime: from 100 to 300 at 0.5 gives 100 + (int)(200 * 0.5) = 200,
        // and the cast truncates toward zero.
        int dimension = fromDimension + (int)((toDimension - fromDimension)  * interpolatedTime);
        switch (type){
            case WIDTH:
                view.getLayoutParams().width = dimension;
                break;
            case HEIGHT:
                view.getLayoutParams().height = dimension;
                break;
        }
        // Changing the params alone does not resize the view until a new layout pass runs.
        view.requestLayout();
    }
}
