/*
 * Receives downstream GCM messages and forwards each one, with its extras unchanged, as a
 * broadcast limited to the app's own package. The broadcast action is the PACKAGE value from the
 * application's manifest meta-data plus the suffix .PUSH_RECEIVER, so a receiver in the host app
 * gets the message extras.
 */
package com.selmelia.pushserverlibrary.gcm;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.j.b.Logger;

public class GCMService extends GcmListenerService {
    private final String tag = "GCMService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(String from, final Bundle extras) {
        super.onMessageReceived(from,extras);
        String pkgName = "";
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            pkgName = appInfo.metaData.getString("PACKAGE");
            Logger.info(tag, "Package name:  " + pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the meta-data lookup throws NameNotFoundException, pkgName stays empty and the action
        // becomes just .PUSH_RECEIVER.
        Intent pushReceiver = new Intent(pkgName + ".PUSH_RECEIVER");
        pushReceiver.setPackage(getPackageName());
        pushReceiver.putExtras(extras);
        this.sendBroadcast(pushReceiver);
    }
}
