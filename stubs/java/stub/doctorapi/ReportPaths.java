// Part of the doctor-api stand-in (DoctorApiServer): the report paths. A report (collection "reports") is one
// check-up of a patient: testedOn at jcsjAt, monitored at jhsjAt, consulted at zxsjAt, pregnancy week yz, weight,
// blood-pressure readings bp [[hours before the check time, systolic, diastolic]], and a fetal-monitoring trace given
// by its baseline heart rate, length in minutes, movement times and contractions [[minute, strength]]; status 0 to
// read, 1 read, 2 outpatient visit advised, readOn the day it was read. A monitoring record (collection "monitors")
// has the same trace and times, startedOn and week, the doctor's category (status 0-4), memo, and reportStatus 1
// while it can be saved. Charts, heart sound, previous report and blood-pressure judgement are computed from these.
package stub.doctorapi;

import com.bridarix.net.AESOperator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import static stub.doctorapi.DoctorApiServer.expired;
import static stub.doctorapi.DoctorApiServer.fail;
import static stub.doctorapi.DoctorApiServer.ok;
import static stub.doctorapi.DoctorApiServer.pair;
import static stub.doctorapi.DoctorApiServer.str;

class ReportPaths {
    private static final String HEART = "/test/analysis/heart/";

    static void register(DoctorApiServer s) {
        s.handle("/test/analysis/list", r -> page(s, r, "reports", "testedOn", o -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(o, "reportId"));
            row.addProperty("reportId", str(o, "reportId"));
            row.addProperty("jcsj", str(o, "testedOn") + " " + str(o, "jcsjAt"));
            row.addProperty("yz", str(o, "yz"));
            row.add("status", o.get("status"));
            return row;
        }));
        s.handle("/monitor/fetal/monitor/page", r -> page(s, r, "monitors", "startedOn", o -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(o, "id"));
            row.addProperty("jhsj", str(o, "startedOn") + " " + str(o, "jhsjAt"));
            row.addProperty("week", str(o, "week") + "周");
            return row;
        }));
        s.handle("/test/analysis/get", r -> {
            JsonObject o = record(s, r, "reports", "reportId");
            if (o == null) {
                return s.doctor(r) == null ? expired() : fail("REP_000001", "报告不存在");
            }
            JsonObject data = fetal(s, o, "testedOn");
            List<JsonArray> readings = bp(o);
            JsonArray last = readings.isEmpty() ? null : readings.get(0);
            data.addProperty("xy", last == null ? "" : last.get(1).getAsInt() + "/" + last.get(2).getAsInt());
            data.add("tx", o.get("baseline"));
            data.addProperty("td", o.getAsJsonArray("movements").size());
            data.addProperty("txy", s.url() + HEART + str(o, "reportId") + ".wav");
            return ok(data);
        });
        s.handle(HEART, r -> heartSound(s, r));
        s.handle("/test/analysis/get/tj", r -> {
            JsonObject o = record(s, r, "reports", "reportId");
            String key = s.key(r);
            if (key == null) {
                return expired();
            }
            if (o == null) {
                return AESOperator.encrypt(fail("REP_000001", "报告不存在"), key);
            }
            JsonObject data = fetal(s, o, "testedOn");
            data.addProperty("yfMobile", str(s.find("patients", "cusId", str(o, "cusId")), "phone"));
            data.add("riskNames", o.get("risks"));
            for (String k : new String[]{"resultOption", "status", "resultDetail"}) {
                data.add(k, o.get(k));
            }
            JsonObject previous = null;
            for (JsonElement e : s.list("reports")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "cusId").equals(str(o, "cusId")) && str(p, "testedOn").compareTo(str(o, "testedOn")) < 0
                        && (previous == null || str(p, "testedOn").compareTo(str(previous, "testedOn")) > 0)) {
                    previous = p;
                }
            }
            if (previous != null) {
                data.addProperty("previousHours", 24 * ChronoUnit.DAYS.between(
                        LocalDate.parse(str(previous, "testedOn")), LocalDate.parse(str(o, "testedOn"))));
                data.addProperty("previousResultId", str(previous, "reportId"));
                data.addProperty("previousResultDetail", str(previous, "resultDetail"));
            }
            return AESOperator.encrypt(ok(data), key);
        });
        s.handle("/test/analysis/get/xy", r -> bloodPressure(s, r));
        s.handle("/test/analysis/result/add", r -> {
            String key = s.key(r);
            if (key == null) {
                return expired();
            }
            String plain = AESOperator.decrypt(r.body, key);
            if (plain == null) {
                return fail("SYS_000400", "请求参数错误");
            }
            JsonObject j = JsonParser.parseString(plain).getAsJsonObject();
            JsonObject o = mine(s, r, "reports", "reportId", str(j, "reportId"));
            if (o == null) {
                return fail("REP_000001", "报告不存在");
            }
            if (o.get("status").getAsInt() != 0) {
                return fail("REP_000002", "已解读");
            }
            o.addProperty("status", j.get("ok").getAsBoolean() ? 1 : 2);
            o.addProperty("readOn", LocalDate.now().toString());
            o.add("resultOption", j.get("resultOption"));
            o.add("resultDetail", j.get("resultDetail"));
            return ok(null);
        });
        s.handle("/monitor/fetal/monitor/get", r -> {
            JsonObject o = record(s, r, "monitors", "id");
            if (o == null) {
                return s.doctor(r) == null ? expired() : fail("REP_000001", "监测记录不存在");
            }
            JsonObject data = fetal(s, o, "startedOn");
            data.add("week", o.get("week"));
            data.add("riskFactors", o.get("risks"));
            for (String k : new String[]{"status", "reportStatus", "memo"}) {
                data.add(k, o.get(k));
            }
            return ok(data);
        });
        s.handle("/monitor/fetal/monitor/result/save", r -> {
            JsonObject o = record(s, r, "monitors", "id");
            if (o == null) {
                return s.doctor(r) == null ? expired() : fail("REP_000001", "监测记录不存在");
            }
            if (o.get("reportStatus").getAsInt() != 1) {
                return fail("REP_000003", "已保存");
            }
            JsonObject j = r.json();
            o.add("status", j.get("status"));
            o.add("memo", j.get("memo"));
            o.addProperty("reportStatus", 2);
            return ok(null);
        });
    }

    /** The doctor's records of a collection, pageNum/pageSize of them: open ones (status 0) first, then the newest. */
    private static String page(DoctorApiServer s, DoctorApiServer.Req r, String name, String day,
                               Function<JsonObject, JsonObject> row) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        List<JsonObject> mine = s.records(d, name, o -> true);
        mine.sort(Comparator.comparing((JsonObject o) -> !str(o, "status").equals("0"))
                .thenComparing(o -> str(o, day), Comparator.reverseOrder()));
        JsonObject j = r.json();
        JsonArray data = new JsonArray();
        for (JsonElement e : DoctorApiServer.page(mine, j, 20)) {
            JsonObject o = e.getAsJsonObject();
            JsonObject out = row.apply(o);
            out.addProperty("name", str(s.find("patients", "cusId", str(o, "cusId")), "name"));
            data.add(out);
        }
        return ok(data);
    }

    /** The record the body's id names, if it belongs to one of the request's doctor's patients. */
    private static JsonObject record(DoctorApiServer s, DoctorApiServer.Req r, String name, String key) {
        return mine(s, r, name, key, str(r.json(), "id"));
    }

    private static JsonObject mine(DoctorApiServer s, DoctorApiServer.Req r, String name, String key, String id) {
        JsonObject d = s.doctor(r);
        JsonObject o = s.find(name, key, id);
        return d == null || o == null || !s.patients(d).contains(str(o, "cusId")) ? null : o;
    }

    /**
     * Name, age, times and the trace of a report or monitoring record: fetal heart rate every quarter minute (the
     * baseline, with an acceleration of 15 bpm at each movement), contractions, movements in minutes.
     */
    private static JsonObject fetal(DoctorApiServer s, JsonObject o, String day) {
        JsonObject data = new JsonObject();
        data.addProperty("name", str(s.find("patients", "cusId", str(o, "cusId")), "name"));
        data.add("age", o.get("age"));
        data.add("yz", o.get("yz"));
        data.add("weight", o.get("weight"));
        data.addProperty("reportId", str(o, "reportId"));
        data.addProperty("jhsj", str(o, day) + " " + str(o, "jhsjAt"));
        data.addProperty("zxsj", str(o, day) + " " + str(o, "zxsjAt"));
        data.addProperty("jhh", str(o, "reportId").isEmpty() ? str(o, "id") : str(o, "reportId"));
        int minutes = o.get("minutes").getAsInt();
        data.addProperty("jhsc", minutes * 60000);
        JsonArray movements = o.getAsJsonArray("movements");
        JsonArray txl = new JsonArray();
        for (double t = 0; t <= minutes; t += 0.25) {
            double bpm = o.get("baseline").getAsDouble() + 3 * Math.sin(t * 4);
            for (JsonElement m : movements) {
                bpm += 15 * Math.exp(-Math.pow((t - m.getAsDouble()) / 0.6, 2));
            }
            txl.add(pair(t, Math.round(bpm)));
        }
        data.add("dataOfTxl", txl);
        data.add("dataOfGs", contractions(o, minutes));
        data.add("dataOfTd", movements);
        return data;
    }

    /**
     * Contraction strength 0-100 every quarter minute: 10, with each of the record's contractions [[minute, strength]].
     */
    static JsonArray contractions(JsonObject o, double minutes) {
        JsonArray gs = new JsonArray();
        for (double t = 0; t <= minutes; t += 0.25) {
            double strength = 10;
            for (JsonElement c : o.getAsJsonArray("contractions")) {
                JsonArray a = c.getAsJsonArray();
                strength += a.get(1).getAsDouble() * Math.exp(-Math.pow((t - a.get(0).getAsDouble()) / 1.2, 2));
            }
            gs.add(pair(t, Math.min(100, Math.round(strength))));
        }
        return gs;
    }

    /** The report's blood-pressure readings, newest first. */
    private static List<JsonArray> bp(JsonObject o) {
        List<JsonArray> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("bp")) {
            out.add(e.getAsJsonArray());
        }
        out.sort(Comparator.comparingDouble(a -> a.get(0).getAsDouble()));
        return out;
    }

    /**
     * The readings as [ms, systolic, diastolic]: of the check-up's day (dataOfDay) and of the 7 days before its time
     * (dataOfWeek); the newest reading judged: status 1 systolic 140 or more, 2 diastolic 90 or more, 3 both.
     */
    private static String bloodPressure(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject o = record(s, r, "reports", "reportId");
        if (o == null) {
            return s.doctor(r) == null ? expired() : fail("REP_000001", "报告不存在");
        }
        LocalDateTime check = LocalDateTime.parse(str(o, "testedOn") + "T" + str(o, "jcsjAt"));
        JsonObject data = fetal(s, o, "testedOn");
        JsonArray day = new JsonArray(), week = new JsonArray();
        List<JsonArray> readings = bp(o);
        for (JsonArray a : readings) {
            LocalDateTime at = check.minusMinutes(Math.round(a.get(0).getAsDouble() * 60));
            JsonArray entry = new JsonArray();
            entry.add(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            entry.add(a.get(1));
            entry.add(a.get(2));
            if (at.toLocalDate().equals(check.toLocalDate())) {
                day.add(entry);
            }
            if (at.isAfter(check.minusDays(7))) {
                week.add(entry);
            }
        }
        if (!readings.isEmpty()) {
            JsonArray last = readings.get(0);
            int gy = last.get(1).getAsInt(), dy = last.get(2).getAsInt();
            data.addProperty("gy", gy);
            data.addProperty("dy", dy);
            data.addProperty("status", (gy >= 140 ? 1 : 0) + (dy >= 90 ? 2 : 0));
            data.addProperty("cssj", check.minusMinutes(Math.round(last.get(0).getAsDouble() * 60))
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        }
        data.add("dataOfDay", day);
        data.add("dataOfWeek", week);
        return ok(data);
    }

    /** A 2-second 8 kHz 8-bit mono WAV: a 60 Hz thump at each beat of the report's baseline heart rate. */
    private static Object heartSound(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject o = s.find("reports", "reportId", r.tail.replace(".wav", ""));
        if (o == null) {
            return fail("SYS_000404", "文件不存在");
        }
        byte[] b = new byte[2 * 8000];
        double beat = 60.0 / o.get("baseline").getAsDouble();
        for (int i = 0; i < b.length; i++) {
            double t = i / 8000.0, inBeat = t % beat;
            b[i] = (byte) (int) (128 + 100 * Math.sin(2 * Math.PI * 60 * t) * Math.exp(-inBeat * 40));
        }
        return DoctorApiServer.wav(b);
    }
}
