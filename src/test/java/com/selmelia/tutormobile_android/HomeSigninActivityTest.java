package com.selmelia.tutormobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.j.b.a.LanguageSettings;
import com.selmelia.tutormobile_android.base.TutorApp;
import com.view.CancelableEditText;
import com.vipabc.vipmobile.R;

import java.net.ServerSocket;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher intent of the manifest starts HomeSigninActivity in TutorApp; its start-up checks
 * run against the stand-in API server and end in the sign-in form, which leads to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSigninActivityTest extends AppTestBase {

    @Test
    public void launcherShowsTheSignInFormAfterTheStartUpChecksInLandscapeAndTheStoredLanguage() throws Exception {
        // The application object must be TutorApp.
        assertTrue(app instanceof TutorApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeSigninActivity.class.getName(), launch.getComponent().getClassName());

        // The language is stored before start-up, and the activity's configuration must carry it
        // as Locale.JAPAN.
        LanguageSettings.putSetting(app, "SETTING_LANGUAGE", Locale.JAPAN.getLanguage());
        HomeSigninActivity activity = launch();
        assertEquals(Locale.JAPAN, activity.getResources().getConfiguration().locale);
        // Start-up makes each of its two calls exactly once.
        assertEquals(1, server.requestCount("track/2/start"));
        assertEquals(1, server.requestCount("config/1/getConfig"));
        assertTrue(activity.findViewById(R.id.accountEditText) instanceof CancelableEditText);
        assertTrue(activity.findViewById(R.id.passwordEditText) instanceof CancelableEditText);
        assertTrue(activity.findViewById(R.id.signinButton).isShown());
        // The progress indicator is gone once the form shows.
        assertFalse(activity.isProgressShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void withoutNetworkTheRetryHintShows() throws Exception {
        // With no active network the test uses start rather than launch, because the form never
        // appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeSigninActivity activity = start();

        // The alert shows the connection text and the restart hint is visible on the screen. No
        // form appears and no tracking call is made.
        assertEquals(activity.getString(R.string.checkInternet), text(alert(), R.id.msgTextView));
        TextView hint = (TextView) activity.findViewById(R.id.checkAndRestart);
        assertTrue(hint.isShown());
        assertEquals(activity.getString(R.string.checkAndRestart), hint.getText().toString());
        assertNull(activity.findViewById(R.id.accountEditText));
        assertEquals(0, server.requestCount("track/2/start"));
    }

    @Test
    public void aNewerVersionIsSuggestedAndAnUnsupportedOneMustUpdate() throws Exception {
        // A seed update with versionName 1.1 makes the app suggest an update. Pressing Later
        // dismisses it, and start-up goes on to the form.
        reseed(seed -> seed.getAsJsonObject("update").addProperty("versionName", "1.1"));
        HomeSigninActivity suggested = start();
        waitFor(() -> alert() != null);
        Dialog dialog = alert();
        assertEquals(suggested.getString(R.string.suggestUpdate), text(dialog, R.id.msgTextView));
        assertEquals(suggested.getString(R.string.later), text(dialog, R.id.negativeButton));
        dialog.findViewById(R.id.negativeButton).performClick();
        waitFor(() -> suggested.findViewById(R.id.accountEditText) != null);
        assertNull(alert());

        // With minVersion also raised to 2.0 the update is forced. There is no negative button,
        // the positive one opens the package's store page, and the form never appears.
        reseed(seed -> {
            JsonObject update = seed.getAsJsonObject("update");
            update.addProperty("versionName", "2.0");
            update.addProperty("minVersion", "2.0");
        });
        HomeSigninActivity forced = start();
        waitFor(() -> alert() != null);
        dialog = alert();
        assertEquals(forced.getString(R.string.enforceUpdate), text(dialog, R.id.msgTextView));
        assertNull(dialog.findViewById(R.id.negativeButton));
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent store = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertNull(forced.findViewById(R.id.accountEditText));
    }

    @Test
    public void signInOpensTheMainScreenWithItsTabs() throws Exception {
        MainActivity main = signedIn();
        assertTrue(main.findViewById(R.id.tabReservationText).isShown());
        assertTrue(main.findViewById(R.id.tabSettingText).isShown());
        assertTrue(main.findViewById(R.id.relativeToolbar).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, main.getRequestedOrientation());
    }

    @Test
    public void anEmptyOrMalformedFieldIsRefusedBeforeAnyRequest() throws Exception {
        HomeSigninActivity home = launch();
        TextView state = (TextView) home.findViewById(R.id.signinStateTextView);
        // The state line is hidden before any attempt.
        assertFalse(state.isShown());
        // Each bad field is refused on the device, with no login request reaching the server. An
        // empty account shows A01Msg01, and an account without a dotted domain or an empty
        // password also shows the state line.
        signIn(home, "", "secret1");
        assertEquals(home.getString(R.string.A01Msg01), state.getText().toString());
        assertTrue(state.isShown());
        signIn(home, "student@example", "secret1");
        assertTrue(state.isShown());
        signIn(home, "student@example.com", "");
        assertTrue(state.isShown());
        assertEquals(0, server.requestCount("user/2/login"));
    }

    @Test
    public void aWrongPasswordOrAnotherBrandShowsTheErrorState() throws Exception {
        reseed(seed -> seed.getAsJsonArray("accounts").get(1).getAsJsonObject().addProperty("brandId", 5));
        HomeSigninActivity home = launch();
        View state = home.findViewById(R.id.signinStateTextView);
        signIn(home, "student@example.com", "wrong");
        waitFor(state::isShown);
        // After a wrong password, both fields' backgrounds switch to level 1 and the progress
        // indicator is hidden.
        assertEquals(1, home.findViewById(R.id.accountEditText).getBackground().getLevel());
        assertEquals(1, home.findViewById(R.id.passwordEditText).getBackground().getLevel());
        assertFalse(home.isProgressShowing());

        // The state line is hidden by hand so that waitFor sees the next error show it again.
        state.setVisibility(View.GONE);
        signIn(home, "newbie@example.com", "secret2");
        waitFor(state::isShown);
        assertEquals(home.getString(R.string.A01Msg01), ((TextView) state).getText().toString());
        // The refused account gets no contract call, and no screen is started.
        assertEquals(0, server.requestCount("contract/1/getEffectiveContract"));
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    @Test
    public void theStoredAccountSignsInOnTheNextStart() throws Exception {
        // Signing in stores the account. After MainActivity finishes, a new start signs in with no
        // form or alert, so login has been called twice and the first screen finishes.
        signedIn().finish();
        HomeSigninActivity home = start();
        assertNull(alert());
        next(MainActivity.class);
        assertEquals(2, server.requestCount("user/2/login"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void signUpOpensTheRegisterPage() throws Exception {
        HomeSigninActivity home = launch();
        // The sign-up link opens an http page with ACTION_VIEW.
        home.findViewById(R.id.signupTextView).performClick();
        Intent page = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("http"));
    }

    @Test
    public void aFailedCallShowsTheTextOfItsCodeOrTheDefaultInOneAlert() throws Exception {
        // The first seed account loses its contract before any sign-in.
        reseed(seed -> seed.getAsJsonArray("accounts").get(0).getAsJsonObject().remove("contract"));
        // A server socket bound to a free port and closed right away leaves that port with no
        // listener, so every call from the app fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointAt("127.0.0.1:" + closed.getLocalPort());
        }
        HomeSigninActivity unreachable = start();
        waitFor(() -> alert() != null);
        // A connection failure shows the text of code 90000 and hides the progress indicator.
        // Dismissing the alert leaves none showing.
        assertEquals(app.getString(R.string.code_90000), text(alert(), R.id.msgTextView));
        assertFalse(unreachable.isProgressShowing());
        alert().findViewById(R.id.positiveButton).performClick();
        assertNull(alert());

        // Back on the live server, signing in the student ends in an alert with the default error
        // text, and exactly one dialog is showing.
        pointAt(server.hostPort());
        HomeSigninActivity home = launch();
        signIn(home, "student@example.com", "secret1");
        waitFor(() -> alert() != null);
        assertEquals(app.getString(R.string.code_default), text(alert(), R.id.msgTextView));
        assertFalse(home.isProgressShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }
}
