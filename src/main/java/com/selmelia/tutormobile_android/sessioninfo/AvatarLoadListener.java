/*
 * Image-loader callback that, once a bitmap finishes loading, shows a blurred copy of it in the
 * session fragment's materialImageView. Start, failure and cancellation are ignored, so after a
 * failed load the view keeps whatever it already showed.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmelia.tutormobile_android.util.BlurUtils;

class AvatarLoadListener implements ImageLoadingListener {
    final SessionInfoFragment fragment;

    AvatarLoadListener(SessionInfoFragment sessionInfoFragment) {
        this.fragment = sessionInfoFragment;
    }

    @Override
    public void onLoadingStarted(String str, View view) {
    }

    @Override
    public void onLoadingFailed(String str, View view, FailReason error) {
    }

    @Override
    public void onLoadingComplete(String str, View view, Bitmap bitmap) {
        // The view argument is ignored, and the result always goes to fragment.materialImageView
        // with fastBlur called with radius argument 3.
        this.fragment.materialImageView.setImageBitmap(BlurUtils.fastBlur(bitmap, 3, true));
    }

    @Override
    public void onLoadingCancelled(String str, View view) {
    }
}
