/*
 * Keeps the app-wide settings (brand, device id, stage flag, signed-in account and reservation
 * config) in one lazily created instance backed by PreferenceStore. getInstance builds it once and
 * loadSettings reads the stored values, turning the account JSON into an AccountInfo with Gson and
 * the reservation text into a ReservationConfig, then derives the API base URL. Setters change
 * only memory until commit writes the non-null values back. The base URL is never stored; it is
 * rebuilt from brand and stage on each load. Request tasks such as TrackStartTask read the base
 * URL, brand, device id and account from this object.
 */
package com.obleno.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j.b.PreferenceStore;
import com.j.b.a.LanguageSettings;
import com.obleno.common.data.AccountInfo;
import com.obleno.common.data.ReservationConfig;

public class AppConfig extends PreferenceStore {
    /**
     * Static because getInstance sets it before any instance exists; it holds the context passed
     * on the first call(s) and is used by getLanguageCode and updateBaseUrl.
     */
    private static Context appContext;

    private String baseUrl;
    private String brandId;
    private String deviceId;
    private boolean stage;
    private boolean loaded = false;

    private AccountInfo userInfo;
    private ReservationConfig configSetting;
    private int[] intValues;
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    // The contract's power-session flag also decides the consultant feedback block and the
    // 65-minute reminder.
    public boolean isFeedbackEnabled() {
        return flag;
    }

    public boolean isSixtyFiveMinNotifySupported() {
        return flag;
    }

    public int[] getIntValues() {
        return intValues;
    }

    public void setIntValues(int[] intValues) {
        this.intValues = intValues;
    }

    /**
     * Read without the lock by getInstance's first check; volatile makes a write from one thread
     * visible to the others.
     */
    private static volatile AppConfig instance = null;

    private AppConfig(Context pContext) {
        super(pContext);
    }

    /**
     * Only the first call builds the object, under the class lock, and the second null check stops
     * two racing first callers from each creating one; later calls return the same instance and
     * ignore their context.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context.getApplicationContext());
                    instance.loadSettings();
                }
            }
        }
        return instance;
    }

    /**
     * brandId and stage must be read before updateBaseUrl, which switches on them; an empty stored
     * string leaves userInfo or configSetting null, and loaded is set last so the lazy getters
     * reload if this did not finish.
     */
    private void loadSettings() {
        brandId = getString("BRAND_ID");
        deviceId = getString("DEVICE_ID");
        stage = getBoolean("IS_STAGE", false);
        updateBaseUrl();
        String info = getString("USER_INFO");
        userInfo = info.equals("") ? null : new Gson().fromJson(info, AccountInfo.class);
        info = getString("CONFIG_SETTING");
        configSetting = info.equals("") ? null : ReservationConfig.parseReservation(info);
        loaded = true;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBrandId() {
        return brandId;
    }

    public boolean isBrandTwo() {
        // Compares against the same brand value that updateBaseUrl switches on.
        return brandId.equals("2");
    }

    public String getLanguageCode() {
        return LanguageSettings.getLanguageCode(appContext);
    }

    /**
     * Neither this nor setStage recomputes baseUrl; call updateBaseUrl afterwards or requests keep
     * the old base URL.
     */
    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getDeviceId() {
        // An unset or empty id falls back to the fixed text "DEVICE_ID", so device parameters are
        // never empty.
        return TextUtils.isEmpty(deviceId) ? "DEVICE_ID" : deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isStage() {
        return stage;
    }

    public void setStage(boolean stage) {
        this.stage = stage;
    }

    public void setUserInfo(AccountInfo _info) {
        userInfo = _info;
    }

    public AccountInfo getUserInfo() {
        // Reloads from storage if the load has not completed, so the account is available even
        // before any other getter runs.
        if (!loaded) {
            loadSettings();
        }
        return userInfo;
    }

    public ReservationConfig getConfigSetting() {
        if (!loaded) {
            loadSettings();
        }
        return configSetting;
    }

    public void setConfigSetting(ReservationConfig config) {
        configSetting = config;
    }

    public void clearUserInfo() {
        // Uses an empty AccountInfo rather than null, so tasks that read getUserInfo().clientSn
        // still get an object; a later commit stores this empty account's JSON.
        userInfo = new AccountInfo();
    }

    public boolean isUserApproved() {
        // A missing account counts as not approved.
        AccountInfo info = getUserInfo();
        return info != null && info.isApprove();
    }

    /**
     * The stage flag picks the stage host and otherwise the production host for each brand case.
     * The result is then passed through PreferenceStore's withServerHost with appContext, and it
     * is kept only in memory.
     */
    public void updateBaseUrl() {
        switch (brandId) {
            case "2":
                if (stage) {
                    setBaseUrl("http://api-stage.example/mobcommon/webapi/");
                } else {
                    setBaseUrl("http://api.example/mobcommon/webapi/");
                }
                break;
            case "3":
                if (stage) {
                    setBaseUrl("http://api-stage.example/mobcommon/webapi/");
                } else {
                    setBaseUrl("http://api.example/mobcommon/webapi/");
                }
                break;
            case "1":
            default:
                if (stage) {
                    setBaseUrl("http://api-stage.example/mobcommon/webapi/");
                } else {
                    setBaseUrl("http://api.example/mobcommon/webapi/");
                }
                break;
        }
        baseUrl = withServerHost(appContext, baseUrl);
    }

    @Override
    public boolean commit() {
        // Only non-null values are written, so clearing a field in memory never erases its stored
        // copy; IS_STAGE is always written, and baseUrl is not stored because loadSettings
        // rebuilds it.
        if (brandId != null) {
            putString("BRAND_ID", brandId);
        }
        if (deviceId != null) {
            putString("DEVICE_ID", deviceId);
        }
        putBoolean("IS_STAGE", stage);
        if (userInfo != null) {
            String info = new Gson().toJson(userInfo);
            putString("USER_INFO", info);
        }
        if (configSetting != null) {
            String config = new Gson().toJson(configSetting);
            putString("CONFIG_SETTING", config);
        }
        return super.commit();
    }
}
