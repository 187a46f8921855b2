/*
 * Fetches the user's contract data and records its available session types and power-session flag
 * in mobileApi. It returns the contract only when that contract holds an effective contract.
 * clientSn and token come from the caller rather than from stored user info.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ContractInfo;

public class GetEffectiveContractTask extends VersionedApiTask {
	
	private final String tag = this.getClass().getSimpleName();
    ContractInfo contract;
    
    
	public GetEffectiveContractTask(Context aContext) {
		super(aContext);
		
		this.setUrl(mobileApi.getBaseUrl() + "contract/1/getEffectiveContract");
		
	}


	 public void addContractParams(String clientSn, String token) {
	    
	    	addParam("clientSn", clientSn);
	        addParam("brandId", mobileApi.getBrandId());
	        addParam("token", token);
	        addParam("lang", mobileApi.getLanguageCode());
	    }

	@Override
	public Object handleResponse(final Object rawResponseObject) {
						
		try {
		
			
			if(rawResponseObject != null) {

				
				contract =  new Gson().fromJson(rawResponseObject.toString(), ContractInfo.class);
				// These settings are written before the effective-contract check, so they are
				// updated even when the method goes on to return null.
				mobileApi.setIntValues(contract.getAvaliableSessionType());
				mobileApi.setFlag(contract.isPowerSession());
				
				if(contract.getEffectiveContract() != null) {
					
					return contract;
				}
				
			}
			
		} catch (Exception e) { 
		
		Logger.error(tag, "Date parser error:" + e);
		return null;
		
		}
		
		return null;

	}
	

	
}
