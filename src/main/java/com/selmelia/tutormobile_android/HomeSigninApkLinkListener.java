/*
 * Click handler that opens the download URL from the sign-in activity's startResponse through a
 * view intent, then finishes the sign-in activity so it leaves the back stack.
 */
package com.selmelia.tutormobile_android;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class HomeSigninApkLinkListener implements View.OnClickListener {
    final HomeSigninActivity activity;

    HomeSigninApkLinkListener(HomeSigninActivity homeSigninActivity) {
        activity = homeSigninActivity;
    }

    @Override
    public void onClick(View v) {
        Log.d("HomeSigninActivity", "getApkLink=" + activity.startResponse.getDownloadUrl());
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.startResponse.getDownloadUrl()));
        activity.startActivity(intent);
        activity.finish();
    }
}
