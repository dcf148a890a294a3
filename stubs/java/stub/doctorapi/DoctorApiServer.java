// Stand-in for the doctor-api server the app talks to (Constant.Server, under /doctor-api): a small HTTP server on
// 127.0.0.1 whose state lives in memory, loaded from a seed file (stubs/doctor-api-seed.json, or the system property
// doctor.api.seed). Every reply is computed from that state and the request, in the envelope
// {"success","code","message","data"}: "000000" success, "SYS_000106" unknown or expired appId. AES bodies use the
// scheme of com.bridarix.net.AESOperator, keyed by the MD5 hex of the code the server issued.
// Seed: arrays of objects; a member "xDaysAgo": n is turned at load into "xOn": the date n days before today.
// Codes it would send by SMS are printed and kept per phone (smsCode). Each area class beside it (TextMsgPaths,
// ConsultPaths, ReportPaths, WarningPaths, SugarPaths, VideoPaths) adds its paths through handle(path, handler).
package stub.doctorapi;

import com.bridarix.net.AESOperator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class DoctorApiServer {
    public static final String ROOT = "/doctor-api";
    public static final String OK = "000000";
    public static final String EXPIRED = "SYS_000106";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Answers one path with the whole reply body: JSON text (a String) or a file's bytes (a byte[]). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A request: path below /doctor-api, tail (the part after a handler path that ends in "/"), headers, body (also as bytes). */
    public static class Req {
        public final String method, path, tail, body;
        public final Headers headers;
        public final byte[] bytes;

        Req(String method, String path, String tail, Headers headers, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.tail = tail;
            this.headers = headers;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty body is {}. */
        public JsonObject json() {
            return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        public String appId() {
            String a = headers.getFirst("appId");
            return a == null ? "" : a;
        }
    }

    /** 0 picks a free port at the first start; a restart after stop() keeps the port. */
    private int requestedPort;
    private final JsonObject state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** appId → {phone, AES key}; a phone holds one appId at a time, issuing a new one expires the old. */
    private final Map<String, String[]> appIds = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public DoctorApiServer(int port) throws IOException {
        this(port, new File(System.getProperty("doctor.api.seed", "stubs/doctor-api-seed.json")));
    }

    public DoctorApiServer(int port, File seed) throws IOException {
        requestedPort = port;
        try (Reader in = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> e : state.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement o : e.getValue().getAsJsonArray()) {
                    resolveDays(o.getAsJsonObject());
                }
            }
        }
        handle("/doctor/account/appId_v1", this::appIdV1);
        handle("/doctor/account/login", this::login);
        handle("/doctor/account/register/getCaptcha", this::registerCaptcha);
        handle("/doctor/account/register", this::register);
        handle("/base/area/list", r -> ok(list("areas")));
        handle("/hospital/list", this::hospitals);
        handle("/doctor/account/modifyPassword/getCaptcha", this::sendCaptcha);
        handle("/doctor/account/modifyPassword", this::modifyPassword);
        handle("/doctor/account/appId/getCaptcha", this::sendCaptcha);
        handle("/doctor/account/appId", this::appId);
        handle("/doctor/account/loginout", r -> doctor(r) == null || appIds.remove(r.appId()) == null ? expired() : ok(null));
        handle("/homepage/count/get", this::homeCount);
        handle("/personalCenter/count/get", this::centerCount);
        handle("/advice/callNumber/", this::callNumber);
        File files = new File(seed.getAbsoluteFile().getParentFile(), "doctor-api-files");
        handle("/files/", r -> { // the pictures the records name
            File file = new File(files, r.tail);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : fail("SYS_000404", "文件不存在");
        });
        VideoPaths.register(this);
        WarningPaths.register(this);
        ReportPaths.register(this);
        TextMsgPaths.register(this);
        SugarPaths.register(this);
        ConsultPaths.register(this);
    }

    private static void resolveDays(JsonObject o) {
        for (String k : new ArrayList<>(o.keySet())) {
            if (k.endsWith("DaysAgo")) {
                long days = o.remove(k).getAsLong();
                o.addProperty(k.substring(0, k.length() - 7) + "On", LocalDate.now().minusDays(days).toString());
            }
        }
    }

    /** Adds or replaces the handler of a path; a path ending in "/" takes every path one level below it. */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public DoctorApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.createContext(ROOT, this::serve);
        server.start();
        requestedPort = port();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The root the app's Constant.Server takes, e.g. http://127.0.0.1:8080/doctor-api. */
    public String url() {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    /** The last code sent by SMS to this phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The live state: the seed's collections as changed by the requests. Lock on this server while using it. */
    public JsonObject state() {
        return state;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String path = ex.getRequestURI().getPath().substring(ROOT.length());
        Object out;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String tail = "";
            Handler h = handlers.get(path);
            if (h == null && path.lastIndexOf('/') > 0) {
                int i = path.lastIndexOf('/');
                h = handlers.get(path.substring(0, i + 1));
                tail = path.substring(i + 1);
            }
            if (h == null) {
                status = 404;
                out = fail("SYS_000404", "接口不存在");
            } else {
                synchronized (this) {
                    out = h.handle(new Req(ex.getRequestMethod(), path, tail, ex.getRequestHeaders(), body));
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            status = 400;
            out = fail("SYS_000400", "请求参数错误");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = fail("SYS_000500", String.valueOf(e));
        }
        System.out.println("[doctor-api] " + ex.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = out instanceof byte[] ? (byte[]) out : ((String) out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream" : "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- envelope and state helpers, for these handlers and the area classes' ----

    public static String envelope(boolean success, String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return GSON.toJson(o);
    }

    public static String ok(JsonElement data) {
        return envelope(true, OK, "成功", data);
    }

    public static String fail(String code, String message) {
        return envelope(false, code, message, null);
    }

    /** Laid out as {"success":false,"code":"SYS_000106",...}: LoginActivity reads the code at a fixed offset. */
    public static String expired() {
        return fail(EXPIRED, "appId已失效");
    }

    /** The rows of the page the request's pageNum and pageSize (defaultSize when absent) ask for. */
    public static JsonArray page(List<JsonObject> rows, JsonObject request, int defaultSize) {
        int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : defaultSize;
        int from = Math.max(0, (request.has("pageNum") ? request.get("pageNum").getAsInt() : 1) - 1) * size;
        JsonArray out = new JsonArray();
        for (JsonObject o : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
            out.add(o);
        }
        return out;
    }

    /** ok(page(...)) with the envelope's allCount, pageCount and pageNum beside the data. */
    public static String countedPage(List<JsonObject> rows, JsonObject request, int defaultSize) {
        int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : defaultSize;
        JsonObject out = JsonParser.parseString(ok(page(rows, request, defaultSize))).getAsJsonObject();
        out.addProperty("allCount", rows.size());
        out.addProperty("pageCount", (rows.size() + size - 1) / size);
        out.addProperty("pageNum", request.has("pageNum") ? request.get("pageNum").getAsInt() : 1);
        return out.toString();
    }

    /** Days of pregnancy of the patient (from her lmpOn) on that day. */
    public static long pregnancy(JsonObject patient, LocalDate on) {
        return ChronoUnit.DAYS.between(LocalDate.parse(str(patient, "lmpOn")), on);
    }

    /** A chart point [x, y], as the records' curves send them. */
    public static JsonArray pair(double x, double y) {
        JsonArray p = new JsonArray();
        p.add(x);
        p.add(y);
        return p;
    }

    /** The samples as an 8 kHz, 8-bit mono WAV file (the recordings the records name). */
    public static byte[] wav(byte[] samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length).put(samples);
        return b.array();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public JsonArray list(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The first object of the collection whose key has this value, or null. */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The doctor the request's appId belongs to, or null when the appId is unknown or expired. */
    public JsonObject doctor(Req r) {
        String[] a = appIds.get(r.appId());
        return a == null ? null : find("doctors", "phone", a[0]);
    }

    /** The AES key of the request's appId, or null when the appId is unknown or expired. */
    public String key(Req r) {
        String[] a = appIds.get(r.appId());
        return a == null ? null : a[1];
    }

    public static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String sendSms(String phone) {
        String code = newCode();
        smsCodes.put(phone, code);
        System.out.println("[doctor-api] SMS to " + phone + ": code " + code);
        return code;
    }

    private String issueAppId(String phone, String key) {
        appIds.values().removeIf(a -> a[0].equals(phone));
        String appId = UUID.randomUUID().toString().replace("-", "");
        appIds.put(appId, new String[]{phone, key});
        return appId;
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    // ---- sign-in paths ----

    private String appIdV1(Req r) throws Exception {
        JsonObject j = r.json();
        JsonObject d = find("doctors", "phone", str(j, "account"));
        if (d == null || !str(d, "password").equals(str(j, "password"))) {
            return fail("DOC_000001", "账号或密码错误");
        }
        String captcha = newCode();
        JsonObject data = new JsonObject();
        data.addProperty("appId", issueAppId(str(d, "phone"), md5(captcha)));
        data.addProperty("captcha", captcha);
        return ok(data);
    }

    /** Body and reply (except an expired appId) are AES text under the appId's key. */
    private String login(Req r) {
        String[] a = appIds.get(r.appId());
        String plain = a == null ? null : AESOperator.decrypt(r.body, a[1]);
        if (plain == null) {
            return expired();
        }
        JsonObject j = JsonParser.parseString(plain).getAsJsonObject();
        if (!a[0].equals(str(j, "account"))) {
            return expired();
        }
        JsonObject d = find("doctors", "phone", a[0]);
        if (d == null || !str(d, "password").equals(str(j, "password"))) {
            return AESOperator.encrypt(fail("DOC_000001", "账号或密码错误"), a[1]);
        }
        JsonObject data = new JsonObject();
        data.addProperty("docId", str(d, "docId"));
        data.addProperty("name", str(d, "name"));
        data.addProperty("headImg", str(d, "headImg"));
        return AESOperator.encrypt(envelope(true, OK, "登录成功", data), a[1]);
    }

    /** The app fills the code in from the reply's data. */
    private String registerCaptcha(Req r) {
        String phone = str(r.json(), "phone");
        if (!isPhone(phone)) {
            return fail("DOC_000002", "手机号码格式不正确");
        }
        if (find("doctors", "phone", phone) != null) {
            return fail("DOC_000003", "该手机号已注册");
        }
        return ok(new JsonPrimitive(sendSms(phone)));
    }

    /** captcha, hosCode and password are AES text under MD5(code); phone is plain. */
    private String register(Req r) throws Exception {
        JsonObject j = r.json();
        String phone = str(j, "phone");
        String code = smsCodes.get(phone);
        if (code == null) {
            return fail("DOC_000004", "验证码已失效，请重新获取");
        }
        String key = md5(code);
        if (!code.equals(AESOperator.decrypt(str(j, "captcha"), key))) {
            return fail("DOC_000005", "验证码错误");
        }
        if (find("doctors", "phone", phone) != null) {
            return fail("DOC_000003", "该手机号已注册");
        }
        String hosCode = AESOperator.decrypt(str(j, "hosCode"), key);
        if (hosCode == null || find("hospitals", "hosCode", hosCode) == null) {
            return fail("DOC_000006", "医院不存在");
        }
        String password = AESOperator.decrypt(str(j, "password"), key);
        if (password == null || password.isEmpty()) {
            return fail("DOC_000007", "密码不能为空");
        }
        JsonObject d = new JsonObject();
        d.addProperty("docId", String.format("D%04d", list("doctors").size() + 1));
        d.addProperty("phone", phone);
        d.addProperty("password", password);
        d.addProperty("name", phone);
        d.addProperty("headImg", "");
        d.addProperty("hosCode", hosCode);
        list("doctors").add(d);
        smsCodes.remove(phone);
        return ok(new JsonPrimitive(issueAppId(phone, key)));
    }

    private String hospitals(Req r) {
        String baseNo = str(r.json(), "baseNo");
        JsonArray data = new JsonArray();
        for (JsonElement e : list("hospitals")) {
            JsonObject h = e.getAsJsonObject();
            if (str(h, "baseNo").equals(baseNo)) {
                JsonObject o = new JsonObject();
                o.addProperty("baseNo", baseNo);
                o.addProperty("hosName", str(h, "hosName"));
                o.addProperty("hosCode", str(h, "hosCode"));
                data.add(o);
            }
        }
        return ok(data);
    }

    /** Code for a registered phone: modifyPassword and appId recovery. */
    private String sendCaptcha(Req r) {
        String phone = str(r.json(), "phone");
        if (find("doctors", "phone", phone) == null) {
            return fail("DOC_000008", "该手机号未注册");
        }
        sendSms(phone);
        return ok(null);
    }

    /** captcha and password are AES text under MD5(code); the reply's data is a new appId under that key. */
    private String modifyPassword(Req r) throws Exception {
        JsonObject j = r.json();
        String phone = str(j, "account");
        String[] a = appIds.get(r.appId());
        if (a == null || !a[0].equals(phone)) {
            return expired();
        }
        String code = smsCodes.get(phone);
        if (code == null) {
            return fail("DOC_000004", "验证码已失效，请重新获取");
        }
        String key = md5(code);
        if (!code.equals(AESOperator.decrypt(str(j, "captcha"), key))) {
            return fail("DOC_000005", "验证码错误");
        }
        String password = AESOperator.decrypt(str(j, "password"), key);
        if (password == null || password.isEmpty()) {
            return fail("DOC_000007", "密码不能为空");
        }
        find("doctors", "phone", phone).addProperty("password", password);
        smsCodes.remove(phone);
        return ok(new JsonPrimitive(issueAppId(phone, key)));
    }

    /** The code is plain; the new appId's key is MD5(code). */
    private String appId(Req r) throws Exception {
        JsonObject j = r.json();
        String phone = str(j, "phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(str(j, "captcha")) || find("doctors", "phone", phone) == null) {
            return fail("DOC_000005", "验证码错误");
        }
        smsCodes.remove(phone);
        return ok(new JsonPrimitive(issueAppId(phone, md5(code))));
    }

    /** The cusIds of the doctor's patients. */
    public Set<String> patients(JsonObject doctor) {
        Set<String> out = new HashSet<>();
        for (JsonElement e : list("patients")) {
            if (str(e.getAsJsonObject(), "docId").equals(str(doctor, "docId"))) {
                out.add(str(e.getAsJsonObject(), "cusId"));
            }
        }
        return out;
    }

    /** The records of the collection that belong to the doctor's patients and pass the test, in seed order. */
    public List<JsonObject> records(JsonObject doctor, String name, Predicate<JsonObject> test) {
        Set<String> patients = patients(doctor);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (patients.contains(str(o, "cusId")) && test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** How many records of the collection (sessions, reports) belong to the doctor's patients and pass the test. */
    private int count(JsonObject doctor, String name, Predicate<JsonObject> test) {
        return records(doctor, name, test).size();
    }

    /** {customer, report, advice}: patients, reports waiting to be read, consultations waiting for a reply. */
    private String homeCount(Req r) {
        JsonObject d = doctor(r);
        if (d == null) {
            return expired();
        }
        JsonObject data = new JsonObject();
        data.addProperty("customer", patients(d).size());
        data.addProperty("report", count(d, "reports", o -> str(o, "status").equals("0")));
        data.addProperty("advice", count(d, "sessions", o -> str(o, "status").equals("0")));
        return ok(data);
    }

    /** {adviceMonth, adviceTotal, reportMonth, reportTotal}: consultations replied and reports read, this month and ever. */
    private String centerCount(Req r) {
        JsonObject d = doctor(r);
        if (d == null) {
            return expired();
        }
        String month = YearMonth.now().toString();
        JsonObject data = new JsonObject();
        data.addProperty("adviceMonth", count(d, "sessions", o -> str(o, "repliedOn").startsWith(month)));
        data.addProperty("adviceTotal", count(d, "sessions", o -> !str(o, "repliedOn").isEmpty()));
        data.addProperty("reportMonth", count(d, "reports", o -> str(o, "readOn").startsWith(month)));
        data.addProperty("reportTotal", count(d, "reports", o -> !str(o, "readOn").isEmpty()));
        return ok(data);
    }

    /** Keeps the doctor's video-call number (the path's last segment). */
    private String callNumber(Req r) {
        JsonObject d = doctor(r);
        if (d == null) {
            return expired();
        }
        if (r.tail.isEmpty()) {
            return fail("SYS_000400", "请求参数错误");
        }
        d.addProperty("callNumber", r.tail);
        return ok(null);
    }
}
