/*
 * Replacement for the video-surveillance cloud service (and the push provider and the
 * www.google.com probe) used for running and testing the app; NOT the real service.
 * State: the accounts, cameras, schedules, notices, recordings and tariffs read from data.json,
 * changed in memory by the calls, and the answers computed from them.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class State {
    static final String[] GROUPS = {"device_connection", "motion_detector_triggering", "pir_detector_triggering"};
    static final DateTimeFormatter ID_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");
    private static final Pattern REL = Pattern.compile("([+-]?\\d+)d(?:\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");

    static final class Account {
        int id; String username, password, email, name, group; double balance;
        final List<String> perms = new ArrayList<>();
        final List<String> cameras = new ArrayList<>();
        final List<long[]> discounts = new ArrayList<>(); // {percent, startEpochDay, endEpochDay}
        JSONObject notices;
        boolean can(String p) { return perms.contains(p); }
    }

    static final class Camera {
        String ch, name, model; ZoneId zone; int color;
        boolean connected, archive, pub, door, audio, outAudio, pir;
        JSONObject notices;                          // group -> {email, sms, push}; absent = unsupported
        final int[][] rec = new int[7][24];          // -1 none, 0 constant, 1 motion, 3 calling
        final boolean[][] note = new boolean[7][24];
        final List<long[]> recordings = new ArrayList<>(); // {startSec, endSec, type 0/1/3}
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Camera> cameras = new LinkedHashMap<>();
    final List<JSONObject> tariffs = new ArrayList<>();
    int costOnce, minPassword;
    double maxPayment;
    String smsCost;

    State(File dataFile) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        smsCost = root.optString("sms_cost", "0");
        maxPayment = root.optDouble("max_payment", 1000000);
        minPassword = root.optInt("min_password_length", 6);
        JSONObject t = root.getJSONObject("tariffs");
        costOnce = t.getInt("cost_once");
        JSONArray tl = t.getJSONArray("list");
        for (int i = 0; i < tl.length(); i++) tariffs.add(tl.getJSONObject(i));
        JSONArray cs = root.getJSONArray("cameras");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject o = cs.getJSONObject(i);
            Camera c = new Camera();
            c.ch = o.getString("channel_id"); c.name = o.getString("name"); c.model = o.getString("model");
            c.zone = ZoneId.of(o.optString("timezone", "UTC"));
            c.connected = o.optBoolean("connected"); c.archive = o.optBoolean("archive"); c.pub = o.optBoolean("public");
            c.door = o.optBoolean("doorstation"); c.audio = o.optBoolean("audio");
            c.outAudio = o.optBoolean("out_audio"); c.pir = o.optBoolean("pir");
            c.color = Integer.parseInt(o.optString("color", "#406080").substring(1), 16);
            c.notices = new JSONObject(o.getJSONObject("notices").toString());
            JSONObject s = o.getJSONObject("schedule");
            JSONArray rows = s.optJSONArray("rows");
            for (int d = 0; d < 7; d++) for (int h = 0; h < 24; h++) {
                if (rows == null) {
                    c.rec[d][h] = s.isNull("value") ? -1 : s.getInt("value");
                    c.note[d][h] = s.optInt("notification") > 0;
                } else {
                    char k = rows.getString(d).charAt(h);
                    char l = Character.toLowerCase(k);
                    c.rec[d][h] = l == 'c' ? 0 : l == 'm' ? 1 : l == 'k' ? 3 : -1;
                    c.note[d][h] = k == 'n' || Character.isUpperCase(k);
                }
            }
            JSONArray rs = o.getJSONArray("recordings");
            for (int j = 0; j < rs.length(); j++) {
                JSONArray r = rs.getJSONArray(j);
                String type = r.optString(2, "constant");
                c.recordings.add(new long[]{time(r.getString(0), c.zone), time(r.getString(1), c.zone),
                        type.equals("motion") ? 1 : type.equals("pressing") ? 3 : 0});
            }
            cameras.put(c.ch, c);
        }
        JSONArray as = root.getJSONArray("accounts");
        for (int i = 0; i < as.length(); i++) {
            JSONObject o = as.getJSONObject(i);
            Account a = new Account();
            a.id = o.getInt("id"); a.username = o.getString("username"); a.password = o.getString("password");
            a.email = o.getString("email"); a.name = o.getString("name"); a.group = o.getString("group");
            a.balance = o.getDouble("balance");
            a.notices = new JSONObject(o.getJSONObject("notices").toString());
            JSONArray p = o.getJSONArray("permissions");
            for (int j = 0; j < p.length(); j++) a.perms.add(p.getString(j));
            JSONArray cl = o.getJSONArray("cameras");
            for (int j = 0; j < cl.length(); j++) {
                if (!cameras.containsKey(cl.getString(j))) throw new JSONException("unknown camera " + cl.getString(j));
                a.cameras.add(cl.getString(j));
            }
            JSONArray ds = o.optJSONArray("discounts");
            for (int j = 0; ds != null && j < ds.length(); j++) {
                JSONObject d = ds.getJSONObject(j);
                a.discounts.add(new long[]{d.getInt("percent"), day(d.getString("start")), day(d.getString("end"))});
            }
            accounts.put(a.id, a);
        }
    }

    /** 'Nd HH:MM[:SS]' relative to today in zone z, or 'yyyy-MM-dd HH:mm:ss'. */
    static long time(String s, ZoneId z) {
        Matcher m = REL.matcher(s.trim());
        if (m.matches()) {
            LocalDate d = LocalDate.now(z).plusDays(Integer.parseInt(m.group(1)));
            LocalTime t = m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.of(Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
            return ZonedDateTime.of(d, t, z).toEpochSecond();
        }
        return LocalDateTime.parse(s.trim().replace(' ', 'T')).atZone(z).toEpochSecond();
    }

    static long day(String s) {
        Matcher m = REL.matcher(s.trim());
        return m.matches() ? LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toEpochDay()
                : LocalDate.parse(s.trim()).toEpochDay();
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    Account findUser(String login) {
        for (Account a : accounts.values())
            if (a.username.equalsIgnoreCase(login) || a.email.equalsIgnoreCase(login)) return a;
        return null;
    }

    /** The account's camera with this channel id, or null. */
    Camera camera(Account a, String ch) { return ch != null && a.cameras.contains(ch) ? cameras.get(ch) : null; }

    // ---------------------------------------------------------------- profile / cameras (E1, E2, E6, E9)

    static JSONObject profile(Account a) throws JSONException {
        JSONObject perms = new JSONObject();
        for (String p : a.perms) {
            String[] k = p.split("_", 3);
            JSONObject sec = perms.optJSONObject(k[0]);
            if (sec == null) perms.put(k[0], sec = new JSONObject());
            JSONObject cat = sec.optJSONObject(k[1]);
            if (cat == null) sec.put(k[1], cat = new JSONObject().put("available", 0));
            cat.put(k.length > 2 ? k[2] : "available", 1);
        }
        return new JSONObject().put("id", a.id).put("email", a.email).put("group_name", a.group)
                .put("name", a.name).put("username", a.username).put("pay_balance", a.balance).put("permissions", perms);
    }

    JSONArray cameraList(Account a, boolean withStreams, String base, CloudServer srv) throws JSONException {
        JSONArray arr = new JSONArray();
        for (String ch : a.cameras) {
            Camera c = cameras.get(ch);
            JSONObject o = new JSONObject().put("camera_channel_id", c.ch).put("camera_name", c.name)
                    .put("camera_model", c.model).put("camera_connected_server", c.connected)
                    .put("archive", c.archive).put("camera_public", c.pub)
                    .put("timezone", new JSONObject().put("raw_offset",
                            c.zone.getRules().getStandardOffset(java.time.Instant.now()).getTotalSeconds() * 1000L)
                            .put("id", c.zone.getId()));
            if (withStreams) {
                String err = liveError(a, c);
                o.put("stream_error_type", err == null ? "" : err)
                        .put("stream_url_mediaserver", err == null ? srv.streamUrl(base, c.ch, "live") : "")
                        .put("stream_url_camera", "").put("camera_ip", "");
            }
            arr.put(o);
        }
        return arr;
    }

    /** The stream error type of the live video, or null when it may play. */
    static String liveError(Account a, Camera c) {
        if (!a.can("online_view")) return "unauthorizedAccessToContent";
        if (a.balance < 0) return "balanceLessThenZeroFail";
        if (!c.connected) return "deviceNotConnectedToServer";
        return null;
    }

    // ---------------------------------------------------------------- notices (E7, E8, E13-E15)

    JSONObject noticesOut(JSONObject src, String... groups) throws JSONException {
        JSONObject out = new JSONObject();
        for (String g : groups) {
            JSONObject v = src.optJSONObject(g);
            if (v == null) continue;
            JSONObject o = new JSONObject(v.toString());
            if (o.has("sms")) o.put("sms_cost", smsCost);
            out.put(g, o);
        }
        return out;
    }

    /**
     * Checks (and, if apply, writes) the notice groups of body into target. Returns null when fine,
     * else the error code. strict: a value 1 for a group/channel the target lacks is an error,
     * otherwise such values are skipped.
     */
    static String applyNotices(JSONObject target, JSONObject body, Account a, boolean strict, boolean apply, String... groups)
            throws JSONException {
        for (String g : groups) {
            JSONObject in = body.optJSONObject(g);
            if (in == null) continue;
            JSONObject cur = target.optJSONObject(g);
            for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.equals("email") && !k.equals("sms") && !k.equals("push")) continue;
                if (in.isNull(k)) continue;
                Object v = in.get(k);
                if (!(v instanceof Integer) || ((Integer) v != 0 && (Integer) v != 1)) return "IncorrectData";
                int val = (Integer) v;
                boolean supported = cur != null && cur.has(k);
                if (!supported) { if (val == 1 && strict) return "NotSaveEnabledNotificationSetting"; continue; }
                if (k.equals("sms") && val == 1 && a.balance < 0) return "BalanceLessThenZeroFail";
                if (apply) cur.put(k, val);
            }
        }
        return null;
    }

    static boolean on(JSONObject notices, String group, String channel) {
        JSONObject g = notices.optJSONObject(group);
        return g != null && g.optInt(channel) == 1;
    }

    // ---------------------------------------------------------------- schedule (E16, E17)

    static JSONArray scheduleOut(Camera c) throws JSONException {
        JSONArray all = new JSONArray();
        for (int d = 0; d < 8; d++) {
            JSONArray row = new JSONArray();
            for (int h = 0; h < 24; h++) {
                JSONArray valid = c.door ? new JSONArray().put(0).put(1).put(3) : new JSONArray().put(0).put(1);
                int v; boolean n;
                if (d < 7) { v = c.rec[d][h]; n = c.note[d][h]; } else {
                    v = c.rec[0][h]; n = true;
                    for (int i = 0; i < 7; i++) { if (c.rec[i][h] != v) v = -1; n &= c.note[i][h]; }
                }
                row.put(new JSONObject().put("valid", valid).put("value", v < 0 ? JSONObject.NULL : v)
                        .put("notification", n ? 1 : 0));
            }
            all.put(row);
        }
        return all;
    }

    /** Parses and checks a posted schedule for camera c; saves it when fine. Returns null or the error code. */
    static String applySchedule(Camera c, JSONArray body, boolean allCameras) throws JSONException {
        if (body.length() < 7) return "IncorrectData";
        int[][] rec = new int[7][24]; boolean[][] note = new boolean[7][24];
        boolean anyNote = false;
        List<Integer> excess = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            JSONArray row = body.optJSONArray(d);
            if (row == null || row.length() < 24) return "IncorrectData";
            int runs = 0, prev = -1;
            for (int h = 0; h < 24; h++) {
                JSONObject cell = row.optJSONObject(h);
                int v = cell == null || cell.isNull("value") ? -1 : cell.optInt("value", -2);
                if (v == -2 || (v != -1 && v != 0 && v != 1 && v != 3) || (v == 3 && !c.door)) return "NonSupportedRecordType";
                rec[d][h] = v;
                note[d][h] = cell != null && !cell.isNull("notification") && cell.optInt("notification") > 0;
                anyNote |= note[d][h];
                if (v != -1 && v != prev) runs++;
                prev = v;
            }
            if (runs > 12) excess.add(d);
        }
        if (!excess.isEmpty()) return "ScheduleExcessLimitIntervals:" + excess;
        boolean noticesOn = false;
        for (String g : new String[]{"motion_detector_triggering", "pir_detector_triggering"})
            for (String k : new String[]{"email", "sms", "push"}) noticesOn |= on(c.notices, g, k);
        if (noticesOn && !anyNote) return "NotSaveEmptyNotificationSchedule";
        boolean recChanged = false;
        for (int d = 0; d < 7; d++) for (int h = 0; h < 24; h++) recChanged |= rec[d][h] != c.rec[d][h];
        for (int d = 0; d < 7; d++) {
            System.arraycopy(note[d], 0, c.note[d], 0, 24);
            if (!c.pub) System.arraycopy(rec[d], 0, c.rec[d], 0, 24);
        }
        if (c.pub && recChanged) return allCameras ? "Public_camera_exception" : "SaveOnlyNotificationSettingForPublicCamera";
        return null;
    }

    // ---------------------------------------------------------------- archive (E18-E20, E22)

    /** {from, to} of the recorded part of [from, to), clipped to now; null if nothing was recorded. */
    static long[] recorded(Camera c, long from, long to) {
        if (!c.archive) return null;
        long now = now(), lo = Long.MAX_VALUE, hi = Long.MIN_VALUE, type = -1;
        for (long[] r : c.recordings) {
            long s = Math.max(r[0], from), e = Math.min(Math.min(r[1], now), to);
            if (e > s) { lo = Math.min(lo, s); hi = Math.max(hi, e); if (type < 0 || r[2] == 1) type = r[2]; }
        }
        return lo < hi ? new long[]{lo, hi, type} : null;
    }

    static String cap(String s) { return s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1); }

    static JSONObject calendar(Camera c, int position, Locale loc) throws JSONException {
        YearMonth ym = YearMonth.from(LocalDate.now(c.zone)).plusMonths(position);
        JSONArray days = new JSONArray();
        int lead = ym.atDay(1).getDayOfWeek().getValue() - 1;
        for (int i = 0; i < lead; i++) days.put(blankDay());
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            LocalDate day = ym.atDay(d);
            boolean rec = recorded(c, day.atStartOfDay(c.zone).toEpochSecond(),
                    day.plusDays(1).atStartOfDay(c.zone).toEpochSecond()) != null;
            days.put(new JSONObject().put("enable", rec).put("id", day.toString()).put("records", rec).put("text", String.valueOf(d)));
        }
        while (days.length() % 7 != 0) days.put(blankDay());
        String title = cap(ym.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, loc)) + " " + ym.getYear();
        return new JSONObject().put("status", 1).put("title", title).put("days", days);
    }

    private static JSONObject blankDay() throws JSONException {
        return new JSONObject().put("enable", false).put("id", "").put("records", false).put("text", "");
    }

    /** One row per hour: a label (type 1) and six 10-minute slots. */
    static JSONObject intervals(Camera c, LocalDate day, Locale loc) throws JSONException {
        JSONArray list = new JSONArray();
        for (int h = 0; h < 24; h++) {
            list.put(new JSONObject().put("type", 1).put("value", String.format("%02d:00", h)));
            for (int s = 0; s < 6; s++) {
                long from = day.atTime(h, s * 10).atZone(c.zone).toEpochSecond();
                long[] r = recorded(c, from, from + 600);
                JSONObject o = new JSONObject().put("type", 0).put("value", r != null ? "true" : "false");
                if (r != null) o.put("id", fmt(r[0], c.zone) + "_" + fmt(r[1], c.zone)).put("motiondetection", (int) r[2]);
                list.put(o);
            }
        }
        String title = cap(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", loc).format(day));
        return new JSONObject().put("status", 1).put("title", title).put("intervals", list);
    }

    static String fmt(long sec, ZoneId z) { return ID_FMT.format(java.time.Instant.ofEpochSecond(sec).atZone(z)); }

    static long parseId(String s, ZoneId z) { return LocalDateTime.parse(s, ID_FMT).atZone(z).toEpochSecond(); }
}
