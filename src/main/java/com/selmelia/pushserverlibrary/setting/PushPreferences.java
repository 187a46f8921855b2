/*
 * Thin wrapper over one SharedPreferences file named SETTING, with typed getters that supply
 * defaults and put methods that queue changes. A single editor is created in the constructor and
 * shared by every put, so changes pile up until commit() saves them all at once.
 */
package com.selmelia.pushserverlibrary.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.j.b.Logger;

public class PushPreferences {
    private final String prefName = "SETTING";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PushPreferences(Context context) {
        Logger.debug("SettingConstants", "SettingConstants");
        preferences = context.getSharedPreferences(prefName, 0);
        editor = preferences.edit();
    }

    public String getString(String key) {
        // Missing keys give an empty string, never null; use getStringOrDefault with a null
        // default to detect absence.
        return preferences.getString(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        Logger.debug("SettingConstants", "Save key: " + key + "; value: " + value);
        editor.putString(key, value);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        Logger.debug("SettingConstants", "Save key: " + key + "; value: " + (value ? "true" : "false"));
        editor.putBoolean(key, value);
    }

    public boolean commit() {
        // Writes synchronously and returns whether saving succeeded; every put queued on the
        // shared editor since the last commit is saved together.
        return editor.commit();
    }
}
