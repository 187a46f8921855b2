// Stand-in for the second push SDK's PushManager (com.igexin.sdk, not served by any registry):
// initialize starts PushService and tells the app its client id (made once, kept in the "igexin"
// preferences) by a broadcast with action "com.igexin.sdk.action.<PUSH_APPID meta-data>" and
// extras action=10002, clientid; sendFeedbackMessage accepts a receipt that names its message.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        context.startService(new Intent(context, PushService.class));
        SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            // A client id made on the device; the SDK's comes from its server.
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Only checks both ids; the SDK sends the receipt to its server.
        return taskId != null && messageId != null;
    }

    private static String appId(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("PUSH_APPID", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
