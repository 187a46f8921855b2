/*
 * Gives each API test a fresh server and a freshly built ObleNo. startServer clears the static
 * instances left by the previous test and stores the server address in the SETTING preferences
 * before ObleNo is created, so the new instance reads it. job runs one call with an Answer as
 * listener and pumps the main looper until that answer arrives. ok adds the checks for success,
 * and login and bookSessionNow are shared steps built on ok.
 */
package com.obleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.j.b.DiskCacheManager;
import com.j.b.a.AppSettingCache;
import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.obleno.common.AppConfig;
import com.obleno.common.data.AccountInfo;
import com.obleno.common.data.ClassResultData;
import com.obleno.common.data.ServerTimeInfo;
import com.obleno.common.data.SubscribeClassInfoData;
import com.selmelia.pushserverlibrary.PushDispatcher;
import com.selmelia.standin.api.ApiServer;
import com.tracking.Tracker;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in API server, points the server-host setting at it and sets ObleNo up as
 * HomeSigninActivity does; job() runs one ObleNo call and waits for its answer on the main looper.
 */
public abstract class ApiTestBase {
    protected ApiServer server;
    protected Context app;
    protected ObleNo api;

    @Before
    public void startServer() throws Exception {
        // The address is read back through hostPort rather than fixed, so pointAt has to follow
        // this call.
        server = ApiServer.start(0, ApiServer.SEED);
        app = RuntimeEnvironment.getApplication();
        // The reset comes before pointAt and getInstance, so the new instances are built against
        // this test's application and settings.
        resetSingletons(ObleNo.class, AppConfig.class, DiskCacheManager.class, Tracker.class, AppSettingCache.class);
        pointAt(server.hostPort());
        api = ObleNo.getInstance(app);
        api.setBrandId("2");
        api.setStage(false);
    }

    @After
    public void stopServer() throws Exception {
        // a call still under way would answer into the next test's main looper
        drain(ObleNo.class);
        drain(PushDispatcher.class);
        // Then the shared AsyncTask pool that some tests use directly.
        drain((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        // The server stops last, so calls that are still draining can still reach it.
        server.stop();
    }

    /**
     * Drains the pool held in the executor field of the class's static instance; a class with no
     * live instance is skipped.
     */
    private static void drain(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            drain(pool(type, instance.get(null)));
        }
    }

    /** The pool that runs the calls of an API or push client. */
    protected static ThreadPoolExecutor pool(Class<?> type, Object owner) throws ReflectiveOperationException {
        Field pool = type.getDeclaredField("executor");
        pool.setAccessible(true);
        return (ThreadPoolExecutor) pool.get(owner);
    }

    private static void drain(ThreadPoolExecutor pool) throws InterruptedException {
        // Polls every 5 ms for at most 2000 rounds, about 10 seconds, then returns even if work
        // remains; it never fails the test.
        for (int i = 0; i < 2000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(5);
        }
    }

    /** Singletons of an earlier test hold that test's application: drop them. */
    public static void resetSingletons(Class<?>... types) throws ReflectiveOperationException {
        for (Class<?> type : types) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected void pointAt(String hostPort) {
        // commit writes synchronously, so the setting is in place before ObleNo is created.
        app.getSharedPreferences("SETTING", 0).edit().putString("SERVER_HOST", hostPort).commit();
    }

    /**
     * Records whichever callback arrives. done is the flag job waits on, failed is set only by
     * onTaskFailed, and data stays null on failure.
     */
    public static class Answer implements TaskListener {
        public int returnedId, taskId;
        public Object data;
        public ApiResult result;
        public boolean done, failed;

        @Override
        public void onTaskSuccess(int taskId, Object data, ApiResult apiResult) {
            this.taskId = taskId;
            this.data = data;
            this.result = apiResult;
            done = true;
        }

        @Override
        public void onTaskFailed(int taskId, ApiResult apiResult) {
            this.taskId = taskId;
            this.result = apiResult;
            failed = done = true;
        }
    }

    protected Answer job(ToIntFunction<TaskListener> call) throws InterruptedException {
        Answer answer = new Answer();
        // The call starts the request and returns the task id it used; that id is kept to compare
        // with the one reported back.
        answer.returnedId = call.applyAsInt(answer);
        long end = System.currentTimeMillis() + 15000;
        // Callbacks arrive through the main looper, which must be idled by hand under Robolectric.
        // Each round idles it and sleeps 5 ms, and after 15 seconds the assertion below fails with
        // "no answer".
        while (!answer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer", answer.done);
        return answer;
    }

    /** The typed result of a job that must succeed with the given task id. */
    protected <T> T ok(int taskId, Class<T> type, ToIntFunction<TaskListener> call) throws InterruptedException {
        Answer answer = job(call);
        // On failure the message shows the server's code and text. Both id checks fail a call that
        // succeeded under the wrong job number, and type.cast throws if the data has another type.
        assertEquals("failed: " + answer.result.code + " " + answer.result.msg, false, answer.failed);
        assertEquals(taskId, answer.returnedId);
        assertEquals(taskId, answer.taskId);
        return type.cast(answer.data);
    }

    protected AccountInfo login() throws InterruptedException {
        return ok(10, AccountInfo.class, l -> api.login(l, "student@example.com", "secret1"));
    }

    /** Books a session now (type 91) at the server's instant session time, as MainActivity does. */
    @SuppressWarnings("unchecked")
    protected ClassResultData bookSessionNow() throws InterruptedException {
        // Job 37 supplies the server's instant session time. That time becomes the start of the
        // booking sent as job 32, and the first result in the list is returned.
        ServerTimeInfo time = ok(37, ServerTimeInfo.class, l -> api.fetchServerTime(l));
        SubscribeClassInfoData now = new SubscribeClassInfoData();
        now.setSessionType(91);
        now.setStartTime(time.getInstantSessionTime());
        return ((List<ClassResultData>) ok(32, List.class, l -> api.subscribeClasses(l, Collections.singletonList(now)))).get(0);
    }
}
