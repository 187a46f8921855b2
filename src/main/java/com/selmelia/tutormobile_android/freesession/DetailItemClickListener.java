/*
 * Plays the video behind a tapped detail-list row through the adapter's shared navigator.
 */
package com.selmelia.tutormobile_android.freesession;

import android.view.View;

class DetailItemClickListener implements View.OnClickListener {
    final FreeSessionDetailAdapter adapter;
    final int position;

    DetailItemClickListener(FreeSessionDetailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Position 0 is the header, so row N plays video N minus one; position 3 plays video index
        // 2.
        adapter.navigator.playFreeVideo(adapter.items.getVideos().get(position - 1));
    }
}
