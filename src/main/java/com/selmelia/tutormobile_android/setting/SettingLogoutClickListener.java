/*
 * Logs the user out: for each stored push token it calls registerClientToken with that token and
 * the client id, then nulls the token. Afterwards it wipes credentials, settings and the session
 * and tells the main activity.
 */
package com.selmelia.tutormobile_android.setting;

import android.view.View;

class SettingLogoutClickListener implements View.OnClickListener {
    final SettingFragment fragment;

    SettingLogoutClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(fragment.notifyConfig.getGetuiToken() != null) {
            fragment.pushManager.registerClientToken(fragment, fragment.notifyConfig.getGetuiToken(), fragment.notifyManager.getClientId(), "Getui", 0);

            fragment.notifyConfig.setGetuiToken((String)null);
        }

        if(fragment.notifyConfig.getGcmToken() != null) {
            fragment.pushManager.registerClientToken(fragment, fragment.notifyConfig.getGcmToken(), fragment.notifyManager.getClientId(), "GCM", 0);

            fragment.notifyConfig.setGcmToken((String)null);
        }

        fragment.notifyConfig.clearCredentials();
        fragment.settingsManager.clear();
        fragment.notifyConfig.setClientSn(null);
        // A single commit after all the setters saves the cleared tokens, credentials and client
        // sn together.
        fragment.notifyConfig.commit();
        fragment.sessionManager.clearSession();
        fragment.mainActivity.onLogout();
    }
}
