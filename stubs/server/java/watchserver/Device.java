/*
 * Stand-in for one watch as the platform's server knows it (part of the server stand-in, see
 * WatchServer). Its identity and readings (positions, battery, online, steps, heart rate,
 * temperature, call/SMS records, alerts, balance replies) come from stubs/server/data.json, which
 * stands for the devices; what the app sets (bindings, settings, contacts ...) is kept here in memory.
 */
package watchserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Device {

    /** The watch's entry in the data file (plus what was delivered since). */
    final JsonObject data;
    final long deviceId;
    final String serialNum;

    String nickName;
    String avatar;
    String safeArea;
    int deepMode;

    /** Bound users: userId -> id of the binding (the "keyId" in the watch list). */
    final Map<Long, Long> users = new LinkedHashMap<>();
    Long adminId;
    final JsonArray requests = new JsonArray();
    final List<String> commands = new ArrayList<>();

    final List<JsonObject> fences = new ArrayList<>();
    final List<JsonObject> loveNumbers = new ArrayList<>();
    String clocks;
    String lestDisturb;
    JsonObject openTimer;
    String locateConf;
    Integer stepGoal;
    Double alarmTemp;
    JsonObject dial;
    String callLimit;
    String lastVoiceKey;

    Device(JsonObject data) {
        this.data = data;
        deviceId = data.get("deviceId").getAsLong();
        serialNum = data.get("serialNum").getAsString();
        nickName = str("nickName");
        avatar = str("avatar");
        deepMode = data.has("deepMode") ? data.get("deepMode").getAsInt() : 0;
        dial = data.has("dial") ? data.getAsJsonObject("dial").deepCopy() : JsonParser.parseString("{\"mode\":1}").getAsJsonObject();
    }

    static JsonObject readDataFile(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    String str(String key) {
        JsonElement e = data.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    boolean bool(String key) {
        JsonElement e = data.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    boolean online() {
        return bool("online");
    }

    /**
     * Readings of one kind between from and to (inclusive) that the watch has made by now, oldest first,
     * each with its gmtCreate filled in.
     */
    List<JsonObject> readings(String key, long from, long to) {
        to = Math.min(to, System.currentTimeMillis());
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = data.get(key);
        if (e == null || !e.isJsonArray()) return out;
        for (JsonElement r : e.getAsJsonArray()) {
            JsonObject o = r.getAsJsonObject().deepCopy();
            long t = time(o);
            if (t < from || t > to) continue;
            o.remove("day");
            o.remove("time");
            o.addProperty("gmtCreate", t);
            out.add(o);
        }
        out.sort(Comparator.comparingLong(o -> o.get("gmtCreate").getAsLong()));
        return out;
    }

    List<JsonObject> readings(String key) {
        return readings(key, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    JsonObject lastPosition() {
        List<JsonObject> all = readings("positions");
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** A reading's time: gmtCreate (epoch ms), or day (days before today) and time (HH:mm) in the JVM's zone. */
    static long time(JsonObject r) {
        if (r.has("gmtCreate")) return r.get("gmtCreate").getAsLong();
        int day = r.has("day") ? r.get("day").getAsInt() : 0;
        LocalTime at = r.has("time") ? LocalTime.parse(r.get("time").getAsString()) : LocalTime.MIDNIGHT;
        return LocalDate.now().minusDays(day).atTime(at).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Appends arrays and replaces other values, as WatchServer.deliver describes. */
    static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) {
                old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
            } else {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }
}
