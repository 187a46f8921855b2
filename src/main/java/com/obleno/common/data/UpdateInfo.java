/*
 * Holds a version name, a download address and an update type, readable through getters.
 */
package com.obleno.common.data;

public class UpdateInfo {
    /**
     * Named values for updateType: 0 none, 1 suggested, 2 enforced; the getter returns the raw int
     * without checking it.
     */
    public static final int SUGGEST_UPDATE = 1;
    public static final int ENFORCE_UPDATE = 2;
    public static final int NO_UPDATE = 0;

    String versionName;
    String downloadUrl;
    int updateType;

    public String getVersionName() {
        return versionName;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
