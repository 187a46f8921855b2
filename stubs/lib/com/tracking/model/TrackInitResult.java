// Stand-in for the tracking SDK (com.tracking), not served by any registry: its init result.
package com.tracking.model;

public class TrackInitResult {
    public String deviceId;
}
