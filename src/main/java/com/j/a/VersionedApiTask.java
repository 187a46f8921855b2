/*
 * Base for API tasks that adds a fixed sdkVersion parameter before HttpTask builds the request, so
 * it reaches the query or POST body and the cache key.
 */
package com.j.a;

import android.content.Context;

import com.k.b.HttpTask;
import com.obleno.common.AppConfig;

public abstract class VersionedApiTask extends HttpTask {

	public AppConfig mobileApi;

	public VersionedApiTask(Context context) {
		super(context);
		this.mobileApi = AppConfig.getInstance(context);
	}

	private void addSdkVersion() {
		this.addParam("sdkVersion", "1.0.0");
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		addSdkVersion();
		return super.doInBackground(arg0);
	}

}
