/*
 * Click handler for a thumbnail that moves the adapter's selection to the clicked row and shows
 * the matching page in the fragment's viewPager.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

class ThumbClickListener implements View.OnClickListener {
    final ThumbHolder holder;
    final ThumbnailAdapter adapter;

    ThumbClickListener(ThumbHolder thumbHolder, ThumbnailAdapter thumbnailAdapter) {
        this.holder = thumbHolder;
        this.adapter = thumbnailAdapter;
    }

    @Override
    public void onClick(View view) {
        // Redraws the previously selected row before currentPosition changes, so its highlight is
        // cleared.
        this.holder.adapter.notifyItemChanged(this.holder.adapter.currentPosition);
        // Reads the holder's position at click time, so a recycled holder selects its
        // current item.
        this.holder.adapter.currentPosition = this.holder.getAdapterPosition();
        // Both rows are redrawn because bindThumb derives highlight visibility from
        // currentPosition.
        this.holder.adapter.notifyItemChanged(this.holder.adapter.currentPosition);
        this.holder.adapter.fragment.viewPager.setCurrentItem(this.holder.adapter.currentPosition);
    }
}
