/*
 * Singleton entry point for push setup. It reads the GCM sender id from manifest metadata, fetches
 * an instance-ID token in the background, has PushDispatcher register that token with the push
 * server, and subscribes the token to channels. It is the TaskListener for both dispatcher tasks
 * and tells them apart by id: 0 for token registration and 1 for channel updates. Fields such as
 * token, clientId and pendingUpload are package-visible because RegisterTokenTask writes them from
 * its background thread. Settings changes are committed to PushSettings at once, except the app
 * version.
 */
package com.selmelia.pushserverlibrary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.igexin.sdk.PushManager;
import com.selmelia.pushserverlibrary.http.TaskListener;
import com.k.a.ApiResult;
import com.selmelia.pushserverlibrary.setting.PushSettings;
import com.j.b.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushServerTool implements TaskListener {

    /**
     * Static so the token tasks can read it; each new instance overwrites it from the manifest.
     */
    public static String senderId = "";

    private ArrayList<String> channels;
    /**
     * Set when no token was stored before registration, so that a successful first registration
     * also subscribes the token to channels.
     */
    boolean pendingUpload = false;
    String clientId, token;
    final Context context;
    PushSettings preferences;
    PushDispatcher dispatcher;
    private PushCallback listener;
    /**
     * True from a channel-update request until either callback for task id 1 runs.
     */
    private boolean busy = false;
    private static PushServerTool instance;

    public void setListener(PushCallback listener) {
        this.listener = listener;
    }

    public void sendToChannel(String token, boolean valid) {
        sendToChannels(token, channels, valid);
    }

    public static PushServerTool getInstance(Context context) {
        if (instance == null) {
            synchronized (PushServerTool.class) {
                if (instance == null) {
                    instance = new PushServerTool(context);
                }
            }
        }
        return instance;
    }

    public PushServerTool(Context context) {
        this.context = context;
        preferences = PushSettings.getInstance(context);
        dispatcher = PushDispatcher.getInstance(context);
        // the client id sent as AppKey is the signed-in client's (the app calls it getUserId)
        clientId = preferences.getClientSn();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The manifest must contain GCM_SENDER_ID metadata; a missing bundle or key throws out
            // of the constructor, because only NameNotFoundException is caught.
            Bundle bundle = ai.metaData;
            // the manifest value carries a "GCM" prefix so it is kept as a string
            senderId = bundle.getString("GCM_SENDER_ID").replace("GCM", "");
            Logger.info("PushServerTool", "GCM Sender Id: " + senderId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void initPush() {
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context);
        // Token registration starts only when Play Services report success (0); the push manager
        // is initialised either way.
        if (errorCode == 0) {
            registerToken();
        }
        PushManager.getInstance().initialize(this.context);
    }

    public void setChannels(ArrayList<String> channels) {
        this.channels = channels;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isPlayServicesAvailable() {
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context);
        return errorCode == 0;
    }

    public void setDeviceId(String deviceId) {
        preferences.setDeviceId(deviceId);
        preferences.commit();
    }

    public void setBrandId(String brandId) {
        preferences.setBrandId(brandId);
        preferences.updateApiUrl();
        preferences.commit();
    }

    public void setClientSn(String clientSn) {
        clientId = clientSn;
        preferences.setClientSn(clientSn);
        preferences.commit();
    }

    public void setStage(boolean stage) {
        preferences.setStage(stage);
        preferences.updateApiUrl();
        preferences.commit();
    }

    public boolean isBusy() {
        return busy;
    }

    public void setAppVersion(String appVersion) {
        preferences.setAppVersion(appVersion);
    }

    public void sendToChannels(String token, ArrayList<String> channels, boolean valid) {
        // busy is set before dispatching. Invalid input still clears it, because the dispatcher
        // reports that input synchronously through onTaskFailed.
        busy = true;
        dispatcher.updateChannels(this, token, channels, valid ? 1 : 0);
    }

    private void registerToken() {
        new RegisterTokenTask(this).execute();
    }

    private void deleteToken(String token) {
        // The token argument is not passed on; DeleteTokenTask deletes the token for the current
        // sender id.
        new DeleteTokenTask(this).execute();
    }

    @Override
    public void onTaskSuccess(int taskId, Object r, ApiResult ret) {
        // For registration, a null payload is treated like a failure: the instance token is
        // deleted and the stored one cleared. Otherwise the token is stored and, on a first
        // registration, subscribed as valid to the channels given to setChannels.
        if (taskId == 0) {
            if (r == null) {
                if (token != null) {
                    deleteToken(token);
                }
                preferences.setGcmToken(null);
                preferences.commit();
            } else {
                preferences.setGcmToken(token);
                preferences.commit();
                if (token != null && pendingUpload) {
                    sendToChannel(token, true);
                }
            }
        } else if (taskId == 1) {
            // For task id 1 the payload must be a map from channel name to success flag; each
            // entry is logged and passed to the callback.
            HashMap<String, Boolean> results = (HashMap<String, Boolean>) r;
            for (Map.Entry<String, Boolean> entry : results.entrySet()) {
                Logger.info("PushServerTool", "Channel: " + entry.getKey() + "; result: " + entry.getValue());
                if (listener != null) {
                    listener.onChannelResult(entry.getKey(), entry.getValue());
                }
            }
            busy = false;
        }
    }

    @Override
    public void onTaskFailed(int taskId, ApiResult ret) {
        // A failed registration drops both the instance token and the stored copy, so the next
        // initPush registers again. Channel-update failures go to onResult.
        if (taskId == 0) {
            if (token != null) {
                deleteToken(token);
            }
            preferences.setGcmToken(null);
            preferences.commit();
        } else if (taskId == 1) {
            if (listener != null) {
                listener.onResult(ret);
            }
            busy = false;
        }
    }
}
