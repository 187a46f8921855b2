/*
 * Row for one subscribe or unsubscribe result. It wraps a ClassResultData together with an int
 * passed as price (the session type, when built by BaseListItem's helpers) and a points cost. The
 * title comes from the start time, and the colour and status code come from isSuccess. The result
 * text depends on success and on the task type; points wording appears only when PointsManager
 * allows the stored price value.
 */
package com.selmelia.tutormobile_android.reservation.item;

import android.content.Context;

import com.selmelia.tutormobile_android.reservation.PointsManager;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.data.ClassResultData;
import com.vipabc.vipmobile.R;

public class ClassResultItem extends BaseListItem {

    private ClassResultData classResult;

    private int price;
    private double pointsCost;

    /**
     * Status 4 marks result rows, and kind 1 matches subscribe rows.
     */
    public ClassResultItem(ClassResultData classResult, int price, double pointsCost) {
        kind = 1;
        status = 4;

        setClassResult(classResult);
        setPrice(price);
        setPointsCost(pointsCost);
    }

    public ClassResultData getClassResult() {
        return classResult;
    }

    public void setClassResult(ClassResultData classResult) {
        this.classResult = classResult;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public double getPointsCost() {
        return pointsCost;
    }

    public void setPointsCost(double pointsCost) {
        this.pointsCost = pointsCost;
    }

    public String getTitle(Context context) {
        return DateUtils.formatMonthDayTime(context, getClassResult().getStartTime());
    }

    public String getPriceText(Context context) {
        return TutorMobileUtils2.getLocalizedText(context, price);
    }

    public int getColorRes() {
        return getClassResult().isSuccess() ? R.color.gray_61 : R.color.result_red;
    }

    /**
     * On success, task type 32 picks the points-cost wording and any other type picks the
     * points-return wording, each filled with the cost formatted by formatTwoDecimals. Both are
     * empty when hasPointsCost is false. A failed result shows the server's localized message
     * instead.
     */
    public String getResultText(Context context, int taskType) {
        String text;

        if (getClassResult().isSuccess()) {
            if (32 == taskType) {
                text = hasPointsCost() ? context.getString(R.string.subscribe_class_result_of_points_cost, TutorMobileUtils2.formatTwoDecimals(getPointsCost())) : "";
            } else {
                text = hasPointsCost() ? context.getString(R.string.subscribe_class_result_of_points_cost_return, TutorMobileUtils2.formatTwoDecimals(getPointsCost())) : "";
            }
        } else {
            text = getClassResult().getCustomMsgLocal();
        }

        return text;
    }

    public boolean hasPointsCost() {
        return PointsManager.getInstance().isAllowed(getPrice());
    }

    /**
     * Gives 5 for success and 3 for failure, independent of the status field, which is fixed at 4.
     */
    public int getStatusCode() {
        return getClassResult().isSuccess() ? 5 : 3;
    }

    /**
     * Result rows always use view type 0, whatever the viewType field holds.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
