/*
 * Walks through the calls the app makes at start and at sign-in against the API server of
 * ApiTestBase. It checks what each call leaves behind: the tracker's device id in commonApi, the
 * base URL, and the JSON stored in the SETTING preferences. The failure tests use job, whose
 * Answer carries the failed flag, the task id and the ApiResult code, to check which error code
 * each path reports. The server clock can be moved forward, and this drives the token-expiry and
 * server-time tests.
 */
package com.obleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.k.a.ApiResult;
import com.obleno.common.AppConfig;
import com.obleno.common.data.AccountInfo;
import com.obleno.common.data.ContractInfo;
import com.obleno.common.data.ReservationConfig;
import com.obleno.common.data.ServerTimeInfo;
import com.obleno.common.data.UpdateInfo;
import com.selmelia.standin.api.ApiServer;
import com.tracking.model.TrackInitResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start-up chain and sign-in of HomeSigninActivity / SigninFragment, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest extends ApiTestBase {

    @Test
    public void trackerDeviceIdIsKeptAndSentWithTheStartCall() throws Exception {
        TrackInitResult tracked = ok(1, TrackInitResult.class, l -> api.initTracker(l));
        // commonApi reports the id that initTracker returned, and a second initTracker returns
        // that same id rather than a new one.
        assertEquals(tracked.deviceId, api.commonApi.getDeviceId());
        assertEquals(tracked.deviceId, ok(1, TrackInitResult.class, l -> api.initTracker(l)).deviceId);

        UpdateInfo update = ok(34, UpdateInfo.class, l -> api.uploadDeviceInfo(l, "default"));
        assertEquals(0, update.getUpdateType());
        // After the start call, the base URL uses the test server's host and port.
        assertEquals("http://" + server.hostPort() + "/mobcommon/webapi/", api.commonApi.getBaseUrl());
    }

    @Test
    public void configIsFetchedAndStored() throws Exception {
        ReservationConfig config = ok(36, ReservationConfig.class, l -> api.fetchConfigSetting(l));
        assertEquals(10, config.getMaxReservation());
        assertEquals("1 on 1", config.getLangData().getEn().getSessionType1_1());
        // The whole config is kept as JSON under CONFIG_SETTING, so its field name appears in the
        // stored string.
        assertTrue(app.getSharedPreferences("SETTING", 0).getString("CONFIG_SETTING", "").contains("maxReservation"));
    }

    @Test
    public void configWithoutLanguagesKeepsItsLimit() {
        // Without langData, parsing must still return the reservation limit rather than fail.
        assertEquals(10, ReservationConfig.parseReservation("{\"maxReservation\":10}").getMaxReservation());
    }

    @Test
    public void loginStoresTheUserThenTheContractSetsTheSessionTypes() throws Exception {
        AccountInfo user = login();
        assertTrue(user.isApprove());
        assertEquals("2", user.getBrandId());
        assertTrue(api.isLoggedIn());
        // The token of the signed-in user is inside the USER_INFO string that login stored.
        assertTrue(app.getSharedPreferences("SETTING", 0).getString("USER_INFO", "").contains(user.getToken()));

        ContractInfo contract = ok(31, ContractInfo.class, l -> api.queryAccountStatus(l));
        assertTrue(contract.getEffectiveContract().get(0).isInService());
        // The contract query is what fills AppConfig: its flag, four int values and a base URL.
        assertTrue(AppConfig.getInstance(app).isFlag());
        assertEquals(4, AppConfig.getInstance(app).getIntValues().length);
        assertNotNull(AppConfig.getInstance(app).getBaseUrl());

        // clearSession drops the login, so isLoggedIn turns false.
        api.clearSession();
        assertFalse(api.isLoggedIn());
    }

    @Test
    public void wrongPasswordFailsWithLoginFailed() throws Exception {
        Answer answer = job(l -> api.login(l, "student@example.com", "wrong"));
        assertTrue(answer.failed);
        // Login reports task id 10 even when it fails.
        assertEquals(10, answer.taskId);
        assertEquals(ApiResult.LOGIN_FAILED, answer.result.code);
        assertFalse(api.isLoggedIn());
    }

    @Test
    public void expiredTokenFailsWithTokenExpired() throws Exception {
        login();
        // Moving the server clock thirteen hours on makes the token from login() expired for the
        // next call.
        server.advanceClock(13 * 3600 * 1000L);
        Answer answer = job(l -> api.fetchServerTime(l));
        assertTrue(answer.failed);
        assertEquals(37, answer.taskId);
        assertEquals(ApiResult.TOKEN_EXPIRED, answer.result.code);
    }

    @Test
    public void serverNotThereFailsWithTheExceptionCode() throws Exception {
        // Port 0 takes any free port, and stopping the server right away leaves a host and port
        // that nothing answers on.
        ApiServer gone = ApiServer.start(0, ApiServer.SEED);
        pointAt(gone.hostPort());
        gone.stop();
        // setBrandId rebuilds the base URL, as the last test shows, so the login goes to the
        // stopped server.
        api.setBrandId("2");
        Answer answer = job(l -> api.login(l, "student@example.com", "secret1"));
        assertTrue(answer.failed);
        assertEquals(ApiResult.CODE_ERROR_EXCEPTION, answer.result.code);
    }

    @Test
    public void serverTimeComesFromTheServerClock() throws Exception {
        login();
        server.advanceClock(3600 * 1000L);
        ServerTimeInfo time = ok(37, ServerTimeInfo.class, l -> api.fetchServerTime(l));
        // The server clock moved one hour, so its now is ahead of local time by over 3500 s,
        // leaving 100 s of slack for the calls in between.
        assertTrue(time.getNow() - System.currentTimeMillis() > 3500 * 1000L);
        assertTrue(time.getInstantSessionTime() > time.getNow());
    }

    @Test
    public void unsetServerHostKeepsTheCodesOwnHost() {
        app.getSharedPreferences("SETTING", 0).edit().remove("SERVER_HOST").commit();
        api.setBrandId("2");
        // With no SERVER_HOST stored, the base URL falls back to the host written into the code.
        assertEquals("http://api.example/mobcommon/webapi/", api.commonApi.getBaseUrl());
    }
}
