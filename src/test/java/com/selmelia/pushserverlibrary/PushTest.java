/*
 * Tests the push library: PushServerTool registration, reminder channels and unregistering against
 * the API server of ApiTestBase, the rebroadcast of incoming pushes, and the boot alarm that keeps
 * the push service alive. Network work runs off the main thread, so await polls a condition while
 * idling the main looper. PushServerTool, PushSettings and PushDispatcher are singletons, and
 * resetPush clears them before each test. Incoming pushes are checked through the broadcasts
 * Robolectric records, and the alarm through the shadow AlarmManager.
 */
package com.selmelia.pushserverlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.k.a.ApiResult;
import com.obleno.ApiTestBase;
import com.selmelia.pushserverlibrary.gcm.GCMService;
import com.selmelia.pushserverlibrary.setting.PushSettings;
import com.selmelia.pushserverlibrary.wakeup.OnBootReceiver;
import com.selmelia.pushserverlibrary.wakeup.WakeupService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push registration, reminder channels, unregistering, incoming pushes and the keep-alive alarm. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ApiTestBase {
    /**
     * The action under which both push paths rebroadcast a message to the app.
     */
    private static final String RECEIVER_ACTION = "com.vipabc.vipmobile.PUSH_RECEIVER";

    @Before
    public void resetPush() throws Exception {
        // Clearing the three singletons makes each test build fresh instances from this test's
        // app.
        resetSingletons(PushServerTool.class, PushSettings.class, PushDispatcher.class);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 15 s. Each round runs the main looper's posted work and sleeps 5 ms so
        // the worker threads can go on.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out"
        // instead of going on with a false condition.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Set up as MainActivity.onCreate does it for a signed-in client, then initPush. */
    private PushServerTool initPush() throws InterruptedException {
        // The order follows MainActivity.onCreate: brand, stage, device, version and client sn are
        // all set before initPush reads them.
        PushServerTool tool = new PushServerTool(app);
        tool.setBrandId("2");
        tool.setStage(false);
        tool.setDeviceId("device-1");
        tool.setAppVersion("1.1.0");
        tool.setClientSn("1001");
        tool.initPush();
        PushSettings settings = PushSettings.getInstance(app);
        // initPush returns before the token arrives, so a stored token is the sign that
        // registration has finished.
        await(() -> settings.getGetuiToken() != null);
        return tool;
    }

    private String clientId() {
        // The client id as the push SDK keeps it in its own preferences file.
        return app.getSharedPreferences("igexin", Context.MODE_PRIVATE).getString("clientid", null);
    }

    @Test
    public void initPushRegistersTheClientIdAndStoresIt() throws Exception {
        initPush();
        // The server keys registrations by the client id.
        JsonObject registration = server.pushRegistration(clientId());
        assertNotNull(registration);
        assertEquals("Getui", registration.get("Platform").getAsString());
        assertEquals("1001", registration.get("IdentityKey").getAsString());
        // IdentityKey and AppKey both carry the client sn set in initPush, and Valid "1" marks an
        // active registration.
        assertEquals("1001", registration.get("AppKey").getAsString());
        assertEquals("device-1", registration.get("DeviceId").getAsString());
        assertEquals("2", registration.get("BrandId").getAsString());
        assertEquals("1", registration.get("Valid").getAsString());
        // The key joins the client sn and GETUI_TOKEN, so the token is stored per client: client
        // sn 1001 gives 1001_GETUI_TOKEN.
        assertEquals(clientId(), app.getSharedPreferences("SETTING", 0).getString("1001_GETUI_TOKEN", null));
    }

    @Test
    public void gcmTokenIsRegisteredAndStored() throws Exception {
        PushServerTool tool = initPush();
        // Play services are missing under Robolectric, so initPush leaves this branch out
        new RegisterTokenTask(tool).execute();
        PushSettings settings = PushSettings.getInstance(app);
        await(() -> settings.getGcmToken() != null);
        assertEquals("GCM", server.pushRegistration(settings.getGcmToken()).get("Platform").getAsString());
    }

    @Test
    public void reminderChannelIsRecordedAndReported() throws Exception {
        PushServerTool tool = initPush();
        Map<String, Boolean> results = new HashMap<>();
        // The listener only records channel results; onResult is left empty.
        tool.setListener(new PushCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onChannelResult(String channel, boolean ok) {
                results.put(channel, ok);
            }
        });
        tool.sendToChannels(clientId(), new ArrayList<>(Collections.singletonList("remind5h")), true);
        // sendToChannels works in the background, and isBusy turning false means its request has
        // come back.
        await(() -> !tool.isBusy());
        assertEquals(Boolean.TRUE, results.get("remind5h"));
        assertEquals(Collections.singletonList("remind5h"), server.pushChannels(clientId()));

        // The same call with false removes the channel, so the server's list for this client is
        // empty again.
        tool.sendToChannels(clientId(), new ArrayList<>(Collections.singletonList("remind5h")), false);
        await(() -> !tool.isBusy());
        assertTrue(server.pushChannels(clientId()).isEmpty());
    }

    @Test
    public void logoutUnregistersTheToken() throws Exception {
        PushServerTool tool = initPush();
        List<Integer> done = new ArrayList<>();
        // Calls the dispatcher directly with validity 0 and the platform name. The listener only
        // notes that the task came back.
        PushDispatcher.getInstance(app).registerClientToken(new com.selmelia.pushserverlibrary.http.TaskListener() {
            @Override
            public void onTaskSuccess(int taskId, Object result, ApiResult status) {
                done.add(taskId);
            }

            @Override
            public void onTaskFailed(int taskId, ApiResult status) {
            }
        }, clientId(), tool.getClientId(), "Getui", 0);
        await(() -> !done.isEmpty());
        // The registration is kept but marked invalid, with Valid "0".
        assertEquals("0", server.pushRegistration(clientId()).get("Valid").getAsString());
    }

    @Test
    public void gcmMessageIsRebroadcastToTheApp() {
        Intent message = new Intent().putExtra("from", "100000000001").putExtra("message", "Class in 1 hour").putExtra("id", "m1");
        // startCommand hands the intent to the service, as the platform does when a message is
        // received.
        Robolectric.buildService(GCMService.class, message).create().startCommand(0, 1);
        Intent sent = lastBroadcast(RECEIVER_ACTION);
        assertEquals("Class in 1 hour", sent.getStringExtra("message"));
        assertEquals("m1", sent.getStringExtra("id"));
        // The rebroadcast names the app's own package, so only this app receives it.
        assertEquals(app.getPackageName(), sent.getPackage());
    }

    @Test
    public void secondSdkPayloadIsRebroadcastWithStringExtras() {
        // The payload arrives as the UTF-8 bytes of a JSON object, and its numeric id is passed on
        // as the string "7".
        Intent payload = new Intent("com.igexin.sdk.action.tutorpush").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m2")
                .putExtra("payload", "{\"message\":\"Homework ready\",\"id\":7}".getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(payload);
        // Delivers the broadcast to its registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = lastBroadcast(RECEIVER_ACTION);
        assertEquals("Homework ready", sent.getStringExtra("message"));
        assertEquals("7", sent.getStringExtra("id"));
    }

    @Test
    public void bootSetsTheAlarmThatWakesThePushService() throws Exception {
        app.sendBroadcast(new Intent(app, OnBootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm repeats every 15 minutes (900000 ms), counts elapsed time and wakes the
        // device.
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());

        // Firing the alarm's PendingIntent, as the system would, starts WakeupService.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent wakeup = shadowOf((Application) app).getNextStartedService();
        assertEquals(WakeupService.class.getName(), wakeup.getComponent().getClassName());

        Robolectric.buildService(WakeupService.class, wakeup).create().startCommand(0, 1);
        // A one-element array is used because the lambda can't assign a local variable; |= keeps a
        // match found in an earlier round.
        boolean[] pushService = {false};
        await(() -> {
            // getNextStartedService takes each started intent off Robolectric's queue, so every
            // round sees only the services started since the round before.
            for (Intent started; (started = shadowOf((Application) app).getNextStartedService()) != null; ) {
                pushService[0] |= started.getComponent().getClassName().equals("com.igexin.sdk.PushService");
            }
            return pushService[0];
        });
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        // Scans from the end, so the newest broadcast with the action is the one returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no broadcast " + action);
    }
}
