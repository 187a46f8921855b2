/*
 * Thin wrapper over one SharedPreferences file, "SETTING" by default or a named one. Reads go
 * straight to the file. Each put only stages a change on one shared Editor, and nothing is stored
 * until commit writes every staged change at once. withServerHost reads the default file
 * statically to redirect request URLs.
 */
package com.j.b;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private SharedPreferences settings;
	private SharedPreferences.Editor spEditor;
	private final String SETTING = "SETTING";

	public PreferenceStore(Context context) {
		Logger.d("SettingConstants", "SettingConstants");
		settings = context.getSharedPreferences(SETTING, 0);
		// One Editor is created here and reused, so puts from every caller of this instance pile
		// up until the next commit.
		spEditor = settings.edit();
	}

	public PreferenceStore(Context context, String preferenceName) {
		Logger.d("SettingConstants", "SettingConstants");
		settings = context.getSharedPreferences(preferenceName, 0);
		spEditor = settings.edit();
	}

	public String getString(String key) {
		// A missing key reads as "" rather than null.
		return settings.getString(key, "");
	}

	public String getStringWithDefault(String key, String def) {
		return settings.getString(key, def);
	}

	public void putString(String key, String value) {
		Logger.d("SettingConstants", "Save key: " + key + "; value: " + value);
		spEditor.putString(key, value);
	}

	public void putLong(String key, long value) {
		Logger.d("SettingConstants", "Save key: " + key + "; value: " + value);
		spEditor.putLong(key, value);
	}

	public int getInt(String key, int def) {
		return settings.getInt(key, def);
	}

	public void putInt(String key, int value) {
		Logger.d("SettingConstants", "Save key: " + key + "; value: " + value);
		spEditor.putInt(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return settings.getBoolean(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return settings.getLong(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		Logger.d("SettingConstants", "Save key: " + key + "; value: " + (value ? "true" : "false"));
		spEditor.putBoolean(key, value);
	}

	public boolean commit() {
		// Synchronous write of all staged puts; returns false if the file could not be written.
		return spEditor.commit();
	}

	/**
	 * The server-host setting: "host:port" under SERVER_HOST in "SETTING". When set, it replaces
	 * the host of url (or a bare host name), keeping the path; unset, url is returned as it is.
	 */
	public static String withServerHost(Context context, String url) {
		// Reads the file directly because this method is static and has no instance.
		String host = context.getSharedPreferences("SETTING", 0).getString("SERVER_HOST", "");
		if (host.length() == 0 || url == null) {
			return url;
		}
		return url.contains("//") ? url.replaceFirst("//[^/]*", "//" + host) : host;
	}
}
