/*
 * Handles three kinds of broadcast: a click action that cancels the current notification and opens
 * the app, a delete action that only advances state, and any other intent, which is read as a push
 * payload and shown as a notification. One notification id and the last message id live in
 * AppSettings and are shared by all three paths. The id advances after each posting, click or
 * delete and wraps within 0 to 99. Where the app opens depends on isActivityRunning: MainActivity
 * comes forward when it is some task's base activity, otherwise sign-in starts in a cleared task.
 */
package com.selmelia.tutormobile_android;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obleno.common.AppConfig;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.vipabc.vipmobile.R;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Also the notification channel id: the builder and the channel created in buildNotification
	 * must use the same value.
	 */
	private final String TAG = "PushReceiver";
	private AppSettings appPreferences;
    private AppConfig commonDataHelper;
	@Override
	public void onReceive(Context context, Intent intent) {
		appPreferences = AppSettings.getInstance(context);
        commonDataHelper = AppConfig.getInstance(context);
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String action = intent.getAction();
		switch (action) {
		case "com.vipabc.vipmobile.PUSH_RECEIVER.CLICK_ACTION":
			int clickNotifyId = appPreferences.getNotifyId();
			nm.cancel(clickNotifyId);
			// The id wraps within 0 to 99, so 99 becomes 0.
			appPreferences.setNotifyId((clickNotifyId + 1) % 100);
			appPreferences.setNotifyContent(null);
			appPreferences.commit();

			Intent intentFull = new Intent();
			if (isActivityRunning(context, MainActivity.class.getName())) {
				intentFull.setClass(context, MainActivity.class);
				intentFull.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intentFull.setClass(context, HomeSigninActivity.class);
				intentFull.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			context.startActivity(intentFull);

			break;
		case "com.vipabc.vipmobile.PUSH_RECEIVER.DELETE_ACTION":
			// Only advances the id and clears the stored content; nothing is cancelled or opened.
			int deleteNotifyId = appPreferences.getNotifyId();
			appPreferences.setNotifyId((deleteNotifyId + 1) % 100);
			appPreferences.setNotifyContent(null);
			appPreferences.commit();
			break;
		default:
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String msg = bundle.getString("message");
				Log.i(TAG, "notify msg: " + msg);
                String msgId = bundle.getString("id");

				// Deduplication of message
				if (appPreferences.getMessageId() == null || !appPreferences.getMessageId().equals(msgId)) {
					if (msg != null) {
						appPreferences.setMessageId(msgId);
						showNotification(context, msg);
					}
				}
			}
		}

	}

	private void showNotification(Context context, String msg) {
		buildNotification(context, msg);
	}

	@SuppressWarnings("deprecation")
	private void buildNotification(Context context, String msg) {
		Intent intentFull = new Intent();
		if (isActivityRunning(context, MainActivity.class.getName())) {
			intentFull.setClass(context, MainActivity.class);
			intentFull.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intentFull.setClass(context, HomeSigninActivity.class);
			intentFull.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		Intent deleteIntent = new Intent(context, PushReceiver.class);
		deleteIntent.setAction("com.vipabc.vipmobile.PUSH_RECEIVER.DELETE_ACTION");

		// Request code 0 with FLAG_UPDATE_CURRENT makes each new notification reuse and update one
		// shared pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Dismissing the notification reaches DELETE_ACTION.
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Posted under the current id, then the id advances, so the next message gets its own slot
		// and replaces this one only after the ids wrap.
		int notify = appPreferences.getNotifyId();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TAG).setSmallIcon(R.mipmap.notification_icon).setContentText(msg).setDefaults(-1).setAutoCancel(true).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setContentIntent(pendingIntent).setDeleteIntent(deletePendingIntent).setTicker(msg).setVisibility(1).setPriority(1)
				.setContentTitle(context.getString(R.string.appName)).setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Only when the screen is off; both wake locks release themselves after 10,000 ms.
		if (!(pm.isScreenOn())) {
			pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WAKEUP").acquire(10000);
			pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPU_WAKEUP").acquire(10000);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 a notification shows only in a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(TAG, context.getString(R.string.appName), NotificationManager.IMPORTANCE_HIGH));
		}
		nm.notify(notify, builder.build());
		
		appPreferences.setNotifyId((notify + 1) % 100);
		appPreferences.commit();
	}

	public boolean isActivityRunning(Context context, String activityName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		boolean isActivityFound = false;

		// Compares each task's base activity class name, ignoring case; an activity that runs
		// above a different base activity is not found.
		List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);

		for (int i = 0; i < services.size(); i++) {
			Log.i(TAG, "Task name: " + services.get(i).baseActivity.getClassName() + "; className: " + activityName);
			if (activityName.equalsIgnoreCase(services.get(i).baseActivity.getClassName())) {
				isActivityFound = true;
				break;
			}
		}

		return isActivityFound;
	}
}
