/*
 * Sends one batch of statistics JSON to the stats server as a gzip-compressed POST body, on
 * whichever thread runs it; uploadStats posts it to the shared worker. Any failure is only printed
 * or logged, and nothing is retried.
 */
package com.netease.nrtc.stats;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.http.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

final class UploadTask implements Runnable {

    final StatisticsMonitor monitor;
    final String json;

    UploadTask(StatisticsMonitor monitor, String json) {
        this.monitor = monitor;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=utf-8");
            headers.put("Content-Encoding", "gzip");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(json.getBytes("UTF-8"));
            // Closing the gzip stream before toByteArray writes its trailer, so the body is a
            // complete gzip member.
            gz.close();
            byte[] data = bos.toByteArray();
            HttpUtil.Response response = HttpUtil.post("https://stats.example/statistic/realtime/sdkinfo", headers, data, 10000);
            if (response != null) {
                int code = response.code;
                // the server reports its own result code in the body
                if (code == 200) {
                    try {
                        code = new JSONObject(response.body).getInt("code");
                    } catch (Exception ignored) {
                    }
                }

                if (code != 200) {
                    Trace.info("StatisticsMonitor", "upload res:" + response.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
