/*
 * Singleton that builds the two push-server HTTP tasks and runs them on a shared pool of five
 * threads. Each public method returns a fixed task id, 0 for client-token registration and 1 for
 * channel updates, which listeners use to tell results apart. When required input is empty the
 * task is not run, and the listener gets onTaskFailed at once on the calling thread. currentTask
 * only holds the most recently created task.
 */
package com.selmelia.pushserverlibrary;

import android.content.Context;
import android.text.TextUtils;

import com.selmelia.pushserverlibrary.task.RegisterClientTokenTask;
import com.selmelia.pushserverlibrary.task.UpdateChannelTask;
import com.selmelia.pushserverlibrary.http.HttpTask;
import com.selmelia.pushserverlibrary.http.TaskListener;
import com.k.a.ApiResult;
import com.selmelia.pushserverlibrary.setting.PushSettings;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushDispatcher {

    Context appContext;
    private ExecutorService executor;
    private HttpTask currentTask;
    private PushSettings preferences;
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance; the first caller's context fixes the application context for the life of the
     * process.
     */
    private static volatile PushDispatcher instance = null;

    private PushDispatcher(Context context) {
        appContext = context.getApplicationContext();
        preferences = PushSettings.getInstance(context);
        initExecutor();
    }

    public static PushDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (PushDispatcher.class) {
                if (instance == null) {
                    instance = new PushDispatcher(context);
                }
            }
        }
        return instance;
    }

    private void initExecutor() {
        // At most five tasks run at once; further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Task id 0 marks registration results for the listener. All six values must be non-empty,
     * including the keys the task reads itself, or no request is sent.
     */
    public int registerClientToken(TaskListener listener, String token, String clientId, String os, int action) {
        RegisterClientTokenTask task = new RegisterClientTokenTask(appContext);
        int taskId = 0;
        currentTask = task;
        task.setTaskId(taskId);
        task.setListener(listener);
        task.addParams(token, clientId, os, action);
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(os) &&
                !TextUtils.isEmpty(task.getAccessKey()) && !TextUtils.isEmpty(task.getSecretKey()) &&
                !TextUtils.isEmpty(task.getAppKey())) {
            task.executeOnExecutor(executor);
        } else {
            reportResult(listener, taskId);
        }
        return taskId;
    }

    public int updateChannels(TaskListener listener, String token, ArrayList<String> channels, int valid) {
        UpdateChannelTask task = new UpdateChannelTask(appContext);
        // Task id 1 marks channel-update results; a null or empty channel list counts as invalid
        // input.
        int taskId = 1;
        currentTask = task;
        task.setTaskId(taskId);
        task.setListener(listener);
        if (!TextUtils.isEmpty(token) && channels != null && channels.size() > 0) {
            task.addChannelParams(token, channels, valid);
            task.executeOnExecutor(executor);
        } else {
            reportResult(listener, taskId);
        }
        return taskId;
    }

    /**
     * Reports rejected input through onTaskFailed with the caller's task id, on the calling
     * thread; without a listener or context nothing is reported.
     */
    private void reportResult(TaskListener listener, int taskId) {
        if (listener != null && appContext != null) {
            ApiResult r = new ApiResult(appContext);
            r.setSuccess();
            listener.onTaskFailed(taskId, r);
        }
    }
}
