/*
 * Turns a failed API result into an alert dialog on the owning activity, after first dismissing
 * its progress indicator. Code 90003 and code 100013 get fixed messages, and the 100013 dialog
 * carries a listener that sends the user back to sign-in. Any other code except -1 looks up a
 * string resource named after the code and falls back to a default message; -1 shows no dialog at
 * all.
 */
package com.selmelia.tutormobile_android.base;

import android.util.Log;
import android.view.View;

import com.k.a.ApiResult;
import com.vipabc.vipmobile.R;

public class ErrorHandler {

	String tag = "ErrorHandle";
	BaseAppCompatActivity activity;
	
	public ErrorHandler(BaseAppCompatActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Built during field initialisation, before the constructor sets activity, so the listener
	 * reads activity only at click time.
	 */
	View.OnClickListener clickListener = new TokenFailedClickListener(this);

	public void handleError(ApiResult result) {
		activity.dismissProgress();
		// The specific error handling is done here to pop up generic error
		// messages.
		Log.d(tag, "errorHandle code=" + result.code);
		Log.d(tag, "errorHandle msg=" + result.msg);

		// For code 500 this looks up the string resource named code_500; a null result means no
		// such resource exists.
		String code_msg = lookupStringResource("code_" + result.code);

		if (result.code == 90003) {
			activity.showAlertDialog(R.drawable.learning_icon_tips,
					activity.getString(R.string.alertTitle),
					activity.getString(R.string.checkInternet),
					activity.getString(R.string.iknown));
		} else if (result.code == 100013) {
			activity.showAlertDialogWithListener(R.drawable.learning_icon_tips,
					activity.getString(R.string.alertTitle),
					activity.getString(R.string.reLogin),
					activity.getString(R.string.iknown), clickListener);
		} else if (result.code != -1) {
			if (code_msg != null)
				activity.showAlertDialog(R.drawable.learning_icon_tips,
						activity.getString(R.string.alertTitle), code_msg,
						activity.getString(R.string.iknown));
			else
				activity.showAlertDialog(R.drawable.learning_icon_tips,
						activity.getString(R.string.alertTitle),
						activity.getString(R.string.code_default),
						activity.getString(R.string.iknown));
		}
	}

	private String lookupStringResource(String varName) {
		String ret = null;
		try {
			String packageName = activity.getPackageName();
			// getIdentifier returns 0 for an unknown name and getString(0) then throws, so the
			// catch turns a missing resource into null.
			int resId = activity.getResources().getIdentifier(varName,"string", packageName);
			ret = activity.getString(resId);
		} catch (Exception e) {
		}
		return ret;
	}
}
