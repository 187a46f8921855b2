/*
 * Process-wide singleton over one SharedPreferences file and one shared Editor. Each setter puts a
 * value and calls apply, so readers see it at once while the disk write happens in the background,
 * and commit() forces a synchronous write that reports success. Getters supply defaults for absent
 * keys, and session type names come from the reservation config held by AppConfig, not from this
 * file.
 */
package com.selmelia.tutormobile_android.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.obleno.common.AppConfig;
import com.obleno.common.data.ReservationConfig;
import com.obleno.common.data.SessionTypeNames;

/**
 * The app's own settings (contract state, class reminders, push notification bookkeeping, device
 * test result, first-time guides, subscribe dialog filter), in the preferences file "APP_SETTING".
 * Setters apply at once; commit() writes to storage.
 */
public class AppSettings {

    private static final String NAME = "APP_SETTING";
    /**
     * volatile together with the double check in getInstance ensures that only one instance is
     * created and that no thread sees it half built.
     */
    private static volatile AppSettings instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private AppSettings(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(NAME, 0);
        // One editor serves the life of the process. All setters put into it, so a commit also
        // writes anything apply has not finished.
        editor = preferences.edit();
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    // The application context is used so the singleton does not keep an activity
                    // alive. The first caller's context serves all later calls.
                    instance = new AppSettings(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean commit() {
        // Blocks until the values are written and returns false if the write failed.
        return editor.commit();
    }

    /**
     * Drops every setting of the signed-in user; the caller commits.
     */
    public void clear() {
        // Removes every key in this file, including the first-time guides and reminder flags,
        // which then read their defaults again.
        editor.clear().apply();
    }

    public boolean isContractInService() {
        return preferences.getBoolean("CONTRACT_IN_SERVICE", false);
    }

    public void setContractInService(boolean inService) {
        editor.putBoolean("CONTRACT_IN_SERVICE", inService).apply();
    }

    /**
     * Name of a session type in the app language, from the reservation config the server sent.
     */
    public String getLocalizedText(int sessionType) {
        // Returns an empty string until the config and its language data have been received.
        ReservationConfig config = AppConfig.getInstance(context).getConfigSetting();
        if (config == null || config.getLangData() == null) {
            return "";
        }
        return getTypeName(config.getLangData().getLocale(), sessionType);
    }

    public String getEnglishText(int sessionType) {
        ReservationConfig config = AppConfig.getInstance(context).getConfigSetting();
        if (config == null || config.getLangData() == null) {
            return "";
        }
        return getTypeName(config.getLangData().getEn(), sessionType);
    }

    /**
     * Only the listed type numbers have names; any other number, or a null name, gives "".
     */
    private static String getTypeName(SessionTypeNames names, int sessionType) {
        if (names == null) {
            return "";
        }
        String name;
        switch (sessionType) {
            case 1: name = names.getSessionType1_1(); break;
            case 2: name = names.getSessionType1_2(); break;
            case 3: name = names.getSessionType1_3(); break;
            case 4: name = names.getSessionType1_4(); break;
            case 6: name = names.getSessionType1_6(); break;
            case 10: name = names.getSessionType10minutes(); break;
            case 20: name = names.getSessionType20minutes(); break;
            case 80: name = names.getSessionType1on1_30min(); break;
            case 91: name = names.getSessionTypeRightNow(); break;
            case 99: name = names.getSessionTypeLobby(); break;
            default: name = null;
        }
        return name == null ? "" : name;
    }

    // Class reminders: the push channel of each and whether the user subscribed to it.

    public String getStringSettingOne() {
        // The returned text is both the channel name and the preference key of the matching flag
        // below, so changing it loses the stored choices.
        return "NOTIFY_5_HOURS";
    }

    public String getStringSettingTwo() {
        return "NOTIFY_1_HOUR";
    }

    public String getStringSettingThree() {
        return "NOTIFY_15_MINUTES";
    }

    public String getStringSettingFour() {
        return "NOTIFY_65_MINUTES";
    }

    public boolean isNotifyFiveHour() {
        return preferences.getBoolean(getStringSettingOne(), false);
    }

    public void setNotifyFiveHour(boolean notify) {
        editor.putBoolean(getStringSettingOne(), notify).apply();
    }

    public boolean isNotifyOneHour() {
        return preferences.getBoolean(getStringSettingTwo(), false);
    }

    public void setNotifyOneHour(boolean notify) {
        editor.putBoolean(getStringSettingTwo(), notify).apply();
    }

    public boolean isNotifyFifteenMin() {
        return preferences.getBoolean(getStringSettingThree(), false);
    }

    public void setNotifyFifteenMin(boolean notify) {
        editor.putBoolean(getStringSettingThree(), notify).apply();
    }

    public boolean isNotifySixtyFiveMin() {
        return preferences.getBoolean(getStringSettingFour(), false);
    }

    public void setNotifySixtyFiveMin(boolean notify) {
        editor.putBoolean(getStringSettingFour(), notify).apply();
    }

    // Push notifications shown by PushReceiver.

    public int getNotifyId() {
        // Returns 0 while no id has been stored.
        return preferences.getInt("NOTIFY_ID", 0);
    }

    public void setNotifyId(int notifyId) {
        editor.putInt("NOTIFY_ID", notifyId).apply();
    }

    public void setNotifyContent(String content) {
        editor.putString("NOTIFY_CONTENT", content).apply();
    }

    public String getMessageId() {
        // Returns null until a message id has been stored.
        return preferences.getString("MESSAGE_ID", null);
    }

    public void setMessageId(String messageId) {
        editor.putString("MESSAGE_ID", messageId).apply();
    }

    /**
     * 0 not tested, 1 passed, 2 failed.
     */
    public int getDeviceTestStatus() {
        // The getter and setter have different names but both use the key ENV_TEST_STATUS.
        return preferences.getInt("ENV_TEST_STATUS", 0);
    }

    public void setEnvTestStatus(int status) {
        editor.putInt("ENV_TEST_STATUS", status).apply();
    }

    public boolean isFirstTimeSessionRoom() {
        // The first-time flags default to true, so the guides show on a fresh install and again
        // after clear.
        return preferences.getBoolean("FIRST_TIME_SESSION_ROOM", true);
    }

    public void setFirstTimeSessionRoom(boolean firstTime) {
        editor.putBoolean("FIRST_TIME_SESSION_ROOM", firstTime).apply();
    }

    public boolean isFirstTimeSubscribeDialog() {
        return preferences.getBoolean("FIRST_TIME_SUBSCRIBE_DIALOG", true);
    }

    public void setFirstTimeSubscribeDialog(boolean firstTime) {
        editor.putBoolean("FIRST_TIME_SUBSCRIBE_DIALOG", firstTime).apply();
    }

    public boolean isFirstTimeSubscribeClass() {
        return preferences.getBoolean("FIRST_TIME_SUBSCRIBE_CLASS", true);
    }

    public void setFirstTimeSubscribeClass(boolean firstTime) {
        editor.putBoolean("FIRST_TIME_SUBSCRIBE_CLASS", firstTime).apply();
    }

    /**
     * Time-of-day filter of the subscribe dialog: 0 all day, 1 morning, 2 afternoon, 3 evening.
     */
    public int getSubscribeTimeStatus() {
        return preferences.getInt("SUBSCRIBE_TIME_STATUS", 0);
    }

    public void setSubscribeTimeStatus(int status) {
        editor.putInt("SUBSCRIBE_TIME_STATUS", status).apply();
    }

    /**
     * Whether the subscribe dialog asks for the newbie gift: true until the server says the user
     * is no longer a newbie.
     */
    public boolean isCallNewbieApi() {
        return preferences.getBoolean("CALL_NEWBIE_API", true);
    }

    public void setCallNewbieApi(boolean call) {
        editor.putBoolean("CALL_NEWBIE_API", call).apply();
    }
}
