/*
 * A flow layout in two passes that follow the same wrapping rule. onMeasure wraps children by
 * their measured widths to size itself, and onLayout repeats the wrapping with the final width to
 * place them. Children keep their measured sizes, no spacing is added, and each line is as tall as
 * its tallest child.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width, maxWidth carries no limit, so the measure pass keeps all
        // children on one line.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // The x > 0 test puts a child wider than the whole line on a line of its own instead
            // of leaving an empty line before it. Example: with maxWidth 100 and widths 60, 50,
            // 30, the lines are [60] and [50, 30], and width ends as 80.
            if (bounded && x > 0 && x + childWidth > maxWidth) {
                height += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += childWidth;
            width = Math.max(width, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last line is added here, because the loop adds a line's height only when the next
        // line starts.
        height += lineHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Unlike onMeasure, wrapping here always applies, measured against the width actually
        // given.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            if (x > 0 && x + childWidth > maxWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            // Positions are offsets from the padding corner. Each child's top is the line's y, so
            // shorter children align to the top of their line.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + childWidth, getPaddingTop() + y + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
