/*
 * Drives the main screen's settings dialog against the test API and push servers: reminder
 * switches, the guest view, the device test, language, about and account, logout and close. A
 * shadow of Process turns killProcess into a thrown Killed, so the language test can observe the
 * restart that would end the process. Push singletons are reset before each test. The app's
 * requests run on thread pools and answer on the main looper. Several tests therefore wait until
 * those pools are empty and the looper is idle before the next action, so a late answer cannot
 * change the state under check.
 */
package com.selmelia.tutormobile_android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obleno.ObleNo;
import com.obleno.common.AppConfig;
import com.selmelia.pushserverlibrary.PushDispatcher;
import com.selmelia.pushserverlibrary.PushServerTool;
import com.selmelia.pushserverlibrary.http.TaskListener;
import com.selmelia.pushserverlibrary.setting.PushSettings;
import com.selmelia.standin.api.LogActions;
import com.selmelia.tutormobile_android.AppTestBase;
import com.selmelia.tutormobile_android.HomeSigninActivity;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.google.android.gms.iid.InstanceID;
import com.j.b.a.AppSettingCache;
import com.j.b.a.LanguageSettings;
import com.k.a.ApiResult;
import com.vipabc.vipmobile.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The settings dialog of the main screen's settings tab, driven as a user does, against the
 * stand-in API and push servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingFragmentTest.ProcessEnds.class)
public class SettingFragmentTest extends AppTestBase {

    /** On a device, killing the own process ends the code that asked: here it throws. */
    @Implements(Process.class)
    public static class ProcessEnds extends ShadowProcess {
        /**
         * Throwing unwinds the caller's stack, so the code after the kill never runs, much as on a
         * device; the language test catches Killed.
         */
        @Implementation
        protected static void killProcess(int pid) {
            throw new Killed();
        }
    }

    /**
     * A type of its own, so a test can catch exactly the kill and let any other failure through.
     */
    static class Killed extends RuntimeException {
    }

    @Before
    public void resetPush() throws Exception {
        // These push classes are got through getInstance. Resetting them keeps one test's tokens
        // and registrations from reaching the next.
        resetSingletons(PushServerTool.class, PushSettings.class, PushDispatcher.class);
    }

    private static SettingFragment openSettings(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.tabSettingText));
        return (SettingFragment) shown(main, "SettingFragment");
    }

    private static Fragment shown(MainActivity main, String tag) throws InterruptedException {
        Fragment[] shown = new Fragment[1];
        // The one-element array lets the lambda keep the fragment it found, so the lookup that
        // ended the wait is the one returned.
        waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentByTag(tag)) != null && shown[0].getView() != null);
        return shown[0];
    }

    private static void confirmDialog() {
        // Clicks positiveButton on the latest dialog, so it must be called while the dialog to
        // confirm is the newest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /** A device with Play services also has a GCM token, registered as the push library does it. */
    private String playServicesToken(PushSettings push) throws Exception {
        // The token is requested with the push library's sender id and the GCM scope, then
        // registered with the dispatcher under the same client serial.
        String token = InstanceID.getInstance(app).getToken(PushServerTool.senderId, "GCM", null);
        // A one-element array so the listener can set it. onTaskFailed leaves it false, so the
        // wait below does not end on a failed registration.
        boolean[] done = {false};
        PushDispatcher.getInstance(app).registerClientToken(new TaskListener() {
            @Override
            public void onTaskSuccess(int taskId, Object result, ApiResult status) {
                done[0] = true;
            }

            @Override
            public void onTaskFailed(int taskId, ApiResult status) {
            }
        }, token, push.getClientSn(), "GCM", 1);
        waitFor(() -> done[0]);
        // The token is stored only after the server has registered it.
        push.setGcmToken(token);
        push.commit();
        return token;
    }

    @Test
    public void reminderSwitchGoesToThePushServerForBothTokens() throws Exception {
        MainActivity main = signedIn();
        PushSettings push = PushSettings.getInstance(app);
        // The other token arrives asynchronously after sign-in, and the switch must reach the
        // server under both tokens.
        waitFor(() -> push.getGetuiToken() != null);
        String gcm = playServicesToken(push);
        View settings = openSettings(main).getView();

        SwitchButton fiveHours = settings.findViewById(R.id.switchFiveHourNotify);
        assertFalse(fiveHours.isChecked());
        // a switch turned under the schedule tab's progress is put back, and an answer of its loads
        // would take the switch's progress away, so its answers are not heard (nor one still queued
        // for the main thread when the calls are done)
        ThreadPoolExecutor calls = pool(ObleNo.class, ObleNo.getInstance(app));
        // All four must hold at once: no progress, no running call, none queued and nothing
        // pending on the main looper.
        waitFor(() -> !main.isProgressShowing() && calls.getActiveCount() == 0 && calls.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        fiveHours.performClick();
        // The switch's work is done only when both tokens carry the NOTIFY_5_HOURS channel on the
        // server and the progress is gone.
        waitFor(() -> !main.isProgressShowing() && server.pushChannels(gcm).contains("NOTIFY_5_HOURS")
                && server.pushChannels(push.getGetuiToken()).contains("NOTIFY_5_HOURS"));
        assertTrue(fiveHours.isChecked());
        assertTrue(AppSettings.getInstance(app).isNotifyFiveHour());
        // the switch took the first answer: the other one comes before the next switch waits for its own
        ThreadPoolExecutor requests = pool(PushDispatcher.class, PushDispatcher.getInstance(app));
        // Emptying the push pool and then idling the main looper delivers the second token's
        // answer now, not while the one-hour switch waits.
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // the server cannot be reached: the switch keeps the stored state
        server.stop();
        SwitchButton oneHour = settings.findViewById(R.id.switchOneHourNotify);
        oneHour.performClick();
        waitFor(() -> !main.isProgressShowing());
        assertFalse(oneHour.isChecked());
        assertFalse(AppSettings.getInstance(app).isNotifyOneHour());
    }

    @Test
    public void guestSeesNoRemindersAccountOrDeviceTest() throws Exception {
        HomeSigninActivity home = launch();
        tap(home.findViewById(R.id.guestButton));
        View settings = openSettings(next(MainActivity.class)).getView();
        // The guest never signs in, and the account-bound rows must be GONE, not merely invisible.
        assertEquals(View.GONE, settings.findViewById(R.id.linearNotification).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.linearAccount).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.relativeDeviceTest).getVisibility());
        // isShown needs every ancestor visible as well, so the language row is really on screen.
        assertTrue(settings.findViewById(R.id.relativeLanguageSetting).isShown());
    }

    @Test
    public void deviceTestRecordsPlaysBackAndReportsTheResult() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // The microphone input is alternating bytes 90 and -90, so it is never silent.
                    data[offset + i] = (byte) (i % 2 == 0 ? 90 : -90);
                }
                try {
                    // The 20 ms sleep per read makes recording take real time; an interrupt ends
                    // the read with 0 bytes.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every buffer written to an AudioTrack is collected, so the test can tell that playback
        // wrote sound.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A silent ringer is what makes the intro page show its textSilent warning.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Granting the record permission up front means no permission request interrupts the test.
        shadowOf((Application) app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        MainActivity main = signedIn();
        View settings = openSettings(main).getView();
        View tabMark = main.findViewById(R.id.imageTabTestStatus);
        TextView status = settings.findViewById(R.id.textTestStatus);
        assertEquals(main.getString(R.string.nonTest), status.getText().toString());
        assertEquals(View.VISIBLE, tabMark.getVisibility());

        tap(settings.findViewById(R.id.relativeDeviceTest));
        // 15 ms of looper time lets the work the tap posts run before shown() waits for the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        EnvTestDialogFragment test = (EnvTestDialogFragment) shown(main, "EnvTestDialogFragment");
        // Pager pages are found by their tag, which is their index: 0 is the intro, 1 recording, 2
        // playback and 3 the result.
        View intro = test.viewPager.findViewWithTag(0);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.textSilent).getVisibility());
        tap(intro.findViewById(R.id.buttonNext));

        record(test);
        // Failing at playback reports envTest/1/testErrReason to the server, stores status 2 and
        // changes the status text to testFailed.
        tap(test.viewPager.findViewWithTag(2).findViewById(R.id.buttonFail));
        waitFor(() -> LogActions.envTests(server).contains("envTest/1/testErrReason")
                && main.getString(R.string.testFailed).equals(status.getText().toString()));
        assertEquals(2, AppSettings.getInstance(app).getDeviceTestStatus());
        // The result page's next button reads tryAgain and leads back to recording.
        Button retry = test.viewPager.findViewWithTag(3).findViewById(R.id.buttonNext);
        assertEquals(main.getString(R.string.tryAgain), retry.getText().toString());
        tap(retry);

        record(test);
        View playback = test.viewPager.findViewWithTag(2);
        SeekBar volume = playback.findViewById(R.id.seekBar);
        // Half the bar's max is expected as the music stream volume, so the bar and the stream
        // share their steps: a max of 15 gives 7 on both sides.
        volume.setProgress(volume.getMax() / 2);
        assertEquals(volume.getMax() / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // More than 1024 bytes of collected track data shows the recording is being played back.
        waitFor(() -> played.size() > 1024);
        tap(playback.findViewById(R.id.buttonSuccess));
        waitFor(() -> LogActions.envTests(server).contains("envTest/1/testPass")
                && main.getString(R.string.testSucceed).equals(status.getText().toString()));
        // Success stores status 1, against 2 after the failure above, and hides the tab's mark.
        assertEquals(1, AppSettings.getInstance(app).getDeviceTestStatus());
        assertEquals(View.INVISIBLE, tabMark.getVisibility());

        tap(test.getView().findViewById(R.id.closeImage));
        // Close asks first: the fragment stays added until the confirm dialog's positive button is
        // tapped.
        assertTrue(test.isAdded());
        confirmDialog();
        waitFor(() -> !test.isAdded());
    }

    /** Page 1: recording shows the ripple while the microphone hears sound; stop plays it back. */
    private static void record(EnvTestDialogFragment test) throws Exception {
        // Waits for the pager to be on page 1 with that page created, since both the intro and the
        // retry lead here.
        waitFor(() -> test.viewPager.getCurrentItem() == 1 && test.viewPager.findViewWithTag(1) != null);
        Button record = test.viewPager.findViewWithTag(1).findViewById(R.id.buttonNext);
        // The ripple is the image's AnimationDrawable background; it runs while recording hears
        // the input above.
        AnimationDrawable ripple = (AnimationDrawable) test.viewPager.findViewWithTag(1).findViewById(R.id.imageSoundRipple).getBackground();
        assertFalse(ripple.isRunning());
        tap(record);
        waitFor(ripple::isRunning);
        // The second tap on the same button stops recording and moves the pager to playback.
        tap(record);
        waitFor(() -> test.viewPager.getCurrentItem() == 2);
    }

    @Test
    public void chosenLanguageIsStoredAndTheAppRestartsInIt() throws Exception {
        // AppSettingCache is reset here and again at the end, so an earlier language choice does
        // not apply and this test's choice does not carry over.
        resetSingletons(AppSettingCache.class);
        MainActivity main = signedIn();
        SettingFragment settings = openSettings(main);
        tap(settings.getView().findViewById(R.id.relativeLanguageSetting));
        RecyclerView[] shown = new RecyclerView[1];
        // The language list shows inside the settings view with two entries, the second being
        // Japanese.
        waitFor(() -> (shown[0] = settings.getView().findViewById(R.id.rv_LanguageList)) != null && shown[0].getChildCount() == 2);
        RecyclerView list = shown[0];
        TextView japanese = list.getChildAt(1).findViewById(R.id.tv_country);
        assertEquals(main.getString(R.string.setting_language_japan), japanese.getText().toString());
        tap(japanese);
        // Completing the choice makes the app call killProcess, which throws Killed here, so
        // reaching the next line means no restart happened.
        try {
            tap(settings.getView().findViewById(R.id.tv_complete));
            throw new AssertionError("the app did not restart");
        } catch (Killed expected) {
        }
        // The choice is stored as "ja" before the process is killed.
        assertEquals("ja", LanguageSettings.getSetting(app, "SETTING_LANGUAGE", ""));
        Intent restart = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(HomeSigninActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK so it begins a fresh task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        HomeSigninActivity home = launch();
        // The relaunched sign-in screen reads the stored language, so its resources come up in
        // Locale.JAPAN.
        assertEquals(Locale.JAPAN, home.getResources().getConfiguration().locale);
        // it signs in again with the stored account: the next test must not get its answers
        waitFor(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
        resetSingletons(AppSettingCache.class);
    }

    @Test
    public void aboutPageAccountAndVersion() throws Exception {
        MainActivity main = signedIn();
        View settings = openSettings(main).getView();
        assertEquals("student@example.com", ((TextView) settings.findViewById(R.id.textAccountInfo)).getText().toString());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The shown version must equal the package's versionName.
        assertEquals(version, ((TextView) settings.findViewById(R.id.textAppVersion)).getText().toString());

        tap(settings.findViewById(R.id.relativeSelmeLia));
        Intent about = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // Only the scheme is checked, and the failure message shows the URL itself.
        assertTrue(about.getDataString(), about.getDataString().startsWith("http"));
    }

    @Test
    public void logoutUnregistersPushClearsTheAccountAndReturnsToSignIn() throws Exception {
        MainActivity main = signedIn();
        PushSettings push = PushSettings.getInstance(app);
        waitFor(() -> push.getGetuiToken() != null);
        String getui = push.getGetuiToken();
        View settings = openSettings(main).getView();

        tap(settings.findViewById(R.id.relativeLogout));
        // Before the confirm, the registration is still valid ("1"): the dialog alone changes
        // nothing.
        assertEquals("1", server.pushRegistration(getui).get("Valid").getAsString());
        confirmDialog();
        // Confirming marks the token's registration invalid on the server; afterwards the local
        // token, the session and the stored account are cleared and the main screen finishes.
        waitFor(() -> "0".equals(server.pushRegistration(getui).get("Valid").getAsString()));
        assertNull(push.getGetuiToken());
        assertFalse(ObleNo.getInstance(app).isLoggedIn());
        assertNull(AppConfig.getInstance(app).getUserInfo().account);
        assertTrue(main.isFinishing());
        next(HomeSigninActivity.class);
    }

    @Test
    public void closeReturnsToThePreviousTab() throws Exception {
        MainActivity main = signedIn();
        View reservation = main.findViewById(R.id.tabReservationText);
        View settingTab = main.findViewById(R.id.tabSettingText);
        // The reservation tab is selected after sign-in, and closing settings must select it
        // again.
        assertTrue(reservation.isSelected());
        SettingFragment settings = openSettings(main);
        assertTrue(settingTab.isSelected());

        tap(settings.getView().findViewById(R.id.closeImage));
        // Waits for the fragment's removal before the tab states are read.
        waitFor(() -> !settings.isAdded());
        assertTrue(reservation.isSelected());
        assertFalse(settingTab.isSelected());
    }
}
