/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: doodle actions, kept in memory. An action is its parameters (a JSON object) and a path of
 * [index, x, y] points; printed, it is {"Parms": {...}, "Path": [[...], ...]}.
 */
package com.justalk.cloud.lemon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtcD2 implements MtcConstants {

    private static final class Action {
        String parms = "{}";
        JSONArray path = new JSONArray();
    }

    private static final Map<Long, Action> sActions = new HashMap<>();
    private static long sNextId = 1;

    public static synchronized long Mtc_D2CreateAction() {
        long id = sNextId++;
        sActions.put(id, new Action());
        return id;
    }

    public static synchronized void Mtc_D2DeleteAction(long action) {
        sActions.remove(action);
    }

    public static synchronized int Mtc_D2SetActionParms(long action, String parms) {
        Action a = sActions.get(action);
        if (a == null) {
            return ZFAILED;
        }
        a.parms = parms;
        return ZOK;
    }

    public static synchronized int Mtc_D2AddActionPositionX(long action, float x, float y, int index) {
        Action a = sActions.get(action);
        if (a == null) {
            return ZFAILED;
        }
        JSONArray point = new JSONArray();
        point.put(String.valueOf(index));
        point.put(String.valueOf(x));
        point.put(String.valueOf(y));
        a.path.put(point);
        return ZOK;
    }

    public static synchronized String Mtc_D2PrintAction(long action) {
        Action a = sActions.get(action);
        if (a == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Parms", new JSONObject(a.parms));
            jsonObject.put("Path", a.path);
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Returns the new action's id, or 0 when the text is no printed action. */
    public static synchronized long Mtc_D2ParseAction(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            Action a = new Action();
            a.parms = jsonObject.getJSONObject("Parms").toString();
            JSONArray path = jsonObject.optJSONArray("Path");
            if (path != null) {
                a.path = path;
            }
            long id = sNextId++;
            sActions.put(id, a);
            return id;
        } catch (JSONException e) {
            return 0;
        }
    }

    public static synchronized String Mtc_D2GetActionParms(long action) {
        Action a = sActions.get(action);
        return a == null ? null : a.parms;
    }

    public static synchronized String Mtc_D2GetActionPath(long action) {
        Action a = sActions.get(action);
        return a == null ? null : a.path.toString();
    }
}
