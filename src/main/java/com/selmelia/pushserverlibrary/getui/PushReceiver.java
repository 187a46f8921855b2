/*
 * Handles broadcasts from the Getui push SDK, telling them apart by the integer stored under the
 * extras key action. A payload message is acknowledged to the SDK, parsed as flat JSON and
 * rebroadcast to the host app under the same PACKAGE-based action used for GCM. A client-id
 * message is compared with the token held in PushSettings and, when it is new, registered through
 * PushDispatcher with this receiver as the listener. The registration callbacks then store or
 * clear the token, using fields set in onReceive, so onReceive must run first on the same
 * instance.
 */
package com.selmelia.pushserverlibrary.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.selmelia.pushserverlibrary.PushDispatcher;
import com.selmelia.pushserverlibrary.PushServerTool;
import com.selmelia.pushserverlibrary.http.TaskListener;
import com.selmelia.pushserverlibrary.model.AppInfo;
import com.k.a.ApiResult;
import com.selmelia.pushserverlibrary.setting.PushSettings;
import com.j.b.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver implements TaskListener {
    private final String tag = "PushReceiver";
    private PushDispatcher pushRegistrar;
    private PushSettings appConfig;
    private PushServerTool pushStore;
    private String clientId;
    /**
     * Set only when no token was stored before this client id arrived; onTaskSuccess then also
     * binds the new token through sendToChannel.
     */
    private boolean pendingBind = false;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        pushRegistrar = PushDispatcher.getInstance(ctx);
        appConfig = PushSettings.getInstance(ctx);

        pushStore = PushServerTool.getInstance(ctx);

        Bundle bundle = intent.getExtras();
        Logger.debug(tag, "Getui onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // Reports receipt of this task and message back to the SDK before the payload is
                // handled; the outcome is only printed.
                boolean isReceived = PushManager.getInstance().sendFeedbackMessage(ctx, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (isReceived ? "成功" : "失败"));
                String data = new String(payload);
                Logger.info(tag, "Task id: " + taskid + "; msg id: " + messageid + ";  msg: " + data);

                String pkgName = "";
                PackageManager packageManager = ctx.getPackageManager();
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                    pkgName = appInfo.metaData.getString("PACKAGE");
                    Logger.info(tag, "Package name:  " + pkgName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Intent pushReceiver = new Intent(pkgName + ".PUSH_RECEIVER");
                pushReceiver.setPackage(ctx.getPackageName());
                Bundle message = new Bundle();
                try {
                    // Each top-level key is copied into the bundle as a string. If parsing fails
                    // partway, the keys copied so far are kept and the broadcast is still sent. A
                    // payload that is not a JSON object leaves the bundle empty.
                    JSONObject jsonObject = new JSONObject(new String(payload));
                    Iterator it = jsonObject.keys();

                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = jsonObject.getString(key);
                        message.putString(key, value);
                        Logger.info(tag, "Key: " + key + "; value: " + jsonObject.getString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pushReceiver.putExtras(message);
                ctx.sendBroadcast(pushReceiver);
                break;

            case 10002:
                // 获取ClientID(CID)
                clientId = bundle.getString("clientid");
                Logger.debug(tag, "Getui cid=" + clientId);
                int status;

                // Example: a stored token abc and an incoming cid abc give status 0 and no
                // request, while an incoming xyz gives status 1 and a new registration.
                if (appConfig.getGetuiToken() != null) {
                    if (!appConfig.getGetuiToken().equals(clientId)) {
                        status = 1; // new clientID
                    } else {
                        status = 0; // same clientID as the stored one
                    }
                } else {
                    // no stored clientID yet: bind it to the channel after registering
                    status = 1;
                    this.pendingBind = true;
                }

                if (status == 1) {
                    // The pushStore client id is passed alongside the Getui cid, with Getui as the
                    // provider name; the outcome comes back through onTaskSuccess or onTaskFailed
                    // on this instance.
                    pushRegistrar.registerClientToken(this, clientId, pushStore.getClientId(), "Getui", 1);
                }
                break;

            // These fields are only logged; nothing else is done with them.
            case 10006:
                String appid = bundle.getString("appid");
                String taskid2 = bundle.getString("taskid");
                String actionid = bundle.getString("actionid");
                String result = bundle.getString("result");
                long timestamp = bundle.getLong("timestamp");
                Logger.debug(tag, "Getui appid = " + appid);
                Logger.debug("GetuiSdkDemo", "taskid = " + taskid2);
                Logger.debug(tag, "Getui actionid = " + actionid);
                Logger.debug("GetuiSdkDemo", "result = " + result);
                Logger.debug(tag, "Getui timestamp = " + timestamp);

                break;

            default:
                break;
        }
    }

    /**
     * The registration result is cast to AppInfo. A null result leaves no token stored, so the
     * next client id message counts as new and registers again.
     */
    @Override
    public void onTaskSuccess(int taskId, Object result, ApiResult status) {
        AppInfo appinfo = (AppInfo) result;
        if (appinfo == null) {
            if (clientId == null) {
                appConfig.setGetuiToken(null);
            } else {
                appConfig.setGetuiToken(null);
            }
            appConfig.commit();
        } else {
            // The new cid is stored and committed before it is read back for the channel binding
            // below.
            appConfig.setGetuiToken(clientId);
            appConfig.commit();
            if (clientId != null && this.pendingBind) {
                pushStore.sendToChannel(appConfig.getGetuiToken(), true);
            }
        }

    }

    /**
     * Clearing the token on failure makes the next client id message retry registration, because a
     * null stored token always yields status 1.
     */
    @Override
    public void onTaskFailed(int taskId, ApiResult status) {
        if (clientId == null) {
            appConfig.setGetuiToken(null);
        } else {
            appConfig.setGetuiToken(null);
        }
        appConfig.commit();
    }
}
