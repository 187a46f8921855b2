/*
 * Starts ApiServer on a free port with the chosen seed and an RTMP server, launches the sign-in
 * activity, then prints each screen's texts and writes a PNG of it under target/start.
 * showTheFirstScreens drives the flow. show settles the main looper, prints the activity's texts
 * and those of its own dialogs, and paints them onto one bitmap. printTexts, collectTexts, top and
 * left turn a view tree into rows of text ordered by their position in the window. The main screen
 * is reached only when start.account is set and the sign-in form shows.
 */
package com.selmelia.tutormobile_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.standin.api.ApiServer;
import com.selmelia.standin.rtmp.RtmpStandInServer;
import com.selmelia.standin.rtmp.SessionRoomApps;
import com.vipabc.vipmobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

/**
 * What StartApp runs: the stand-in servers on loopback, the app from the manifest's launcher
 * intent, and the texts and a PNG of the first screen; with an account, of the main screen too.
 * Options come as the system properties start.seed, start.account and start.password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class StartScreens extends AppTestBase {

    @Test
    public void showTheFirstScreens() throws Exception {
        String seed = System.getProperty("start.seed", ApiServer.SEED);
        // The running server is stopped and a new one is started with the chosen seed. Port 0 lets
        // the system choose a free port, whose host and port are then passed to pointAt.
        server.stop();
        server = ApiServer.start(0, seed);
        pointAt(server.hostPort());
        // try-with-resources closes the RTMP server once the screens are done, even when a step
        // throws.
        try (RtmpStandInServer rtmp = new RtmpStandInServer(0)) {
            new SessionRoomApps(rtmp);
            // standin.rtmp is set before start() so that it already holds the chosen port when the
            // app launches.
            System.setProperty("standin.rtmp", "127.0.0.1:" + rtmp.getPort());
            System.out.println("Stand-in API server on " + server.hostPort() + " (seed " + seed + "), RTMP stand-in on 127.0.0.1:"
                    + rtmp.getPort());

            HomeSigninActivity home = start();
            // The first screen counts as shown once the sign-in button exists or an alert appears,
            // whichever comes first.
            waitFor(() -> home.findViewById(R.id.signinButton) != null || alert() != null);
            show(home, "1-signin");

            String account = System.getProperty("start.account");
            // Sign-in is tried only when the form's button exists. With an account but no form, a
            // note is printed instead.
            if (account != null && home.findViewById(R.id.signinButton) != null) {
                signIn(home, account, System.getProperty("start.password", ""));
                Application application = (Application) app;
                View state = home.findViewById(R.id.signinStateTextView);
                // Three outcomes end the wait: a next activity was started, the state text became
                // visible, or an alert appeared.
                waitFor(() -> shadowOf(application).peekNextStartedActivity() != null || state.isShown() || alert() != null);
                // peekNextStartedActivity leaves the intent queued, so next(MainActivity.class)
                // can still take it. Otherwise the sign-in screen is printed again as 2-signin.
                if (shadowOf(application).peekNextStartedActivity() != null) {
                    show(next(MainActivity.class), "2-main");
                } else {
                    show(home, "2-signin");
                }
            } else if (account != null) {
                System.out.println("(not signed in: the sign-in form does not show)");
            }
        }
    }

    /** Prints the texts of the activity and of its dialogs on screen, and writes the PNG if it can. */
    private static void show(Activity activity, String name) throws IOException, InterruptedException {
        // lets the screen's first requests come back
        for (int i = 0; i < 40; i++) {
            // Forty rounds of idling the main looper with 50 ms sleeps give about two seconds for
            // answers arriving on other threads to be posted and handled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        List<Dialog> dialogs = new ArrayList<>();
        // Only dialogs still showing whose context unwraps to this activity are printed, so
        // dialogs that other activities left in ShadowDialog's list are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog) == activity) {
                dialogs.add(dialog);
                System.out.println("-- a dialog on it --");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        // Without native graphics the texts are still printed, but no PNG is written.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("(no screenshot: it needs Robolectric's native graphics, which exists only for x86_64 Linux)");
            return;
        }
        // The bitmap takes the decor view's size, so the PNG has the window's size, for example
        // the configured landscape screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // A dialog that dims what lies behind it is imitated by painting black with alpha 255
            // × dimAmount over what has been drawn so far. For example, dimAmount 0.5 gives (int)
            // 127.5 = 127.
            if ((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * attributes.dimAmount), 0, 0, 0));
            }
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            // Each dialog window is centred by shifting the canvas by half the size difference.
            // save and restore undo the shift before the next dialog is drawn.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start/" + name + ".png");
        // mkdirs creates target/start on the first screenshot. The path is relative to the working
        // directory.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * The texts that show in the window (an empty field shows its hint in brackets), a line for
     * each row on screen, left to right.
     */
    private static void printTexts(View window) {
        List<TextView> texts = new ArrayList<>();
        collectTexts(window, texts);
        // Texts are sorted by their top edge, then grouped. A text starts a new row when its top
        // is more than 8 pixels below the first text of the current row. For example, tops 100,
        // 105 and 112 give the rows {100, 105} and {112}.
        texts.sort(Comparator.comparingInt(StartScreens::top));
        List<List<TextView>> rows = new ArrayList<>();
        for (TextView text : texts) {
            if (rows.isEmpty() || top(text) - top(rows.get(rows.size() - 1).get(0)) > 8) {
                rows.add(new ArrayList<>());
            }
            rows.get(rows.size() - 1).add(text);
        }
        for (List<TextView> row : rows) {
            row.sort(Comparator.comparingInt(StartScreens::left));
            StringBuilder line = new StringBuilder("  ");
            for (TextView text : row) {
                // The transformation method is applied, so a password field prints its masked
                // characters rather than its text.
                CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                        : text.getTransformationMethod().getTransformation(text.getText(), text);
                // The builder starts with two spaces, so a length above 2 means a text is already
                // in the row and " | " goes before the next one.
                line.append(line.length() > 2 ? " | " : "")
                        .append(shown.length() == 0 ? "(" + text.getHint() + ")" : shown.toString().replace("\n", " / "));
            }
            System.out.println(line);
        }
    }

    /** The activity that a dialog belongs to. */
    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        // ContextWrapper layers are unwrapped until an Activity or a context that is not a wrapper
        // is reached, and that context is returned as it is.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * Walks the view tree depth first. A view that is not shown, or that has no visible area, is
     * skipped together with its whole subtree. A TextView is kept when the text it shows is not
     * blank.
     */
    private static void collectTexts(View view, List<TextView> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only an EditText falls back to its hint. A plain TextView with empty text is dropped
            // even if it has a hint.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The position is taken in the window rather than in the parent, so views in different
     * containers sort against each other.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /**
     * This is the same window coordinate as top, used to order the texts within a row.
     */
    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }
}
