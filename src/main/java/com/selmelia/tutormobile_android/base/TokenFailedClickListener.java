/*
 * Click listener for the re-login dialog: it opens the sign-in activity with a tokenFailed extra
 * set to true, then finishes the current activity.
 */
package com.selmelia.tutormobile_android.base;

import android.content.Intent;
import android.view.View;

import com.selmelia.tutormobile_android.HomeSigninActivity;

class TokenFailedClickListener implements View.OnClickListener {

	final ErrorHandler errorHandler;
	
	TokenFailedClickListener(ErrorHandler handler) {
		this.errorHandler = handler;
	}
	
	@Override
	public void onClick(View v) {
		if (errorHandler.activity != null){
			Intent intent = new Intent(errorHandler.activity, HomeSigninActivity.class);
			intent.putExtra("tokenFailed", true);
			errorHandler.activity.startActivity(intent);
			errorHandler.activity.finish();
		}
	}

}
