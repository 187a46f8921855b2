/*
 * Key listener for the thumbnail RecyclerView that turns D-pad down and up presses into one-step
 * selection moves through ThumbnailAdapter.moveSelection. Only ACTION_DOWN events are handled, so
 * key-up events are never consumed.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

class ThumbKeyListener implements View.OnKeyListener {
    final ThumbnailAdapter adapter;
    final RecyclerView recyclerView;

    ThumbKeyListener(ThumbnailAdapter thumbnailAdapter, RecyclerView recyclerView) {
        this.adapter = thumbnailAdapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled;
        // The layout manager is fetched on each event, so the one currently set on the
        // RecyclerView is used.
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // 20: D-pad down
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                handled = this.adapter.moveSelection(layoutManager, 1);
            } else {
                handled = false;
            }
            // 19: D-pad up
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Passing on moveSelection's result means a press past either end reports the key
                // as unhandled, letting it propagate.
                return this.adapter.moveSelection(layoutManager, -1);
            }
            // Any other key returns false.
            return handled;
        }
        return false;
    }
}
