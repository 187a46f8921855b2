/*
 * Scales the drawable uniformly through an image matrix so that it covers the whole view, anchored
 * at the top-left corner, so any overflow is cut at the right or the bottom. The matrix is rebuilt
 * both when a drawable is set and when the frame changes, because the scale depends on both sizes.
 */
package com.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fills its width and keeps the top of the image, cropping the bottom.
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        // MATRIX is required, or the image matrix set in fitTop is ignored.
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitTop(getWidth(), getHeight());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The size comes from the arguments, because getWidth and getHeight still report the old
        // frame until super.setFrame runs.
        fitTop(r - l, b - t);
        return super.setFrame(l, t, r, b);
    }

    private void fitTop(int width, int height) {
        Drawable drawable = getDrawable();
        // A drawable with no intrinsic size leaves the previous matrix in place.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // The larger ratio makes the image cover both sides: a 100x200 view and a 50x50
            // drawable give max(2, 4) = 4, so the image is drawn 200x200 and its right 100 pixels
            // are cut off.
            float scale = Math.max((float) width / drawable.getIntrinsicWidth(),
                    (float) height / drawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
    }
}
