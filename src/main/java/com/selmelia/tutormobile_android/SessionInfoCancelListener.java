/*
 * When the progress dialog is cancelled, sets skipNextResult so SessionInfoControl stops its chain
 * at the next checked result, and cancels the client's pending requests.
 */
package com.selmelia.tutormobile_android;

import android.content.DialogInterface;

class SessionInfoCancelListener implements DialogInterface.OnCancelListener {
    final SessionInfoControl control;

    SessionInfoCancelListener(SessionInfoControl sessionInfoControl) {
        control = sessionInfoControl;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        control.skipNextResult = true;
        control.apiClient.cancelAll();
    }
}
