/*
 * Subscribe row for the points listing. It reuses SubscribeClassItem's data handling but forces
 * status 3, and it adds texts for the class time, the points cost and the teacher column.
 */
package com.selmelia.tutormobile_android.reservation.item;

import android.content.Context;

import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.reservation.PointsManager;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.data.SubscribeClassInfoData;
import com.vipabc.vipmobile.R;

public class PointSubscribeItem extends SubscribeClassItem {

    public PointSubscribeItem(SubscribeClassInfoData subscribeInfo) {
        super(subscribeInfo);

        // This is set after super, so it replaces the 1 or 2 that setSubscribeInfo chose from the
        // session type.
        status = 3;
    }

    public String getClassTimeText(Context context) {
        return DateUtils.formatMonthDayTime(context, getSubscribeInfo().getStartTime());
    }

    /**
     * The text is empty unless PointsManager allows this session type; otherwise the used points
     * are formatted by formatTwoDecimals into the resource string.
     */
    public String getPointCostText(Context context) {
        double usePoint = getSubscribeInfo().getUsePoints();
        String costText = PointsManager.getInstance().isAllowed(getSubscribeInfo().getSessionType()) ?
                context.getString(R.string.subscribe_class_point_cost_with_points, TutorMobileUtils2.formatTwoDecimals(usePoint)) : "";

        return costText;
    }

    /**
     * Supported session types show the consultant from the class detail. Other types fall back to
     * the English text that AppSettings gives for the session type.
     */
    public String getTeacherName(Context context) {
        String teacherName = "";

        if (TutorMobileUtils2.isSupportedSessionType(getSubscribeInfo().getSessionType())) {
            teacherName = getSubscribeInfo().getClassDetail().getConsultant();
        } else {
            teacherName = AppSettings.getInstance(context).getEnglishText(getSubscribeInfo().getSessionType());
        }

        return teacherName;
    }
}
