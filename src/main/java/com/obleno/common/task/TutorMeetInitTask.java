/*
 * Fetches the classroom init file and parses it into the com.obleno.common.data AppConfig, not the
 * settings singleton. The stage flag picks the QA or the production file. TutorMeetLoginTask takes
 * the parsed object to find its login host.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.j.b.PreferenceStore;
import com.obleno.common.data.AppConfig;

public class TutorMeetInitTask extends VersionedApiTask {
    public String tag = "TutorMeetLoginTask";
    private String initUrl = "http://www.classroom.example/classroom/config/classroom_init.txt";
    private String qaInitUrl = "http://qa.classroom.example/classroom/config/classroom_init.txt";

    public TutorMeetInitTask(Context pContext) {
        super(pContext);
        if (mobileApi.isStage()) {
            setUrl(qaInitUrl);
        } else {
            setUrl(initUrl);
        }
        // The chosen address is run through PreferenceStore.withServerHost and set again, so this
        // second setUrl decides the final request URL.
        setUrl(PreferenceStore.withServerHost(pContext, url));
        setRequestMode(1);
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        try {
            return new Gson().fromJson(pResponseData.toString(), AppConfig.class);
        } catch (Exception e) {
            Logger.error("Enter", "Enter parser error:" + e);
        }
        return null;
    }
}
