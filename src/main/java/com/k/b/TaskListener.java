/*
 * Callbacks that HttpTask calls on the main thread with the task id when a task succeeds, fails or
 * is cancelled.
 */
package com.k.b;

import com.k.a.ApiResult;

public interface TaskListener {
	public void onTaskSuccess(int taskId, Object data, ApiResult apiResult);
	public void onTaskFailed(int taskId ,ApiResult apiResult);
}
