package com.selmelia.pushserverlibrary.http;

import com.k.a.ApiResult;

/**
 * Callbacks run on the main thread; exactly one of the two is called per finished or cancelled
 * task.
 */
public interface TaskListener {
    /**
     * @param taskId AsyncTask ID
     * @param result Parsed JSON object
     * @param status Status information
     */
    void onTaskSuccess(int taskId, Object result, ApiResult status);

    /**
     * @param taskId AsyncTask ID
     * @param status Status information
     */
    void onTaskFailed(int taskId, ApiResult status);
}
