/*
 * ViewPager passes each page its offset from the centre, from -1 to 1 for visible neighbours, and
 * both scale and alpha are derived from that offset.
 */
package com.pager.anim.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer for the material preview: the pages beside the current one shrink and fade as
 * they move away from the centre.
 */
public class PreviewPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0);
        } else {
            // From an offset of 0.15 outward the scale stays at its 0.85 floor.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Alpha maps scale 0.85 to 1 linearly onto 0.5 to 1; at offset 0.1, scale 0.9 gives
            // 0.5 + 0.05 / 0.15 * 0.5 ≈ 0.67.
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
