/*
 * Background task that fetches the GCM instance-ID token for the shared sender id and stores it on
 * the owner. It asks the dispatcher to register the token with the push server only when it
 * differs from the stored token. The outcome comes back through the owner's TaskListener callbacks
 * under task id 0.
 */
package com.selmelia.pushserverlibrary;

import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.j.b.Logger;

class RegisterTokenTask extends AsyncTask<Void, Void, Void> {

    final PushServerTool owner;

    RegisterTokenTask(PushServerTool owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        try {
            boolean shouldUpdate = true;
            InstanceID instanceID = InstanceID.getInstance(owner.context);
            owner.token = instanceID.getToken(PushServerTool.senderId, "GCM", null);
            // Registration is skipped when the fetched token equals the stored one; the stored
            // value is written later, by the owner's callback.
            if (owner.preferences.getGcmToken() != null) {
                if (owner.preferences.getGcmToken().equals(owner.token)) {
                    shouldUpdate = false;
                }
            } else {
                // No stored token means a first registration, so the owner also uploads channels
                // once it succeeds.
                owner.pendingUpload = true;
            }
            if (shouldUpdate) {
                owner.dispatcher.registerClientToken(owner, owner.token, owner.clientId, "GCM", 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure to fetch or dispatch clears the stored token, so the next run registers
            // again.
            owner.preferences.setGcmToken(null);
            owner.preferences.commit();
            Logger.error("PushServerTool", "Registration failed. SenderId: " + PushServerTool.senderId + "; error: " + ex.getMessage());
        }
        return null;
    }
}
