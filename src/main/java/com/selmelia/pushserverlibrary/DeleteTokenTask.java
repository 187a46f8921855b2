/*
 * Background task that revokes the GCM instance-ID token for the sender id shared through
 * PushServerTool, then clears the stored token in the owner's settings and commits it. An
 * exception is only logged, and the stored token is then left unchanged.
 */
package com.selmelia.pushserverlibrary;

import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.j.b.Logger;

class DeleteTokenTask extends AsyncTask<Void, Void, Void> {

    final PushServerTool owner;

    DeleteTokenTask(PushServerTool owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        try {
            InstanceID instanceID = InstanceID.getInstance(owner.context);
            instanceID.deleteToken(PushServerTool.senderId, "GCM");
            Logger.info("PushServerTool", "Delete token succeeded. SenderId: " + PushServerTool.senderId);
            owner.preferences.setGcmToken(null);
            owner.preferences.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("PushServerTool", "Remove token failed. SenderId: " + PushServerTool.senderId + "; error: " + ex.getMessage());
        }
        return null;
    }
}
