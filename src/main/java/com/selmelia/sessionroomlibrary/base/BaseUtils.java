/*
 * Holds one static helper; for example 5 dp at density 2.75 gives round(13.75) = 14 pixels.
 */
package com.selmelia.sessionroomlibrary.base;

import android.content.Context;

public class BaseUtils {
    /**
     * Converts dp into whole pixels by the screen density, rounded to the nearest pixel.
     */
    public static int convertDpToPixelInteger(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
