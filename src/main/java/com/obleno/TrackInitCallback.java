/*
 * Adapts the tracker's init result for ObleNo.initTracker. On success it stores the device id from
 * the TrackInitResult in the shared AppConfig before forwarding. In both cases it reports to the
 * caller's listener under id 1, ignoring the incoming task id.
 */
package com.obleno;

import com.j.b.Logger;
import com.k.b.TaskListener;
import com.k.a.ApiResult;
import com.tracking.model.TrackInitResult;

class TrackInitCallback implements TaskListener {

    final ObleNo api;
    final TaskListener callback;

    TrackInitCallback(ObleNo api, TaskListener callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onTaskSuccess(int taskId, Object data, ApiResult result) {
        Logger.log("MobileApi", "mobTrackApi init onTaskSuccess");

        TrackInitResult initResult = (TrackInitResult) data;

        api.commonApi.setDeviceId(initResult.deviceId);

        callback.onTaskSuccess(1, data, result);
    }

    @Override
    public void onTaskFailed(int taskId, ApiResult result) {
        Logger.log("MobileApi", "mobTrackApi init onTaskFailed");
        callback.onTaskFailed(1, result);
    }
}
