/*
 * Loads feedback text from app assets in one piece, using the Japanese file when the stored
 * language equals Japan's language code and the zh-TW file otherwise, including when nothing is
 * stored.
 */
package com.selmelia.tutormobile_android.util;

import android.content.Context;

import com.j.b.a.LanguageSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FeedbackTextLoader {

    public static String loadFeedbackText(Context context) {
        String text = null;
        try {
            InputStream is;
            String lang = (String) LanguageSettings.getSetting(context, "SETTING_LANGUAGE", "");
            if (lang.equals(Locale.JAPAN.getLanguage())) {
                is = context.getAssets().open("feedback_ja.txt");
            } else {
                is = context.getAssets().open("feedback_zh-TW.txt");
            }

            // Sizes the buffer from available() and fills it with one read; on IOException the
            // method returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }
}
