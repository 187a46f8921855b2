package com.obleno.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.ClassEntryInfo;
import com.obleno.common.data.ClassEntryResult;
import com.obleno.common.data.AppConfig;

/**
 * Logs into a classroom room. It posts the session, user, room and status fields from a
 * ClassEntryResult to the login address named by the init config's WEB_AUTH_HOST, and parses the
 * reply into ClassEntryInfo. The URL is set only in buildParams, so buildParams must run before
 * the request is sent.
 */
public class TutorMeetLoginTask extends VersionedApiTask {
    public String tag = "TutorMeetLoginTask";

    public TutorMeetLoginTask(Context pContext) {
        super(pContext);
        setRequestMode(2);
    }

    /**
     * result.classInfo must be non-null, since every parameter is read from it; pMeetConfig is the
     * object TutorMeetInitTask returns.
     */
    public void buildParams(ClassEntryResult result, AppConfig pMeetConfig) {
        setUrl("http://" + pMeetConfig.WEB_AUTH_HOST + "/tutormeetweb/login.do");
        addParam("action", "tutormeetLogin");
        addParam("session_sn", result.classInfo.sessionSn);
        addParam("user_sn", result.classInfo.clienSn);
        addParam("session_room_id", result.classInfo.sessionRoomId);
        addParam("session_room_rand_str", result.classInfo.randStr);
        addParam("class_type", result.classInfo.classType);
        addParam("comp_status", result.classInfo.compStatus);
        // user_comp_status is added only when non-empty, so the request leaves it out rather than
        // sending a blank value.
        if (!TextUtils.isEmpty(result.classInfo.userCompStatus))
            addParam("user_comp_status", result.classInfo.userCompStatus);
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        // A parse failure is logged under the tag Enter and returns null.
        try {
            return new Gson().fromJson(pResponseData.toString(), ClassEntryInfo.class);
        } catch (Exception e) {
            Logger.error("Enter", "Enter parser error:" + e);
        }
        return null;
    }
}
