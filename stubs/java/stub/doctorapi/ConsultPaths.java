// Part of the doctor-api stand-in (DoctorApiServer): the consultation paths. A consultation is a "sessions" record
// (sessionId, cusId, status "0" waiting for a reply / "1" replied / "2" ended, repliedOn, lockedBy: the docId viewing
// it); its messages are "messages" records (msgId, sessionId, fromType 1 patient / 2 doctor, msgType 1 text /
// 2 picture "filePath;fileSmallPath" / 3 voice, msg, msgLength, sentOn, at, read: seen by the doctor, reported:
// acknowledged by the doctor's app). Uploads are "files" records (path, base64 data) served under /file/advice/.
// A patient's message comes in through patientSends.
package stub.doctorapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static stub.doctorapi.DoctorApiServer.envelope;
import static stub.doctorapi.DoctorApiServer.expired;
import static stub.doctorapi.DoctorApiServer.fail;
import static stub.doctorapi.DoctorApiServer.ok;
import static stub.doctorapi.DoctorApiServer.str;

public class ConsultPaths {
    private static final String FILES = "/file/advice/";

    static void register(DoctorApiServer s) {
        s.handle("/advice/session/list", r -> sessionList(s, r));
        s.handle("/advice/session/lock", r -> lock(s, r, true));
        s.handle("/advice/session/unlock", r -> lock(s, r, false));
        s.handle("/advice/session/status", r -> withSession(s, r, str(r.json(), "id"), c -> ok(new JsonPrimitive(status(c)))));
        s.handle("/advice/msg/list", r -> withSession(s, r, str(r.json(), "id"), c -> ok(messages(s, c, false))));
        s.handle("/advice/msg/load", r -> withSession(s, r, str(r.json(), "id"), c -> ok(messages(s, c, true))));
        s.handle("/advice/msg/report", r -> report(s, r));
        s.handle("/advice/msg/send", r -> send(s, r));
        s.handle("/advice/updateMsgStatus/", r -> withSession(s, r, r.tail, c -> markRead(s, c)));
        s.handle("/file/upload", r -> upload(s, r));
        s.handle(FILES, r -> {
            JsonObject f = s.find("files", "path", "advice/" + r.tail);
            return f == null ? fail("SYS_000404", "文件不存在") : Base64.getDecoder().decode(str(f, "data"));
        });
    }

    /**
     * A patient's message in a consultation, as the patient's app would send it: the consultation (made for cusId,
     * waiting for a reply, if there is none with this id) waits for the doctor's reply again unless it has ended.
     * Returns the message's id.
     */
    public static String patientSends(DoctorApiServer s, String cusId, String sessionId, String text) {
        synchronized (s) {
            JsonObject c = s.find("sessions", "sessionId", sessionId);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("sessionId", sessionId);
                c.addProperty("cusId", cusId);
                s.list("sessions").add(c);
            }
            if (!str(c, "status").equals("2")) {
                c.addProperty("status", "0");
            }
            return addMessage(s, c, 1, 1, text, 0).get("msgId").getAsString();
        }
    }

    private interface SessionReply {
        String reply(JsonObject session) throws Exception;
    }

    /** Runs the reply for one of the signed-in doctor's consultations. */
    private static String withSession(DoctorApiServer s, DoctorApiServer.Req r, String sessionId, SessionReply reply) throws Exception {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject c = s.find("sessions", "sessionId", sessionId);
        if (c == null || !s.patients(d).contains(str(c, "cusId"))) {
            return fail("ADV_000001", "会话不存在");
        }
        return reply.reply(c);
    }

    private static int status(JsonObject session) {
        return Integer.parseInt(str(session, "status"));
    }

    private static List<JsonObject> messagesOf(DoctorApiServer s, JsonObject session) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("messages")) {
            if (str(e.getAsJsonObject(), "sessionId").equals(str(session, "sessionId"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static String msgTime(JsonObject m) {
        return str(m, "sentOn") + " " + str(m, "at");
    }

    /** Pictures and voice are stored as paths below /file/; the app gets them as full URLs. */
    private static String fullMsg(DoctorApiServer s, JsonObject m) {
        if (m.get("msgType").getAsInt() == 1) {
            return str(m, "msg");
        }
        StringBuilder out = new StringBuilder();
        for (String part : str(m, "msg").split(";")) {
            out.append(out.length() > 0 ? ";" : "").append(s.url()).append("/file/").append(part);
        }
        return out.toString();
    }

    /** The doctor's consultations, newest message first, one page: {"pageNum":n,"pageSize":m}. */
    private static String sessionList(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject j = r.json();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : s.records(d, "sessions", o -> true)) {
            rows.add(row(s, c));
        }
        rows.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        return DoctorApiServer.countedPage(rows, j, 10);
    }

    /** One row of the list: the patient, the first text as title, every message, the last one's id and time, the unread count. */
    private static JsonObject row(DoctorApiServer s, JsonObject c) {
        JsonObject p = s.find("patients", "cusId", str(c, "cusId"));
        JsonObject o = new JsonObject();
        o.addProperty("sessionId", str(c, "sessionId"));
        o.addProperty("status", status(c));
        o.addProperty("cusName", str(p, "name"));
        o.addProperty("photo", str(p, "photo"));
        o.addProperty("title", "");
        o.addProperty("time", "");
        int count = 0;
        JsonArray msgs = new JsonArray();
        for (JsonObject m : messagesOf(s, c)) {
            if (m.get("msgType").getAsInt() == 1 && str(o, "title").isEmpty()) {
                o.addProperty("title", str(m, "msg"));
            }
            count += m.get("fromType").getAsInt() == 1 && !m.get("read").getAsBoolean() ? 1 : 0;
            JsonObject msg = new JsonObject();
            msg.addProperty("msgType", m.get("msgType").getAsInt());
            msg.addProperty("msg", fullMsg(s, m));
            msg.addProperty("msgLength", m.get("msgLength").getAsInt());
            msgs.add(msg);
            o.addProperty("msgId", str(m, "msgId"));
            o.addProperty("time", msgTime(m).substring(0, 16));
        }
        o.addProperty("count", count);
        o.add("msgs", msgs);
        return o;
    }

    /** The consultation's messages, in order; onlyNew: the patient's not yet acknowledged. */
    private static JsonArray messages(DoctorApiServer s, JsonObject c, boolean onlyNew) {
        JsonObject p = s.find("patients", "cusId", str(c, "cusId"));
        JsonObject doctor = s.find("doctors", "docId", str(p, "docId"));
        JsonArray out = new JsonArray();
        for (JsonObject m : messagesOf(s, c)) {
            boolean fromPatient = m.get("fromType").getAsInt() == 1;
            if (onlyNew && (!fromPatient || m.get("reported").getAsBoolean())) {
                continue;
            }
            JsonObject from = fromPatient ? p : s.find("doctors", "docId", str(m, "docId"));
            JsonObject to = fromPatient ? doctor : p;
            JsonObject o = new JsonObject();
            o.addProperty("msgId", str(m, "msgId"));
            o.addProperty("sessionId", str(c, "sessionId"));
            o.addProperty("sessionState", status(c));
            o.addProperty("msgType", m.get("msgType").getAsInt());
            o.addProperty("msg", fullMsg(s, m));
            o.addProperty("msgLength", m.get("msgLength").getAsInt());
            o.addProperty("msgTime", msgTime(m));
            o.addProperty("time", LocalDateTime.parse(msgTime(m).replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            o.addProperty("msgStatus", m.get("read").getAsBoolean() ? 1 : 0);
            o.addProperty("msgFromType", fromPatient ? 1 : 2);
            o.addProperty("msgFrom", fromPatient ? str(p, "cusId") : str(from, "docId"));
            o.addProperty("msgFromName", str(from, "name"));
            if (!str(from, fromPatient ? "photo" : "headImg").isEmpty()) {
                o.addProperty("msgFromHeaderSmall", str(from, fromPatient ? "photo" : "headImg"));
            }
            o.addProperty("msgToType", fromPatient ? 2 : 1);
            o.addProperty("msgTo", fromPatient ? str(to, "docId") : str(p, "cusId"));
            o.addProperty("msgToName", str(to, "name"));
            out.add(o);
        }
        return out;
    }

    /**
     * {"id":sessionId}: lock takes the consultation for this doctor unless another doctor holds it; unlock lets go.
     * Any doctor may take any consultation (the list shows a doctor those of his own patients).
     */
    private static String lock(DoctorApiServer s, DoctorApiServer.Req r, boolean take) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject c = s.find("sessions", "sessionId", str(r.json(), "id"));
        if (c == null) {
            return fail("ADV_000001", "会话不存在");
        }
        String holder = str(c, "lockedBy");
        if (!holder.isEmpty() && !holder.equals(str(d, "docId"))) {
            return take ? envelope(false, "ADV_000002", "该会话正在被其他医生查看", null) : ok(null);
        }
        if (take) {
            c.addProperty("lockedBy", str(d, "docId"));
        } else {
            c.remove("lockedBy");
        }
        return ok(null);
    }

    /** {"id":"m1,m2,"}: the doctor's app has these messages. */
    private static String report(DoctorApiServer s, DoctorApiServer.Req r) {
        JsonObject d = s.doctor(r);
        if (d == null) {
            return expired();
        }
        List<String> ids = Arrays.asList(str(r.json(), "id").split(","));
        Set<String> patients = s.patients(d);
        for (JsonElement e : s.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject c = s.find("sessions", "sessionId", str(m, "sessionId"));
            if (ids.contains(str(m, "msgId")) && patients.contains(str(c, "cusId"))) {
                m.addProperty("reported", true);
            }
        }
        return ok(null);
    }

    private static String markRead(DoctorApiServer s, JsonObject c) {
        for (JsonObject m : messagesOf(s, c)) {
            m.addProperty("read", true);
        }
        return ok(null);
    }

    /**
     * {"sessionId","type","msg","length"}: the doctor's reply; the consultation counts as replied today. Without a
     * sessionId the message to the patient "cusId" starts a new consultation.
     */
    private static String send(DoctorApiServer s, DoctorApiServer.Req r) throws Exception {
        JsonObject j = r.json();
        String id = str(j, "sessionId");
        if (id.isEmpty() && s.doctor(r) != null && s.patients(s.doctor(r)).contains(str(j, "cusId"))) {
            id = "S" + UUID.randomUUID().toString().substring(0, 8);
            JsonObject c = new JsonObject();
            c.addProperty("sessionId", id);
            c.addProperty("cusId", str(j, "cusId"));
            s.list("sessions").add(c);
        }
        return withSession(s, r, id, c -> {
            JsonObject m = addMessage(s, c, 2, j.get("type").getAsInt(), str(j, "msg"), j.has("length") ? j.get("length").getAsInt() : 0);
            m.addProperty("docId", str(s.doctor(r), "docId"));
            m.addProperty("reported", true);
            c.addProperty("status", "1");
            c.addProperty("repliedOn", LocalDate.now().toString());
            return ok(new JsonPrimitive(str(c, "sessionId")));
        });
    }

    private static JsonObject addMessage(DoctorApiServer s, JsonObject c, int fromType, int msgType, String msg, int length) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", String.format("M%04d", s.list("messages").size() + 1));
        m.addProperty("sessionId", str(c, "sessionId"));
        m.addProperty("fromType", fromType);
        m.addProperty("msgType", msgType);
        m.addProperty("msg", msg);
        m.addProperty("msgLength", length);
        m.addProperty("sentOn", LocalDate.now().toString());
        m.addProperty("at", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        m.addProperty("read", fromType == 2);
        m.addProperty("reported", false);
        s.list("messages").add(m);
        return m;
    }

    /** Multipart: the part "file" is kept under forder/; the reply names it as a path and as a full URL. */
    private static String upload(DoctorApiServer s, DoctorApiServer.Req r) {
        if (s.doctor(r) == null) {
            return expired();
        }
        String type = r.headers.getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String all = new String(r.bytes, StandardCharsets.ISO_8859_1);
        String folder = "advice";
        String name = null;
        byte[] data = null;
        for (String part : all.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.length() - 2);
            if (headers.contains("name=\"forder\"")) {
                folder = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } else if (headers.contains("name=\"file\"")) {
                String file = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                name = UUID.randomUUID().toString().replace("-", "") + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : "");
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (data == null) {
            return fail("SYS_000400", "请求参数错误");
        }
        JsonObject f = new JsonObject();
        f.addProperty("path", folder + "/" + name);
        f.addProperty("data", Base64.getEncoder().encodeToString(data));
        s.list("files").add(f);
        JsonObject out = new JsonObject();
        out.addProperty("filePath", str(f, "path"));
        out.addProperty("fileSmallPath", str(f, "path"));
        out.addProperty("fullFilePath", s.url() + "/file/" + str(f, "path"));
        out.addProperty("fullFileSmallPath", s.url() + "/file/" + str(f, "path"));
        return ok(out);
    }
}
