/*
 * Stand-in for the Candy platform server and the Pool server, for local runs and tests: one small
 * HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 at the port that
 * src/main/assets/sdkconf.ini's SERVER_URL names, keeping accounts, sessions, orders, purchases
 * and event reports in memory. Paths and answers follow what the client code reads.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {
    private static final String CONF = "src/main/assets/sdkconf.ini";
    private static final String PRODUCTS = "stubs/products.json";
    private static final String LOCALES = "stubs/server/locales/";
    private static final String KEFU = "service@example.com";
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private static StandInServer running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JsonObject products;
    private final byte[] sharePng;

    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, User> usersBySso = new HashMap<>();
    private final Map<String, User> usersByPoolId = new HashMap<>();
    private final Map<String, Map<String, String>> candyOrders = new HashMap<>();
    private final Map<String, Map<String, String>> poolOrders = new HashMap<>();
    private final List<String> confirmedOrders = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private int seq;

    private static class User {
        String openId;
        String poolUserId;
        String username;
        String password;
        String nickname;
        boolean guest;
        String loginKey = "";
        String token = "";
        long timestamp;
        int loginCount;
        final Map<String, String> sso = new HashMap<>();
    }

    private static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StandInServer(int port) throws IOException {
        baseUrl = "http://127.0.0.1:" + port;
        products = JsonParser.parseString(read(PRODUCTS)).getAsJsonObject();
        sharePng = png();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server at the port of sdkconf.ini's SERVER_URL (read relative to the working
     * directory, the project root); returns the running one if it is already started.
     */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer(readPort());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.out.println("[stand-in server] listening on " + running.baseUrl);
        }
        return running;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            server.stop(0);
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // region accessors for tests

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Pool event reports kept by /pool/report, oldest first; each holds data, action, t, ta, sign. */
    public synchronized List<Map<String, String>> getReports() {
        return new ArrayList<>(reports);
    }

    /** Query ids of the Candy orders whose purchase was confirmed at the notify url ("success"). */
    public synchronized List<String> getConfirmedOrders() {
        return new ArrayList<>(confirmedOrders);
    }

    /**
     * The posted params of the Candy order (/sdk/pay, login_key left out) or of the Pool order with
     * that query id, or null.
     */
    public synchronized Map<String, String> getOrder(String queryId) {
        Map<String, String> order = candyOrders.containsKey(queryId)
                ? candyOrders.get(queryId) : poolOrders.get(queryId);
        return order == null ? null : new HashMap<>(order);
    }

    /** Third-party id of sso type (google, facebook, twitter) bound to the Candy user, or null. */
    public synchronized String getBinding(String openId, String ssoType) {
        User user = usersById.get(openId);
        return user == null ? null : user.sso.get(ssoType);
    }

    // endregion

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Answer answer;
        try {
            synchronized (this) {
                answer = route(method, uri.getPath(), parse(uri.getRawQuery()), body);
            }
        } catch (RuntimeException e) {
            answer = text(500, "error: " + e);
        }
        String shown = answer.type.startsWith("image/") ? "(png " + answer.body.length + " bytes)"
                : new String(answer.body, StandardCharsets.UTF_8).replaceAll("\\s+", " ");
        if (shown.length() > 160) {
            shown = shown.substring(0, 160) + "...";
        }
        System.out.println("[stand-in server] " + method + " " + uri + " -> " + answer.status + " " + shown);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(String method, String path, Map<String, String> query, String body) {
        if ("/ta".equals(path) || path.startsWith("/ta/")) {
            return json(code(0));
        }
        if (path.startsWith("/static/")) {
            if (!"GET".equals(method)) {
                return text(405, "method not allowed");
            }
            if ("/static/share.png".equals(path)) {
                return new Answer(200, "image/png", sharePng);
            }
            String[] parts = path.split("/");
            // /static/{style}/locales/{lng}.json
            if (parts.length == 5 && "locales".equals(parts[3])
                    && ("en-US.json".equals(parts[4]) || "zh-CN.json".equals(parts[4]))) {
                return new Answer(200, "application/json; charset=utf-8",
                        read(LOCALES + parts[4]).getBytes(StandardCharsets.UTF_8));
            }
            return text(404, "not found");
        }
        boolean get = "GET".equals(method);
        Map<String, String> form = new HashMap<>(query);
        if (!get) {
            form.putAll(parse(body));
        }
        switch (path) {
            case "/sdk/location":
                return get ? location(query) : text(405, "method not allowed");
            case "/sdk/login/json":
                return get ? fastLogin(query) : text(405, "method not allowed");
            case "/sdk/login":
                return get ? text(405, "method not allowed") : login(form);
            case "/sdk/register":
                return get ? text(405, "method not allowed") : register(form);
            case "/sdk/sso/login":
                return get ? ssoLogin(query) : text(405, "method not allowed");
            case "/sdk/sso/bind":
                return get ? ssoBind(query) : text(405, "method not allowed");
            case "/sdk/pay":
                return get ? text(405, "method not allowed") : pay(form);
            case "/sdk/pay/notify":
                return get ? text(405, "method not allowed") : notifyPurchase(body);
            case "/pool/logincheck":
                return get ? text(405, "method not allowed") : poolLoginCheck(form);
            case "/pool/createorder":
                return get ? text(405, "method not allowed") : poolCreateOrder(form);
            case "/pool/report":
                return get ? text(405, "method not allowed") : poolReport(form);
            default:
                return text(404, "not found");
        }
    }

    // region Candy platform server

    private Answer location(Map<String, String> p) {
        if (empty(p.get("app_id"))) {
            return fail("app_id missing");
        }
        JsonObject match = new JsonObject();
        match.addProperty("url", baseUrl + "/area/1");
        match.addProperty("key", "area1");
        JsonObject msg = new JsonObject();
        msg.add("match", match);
        return ok(msg);
    }

    private Answer fastLogin(Map<String, String> p) {
        User user = session(p);
        if (user == null) {
            JsonObject msg = new JsonObject();
            msg.addProperty("login_key", "");
            msg.add("kefu_info", kefu());
            return ok(msg);
        }
        user.loginCount++;
        user.token = randomHex();
        user.timestamp = System.currentTimeMillis() / 1000;
        return ok(userJson(user));
    }

    private Answer login(Map<String, String> p) {
        User user = usersByName.get(p.get("username"));
        if (user == null || user.password == null) {
            return fail("user not found");
        }
        if (!user.password.equals(p.get("password"))) {
            return fail("wrong password");
        }
        return ok(userJson(newSession(user)));
    }

    private Answer register(Map<String, String> p) {
        String username = p.get("username");
        if (empty(username) || empty(p.get("password"))) {
            return fail("username and password required");
        }
        if (usersByName.containsKey(username)) {
            return fail("username already taken");
        }
        User user = newUser(username, username, "-1".equals(p.get("type")));
        user.password = p.get("password");
        return ok(userJson(newSession(user)));
    }

    private Answer ssoLogin(Map<String, String> p) {
        String thirdId = p.get("openid");
        String type = p.get("sso_type");
        if (empty(thirdId) || empty(type)) {
            return fail("openid and sso_type required");
        }
        User user = usersBySso.get(type + ":" + thirdId);
        if (user == null) {
            String name = type + "_" + thirdId;
            user = newUser(name, empty(p.get("sso_name")) ? name : p.get("sso_name"), false);
            user.sso.put(type, thirdId);
            usersBySso.put(type + ":" + thirdId, user);
        }
        return ok(userJson(newSession(user)));
    }

    private Answer ssoBind(Map<String, String> p) {
        User user = session(p);
        if (user == null) {
            return fail("invalid session");
        }
        String thirdId = p.get("openid");
        String type = p.get("sso_type");
        if (empty(thirdId) || empty(type)) {
            return fail("openid and sso_type required");
        }
        if ("unbind".equals(p.get("action"))) {
            if (!thirdId.equals(user.sso.get(type))) {
                return fail(type + " account not bound");
            }
            user.sso.remove(type);
            usersBySso.remove(type + ":" + thirdId);
            return json(code(0));
        }
        if (user.sso.containsKey(type)) {
            return fail(type + " account already bound");
        }
        if (usersBySso.containsKey(type + ":" + thirdId)) {
            return fail(type + " account used by another user");
        }
        user.sso.put(type, thirdId);
        usersBySso.put(type + ":" + thirdId, user);
        user.guest = false;
        return json(code(0));
    }

    private Answer pay(Map<String, String> p) {
        User user = session(p);
        if (user == null) {
            return fail("invalid session");
        }
        String productId = p.get("productid");
        if (empty(productId) || !products.has(productId)) {
            return fail("unknown product " + productId);
        }
        String queryId = "cq" + (++seq);
        Map<String, String> order = new LinkedHashMap<>(p);
        order.remove("login_key");
        candyOrders.put(queryId, order);
        JsonObject payParam = new JsonObject();
        payParam.addProperty("query_id", queryId);
        JsonObject msg = new JsonObject();
        msg.add("pay_param", payParam);
        return ok(msg);
    }

    private Answer notifyPurchase(String body) {
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return text(200, "fail");
        }
        // A fresh purchase names its order in query_id; a retried one only in unique_id.
        String queryId = string(purchase, "query_id");
        if (empty(queryId)) {
            queryId = string(purchase, "unique_id");
        }
        Map<String, String> order = empty(queryId) ? null : candyOrders.get(queryId);
        if (order == null || !order.get("productid").equals(string(purchase, "product_id"))) {
            return text(200, "fail");
        }
        if (!confirmedOrders.contains(queryId)) {
            confirmedOrders.add(queryId);
        }
        return text(200, "success");
    }

    // endregion

    // region Pool server

    private Answer poolLoginCheck(Map<String, String> p) {
        User user = usersById.get(p.get("openid"));
        if (user == null || empty(p.get("token")) || !p.get("token").equals(user.token)) {
            return fail("login check failed");
        }
        JsonObject data = new JsonObject();
        data.addProperty("openid", user.openId);
        data.addProperty("timestamp", String.valueOf(user.timestamp));
        data.addProperty("usertype", "candy");
        data.addProperty("sdkuserid", user.poolUserId);
        return poolOk(data);
    }

    private Answer poolCreateOrder(Map<String, String> p) {
        if (!usersByPoolId.containsKey(p.get("sdkuserid"))) {
            return fail("unknown sdkuserid");
        }
        String amount = p.get("amount");
        JsonObject list = new JsonObject();
        boolean matched = false;
        for (Map.Entry<String, JsonElement> entry : products.entrySet()) {
            JsonObject product = entry.getValue().getAsJsonObject();
            String productAmount = product.get("amount").getAsString();
            matched |= sameAmount(amount, productAmount);
            JsonObject item = new JsonObject();
            item.addProperty("amount", productAmount);
            item.addProperty("name", product.get("name").getAsString());
            list.add(entry.getKey(), item);
        }
        if (!matched) {
            return fail("no product for amount " + amount);
        }
        String queryId = "pq" + (++seq);
        poolOrders.put(queryId, new LinkedHashMap<>(p));
        JsonObject data = new JsonObject();
        data.addProperty("queryid", queryId);
        data.add("products", list);
        data.addProperty("custom", p.getOrDefault("custom", ""));
        data.addProperty("serverid", p.getOrDefault("serverid", ""));
        data.addProperty("postamount", amount);
        return poolOk(data);
    }

    private Answer poolReport(Map<String, String> p) {
        String sign = md5(String.format("action=%sdata=%st=%sta=%s%s",
                p.get("action"), p.get("data"), p.get("t"), p.get("ta"), SIGN_SALT));
        if (!sign.equals(p.get("sign"))) {
            return fail("bad sign");
        }
        Map<String, String> report = new LinkedHashMap<>();
        for (String key : new String[]{"data", "action", "t", "ta", "sign"}) {
            report.put(key, p.get(key));
        }
        reports.add(report);
        return json(code(0));
    }

    // endregion

    // region users and sessions

    private User newUser(String username, String nickname, boolean guest) {
        User user = new User();
        user.openId = String.valueOf(100000 + (++seq));
        user.poolUserId = "pool" + user.openId;
        user.username = username;
        user.nickname = nickname;
        user.guest = guest;
        usersById.put(user.openId, user);
        usersByName.put(username, user);
        usersByPoolId.put(user.poolUserId, user);
        return user;
    }

    private User newSession(User user) {
        user.loginKey = randomHex();
        user.token = randomHex();
        user.timestamp = System.currentTimeMillis() / 1000;
        user.loginCount++;
        return user;
    }

    /** The user whose kept session open_id + login_key names, or null. */
    private User session(Map<String, String> p) {
        User user = usersById.get(p.get("open_id"));
        String loginKey = p.get("login_key");
        return user != null && !empty(loginKey) && loginKey.equals(user.loginKey) ? user : null;
    }

    private JsonObject userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("open_id", user.openId);
        o.addProperty("login_key", user.loginKey);
        o.addProperty("token", user.token);
        o.addProperty("timestamp", user.timestamp);
        o.addProperty("login_count", user.loginCount);
        o.addProperty("username", user.username);
        o.addProperty("nickname", user.nickname);
        o.addProperty("is_guest", user.guest ? 1 : 0);
        o.addProperty("notify_url", baseUrl + "/sdk/pay/notify");
        o.addProperty("pay_channel_id", "1");
        o.addProperty("share_str", "#skipark");
        o.addProperty("share_pic", baseUrl + "/static/share.png");
        o.add("kefu_info", kefu());
        return o;
    }

    private JsonArray kefu() {
        JsonArray array = new JsonArray();
        array.add(KEFU);
        return array;
    }

    // endregion

    // region helpers

    private Answer ok(JsonElement msg) {
        JsonObject o = code(0);
        o.add("msg", msg);
        return json(o);
    }

    private Answer poolOk(JsonObject data) {
        JsonObject o = code(0);
        o.add("data", data);
        return json(o);
    }

    private Answer fail(String reason) {
        JsonObject o = code(1);
        o.addProperty("msg", reason);
        return json(o);
    }

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private Answer json(JsonObject o) {
        return new Answer(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Answer text(int status, String s) {
        return new Answer(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** key=value pairs joined by '&'; the client sends some values unencoded, so a bad escape is kept as is. */
    private static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int readPort() throws IOException {
        for (String line : Files.readAllLines(Paths.get(CONF), StandardCharsets.UTF_8)) {
            if (line.startsWith("SERVER_URL=")) {
                return URI.create(line.substring("SERVER_URL=".length()).trim()).getPort();
            }
        }
        throw new IOException("no SERVER_URL in " + CONF);
    }

    /** A small solid-colour PNG for share_pic. */
    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, new Color(240, 120, 160).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // endregion
}
