package com.selmelia.tutormobile_android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /**
     * Using reflection to override default typeface
     *
     * @param context to work with assets
     * @param defaultTypefaceName to replace Default font name
     * @param customFontFileNameInAssets to use this font file for creating the typeface
     */
    public static void replaceSystemFont(Context context, String defaultTypefaceName,
                                         String customFontFileNameInAssets) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            // defaultTypefaceName has to match a static field declared on Typeface, such as
            // MONOSPACE. The change is process-wide and only reaches views that read the field
            // after it is set.
            Field staticField = Typeface.class.getDeclaredField(defaultTypefaceName);
            staticField.setAccessible(true);
            staticField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets
                    + " instead of " + defaultTypefaceName);
        }
    }
}
