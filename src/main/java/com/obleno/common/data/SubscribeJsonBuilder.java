/*
 * Turns a member's chosen sessions into JSON array text. The two static builders produce the same
 * element shape. Each element gets the clientSn, start time and session type. For session types
 * 99, 10 and 20, a lobbySn is added too, read from the summary itself or from its class detail.
 */
package com.obleno.common.data;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeJsonBuilder {
    // Builds a JSON array of { "clientSn", "startTime", "sessionType"[, "lobbySn"] } objects
    public static String buildSubscribeJson(String clientSn, List<SessionSummary> sessionSummaryList) {
        // Stays null if any exception occurs, such as a null list, so callers get null rather than
        // a partial array. An empty list gives "[]".
        String subJson = null;

        try {
            JSONArray jArray = new JSONArray();

            for (SessionSummary item : sessionSummaryList) {
                JSONObject jObj = new JSONObject();
                jObj.put("clientSn", clientSn);
                jObj.put("startTime", item.getStartTime());
                jObj.put("sessionType", item.getSessionType());

                // session types 99, 10 and 20 also carry the lobbySn
                if (99 == item.getSessionType() ||
                        10 == item.getSessionType() ||
                        20 == item.getSessionType()) {
                    jObj.put("lobbySn", item.getLobbySn());
                }
                jArray.put(jObj);
            }

            subJson = jArray.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return subJson;
    }

    public static String buildSubscribeClassJson(String clientSn, List<SubscribeClassInfoData> subscribeClassInfoDataList) {
        String subJson = null;

        try {
            JSONArray jArray = new JSONArray();

            for (SubscribeClassInfoData item : subscribeClassInfoDataList) {
                JSONObject jObj = new JSONObject();
                jObj.put("clientSn", clientSn);
                jObj.put("startTime", item.getStartTime());
                jObj.put("sessionType", item.getSessionType());

                // session types 99, 10 and 20 also carry the lobbySn
                if (99 == item.getSessionType() ||
                        10 == item.getSessionType() ||
                        20 == item.getSessionType()) {
                    // Here the lobbySn comes through getClassDetail(). A null class detail on a
                    // type 99, 10 or 20 item throws inside the try, so the whole method returns
                    // null.
                    jObj.put("lobbySn", item.getClassDetail().getLobbySn());
                }
                jArray.put(jObj);
            }

            subJson = jArray.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return subJson;
    }

}
