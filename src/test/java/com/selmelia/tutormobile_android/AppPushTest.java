package com.selmelia.tutormobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.obleno.common.AppConfig;
import com.selmelia.pushserverlibrary.PushDispatcher;
import com.selmelia.pushserverlibrary.PushServerTool;
import com.selmelia.pushserverlibrary.gcm.GCMService;
import com.selmelia.pushserverlibrary.setting.PushSettings;
import com.vipabc.vipmobile.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push in the app: the main screen registers the device with the push server, a pushed message
 * becomes a notification that opens the app, and leaving the main screen keeps push alive.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPushTest extends AppTestBase {

    @Before
    public void resetPush() throws Exception {
        resetSingletons(PushServerTool.class, PushSettings.class, PushDispatcher.class);
    }

    @Test
    public void mainScreenRegistersTheTokenWithTheClientNumber() throws Exception {
        // a reminder switched on earlier is subscribed for the newly registered token
        app.getSharedPreferences("APP_SETTING", 0).edit().putBoolean("NOTIFY_1_HOUR", true).commit();
        signedIn();
        PushSettings push = PushSettings.getInstance(app);
        // Registration runs asynchronously, so the test waits until a token exists and the server
        // lists at least one channel for it.
        waitFor(() -> push.getGetuiToken() != null && !server.pushChannels(push.getGetuiToken()).isEmpty());
        JsonObject registration = server.pushRegistration(push.getGetuiToken());
        // The record must carry the Getui platform, brand 2 and the device id from AppConfig, with
        // 1001, the client number of the test name, as both IdentityKey and AppKey.
        assertEquals("Getui", registration.get("Platform").getAsString());
        assertEquals("1001", registration.get("IdentityKey").getAsString());
        assertEquals("1001", registration.get("AppKey").getAsString());
        assertEquals("2", registration.get("BrandId").getAsString());
        assertEquals(AppConfig.getInstance(app).getDeviceId(), registration.get("DeviceId").getAsString());
        // Only the reminder switched on before sign-in is subscribed.
        assertEquals(Collections.singletonList("NOTIFY_1_HOUR"), server.pushChannels(push.getGetuiToken()));
    }

    /**
     * These are the extras of a pushed message as GCMService reads them: a sender, the text and a
     * message id.
     */
    private static Intent pushed(String message, String id) {
        return new Intent().putExtra("from", "100000000001").putExtra("message", message).putExtra("id", id);
    }

    @Test
    public void pushedMessageShowsOnceAndOpensTheApp() throws Exception {
        MainActivity main = signedIn();
        // A single running task with MainActivity at its base makes the app count as running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // The id "m1" is delivered twice, each time to a fresh service instance with a different
        // start id. Exactly one notification must result, so the duplicate is recognised across
        // instances.
        Robolectric.buildService(GCMService.class, pushed("Class in 1 hour", "m1")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(GCMService.class, pushed("Class in 1 hour", "m1")).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals(main.getString(R.string.appName), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Class in 1 hour", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's channel must have been created on the manager.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));

        // Sending the content intent while the app counts as running starts MainActivity.
        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());

        // the app no longer runs: the next message opens sign-in
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        // A new id is shown as a second notification. With no tasks listed, its intent opens
        // HomeSigninActivity.
        Robolectric.buildService(GCMService.class, pushed("Homework ready", "m2")).create().startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notifications.size());
        notifications.getAllNotifications().get(1).contentIntent.send();
        assertEquals(HomeSigninActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheMainScreenSetsTheKeepAliveAlarm() throws Exception {
        // Signs in through the form and builds the MainActivity it asked for, keeping the
        // controller so the test can pause and stop it.
        signIn(launch(), "student@example.com", "secret1");
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Nothing is scheduled while the main screen is in the foreground.
        assertEquals(null, alarms.getNextScheduledAlarm());

        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats every 15*60*1000 = 900000 ms, and its operation must be a broadcast
        // PendingIntent with FLAG_IMMUTABLE set.
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        assertTrue(alarm.operation.isBroadcast());
        assertTrue((shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }
}
