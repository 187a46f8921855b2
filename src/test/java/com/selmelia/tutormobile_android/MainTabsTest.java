/*
 * Checks which main-screen tabs each kind of user may open, and what the app does when a tab is
 * refused, when the sign-in has run out and when back is pressed. Tests reach MainActivity either
 * signed in through the base class or as a guest from HomeSigninActivity. They tap tab views and
 * read the content fragment and each tab's selected state. A refused tab raises an alert that
 * confirm closes, after which the free-session tab must still be selected. exitStatus lets a
 * System.exit call run without ending the JVM, so the back test can assert on it.
 */
package com.selmelia.tutormobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.freesession.FreeSessionFragment;
import com.selmelia.tutormobile_android.reservation.ReservationFragment;
import com.selmelia.tutormobile_android.schedule.ScheduleFragment;
import com.selmelia.tutormobile_android.setting.SettingFragment;
import com.vipabc.vipmobile.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The main screen's tabs by the access rules, the guest, the expired sign-in and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestBase {

    private static void tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
    }

    /** Presses the dialog's OK button and checks that the dialog closed. */
    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.positiveButton).performClick();
        // Closing on OK is part of what every refusal is checked for.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tabsOpenTheirScreensAndMarkTheSelectedTabAndTheUntestedDevice() throws Exception {
        MainActivity main = signedIn();
        // A signed-in student with a contract starts on the reservation tab, with the
        // untested-device marker showing.
        waitFor(() -> main.getContentFragment() instanceof ReservationFragment);
        assertTrue(main.findViewById(R.id.tabReservationText).isSelected());
        assertTrue(main.findViewById(R.id.imageTabTestStatus).isShown());

        tap(main, R.id.tabScheduleText);
        waitFor(() -> main.getContentFragment() instanceof ScheduleFragment);
        assertTrue(main.findViewById(R.id.tabScheduleText).isSelected());
        assertFalse(main.findViewById(R.id.tabReservationText).isSelected());

        tap(main, R.id.tabFreeSessionText);
        waitFor(() -> main.getContentFragment() instanceof FreeSessionFragment);
        tap(main, R.id.tabSettingText);
        // The settings screen is waited for by its fragment tag.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SettingFragment") instanceof SettingFragment);
        assertTrue(main.findViewById(R.id.tabSettingText).isSelected());

        // Marking the device as tested and broadcasting TEST_STATUS_ACTION must hide the marker on
        // the open screen.
        AppSettings.getInstance(main).setEnvTestStatus(1);
        main.sendBroadcast(new Intent("TEST_STATUS_ACTION"));
        waitFor(() -> !main.findViewById(R.id.imageTabTestStatus).isShown());
    }

    @Test
    public void withoutAContractInServiceTheBookingTabsShowTheirNotice() throws Exception {
        // Sets isInService to false on the first effective contract of the seed's first account.
        reseed(seed -> seed.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("contract")
                .getAsJsonArray("effectiveContract").get(0).getAsJsonObject().addProperty("isInService", false));
        MainActivity main = signedIn();
        // Without a contract in service the main screen opens on free sessions.
        waitFor(() -> main.getContentFragment() instanceof FreeSessionFragment);
        for (int tab : new int[]{R.id.tabReservationText, R.id.tabScheduleText}) {
            tap(main, tab);
            // Both booking tabs are refused with the A00Msg03 notice.
            assertEquals(main.getString(R.string.A00Msg03), text(alert(), R.id.msgTextView));
            confirm(alert());
            assertTrue(main.findViewById(R.id.tabFreeSessionText).isSelected());
        }
        assertTrue(main.getContentFragment() instanceof FreeSessionFragment);
    }

    @Test
    public void aGuestMayOpenOnlyFreeSessionsAndSettings() throws Exception {
        HomeSigninActivity home = launch();
        home.findViewById(R.id.guestButton).performClick();
        MainActivity main = next(MainActivity.class);
        // A guest's main screen has no toolbar.
        assertFalse(main.findViewById(R.id.relativeToolbar).isShown());
        waitFor(() -> main.getContentFragment() instanceof FreeSessionFragment);

        // The reservation tab is tapped twice in a row, so the refusal must repeat after the
        // previous alert closed.
        for (int tab : new int[]{R.id.tabDemoText, R.id.tabReservationText, R.id.tabReservationText, R.id.tabScheduleText}) {
            tap(main, tab);
            // Each refusal shows the A00Msg01 notice.
            assertEquals(main.getString(R.string.A00Msg01), text(alert(), R.id.msgTextView));
            confirm(alert());
            assertTrue(main.findViewById(R.id.tabFreeSessionText).isSelected());
        }
        assertTrue(main.getContentFragment() instanceof FreeSessionFragment);
        tap(main, R.id.tabSettingText);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SettingFragment") instanceof SettingFragment);
    }

    @Test
    public void anExpiredSignInAsksToSignInAgain() throws Exception {
        MainActivity main = signedIn();
        waitFor(() -> main.getContentFragment() instanceof ReservationFragment);
        // Moves the server's clock on by one day (24 × 60 × 60 × 1000 ms), after which the next
        // tab's request must be refused as an expired sign-in.
        server.advanceClock(24 * 60 * 60 * 1000L);
        tap(main, R.id.tabScheduleText);
        waitFor(() -> alert() != null && text(alert(), R.id.msgTextView).equals(main.getString(R.string.reLogin)));
        alert().findViewById(R.id.positiveButton).performClick();
        // Confirming the notice closes the main screen, which then opens the sign-in screen.
        assertTrue(main.isFinishing());

        HomeSigninActivity home = next(HomeSigninActivity.class);
        waitFor(() -> home.findViewById(R.id.signinButton) != null && home.findViewById(R.id.signinButton).isShown());
        // The account field is filled in again from the earlier sign-in.
        assertEquals("student@example.com", ((TextView) home.findViewById(R.id.accountEditText)).getText().toString());
        // Only the base class's sign-in reached login; returning to the sign-in screen did not
        // sign in again.
        assertEquals(1, server.requestCount("user/2/login"));
    }

    @Test
    public void backLeavesTheAppFromTheSignInScreenOrAfterConfirmingOnAMainTab() throws Exception {
        HomeSigninActivity home = launch();
        // Back on the sign-in screen asks for exit status 0, which exitStatus intercepts and
        // reports.
        assertEquals(Integer.valueOf(0), exitStatus(home::onBackPressed));
        // The process is also recorded as killed by Robolectric's process shadow.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(home.isFinishing());

        // A fresh sign-in screen is launched because the first one is finishing.
        launch().findViewById(R.id.guestButton).performClick();
        MainActivity main = next(MainActivity.class);
        waitFor(() -> main.getContentFragment() instanceof FreeSessionFragment);
        main.onBackPressed();
        // On a main tab, back first asks for confirmation.
        assertEquals(main.getString(R.string.sureLeave), text(alert(), R.id.msgTextView));
        alert().findViewById(R.id.negativeButton).performClick();
        // Cancelling closes the alert and leaves the screen open.
        assertNull(alert());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        alert().findViewById(R.id.positiveButton).performClick();
        assertTrue(main.isFinishing());
    }

    /** The status of the System.exit that run asked for (stopped there), or null if it asked for none. */
    private static Integer exitStatus(Runnable run) {
        // The array carries the status out of the anonymous class, which can only capture
        // effectively final locals.
        Integer[] status = new Integer[1];
        // The manager in place before is kept so finally can restore it even when run throws
        // something else.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of run working under the temporary
            // manager.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // The status is recorded first, then throwing stops System.exit before the JVM
                // ends.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            run.run();
        } catch (SecurityException stopped) {
            // the exit that run asked for
        } finally {
            System.setSecurityManager(before);
        }
        // Null when run returned without asking to exit.
        return status[0];
    }
}
