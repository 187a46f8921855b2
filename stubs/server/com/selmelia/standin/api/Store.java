// Stand-in for the tutoring API server, the room web-auth server, the log/mob-API hosts and the push
// server: the in-memory store that ApiServer answers from, loaded from a seed file (seed.json).
package com.selmelia.standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

class Store {
    static final int OK = 100000, SOME_FAILED = 100202, LOGIN_FAILED = 100101, TOKEN_EXPIRED = 100013,
            NOT_FOUND = 100404, NOT_ALLOWED = 100403;
    static final String ALREADY_BOOKED = "12.13.14.16.22.02", FULL = "12.13.14.16.22.01",
            NO_POINTS = "12.13.14.16.22.03", CLOSED = "12.13.14.16.22.04", NOT_BOOKED = "12.13.14.16.22.06";
    private static final long MIN = 60000L, DAY = 24 * 60 * MIN;
    // session numbers start with the start time as yyyyMMddHHmm at GMT+8, then the timetable entry
    private static final TimeZone SN_ZONE = TimeZone.getTimeZone("GMT+08:00");
    // the session number of the demo room (session/1/enter with isDemo)
    private static final String DEMO = "demo";

    /** A failed call: the status code and message of the envelope, and its data if any. */
    static class ApiError extends RuntimeException {
        final int code;
        final Object data;

        ApiError(int code, String msg) {
            this(code, msg, null);
        }

        ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    static class Booking {
        int id;
        String clientSn;
        long start;
        int entry;
        boolean attended, checkedIn;
        JsonObject rating;
        Map<Integer, String> answers = new HashMap<>();
        String score;
        JsonArray feedback = new JsonArray();
        JsonArray whiteboard = new JsonArray();
    }

    final JsonObject seed;
    private JsonObject ratingForm;
    private long clockOffset;
    private int nextId = 1;
    final List<Booking> bookings = new ArrayList<>();
    private final Map<String, Object[]> tokens = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    final Map<String, JsonObject> pushTokens = new LinkedHashMap<>();
    final Map<String, Set<String>> pushChannels = new HashMap<>();
    final List<Map<String, String>> logs = new ArrayList<>();

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject entry = entry(h.get("entry").getAsInt());
            // a session under way: started minutesAgo before now
            long start = h.has("minutesAgo") ? now() - h.get("minutesAgo").getAsLong() * MIN
                    : dayStart(now()) + h.get("dayOffset").getAsInt() * DAY + timeOfDay(entry);
            Booking b = book(str(h, "clientSn"), start, h.get("entry").getAsInt());
            b.attended = h.has("attended") && h.get("attended").getAsBoolean();
            if (h.has("feedback")) b.feedback = h.getAsJsonArray("feedback");
            if (h.has("whiteboard")) b.whiteboard = h.getAsJsonArray("whiteboard");
        }
    }

    long now() {
        long fixed = seed.get("serverTime").getAsLong();
        return (fixed > 0 ? fixed : System.currentTimeMillis()) + clockOffset;
    }

    void advanceClock(long ms) {
        clockOffset += ms;
    }

    // ---- the API base: one method per endpoint, null for a path it does not serve ----

    Object api(String path, Map<String, String> p, String base) {
        switch (path) {
            case "user/2/login": return login(p);
            case "contract/1/getEffectiveContract": return contract(client(p));
            case "track/2/start": return track(p);
            case "config/1/getConfig": return obj("maxReservation", seed.get("maxReservation"), "lang", seed.get("sessionTypeNames"));
            case "session/1/getTime": client(p); return obj("now", now(), "instantSessionTime", instantTime());
            case "session/1/getnextsession": return nextSession(sn(client(p)));
            case "session/1/checkin": return checkin(booking(client(p), p.get("sessionSn")));
            case "session/1/customerAttend": booking(client(p), p.get("sessionSn")).attended = true; return new JsonObject();
            case "session/1/enter": return enter(p);
            case "material/1/getMaterials": client(p); return pages(material(p.get("filePath")), base);
            case "aftersession/1/getClassRating": return rating(booking(client(p), p.get("sessionSn")));
            case "aftersession/1/setRating": return setRating(booking(client(p), p.get("sessionSn")), p);
            case "vocabulary/1/preview": return vocabulary(client(p), p);
            case "session/1/getclientAttendListDate": return attendMonths(sn(client(p)));
            case "session/1/getVideoRecords": return videoRecords(sn(client(p)), num(p, "startDate"), num(p, "endDate"), base);
            case "freesession/1/getFreeVideoCategory": return videoCategories();
            case "freesession/1/getFreeVideoList": return videoList((int) num(p, "category"));
            case "session/1/getplan": return plan(sn(client(p)), num(p, "beginTime"), num(p, "endTime"));
            case "session/1/getTimeTbl": return timeTable(client(p), (int) num(p, "sessionType"), num(p, "beginTime"), num(p, "endTime"));
            case "session/1/getSessionInfoBySessionSn": return arr(sessionInfo(sn(client(p)), p.get("sessionSn")));
            case "material/1/getMaterialInfoBySn": client(p); return arr(materialDetail(material(p.get("materialSn"))));
            case "consultant/1/getconsultantinfobysn": client(p); return arr(consultant(p.get("consultantSn")));
            case "consultant/1/setFavoriteConsultant": return favourite(sn(client(p)), p);
            case "envTest/1/testErrReason":
            case "envTest/1/testPass": return envTest(sn(client(p)), path, p);
            case "aftersession/1/getClassList": return classList(sn(client(p)), num(p, "startTime"), num(p, "endTime"));
            case "session/1/viewvideo": return viewVideo(client(p), p, base);
            case "session/1/reserve": return reserve(client(p), p.get("data"), false);
            case "session/1/cancel": return reserve(client(p), p.get("data"), true);
            case "freesession/1/getDetail": return videoDetail(p.get("fileName"));
            case "session/1/isNewbie": return newbie(sn(client(p)));
            case "aftersession/1/getHomeworkBySessionSn": return homework(booking(client(p), p.get("sessionSn")), true);
            case "aftersession/1/SubmitHomeworks": return submitHomework(client(p), p);
            case "aftersession/1/getConsultantFeeback": return booking(client(p), p.get("sessionSn")).feedback;
            case "aftersession/1/getmaterialurl": return materialUrl(p.get("sessionSn"), p.get("materialSn"), base);
            case "aftersession/1/getrecordingurl": return base + "/files/wb/" + p.get("sessionSn") + ".txt";
            default: return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "account").equals(p.get("account")) && str(a, "password").equals(p.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, new Object[]{sn(a), now() + seed.get("tokenMinutes").getAsLong() * MIN});
                JsonObject user = a.deepCopy();
                user.remove("password");
                user.remove("contract");
                user.addProperty("token", token);
                if (!user.has("approve")) user.addProperty("approve", true);
                return user;
            }
        }
        throw new ApiError(LOGIN_FAILED, "account or password is wrong");
    }

    private JsonObject client(Map<String, String> p) {
        Object[] t = tokens.get(p.get("token"));
        if (t == null || (Long) t[1] < now()) {
            throw new ApiError(TOKEN_EXPIRED, "token expired, please log in again");
        }
        return account((String) t[0]);
    }

    private JsonElement contract(JsonObject client) {
        if (!client.has("contract")) throw new ApiError(NOT_FOUND, "no contract for this client");
        return client.get("contract");
    }

    private JsonObject track(Map<String, String> p) {
        JsonObject u = seed.getAsJsonObject("update");
        String version = p.containsKey("version") ? p.get("version") : "";
        int type = compareVersions(version, str(u, "minVersion")) < 0 ? 2
                : compareVersions(version, str(u, "versionName")) < 0 ? 1 : 0;
        return obj("versionName", str(u, "versionName"), "downloadUrl", str(u, "downloadUrl"), "updateType", type);
    }

    private JsonArray nextSession(String clientSn) {
        long now = now();
        Booking next = null;
        for (Booking b : bookings) {
            if (b.clientSn.equals(clientSn) && end(b) > now && (next == null || b.start < next.start)) next = b;
        }
        if (next == null) {
            // nothing booked: the client offers a session now; asks again in a minute
            return arr(obj("canCheckIn", 0, "checkInStatus", 0, "canInWaitingList", 0, "expiredTime", MIN));
        }
        // check-in is open from checkInMinutes before the start until the waiting list takes over
        // waitingListMinutes before it; the state expires at the next of these times
        long open = next.start - policy("checkInMinutes") * MIN, list = next.start - policy("waitingListMinutes") * MIN;
        long expires = now < open ? open - now : now < list ? list - now : now < next.start ? next.start - now : end(next) - now;
        return arr(obj("sessionBeginTime", next.start, "sessionSn", sessionSn(next.start, next.entry),
                "canCheckIn", now >= open && now < list ? 1 : 0, "checkInStatus", next.checkedIn ? 1 : 0,
                "canView", true, "canInWaitingList", now >= list && now < next.start ? 1 : 0,
                "classType", entry(next.entry).get("sessionType").getAsInt(), "expiredTime", expires));
    }

    // in the check-in time it always succeeds; on the waiting list only while a seat is free
    private JsonObject checkin(Booking b) {
        long now = now(), list = b.start - policy("waitingListMinutes") * MIN;
        int seated = 0;
        for (Booking x : bookings) if (x.start == b.start && x.entry == b.entry && x.checkedIn) seated++;
        if (now >= b.start - policy("checkInMinutes") * MIN && now < list
                || now >= list && now < b.start && seated < entry(b.entry).get("maxCount").getAsInt()) b.checkedIn = true;
        return obj("begin", format("HH:mm", b.start), "end", format("HH:mm", end(b)), "realEnd", format("HH:mm", end(b)),
                "checkInStatus", b.checkedIn ? 1 : 0);
    }

    private JsonObject enter(Map<String, String> p) {
        JsonObject a = client(p);
        if (!str(a, "account").equals(p.get("account")) || !str(a, "password").equals(p.get("password"))) {
            throw new ApiError(LOGIN_FAILED, "account or password is wrong");
        }
        if ("true".equals(p.get("isDemo"))) {
            // the demo room: open to every client at any time; its room id names it a demo room
            return obj("canEnter", true, "classInfo", obj("classType", "1", "clienSn", sn(a), "compStatus", "0",
                    "consultantName", "Demo", "materialSn", "", "randStr", randStr(DEMO), "sessionRoomId", roomId(DEMO),
                    "sessionSn", DEMO, "userCompStatus", ""));
        }
        Booking b = booking(a, p.get("sessionSn"));
        JsonObject e = entry(b.entry), m = material(str(e, "materialSn")), c = consultant(str(e, "consultantSn"));
        String sn = sessionSn(b.start, b.entry);
        JsonObject info = obj("classType", str(e, "sessionType"), "clienSn", b.clientSn, "compStatus", "0",
                "consultImage", str(c, "consultantImg"), "consultantName", name(c), "consultantSn", str(e, "consultantSn"),
                "date", format("yyyy/MM/dd HH:mm", b.start), "duration", str(e, "minutes"),
                "materialImage", str(m, "materialImg"), "materialSn", str(m, "materialSn"), "materialTitle", str(m, "title"),
                "maxMember", str(e, "maxCount"), "randStr", randStr(sn), "ratingRecount", "0", "roomNumber", "" + b.entry,
                "sessionRoomId", roomId(sn), "sessionSn", sn, "userCompStatus", "");
        return obj("canEnter", enterable(b), "classInfo", info);
    }

    /** tutormeetweb/login.do: the room login; the media server is the RTMP stand-in's address. */
    JsonObject roomLogin(Map<String, String> p, String rtmpServer) {
        String sn = p.get("session_sn");
        Booking b = null;
        for (Booking x : bookings) {
            if (x.clientSn.equals(p.get("user_sn")) && sessionSn(x.start, x.entry).equals(sn)) b = x;
        }
        boolean demo = DEMO.equals(sn);
        if (b == null && !demo || !roomId(sn).equals(p.get("session_room_id")) || !randStr(sn).equals(p.get("session_room_rand_str"))) {
            throw new ApiError(NOT_ALLOWED, "no such room for this user");
        }
        // the demo room is an ordinary one-on-one room
        JsonObject a = account(p.get("user_sn")), e = demo ? obj("sessionType", 1, "lobbySn", 0) : entry(b.entry);
        return obj("closeType", "0", "cname", str(a, "username"), "ename", str(a, "username"), "commProcMode", "0",
                "compStatus", p.get("comp_status"), "firstName", str(a, "username"), "liveDelay", "0",
                "lobbySession", e.get("lobbySn").getAsInt() > 0 ? "1" : "0", "rating", "0", "recordStatus", "1",
                "role", "user", "roomType", roomType(e.get("sessionType").getAsInt()), "sessionRoomId", roomId(sn), "sessionSn", sn,
                "server", rtmpServer, "serverToClientBandwidth", "512", "clientToServerBandwidth", "256",
                "randStr", randStr(sn), "relay", "0", "internalServer", rtmpServer, "proxyServer", "", "vpn", "0",
                "proxyServerLocation", "", "location", "");
    }

    // 0 an ordinary room, 2 and 3 the 10- and 20-minute lobbies
    private static String roomType(int sessionType) {
        return sessionType == 10 ? "2" : sessionType == 20 ? "3" : "0";
    }

    private JsonObject pages(JsonObject m, String base) {
        JsonArray urls = new JsonArray();
        for (int i = 1; i <= m.get("pages").getAsInt(); i++) {
            urls.add(base + "/files/material/" + str(m, "materialSn") + "/" + i + ".png");
        }
        return obj("materialUrl", urls, "materialNum", urls.size());
    }

    // the rating as the app sends it (setRating): seek bars as numbers, radio answers as
    // "<option>[,<follow-up>...]", classmates as [{clientsn, condition, performance}]; given back
    // with the labels of the rating form (seed "ratingForm", the questions the app asks)
    private JsonObject rating(Booking b) {
        JsonObject e = entry(b.entry);
        JsonObject r = b.rating == null ? new JsonObject() : b.rating;
        JsonObject answers = r.has("rating") && r.get("rating").isJsonObject() ? r.getAsJsonObject("rating") : new JsonObject();
        JsonObject o = obj("clientSn", b.clientSn, "sessionSn", sessionSn(b.start, b.entry),
                "compliment", r.get("compliment"), "suggestion", r.get("suggestion"),
                "classmateRating", classmates(b, answers), "canRateSession", canRate(b),
                "isContactClient", r.has("isContactClient") && r.get("isContactClient").getAsBoolean(),
                "consultantAvgPoint", Double.parseDouble(str(consultant(str(e, "consultantSn")), "score")));
        for (String section : new String[]{"consultant", "material", "connection"}) {
            for (JsonElement q : ratingForm().getAsJsonArray(section)) {
                String key = str(q.getAsJsonObject(), "question");
                if (!answers.has(key)) continue;
                if (str(q.getAsJsonObject(), "type").equals("seekBar")) {
                    o.addProperty(key, answers.get(key).getAsString());
                } else {
                    o.add(key, answer(q.getAsJsonObject(), answers.get(key).getAsString()));
                    o.addProperty(key + "Rating", answers.get(key).getAsString().split(",")[0]);
                }
            }
        }
        return o;
    }

    // the others booked into the same session, with this student's answers about each
    private JsonArray classmates(Booking b, JsonObject answers) {
        JsonArray list = new JsonArray();
        JsonArray questions = ratingForm().getAsJsonArray("classmate");
        for (Booking x : bookings) {
            if (x == b || x.start != b.start || x.entry != b.entry) continue;
            JsonObject c = obj("classmateClientSn", x.clientSn, "classmateFullName", str(account(x.clientSn), "username"));
            if (answers.has("classmate")) {
                for (JsonElement a : answers.getAsJsonArray("classmate")) {
                    JsonObject given = a.getAsJsonObject();
                    if (!str(given, "clientsn").equals(x.clientSn)) continue;
                    c.addProperty("classmateConditionRating", str(given, "condition"));
                    c.addProperty("classmatePerformanceRating", str(given, "performance"));
                    c.add("classmateCondition", answer(questions.get(0).getAsJsonObject(), str(given, "condition")));
                    c.add("classmatePerformance", answer(questions.get(1).getAsJsonObject(), str(given, "performance")));
                }
            }
            list.add(c);
        }
        return list;
    }

    // one radio answer: the option's label; checked follow-ups as sub-questions, typed text after "|"
    private static JsonObject answer(JsonObject question, String value) {
        String[] parts = value.split(",", 2);
        JsonObject option = option(question, parts[0]);
        if (option == null) return null;
        JsonObject a = obj("id", str(question, "question"), "value", parts[0], "desc", str(option, "desc"));
        JsonObject followUp = option.getAsJsonObject("subDesc");
        if (followUp != null && parts.length > 1) {
            if (str(followUp, "type").equals("inputText")) {
                a.addProperty("desc", str(option, "desc") + "|" + parts[1]);
            } else {
                JsonArray subs = new JsonArray();
                for (String v : parts[1].split(",")) {
                    JsonObject sub = option(followUp, v);
                    if (sub != null) subs.add(obj("id", v, "value", v, "desc", str(sub, "desc")));
                }
                a.add("subQuestion", subs);
            }
        }
        return a;
    }

    private static JsonObject option(JsonObject question, String value) {
        for (JsonElement o : question.getAsJsonArray("items")) {
            if (str(o.getAsJsonObject(), "value").equals(value)) return o.getAsJsonObject();
        }
        return null;
    }

    private JsonObject ratingForm() {
        if (ratingForm == null) {
            try {
                ratingForm = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(str(seed, "ratingForm"))),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("no rating form", e);
            }
        }
        return ratingForm;
    }

    private JsonObject setRating(Booking b, Map<String, String> p) {
        if (!canRate(b)) throw new ApiError(NOT_ALLOWED, "this session cannot be rated");
        b.rating = obj("rating", JsonParser.parseString(p.get("rating")), "suggestion", p.get("suggestion"),
                "compliment", p.get("compliment"), "isContactClient", "true".equals(p.get("isContactClient")));
        return new JsonObject();
    }

    private JsonArray vocabulary(JsonObject client, Map<String, String> p) {
        JsonArray words = material(p.get("materialSn")).getAsJsonArray("words"), out = new JsonArray();
        int count = p.containsKey("wordCount") ? (int) num(p, "wordCount") : words.size();
        for (int i = 0; i < words.size() && i < count; i++) out.add(words.get(i));
        return out;
    }

    private JsonObject attendMonths(String clientSn) {
        TreeSet<String> months = new TreeSet<>();
        for (Booking b : bookings) if (b.clientSn.equals(clientSn)) months.add(format("yyyy/MM", b.start));
        JsonArray list = new JsonArray();
        // newest first: the schedule opens the first month of the list
        for (String month : months.descendingSet()) list.add(month);
        return obj("Brand", "2", "classDateList", list);
    }

    private JsonObject videoRecords(String clientSn, long from, long to, String base) {
        JsonArray list = new JsonArray();
        for (Booking b : mine(clientSn, from, to, false)) {
            JsonObject e = entry(b.entry), m = material(str(e, "materialSn")), c = consultant(str(e, "consultantSn"));
            String sn = sessionSn(b.start, b.entry);
            boolean recorded = b.attended && end(b) <= now();
            list.add(obj("sessionSn", sn, "sessionType", e.get("sessionType"), "title", str(m, "title"),
                    "titleLocal", str(m, "titleLocal"), "titleTw", str(m, "titleLocal"), "titleCn", str(m, "titleLocal"),
                    "videoBrand", "2", "classStartTime", format("HH:mm", b.start), "classEndTime", format("HH:mm", end(b)),
                    "classAttendDate", format("yyyy/MM/dd", b.start), "sessionStartDate", b.start / 1000,
                    "sessionEndDate", end(b) / 1000, "attend", attend(b), "materialSn", str(m, "materialSn"),
                    "level", str(m, "level"), "isJoinNet", false, "consultantSn", str(e, "consultantSn"),
                    "consultantName", name(c), "recordingUrl", recorded ? recordingUrl(base, sn) : "",
                    "description", str(m, "description"), "descriptionCN", str(m, "descriptionLocal"),
                    "descriptionLocal", str(m, "descriptionLocal"), "fileDate", format("yyyy/MM/dd", b.start),
                    "fileGenerated", recorded, "fileSn", b.id, "fileType", "flv", "canSetRating", canRate(b),
                    "completeStatus", b.rating != null ? 1 : 0, "usePoint", e.get("usePoints").getAsInt()));
        }
        return obj("videoCount", list.size(), "videoInfo", list);
    }

    private JsonObject videoCategories() {
        JsonObject free = seed.getAsJsonObject("freeVideos");
        JsonArray categories = new JsonArray();
        for (JsonElement c : free.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject().deepCopy();
            for (String key : new String[]{"videos", "limitation", "limitationInOneVideo", "limitationInOneDay"}) category.remove(key);
            categories.add(category);
        }
        return obj("sessionBannerUrl", free.get("sessionBannerUrl"), "bgColorCode", free.get("bgColorCode"), "categoryInfo", categories);
    }

    private JsonObject videoList(int index) {
        for (JsonElement c : seed.getAsJsonObject("freeVideos").getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            if (category.get("index").getAsInt() == index) {
                return obj("category", category.get("title"), "limitation", category.get("limitation"),
                        "limitationInOneVideo", category.get("limitationInOneVideo"),
                        "limitationInOneDay", category.get("limitationInOneDay"), "videos", category.get("videos"));
            }
        }
        throw new ApiError(NOT_FOUND, "no such category");
    }

    private JsonObject videoDetail(String fileName) {
        String videoName = null;
        for (Booking b : bookings) {
            // a session's recording (the file name viewvideo gives): the recorded streams of its room
            String sn = sessionSn(b.start, b.entry);
            if (b.attended && end(b) <= now() && recordingUrl("", sn).endsWith("=" + fileName)) videoName = roomId(sn);
        }
        if (freeVideo(fileName) != null) videoName = fileName;
        if (videoName == null) throw new ApiError(NOT_FOUND, "no such video");
        return obj("server", 1, "recordType", "1", "materialUrl", "", "compStatus", "0", "videoName", videoName,
                "randStr", randStr(videoName), "blockBanner", "0", "valid", "1", "serverIP", rtmpServer(),
                "isInternal", "0");
    }

    private JsonArray plan(String clientSn, long from, long to) {
        JsonArray list = new JsonArray();
        for (Booking b : mine(clientSn, from, to, false)) {
            JsonObject e = entry(b.entry), m = material(str(e, "materialSn"));
            boolean cancelable = cancelable(b.start);
            list.add(obj("lobbySn", str(e, "lobbySn"), "sessionType", e.get("sessionType"), "consultantName",
                    name(consultant(str(e, "consultantSn"))), "titleEN", str(m, "title"), "titleLocal", str(m, "titleLocal"),
                    "usePoints", str(e, "usePoints"), "startTime", b.start, "endTime", end(b), "materialSn", str(m, "materialSn"),
                    "canCancel", cancelable, "status", enterable(b) ? 2 : 1, "attendSn", "" + b.id, "title", str(m, "titleLocal"),
                    "consultantSn", str(e, "consultantSn"), "sessionSn", sessionSn(b.start, b.entry),
                    "HumanStartDate", format("yyyy/MM/dd HH:mm", b.start), "HumanEndDate", format("yyyy/MM/dd HH:mm", end(b))));
        }
        return list;
    }

    private JsonArray timeTable(JsonObject client, int type, long from, long to) {
        JsonArray list = new JsonArray();
        JsonArray table = seed.getAsJsonArray("timetable");
        for (long day = dayStart(Math.max(from, now())); day < to; day = dayStart(day + DAY + 2 * 3600000L)) {
            for (int i = 0; i < table.size(); i++) {
                JsonObject e = entry(i);
                long start = day + timeOfDay(e);
                if (e.get("sessionType").getAsInt() != type || isInstant(e) || start < from || start >= to || !offered(start)) continue;
                JsonObject m = material(str(e, "materialSn")), c = consultant(str(e, "consultantSn"));
                JsonObject detail = obj("titleEN", str(m, "title"), "description", str(m, "description"), "title", str(m, "titleLocal"),
                        "materialImage", str(m, "materialImg"), "consultant", name(c), "materialSn", str(m, "materialSn"),
                        "level", str(m, "level"), "consultantSn", c.get("consultantSn"), "consultantImage", str(c, "consultantImg"),
                        "lobbyType", isLobby(e) ? "1" : "", "titleLocal", str(m, "titleLocal"), "descriptionLocal", str(m, "descriptionLocal"),
                        "lobbySn", e.get("lobbySn"), "isClientLevelMatched",
                        Math.abs(client.get("level").getAsInt() - Integer.parseInt(str(m, "level"))) <= 2);
                list.add(obj("usePoints", e.get("usePoints"), "startTime", start, "endTime", start + e.get("minutes").getAsLong() * MIN,
                        "sessionType", type, "sessionStatus", slotStatus(sn(client), start, i), "classDetail", detail));
            }
        }
        return list;
    }

    // 1 free, 7 free but not cancelable once booked, 2/3 booked by the client, 4/8 the client has
    // another session then, 0 full, 6 over
    private int slotStatus(String clientSn, long start, int entry) {
        if (start <= now()) return 6;
        boolean cancelable = cancelable(start);
        int taken = 0;
        boolean mine = false, busy = false;
        for (Booking b : bookings) {
            if (b.start == start && b.entry == entry) {
                taken++;
                mine |= b.clientSn.equals(clientSn);
            } else if (b.start == start && b.clientSn.equals(clientSn)) {
                busy = true;
            }
        }
        if (mine) return cancelable ? 2 : 3;
        if (busy) return cancelable ? 4 : 8;
        if (taken >= entry(entry).get("maxCount").getAsInt()) return 0;
        return cancelable ? 1 : 7;
    }

    private JsonObject sessionInfo(String clientSn, String sn) {
        long[] slot = slot(sn);
        JsonObject e = entry((int) slot[1]), m = material(str(e, "materialSn")), c = consultant(str(e, "consultantSn"));
        Booking b = find(clientSn, sn);
        long start = slot[0], end = start + e.get("minutes").getAsLong() * MIN;
        JsonObject names = seed.getAsJsonObject("sessionTypeNames");
        String type = str(e, "sessionType"), local = str(names.getAsJsonObject("local"), type);
        boolean cancelable = b != null && cancelable(start);
        return obj("sessionTitleCN", str(m, "titleLocal"), "sessionTitleTW", str(m, "titleLocal"), "sessionTitleEN", str(m, "title"),
                "sessionTitleLocal", str(m, "titleLocal"), "maxCount", e.get("maxCount"), "sessionBeginDateTS", start,
                "sessionEndDateTS", end, "sessionLevel", str(m, "level"), "sessionMinLevel", str(m, "level"),
                "sessionMaxLevel", str(m, "level"), "sessionTypeEN", str(names.getAsJsonObject("en"), type),
                "sessionTypeTW", local, "sessionTypeCN", local, "sessionTypeLocal", local,
                "sessionBeginDate", format("yyyy/MM/dd HH:mm", start), "sessionEndDate", format("yyyy/MM/dd HH:mm", end),
                "checkInStatus", b != null && b.checkedIn ? 1 : 0, "sessionTypeSn", e.get("sessionType"),
                "sessionIntroductionCN", str(m, "descriptionLocal"), "sessionIntroductionLocal", str(m, "descriptionLocal"),
                "sessionIntroductionEN", str(m, "description"), "sessionIntroductionTW", str(m, "descriptionLocal"),
                "usedPoint", e.get("usePoints"), "consultantSn", str(e, "consultantSn"), "materialSn", str(m, "materialSn"),
                "sessionPeriod", e.get("minutes"), "consultantImg", str(c, "consultantImg"), "materialImg", str(m, "materialImg"),
                "canCancel", cancelable, "attend", b == null ? 2 : attend(b),
                "followConsultant", favourites(clientSn).contains(str(e, "consultantSn")) ? 1 : 0,
                "noOrder", 0, "noCancel", cancelable ? 0 : 1);
    }

    private JsonObject materialDetail(JsonObject m) {
        JsonObject d = obj();
        for (String key : new String[]{"listening", "sentence", "reading", "grammar", "vocabulary", "pronunciation",
                "materialSn", "level", "materialImg", "title", "topic", "description"}) {
            d.add(key, m.get(key));
        }
        return d;
    }

    private JsonObject favourite(String clientSn, Map<String, String> p) {
        String consultantSn = str(consultant(p.get("consultantSn")), "consultantSn");
        boolean add = "1".equals(p.get("action"));
        if (add) favourites(clientSn).add(consultantSn); else favourites(clientSn).remove(consultantSn);
        return obj("isSuccess", true, "info", add ? "added" : "removed");
    }

    private JsonObject envTest(String clientSn, String path, Map<String, String> p) {
        Map<String, String> entry = new HashMap<>(p);
        entry.put("test", path);
        entry.put("clientSn", clientSn);
        logs.add(entry);
        return obj("Status", 1, "ErrorCode", "0", "ErrorCodeDesc", "", "result", 1);
    }

    private JsonObject classList(String clientSn, long from, long to) {
        JsonArray list = new JsonArray();
        for (Booking b : mine(clientSn, from, to, true)) {
            JsonObject e = entry(b.entry), m = material(str(e, "materialSn"));
            JsonArray levels = new JsonArray();
            levels.add(str(m, "level"));
            list.add(obj("attendDate", format("yyyy/MM/dd HH:mm", b.start), "period", b.entry + 1, "title", str(m, "titleLocal"),
                    "introduction", str(m, "descriptionLocal"), "attendLevel", levels,
                    "consultantName", name(consultant(str(e, "consultantSn"))), "consultantSn", str(e, "consultantSn"),
                    "classType", str(e, "sessionType"), "attendSesMinutes", e.get("minutes"), "attendSestime", e.get("minutes"),
                    "sessionSn", sessionSn(b.start, b.entry), "materialSn", str(m, "materialSn"),
                    "isFavorite", favourites(clientSn).contains(str(e, "consultantSn")),
                    "completeStatus", b.rating != null ? 1 : 0, "canSetRating", canRate(b), "isAttend", b.attended));
        }
        return obj("dataCount", list.size(), "pageIndex", 1, "pageSize", list.size(), "rtnData", list);
    }

    private JsonObject viewVideo(JsonObject client, Map<String, String> p, String base) {
        Booking b = booking(client, p.get("sessionSn"));
        if (!b.attended || end(b) > now()) throw new ApiError(NOT_FOUND, "no recording for this session");
        JsonObject contract = client.getAsJsonObject("contract").getAsJsonArray("effectiveContract").get(0).getAsJsonObject();
        return obj("recordingUrl", recordingUrl(base, sessionSn(b.start, b.entry)),
                "userPoint", contract.get("availableSessions").getAsInt());
    }

    private JsonArray reserve(JsonObject client, String data, boolean cancel) {
        JsonObject contract = client.getAsJsonObject("contract").getAsJsonArray("effectiveContract").get(0).getAsJsonObject();
        JsonArray results = new JsonArray();
        boolean failed = false;
        for (JsonElement item : JsonParser.parseString(data).getAsJsonArray()) {
            JsonObject request = item.getAsJsonObject();
            long start = request.get("startTime").getAsLong();
            String error = null;
            int entry = findEntry(start, request.get("sessionType").getAsInt(),
                    request.has("lobbySn") ? request.get("lobbySn").getAsInt() : -1);
            Booking own = entry < 0 ? null : find(sn(client), sessionSn(start, entry));
            double points = entry < 0 ? 0 : entry(entry).get("usePoints").getAsDouble();
            if (entry < 0 || start <= now()) {
                error = CLOSED;
            } else if (cancel) {
                if (own == null) error = NOT_BOOKED;
                else if (!cancelable(start)) error = CLOSED;
            } else if (own != null || slotStatus(sn(client), start, entry) == 4 || slotStatus(sn(client), start, entry) == 8) {
                error = ALREADY_BOOKED;
            } else if (slotStatus(sn(client), start, entry) == 0) {
                error = FULL;
            } else if (contract.get("availableSessions").getAsDouble() < points) {
                error = NO_POINTS;
            }
            if (error == null) {
                if (cancel) bookings.remove(own); else book(sn(client), start, entry);
                double sign = cancel ? -1 : 1;
                contract.addProperty("availableSessions", contract.get("availableSessions").getAsDouble() - sign * points);
                contract.addProperty("futureBookingSessions", contract.has("futureBookingSessions")
                        ? contract.get("futureBookingSessions").getAsDouble() + sign * points : sign * points);
            }
            failed |= error != null;
            String message = error == null ? (cancel ? "Cancelled" : "Booked") : errorText(error);
            results.add(obj("errorCode", error == null ? "" : error, "successCount", error == null ? "1" : "0",
                    "isSuccess", error == null, "errorDesc", error == null ? "" : message, "startTime", start,
                    "message", message, "customMsg", message, "customMsgLocal", message));
        }
        if (failed) throw new ApiError(SOME_FAILED, "some sessions failed", results);
        return results;
    }

    private static String errorText(String error) {
        switch (error) {
            case ALREADY_BOOKED: return "You already have a session at this time";
            case FULL: return "This session is full";
            case NO_POINTS: return "Not enough sessions left";
            case NOT_BOOKED: return "This session is not booked";
            default: return "This session is closed";
        }
    }

    private JsonObject newbie(String clientSn) {
        JsonObject gift = seed.getAsJsonObject("newbieGift").deepCopy();
        boolean none = true;
        for (Booking b : bookings) none &= !b.clientSn.equals(clientSn);
        gift.addProperty("isNewbie", none);
        return gift;
    }

    private JsonObject homework(Booking b, boolean withSessionSn) {
        JsonObject e = entry(b.entry);
        JsonArray questions = new JsonArray();
        int sn = 1;
        for (JsonElement q : material(str(e, "materialSn")).getAsJsonArray("homework")) {
            JsonObject question = q.getAsJsonObject().deepCopy();
            question.addProperty("sn", sn++);
            question.addProperty("isSelect", false);
            if (b.score == null) question.remove("QuestionAnswer");
            else question.addProperty("HomeworkAnswer", b.answers.get(question.get("QuestionNumber").getAsInt()));
            questions.add(question);
        }
        JsonObject o = obj("HomeworkSn", b.id, "BookingRecordSn", b.id, "CreatedTime", format("yyyy/MM/dd HH:mm", end(b)),
                "MaterialSn", Integer.parseInt(str(e, "materialSn")), "Score", b.score, "Valid", 1, "Questions", questions);
        if (withSessionSn) o.addProperty("SessionSn", sessionSn(b.start, b.entry));
        return o;
    }

    private JsonObject submitHomework(JsonObject client, Map<String, String> p) {
        Booking b = null;
        for (Booking x : bookings) if (x.clientSn.equals(sn(client)) && String.valueOf(x.id).equals(p.get("HomeworkSn"))) b = x;
        if (b == null) throw new ApiError(NOT_FOUND, "no such homework");
        // the body is [{Questions:[{"Number":n,"Answer":...}]}]: lenient JSON, spaces already stripped
        Map<Integer, String> given = new HashMap<>();
        for (JsonElement a : JsonParser.parseString(p.get("Questions")).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("Questions")) {
            given.put(a.getAsJsonObject().get("Number").getAsInt(), a.getAsJsonObject().get("Answer").getAsString());
        }
        int right = 0, total = 0;
        b.answers.clear();
        for (JsonElement q : material(str(entry(b.entry), "materialSn")).getAsJsonArray("homework")) {
            JsonObject question = q.getAsJsonObject();
            int number = question.get("QuestionNumber").getAsInt();
            String answer = given.containsKey(number) ? given.get(number) : "";
            for (JsonElement option : question.getAsJsonArray("QuestionSelect")) {
                if (squeeze(option.getAsString()).equals(squeeze(answer))) answer = option.getAsString();
            }
            b.answers.put(number, answer);
            total++;
            if (squeeze(answer).equals(squeeze(str(question, "QuestionAnswer")))) right++;
        }
        b.score = String.valueOf(total == 0 ? 0 : Math.round(100.0 * right / total));
        return homework(b, false);
    }

    // ---- push server (C4): what it is told it keeps ----

    JsonObject push(String path, Map<String, String> p) {
        String token = p.get("AppToken");
        if (path.equals("client/1/registclientapptoken")) {
            for (String key : new String[]{"AppToken", "AppKey", "Platform", "DeviceOS", "IdentityKey", "BrandId", "DeviceId"}) {
                if (p.get(key) == null || p.get(key).isEmpty()) return obj("IsSuccess", false, "reason", "missing " + key, "result", null);
            }
            JsonObject registration = obj();
            for (Map.Entry<String, String> e : p.entrySet()) registration.addProperty(e.getKey(), e.getValue());
            int id = pushTokens.containsKey(token) ? pushTokens.get(token).get("Id").getAsInt() : pushTokens.size() + 1;
            registration.addProperty("Id", id);
            pushTokens.put(token, registration);
            return obj("IsSuccess", true, "reason", null,
                    "result", obj("Id", id, "PlatformId", "GCM".equals(p.get("Platform")) ? 1 : 2, "AppId", 1));
        }
        if (path.equals("client/1/addorupdateclientchannel")) {
            JsonObject registration = pushTokens.get(token);
            boolean known = registration != null && "1".equals(str(registration, "Valid"));
            JsonObject result = obj();
            Set<String> channels = pushChannels.computeIfAbsent(token == null ? "" : token, k -> new TreeSet<>());
            for (String channel : (p.get("Channels") == null ? "" : p.get("Channels")).split(",")) {
                if (channel.isEmpty()) continue;
                if (known && "1".equals(p.get("Valid"))) channels.add(channel); else if (known) channels.remove(channel);
                result.addProperty(channel, known);
            }
            return obj("IsSuccess", known, "reason", known ? null : "unknown token", "result", result);
        }
        return null;
    }

    /** log.do: the room's chat, help and session logs; a help message gets an id. */
    JsonObject log(Map<String, String> p) {
        logs.add(new HashMap<>(p));
        if ("addHelpMsg".equals(p.get("action"))) return obj("status", "0", "code", logs.size() + "|" + p.get("type"));
        return obj("status", "0");
    }

    /**
     * The event record of a session, served as the file getrecordingurl points at: the seed's lines
     * "<ms after the start>-<type>-<params>" with the time made absolute and {user} the client's name.
     */
    String whiteboard(String sessionSn) {
        StringBuilder text = new StringBuilder();
        for (Booking b : bookings) {
            if (sessionSn(b.start, b.entry).equals(sessionSn)) record(text, b.whiteboard, b.start, str(account(b.clientSn), "username"));
        }
        // a free video's record, its times from the video's creation
        JsonObject video = freeVideo(sessionSn);
        if (video != null && video.has("whiteboard")) record(text, video.getAsJsonArray("whiteboard"), video.get("createAt").getAsLong(), "");
        return text.toString();
    }

    private static void record(StringBuilder text, JsonArray lines, long start, String user) {
        for (JsonElement e : lines) {
            String line = e.getAsString().replace("{user}", user);
            int dash = line.indexOf('-');
            text.append(start + Long.parseLong(line.substring(0, dash))).append(line.substring(dash)).append('\n');
        }
    }

    // the material's page list and pictures; a free video (session number = its file name) names none: its own
    private JsonObject materialUrl(String sessionSn, String materialSn, String base) {
        JsonObject video = freeVideo(sessionSn);
        if (materialSn.isEmpty() && video != null) materialSn = str(video, "materialSn");
        return obj("pptUrl", base + "/files/ppt/" + materialSn + ".xml", "picUrl", base + "/files/material/" + materialSn + "/");
    }

    private JsonObject freeVideo(String fileName) {
        for (JsonElement c : seed.getAsJsonObject("freeVideos").getAsJsonArray("categories")) {
            for (JsonElement v : c.getAsJsonObject().getAsJsonArray("videos")) {
                if (str(v.getAsJsonObject(), "filename").equals(fileName)) return v.getAsJsonObject();
            }
        }
        return null;
    }

    /** The page list getmaterialurl points at. */
    String pageList(String materialSn) {
        StringBuilder xml = new StringBuilder("<files>");
        for (int i = 1; i <= material(materialSn).get("pages").getAsInt(); i++) xml.append("<file name=\"").append(i).append(".png\"/>");
        return xml.append("</files>").toString();
    }

    String rtmpServer() {
        return System.getProperty("standin.rtmp", str(seed, "rtmpServer"));
    }

    // ---- helpers ----

    private Booking book(String clientSn, long start, int entry) {
        Booking b = new Booking();
        b.id = nextId++;
        b.clientSn = clientSn;
        b.start = start;
        b.entry = entry;
        bookings.add(b);
        return b;
    }

    private Booking find(String clientSn, String sn) {
        for (Booking b : bookings) {
            if (b.clientSn.equals(clientSn) && sessionSn(b.start, b.entry).equals(sn)) return b;
        }
        return null;
    }

    private Booking booking(JsonObject client, String sn) {
        Booking b = find(sn(client), sn);
        if (b == null) throw new ApiError(NOT_FOUND, "no such session for this user");
        return b;
    }

    // the client's bookings overlapping [from, to] (or, when past, that have ended), by start
    private List<Booking> mine(String clientSn, long from, long to, boolean pastNewestFirst) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings) {
            if (b.clientSn.equals(clientSn) && b.start <= to && end(b) >= from && (!pastNewestFirst || end(b) <= now())) list.add(b);
        }
        list.sort(Comparator.comparingLong((Booking b) -> b.start));
        if (pastNewestFirst) java.util.Collections.reverse(list);
        return list;
    }

    private int findEntry(long start, int type, int lobbySn) {
        JsonArray table = seed.getAsJsonArray("timetable");
        for (int i = 0; i < table.size(); i++) {
            JsonObject e = entry(i);
            if (e.get("sessionType").getAsInt() != type || (lobbySn >= 0 && e.get("lobbySn").getAsInt() != lobbySn)) continue;
            if (isInstant(e) ? start % (30 * MIN) == 0 : start - dayStart(start) == timeOfDay(e) && offered(start)) return i;
        }
        return -1;
    }

    private boolean offered(long start) {
        return start < dayStart(now()) + (policy("bookingDays") + 1) * DAY;
    }

    // the next half hour at least five minutes away: when a session booked now starts
    private long instantTime() {
        long half = 30 * MIN;
        return ((now() + 5 * MIN) / half + 1) * half;
    }

    private boolean cancelable(long start) {
        return start - now() > policy("cancelMinutes") * MIN;
    }

    // from policy enterMinutes before the start until the end: the room lets the student in
    private boolean enterable(Booking b) {
        return now() >= b.start - policy("enterMinutes") * MIN && now() < end(b);
    }

    // from the end of an attended session until the rating window (policy ratingDays) is over
    private boolean canRate(Booking b) {
        return b.attended && end(b) <= now() && now() < end(b) + policy("ratingDays") * DAY && b.rating == null;
    }

    // 1 attended (entered, also while the session runs), 2 not yet, 0 absent
    private int attend(Booking b) {
        return b.attended ? 1 : end(b) > now() ? 2 : 0;
    }

    private long end(Booking b) {
        return b.start + entry(b.entry).get("minutes").getAsLong() * MIN;
    }

    private long policy(String key) {
        return seed.getAsJsonObject("policy").get(key).getAsLong();
    }

    private JsonObject entry(int index) {
        return seed.getAsJsonArray("timetable").get(index).getAsJsonObject();
    }

    private static boolean isInstant(JsonObject e) {
        return e.has("instant") && e.get("instant").getAsBoolean();
    }

    private static boolean isLobby(JsonObject e) {
        return e.get("lobbySn").getAsInt() > 0;
    }

    private static long timeOfDay(JsonObject e) {
        String[] hm = str(e, "time").split(":");
        return (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * MIN;
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String sessionSn(long start, int entry) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
        f.setTimeZone(SN_ZONE);
        return f.format(start) + String.format("%02d", entry);
    }

    private long[] slot(String sn) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
            f.setTimeZone(SN_ZONE);
            int entry = Integer.parseInt(sn.substring(12));
            if (entry < seed.getAsJsonArray("timetable").size()) return new long[]{f.parse(sn.substring(0, 12)).getTime(), entry};
        } catch (ParseException | RuntimeException e) {
            // falls through to the error below
        }
        throw new ApiError(NOT_FOUND, "no such session");
    }

    private static String roomId(String sn) {
        return "room" + sn;
    }

    private static String randStr(String sn) {
        return Integer.toHexString((sn + "/room").hashCode());
    }

    private static String recordingUrl(String base, String sn) {
        return base + "/files/recording?file_name=rec_" + sn;
    }

    private JsonObject account(String clientSn) {
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            if (sn(e.getAsJsonObject()).equals(clientSn)) return e.getAsJsonObject();
        }
        throw new ApiError(NOT_FOUND, "no such client");
    }

    private JsonObject material(String materialSn) {
        for (JsonElement e : seed.getAsJsonArray("materials")) {
            if (str(e.getAsJsonObject(), "materialSn").equals(materialSn)) return e.getAsJsonObject();
        }
        throw new ApiError(NOT_FOUND, "no such material");
    }

    private JsonObject consultant(String consultantSn) {
        for (JsonElement e : seed.getAsJsonArray("consultants")) {
            if (str(e.getAsJsonObject(), "consultantSn").equals(consultantSn)) return e.getAsJsonObject();
        }
        throw new ApiError(NOT_FOUND, "no such consultant");
    }

    private Set<String> favourites(String clientSn) {
        return favourites.computeIfAbsent(clientSn, k -> new HashSet<>());
    }

    private static String name(JsonObject consultant) {
        return str(consultant, "firstName") + " " + str(consultant, "lastName");
    }

    private static String sn(JsonObject account) {
        return str(account, "clientSn");
    }

    private static String squeeze(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long num(Map<String, String> p, String key) {
        try {
            return Long.parseLong(p.get(key));
        } catch (NumberFormatException e) {
            throw new ApiError(NOT_FOUND, "bad " + key);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(time);
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) a.add(item);
        return a;
    }
}
