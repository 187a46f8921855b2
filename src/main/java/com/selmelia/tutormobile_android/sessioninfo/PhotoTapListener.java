/*
 * Tap handler for a pager photo that switches full-screen mode: it enters full screen while the
 * thumbnail strip is showing and leaves it otherwise. Nothing happens while fragment.mainActivity
 * is null.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
    final MaterialPagerAdapter adapter;

    PhotoTapListener(MaterialPagerAdapter materialPagerAdapter) {
        this.adapter = materialPagerAdapter;
    }

    @Override
    public void onPhotoTap(View view, float f, float f2) {
        // isShown() is false if the strip or any ancestor is not visible, so the strip's
        // visibility stands for the current mode.
        if (this.adapter.fragment.recyclerView.isShown()) {
            if (this.adapter.fragment.mainActivity != null) {
                this.adapter.fragment.setFullScreen(true);
                return;
            }
            return;
        }
        if (this.adapter.fragment.mainActivity != null) {
            this.adapter.fragment.setFullScreen(false);
        }
    }
}
