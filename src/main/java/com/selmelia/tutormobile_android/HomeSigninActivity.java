/*
 * Launch and sign-in screen. onStart chooses a path: without a network it shows an alert and the
 * sign-in background, after a token failure it goes straight to the sign-in fragment, and
 * otherwise it starts the tracker and a progress indicator. Results arrive through the
 * TaskListener callbacks: task 34 stores the update info and requests the config, and task 36 then
 * reads that stored info to choose between signing in, a suggested update or an enforced one.
 * signinShown records that the sign-in fragment is up.
 */
package com.selmelia.tutormobile_android;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.config.LibraryConfig;
import com.k.b.TaskListener;
import com.k.a.ApiResult;
import com.obleno.ObleNo;
import com.obleno.common.AppConfig;
import com.obleno.common.data.UpdateInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selmelia.tutormobile_android.base.BaseAppCompatActivity;
import com.selmelia.tutormobile_android.signin.SigninFragment;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.vipabc.vipmobile.R;

public class HomeSigninActivity extends BaseAppCompatActivity implements TaskListener {
    final String tag = "HomeSigninActivity";
    TextView checkAndRestartText;
    ImageView homeLogoImage;
    View maskView;
    ObleNo signinManager;
    AppConfig commonManager;
    /**
     * Set only by a successful task 34 and read in handleConfigResult, so task 36 must succeed
     * after task 34 or this is still null.
     */
    UpdateInfo startResponse;
    /**
     * Becomes true in showSigninFragment and is never reset here; onStart and onResume use it to
     * skip startup work and to restore the sign-in background.
     */
    boolean signinShown = false;
    boolean tokenFailed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Defaults to false when the launching intent lacks the extra, and is passed on to the
        // sign-in fragment.
        tokenFailed = getIntent().getBooleanExtra("tokenFailed", false);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplication()));
        setContentView(R.layout.activity_signin_home);
        LibraryConfig.setEnabled(false);
        TutorMobileUtils2.applyStoredLanguage(this);
        // The launch image stays as the window background until showSignView swaps in the sign-in
        // background.
        getWindow().setBackgroundDrawableResource(R.drawable.launch_image);
        checkAndRestartText = (TextView) findViewById(R.id.checkAndRestart);
        homeLogoImage = (ImageView) findViewById(R.id.homeLogoImage);
        maskView = findViewById(R.id.mask);
        signinManager = ObleNo.getInstance(this);
        commonManager = AppConfig.getInstance(this);
        signinManager.setBrandId(Integer.toString(2));
        signinManager.setStage(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to a screen that already shows the sign-in fragment reapplies the sign-in
        // background and hides the logo.
        if (signinShown) {
            showSignView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The checks run in order, so a missing network wins over a token failure; a later onStart
        // after the sign-in fragment is shown does nothing here.
        if (!TutorMobileUtils2.isNetworkAvailable(this)) {
            showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.checkInternet), getString(R.string.iknown));
            checkAndRestartText.setText(getString(R.string.checkAndRestart));
            checkAndRestartText.setVisibility(View.VISIBLE);
            showSignView();
        } else if(tokenFailed) {
        	  showSigninFragment();
        } else if (!signinShown) {
            checkAndRestartText.setVisibility(View.GONE);
            signinManager.initTracker(this);
            showProgress();
        }
    }

    final void showSigninFragment() {
        checkAndRestartText.setVisibility(View.GONE);
        SigninFragment fragment = new SigninFragment();
        fragment.setHomeActivity(this);
        fragment.tokenFailed = tokenFailed;
        replaceFragment(R.id.signinContent, fragment);
        // Setting this flag keeps later onStart calls from restarting the tracker and progress
        // indicator.
        signinShown = true;
    }

    /**
     * Fetches the config setting once the start info is back; its result drives the next task.
     */
    private void startTask() {
        signinManager.fetchConfigSetting(this);
    }

    public void showSignView(){
       Log.w(tag,"showSignView");
        if (homeLogoImage!=null) {
            homeLogoImage.setVisibility(View.GONE);
        }

        getWindow().setBackgroundDrawableResource(R.drawable.bg_sign);
    }

    @Override
    public void onTaskSuccess(int taskId, Object response, ApiResult error) {
       // Only ids 1, 34 and 36 are acted on; any other success is ignored.
       if(1 == taskId) {
           Log.w(tag, "init onTaskSuccess");
           signinManager.uploadDeviceInfo(this, TutorMobileUtils2.getPushChannel(this));
        } else if(34 == taskId) {
            Log.w(tag,"TASK_START onTaskSuccess");
            // The cast requires an UpdateInfo response; it is kept for handleConfigResult before
            // the config request goes out.
            startResponse = (UpdateInfo) response;
            startTask();
        } else if(36 == taskId) {
            Log.w(tag,"TASK_CONFIG onTaskSuccess");
            handleConfigResult();
        }
    }

    // update type: 0 = none, 1 = suggested, 2 = enforced
    private void handleConfigResult() {
        // The progress indicator is dismissed first for every update type; a value other than 0, 1
        // or 2 stops there, with nothing else shown.
        dismissProgress();
        if (startResponse.getUpdateType() == 0) {
            showSigninFragment();
        } else if (startResponse.getUpdateType() == 1) {
            showDialogWithTwoButtons(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.suggestUpdate),
                    getString(R.string.updateNow), updateNowListener, getString(R.string.later), new HomeSigninClickListener(this));
        } else if (startResponse.getUpdateType() == 2) {
            // The dialog has only the update button, and cancelling it finishes this activity.
            showAlertDialogWithListener(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.enforceUpdate),
                    getString(R.string.updateNow), updateNowListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onTaskFailed(int taskId, ApiResult error) {
        if(1 == taskId) {
            Log.w(tag,"init onTaskFailed");
        } else if(34 == taskId) {
            Log.w(tag,"TASK_START onTaskFailed");
        } else if(36 == taskId) {
            Log.w(tag,"TASK_CONFIG onTaskFailed");
        }
        // Every failure, including unknown ids, is passed to setEventTarget after the log line.
        setEventTarget(error);
    }

    View.OnClickListener laterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSigninFragment();
        }
    };

    View.OnClickListener updateNowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The store-app link is tried first; if no activity handles it, the same intent is
            // reused with the web store page for this package.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(i);
            }
        }
    };

    @Override
    public void startMainActivity() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onBackPressed() {
        // After the default handling, the activity is finished explicitly and
        // TutorMobileUtils2.exitApp is called.
        super.onBackPressed();
        finish();
        TutorMobileUtils2.exitApp();
    }
}
