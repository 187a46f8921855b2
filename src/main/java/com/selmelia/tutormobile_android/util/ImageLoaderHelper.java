/*
 * Wraps the Universal Image Loader as a lazily built, process-wide singleton and adds helpers that
 * show images cut to circles. The private constructor means the only way to get an instance is
 * getInstance, which also runs init, so every display call goes through a configured loader.
 * createDisplayOptions builds options that fall back to one drawable. displayCircleImage copies
 * any given options and swaps in a circle displayer. toCircleBitmap does the same circle cropping
 * by hand on a bitmap already in memory.
 */
package com.selmelia.tutormobile_android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * The app's image loader: one loader set up with the default configuration on first use, plus
 * round (consultant photo) display and default-image options.
 */
public class ImageLoaderHelper extends ImageLoader {

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built loader
     * once another thread has published it.
     */
    private static volatile ImageLoaderHelper instance;

    private ImageLoaderHelper() {
    }

    public static ImageLoaderHelper getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the loader exists, and the
        // inner one stops two threads that both saw null from building two loaders.
        if (instance == null) {
            synchronized (ImageLoaderHelper.class) {
                if (instance == null) {
                    ImageLoaderHelper loader = new ImageLoaderHelper();
                    // init runs before the field is assigned, so no thread can receive a loader
                    // that is not yet configured. The application context is used so that the
                    // singleton holds no activity.
                    loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
                    instance = loader;
                }
            }
        }
        return instance;
    }

    /**
     * Cached in memory and on disk; the given drawable shows while loading, for an empty address
     * and on failure.
     */
    public static DisplayImageOptions createDisplayOptions(int defaultImageRes) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes)
                .showImageOnFail(defaultImageRes)
                .build();
    }

    public void displayCircleImage(String url, ImageView imageView) {
        // With no caller options, circle images still cache in memory and on disk, but they have
        // no placeholder drawables.
        displayCircleImage(url, imageView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
    }

    public void displayCircleImage(String url, ImageView imageView, DisplayImageOptions options) {
        // cloneFrom copies the caller's caching and placeholder settings into a new builder, and
        // only the displayer is replaced in the options that are built.
        displayImage(url, imageView, new DisplayImageOptions.Builder().cloneFrom(options)
                .displayer(new CircleBitmapDisplayer()).build());
    }

    /**
     * The bitmap scaled to size x size and cut to a circle; a size of 0 or less (a view not yet
     * laid out) keeps the bitmap's shorter side.
     */
    public static Bitmap toCircleBitmap(int size, Bitmap bitmap) {
        // Example: a 300x200 bitmap with size 0 becomes 200x200, so it is squashed horizontally
        // rather than cropped.
        if (size <= 0) {
            size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        // ARGB_8888 gives the output an alpha channel, so the area outside the drawn circle stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader bitmap is exactly size by size, matching the canvas, so the circle shows the
        // scaled pixels at the same coordinates.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Centre and radius are all size/2 as floats, so an odd size such as 101 gives a radius of
        // 50.5 that touches all four edges.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
