package com.zenrimex.cloud;

import android.content.Context;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JCUtils {

    /**
     * A null or empty map gives an empty string.
     */
    static String mapToJson(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The SDK's folder in the app's files, ending with a separator.
     */
    static String getSdkInfoDir(Context context) {
        File dir = new File(context.getFilesDir(), "zenrimex");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
