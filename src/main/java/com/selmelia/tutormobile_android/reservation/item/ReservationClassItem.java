/*
 * Wraps one SessionSummary for the reservation list and derives display strings from it. The name
 * and description prefer the server titles and fall back to localized session-type texts, and the
 * time range joins the formatted start and end times. It does not extend BaseListItem, and its
 * status text depends on a code passed in by the caller rather than on the wrapped data.
 */
package com.selmelia.tutormobile_android.reservation.item;

import android.content.Context;
import android.text.TextUtils;

import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.data.SessionSummary;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.List;

public class ReservationClassItem {

    private SessionSummary classInfo;

    public ReservationClassItem(SessionSummary classInfo) {
        this.classInfo = classInfo;
    }

    /**
     * A null or empty local title falls back to the localized session-type name, so an empty title
     * is never shown as the name.
     */
    public String getName(Context context) {
        return TextUtils.isEmpty(classInfo.getTitleLocal()) ? TutorMobileUtils2.getLocalizedText(context, classInfo.getSessionType()) : classInfo.getTitleLocal();
    }

    /**
     * Uses the same fallback pattern for the English title, with the alternate localized
     * session-type text.
     */
    public String getDescription(Context context) {
        return TextUtils.isEmpty(classInfo.getTitleEN()) ? TutorMobileUtils2.getLocalizedTextAlt(context, classInfo.getSessionType()) : classInfo.getTitleEN();
    }

    public String getTypeName(Context context) {
        return TutorMobileUtils2.getLocalizedText(context, classInfo.getSessionType());
    }

    public String getTimeRange() {
        return DateUtils.formatTime(classInfo.getStartTime()) + " - " + DateUtils.formatTime(classInfo.getEndTime());
    }

    public SessionSummary getClassInfo() {
        return classInfo;
    }

    /**
     * Codes 1, 2 and -1 map to the preview, enter-class and cancel strings. Code 0 and any unknown
     * code give an empty string.
     */
    public String getStatusText(Context context, int status) {
        String text;

        switch (status) {
            case 1:
                text = context.getString(R.string.reserve_can_preview);
                break;

            case 2:
                text = context.getString(R.string.reserve_can_enter_class);
                break;

            case -1:
                text = context.getString(R.string.reserve_cancel);
                break;

            case 0:
            default:
                text = "";
                break;
        }

        return text;
    }

    public boolean isBookable() { // 可取消課程
        return classInfo.isCanCancel();
    }

    /**
     * Passes the server status through unchanged; it is not the code that getStatusText expects
     * from its caller.
     */
    public int getStatusCode() {
        return classInfo.getStatus();
    }

    /**
     * Builds one item per summary in input order. The list must not be null, because the loop
     * iterates it directly.
     */
    public static List<ReservationClassItem> toItems(List<SessionSummary> classInfoList) {
        List<ReservationClassItem> resultList = new ArrayList<>();

        for (SessionSummary classInfo : classInfoList) {
            resultList.add(new ReservationClassItem(classInfo));
        }

        return resultList;
    }
}
