/*
 * Requests the class timetable for a client, session type and time range from
 * session/1/getTimeTbl. The reply is parsed into a SubscribeClassInfoData list; the caller
 * supplies the client and token.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.List;

public class GetTimeTableTask extends VersionedApiTask {
    private final String tag = getClass().getSimpleName();

    public GetTimeTableTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "session/1/getTimeTbl");
    }

    public void buildParams(String client_sn, int iSessType, long iBegTm, long iEndTm, String token) {
        addParam("clientSn", client_sn);
        // The numeric session type and both times go out as decimal strings.
        addParam("sessionType", String.valueOf(iSessType));
        addParam("beginTime", String.valueOf(iBegTm));
        addParam("endTime", String.valueOf(iEndTm));
        addParam("brandId", mobileApi.getBrandId());
        addParam("token", token);
        addParam("lang", mobileApi.getLanguageCode());
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        List<SubscribeClassInfoData> lTimeList = null;
        // A null reply or a parse failure gives null, and the failure is logged.
        if (pResponseData != null) {
            try {
                lTimeList = new Gson().fromJson(pResponseData.toString(), new GetTimeTableResultType(this).getType());
            } catch (Exception e) {
                Logger.error(tag, "Get attend list date parser error:" + e);
            }
        }

        return lTimeList;
    }

}
