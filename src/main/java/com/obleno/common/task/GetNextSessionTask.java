/*
 * Fetches the current user's upcoming sessions and parses the JSON array into a list of
 * NextSessionData. addUserParams must run after user info is set in mobileApi.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.NextSessionData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetNextSessionTask extends VersionedApiTask {

	
	private final String tag = this.getClass().getSimpleName();
    private ArrayList<NextSessionData> nextSessionResult;
    
    
	public GetNextSessionTask(Context aContext) {
		super(aContext);
		
		this.setUrl(mobileApi.getBaseUrl() + "session/1/getnextsession");
		
	}
	
	public void addUserParams() {
	    addParam("clientSn", mobileApi.getUserInfo().clientSn);
    	addParam("brandId", mobileApi.getBrandId());
        addParam("token", mobileApi.getUserInfo().getToken());
        
    }

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		
				
		try {
		
			
			// A null response skips parsing and falls through to the final null return without
			// logging.
			if(rawResponseObject != null) {
                
                Gson gson = new Gson();
    			// The token declares List<NextSessionData>. Gson builds an ArrayList for a List
    			// type by default, which lets the result fit the ArrayList field.
    			Type listType = new NextSessionListType(this).getType();
				
    			nextSessionResult =gson.fromJson(rawResponseObject.toString(), listType);
				
				return nextSessionResult;
			}
			
		} catch (Exception e) {
		
		Logger.error(tag, "Get next session parser error:" + e);
		return null;
		
		}
		
		return null;

	}
	

	
}
