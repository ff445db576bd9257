/*
 * Stand-in replacement for the app's backend - NOT the real server. It is a small HTTPS server
 * written from what the app's callers send and read (account/activity/*, account/Utils.java,
 * account/AppUrls.java), so the app can be run and tested without the real service. Users, OTPs
 * and package assignments live in memory; the packages, features and payment gateways it knows
 * come from /backend-data.json on the class path. OTPs are "sent" by printing them to stdout and
 * keeping them for lastOtp(phone), in place of SMS and e-mail.
 *
 * Run: java -cp <classes>:<gson.jar> -Dbackend.keystore=target/backend.p12
 *        -Dbackend.storepass=changeit [-Dbackend.port=8181] backend.Backend [port]
 * The keystore is the self-signed certificate that stubs/keystore.sh makes (the build runs it).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class Backend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RND = new SecureRandom();
    private static final AtomicInteger OID_COUNTER = new AtomicInteger(RND.nextInt());
    private static final Object LOCK = new Object();
    private static final List<String> USER_TEXT_FIELDS = List.of("firstname", "lastname", "gender",
            "mobileno", "countrycode", "mobilenowithcode", "useremail", "devicetype", "deviceuniqueid",
            "devicetoken", "languagecode", "voicecode", "profilestatus", "profileimageurl");

    // Catalogue from backend-data.json.
    private static final JsonObject DATA = loadData();
    private static final Map<String, JsonObject> PACKAGES = index(DATA.getAsJsonArray("packages"));
    private static final Map<String, JsonObject> GATEWAYS = index(DATA.getAsJsonArray("paymentGateways"));
    private static final Map<String, JsonObject> FEATURES = index(DATA.getAsJsonArray("appFeatures"));
    private static final String FREE_ID = DATA.get("freePackageId").getAsString();

    // In-memory state, guarded by LOCK.
    private record Otp(String code, String phone, String email, Instant expires, int tries) {}
    private static final Map<String, JsonObject> USERS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> ASSIGNED = new HashMap<>();   // userId -> userDetail
    private static final Map<String, Otp> OTPS = new HashMap<>();              // code|phone -> otp
    private static final Map<String, Otp> VERIFIED = new HashMap<>();          // code|phone -> verified otp
    private static final Map<String, String> LAST_OTP = new HashMap<>();       // phone digits -> otp
    private static final Map<String, String> TOKENS = new HashMap<>();         // accesstoken -> userId
    private static final Set<String> TRANSACTIONS = new HashSet<>();

    private static volatile Clock clock = Clock.systemUTC();
    private static volatile Consumer<String> beforeReply = path -> {};
    private static HttpsServer server;
    private static ExecutorService pool;

    private Backend() {}

    /** An ErrorCode other than 200; httpStatus stays 200 unless the request never reached a route. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code, httpStatus;
        Fail(int code, String message) { this(code, 200, message); }
        Fail(int code, int httpStatus, String message) { super(message); this.code = code; this.httpStatus = httpStatus; }
    }

    // ------------------------------------------------------------------ lifecycle and test hooks

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8181);
        start(port);
        System.out.println("backend listening on 127.0.0.1:" + port());
    }

    public static void start() throws Exception { start(Integer.getInteger("backend.port", 8181)); }

    public static synchronized void start(int port) throws Exception {
        if (server != null) return;
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.createContext("/", Backend::handle);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        s.setExecutor(pool);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** The port actually bound (useful after start(0)), or -1 when stopped. */
    public static synchronized int port() { return server == null ? -1 : server.getAddress().getPort(); }

    /** The last OTP "sent" to this phone number (compared by digits, country code not included), or null. */
    public static String lastOtp(String phone) { synchronized (LOCK) { return LAST_OTP.get(digits(phone)); } }

    /** Forgets every user, OTP, token and assignment. */
    public static void reset() {
        synchronized (LOCK) {
            USERS.clear(); ASSIGNED.clear(); OTPS.clear(); VERIFIED.clear(); LAST_OTP.clear(); TOKENS.clear(); TRANSACTIONS.clear();
        }
        beforeReply = path -> {};
    }

    /** Runs with each request's path before it is answered (a slow network); what it throws closes the connection unanswered. */
    public static void beforeReply(Consumer<String> hook) { beforeReply = hook; }

    /** Replaces the clock used for timestamps, OTP and package expiry (e.g. Clock.offset to time-travel). */
    public static void setClock(Clock c) { clock = c; }

    /** A copy of the stored user as JSON, or null. */
    public static String userJson(String userId) {
        synchronized (LOCK) { JsonObject u = USERS.get(userId); return u == null ? null : GSON.toJson(u); }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        beforeReply.accept(path);
        JsonObject out;
        int status = 200;
        try {
            JsonObject in = "POST".equals(method) ? body(ex) : new JsonObject();
            synchronized (LOCK) { out = route(method, path, query(ex.getRequestURI().getRawQuery()), in); }
        } catch (Fail f) {
            out = reply(f.code, f.getMessage());
            status = f.httpStatus;
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = reply(500, "Internal error: " + e);
            status = 500;
        }
        System.out.println("[backend] " + method + " " + path + " -> " + out.get("ErrorCode"));
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static JsonObject route(String method, String path, Map<String, String> q, JsonObject in) {
        String prefix = "/getAssignPackageByuserId/";
        if (path.startsWith(prefix) || path.equals(prefix.substring(0, prefix.length() - 1))) {
            allow(method, "GET");
            return assignedPackage(path.length() > prefix.length() ? URLDecoder.decode(path.substring(prefix.length()), StandardCharsets.UTF_8) : "");
        }
        switch (path) {
            case "/User/keyboardLogin": allow(method, "POST"); return login(in);
            case "/User/keyboardVerifyLoginOtp": allow(method, "POST"); return verifyOtp(in);
            case "/User/keyboardRegistration": allow(method, "POST"); return register(in);
            case "/RegisterKeybardUser": allow(method, "POST"); return registerDevice(in);
            case "/keyBoardSettingUserPackageDetails": allow(method, "POST"); return packageStatus(in);
            case "/getUserAccountDetail": allow(method, "POST"); return accountDetail(in);
            case "/getDisplayPackagewithDetailById": allow(method, "GET"); return displayPackage(q.getOrDefault("id", ""));
            case "/create/assignPackge": allow(method, "POST"); return assignPackage(in);
            default: throw new Fail(404, 404, "No such endpoint: " + path);
        }
    }

    private static void allow(String method, String wanted) {
        if (!wanted.equals(method)) throw new Fail(405, 405, "Method " + method + " not allowed, use " + wanted);
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new Fail(400, "Request body must be a JSON object");
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new Fail(400, "Invalid JSON body");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject reply(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", code);
        o.addProperty("ErrorMessage", message);
        return o;
    }

    // ------------------------------------------------------------------ login, OTP, registration

    private static JsonObject login(JsonObject in) {
        String phone = digits(str(in, "phone")), code = digits(str(in, "code")), email = email(str(in, "userEmail"));
        if (phone.isEmpty() || email.isEmpty()) throw new Fail(400, "phone and userEmail are required");
        checkPhoneAndEmail(code, phone, email);
        String otp = String.format("%04d", RND.nextInt(10000));
        Instant expires = now().plus(Duration.ofMinutes(DATA.get("otpValidityMinutes").getAsLong()));
        OTPS.put(code + "|" + phone, new Otp(otp, phone, email, expires, 0));
        LAST_OTP.put(phone, otp);
        System.out.println("[backend] OTP " + otp + " sent to +" + code + " " + phone + " and " + email);
        return reply(200, "OTP sent to your phone and email");
    }

    /** A phone registered with another e-mail gives "... match ..."; an e-mail another phone registered gives "... in use". */
    private static void checkPhoneAndEmail(String code, String phone, String email) {
        JsonObject byPhone = userByPhone(code, phone);
        if (byPhone != null && !email.equals(email(str(byPhone, "useremail"))))
            throw new Fail(409, "Email does not match the one registered with this phone number");
        for (JsonObject u : USERS.values())
            if (u != byPhone && email.equals(email(str(u, "useremail"))))
                throw new Fail(409, "Email is already in use");
    }

    private static JsonObject verifyOtp(JsonObject in) {
        String phone = digits(str(in, "mobileno")), code = digits(str(in, "countrycode")), email = email(str(in, "userEmail"));
        String given = str(in, "otp"), key = code + "|" + phone;
        Otp otp = OTPS.get(key);
        if (otp == null) throw new Fail(400, "No OTP was requested for this phone number");
        if (now().isAfter(otp.expires())) { OTPS.remove(key); throw new Fail(410, "OTP has expired, please request a new one"); }
        if (!otp.code().equals(given) || !otp.email().equals(email)) {
            if (otp.tries() + 1 >= 5) OTPS.remove(key); else OTPS.put(key, new Otp(otp.code(), phone, otp.email(), otp.expires(), otp.tries() + 1));
            throw new Fail(401, otp.tries() + 1 >= 5 ? "Invalid OTP, too many attempts, please request a new one" : "Invalid OTP");
        }
        OTPS.remove(key);
        JsonObject user = userByPhone(code, phone);
        JsonObject out = reply(200, "OTP verified");
        if (user == null) {  // unknown phone: verified, the app registers next
            VERIFIED.put(key, new Otp(given, phone, email, now().plus(Duration.ofMinutes(30)), 0));
            out.add("registerUser", JsonNull.INSTANCE);
            out.addProperty("isFree", "1");
            out.addProperty("packageexpire", "0");
            return out;
        }
        String id = str(user, "_id"), ts = ts(now());
        user.addProperty("islogin", 1);
        user.addProperty("lastlogindate", ts);
        user.addProperty("loginTime", ts);
        copyIfSet(in, "keyboardDeviceId", user, "deviceuniqueid");
        copyIfSet(in, "keyboardPlatform", user, "devicetype");
        user.addProperty("updatedAt", ts);
        out.add("registerUser", user.deepCopy());
        out.addProperty("accesstoken", token(id));
        flags(out, id);
        return out;
    }

    private static JsonObject register(JsonObject in) {
        String phone = digits(str(in, "mobileno")), code = digits(str(in, "countrycode")), email = email(str(in, "useremail"));
        if (phone.isEmpty() || email.isEmpty()) throw new Fail(400, "mobileno and useremail are required");
        String key = code + "|" + phone;
        Otp v = VERIFIED.get(key);
        if (v == null || now().isAfter(v.expires()) || !v.email().equals(email))
            throw new Fail(403, "Phone number and email have not been verified with an OTP");
        checkPhoneAndEmail(code, phone, email);
        JsonObject user = userByPhone(code, phone);
        if (user == null) {
            user = newUser();
            for (String k : USER_TEXT_FIELDS) copyIfSet(in, k, user, k);
            user.addProperty("mobileno", str(in, "mobileno"));
            user.addProperty("useremail", str(in, "useremail"));
            if (str(in, "mobilenowithcode").isEmpty()) user.addProperty("mobilenowithcode", str(in, "countrycode") + str(in, "mobileno"));
            copyIfSet(in, "keyboardDeviceId", user, "deviceuniqueid");
            copyIfSet(in, "keyboardPlatform", user, "devicetype");
            copyIfSet(in, "keyboardTrackierId", user, "trackierId");
            user.addProperty("isRegistred", 1);
            user.addProperty("islogin", 1);
            USERS.put(str(user, "_id"), user);
        }
        VERIFIED.remove(key);
        String id = str(user, "_id");
        JsonObject out = reply(200, "User registered");
        out.add("registerUser", user.deepCopy());
        out.addProperty("accesstoken", token(id));
        flags(out, id);
        return out;
    }

    private static JsonObject registerDevice(JsonObject in) {
        String device = str(in, "deviceuniqueid");
        if (device.isEmpty()) throw new Fail(400, "deviceuniqueid is required");
        JsonObject user = USERS.values().stream().filter(u -> device.equals(str(u, "deviceuniqueid"))).findFirst().orElse(null);
        boolean created = user == null;
        if (created) {
            user = newUser();
            for (String k : USER_TEXT_FIELDS) copyIfSet(in, k, user, k);
            USERS.put(str(user, "_id"), user);
        } else {
            copyIfSet(in, "countrycode", user, "countrycode");
        }
        copyIfSet(in, "subscriptionId", user, "subscriptionId");
        copyIfSet(in, "trackierId", user, "trackierId");
        user.addProperty("updatedAt", ts(now()));
        String id = str(user, "_id");
        JsonObject out = reply(200, created ? "Device registered" : "Device already registered");
        out.add("registerUser", user.deepCopy());
        out.addProperty("accesstoken", token(id));
        flags(out, id);
        return out;
    }

    // ------------------------------------------------------------------ packages

    private static JsonObject packageStatus(JsonObject in) {
        String id = str(in, "userId");
        if (id.isEmpty()) throw new Fail(400, "userId is required");
        JsonObject user = USERS.get(id);
        JsonObject out = reply(200, user == null ? "User not found" : "Success");
        flags(out, id);
        if (user != null) out.add("userdata", user.deepCopy());
        return out;
    }

    private static JsonObject assignedPackage(String userId) {
        JsonObject user = requireUser(userId);
        JsonObject detail = ASSIGNED.get(userId);
        if (detail == null) {  // never bought anything: the free plan, which does not expire
            JsonObject free = PACKAGES.get(FREE_ID);
            detail = new JsonObject();
            detail.addProperty("userId", userId);
            detail.addProperty("packageId", FREE_ID);
            detail.addProperty("currency", str(free, "currency"));
            detail.add("price", free.get("price"));
            detail.add("createdAt", user.get("createdAt"));
            detail.add("updatedAt", user.get("createdAt"));
        }
        JsonObject pkg = PACKAGES.get(str(detail, "packageId"));
        JsonObject pd = new JsonObject();
        for (String k : List.of("_id", "name", "price", "currency", "packageType")) pd.add(k, pkg.get(k));
        JsonArray packages = new JsonArray();
        packages.add(pd);
        JsonArray gateways = new JsonArray();
        JsonObject gw = GATEWAYS.get(str(detail, "paymentgatwayId"));
        if (gw != null) gateways.add(gw.deepCopy());
        JsonObject apd = new JsonObject();
        apd.add("userDetail", detail.deepCopy());
        apd.add("packageDetail", packages);
        apd.add("paymentGatewayDetail", gateways);
        JsonObject out = reply(200, "Success");
        out.add("assignPackageDetail", apd);
        return out;
    }

    private static JsonObject accountDetail(JsonObject in) {
        String userId = str(in, "userId"), asked = str(in, "packageId");
        requireUser(userId);
        JsonObject detail = ASSIGNED.get(userId);
        String current = detail == null ? FREE_ID : str(detail, "packageId");
        if (!asked.isEmpty() && !PACKAGES.containsKey(asked)) throw new Fail(404, "Package not found");
        if (!asked.isEmpty() && !asked.equals(current)) throw new Fail(400, "This package is not assigned to the user");
        JsonArray service = new JsonArray();
        for (JsonElement e : PACKAGES.get(current).getAsJsonArray("features")) {
            JsonObject f = e.getAsJsonObject(), q = new JsonObject();
            q.add("appFeature", FEATURES.get(str(f, "appFeature")).deepCopy());
            q.addProperty("quantity", str(f, "quantity"));
            service.add(q);
        }
        JsonObject out = reply(200, "Success");
        out.addProperty("userId", userId);
        out.addProperty("packageId", current);
        out.addProperty("service", GSON.toJson(service));
        return out;
    }

    private static JsonObject displayPackage(String id) {
        if (id.isEmpty()) throw new Fail(400, "id is required");
        JsonObject pkg = PACKAGES.get(id);
        if (pkg == null) throw new Fail(404, "Package not found");
        JsonObject p = pkg.deepCopy();
        JsonArray features = new JsonArray();
        for (JsonElement e : pkg.getAsJsonArray("features")) {
            JsonObject f = e.getAsJsonObject(), af = FEATURES.get(str(f, "appFeature")), o = new JsonObject();
            o.add("_id", af.get("_id"));
            o.add("name", af.get("name"));
            o.addProperty("quantity", str(f, "quantity"));
            features.add(o);
        }
        p.add("features", features);
        JsonArray list = new JsonArray();
        list.add(p);
        JsonObject out = reply(200, "Success");
        out.add("getAllPackagewithDetail", list);
        return out;
    }

    private static JsonObject assignPackage(JsonObject in) {
        String userId = str(in, "userId"), packageId = str(in, "packageId"), gateway = str(in, "paymentgatwayId");
        String txn = str(in, "transactionid");
        JsonObject user = requireUser(userId);
        JsonObject pkg = PACKAGES.get(packageId);
        if (pkg == null) throw new Fail(404, "Package not found");
        if (!gateway.isEmpty() && !GATEWAYS.containsKey(gateway)) throw new Fail(404, "Payment gateway not found");
        if (!txn.isEmpty() && TRANSACTIONS.contains(txn)) throw new Fail(409, "Transaction " + txn + " has already been used");
        double price;
        try { price = str(in, "price").isEmpty() ? pkg.get("price").getAsDouble() : Double.parseDouble(str(in, "price")); }
        catch (NumberFormatException e) { throw new Fail(400, "price must be a number"); }
        boolean trial = Set.of("1", "true").contains(str(in, "isTrail").toLowerCase());
        Instant start = now();
        Instant expiry = trial ? start.plus(Duration.ofDays(DATA.get("trialDays").getAsLong()))
                : start.atZone(ZoneOffset.UTC).plusMonths(DATA.get("subscriptionMonths").getAsLong()).toInstant();
        JsonObject d = new JsonObject();
        d.addProperty("_id", objectId());
        d.addProperty("userId", userId);
        d.addProperty("packageId", packageId);
        d.addProperty("currency", str(in, "currency").isEmpty() ? str(pkg, "currency") : str(in, "currency"));
        d.addProperty("price", price);
        d.addProperty("paymentgatwayId", gateway);
        d.addProperty("transactionid", txn);
        d.addProperty("subscriptionID", str(in, "subscriptionID"));
        d.addProperty("productId", str(in, "productId"));
        d.addProperty("isTrail", trial ? 1 : 0);
        d.addProperty("expiryDate", ts(expiry));
        d.addProperty("next_billing_time", ts(expiry));
        d.addProperty("createdAt", ts(start));
        d.addProperty("updatedAt", ts(start));
        ASSIGNED.put(userId, d);
        if (!txn.isEmpty()) TRANSACTIONS.add(txn);
        boolean paid = !FREE_ID.equals(packageId);
        user.addProperty("packageInfo", paid ? 1 : 0);
        if (paid) user.addProperty("expiresOn", ts(expiry)); else user.remove("expiresOn");
        copyIfSet(in, "subscriptionID", user, "subscriptionId");
        user.addProperty("updatedAt", ts(start));
        JsonObject out = reply(200, "Package assigned successfully");
        out.add("assignPackage", d.deepCopy());
        out.add("userdata", user.deepCopy());
        flags(out, userId);
        return out;
    }

    // ------------------------------------------------------------------ helpers

    /** isFree "1" unless a paid package is assigned; packageexpire "1" when that package's expiry has passed. */
    private static void flags(JsonObject out, String userId) {
        JsonObject d = ASSIGNED.get(userId);
        boolean free = d == null || FREE_ID.equals(str(d, "packageId"));
        boolean expired = !free && Instant.parse(str(d, "expiryDate")).isBefore(now());
        out.addProperty("isFree", free ? "1" : "0");
        out.addProperty("packageexpire", expired ? "1" : "0");
    }

    private static JsonObject requireUser(String id) {
        if (id.isEmpty()) throw new Fail(400, "userId is required");
        JsonObject u = USERS.get(id);
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    private static JsonObject userByPhone(String code, String phone) {
        for (JsonObject u : USERS.values())
            if (!phone.isEmpty() && phone.equals(digits(str(u, "mobileno"))) && code.equals(digits(str(u, "countrycode")))) return u;
        return null;
    }

    private static JsonObject newUser() {
        JsonObject u = new JsonObject();
        String ts = ts(now());
        u.addProperty("_id", objectId());
        for (String k : USER_TEXT_FIELDS) u.addProperty(k, "");
        for (String k : List.of("onlinestatus", "isdelete", "islogin", "isRegistred", "roleid", "packageInfo", "isSkipUser")) u.addProperty(k, 0);
        u.addProperty("isactive", 1);
        u.addProperty("registrationDate", ts);
        u.addProperty("createdAt", ts);
        u.addProperty("updatedAt", ts);
        u.addProperty("__v", 0);
        return u;
    }

    private static String token(String userId) {
        byte[] b = new byte[32];
        RND.nextBytes(b);
        String t = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        TOKENS.put(t, userId);
        return t;
    }

    /** 24 hex chars laid out like a MongoDB ObjectId: 4-byte seconds, 5 random bytes, 3-byte counter. */
    private static String objectId() {
        byte[] r = new byte[5];
        RND.nextBytes(r);
        StringBuilder sb = new StringBuilder(String.format("%08x", now().getEpochSecond()));
        for (byte x : r) sb.append(String.format("%02x", x));
        return sb.append(String.format("%06x", OID_COUNTER.getAndIncrement() & 0xffffff)).toString();
    }

    private static void copyIfSet(JsonObject from, String key, JsonObject to, String toKey) {
        String v = str(from, key);
        if (!v.isEmpty()) to.addProperty(toKey, v);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    private static String email(String s) { return s.trim().toLowerCase(java.util.Locale.ROOT); }

    private static Instant now() { return clock.instant().truncatedTo(ChronoUnit.MILLIS); }

    private static String ts(Instant i) { return TS.format(i); }

    private static Map<String, JsonObject> index(JsonArray a) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement e : a) m.put(e.getAsJsonObject().get("_id").getAsString(), e.getAsJsonObject());
        return m;
    }

    private static JsonObject loadData() {
        try {
            String file = System.getProperty("backend.data");
            InputStream in = file != null ? Files.newInputStream(Path.of(file)) : Backend.class.getResourceAsStream("/backend-data.json");
            if (in == null) in = Files.newInputStream(Path.of("stubs/backend-data.json"));
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read backend-data.json (class path or -Dbackend.data=...)", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        Path ks = Path.of(System.getProperty("backend.keystore", "target/backend.p12"));
        String pass = System.getProperty("backend.storepass", "changeit");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { store.load(in, pass.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
