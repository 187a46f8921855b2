/*
 * Keeps the push library's settings in memory as one app-wide instance backed by the SETTING
 * preferences, and derives the server API URL from brand and stage. The constructor loads every
 * stored value and computes the URL; setters change only the fields, and nothing is written until
 * commit() copies them into the inherited editor and saves. Tokens are stored per client serial,
 * under keys built from the clientSn prefix, so a changed clientSn reads and writes a different
 * pair of token keys.
 */
package com.selmelia.pushserverlibrary.setting;

import android.content.Context;

import com.j.b.PreferenceStore;

public class PushSettings extends PushPreferences {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile PushSettings instance = null;
    private final Context appContext;
    private String apiUrl;

    private String brandId;
    private String clientSn;
    private String gcmToken;
    private String getuiToken;
    private String deviceId;
    private String appVersion;

    private boolean stage;

    /**
     * ****************************
     * Constructors
     * logic:
     * 1. read push settings
     * 2. update api url
     * *****************************
     */

    public static PushSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (PushSettings.class) {
                if (instance == null) {
                    // The application context is stored so the singleton does not keep the
                    // caller's own context.
                    instance = new PushSettings(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PushSettings(Context context) {
        super(context);
        appContext = context;
        loadSettings();
    }


    /**
     * ******************************
     * load Settings
     * read push settings and setup it to this
     * ******************************
     */
    private void loadSettings() {

        // getString returns "" for missing keys, so on first run these fields are empty, not null.
        brandId = getString("BRAND_ID");
        clientSn = getString("CLIENT_SN");
        deviceId = getString("DEVICE_ID");
        stage = getBooleanOrDefault("IS_STAGE", false);
        // Needs brandId and stage already loaded, which is why it follows them.
        updateApiUrl();

        // After the reads above clientSn cannot be null, since getString supplies ""; with
        // clientSn "A7" the tokens come from A7_GCM_TOKEN and A7_GETUI_TOKEN, with an empty serial
        // from _GCM_TOKEN and _GETUI_TOKEN, and absent tokens stay null.
        if(clientSn != null) {
            gcmToken = getStringOrDefault(clientSn + "_GCM_TOKEN", null);
            getuiToken = getStringOrDefault(clientSn + "_GETUI_TOKEN", null);
        }

        appVersion = getString("APP_VERSION");
    }

    /**
     * Must be called again after setBrandId or setStage, which do not recompute the URL; brands 1,
     * 2 and 3 pick the staging or the production URL by stage, any other brand leaves apiUrl as it
     * was (null on first load), and the value is then passed through
     * PreferenceStore.withServerHost, whose return replaces apiUrl.
     */
    public void updateApiUrl() {
        switch (brandId) {
            case "1" :
                if (stage) setApiUrl("http://172.16.81.16/pushmsg_open/webapi/");
                else setApiUrl("http://mobapi.push.example/pushmsg/webapi/");
                break;
            case "2" :
                if (stage) setApiUrl("http://172.16.81.16/pushmsg_open/webapi/");
                else setApiUrl("http://mobapi.push.example/pushmsg/webapi/");
                break;
            case "3" :
                if (stage) setApiUrl("http://172.16.81.16/pushmsg_open/webapi/");
                else setApiUrl("http://mobapi.push.example/pushmsg/webapi/");
                break;
        }
        apiUrl = PreferenceStore.withServerHost(appContext, apiUrl);
    }

    //apiUrl
    public void setApiUrl(String apiUrl) {
        // Overwritten by the next updateApiUrl call.
        this.apiUrl = apiUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setClientSn(String clientSn) {
        this.clientSn = clientSn;
    }

    public String getClientSn() {return this.clientSn;}

    //brandId
    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    //deviceId
    public void setDeviceId(String deviceId) { this.deviceId = deviceId;}

    public String getDeviceId() {
        return this.deviceId;
    }

    //gcmToken
    public String getGcmToken() { return gcmToken; }

    public void setGcmToken(String gcmToken) { this.gcmToken = gcmToken; }

    //getuiToken
    public String getGetuiToken() { return getuiToken; }

    public void setGetuiToken(String getuiToken) { this.getuiToken = getuiToken; }

    //stage
    public void setStage(boolean stage) {
        this.stage = stage;
    }

    //app version
    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * ********************************
     * commit
     * save current settings
     * return true if save success(use super.commit())
     * ********************************
     */
    @Override
    public boolean commit() {
        // Only non-null fields are written, so a field set to null in memory leaves its stored
        // value as it was.
        if(brandId != null) {
            putString("BRAND_ID", brandId);
        }

        if(clientSn != null) {
            putString("CLIENT_SN", clientSn);
            // Tokens are written even when null, under keys built from the current clientSn, e.g.
            // A7_GCM_TOKEN.
            putString(clientSn + "_GCM_TOKEN", gcmToken);
            putString(clientSn + "_GETUI_TOKEN", getuiToken);
        }

        if(deviceId != null) {
            putString("DEVICE_ID", deviceId);
        }

        if(appVersion != null) {
            putString("APP_VERSION", appVersion);
        }

        // The stage flag is always written, as a boolean cannot be null.
        putBoolean("IS_STAGE", stage);

        // Saves everything queued on the shared editor, including removals queued by
        // clearCredentials, and returns whether the write succeeded.
        return super.commit();
    }

    /**
     * Only queues removals on the shared editor, as a null value removes the key; they reach
     * storage at the next commit, and the in-memory fields keep their values.
     */
    public void clearCredentials() {
        // Remove gcm and getui tokens from config
        putString(clientSn + "_GCM_TOKEN", null);
        putString(clientSn + "_GETUI_TOKEN", null);

        // Remove client sn
        putString("CLIENT_SN", null);
    }

}
