/*
 * Tracks one pending asynchronous group operation, keyed by its cookie, and turns the sequence of
 * native group events into a single notification held in notify. For a group-info fetch, a refresh
 * success triggers a properties request under the same cookie and stores the refresh data in info.
 * The properties reply is then merged with that data and reported as a refresh success. Any
 * failure along the way, including a JSON error, is reported as a refresh failure.
 */
package com.zenrimex.cloud;

import com.justalk.cloud.lemon.Mtc;
import com.justalk.cloud.lemon.MtcGroup;

import org.json.JSONException;
import org.json.JSONObject;

class MtcWrapOperation {

    static final int OPERATION_TYPE_GROUP_INFO = 0;

    int type;
    int cookie;
    boolean finish;

    String info;
    JCImNotify.Group notify;
    JCImParam.GroupFetch groupFetchParms;

    /**
     * Returns false when the cookie belongs to another operation or the type is unknown; otherwise
     * it records in finish whether the operation is complete and returns true.
     */
    boolean deal(int cookie, String event, String data) {
        if (this.cookie != cookie) return false;

        switch (type) {
            case OPERATION_TYPE_GROUP_INFO:
                finish = dealGroupInfo(event, data);
                break;
            default:
                return false;
        }

        return true;
    }

    private boolean dealGroupInfo(String event, String data) {
        // Returning false at the end of this branch keeps the operation open while the properties
        // request, sent with the same cookie, is pending.
        if ("MtcGroupRefreshOkNotification".equals(event)) {
            if (Mtc.ZOK != MtcGroup.Mtc_GroupGetProperties(cookie, groupFetchParms.groupId)) {
                notifyRefreshFail(2002);
                return true;
            }

            try {
                JSONObject dic = new JSONObject();
                dic.put("MtcGroupRefreshOkNotification", data);
                info = dic.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                notifyRefreshFail(2002);
                return true;
            }
            return false;
        } else if ("MtcGroupRefreshDidFailNotification".equals(event)) {
            notify = (new JCImNotify()).new Group(event, data);
        } else if ("MtcGroupGetPropertiesOkNotification".equals(event)) {
            try {
                JSONObject temp = new JSONObject(info);
                // Reads back the stored refresh data, adds the Properties object from this reply,
                // and reports the combined JSON under the refresh-success event name.
                JSONObject infoDic = new JSONObject(temp.optString("MtcGroupRefreshOkNotification"));
                temp = new JSONObject(data);
                infoDic.put("Properties", temp.optJSONObject("Properties"));
                info = null;
                notify = (new JCImNotify()).new Group("MtcGroupRefreshOkNotification", infoDic.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                notifyRefreshFail(2002);
                return true;
            }
        } else if ("MtcGroupGetPropertiesDidFailNotification".equals(event)) {
            // A failure to get properties is reported as a refresh failure.
            notify = (new JCImNotify()).new Group("MtcGroupRefreshDidFailNotification", data);
        }

        // Any other event also ends the operation and leaves notify as it was.
        return true;
    }

    /**
     * Builds a refresh-failure payload that carries the group id and an empty detail; if a JSON
     * error occurs, notify is still set, possibly with fewer fields.
     */
    private void notifyRefreshFail(int err) {
        JSONObject dic = new JSONObject();
        try {
            dic.put("RidType", 0);
            dic.put("Rid", groupFetchParms.groupId);
            dic.put("ReasonCode", err);
            dic.put("ReasonDetail", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notify = (new JCImNotify()).new Group("MtcGroupRefreshDidFailNotification", dic.toString());
    }
}
