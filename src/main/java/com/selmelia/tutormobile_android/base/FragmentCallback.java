/*
 * Callback through which a full-screen fragment reports a result or its closing.
 */
package com.selmelia.tutormobile_android.base;

public interface FragmentCallback {
	public void onResult(BaseFullScreenFragment fragment, Object result);
	
	public void onClose(BaseFullScreenFragment fragment);
}
