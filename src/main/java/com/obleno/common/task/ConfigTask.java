/*
 * Fetches the remote configuration for this device and brand, then stores it in the shared
 * mobileApi settings. The constructor sets the getConfig endpoint and addSdkVersion fills in the
 * request fields. handleResponse parses the reply with ReservationConfig.parseReservation before
 * saving it.
 */
package com.obleno.common.task;

import android.content.Context;

import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ReservationConfig;

public class ConfigTask extends VersionedApiTask {
    private final String tag = getClass().getSimpleName();
    
    public ConfigTask(Context aContext) {
        super(aContext);

        String baseUrl = mobileApi.getBaseUrl();
        this.setUrl(baseUrl + "config/1/getConfig");
    }

    //deviceId/brandId/sdkVer/platform/locale/lang

    public void addSdkVersion() {

    	addParam("deviceId", mobileApi.getDeviceId());
    	addParam("brandId", mobileApi.getBrandId());
        addParam("sdkVer", "1.0.0");
        addParam("platform", "1");
        // Two forms of the language are sent: locale comes from ReservationConfig, lang from
        // mobileApi.
        addParam("locale", ReservationConfig.getLanguageTag());
        addParam("lang", mobileApi.getLanguageCode());
    }

    @Override
    public Object handleResponse(final Object rawResponseObject) {

        ReservationConfig result = null;
        
        try {

            // A null response skips both parsing and saving and returns null, so the stored
            // settings stay as they were.
            if (rawResponseObject != null) {
                result = ReservationConfig.parseReservation(rawResponseObject.toString());
                
                // Save to system config
                mobileApi.setConfigSetting(result);
                mobileApi.commit();
            }
     
        } catch (Exception ex) {
            Logger.error(tag, "Date parser error:" + ex);
            return null;
        }

        return result;

    }
    
}
