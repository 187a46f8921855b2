/*
 * Collects options through chained setters and, on apply, wraps the view's current background in a
 * ripple. Nothing happens until apply is called, and apply does nothing unless setEnabled(true)
 * was called first, because enabled starts false.
 */
package com.viewstyle.shadow;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * Gives a view a touch ripple over its own background: the colour at the given alpha, round
 * (unbounded) or clipped to the view.
 */
public class ShadowStyler {

    private final View view;
    private boolean enabled;
    private float alpha = 1f;
    private int color = Color.BLACK;
    private boolean round;

    private ShadowStyler(View view) {
        this.view = view;
    }

    public static ShadowStyler with(View view) {
        return new ShadowStyler(view);
    }

    public ShadowStyler setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ShadowStyler setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public ShadowStyler setColor(int color) {
        this.color = color;
        return this;
    }

    public ShadowStyler setRound(boolean round) {
        this.round = round;
        return this;
    }

    public void apply() {
        // A background that is already a ripple is left alone, so calling apply twice does not
        // nest ripples.
        if (!enabled || view == null || view.getBackground() instanceof RippleDrawable) {
            return;
        }
        // The colour's own alpha is replaced: alpha 0.5 gives (int) 127.5 = 127.
        int rippleColor = Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
        Drawable content = view.getBackground();
        // A null mask lets the ripple spread past the view's edges; the opaque mask limits it to
        // the view's bounds.
        Drawable mask = round ? null : new ColorDrawable(Color.WHITE);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask));
    }
}
