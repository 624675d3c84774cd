/*
 * Stand-in for the watch platform's server logic (part of the server stand-in, see WatchServer): one
 * answer per path of the app's NetWorkService, in the JSON that the app's response bean reads
 * ({"resultCode","resultMsg","returnCode","data"}). What the app sends (accounts, SMS codes issued,
 * bindings and bind requests, settings, contacts, fences, alarms, notifications, uploaded files) is kept
 * in plain in-memory maps so that a later read returns it. Result codes: "0" done; "1001" a parameter is
 * missing or malformed; "1002" wrong SMS / watch code; "1003" mobile already registered; "1004" unknown
 * mobile; "1005" wrong password; "1006" unknown watch; "1007" no right to do this (not bound / not admin);
 * "1008" watch already bound by this user; "1009" token unknown or out of date (the app logs out);
 * "1010" no such item (contact, fence, bind request); "1011" the watch is offline.
 */
package watchserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers each app path from state held only in this object's maps: accounts, tokens, verification
 * codes, bindings, settings, contacts, fences and uploaded files. Watch data changes only through
 * deliver. The watch platform sends SMS codes and reaches real watches and phones, but this code
 * does neither. Codes are only stored, watch commands are only queued on the Device, and notices
 * are only added to an account's notes. Readings come from the data file and are capped at the
 * current time by Device.readings. An entry dated later today therefore appears only once that
 * time has passed.
 */
final class Platform {

    static final String UPDATE_FILE = "kidswatch-update.apk";
    private static final int PAGE = 20;
    private static final int HEART_DAYS = 11;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final JsonElement NOT_FOUND = new JsonPrimitive("no such path");

    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Account {
        long id;
        String mobile, password, token, nickName, avatar, address, email, qq, weixin;
        final JsonObject client = new JsonObject();   // app log, push ids, the phone's last position
        final List<JsonObject> notes = new ArrayList<>();
        long alertsClearedAt = Long.MIN_VALUE;
    }

    static final class Part {
        String type, filename;
        byte[] bytes;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    /** The data file without its watches: "update", "sysmsgs". */
    final JsonObject site = new JsonObject();
    final Map<Long, Device> devices = new LinkedHashMap<>();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<Long, Account> accountsById = new HashMap<>();
    final Map<String, Account> accountsByToken = new HashMap<>();
    final Map<String, String> verifyCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    private long nextId = 1000;

    Platform(JsonObject data) throws IOException {
        deliver(data);
        // The package that setting/checkUpdate points to is built here. It is a zip holding a
        // single README text, not an installable app, even though it is served under the APK
        // content type.
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Update package of the watch server stand-in (a placeholder, not an app).\n"
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        files.put(UPDATE_FILE, apk.toByteArray());
        fileTypes.put(UPDATE_FILE, "application/vnd.android.package-archive");
    }

    void deliver(String json) {
        deliver(JsonParser.parseString(json).getAsJsonObject());
    }

    private void deliver(JsonObject data) {
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getKey().equals("watches")) {
                JsonObject one = new JsonObject();
                one.add(e.getKey(), e.getValue());
                Device.merge(site, one);
                continue;
            }
            for (JsonElement w : e.getValue().getAsJsonArray()) {
                JsonObject o = w.getAsJsonObject();
                Device d = findSerial(o.get("serialNum").getAsString());
                if (d == null) {
                    d = new Device(o.deepCopy());
                    devices.put(d.deviceId, d);
                } else {
                    Device.merge(d.data, o);
                    if (o.has("nickName")) d.nickName = d.str("nickName");
                    if (o.has("avatar")) d.avatar = d.str("avatar");
                    if (o.has("deepMode")) d.deepMode = o.get("deepMode").getAsInt();
                }
            }
        }
    }

    // ---- dispatch ----

    String handle(String path, Map<String, String> q, Map<String, Part> parts, String base) {
        JsonObject out = new JsonObject();
        try {
            JsonElement data = call(path, q, parts, base);
            if (data == NOT_FOUND) return null;
            out.addProperty("resultCode", "0");
            out.addProperty("resultMsg", "成功");
            out.addProperty("returnCode", "0");
            if (data != null) out.add("data", data);
        } catch (Refusal r) {
            out.addProperty("resultCode", r.code);
            out.addProperty("resultMsg", r.getMessage());
            out.addProperty("returnCode", r.code);
        }
        return gson.toJson(out);
    }

    private JsonElement call(String path, Map<String, String> q, Map<String, Part> parts, String base) {
        Account a;
        Device d;
        switch (path) {
            // ---- accounts ----
            case "home/getVerifyCode": {
                String mobile = need(q, "mobile");
                boolean known = accounts.containsKey(mobile);
                if ("0".equals(q.get("verifyType")) && known) throw new Refusal("1003", "该手机号已注册");
                if ("1".equals(q.get("verifyType")) && !known) throw new Refusal("1004", "该手机号未注册");
                // The six-digit code is only kept in verifyCodes for checkCode to compare. No SMS
                // is sent from here. A new request for the same mobile replaces the earlier code.
                verifyCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return null;
            }
            case "home/regist": {
                String mobile = need(q, "mobile");
                if (accounts.containsKey(mobile)) throw new Refusal("1003", "该手机号已注册");
                checkCode(mobile, q.get("verifyCode"));
                a = new Account();
                a.id = nextId++;
                a.mobile = mobile;
                a.password = need(q, "password");
                accounts.put(mobile, a);
                accountsById.put(a.id, a);
                verifyCodes.remove(mobile);
                newToken(a);
                return obj("userId", a.id, "token", a.token);
            }
            case "home/findPassword": {
                String mobile = need(q, "mobile");
                a = accounts.get(mobile);
                if (a == null) throw new Refusal("1004", "该手机号未注册");
                checkCode(mobile, q.get("verifyCode"));
                a.password = need(q, "password");
                verifyCodes.remove(mobile);
                newToken(a);
                return obj("userId", a.id, "token", a.token);
            }
            case "user/setPassword": {
                String mobile = need(q, "mobile");
                String pwd = need(q, "password");
                if (!pwd.equals(q.get("repassword"))) throw new Refusal("1001", "两次输入的密码不一致");
                a = accounts.get(mobile);
                if (a == null) {
                    if (!verifyCodes.containsKey(mobile)) throw new Refusal("1002", "请先获取验证码");
                    a = new Account();
                    a.id = nextId++;
                    a.mobile = mobile;
                    accounts.put(mobile, a);
                    accountsById.put(a.id, a);
                }
                a.password = pwd;
                verifyCodes.remove(mobile);
                newToken(a);
                return obj("userId", a.id, "token", a.token);
            }
            case "home/login": {
                a = accounts.get(need(q, "mobile"));
                if (a == null) throw new Refusal("1004", "该手机号未注册");
                if (!a.password.equals(q.get("password"))) throw new Refusal("1005", "密码错误");
                newToken(a);
                return obj("id", a.id, "token", a.token, "watchNum", watchesOf(a).size(), "nickName", a.nickName,
                        "avatar", a.avatar, "address", a.address, "email", a.email, "qq", a.qq, "weixin", a.weixin);
            }
            case "user/uploadLog":
                a = user(q);
                a.client.add("log", obj("appVersion", q.get("appVersion"), "osVersion", q.get("osVersion"),
                        "umengChannel", q.get("umengChannel"), "modelName", q.get("modelName")));
                return null;
            case "home/loginBDPush":
                a = user(q);
                // Push channel ids are only stored in the account's client object. note never
                // reads them, so notices reach a user only when the app polls
                // notification/getNotification.
                a.client.add("bdPush", obj("channelId", q.get("channelId"), "deviceType", q.get("deviceType")));
                return null;
            case "home/loginJGPush":
                a = user(q);
                a.client.add("jgPush", obj("jpushToken", q.get("jpushToken"), "deviceType", q.get("deviceType")));
                return null;
            case "home/uploadAPPLocate":
                a = user(q);
                a.client.add("locate", obj("lat", q.get("lat"), "lon", q.get("lon"), "version", q.get("version"),
                        "gmtCreate", System.currentTimeMillis()));
                return null;
            case "setting/updatePassword":
                a = user(q);
                a.password = need(q, "newPwd");
                return null;
            case "setting/updateUserInfo":
                a = user(q);
                if (q.containsKey("deviceId")) {
                    d = bound(a, q, "deviceId");
                    if (q.containsKey("nickName")) d.nickName = q.get("nickName");
                    if (q.containsKey("avatar")) d.avatar = q.get("avatar");
                } else {
                    if (q.containsKey("nickName")) a.nickName = q.get("nickName");
                    if (q.containsKey("avatar")) a.avatar = q.get("avatar");
                }
                return null;
            case "file/uploadImgFile": {
                a = user(q);
                Part image = parts.get("image");
                if (image == null || image.bytes == null) throw new Refusal("1001", "缺少参数 image");
                String key = "img" + a.id + "_" + hex(8);
                files.put(key, image.bytes);
                fileTypes.put(key, image.type == null || image.type.contains("*") ? "image/jpeg" : image.type);
                return new JsonPrimitive(key);
            }

            // ---- the platform's own messages and updates ----
            case "setting/checkUpdate": {
                JsonElement u = site.get("update");
                if (u == null || !u.isJsonObject()) return null;
                JsonObject o = u.getAsJsonObject().deepCopy();
                o.addProperty("url", base + "file/getFile?fileKey=" + UPDATE_FILE);
                o.addProperty("size", files.get(UPDATE_FILE).length);
                return o;
            }
            case "user/loadNewSysmsg": {
                JsonArray out = new JsonArray();
                long now = System.currentTimeMillis();
                for (JsonObject m : sysmsgs()) {
                    if (m.has("timeStop") && m.get("timeStop").getAsLong() < now) continue;
                    out.add(m);
                }
                return out;
            }
            case "user/checkSysmsg":
                for (JsonObject m : sysmsgs()) {
                    if (m.has("type") && m.get("type").getAsString().equals(q.get("type"))) {
                        m.add("date", m.get("gmtCreate"));
                        return m;
                    }
                }
                return null;
            case "notification/getAllSysMsg": {
                user(q);
                List<JsonObject> all = sysmsgs();
                all.sort(Comparator.comparingLong((JsonObject m) -> m.get("gmtCreate").getAsLong()).reversed());
                return page(all, q.get("offset"));
            }
            case "notification/getNotification": {
                a = user(q);
                List<JsonObject> all = new ArrayList<>(a.notes);
                long now = System.currentTimeMillis();
                for (Device w : watchesOf(a)) {
                    for (JsonObject r : w.readings("alerts", a.alertsClearedAt + 1, now)) {
                        JsonObject n = obj("id", w.deviceId * 100000 + r.get("gmtCreate").getAsLong() % 100000,
                                "deviceId", w.deviceId, "gmt_update", r.get("gmtCreate"));
                        for (Map.Entry<String, JsonElement> e : r.entrySet()) {
                            if (!e.getKey().equals("gmtCreate")) n.add(e.getKey(), e.getValue());
                        }
                        all.add(n);
                    }
                }
                all.sort(Comparator.comparingLong((JsonObject n) -> n.get("gmt_update").getAsLong()).reversed());
                return page(all, q.get("offset"));
            }
            case "notification/deleteNotification":
                a = user(q);
                a.notes.clear();
                a.alertsClearedAt = System.currentTimeMillis();
                return null;

            // ---- binding a watch ----
            case "setting/checkSNValidity":
                a = user(q);
                d = serial(need(q, "sn"));
                return obj("deviceId", d.deviceId, "serialNum", d.serialNum, "hasAdmin", d.adminId != null,
                        "bound", d.users.containsKey(a.id));
            case "setting/addUserDevice": {
                a = user(q);
                d = serial(need(q, "sn"));
                String code = d.str("verifyCode");
                if (code != null && !code.equals(q.get("mobile"))) throw new Refusal("1002", "手表验证码错误");
                if (d.users.containsKey(a.id)) throw new Refusal("1008", "您已绑定该手表");
                String result = "needRequest";
                if (d.adminId == null) {
                    bind(d, a);
                    d.adminId = a.id;
                    result = "success";
                }
                Account admin = accountsById.get(d.adminId);
                return obj("result", result, "watchId", d.deviceId, "adminId", admin.id, "adminName", name(admin),
                        "adminMobile", admin.mobile);
            }
            case "setting/reqAdminAgreeAddDevice": {
                a = user(q);
                d = serial(need(q, "sn"));
                if (d.users.containsKey(a.id)) throw new Refusal("1008", "您已绑定该手表");
                if (d.adminId == null) throw new Refusal("1007", "该手表还没有管理员，请直接绑定");
                removeRequest(d, a.id);
                String nick = q.get("nickName") == null || q.get("nickName").isEmpty() ? name(a) : q.get("nickName");
                d.requests.add(obj("userId", a.id, "mobile", a.mobile, "nickName", nick, "deviceId", d.deviceId,
                        "gmtCreate", System.currentTimeMillis()));
                // The admin learns of the request only as a note in that admin's notification
                // list. No push is sent, so the request sits in d.requests until
                // backReqBindDeviceResult removes it.
                note(accountsById.get(d.adminId), 1, nick + " 申请绑定 " + d.nickName, d);
                return null;
            }
            case "setting/backReqBindDeviceResult": {
                a = user(q);
                d = device(q, "deviceId");
                if (!Long.valueOf(a.id).equals(d.adminId)) throw new Refusal("1007", "只有管理员可以处理绑定申请");
                long userId = lng(q, "userId");
                if (!removeRequest(d, userId)) throw new Refusal("1010", "绑定申请不存在");
                Account asker = accountsById.get(userId);
                boolean agree = "true".equals(q.get("agree"));
                if (asker != null) {
                    if (agree) bind(d, asker);
                    note(asker, 1, "管理员" + (agree ? "同意" : "拒绝") + "了您绑定 " + d.nickName + " 的申请", d);
                }
                return null;
            }
            case "setting/unBindDevice": {
                a = user(q);
                d = bound(a, q, "deviceId");
                boolean admin = Long.valueOf(a.id).equals(d.adminId);
                if ("1".equals(q.get("type"))) {
                    long will = q.containsKey("willAdminId") ? lng(q, "willAdminId") : 0;
                    if (!admin) throw new Refusal("1007", "只有管理员可以更换管理员");
                    if (will == a.id || !d.users.containsKey(will)) throw new Refusal("1010", "新管理员须是该手表的其他绑定用户");
                    d.users.remove(a.id);
                    d.adminId = will;
                    note(accountsById.get(will), 1, "您已成为 " + d.nickName + " 的管理员", d);
                } else if (admin) {
                    for (Long u : d.users.keySet()) {
                        if (u != a.id) note(accountsById.get(u), 1, "管理员已解除 " + d.nickName + " 的绑定", d);
                    }
                    d.users.clear();
                    d.adminId = null;
                    while (d.requests.size() > 0) d.requests.remove(0);
                } else {
                    d.users.remove(a.id);
                }
                return null;
            }
            case "setting/getNorBindUser": {
                a = user(q);
                d = bound(a, q, "deviceId");
                JsonArray out = new JsonArray();
                for (Long u : d.users.keySet()) {
                    if ("1".equals(q.get("type")) && u.equals(d.adminId)) continue;
                    out.add(person(accountsById.get(u)));
                }
                return out;
            }
            case "home/isAdmin":
                // as the app reads it (WatchDetailPresenter, ChangeManagerPopwindow): "true" = may unbind at once (a
                // user, or an admin alone); "false" = the admin of a watch shared with others, who hands the role on first
                a = user(q);
                d = bound(a, q, "deviceId");
                return new JsonPrimitive(String.valueOf(!Long.valueOf(a.id).equals(d.adminId) || d.users.size() == 1));
            case "home/getUserDevice": {
                a = user(q);
                JsonArray out = new JsonArray();
                for (Device w : watchesOf(a)) out.add(watchEntry(a, w));
                return out;
            }
            case "contact/getContact": {
                a = user(q);
                d = bound(a, q, "deviceId");
                JsonArray out = new JsonArray();
                for (Long u : d.users.keySet()) {
                    JsonObject p = person(accountsById.get(u));
                    p.addProperty("deviceId", d.deviceId);
                    p.addProperty("type", u.equals(d.adminId) ? 0 : 1);
                    p.addProperty("shortcut", "");
                    p.addProperty("receive_sos", true);
                    out.add(p);
                }
                return out;
            }
            case "chat/checkFamilyChat": {
                a = user(q);
                d = bound(a, q, "deviceId");
                JsonArray list = new JsonArray();
                for (Long u : d.users.keySet()) list.add(person(accountsById.get(u)));
                return obj("groupId", "team" + d.deviceId, "deviceId", d.deviceId, "userList", list);
            }

            // ---- commands to the watch ----
            case "device/monitorDevice":
            case "device/sendFndWatch":
            case "homeSimple/rejectCall":
                // command appends the path's last segment to d.commands after the bound and online
                // checks, and does nothing more. The monitor, find-watch and reject-call requests
                // therefore get a "0" answer without reaching a watch. The same holds for the
                // photo, video, ASR and temperature commands below.
                return command(user(q), device(q, "deviceId"), path.substring(path.indexOf('/') + 1));
            case "homeSimple/cmdTakePhoto":
                return command(user(q), device(q, "deviceId"), "cmdTakePhoto");
            case "homeSimple/sendVedioCmd":
                return command(user(q), serial(need(q, "serialNum")), "sendVedioCmd");
            case "homeSimple/callToASR":
                return command(user(q), serial(need(q, "serialNum")),
                        "callToASR:" + q.get("ticket") + ":" + q.get("monitor"));
            case "temperature/sendInstructions":
                return command(user(q), device(q, "deviceId"), "sendInstructions:" + q.get("sendType"));
            case "chat/sendVoice2Device":
                a = user(q);
                d = bound(a, q, "deviceId");
                // Only the file key is recorded and queued. No audio is delivered to a watch from
                // here, and the key is not checked against the uploaded files.
                d.lastVoiceKey = need(q, "fileKey");
                d.commands.add("sendVoice2Device:" + d.lastVoiceKey);
                return null;
            case "realTimeLoc/cmdLocate": {
                a = user(q);
                d = device(q, "deviceId");
                // The cmdLocate command is queued but no new fix comes back from a watch. The
                // answer is the newest stored position, or an empty list when the data file has no
                // positions for this watch.
                command(a, d, "cmdLocate");
                JsonArray out = new JsonArray();
                JsonObject p = d.lastPosition();
                if (p != null) {
                    out.add(obj("latitude", p.get("latitude"), "longitude", p.get("longitude"),
                            "locateType", p.get("locateType"), "submitTime", p.get("gmtCreate")));
                }
                return out;
            }
            case "watch/queryWatchBalance": {
                a = user(q);
                d = device(q, "watchId");
                // The balance reply is read from the data file's balance object, keyed by
                // balanceType, and not from the watch. If the type has no entry, the method
                // returns null and the answer has no data field.
                command(a, d, "queryWatchBalance:" + q.get("balanceType"));
                JsonElement b = d.data.get("balance");
                if (b == null || !b.isJsonObject()) return null;
                return b.getAsJsonObject().get(String.valueOf(q.get("balanceType")));
            }

            // ---- readings of the watch ----
            case "homeSimple/getDeviceAddress": {
                d = bound(user(q), q, "deviceId");
                JsonArray out = new JsonArray();
                List<JsonObject> rows = d.readings("positions", lng(q, "startTime"), lng(q, "endTime"));
                for (int i = rows.size() - 1; i >= 0; i--) out.add(rows.get(i)); // newest first, as the app reads them
                return out;
            }
            case "recordStep/getStepList": {
                d = bound(user(q), q, "deviceId");
                // a watch reports its day's count so far: one row per day, the latest report
                Map<Long, JsonObject> days = new TreeMap<>();
                for (JsonObject s : d.readings("steps", lng(q, "startTime"), lng(q, "endTime"))) {
                    days.put(dayStart(s.get("gmtCreate").getAsLong()),
                            obj("val", s.get("val"), "gmtCreate", s.get("gmtCreate"), "deviceId", d.deviceId));
                }
                JsonArray out = new JsonArray();
                for (JsonObject s : days.values()) out.add(s);
                return out;
            }
            case "heartRate/getHeartRateList": {
                d = bound(user(q), q, "deviceId");
                JsonArray out = new JsonArray();
                for (JsonObject h : d.readings("heartRates", lng(q, "startTime"), lng(q, "endTime"))) {
                    out.add(heartRate(d, h));
                }
                return out;
            }
            case "heartRate/getHeartRateHistoryList": {
                d = bound(user(q), q, "deviceId");
                TreeMap<LocalDate, JsonArray> days = new TreeMap<>(Comparator.reverseOrder());
                for (JsonObject h : d.readings("heartRates")) {
                    LocalDate day = Instant.ofEpochMilli(h.get("gmtCreate").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
                    days.computeIfAbsent(day, k -> new JsonArray()).add(heartRate(d, h));
                }
                List<JsonObject> all = new ArrayList<>();
                for (Map.Entry<LocalDate, JsonArray> e : days.entrySet()) {
                    all.add(obj("date", e.getKey().toString(), "heartRateList", e.getValue()));
                }
                // the app's offset counts days, HEART_DAYS to a page (HeartRateHistoryActivity adds 11 a page)
                int from = q.get("offset") == null || q.get("offset").isEmpty() ? 0 : (int) lng(q, "offset");
                JsonArray out = new JsonArray();
                for (int i = from; i < Math.min(all.size(), from + HEART_DAYS); i++) out.add(all.get(i));
                return out;
            }
            case "temperature/getTemperatureList": {
                d = bound(user(q), q, "deviceId");
                long start = dayStart(lng(q, "date"));
                JsonArray out = new JsonArray();
                for (JsonObject t : d.readings("temperatures", start, start + DAY - 1)) {
                    out.add(obj("val", t.get("val"), "gmtCreate", t.get("gmtCreate")));
                }
                return out;
            }
            case "temperature/getTemperatureInfo": {
                d = bound(user(q), q, "deviceId");
                long today = dayStart(System.currentTimeMillis());
                JsonArray now = new JsonArray();
                JsonArray before = new JsonArray();
                for (JsonObject t : d.readings("temperatures", today - DAY, today + DAY - 1)) {
                    JsonObject v = obj("val", t.get("val"), "gmtCreate", t.get("gmtCreate"));
                    (t.get("gmtCreate").getAsLong() >= today ? now : before).add(v);
                }
                return obj("alarmTemperature", d.alarmTemp == null ? null : String.valueOf(d.alarmTemp),
                        "tbDeviceTemperatureListNow", now, "tbDeviceTemperatureListBefore", before);
            }
            case "communication/getCommunAndCall": {
                d = bound(user(q), q, "deviceId");
                String type = q.get("type");
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject c : d.readings("calls")) {
                    if (type != null && !type.equals("0") && !type.equals(c.get("commuType").getAsString())) continue;
                    c.add("opTime", c.get("gmtCreate"));
                    all.add(c);
                }
                all.sort(Comparator.comparingLong((JsonObject c) -> c.get("opTime").getAsLong()).reversed());
                return page(all, q.get("offset"));
            }
            case "communication/delCommunication":
                d = bound(user(q), q, "deviceId");
                d.data.add("calls", new JsonArray());
                return null;

            // ---- settings of the watch ----
            case "deviceConfig/setDeviceSafeArea":
                d = bound(user(q), q, "deviceId");
                d.safeArea = obj("latitude", dbl(q, "latitude"), "longitude", dbl(q, "longitude"),
                        "radius", dbl(q, "radius"), "isOpen", "1").toString();
                return null;
            case "deviceConfig/delDeviceSafeArea":
                d = bound(user(q), q, "deviceId");
                d.safeArea = null;
                return null;
            case "deviceConfig/addEleFance": {
                d = bound(user(q), q, "deviceId");
                JsonObject f = obj("eleFanceConfigId", nextId++, "deviceId", d.deviceId);
                fenceFields(f, q);
                if (!f.has("isOpen")) f.addProperty("isOpen", true);
                d.fences.add(f);
                return null;
            }
            case "deviceConfig/updateEleFance":
            case "deviceConfig/updateEleFanceIsOpen":
                fenceFields(fence(user(q), q), q);
                return null;
            case "deviceConfig/deleteEleFance": {
                a = user(q);
                JsonObject f = fence(a, q);
                devices.get(f.get("deviceId").getAsLong()).fences.remove(f);
                return null;
            }
            case "deviceConfig/getEleFance": {
                d = bound(user(q), q, "deviceId");
                JsonArray out = new JsonArray();
                for (JsonObject f : d.fences) out.add(f);
                return out;
            }
            case "setConfig/getAlarmClock":
                d = serial(need(q, "serialNum"));
                bound(user(q), d);
                return new JsonPrimitive(d.clocks == null ? "[]" : d.clocks);
            case "customer/setAlarmClock":
            case "customer/setAlarmClockConfig": {
                d = serial(need(q, "serialNum"));
                Account u = accountsById.get(lng(q, "userId"));
                if (u == null) throw new Refusal("1007", "用户不存在");
                bound(u, d);
                d.clocks = json(need(q, "clockStr"), true).toString();
                return null;
            }
            case "deviceConfig/setLestDisturb":
                d = bound(user(q), q, "deviceId");
                d.lestDisturb = json(need(q, "lestDisturbHour"), true).toString();
                return null;
            case "deviceConfig/getLestDisturb": {
                d = bound(user(q), q, "deviceId");
                // set as the watch takes them (r, s, e); answered as the app's Alarm beans read them
                JsonArray out = new JsonArray();
                if (d.lestDisturb != null) {
                    for (JsonElement e : JsonParser.parseString(d.lestDisturb).getAsJsonArray()) {
                        JsonObject p = e.getAsJsonObject();
                        out.add(obj("days", p.get("r"), "start", p.get("s"), "end", p.get("e")));
                    }
                }
                return obj("lestDisturbHour", out.toString());
            }
            case "deviceConfig/setOpenDeviceTimer":
                d = bound(user(q), q, "deviceId");
                d.openTimer = json(need(q, "setting"), false).getAsJsonObject();
                return null;
            case "deviceConfig/getOpenDeviceTimer":
                d = bound(user(q), q, "deviceId");
                return d.openTimer;
            case "deviceConfig/updateSuperPowerModeResponse":
                d = bound(user(q), q, "deviceId");
                d.deepMode = (int) lng(q, "deepMode");
                return null;
            case "deviceConfig/getSuperSavingPowerInfo":
                d = bound(user(q), q, "deviceId");
                return obj("deepMode", d.deepMode);
            case "deviceConfig/getLocateConfig":
                d = bound(user(q), q, "deviceId");
                return obj("confInfo", d.locateConf);
            case "deviceConfig/updateLocateConfig":
                d = bound(user(q), q, "deviceId");
                d.locateConf = json(need(q, "locateModeInfo"), false).toString();
                return null;
            case "deviceConfig/getDialConfig":
                d = bound(user(q), q, "deviceId");
                return d.dial;
            case "deviceConfig/setDialConfig":
                d = bound(user(q), q, "deviceId");
                d.dial = json(need(q, "configInfo"), false).getAsJsonObject();
                return null;
            case "deviceConfig/getCallLimit":
                d = bound(user(q), q, "deviceId");
                return d.callLimit == null ? null : obj("confInfo", d.callLimit);
            case "deviceConfig/updateCallLimit":
                d = bound(user(q), q, "deviceId");
                d.callLimit = String.valueOf(lng(q, "config"));
                return null;
            case "recordStep/addUserTargetStep":
                d = bound(user(q), q, "deviceId");
                d.stepGoal = (int) lng(q, "val");
                return null;
            case "recordStep/getUserTargetStep":
                d = bound(user(q), q, "deviceId");
                return d.stepGoal == null ? null : obj("val", d.stepGoal, "deviceId", d.deviceId);
            case "temperature/getAlarmTemperature":
                d = bound(user(q), q, "deviceId");
                return d.alarmTemp == null ? null : obj("val", d.alarmTemp);
            case "temperature/setAlarmTemperature":
                d = bound(user(q), q, "deviceId");
                d.alarmTemp = dbl(q, "tempValue");
                return null;

            // ---- the watch's contacts ----
            case "loveNumber/addLoveNumber": {
                d = bound(user(q), q, "deviceId");
                String mobile = need(q, "mobile");
                for (JsonObject c : d.loveNumbers) {
                    if (mobile.equals(c.get("mobile").getAsString())) throw new Refusal("1001", "该号码已存在");
                }
                d.loveNumbers.add(obj("id", nextId++, "deviceId", d.deviceId, "mobile", mobile, "nickName", q.get("nickName"),
                        "avatar", q.get("avatar"), "type", 1, "shortcut", "", "receive_sos", false));
                return null;
            }
            case "loveNumber/getLoveNumber": {
                d = bound(user(q), q, "deviceId");
                JsonArray out = new JsonArray();
                for (JsonObject c : d.loveNumbers) out.add(c);
                return out;
            }
            case "loveNumber/updateLoveNumber": {
                JsonObject c = loveNumber(user(q), q);
                for (String k : new String[]{"mobile", "nickName", "avatar"}) {
                    if (q.containsKey(k)) c.addProperty(k, q.get(k));
                }
                return null;
            }
            case "loveNumber/deleteLoveNumber": {
                JsonObject c = loveNumber(user(q), q);
                devices.get(c.get("deviceId").getAsLong()).loveNumbers.remove(c);
                return null;
            }
            default:
                return NOT_FOUND;
        }
    }

    // ---- helpers ----

    private Account user(Map<String, String> q) {
        Account a = q.get("token") == null ? null : accountsByToken.get(q.get("token"));
        if (a == null) throw new Refusal("1009", "登录已失效，请重新登录");
        return a;
    }

    private void newToken(Account a) {
        if (a.token != null) accountsByToken.remove(a.token);
        a.token = hex(16);
        accountsByToken.put(a.token, a);
    }

    private void checkCode(String mobile, String code) {
        if (code == null || !code.equals(verifyCodes.get(mobile))) throw new Refusal("1002", "验证码错误");
    }

    private Device findSerial(String sn) {
        for (Device d : devices.values()) {
            if (d.serialNum.equalsIgnoreCase(sn)) return d;
        }
        return null;
    }

    private Device serial(String sn) {
        Device d = findSerial(sn.trim());
        if (d == null) throw new Refusal("1006", "无效的手表编号");
        return d;
    }

    private Device device(Map<String, String> q, String key) {
        Device d = devices.get(lng(q, key));
        if (d == null) throw new Refusal("1006", "手表不存在");
        return d;
    }

    private Device bound(Account a, Map<String, String> q, String key) {
        return bound(a, device(q, key));
    }

    private Device bound(Account a, Device d) {
        if (!d.users.containsKey(a.id)) throw new Refusal("1007", "您没有绑定该手表");
        return d;
    }

    private JsonElement command(Account a, Device d, String what) {
        bound(a, d);
        if (!d.online()) throw new Refusal("1011", "手表不在线");
        d.commands.add(what);
        return null;
    }

    private void bind(Device d, Account a) {
        d.users.put(a.id, nextId++);
    }

    private boolean removeRequest(Device d, long userId) {
        for (Iterator<JsonElement> it = d.requests.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("userId").getAsLong() == userId) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private List<Device> watchesOf(Account a) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.users.containsKey(a.id)) out.add(d);
        }
        out.sort(Comparator.comparingLong(d -> d.users.get(a.id)));
        return out;
    }

    private JsonObject watchEntry(Account a, Device d) {
        JsonObject w = obj("id", d.users.get(a.id), "deviceId", d.deviceId, "serialNum", d.serialNum,
                "nickName", d.nickName, "avatar", d.avatar, "mobile", d.str("mobile"), "product", d.str("product"),
                "groupid", "team" + d.deviceId, "userType", Long.valueOf(a.id).equals(d.adminId) ? 0 : 1,
                "online", d.online(), "eleRate", d.str("eleRate"), "chareEleFlag", d.bool("chareEleFlag"),
                "simUpdated", d.bool("simUpdated"), "deepMode", d.deepMode, "safeArea", d.safeArea,
                "hwConfig", d.data.has("hwConfig") ? d.data.get("hwConfig").getAsInt() : 0,
                "snType", d.data.has("snType") ? d.data.get("snType").getAsInt() : 0);
        JsonObject p = d.lastPosition();
        if (p != null) {
            w.add("latitude", p.get("latitude"));
            w.add("longitude", p.get("longitude"));
            w.add("locateType", p.get("locateType"));
            w.add("locateTime", p.get("gmtCreate"));
        }
        return w;
    }

    private JsonObject person(Account u) {
        return obj("id", u.id, "mobile", u.mobile, "nickName", u.nickName, "avatar", u.avatar);
    }

    private static String name(Account a) {
        return a.nickName == null || a.nickName.isEmpty() ? a.mobile : a.nickName;
    }

    private void note(Account to, int type, String title, Device d) {
        if (to == null) return;
        to.notes.add(obj("id", nextId++, "notify_type", type, "title", title, "deviceId", d.deviceId,
                "gmt_update", System.currentTimeMillis()));
    }

    private JsonObject heartRate(Device d, JsonObject h) {
        return obj("id", h.get("gmtCreate").getAsLong() / 1000, "watchId", d.deviceId, "ext", "",
                "gmtCreate", h.get("gmtCreate"), "bpm", h.get("bpm"), "oxygen", h.get("oxygen"));
    }

    private List<JsonObject> sysmsgs() {
        List<JsonObject> out = new ArrayList<>();
        JsonElement all = site.get("sysmsgs");
        if (all == null || !all.isJsonArray()) return out;
        for (JsonElement e : all.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("gmtCreate", Device.time(m));
            m.remove("day");
            m.remove("time");
            out.add(m);
        }
        return out;
    }

    private JsonObject fence(Account a, Map<String, String> q) {
        long id = lng(q, "eleFanceConfigId");
        for (Device d : devices.values()) {
            for (JsonObject f : d.fences) {
                if (f.get("eleFanceConfigId").getAsLong() == id) {
                    bound(a, d);
                    return f;
                }
            }
        }
        throw new Refusal("1010", "围栏不存在");
    }

    private void fenceFields(JsonObject f, Map<String, String> q) {
        if (q.containsKey("name")) f.addProperty("name", q.get("name"));
        if (q.containsKey("centerAddress")) f.addProperty("centerAddress", q.get("centerAddress"));
        if (q.containsKey("remark")) f.addProperty("remark", (int) lng(q, "remark"));
        if (q.containsKey("isOpen")) f.addProperty("isOpen", Boolean.parseBoolean(q.get("isOpen")));
        if (q.containsKey("centerLatLon")) f.add("centerLatLon", json(q.get("centerLatLon"), false));
        if (q.containsKey("latLonList")) f.add("latLonList", json(q.get("latLonList"), true));
    }

    private JsonObject loveNumber(Account a, Map<String, String> q) {
        long id = lng(q, "loveNumberId");
        for (Device d : devices.values()) {
            for (JsonObject c : d.loveNumbers) {
                if (c.get("id").getAsLong() == id) {
                    bound(a, d);
                    return c;
                }
            }
        }
        throw new Refusal("1010", "联系人不存在");
    }

    private static JsonArray page(List<JsonObject> all, String offset) {
        int p = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
        JsonArray out = new JsonArray();
        for (int i = p * PAGE; i < Math.min(all.size(), (p + 1) * PAGE); i++) out.add(all.get(i));
        return out;
    }

    private static long dayStart(long t) {
        return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) throw new Refusal("1001", "缺少参数 " + key);
        return v;
    }

    private static long lng(Map<String, String> q, String key) {
        try {
            return Long.parseLong(need(q, key).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("1001", "参数错误 " + key);
        }
    }

    private static double dbl(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(need(q, key).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("1001", "参数错误 " + key);
        }
    }

    private static JsonElement json(String text, boolean array) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (array ? e.isJsonArray() : e.isJsonObject()) return e;
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Refusal("1001", "参数格式错误");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null || v instanceof JsonNull) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** The parts of a multipart/form-data body (Retrofit 1.9's @Multipart). */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + 4;
            int to = next - 2;   // the CRLF before the next delimiter
            Part p = new Part();
            String name = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    p.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.type = line.substring(13).trim();
                }
            }
            p.bytes = new byte[Math.max(0, to - from)];
            System.arraycopy(body, from, p.bytes, 0, p.bytes.length);
            if (name != null) parts.put(name, p);
            pos = next;
        }
        return parts;
    }

    private static String param(String line, String key) {
        int i = line.indexOf(" " + key + "=\"");
        if (i < 0) i = line.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        int e = line.indexOf('"', s);
        return e < 0 ? null : line.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
