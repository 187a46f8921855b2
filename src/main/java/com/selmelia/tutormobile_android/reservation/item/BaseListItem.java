/*
 * Base row type for the reservation lists; each row carries kind, status and view type, and the
 * static helpers turn server data lists into row lists. The subscribe and point helpers wrap each
 * SubscribeClassInfoData in a SubscribeClassItem or PointSubscribeItem. The two result helpers
 * look up the record for each ClassResultData by its start time and build a ClassResultItem from
 * that record's session type and used points.
 */
package com.selmelia.tutormobile_android.reservation.item;

import com.obleno.common.data.ClassResultData;
import com.obleno.common.data.SessionSummary;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseListItem {

    /**
     * Both stay 0 unless a subclass constructor changes them; ClassResultItem and
     * SubscribeClassItem set kind to 1.
     */
    protected int kind = 0;
    protected int status = 0;

    /**
     * Only the base getViewType returns this; ClassResultItem, ItemHeader and SubscribeClassItem
     * override that method with their own rules.
     */
    protected int viewType = 1;

    public int getStatus() {
        return status;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * A null input list yields an empty list rather than null, so callers can iterate the result
     * directly.
     */
    public static List<BaseListItem> toSubscribeItems(List<SubscribeClassInfoData> subscribeInfos) {
        List<BaseListItem> items = new ArrayList<>();

        if (subscribeInfos != null) {
            for (SubscribeClassInfoData subscribeInfo : subscribeInfos) {
                items.add(new SubscribeClassItem(subscribeInfo));
            }
        }

        return items;
    }

    public static List<BaseListItem> toPointItems(List<SubscribeClassInfoData> list) {
        List<BaseListItem> items = new ArrayList<>();

        if (list != null) {
            for (SubscribeClassInfoData subscribeInfo : list) {
                items.add(new PointSubscribeItem(subscribeInfo));
            }
        }

        return items;
    }

    /**
     * Each result is matched by its start time key. The session type of the matched class goes
     * into ClassResultItem's price argument, which hasPointsCost later checks against
     * PointsManager.
     */
    public static List<BaseListItem> toResultItems(List<ClassResultData> classResults, Map<Long, SubscribeClassInfoData> mappingData) {
        List<BaseListItem> items = new ArrayList<>();

        if (classResults != null) {
            for (ClassResultData classResult : classResults) {
                SubscribeClassInfoData data = mappingData.get(classResult.getStartTime());

                items.add(new ClassResultItem(classResult, data.getSessionType(), data.getUsePoints()));
            }
        }

        return items;
    }

    /**
     * Same matching as toResultItems, but it reads from SessionSummary records and converts their
     * used points to a double.
     */
    public static List<BaseListItem> toResultItemsWithInfo(List<ClassResultData> classResults, Map<Long, SessionSummary> mappingData) {
        List<BaseListItem> items = new ArrayList<>();

        if (classResults != null) {
            for (ClassResultData classResult : classResults) {
                SessionSummary data = mappingData.get(classResult.getStartTime());

                items.add(new ClassResultItem(classResult, data.getSessionType(), Double.valueOf(data.getUsePoints()).doubleValue()));
            }
        }

        return items;
    }
}
