/*
 * Part of the stand-in cloud under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendavo.nulle.stub.Home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * What the stand-in cloud keeps: the family (from Home), users, tokens, messages and the rest.
 * Codes: 1 done, -1 bad request, -2 access token expired, -3 not signed in (sign in again),
 * 10010 the client's data version is stale, 10011 no such device, 10012 gateway already bound,
 * 10013 no such gateway, 10014 wrong SMS code, 10015 no such scene.
 */
public class CloudState {
    /** A signed-in user. */
    static final class User {
        String usercode, phone, familyId, accessToken, refreshToken, cid;
        boolean expired;
    }

    /** A device row of the family (a multi-channel switch has one row per channel). */
    static final class Dev {
        String hostCode, nickname, deviceType, smallType, shortAddress, longAddress, deviceId, roomId, cameraPwd;
    }

    static final class HostRow {
        String hostId, bindId, hostCode, hostName, hostType;
    }

    static final class Msg {
        String date, time, content;
        boolean read;
    }

    static final class AirScene {
        String name, icon, time, week;
        JsonArray action;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Dev> devices = new ArrayList<>();
    private final List<HostRow> hosts = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, Map<String, String>> fingerprints = new LinkedHashMap<>();
    private final Map<String, String[]> alarmPhones = new LinkedHashMap<>();
    /** per lock address, its history rows {kind, time, content}, oldest first */
    private final Map<String, List<String[]>> lockRecords = new LinkedHashMap<>();
    private final Map<String, AirScene> airScenes = new LinkedHashMap<>();
    private final Random random = new Random();
    private int dataVersion;
    private int nextId;
    private String smsCode;
    private int appVersionCode;
    private String appVersionName;
    /** per path, the HTTP error status it answers with (see failWith) */
    private final Map<String, Integer> httpErrors = new HashMap<>();

    public CloudState() {
        reset();
    }

    /** Back to the demo home as it starts. */
    public synchronized void reset() {
        users.clear();
        devices.clear();
        for (Home.Dev d : Home.devices()) {
            Dev dev = new Dev();
            dev.hostCode = d.hostCode;
            dev.nickname = d.nickname;
            dev.deviceType = d.deviceType;
            dev.smallType = d.smallType;
            dev.shortAddress = d.shortAddress;
            dev.longAddress = d.longAddress;
            dev.deviceId = d.deviceId;
            dev.roomId = d.roomId;
            dev.cameraPwd = d.cameraPwd;
            devices.add(dev);
        }
        nextId = 1000;
        hosts.clear();
        for (String[] h : Home.HOSTS) {
            addHostRow(h[0], h[1], h[2]);
        }
        messages.clear();
        addMessage("2026-12-01", "08:00", "客厅门锁已开启", true);
        addMessage("2026-12-02", "21:30", "网关1已上线", false);
        addMessage("2026-12-02", "22:10", "门锁电量低", false);
        fingerprints.clear();
        alarmPhones.clear();
        lockRecords.clear();
        // the demo locks start in alarm (see the stand-in gateway's LockHandler)
        for (Dev d : devices) {
            if ("10".equals(d.deviceType)) {
                addLockRecord(d.longAddress, "alarm", "门锁报警");
            }
        }
        airScenes.clear();
        AirScene scene = new AirScene();
        scene.name = "制冷";
        scene.icon = "0";
        scene.time = "08:30";
        scene.week = "1,2,3,4,5";
        scene.action = new JsonArray();
        JsonObject a = new JsonObject();
        a.addProperty("smaTelecontrollerId", "1");
        a.addProperty("smaHiId", "0:21:141:0:0:0:0:8");
        a.addProperty("smaDeviceType", "2561");
        a.addProperty("smaViceType", "1");
        a.addProperty("smaState", "1");
        a.addProperty("smaExecuteTime", "0");
        a.addProperty("smaCodePackage", "");
        a.addProperty("smaFrequency", "38000");
        a.addProperty("smaDeviceName", "空调");
        scene.action.add(a);
        airScenes.put("1", scene);
        dataVersion = 1;
        smsCode = null;
        appVersionCode = 1;
        appVersionName = "1.0";
        httpErrors.clear();
    }

    /** For tests: from now on, calls to path answer with this HTTP error status and no body (a server fault). */
    public synchronized void failWith(String path, int status) {
        httpErrors.put(path, status);
    }

    /** The HTTP error status path answers with, or null. */
    public synchronized Integer httpError(String path) {
        return httpErrors.get(path);
    }

    /** For tests: every access token now expired, so the next call answers -2 until refreshed. */
    public synchronized void expireTokens() {
        for (User u : users.values()) {
            u.expired = true;
        }
    }

    /** For tests: the family data changes elsewhere (another phone), so clients are stale. */
    public synchronized void bumpDataVersion() {
        dataVersion++;
    }

    public synchronized String dataVersion() {
        return String.valueOf(dataVersion);
    }

    /** The SMS code last sent for opening the Lechange service (there is no phone to read it). */
    public synchronized String lastSmsCode() {
        return smsCode;
    }

    /** For tests: a newer app version to offer. */
    public synchronized void setAppVersion(int versionCode, String versionName) {
        appVersionCode = versionCode;
        appVersionName = versionName;
    }

    /** The air-conditioner scenes, each {position, icon, name}, for the stand-in gateway's list. */
    public synchronized List<String[]> airModels() {
        List<String[]> list = new ArrayList<>();
        for (Map.Entry<String, AirScene> e : airScenes.entrySet()) {
            list.add(new String[]{e.getKey(), e.getValue().icon, e.getValue().name});
        }
        return list;
    }

    /** A row of a lock's history ("alarm" or "temporary"), at the time now; the stand-in gateway adds them. */
    public synchronized void addLockRecord(String lockAddress, String kind, String content) {
        lockRecords.computeIfAbsent(lockAddress, k -> new ArrayList<>())
                .add(new String[]{kind, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), content});
    }

    /** The answer to one call, or null for an unknown path. */
    public synchronized Map<String, Object> handle(String path, JsonObject req) {
        switch (path) {
            case "user/login":
                return login(str(req, "phone"), str(req, "password"));
            case "user/refreshToken":
                return refreshToken(str(req, "usercode"), str(req, "refresh_token"));
            case "app/version":
                return appVersion();
            default:
                break;
        }
        User user = users.get(str(req, "usercode"));
        if (user == null || !user.accessToken.equals(str(req, "token"))) {
            return code(-3);
        }
        // The unread count is given for a known user even with an expired token: the home screen
        // reads it at start without looking at the code.
        if (user.expired && !path.equals("message/gainUnReadCount")) {
            return code(-2);
        }
        switch (path) {
            case "user/push":
                user.cid = str(req, "cid");
                return code(1);
            case "family/updataData":
                return family(req) ? updataData() : code(-1);
            case "family/validationVersion":
                return !family(req) ? code(-1) : code(stale(req) ? 10010 : 1);
            case "device/updDevice":
            case "device/delDevice":
            case "device/updDeviceRoom":
                return changeDevice(path, req);
            case "device/deviceAddRoom":
                return deviceAddRoom(req);
            case "host/getHostList":
                return family(req) ? hostList() : code(-1);
            case "host/addHost":
            case "host/updHost":
            case "host/delHost":
                return changeHost(path, req);
            case "host/timeService":
                return code(findHostByCode(str(req, "host_code")) == null ? 10013 : 1);
            case "message/gainUnReadCount":
                return family(req) ? unreadCount() : code(-1);
            case "message/messageList":
                return messageList(req);
            case "lock/voiceNotice":
                return voiceNotice(req);
            case "lock/fingerprintRecords":
                return fingerprintList(str(req, "lock_address"));
            case "lock/fingerprint":
                fingerprintsOf(str(req, "lock_address")).put(str(req, "index"), str(req, "name"));
                return fingerprintList(str(req, "lock_address"));
            case "lock/lockHistory":
                return lockHistory(str(req, "lock_address"), str(req, "where"));
            case "lechange/smsLCCode":
                if (!family(req)) {
                    return code(-1);
                }
                smsCode = String.format("%06d", random.nextInt(1000000));
                return code(1);
            case "lechange/openLCService":
                return openLCService(req);
            case "air/addAirModel":
                return addAirModel(req);
            case "air/getAirModelInfo":
                return airModelInfo(position(req));
            case "air/delAirModel":
                return code(airScenes.remove(position(req)) == null ? 10015 : 1);
            default:
                return null;
        }
    }

    private Map<String, Object> login(String phone, String password) {
        if (phone.isEmpty() || password.isEmpty()) {
            return code(-1);
        }
        User user = null;
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.usercode = String.valueOf(++nextId);
            user.phone = phone;
            user.familyId = Home.FAMILY_ID;
            users.put(user.usercode, user);
        }
        newTokens(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("usercode", user.usercode);
        data.put("family_id", user.familyId);
        data.put("access_token", user.accessToken);
        data.put("refresh_token", user.refreshToken);
        // the camera cloud's account token of this user
        data.put("ez_token", "ez" + user.usercode);
        return answer(1, data);
    }

    private Map<String, Object> refreshToken(String usercode, String refreshToken) {
        User user = users.get(usercode);
        if (user == null || !user.refreshToken.equals(refreshToken)) {
            return code(-3);
        }
        newTokens(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", user.accessToken);
        data.put("refresh_token", user.refreshToken);
        return answer(1, data);
    }

    private void newTokens(User user) {
        user.accessToken = UUID.randomUUID().toString();
        user.refreshToken = UUID.randomUUID().toString();
        user.expired = false;
    }

    private Map<String, Object> appVersion() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionCode", appVersionCode);
        data.put("versionName", appVersionName);
        data.put("url", "http://127.0.0.1/nulle-" + appVersionName + ".apk");
        data.put("content", "版本 " + appVersionName);
        return answer(1, data);
    }

    private Map<String, Object> updataData() {
        List<Object> floors = new ArrayList<>();
        for (String[] f : Home.FLOORS) {
            List<Object> rooms = new ArrayList<>();
            for (String[] r : Home.ROOMS) {
                if (!r[0].equals(f[0])) {
                    continue;
                }
                List<Object> devs = new ArrayList<>();
                for (Dev d : devices) {
                    if (d.roomId.equals(r[1])) {
                        Map<String, Object> dev = new LinkedHashMap<>();
                        dev.put("host_code", d.hostCode);
                        dev.put("nickname", d.nickname);
                        dev.put("device_type", d.deviceType);
                        dev.put("device_small_type", d.smallType);
                        dev.put("short_address", d.shortAddress);
                        dev.put("device_address", d.longAddress);
                        dev.put("device_id", d.deviceId);
                        dev.put("camera_pwd", d.cameraPwd);
                        devs.add(dev);
                    }
                }
                Map<String, Object> room = new LinkedHashMap<>();
                room.put("floor_id", r[0]);
                room.put("room_id", r[1]);
                room.put("room_name", r[2]);
                room.put("room_ico", r[3]);
                room.put("deviceInfo", devs);
                rooms.add(room);
            }
            Map<String, Object> floor = new LinkedHashMap<>();
            floor.put("floor_id", f[0]);
            floor.put("floor_name", f[1]);
            floor.put("roomInfo", rooms);
            floors.add(floor);
        }
        List<Object> hostList = new ArrayList<>();
        for (HostRow h : hosts) {
            Map<String, Object> host = new LinkedHashMap<>();
            host.put("host_code", h.hostCode);
            host.put("host_name", h.hostName);
            host.put("host_type", h.hostType);
            hostList.add(host);
        }
        Map<String, Object> answer = answer(1, floors);
        answer.put("msg", hostList);
        answer.put("family_data_version", String.valueOf(dataVersion));
        return answer;
    }

    private Map<String, Object> changeDevice(String path, JsonObject req) {
        if (!family(req)) {
            return code(-1);
        }
        if (stale(req)) {
            return code(10010);
        }
        Dev dev = null;
        for (Dev d : devices) {
            if (d.deviceId.equals(str(req, "device_id"))) {
                dev = d;
            }
        }
        if (dev == null) {
            return code(10011);
        }
        if (path.equals("device/updDevice")) {
            if (str(req, "nickname").isEmpty()) {
                return code(-1);
            }
            dev.nickname = str(req, "nickname");
        } else if (path.equals("device/delDevice")) {
            devices.remove(dev);
        } else {
            if (!roomExists(str(req, "room_id"))) {
                return code(-1);
            }
            dev.roomId = str(req, "room_id");
        }
        return dataVersionAnswer(new LinkedHashMap<>());
    }

    private Map<String, Object> deviceAddRoom(JsonObject req) {
        if (!family(req)) {
            return code(-1);
        }
        if (stale(req)) {
            return code(10010);
        }
        if (findHostByCode(str(req, "host_code")) == null) {
            return code(10013);
        }
        if (!roomExists(str(req, "room_id"))) {
            return code(-1);
        }
        Dev dev = new Dev();
        dev.hostCode = str(req, "host_code");
        dev.nickname = str(req, "nickname");
        dev.deviceType = str(req, "device_type");
        dev.smallType = str(req, "device_small_type").isEmpty() ? str(req, "icon") : str(req, "device_small_type");
        // the icon field carries the short address (an RF slot's icon, a zigbee node's network address)
        dev.shortAddress = str(req, "icon");
        dev.longAddress = str(req, "position");
        dev.deviceId = String.valueOf(++nextId);
        dev.roomId = str(req, "room_id");
        dev.cameraPwd = "";
        devices.add(dev);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("host_code", dev.hostCode);
        data.put("device_type", dev.deviceType);
        data.put("device_small_type", dev.smallType);
        data.put("short_address", dev.shortAddress);
        data.put("device_address", dev.longAddress);
        data.put("device_id", dev.deviceId);
        return dataVersionAnswer(data);
    }

    private Map<String, Object> hostList() {
        List<Object> list = new ArrayList<>();
        for (HostRow h : hosts) {
            int count = 0;
            for (Dev d : devices) {
                if (d.hostCode.equals(h.hostCode)) {
                    count++;
                }
            }
            Map<String, Object> host = new LinkedHashMap<>();
            host.put("bind_id", h.bindId);
            host.put("host_id", h.hostId);
            host.put("host_name", h.hostName);
            host.put("device_count", String.valueOf(count));
            list.add(host);
        }
        return answer(1, list);
    }

    private Map<String, Object> changeHost(String path, JsonObject req) {
        if (!family(req)) {
            return code(-1);
        }
        if (stale(req)) {
            return code(10010);
        }
        if (path.equals("host/addHost")) {
            if (str(req, "host_code").isEmpty() || str(req, "host_name").isEmpty()) {
                return code(-1);
            }
            if (findHostByCode(str(req, "host_code")) != null) {
                return code(10012);
            }
            addHostRow(str(req, "host_code"), str(req, "host_name"), "1");
            return dataVersionAnswer(new LinkedHashMap<>());
        }
        HostRow host = null;
        for (HostRow h : hosts) {
            if (h.hostId.equals(str(req, "host_id"))) {
                host = h;
            }
        }
        if (host == null) {
            return code(10013);
        }
        if (path.equals("host/updHost")) {
            if (str(req, "host_name").isEmpty()) {
                return code(-1);
            }
            host.hostName = str(req, "host_name");
        } else {
            hosts.remove(host);
            String code = host.hostCode;
            devices.removeIf(d -> d.hostCode.equals(code));
        }
        return dataVersionAnswer(new LinkedHashMap<>());
    }

    private Map<String, Object> unreadCount() {
        int count = 0;
        for (Msg m : messages) {
            if (!m.read) {
                count++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unReadCount", String.valueOf(count));
        return answer(1, data);
    }

    /** One page (page from 1, rows per page), newest first, grouped by date; the page is read then. */
    private Map<String, Object> messageList(JsonObject req) {
        int page;
        int rows;
        try {
            page = Integer.parseInt(str(req, "page"));
            rows = Integer.parseInt(str(req, "rows"));
        } catch (NumberFormatException e) {
            return code(-1);
        }
        List<Object> dates = new ArrayList<>();
        Map<String, List<Object>> byDate = new LinkedHashMap<>();
        for (int i = messages.size() - 1 - (page - 1) * rows, n = 0; i >= 0 && n < rows; i--, n++) {
            Msg m = messages.get(i);
            m.read = true;
            List<Object> contents = byDate.get(m.date);
            if (contents == null) {
                contents = new ArrayList<>();
                byDate.put(m.date, contents);
                Map<String, Object> date = new LinkedHashMap<>();
                date.put("date", m.date);
                date.put("contents", contents);
                dates.add(date);
            }
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("time", m.time);
            content.put("content", m.content);
            contents.add(content);
        }
        return answer(1, dates);
    }

    private Map<String, Object> voiceNotice(JsonObject req) {
        String lock = str(req, "lock_address");
        if (lock.isEmpty()) {
            return code(-1);
        }
        String[] phones = alarmPhones.get(lock);
        if (phones == null) {
            phones = new String[]{"", ""};
            alarmPhones.put(lock, phones);
        }
        if (!str(req, "alarm_phone").isEmpty()) {
            phones[0] = str(req, "alarm_phone");
        }
        if (!str(req, "emergency_phone").isEmpty()) {
            phones[1] = str(req, "emergency_phone");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("alarmPhone", phones[0]);
        data.put("emergencyPhone", phones[1]);
        return answer(1, data);
    }

    private Map<String, String> fingerprintsOf(String lock) {
        Map<String, String> map = fingerprints.get(lock);
        if (map == null) {
            map = new LinkedHashMap<>();
            fingerprints.put(lock, map);
        }
        return map;
    }

    private Map<String, Object> fingerprintList(String lock) {
        if (lock.isEmpty()) {
            return code(-1);
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : fingerprintsOf(lock).entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("index", e.getKey());
            row.put("name", e.getValue());
            list.add(row);
        }
        return answer(1, list);
    }

    /** One kind of a lock's history, newest first. */
    private Map<String, Object> lockHistory(String lock, String kind) {
        if (lock.isEmpty() || !(kind.equals("alarm") || kind.equals("temporary"))) {
            return code(-1);
        }
        List<Object> list = new ArrayList<>();
        for (String[] r : lockRecords.getOrDefault(lock, new ArrayList<>())) {
            if (r[0].equals(kind)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("time", r[1]);
                row.put("content", r[2]);
                list.add(0, row);
            }
        }
        return answer(1, list);
    }

    private Map<String, Object> openLCService(JsonObject req) {
        if (!family(req)) {
            return code(-1);
        }
        if (smsCode == null || !smsCode.equals(str(req, "sms_code"))) {
            return code(10014);
        }
        smsCode = null;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lc_token", "lc" + UUID.randomUUID().toString().replace("-", ""));
        return answer(1, data);
    }

    private Map<String, Object> addAirModel(JsonObject req) {
        String position = position(req);
        if (str(req, "smName").isEmpty() || !str(req, "smTime").contains(":")) {
            return code(-1);
        }
        if (position.isEmpty()) {
            int p = 1;
            while (airScenes.containsKey(String.valueOf(p))) {
                p++;
            }
            position = String.valueOf(p);
        } else if (!airScenes.containsKey(position)) {
            return code(10015);
        }
        AirScene scene = new AirScene();
        scene.name = str(req, "smName");
        scene.icon = str(req, "smIco");
        scene.time = str(req, "smTime");
        scene.week = str(req, "smWeek");
        JsonElement action = req.get("action");
        scene.action = action != null && action.isJsonArray() ? action.getAsJsonArray() : new JsonArray();
        airScenes.put(position, scene);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("position", position);
        return answer(1, data);
    }

    private Map<String, Object> airModelInfo(String position) {
        AirScene scene = airScenes.get(position);
        if (scene == null) {
            return code(10015);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("smTime", scene.time);
        data.put("smIco", scene.icon);
        data.put("smName", scene.name);
        data.put("smWeek", scene.week);
        data.put("action", scene.action);
        return answer(1, data);
    }

    private void addHostRow(String code, String name, String type) {
        HostRow h = new HostRow();
        h.hostId = String.valueOf(++nextId);
        h.bindId = String.valueOf(++nextId);
        h.hostCode = code;
        h.hostName = name;
        h.hostType = type;
        hosts.add(h);
    }

    private void addMessage(String date, String time, String content, boolean read) {
        Msg m = new Msg();
        m.date = date;
        m.time = time;
        m.content = content;
        m.read = read;
        messages.add(m);
    }

    private HostRow findHostByCode(String code) {
        for (HostRow h : hosts) {
            if (h.hostCode.equals(code)) {
                return h;
            }
        }
        return null;
    }

    private boolean roomExists(String roomId) {
        for (String[] r : Home.ROOMS) {
            if (r[1].equals(roomId)) {
                return true;
            }
        }
        return false;
    }

    /** The air scene's position as the app sends it, without the gateway's NUL padding. */
    private static String position(JsonObject req) {
        return str(req, "position").replace("\u0000", "").trim();
    }

    private static boolean family(JsonObject req) {
        return Home.FAMILY_ID.equals(str(req, "family_id"));
    }

    private boolean stale(JsonObject req) {
        return !String.valueOf(dataVersion).equals(str(req, "data_version"));
    }

    /** A change done: the family's data version goes up and is handed back in data. */
    private Map<String, Object> dataVersionAnswer(Map<String, Object> data) {
        dataVersion++;
        data.put("data_version", String.valueOf(dataVersion));
        return answer(1, data);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> code(int code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        return answer;
    }

    private static Map<String, Object> answer(int code, Object data) {
        Map<String, Object> answer = code(code);
        answer.put("data", data);
        return answer;
    }
}
