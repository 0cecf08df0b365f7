// Stands in for the sign-in/sync server (api.example) that AuthClient talks to: POST /registrator/, POST /sync/, GET /files/.
package com.galmelor.pointer.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts live in memory. A login with a new e-mail creates an unconfirmed account (-2) and a
 * confirmation code, which an operator reads with {@link #confirmationCode}; register_confirm with
 * that code makes it await payment (-1); only {@link #activate} makes it activated (0). Sessions
 * (46 characters) are issued at login and checked at every sync; only activated accounts get their
 * devices, projects, tracks and the update listed.
 */
public class AuthServer {
    private static final class Account {
        final byte[] salt = random(16);
        byte[] hash;
        int state = -2;
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String session;
        String token;
        final Map<Integer, String> devices = new HashMap<>();
        final List<JSONObject> projects = new ArrayList<>();
        final List<JSONObject> tracks = new ArrayList<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JSONObject update;
    private int lastId = 0;

    private AuthServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AuthServer start() throws IOException {
        return new AuthServer();
    }

    /** The value for the app's key_auth_server_url preference. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Operator: the code "sent" to a new account, or null. */
    public synchronized String confirmationCode(String login) {
        final Account a = accounts.get(login.toLowerCase());
        return null == a ? null : a.code;
    }

    /** Operator: payment received, the account is activated. */
    public synchronized void activate(String login) {
        accounts.get(login.toLowerCase()).state = 0;
    }

    /** Operator: a track recorded on another device of the account. */
    public synchronized void addTrack(String login, String deviceName, String fileName, byte[] data) throws JSONException {
        final Account a = accounts.get(login.toLowerCase());
        int deviceId = a.devices.entrySet().stream().filter(e -> e.getValue().equals(deviceName))
                .mapToInt(Map.Entry::getKey).findFirst().orElse(-1);
        if (-1 == deviceId) {
            a.devices.put(deviceId = ++lastId, deviceName);
        }
        a.tracks.add(new JSONObject().put("name", fileName).put("device_name", deviceName)
                .put("filename", fileName).put("url", putFile(fileName, data)).put("id", ++lastId)
                .put("device_id", deviceId).put("date", System.currentTimeMillis()).put("checksum", sha256(data)));
    }

    /** Operator: an app update for activated accounts. */
    public synchronized void setUpdate(String version, String description, String name, byte[] apk) throws JSONException {
        update = new JSONObject().put("url", putFile(name, apk)).put("version", version)
                .put("description", description).put("checksum", sha256(apk)).put("name", name);
    }

    private String putFile(String name, byte[] data) {
        final String path = "/files/" + Base64.getUrlEncoder().withoutPadding().encodeToString(random(12)) + "/" + name;
        files.put(path, data);
        return baseUrl() + path;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod()) && files.containsKey(path)) {
                send(ex, 200, "application/octet-stream", files.get(path));
                return;
            }
            final JSONObject in = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            final JSONObject out;
            if ("POST".equals(ex.getRequestMethod()) && "/registrator/".equals(path)) {
                out = login(in);
            } else if ("POST".equals(ex.getRequestMethod()) && "/sync/".equals(path)) {
                out = sync(in);
            } else {
                send(ex, 404, "application/json", reply(-5, "not found").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 400, "application/json", ("{\"status\":-5,\"message\":\"bad request\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject login(JSONObject in) throws JSONException {
        final String email = in.getString("email").toLowerCase();
        Account a = accounts.get(email);
        if (null == a) {
            if (!"login".equals(in.getString("func"))) {
                return reply(-3, "unknown account");
            }
            a = new Account();
            a.hash = hash(in.getString("pass"), a.salt);
            accounts.put(email, a);
            return reply(-2, "account created, the confirmation code was sent to " + email);
        }
        if (!MessageDigest.isEqual(a.hash, hash(in.getString("pass"), a.salt))) {
            return reply(-3, "wrong e-mail or password");
        }
        if (-2 == a.state) {
            if (!"register_confirm".equals(in.getString("func")) || !a.code.equals(in.optString("reg_code"))) {
                return reply(-2, "confirmation code required");
            }
            a.state = -1;
        }
        a.session = Base64.getUrlEncoder().withoutPadding().encodeToString(random(34));
        a.token = 0 == a.state ? Base64.getUrlEncoder().withoutPadding().encodeToString(random(34)) : null;
        return reply(a.state, 0 == a.state ? "full version activated" : "awaiting payment")
                .put("session", a.session).put("token", a.token);
    }

    private JSONObject sync(JSONObject in) throws JSONException {
        final Account a = accounts.get(in.getString("email").toLowerCase());
        if (null == a) {
            return reply(-3, "unknown account");
        }
        final boolean sessionOk = in.has("session") ? in.getString("session").equals(a.session)
                : null != a.token && a.token.equals(in.optString("token"));
        if (!sessionOk || null == a.session) {
            return reply(-4, "session expired, please sign in again");
        }
        if (0 != a.state) {
            return reply(a.state, "").put("session", a.session);
        }
        if (null == a.token) {
            a.token = Base64.getUrlEncoder().withoutPadding().encodeToString(random(34));
        }
        int deviceId = in.optInt("device_id", -1);
        if (!a.devices.containsKey(deviceId)) {
            a.devices.put(deviceId = ++lastId, "Device " + (a.devices.size() + 1));
        }
        final JSONArray devices = new JSONArray();
        for (Map.Entry<Integer, String> d : a.devices.entrySet()) {
            devices.put(new JSONObject().put("id", d.getKey()).put("name", d.getValue()));
        }
        final JSONArray projects = new JSONArray();
        for (JSONObject p : a.projects) {
            if (p.getInt("parent_id") == in.optInt("parent_id", -1)) projects.put(p);
        }
        final JSONArray tracks = new JSONArray();
        final int knownTrackId = in.optInt("last_track_id", 0);
        int lastTrackId = knownTrackId;
        for (JSONObject t : a.tracks) {
            if (t.getInt("id") > knownTrackId) tracks.put(t);
            lastTrackId = Math.max(lastTrackId, t.getInt("id"));
        }
        final JSONObject out = reply(0, "").put("session", a.session).put("token", a.token)
                .put("device_id", deviceId).put("multidevices", a.devices.size()).put("last_track_id", lastTrackId)
                .put("devices", devices).put("projects", projects).put("tracks", tracks);
        return null == update ? out : out.put("update", update);
    }

    private static JSONObject reply(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] random(int n) {
        final byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** Salted SHA-256 of the password. */
    private static byte[] hash(String password, byte[] salt) {
        final MessageDigest md = digest();
        md.update(salt);
        return md.digest(password.getBytes(StandardCharsets.UTF_8));
    }

    /** Lower-case hex SHA-256, as the client compares it. */
    public static String sha256(byte[] data) {
        final StringBuilder sb = new StringBuilder();
        for (byte b : digest().digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
