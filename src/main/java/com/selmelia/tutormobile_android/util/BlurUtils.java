/*
 * Copies the bitmap's pixels into an int array and averages them along each row into a buffer. It
 * then averages the buffer down each column back into the array and writes the result into the
 * bitmap.
 */
package com.selmelia.tutormobile_android.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur, run across the rows and then down the columns.
 */
public class BlurUtils {

    /**
     * With canReuseInBitmap the given bitmap is blurred in place when it is mutable; otherwise a
     * blurred copy is returned.
     */
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the bitmap unblurred, which is a copy unless the input was
        // reused. A failed copy returns null.
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Horizontal pass: the lines are rows w pixels long, with neighbours one index apart.
        blur(pixels, buffer, w, h, 1, w, radius);
        // Vertical pass: the lines are columns h pixels long, with neighbours w indices apart, and
        // the result is written back into pixels.
        blur(buffer, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius along one direction: lines of count
     * pixels, step apart, the lines lineStep apart.
     */
    private static void blur(int[] in, int[] out, int count, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so fewer pixels count there. Example: radius
                // 2 at i = 0 averages k = 0 to 2, giving n = 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(count - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division rounds each channel down.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
