// Stand-in for the SDK's backend (its servers are not reachable here): a small HTTP server on 127.0.0.1 answering the
// seven calls of the shared contract. Accounts, tokens, confirmed purchases, receipts and events live in memory;
// packages come from packages.json and images from images/ next to this file (both on the classpath).
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every request runs through the synchronized serve, so handlers touch the in-memory maps one at a
 * time and need no further locking. serve merges query and form fields, dispatches on the path and
 * turns any thrown exception into a 500 that carries the exception text. A client must register
 * and then log in, because the random UUID token from login is what confirm, log, event and vip
 * require, and nothing removes a token while the server runs. confirm accepts each purchaseToken
 * once and adds the matching package's amount to the account's total. vip divides that total by
 * VIP_STEP, so 120000 topped up reads as "VIP 2". The config and vip payloads are encrypted with a
 * fresh random IV on every call, so equal answers never repeat the same ciphertext.
 */
public class BackendServer {

    private static final String CONFIG_KEY = "YOUR_AES_KEY";
    private static final String VIP_KEY = "OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=";
    private static final long VIP_STEP = 50000;

    private static class Account {
        String password;
        String email;
        String userId;
        long toppedUp;
    }

    private final HttpServer server;
    private final String base;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Set<String> confirmedPurchases = new HashSet<String>();
    private final List<String> receipts = new ArrayList<String>();
    private final List<String> events = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** Raw receipts posted to api/payment/log, oldest first. */
    public synchronized List<String> receipts() {
        return Collections.unmodifiableList(new ArrayList<String>(receipts));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(exchange, path.substring("/images/".length()));
                return;
            }
            Map<String, String> p = params(exchange);
            JSONObject answer;
            if (path.equals("/api/payment/config")) {
                answer = paymentConfig();
            } else if (path.equals("/api/payment/confirm")) {
                answer = confirm(p);
            } else if (path.equals("/api/payment/log")) {
                answer = record(p, receipts, p.get("receipt"), "logged");
            } else if (path.equals("/api/event/save")) {
                answer = record(p, events, p.get("type") + ":" + p.get("data"), "saved");
            } else if (path.equals("/api/user/register")) {
                answer = register(p);
            } else if (path.equals("/api/user/login")) {
                answer = login(p);
            } else if (path.equals("/api/user/vip")) {
                answer = vip(p);
            } else {
                send(exchange, 404, "text/plain", ("unknown path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject paymentConfig() throws Exception {
        JSONArray packages = new JSONArray();
        JSONArray source = loadPackages();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = new JSONObject(source.getJSONObject(i).toString());
            item.put("image", base + "images/" + item.getString("image"));
            packages.put(item);
        }
        JSONObject data = new JSONObject().put("packages", packages);
        return new JSONObject().put("errorCode", 0).put("data", encrypt(CONFIG_KEY, data.toString()));
    }

    private JSONObject confirm(Map<String, String> p) throws Exception {
        Account account = tokens.get(p.get("access_token"));
        if (account == null) {
            return error(1, "not signed in");
        }
        JSONObject receipt;
        try {
            receipt = new JSONObject(p.get("receipt"));
        } catch (JSONException | NullPointerException e) {
            return error(3, "receipt is not JSON");
        }
        JSONObject pack = findPackage(receipt.optString("productId"));
        String purchaseToken = receipt.optString("purchaseToken");
        if (pack == null || purchaseToken.isEmpty()) {
            return error(3, "unknown product " + receipt.optString("productId"));
        }
        if (!confirmedPurchases.add(purchaseToken)) {
            return error(2, "purchase already confirmed");
        }
        account.toppedUp += Long.parseLong(pack.getString("amount"));
        return new JSONObject().put("errorCode", 0).put("message", "Purchased " + pack.getString("name"));
    }

    private JSONObject record(Map<String, String> p, List<String> list, String entry, String message)
            throws JSONException {
        if (!tokens.containsKey(p.get("access_token"))) {
            return error(1, "not signed in");
        }
        list.add(entry);
        return new JSONObject().put("errorCode", 0).put("message", message);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String username = p.get("username");
        String password = p.get("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return new JSONObject().put("status", false).put("error_code", 1)
                    .put("message", "username and password are required");
        }
        if (accounts.containsKey(username)) {
            return new JSONObject().put("status", false).put("error_code", 1).put("message", "username is taken");
        }
        Account account = new Account();
        account.password = password;
        account.email = p.containsKey("email") ? p.get("email") : "";
        account.userId = String.valueOf(accounts.size() + 1);
        accounts.put(username, account);
        return new JSONObject().put("status", true).put("error_code", 0).put("username", username)
                .put("message", "registered");
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String username = p.get("username");
        Account account = accounts.get(username);
        if (account == null || !account.password.equals(p.get("password"))) {
            return new JSONObject().put("status", false).put("error_code", 2)
                    .put("message", "wrong username or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JSONObject data = new JSONObject().put("access_token", token).put("user_id", account.userId)
                .put("username", username).put("email", account.email);
        return new JSONObject().put("status", true).put("error_code", 0).put("data", data);
    }

    private JSONObject vip(Map<String, String> p) throws Exception {
        Account account = tokens.get(p.get("access_token"));
        if (account == null) {
            return error(1, "not signed in");
        }
        JSONObject data = new JSONObject().put("title", "VIP " + (account.toppedUp / VIP_STEP))
                .put("icon", base + "images/vip.png");
        return new JSONObject().put("errorCode", 0).put("data", encrypt(VIP_KEY, data.toString()));
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        InputStream in = name.contains("/") || name.contains("..") ? null
                : BackendServer.class.getResourceAsStream("/standin/backend/images/" + name);
        if (in == null) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", readAll(in));
    }

    private JSONObject findPackage(String packageId) throws Exception {
        JSONArray packages = loadPackages();
        for (int i = 0; i < packages.length(); i++) {
            if (packages.getJSONObject(i).getString("package_id").equals(packageId)) {
                return packages.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray loadPackages() throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("/standin/backend/packages.json");
        return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).getJSONArray("packages");
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errorCode", code).put("message", message);
    }

    /** Base64(IV + AES/CBC/PKCS5 ciphertext), key = SHA-256 of the key string. */
    private String encrypt(String keyString, String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(keyString.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** Query string and form body fields together (body wins). */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), map);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), map);
        return map;
    }

    private static void parseForm(String form, Map<String, String> map) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
