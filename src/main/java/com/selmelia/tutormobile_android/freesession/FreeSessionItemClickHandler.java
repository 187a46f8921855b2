/*
 * Hands each grid tap to the list fragment's executor as a detail-loading task, so the task and
 * its one-second pause run outside the click callback.
 */
package com.selmelia.tutormobile_android.freesession;

import android.view.View;

/**
 * Click handler for Recycle Grid View item.
 */
class FreeSessionItemClickHandler implements OnItemClickListener {
    final FreeSessionFragment fragment;

    FreeSessionItemClickHandler(FreeSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        fragment.executor.submit(new FreeSessionDetailLoader(this, position));
    }
}
