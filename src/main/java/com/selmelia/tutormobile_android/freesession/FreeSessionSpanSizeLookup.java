/*
 * Stretches the grid header across the whole row: a header position returns the layout manager's
 * current span count, read on each call, and any other cell takes one span.
 */
package com.selmelia.tutormobile_android.freesession;

import android.support.v7.widget.GridLayoutManager;

/**
 * Span size lookup implementation for Grid View.
 */
class FreeSessionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final FreeSessionFragment fragment;
    final FreeSessionGridAdapter gridAdapter;

    FreeSessionSpanSizeLookup(FreeSessionFragment fragment, FreeSessionGridAdapter gridAdapter) {
        this.fragment = fragment;
        this.gridAdapter = gridAdapter;
    }

    @Override
    public int getSpanSize(int position) {
        return gridAdapter.isHeaderPosition(position) ? fragment.gridLayoutManager.getSpanCount() : 1;
    }
}
