/*
 * Row for one subscribable class, driven by two values. Whether the session type is supported sets
 * status 2 or 1. The numeric session status picks the reminder text, whether the class counts as
 * subscribed, and the remind option. getViewType combines the two values. applyStatusStyle is a
 * separate static helper that greys the time and type views and sets a background for the statuses
 * it treats as dimmed.
 */
package com.selmelia.tutormobile_android.reservation.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.data.SubscribeClassInfoData;
import com.vipabc.vipmobile.R;

public class SubscribeClassItem extends BaseListItem {

    private SubscribeClassInfoData subscribeInfo;

    public SubscribeClassItem(SubscribeClassInfoData subscribeInfo) {
        kind = 1;

        setSubscribeInfo(subscribeInfo);
    }

    /**
     * Status is recomputed on every call, so replacing the data keeps status in step with it. The
     * argument must be non-null because its session type is read at once.
     */
    public void setSubscribeInfo(SubscribeClassInfoData subscribeInfo) {
        this.subscribeInfo = subscribeInfo;

        if (TutorMobileUtils2.isSupportedSessionType(subscribeInfo.getSessionType())) {
            status = 2;
        } else {
            status = 1;
        }
    }

    public SubscribeClassInfoData getSubscribeInfo() {
        return subscribeInfo;
    }

    /**
     * Session statuses 1 to 8 each map to their own reminder string. Status 0 and unknown values
     * give an empty string.
     */
    public String getRemindText(Context context) {
        String text;

        switch (getSubscribeInfo().getSessionStatus()) {
            case 1:
                text = context.getResources().getString(R.string.subscribe_class_remind_enable);
                break;

            case 2:
                text = context.getResources().getString(R.string.subscribe_class_remind_subscribed);
                break;

            case 3:
                text = context.getResources().getString(R.string.subscribe_class_remind_subscribed_not_cancel);
                break;

            case 8:
                text = context.getResources().getString(R.string.subscribe_class_remind_conflicted_not_cancel);
                break;

            case 5:
                text = context.getResources().getString(R.string.subscribe_class_remind_not_start);
                break;

            case 6:
                text = context.getResources().getString(R.string.subscribe_class_remind_over_time);
                break;

            case 7:
                text = context.getResources().getString(R.string.subscribe_class_remind_enable_not_cancel);
                break;

            case 4:
                text = context.getResources().getString(R.string.subscribe_class_remind_conflicted);
                break;

            case 0:
            default:
                text = "";
                break;
        }

        return text;
    }

    public String getClassTime() {
        return DateUtils.formatTime(subscribeInfo.getStartTime());
    }

    /**
     * Statuses 2, 3, 4 and 8 count as subscribed; these are the ones whose reminders are the
     * subscribed and conflicted variants.
     */
    public boolean isSubscribedState() {
        boolean isSubscribed = false;

        switch (getSubscribeInfo().getSessionStatus()) {
            case 2:
            case 3:
            case 4:
            case 8:
                isSubscribed = true;
                break;

            default:
                break;
        }

        return isSubscribed;
    }

    /**
     * Supported types (status 2) always use view type 1. Any other status defers to the remind
     * option; for example, session status 6 gives 0 and session status 1 gives 1.
     * PointSubscribeItem's status 3 also goes through the remind option.
     */
    @Override
    public int getViewType() {
        return 2 != getStatus() ? getRemindOption() : 1;
    }

    /**
     * Statuses 0, 3, 5, 6 and 8 give 0, and every other value gives 1. This differs from
     * isSubscribedState: 2 and 4 are subscribed yet give 1, while 3 and 8 are subscribed and give
     * 0.
     */
    public int getRemindOption() {
        int type;

        switch (getSubscribeInfo().getSessionStatus()) {
            case 3:
            case 5:
            case 6:
            case 8:
            case 0:
                type = 0;
                break;

            default:
                type = 1;
                break;
        }

        return type;
    }

    /**
     * Statuses 0, 2, 3, 4, 5, 6 and 8 turn on the dimmed style. For any other status, such as 1 or
     * 7, nothing is touched, and the views keep their current colours and background.
     */
    public static void applyStatusStyle(int status, int iconResId, TextView classTimeView, TextView classTypeNameView, View alphaBackground) {
        boolean isAlpha = false;

        switch (status) {
            case 6:
            case 3:
            case 0:
            case 5:
            case 8:
            case 4:
            case 2:
                isAlpha = true;
                break;

            default:
                break;
        }

        // Each view is checked for null on its own, so callers may pass only the views they have.
        if (isAlpha) {
            if (classTimeView != null) {
                classTimeView.setTextColor(classTimeView.getContext().getResources().getColor(R.color.gray_b2));
            }

            if (classTypeNameView != null) {
                classTypeNameView.setTextColor(classTypeNameView.getContext().getResources().getColor(R.color.gray_b2));
            }

            // iconResId is applied only in the dimmed case and only when a background view is
            // given.
            if (alphaBackground != null) {
                alphaBackground.setBackgroundResource(iconResId);
            }
        }
    }
}
