// Part of the doctor-api stand-in (DoctorApiServer): the paths of the warning screen. The four warning lists, the
// gets of a fetal-monitoring (tj), blood-pressure (xy) and fetal-movement (td) warning, the sign of a tj warning
// (mode 3 of FetalMonitoringActivity), the fetal-heart (tx) recordings and messages to a patient.
// Seed "warnings": one record per warning of a kind (tj, tx, xy, td) for a patient (cusId), taken on jhsjOn at
// jhsjAt, lasting jhsc ms; a tj warning has its movements [minute] and contractions [[minute, strength]] and stays in
// its list while its status is 0. "fetalMovements": a patient's counts of a day.
// Patients carry the app's int ids (cusNo, membId), age and lmpOn, from which the pregnancy week is computed.
package stub.doctorapi;

import com.bridarix.net.AESOperator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static stub.doctorapi.DoctorApiServer.expired;
import static stub.doctorapi.DoctorApiServer.fail;
import static stub.doctorapi.DoctorApiServer.ok;
import static stub.doctorapi.DoctorApiServer.pregnancy;
import static stub.doctorapi.DoctorApiServer.pair;
import static stub.doctorapi.DoctorApiServer.str;

public class WarningPaths {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(DoctorApiServer s) {
        for (String kind : new String[]{"tj", "tx", "xy", "td"}) {
            s.handle("/test/" + kind + "warn/customer/list", r -> list(s, r, kind));
        }
        s.handle("/test/tjwarn/customer/get", r -> fetalMonitoring(s, r));
        s.handle("/test/analysis/result/addOther", r -> sign(s, r));
        s.handle("/test/xywarn/customer/get", r -> bloodPressure(s, r));
        s.handle("/test/tdwarn/customer/get", r -> fetalMovement(s, r));
        s.handle("/advice/msg/sendSms", r -> sendSms(s, r));
        s.handle("/media/txy/", r -> recording(s, r));
    }

    /** The doctor's patient whose key has this value, or null. */
    private static JsonObject patient(DoctorApiServer s, JsonObject doctor, String key, String value) {
        for (JsonElement e : s.list("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, key).equals(value) && str(p, "docId").equals(str(doctor, "docId"))) {
                return p;
            }
        }
        return null;
    }

    /** The records of the collection of this kind ("" where records have none) for the patient, newest first. */
    private static List<JsonObject> of(DoctorApiServer s, String name, JsonObject patient, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "cusId").equals(str(patient, "cusId")) && str(o, "kind").equals(kind)) {
                out.add(o);
            }
        }
        out.sort((a, b) -> (str(b, "jhsjOn") + str(b, "jhsjAt") + str(b, "dateOn"))
                .compareTo(str(a, "jhsjOn") + str(a, "jhsjAt") + str(a, "dateOn")));
        return out;
    }

    /** A warning as the app's WarningData: the record's own values, the patient's, the ids as ints. */
    private static JsonObject row(DoctorApiServer s, JsonObject w, JsonObject p) {
        JsonObject o = w.deepCopy();
        for (String k : new String[]{"kind", "jhsjOn", "jhsjAt", "recording", "docId"}) {
            o.remove(k);
        }
        o.addProperty("cusId", p.get("cusNo").getAsInt());
        o.addProperty("membId", p.get("membId").getAsInt());
        o.addProperty("name", str(p, "name"));
        o.addProperty("age", p.get("age").getAsInt());
        long days = pregnancy(p, LocalDate.parse(str(w, "jhsjOn")));
        o.addProperty("pregnantWeek", days / 7);
        o.addProperty("pregnantDay", days % 7);
        o.addProperty("jhsj", str(w, "jhsjOn") + " " + str(w, "jhsjAt"));
        if (str(w, "kind").equals("tx")) {
            double minutes = w.get("jhsc").getAsLong() / 60000.0;
            o.add("dataOfTxl", heartRate(w, minutes, minutes));
            o.addProperty("txyFullUrl", w.has("recording") && w.get("recording").getAsBoolean()
                    ? s.url() + "/media/txy/" + str(w, "warningId") + ".wav" : "");
        }
        return o;
    }

    /** {pageNum, pageSize} → the page of the doctor's warnings of the kind, newest first; tj only the open ones. */
    private static String list(DoctorApiServer s, DoctorApiServer.Req r, String kind) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject j = r.json();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : s.records(d, "warnings",
                o -> str(o, "kind").equals(kind) && (!kind.equals("tj") || str(o, "status").equals("0")))) {
            rows.add(row(s, w, s.find("patients", "cusId", str(w, "cusId"))));
        }
        rows.sort((a, b) -> str(b, "jhsj").compareTo(str(a, "jhsj")));
        return ok(DoctorApiServer.page(rows, j, 10));
    }

    /** The doctor's tj warning with this fmonId, or null. */
    private static JsonObject fetal(DoctorApiServer s, JsonObject doctor, String fmonId) {
        JsonObject w = s.find("warnings", "fmonId", fmonId);
        return w == null || !s.patients(doctor).contains(str(w, "cusId")) ? null : w;
    }

    /** {id: warningId, ids: fmonId} → the monitoring with its curves over its minutes. */
    private static String fetalMonitoring(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject j = r.json();
        JsonObject w = fetal(s, d, str(j, "ids"));
        if (w == null || !str(w, "warningId").equals(str(j, "id"))) {
            return fail("WARN_000001", "预警不存在");
        }
        JsonObject data = row(s, w, patient(s, d, "cusId", str(w, "cusId")));
        double minutes = w.get("jhsc").getAsLong() / 60000.0;
        data.addProperty("reportId", str(w, "fmonId"));
        data.addProperty("consultationTime", LocalDateTime.parse(str(data, "jhsj"), TIME)
                .plusSeconds(w.get("jhsc").getAsLong() / 1000).format(TIME));
        data.add("dataOfTxl", heartRate(w, minutes, 1));
        data.add("dataOfGs", ReportPaths.contractions(w, minutes));
        data.add("dataOfTd", w.get("movements"));
        return ok(data);
    }

    /** Fetal heart rate every 5 s for these minutes around the record's average, as [minute / per, bpm]. */
    private static JsonArray heartRate(JsonObject w, double minutes, double per) {
        int ave = w.has("txAve") ? w.get("txAve").getAsInt() : 140;
        JsonArray a = new JsonArray();
        for (int i = 0; i <= minutes * 12; i++) {
            a.add(pair(i / 12.0 / per, Math.round(ave + 8 * Math.sin(i * 0.17) + 4 * Math.sin(i * 0.61))));
        }
        return a;
    }

    /** AES {reportId: fmonId, ok, resultOption, resultDetail}: signs (ok) or refers the open tj warning. */
    private static String sign(DoctorApiServer s, DoctorApiServer.Req r) {
        String key = s.key(r);
        String plain = key == null ? null : AESOperator.decrypt(r.body, key);
        if (plain == null) {
            return expired();
        }
        JsonObject j = JsonParser.parseString(plain).getAsJsonObject();
        JsonObject d = s.doctor(r);
        JsonObject w = fetal(s, d, str(j, "reportId"));
        if (w == null) {
            return fail("WARN_000001", "预警不存在");
        }
        if (!str(w, "status").equals("0")) {
            return fail("WARN_000002", "已解读");
        }
        w.addProperty("status", j.get("ok").getAsBoolean() ? 1 : 2);
        w.addProperty("resultOption", j.get("resultOption").getAsInt());
        w.addProperty("resultDetail", str(j, "resultDetail"));
        w.addProperty("docId", str(d, "docId"));
        return ok(null);
    }

    /** {id: membId} → the patient's blood-pressure readings, newest first. */
    private static String bloodPressure(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject p = patient(s, d, "membId", str(r.json(), "id"));
        if (p == null) {
            return fail("WARN_000003", "患者不存在");
        }
        JsonArray data = new JsonArray();
        for (JsonObject w : of(s, "warnings", p, "xy")) {
            JsonObject o = new JsonObject();
            o.addProperty("jhsj", str(w, "jhsjOn") + " " + str(w, "jhsjAt"));
            for (String k : new String[]{"hypertensionVal", "hypotensionVal", "pulse"}) {
                o.add(k, w.get(k));
            }
            data.add(o);
        }
        return ok(data);
    }

    /** {id: membId} → the patient, her hospital and her daily counts, newest first; a count under 3 is flagged. */
    private static String fetalMovement(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject p = patient(s, d, "membId", str(r.json(), "id"));
        if (p == null) {
            return fail("WARN_000003", "患者不存在");
        }
        JsonObject data = new JsonObject();
        long today = pregnancy(p, LocalDate.now());
        data.addProperty("name", str(p, "name"));
        data.addProperty("age", p.get("age").getAsInt());
        data.addProperty("week", today / 7);
        data.addProperty("day", today % 7);
        data.addProperty("phone", str(p, "phone"));
        data.addProperty("hosName", str(s.find("hospitals", "hosCode", str(d, "hosCode")), "hosName"));
        JsonArray days = new JsonArray();
        for (JsonObject c : of(s, "fetalMovements", p, "")) {
            JsonObject o = new JsonObject();
            int total = 0;
            for (int i = 1; i <= 3; i++) {
                int n = c.get("time" + i).getAsInt();
                o.addProperty("time" + i, n);
                o.addProperty("time" + i + "Status", n > 0 && n < 3 ? 1 : 0);
                total += n;
            }
            long days0 = pregnancy(p, LocalDate.parse(str(c, "dateOn")));
            o.addProperty("date", str(c, "dateOn"));
            o.addProperty("total", total);
            o.addProperty("week", days0 / 7);
            o.addProperty("day", days0 % 7);
            days.add(o);
        }
        data.add("data", days);
        return ok(data);
    }

    /** {id: cusNo or cusId, ids: text} → keeps the message for the patient (the blood-sugar list shows all users). */
    private static String sendSms(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject j = r.json();
        JsonObject p = s.find("patients", "cusId", str(j, "id"));
        p = p != null ? p : s.find("patients", "cusNo", str(j, "id"));
        if (p == null) {
            return fail("WARN_000003", "患者不存在");
        }
        JsonObject m = new JsonObject();
        m.addProperty("cusId", str(p, "cusId"));
        m.addProperty("docId", str(d, "docId"));
        m.addProperty("text", str(j, "ids"));
        m.addProperty("sentOn", LocalDate.now().toString());
        s.list("smsMessages").add(m);
        return ok(null);
    }

    /**
     * The tx warning's recording (tail "warningId.wav"): 8-bit mono WAV at 8 kHz, a 60 ms beep per beat at the
     * warning's average rate.
     */
    private static Object recording(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject w = s.find("warnings", "warningId", r.tail.replace(".wav", ""));
        if (w == null || !w.has("recording") || !w.get("recording").getAsBoolean()) {
            return fail("WARN_000001", "预警不存在");
        }
        byte[] b = new byte[0x5C00];
        int beat = 8000 * 60 / w.get("txAve").getAsInt();
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (i % beat < 480 ? 64 + 50 * Math.sin(i * 2 * Math.PI * 400 / 8000) : 64);
        }
        return DoctorApiServer.wav(b);
    }
}
