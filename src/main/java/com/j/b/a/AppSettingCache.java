/*
 * Process-wide memory cache in front of the "app_setting" SharedPreferences file, used through
 * LanguageSettings. The runtime type of the default or stored value picks the typed getter or
 * setter; Integer, String, Long, Float and Boolean are handled. Reads fill the map on first
 * access. Writes update both the map and the file and commit each write at once. getInstance
 * builds the single instance under a static lock, and both accessors are synchronized on it.
 */
package com.j.b.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class AppSettingCache {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Map<String, Object> cache = new HashMap<String, Object>();

	private static AppSettingCache instance;
	/**
	 * Guards only the creation of the instance; value access locks the instance itself.
	 */
	protected static final Object lock = new Object();

	private AppSettingCache(final Context context) {
		initPreferences(context);
	}

	private void initPreferences(final Context context) {
		preferences = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	protected static AppSettingCache getInstance(final Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new AppSettingCache(context);
			}
			return instance;
		}
	}

	protected synchronized Object getValue(final String key, final Object defaultValue) {
		Object ret = defaultValue;
		// A null key or a null default skips every lookup and returns the default unchanged, so a
		// null default always yields null.
		if (ret != null && key != null) {
			// A hit in the map is returned as stored, whatever type the default has.
			ret = cache.get(key);
			if (ret == null) {
				if (defaultValue instanceof Integer) {
					ret = preferences.getInt(key, (Integer) defaultValue);
				} else if (defaultValue instanceof String) {
					ret = preferences.getString(key, (String) defaultValue);
				} else if (defaultValue instanceof Long) {
					ret = preferences.getLong(key, (Long) defaultValue);
				} else if (defaultValue instanceof Float) {
					ret = preferences.getFloat(key, (Float) defaultValue);
				} else if (defaultValue instanceof Boolean) {
					ret = preferences.getBoolean(key, (Boolean) defaultValue);
				}
				// For an unsupported default type ret is still the null from the map, so the
				// default is returned and nothing is cached.
				if (ret != null) {
					cache.put(key, ret);
				} else {
					ret = defaultValue;
				}
			}
		}
		return ret;
	}

	protected synchronized void putValue(final String key, final Object value) {
		if (value != null && key != null) {
			if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			}
			// A value of an unsupported type is kept only in the map: it is read back until the
			// process ends but never written to the file.
			cache.put(key, value);
			editor.commit();
		}
	}
}
