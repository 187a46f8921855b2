/*
 * Runs VersionedApiTask against the test server and checks the result codes. An enveloped response
 * reaches handleResponse as JSON text, and a plain body is passed whole. A null from the handler
 * turns success into a JSON error, and an unknown path gives 404. A missing external cache
 * directory does not stop a job, and cancelling gives -1.
 */
package com.k.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.os.AsyncTask;

import com.j.a.VersionedApiTask;
import com.j.b.DiskCacheManager;
import com.k.a.ApiResult;
import com.obleno.ApiTestBase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The envelope parsing and the error codes that every API job rests on. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest extends ApiTestBase {

    /**
     * With handlerAnswers false, handleResponse returns null, which the JSON-error case needs; the
     * lambda returns 7, the id set on the task, for job to record.
     */
    private Answer run(String url, boolean handlerAnswers) throws Exception {
        VersionedApiTask task = new VersionedApiTask(app) {
            @Override
            public Object handleResponse(Object data) {
                return handlerAnswers ? data : null;
            }
        };
        task.setUrl(url);
        return job(l -> {
            task.setTaskId(7);
            task.setListener(l);
            // Runs on the shared AsyncTask pool, which stopServer drains after each test.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return 7;
        });
    }

    @Test
    public void envelopeDataGoesToTheHandlerAsJsonText() throws Exception {
        Answer answer = run(api.commonApi.getBaseUrl() + "config/1/getConfig", true);
        assertEquals(ApiResult.CODE_SUCCESS, answer.result.code);
        // The text starts with the config fields themselves, so the envelope was removed before
        // the handler saw it.
        assertTrue(answer.data.toString().startsWith("{\"maxReservation\":10"));
    }

    @Test
    public void bodyWithoutEnvelopeGoesToTheHandlerWhole() throws Exception {
        Answer answer = run("http://" + server.hostPort() + "/classroom/config/classroom_init.txt", true);
        assertEquals(ApiResult.CODE_SUCCESS, answer.result.code);
        assertTrue(answer.data.toString().startsWith("{\"WEB_AUTH_HOST\""));
    }

    @Test
    public void successWithoutResultIsAJsonError() throws Exception {
        Answer answer = run(api.commonApi.getBaseUrl() + "config/1/getConfig", false);
        assertTrue(answer.failed);
        assertEquals(ApiResult.CODE_ERROR_JSON_ERROR, answer.result.code);
    }

    @Test
    public void unknownPathIsNotFound() throws Exception {
        Answer answer = run(api.commonApi.getBaseUrl() + "no/such/call", true);
        assertTrue(answer.failed);
        assertEquals(ApiResult.CODE_ERROR_NOT_FOUND404, answer.result.code);
    }

    @Test
    public void jobRunsWhileTheExternalCacheDirIsMissing() throws Exception {
        // The reset makes getInstance build the manager from the wrapper with no external cache
        // directory, rather than reuse an existing instance.
        resetSingletons(DiskCacheManager.class);
        DiskCacheManager.getInstance(new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        });
        assertEquals(ApiResult.CODE_SUCCESS, run(api.commonApi.getBaseUrl() + "config/1/getConfig", true).result.code);
    }

    @Test
    public void cancelledJobFailsWithMinusOne() throws Exception {
        login();
        // The fetch is cancelled right after it is queued. The listener still gets a failure, with
        // task id 37 and code -1.
        Answer answer = job(l -> {
            int id = api.fetchServerTime(l);
            api.cancelAll();
            return id;
        });
        assertTrue(answer.failed);
        assertEquals(37, answer.taskId);
        assertEquals(-1, answer.result.code);
    }
}
