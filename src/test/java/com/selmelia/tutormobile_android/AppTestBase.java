package com.selmelia.tutormobile_android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.obleno.ApiTestBase;
import com.selmelia.standin.api.ApiServer;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.util.ClickGuard;
import com.vipabc.vipmobile.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screens as a user reaches them: the launcher intent of the manifest starts HomeSigninActivity
 * against the stand-in API server (ApiTestBase), and the sign-in form leads to MainActivity.
 */
public abstract class AppTestBase extends ApiTestBase {

    /**
     * Runs the main looper until the condition holds; fails after about 15 seconds of real time
     * (counted in sleeps, not read from the clock).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 3000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            met = condition.getAsBoolean();
        }
        assertTrue("condition not met in time", met);
    }

    /**
     * A user's tap on a view, at least the half second after the last one that ClickGuard asks
     * for (the app's classes read the machine's clock).
     */
    public static void tap(View view) throws ReflectiveOperationException {
        Field lastTap = ClickGuard.class.getDeclaredField("lastCallTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
        assertTrue(view.performClick());
    }

    /** Starts the app from its launcher intent: the first screen, its start-up checks under way. */
    protected HomeSigninActivity start() throws Exception {
        resetSingletons(AppSettings.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(HomeSigninActivity.class, launch).setup().get();
    }

    /** Starts the app from its launcher intent and waits for the sign-in form. */
    protected HomeSigninActivity launch() throws Exception {
        HomeSigninActivity home = start();
        waitFor(() -> home.findViewById(R.id.accountEditText) != null);
        return home;
    }

    /** Restarts the stand-in API server on a copy of the seed changed by edit, and points the app at it. */
    protected void reseed(Consumer<JsonObject> edit) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ApiServer.SEED)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        edit.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = ApiServer.start(0, file.toString());
        pointAt(server.hostPort());
    }

    /** The alert or confirm dialog on screen (the one with a message view), or null. */
    protected static Dialog alert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.msgTextView) != null) return dialog;
        }
        return null;
    }

    /** The text of a view of a dialog. */
    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types the account and password into the form and presses the sign-in button. */
    protected static void signIn(HomeSigninActivity home, String account, String password) {
        ((EditText) home.findViewById(R.id.accountEditText)).setText(account);
        ((EditText) home.findViewById(R.id.passwordEditText)).setText(password);
        home.findViewById(R.id.signinButton).performClick();
    }

    /** Starts the next activity that the app asked for, once it has asked; it must be of the given type. */
    protected <T extends Activity> T next(Class<T> type) throws InterruptedException {
        return nextController(type).get();
    }

    /** As next(), with the controller that can take the activity through the rest of its life. */
    protected <T extends Activity> ActivityController<T> nextController(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertTrue(started[0].getComponent().getClassName(), type.getName().equals(started[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** The seed's student, signed in through the form: the main screen with its tabs. */
    protected MainActivity signedIn() throws Exception {
        HomeSigninActivity home = launch();
        signIn(home, "student@example.com", "secret1");
        return next(MainActivity.class);
    }
}
