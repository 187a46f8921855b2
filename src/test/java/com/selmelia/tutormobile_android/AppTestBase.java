package com.selmelia.tutormobile_android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;

import com.obleno.ApiTestBase;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.vipabc.vipmobile.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Screens as a user reaches them: the launcher intent of the manifest starts HomeSigninActivity
 * against the stand-in API server (ApiTestBase), and the sign-in form leads to MainActivity.
 */
public abstract class AppTestBase extends ApiTestBase {

    /**
     * Runs the main looper until the condition holds; fails after about 15 seconds of real time
     * (counted in sleeps: the app's own clock is Robolectric's and may jump).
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

    /** Starts the app from its launcher intent and waits for the sign-in form. */
    protected HomeSigninActivity launch() throws Exception {
        resetSingletons(AppSettings.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeSigninActivity home = Robolectric.buildActivity(HomeSigninActivity.class, launch).setup().get();
        waitFor(() -> home.findViewById(R.id.accountEditText) != null);
        return home;
    }

    /** Types the account and password into the form and presses the sign-in button. */
    protected static void signIn(HomeSigninActivity home, String account, String password) {
        ((EditText) home.findViewById(R.id.accountEditText)).setText(account);
        ((EditText) home.findViewById(R.id.passwordEditText)).setText(password);
        home.findViewById(R.id.signinButton).performClick();
    }

    /** Starts the next activity that the app asked for, once it has asked; it must be of the given type. */
    protected <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertTrue(started[0].getComponent().getClassName(), type.getName().equals(started[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The seed's student, signed in through the form: the main screen with its tabs. */
    protected MainActivity signedIn() throws Exception {
        HomeSigninActivity home = launch();
        signIn(home, "student@example.com", "secret1");
        return next(MainActivity.class);
    }

    /**
     * Robolectric lays views out but draws no frames: this does what drawing the window of the
     * view would do for that long, frame by frame: view animations and scrolls move on, and the
     * window's scroll listeners hear of it.
     */
    public static void draw(View view, Duration time) throws ReflectiveOperationException {
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        for (long ms = 0; ms < time.toMillis(); ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            animate(view.getRootView());
            scrolled.invoke(view.getViewTreeObserver());
        }
    }

    private static void animate(View view) {
        view.computeScroll();
        if (view.getAnimation() != null) {
            view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            animate(((ViewGroup) view).getChildAt(i));
        }
    }
}
