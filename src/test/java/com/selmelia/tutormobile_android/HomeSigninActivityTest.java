package com.selmelia.tutormobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selmelia.tutormobile_android.base.TutorApp;
import com.view.CancelableEditText;
import com.vipabc.vipmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher intent of the manifest starts HomeSigninActivity in TutorApp; its start-up checks
 * run against the stand-in API server and end in the sign-in form.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSigninActivityTest extends AppTestBase {

    @Test
    public void launcherShowsTheSignInForm() throws Exception {
        assertTrue(app instanceof TutorApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeSigninActivity.class.getName(), launch.getComponent().getClassName());

        HomeSigninActivity activity = launch();
        assertTrue(activity.findViewById(R.id.accountEditText) instanceof CancelableEditText);
        assertTrue(activity.findViewById(R.id.passwordEditText) instanceof CancelableEditText);
        assertTrue(activity.findViewById(R.id.signinButton).isShown());
    }
}
