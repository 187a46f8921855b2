/*
 * Tints the overscroll glow of a RecyclerView through a factory that creates every edge effect in
 * one colour, or of a ScrollView directly on API 29 and later; any other view, or a ScrollView on
 * an older release, is left unchanged.
 */
package com.view;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

/**
 * Colours the glow that a scrolling view shows at its ends.
 */
public class ViewUtil {

    public static void setOverScrollColor(View view, int color) {
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).setEdgeEffectFactory(new ColorEdgeEffectFactory(color));
        } else if (view instanceof ScrollView && Build.VERSION.SDK_INT >= 29) {
            ((ScrollView) view).setEdgeEffectColor(color);
        }
    }

    static class ColorEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {
        final int color;

        ColorEdgeEffectFactory(int color) {
            this.color = color;
        }

        @Override
        protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
            EdgeEffect edgeEffect = new EdgeEffect(view.getContext());
            edgeEffect.setColor(color);
            return edgeEffect;
        }
    }
}
