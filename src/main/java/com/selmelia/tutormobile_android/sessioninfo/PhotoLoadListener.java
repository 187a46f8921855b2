/*
 * Image-loader callback for one pager page that places its bitmap into the PhotoView captured at
 * construction rather than the view argument. Start, failure and cancellation do nothing.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

class PhotoLoadListener implements ImageLoadingListener {
    final MaterialPagerAdapter adapter;
    final PhotoView photoView;

    PhotoLoadListener(MaterialPagerAdapter materialPagerAdapter, PhotoView photoView) {
        this.adapter = materialPagerAdapter;
        this.photoView = photoView;
    }

    @Override
    public void onLoadingStarted(String str, View view) {
    }

    @Override
    public void onLoadingFailed(String str, View view, FailReason error) {
    }

    @Override
    public void onLoadingComplete(String str, View view, Bitmap bitmap) {
        // Skips the bitmap unless fragment.isAdded() is true, as the guard here shows.
        if (this.adapter.fragment.isAdded()) {
            // Loads finish asynchronously, so the fragment may already be detached when this runs,
            // and the isAdded() check stops the bitmap reaching a page that is gone.
            this.photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onLoadingCancelled(String str, View view) {
    }
}
