// Part of the doctor-api stand-in (DoctorApiServer): the video-consultation paths. Appointments come from the seed's
// "appointments" (startInMinutes and minutes from the server's start give the time window, "ended" marks one held),
// the patient's name, age, call number and weeks of pregnancy (from lmpOn) from "patients", the doctor's name from
// "doctors"; the pictures named in an appointment are served under /doctor-api/files/.
package stub.doctorapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

class VideoPaths {

    static void register(DoctorApiServer s) {
        long now = System.currentTimeMillis();
        for (JsonElement e : s.list("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("startInMinutes")) {
                long start = now + a.remove("startInMinutes").getAsLong() * 60000;
                a.addProperty("starTime", start);
                a.addProperty("endTime", start + a.get("minutes").getAsLong() * 60000);
            }
        }
        s.handle("/advice/videoList", r -> videoList(s, r));
        s.handle("/advice/pregnantWoman", r -> pregnantWoman(s, r));
    }

    /** The doctor's appointments, each with its patient and its state: 0 expired, 1 waiting, 2 not started, 3 ended. */
    private static String videoList(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return DoctorApiServer.expired();
        }
        long now = System.currentTimeMillis();
        JsonArray data = new JsonArray();
        for (JsonElement e : s.list("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (!DoctorApiServer.str(a, "docId").equals(DoctorApiServer.str(d, "docId"))) {
                continue;
            }
            JsonObject o = patient(s, a);
            for (String k : new String[]{"svId", "cusId", "docId", "problemms"}) {
                o.addProperty(k, DoctorApiServer.str(a, k));
            }
            o.addProperty("svYsxm", DoctorApiServer.str(d, "name"));
            long start = a.get("starTime").getAsLong(), end = a.get("endTime").getAsLong();
            o.addProperty("starTime", start);
            o.addProperty("endTime", end);
            o.addProperty("state", a.has("ended") ? 3 : now < start ? 2 : now <= end ? 1 : 0);
            data.add(o);
        }
        return DoctorApiServer.ok(data);
    }

    /** The patient of the doctor's appointment {cusId, svId}, with the appointment's notes and pictures. */
    private static String pregnantWoman(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return DoctorApiServer.expired();
        }
        JsonObject j = r.json();
        JsonObject a = s.find("appointments", "svId", DoctorApiServer.str(j, "svId"));
        if (a == null || !DoctorApiServer.str(a, "cusId").equals(DoctorApiServer.str(j, "cusId"))
                || !DoctorApiServer.str(a, "docId").equals(DoctorApiServer.str(d, "docId"))) {
            return DoctorApiServer.fail("ADV_000001", "会诊不存在");
        }
        JsonObject o = patient(s, a);
        for (String k : new String[]{"yqhbz", "gwxx", "zxlx", "problemms"}) {
            o.addProperty(k, DoctorApiServer.str(a, k));
        }
        StringBuilder fjtp = new StringBuilder();
        for (String name : DoctorApiServer.str(a, "pictures").split(",")) {
            if (!name.isEmpty()) {
                fjtp.append(fjtp.length() > 0 ? "," : "").append(s.url()).append("/files/").append(name);
            }
        }
        o.addProperty("fjtp", fjtp.toString());
        return DoctorApiServer.ok(o);
    }

    /** {userName, userUrl, xyId (the patient's call number), userAge, gestationalWeek, weekDys} of the appointment's patient, weeks as of today. */
    private static JsonObject patient(DoctorApiServer s, JsonObject a) {
        JsonObject p = s.find("patients", "cusId", DoctorApiServer.str(a, "cusId"));
        JsonObject o = new JsonObject();
        o.addProperty("userName", DoctorApiServer.str(p, "name"));
        o.addProperty("userUrl", DoctorApiServer.str(p, "headImg"));
        o.addProperty("xyId", DoctorApiServer.str(p, "xyId"));
        o.addProperty("userAge", p.has("age") ? p.get("age").getAsInt() : 0);
        if (p.has("lmpOn")) {
            long days = DoctorApiServer.pregnancy(p, LocalDate.now());
            o.addProperty("gestationalWeek", days / 7);
            o.addProperty("weekDys", days % 7);
        }
        return o;
    }
}
