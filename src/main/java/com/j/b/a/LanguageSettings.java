/*
 * Static entry points to AppSettingCache, plus three readers that map SETTING_LANGUAGE to one of
 * two languages. An empty or unset value, or the language of Locale.CHINA ("zh"), means Chinese.
 * Any other non-empty value means Japanese.
 */
package com.j.b.a;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageSettings {
	
	public static void putSetting(final Context context, final String key, final Object value) {
		AppSettingCache.getInstance(context).putValue(key, value);
	}

	public static <T> T getSetting(final Context context, final String key, final T defaultValue) {
		// Unchecked cast; a stored value whose type differs from T fails with ClassCastException
		// at the caller's assignment.
		return (T) AppSettingCache.getInstance(context).getValue(key, defaultValue);
	}

	public static String getLanguageCode(final Context context) {
		final String language = getSetting(context, "SETTING_LANGUAGE", "");
		// Example: "en" gives "ja", while "" and "zh" both give "zh-cn".
		return !TextUtils.isEmpty(language) && !Locale.CHINA.getLanguage().equals(language) ? "ja" : "zh-cn";
	}

	public static Locale getLocale(final Context context) {
		final String language = getSetting(context, "SETTING_LANGUAGE", "");
		return !TextUtils.isEmpty(language) && !Locale.CHINA.getLanguage().equals(language) ? Locale.JAPAN : Locale.CHINA;
	}

	public static boolean isChineseLanguage(final Context context) {
		final String language = getSetting(context, "SETTING_LANGUAGE", "");
		return TextUtils.isEmpty(language) || Locale.CHINA.getLanguage().equals(language);
	}
}
