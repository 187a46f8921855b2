// Stand-in for the tracking SDK (com.tracking), not served by any registry: init hands a device id,
// made once and kept in the "tracking" preferences, to the listener on the main thread.
package com.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.tracking.model.TrackInitResult;

import java.util.UUID;

public class Tracker {
    private static Tracker instance;
    private final Context context;

    private Tracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker(context);
        }
        return instance;
    }

    public void setMode(int mode) {
    }

    public void setChannel(int channel) {
    }

    public void setUserId(String userId) {
    }

    public void init(final TaskListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        final TrackInitResult result = new TrackInitResult();
        result.deviceId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskSuccess(1, result, new ApiResult(context));
            }
        });
    }
}
