/*
 * Requests the server time and parses the reply into a ServerTimeInfo. It keeps its own AppConfig
 * instance for the base URL and token instead of the inherited mobileApi. addTokenParam therefore
 * needs user info set in that instance.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ServerTimeInfo;

public class GetTimeTask extends VersionedApiTask {

	
	private final String tag = this.getClass().getSimpleName();
    private ServerTimeInfo timeResult;
    AppConfig sessionManager;
	public GetTimeTask(Context aContext) {
		super(aContext);
		
		sessionManager = AppConfig.getInstance(aContext);
		
		this.setUrl(sessionManager.getBaseUrl() + "session/1/getTime");
		
	}
	
	public void addTokenParam() {
	    	
        addParam("token", sessionManager.getUserInfo().getToken());
    }

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		
				
		try {
		
			
			// A null response returns null without logging; only a parse exception is logged.
			if(rawResponseObject != null) {

				  timeResult =  new Gson().fromJson(rawResponseObject.toString(), ServerTimeInfo.class);


				return timeResult;
			}
			
		} catch (Exception e) {
		
		Logger.error(tag, "Get time parser error:" + e);
		return null;
		
		}
		
		return null;

	}
	

	
}
