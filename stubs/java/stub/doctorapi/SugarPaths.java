// Part of the doctor-api stand-in (DoctorApiServer): the blood-sugar paths. Blood-sugar users are the patients with
// "xtOn" (the day they began measuring), "age" and "lmpOn" (the first day of pregnancy). Their readings are
// "xtReadings" {id, cusId, jcsjd 0..7, data, dateOn, time "HH:mm", memo}, their control ranges "xtControls"
// {cusId, type 0..4, start, end}. A reading's status (0 normal, 1 low, 2 high) is computed from the range of its
// slot's type, or the default range while none is stored.
package stub.doctorapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static stub.doctorapi.DoctorApiServer.expired;
import static stub.doctorapi.DoctorApiServer.fail;
import static stub.doctorapi.DoctorApiServer.ok;
import static stub.doctorapi.DoctorApiServer.str;

public class SugarPaths {
    /** A user whose last reading is this many days old (or who has none) is listed as untested, status 3. */
    private static final int UNTESTED_DAYS = 3;
    /** Range type of each measurement slot: before meals 0, after meals 1, before sleep 2, early morning 3. */
    private static final int[] TYPE_OF_SLOT = {0, 1, 0, 1, 0, 1, 2, 3};
    /** The control screen's default ranges, by type 0..4. */
    private static final double[][] DEFAULTS = {{3.3, 5.3}, {3.3, 6.7}, {3.3, 5.3}, {3.3, 5.3}, {3.3, 5.3}};

    static void register(DoctorApiServer s) {
        s.handle("/test/xt/customer/list", r -> customerList(s, r));
        s.handle("/test/xt/list", r -> detail(s, r));
        s.handle("/test/xt/control/list", r -> controlList(s, r));
        s.handle("/test/xt/control/save", r -> controlSave(s, r));
    }

    /** The user's readings, newest day first, slots in order within a day. */
    private static List<JsonObject> readings(DoctorApiServer s, String cusId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("xtReadings")) {
            if (str(e.getAsJsonObject(), "cusId").equals(cusId)) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "dateOn")).reversed()
                .thenComparing(o -> o.get("jcsjd").getAsInt()));
        return out;
    }

    /** {start, end} of the user's range of this type. */
    private static double[] range(DoctorApiServer s, String cusId, int type) {
        for (JsonElement e : s.list("xtControls")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "cusId").equals(cusId) && c.get("type").getAsInt() == type) {
                return new double[]{c.get("start").getAsDouble(), c.get("end").getAsDouble()};
            }
        }
        return DEFAULTS[type];
    }

    private static int status(DoctorApiServer s, JsonObject reading) {
        double[] range = range(s, str(reading, "cusId"), TYPE_OF_SLOT[reading.get("jcsjd").getAsInt()]);
        double value = reading.get("data").getAsDouble();
        return value < range[0] ? 1 : value > range[1] ? 2 : 0;
    }

    /** {pageNum, pageSize, queryMap:{status 1 abnormal | 2 normal | 3 untested, userType 1 the doctor's | 2 all}}. */
    private static String customerList(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject j = r.json();
        JsonObject query = j.getAsJsonObject("queryMap");
        int status = query.get("status").getAsInt();
        Set<String> mine = s.patients(d);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.list("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("xtOn") && (query.get("userType").getAsInt() == 2 || mine.contains(str(p, "cusId")))) {
                JsonObject row = userRow(s, p);
                if (row.get("status").getAsInt() == status) {
                    rows.add(row);
                }
            }
        }
        return DoctorApiServer.countedPage(rows, j, 10);
    }

    /** A list row: the latest reading (by day and time) sets the status, or the days without one make it untested. */
    private static JsonObject userRow(DoctorApiServer s, JsonObject p) {
        List<JsonObject> readings = readings(s, str(p, "cusId"));
        JsonObject last = null;
        for (JsonObject o : readings) {
            if (last == null || (str(o, "dateOn") + str(o, "time")).compareTo(str(last, "dateOn") + str(last, "time")) > 0) {
                last = o;
            }
        }
        LocalDate since = LocalDate.parse(last == null ? str(p, "xtOn") : str(last, "dateOn"));
        long untested = ChronoUnit.DAYS.between(since, LocalDate.now());
        JsonObject row = new JsonObject();
        row.addProperty("cusId", str(p, "cusId"));
        row.addProperty("name", str(p, "name"));
        row.addProperty("untestDays", untested);
        row.addProperty("status", last == null || untested >= UNTESTED_DAYS ? 3 : status(s, last) == 0 ? 2 : 1);
        if (last != null) {
            JsonObject lastData = new JsonObject();
            lastData.add("value", last.get("data"));
            lastData.add("jcsjd", last.get("jcsjd"));
            lastData.addProperty("jcsj", str(last, "dateOn") + " " + str(last, "time"));
            row.add("lastData", lastData);
        }
        return row;
    }

    /** {id: cusId} → the user's header figures and readings. */
    private static String detail(DoctorApiServer s, DoctorApiServer.Req r) {
        if (s.doctor(r) == null) {
            return expired();
        }
        JsonObject p = s.find("patients", "cusId", str(r.json(), "id"));
        if (p == null || !p.has("xtOn")) {
            return fail("XT_000001", "用户不存在");
        }
        long pregnant = DoctorApiServer.pregnancy(p, LocalDate.now());
        int[] counts = new int[3];
        JsonArray datas = new JsonArray();
        for (JsonObject o : readings(s, str(p, "cusId"))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", str(o, "id"));
            item.add("jcsjd", o.get("jcsjd"));
            item.add("data", o.get("data"));
            item.addProperty("dateTime", str(o, "time"));
            item.addProperty("date", LocalDate.parse(str(o, "dateOn")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            item.addProperty("status", status(s, o));
            item.addProperty("memo", str(o, "memo"));
            counts[status(s, o)]++;
            datas.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cusName", str(p, "name"));
        data.add("age", p.get("age"));
        data.addProperty("weekOfYz", pregnant / 7);
        data.addProperty("dayOfYz", pregnant % 7);
        data.addProperty("total", datas.size());
        data.addProperty("normal", counts[0]);
        data.addProperty("low", counts[1]);
        data.addProperty("high", counts[2]);
        data.addProperty("controlRate", datas.size() == 0 ? 0 : counts[0] * 100 / datas.size());
        data.add("datas", datas);
        return ok(data);
    }

    /** {id: cusId} → the user's stored ranges [{type, start, end}] by type. */
    private static String controlList(DoctorApiServer s, DoctorApiServer.Req r) {
        if (s.doctor(r) == null) {
            return expired();
        }
        String cusId = str(r.json(), "id");
        List<JsonObject> ranges = new ArrayList<>();
        for (JsonElement e : s.list("xtControls")) {
            if (str(e.getAsJsonObject(), "cusId").equals(cusId)) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.remove("cusId");
                ranges.add(item);
            }
        }
        ranges.sort(Comparator.comparingInt(o -> o.get("type").getAsInt()));
        JsonArray data = new JsonArray();
        ranges.forEach(data::add);
        return ok(data);
    }

    /** {cusId, datas:[{type, start, end}]} replaces the user's ranges; values are kept to one decimal as picked. */
    private static String controlSave(DoctorApiServer s, DoctorApiServer.Req r) {
        if (s.doctor(r) == null) {
            return expired();
        }
        JsonObject j = r.json();
        String cusId = str(j, "cusId");
        if (s.find("patients", "cusId", cusId) == null) {
            return fail("XT_000001", "用户不存在");
        }
        for (Iterator<JsonElement> it = s.list("xtControls").iterator(); it.hasNext(); ) {
            if (str(it.next().getAsJsonObject(), "cusId").equals(cusId)) {
                it.remove();
            }
        }
        for (JsonElement e : j.getAsJsonArray("datas")) {
            JsonObject c = new JsonObject();
            c.addProperty("cusId", cusId);
            c.add("type", e.getAsJsonObject().get("type"));
            c.addProperty("start", Math.round(e.getAsJsonObject().get("start").getAsDouble() * 10) / 10.0);
            c.addProperty("end", Math.round(e.getAsJsonObject().get("end").getAsDouble() * 10) / 10.0);
            s.list("xtControls").add(c);
        }
        return ok(null);
    }
}
