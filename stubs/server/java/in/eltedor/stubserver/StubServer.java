/*
 * Stands in for the app's backend server (the real one cannot be had): a small working server on
 * 127.0.0.1 that keeps its state in memory (State, loaded from stubs/server/seed.json) and answers
 * the app's API (ApiHandlers) the way the app's client code expects:
 *   - POST <base>/<ServicePath.getPath(type)>[?gzip]: the body is the params JSON encoded by
 *     VpnUtils.encryptTextWithMode(json, gzip, 1), i.e. the app's JNI bridge
 *     in.eltedor.encryption.jni.JNI.getEncrypt; it is decoded with JNI.getDecrypt(body, gzip, 1)
 *     and the reply JSON is encoded with JNI.getEncrypt(reply, gzip, 1), so the app's classes and
 *     the native library libeltedor-jniin must be on the classpath / java.library.path. A request
 *     without a body (ApiHttpClient sends a GET for null params) has empty params. A body that
 *     cannot be decoded gets HTTP 400, an unknown path 404.
 *   - GET /rules/<file>: the rule files the lines' ruleUrl point at (plain text, as the app's
 *     ApiHttpClient.getMsg downloads them); GET /img/<name>: a small generated PNG for the images
 *     the seed links to; GET /page/news/<key>, /page/<name>: plain HTML pages for the news items
 *     and the seed's pages that the links in the data open; GET /client/welcome_guide.png: the
 *     login page's welcome image, a generated PNG like those of /img/.
 *   - GET /<ServicePath.getPath(NotifyRecommendApp)>?userId=&token=&appId=: the page an app-flat
 *     entry opens in the app's WebActivity (EngageHandlers.notifySelf): records the click and
 *     redirects to the entry's page.
 *   - TEST-ONLY hooks, called only by tests, never by the app (plain JSON, not encoded):
 *       POST /__test/clock  {"offsetMillis": n}  shifts the server's clock (e.g. to the next day for
 *                                                 check-in); replies {"now": millis}
 *       GET  /__test/user?email=<email>           the stored state of one user (VIP end, tokens,
 *                                                 check-in days, coupons, push ids, shares,
 *                                                 app-flat clicks), for assertions
 *       POST /__test/vpn  {"linesWithdrawn": b, "freeAuthorityClosed": b}  VpnLines serves no
 *                                                 lines / FreeAuthority refuses (-1) while true
 *       POST /__test/order/paid, GET /__test/order, POST /__test/module: see OrderHandlers (mark an
 *                                                 unpaid order paid, read an order, switch a module)
 *       GET  /__test/resetCode?email=<email>      {"code": the password reset code ForgetPassword
 *                                                 issued last}, as the user would read it in the mail
 *     Nothing here makes anyone VIP except the server's own rules (a used exchange coupon, from an
 *     activation code, a check-in award, a new-user reward, or an order a test marked paid).
 *   - GET /paypal/approve|return|cancel: the pages PAYPAL_CREDIT's pay data links to (OrderHandlers).
 * Usage: java -cp <app classes>:<gson>:<bcprov> -Djava.library.path=<dir of libeltedor-jniin.so>
 *        in.eltedor.stubserver.StubServer [port] [seedFile]
 * port 0 (the default) takes any free port; seedFile defaults to stubs/server/seed.json. Once it
 * listens it prints exactly one line "STUB-SERVER-PORT <n>" on stdout; it logs to stderr and runs
 * until killed. The app's CipherHelper needs AES/CBC/PKCS7Padding, which a plain JVM lacks: the
 * BouncyCastle provider (bcprov, on the test classpath through Robolectric) is registered when it
 * is on the classpath.
 */
package in.eltedor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.encryption.jni.JNI;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class StubServer {

    private static final int ENCRYPT_MODE = 1;

    private final State state;
    private final Map<String, ApiHandlers.Handler> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final OrderHandlers orders;
    private int port;

    StubServer(State state) {
        this.state = state;
        ApiHandlers api = new ApiHandlers(state);
        this.orders = new OrderHandlers(state, api);
        for (Map.Entry<UrlTypeEnum, ApiHandlers.Handler> e : api.handlers.entrySet()) {
            routes.put("/" + ServicePath.getPath(e.getKey()), e.getValue());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.setProperty("java.awt.headless", "true");
        checkCodec();
        StubServer server = new StubServer(new State(seed));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        server.port = http.getAddress().getPort();
        System.out.println("STUB-SERVER-PORT " + server.port);
        System.out.flush();
    }

    /** Registers BouncyCastle if needed and checks that the JNI codec works before listening. */
    private static void checkCodec() {
        try {
            Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Exception missing) {
            try {
                Security.addProvider((Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider")
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                System.err.println("stub server: AES/CBC/PKCS7Padding is not available; put bcprov on the classpath");
                System.exit(2);
            }
        }
        try {
            String probe = "{\"probe\":1}";
            if (!probe.equals(decode(encode(probe, false), false)) || !probe.equals(decode(encode(probe, true), true))) {
                throw new IllegalStateException("the codec does not round-trip");
            }
        } catch (Throwable t) {
            System.err.println("stub server: the app's JNI codec does not work (libeltedor-jniin on "
                    + "java.library.path? the app's classes on the classpath?): " + t);
            System.exit(2);
        }
    }

    static String encode(String text, boolean gzip) {
        return JNI.getInstance().getEncrypt(text, gzip, ENCRYPT_MODE);
    }

    static String decode(String text, boolean gzip) {
        return JNI.getInstance().getDecrypt(text, gzip, ENCRYPT_MODE);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String baseUrl = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port) + "/";
            ApiHandlers.Handler handler = routes.get(path);
            if (handler != null) {
                serveApi(ex, handler, baseUrl);
            } else if (path.equals("/" + ServicePath.getPath(UrlTypeEnum.NotifyRecommendApp))) {
                String to;
                synchronized (state) {
                    to = EngageHandlers.notifySelf(state, queryParams(ex), baseUrl);
                }
                if (to != null) {
                    ex.getResponseHeaders().set("Location", to);
                }
                send(ex, to == null ? 404 : 302, "text/plain; charset=utf-8", "");
            } else if (path.startsWith("/__test/")) {
                serveTestHook(ex, path);
            } else if (path.startsWith("/rules/") && "GET".equals(ex.getRequestMethod())) {
                String rule = state.ruleFiles.get(path.substring("/rules/".length()));
                send(ex, rule == null ? 404 : 200, "text/plain; charset=utf-8", rule == null ? "" : rule);
            } else if (path.startsWith("/img/") && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, "image/png", image(path.substring("/img/".length())));
            } else if (path.startsWith("/paypal/") && "GET".equals(ex.getRequestMethod())) {
                String page;
                synchronized (state) {
                    page = orders.paypalPage(path.substring("/paypal/".length()), queryParam(ex, "orderCode"));
                }
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "" : page);
            } else if ("/client/welcome_guide.png".equals(path) && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, "image/png", image("welcome_guide"));
            } else if (path.startsWith("/page/") && "GET".equals(ex.getRequestMethod())) {
                String page = page(path.substring("/page/".length()));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "" : page);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "");
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, ApiHandlers.Handler handler, String baseUrl) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        boolean gzip = query != null && query.contains("gzip");
        String body = read(ex.getRequestBody()).trim();
        JsonObject params = new JsonObject();
        if (!body.isEmpty()) {
            String json = decode(body, gzip);
            JsonElement parsed = null;
            try {
                parsed = json == null || json.isEmpty() ? null : JsonParser.parseString(json);
            } catch (RuntimeException e) {
                parsed = null;
            }
            if (parsed == null || !parsed.isJsonObject()) {
                System.err.println("stub server: undecodable request to " + ex.getRequestURI());
                send(ex, 400, "text/plain; charset=utf-8", "");
                return;
            }
            params = parsed.getAsJsonObject();
        }
        Reply reply;
        synchronized (state) {
            try {
                reply = handler.handle(new Req(params, baseUrl));
            } catch (Reply.Failure f) {
                reply = f.reply;
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.of(Reply.SERVER_ERROR, "server error");
            }
        }
        String json = reply.toJson();
        System.err.println("stub server: " + ex.getRequestURI().getPath() + " -> " + reply.status());
        send(ex, 200, "text/plain; charset=utf-8", encode(json, gzip));
    }

    /** TEST-ONLY: only tests call these; the app never does. */
    private void serveTestHook(HttpExchange ex, String path) throws IOException {
        JsonObject out = new JsonObject();
        int code = 200;
        synchronized (state) {
            if ("/__test/clock".equals(path) && "POST".equals(ex.getRequestMethod())) {
                JsonObject in = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
                state.clockOffset = in.get("offsetMillis").getAsLong();
                out.addProperty("now", state.now());
            } else if ("/__test/resetCode".equals(path) && "GET".equals(ex.getRequestMethod())) {
                String email = queryParam(ex, "email");
                State.User u = email == null ? null : state.findByEmail(email);
                if (u == null || u.resetCode == null) {
                    code = 404;
                } else {
                    out.addProperty("code", u.resetCode);
                }
            } else if ("/__test/vpn".equals(path) && "POST".equals(ex.getRequestMethod())) {
                JsonObject in = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
                state.linesWithdrawn = in.get("linesWithdrawn").getAsBoolean();
                state.freeAuthorityClosed = in.get("freeAuthorityClosed").getAsBoolean();
            } else if ("/__test/user".equals(path) && "GET".equals(ex.getRequestMethod())) {
                String email = queryParam(ex, "email");
                State.User u = email == null ? null : state.findByEmail(email);
                if (u == null) {
                    code = 404;
                } else {
                    out.addProperty("userId", u.userId);
                    out.addProperty("email", u.email);
                    out.addProperty("isVip", u.isVip(state.now()));
                    out.addProperty("vipEndTime", u.vipEndTime);
                    out.add("tokens", Reply.GSON.toJsonTree(u.tokens));
                    out.add("checkinDays", Reply.GSON.toJsonTree(u.checkins.keySet()));
                    out.add("pushIds", Reply.GSON.toJsonTree(u.pushIds));
                    out.add("shares", Reply.GSON.toJsonTree(u.shares));
                    out.add("appFlatClicks", Reply.GSON.toJsonTree(u.appFlatClicks));
                    com.google.gson.JsonArray coupons = new com.google.gson.JsonArray();
                    for (State.Coupon c : state.couponsOf(u)) {
                        JsonObject co = new JsonObject();
                        co.addProperty("id", c.id);
                        co.addProperty("couponType", c.couponType());
                        co.addProperty("source", c.source);
                        co.addProperty("used", c.used);
                        coupons.add(co);
                    }
                    out.add("coupons", coupons);
                }
            } else if (path.startsWith("/__test/order") || "/__test/module".equals(path)) {
                String body = "POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : "";
                JsonObject reply = orders.testHook(path, ex.getRequestMethod(),
                        body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(),
                        queryParam(ex, "orderCode"));
                code = reply == null ? 404 : 200;
                out = reply == null ? out : reply;
            } else {
                code = 404;
            }
        }
        send(ex, code, "application/json; charset=utf-8", Reply.GSON.toJson(out));
    }

    private static Map<String, String> queryParams(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String queryParam(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A plain HTML page: news/<uniquekey> for a news item, else <name> of the seed's pages. */
    private String page(String name) {
        synchronized (state) {
            if (name.startsWith("news/")) {
                for (JsonElement e : state.news) {
                    JsonObject n = e.getAsJsonObject();
                    if (name.substring("news/".length()).equals(State.str(n, "uniquekey", null))) {
                        return html(State.str(n, "title", ""), State.str(n, "author_name", "") + " "
                                + State.str(n, "date", ""), State.str(n, "_content", ""));
                    }
                }
            } else if (state.pages.has(name)) {
                JsonObject p = state.pages.getAsJsonObject(name);
                return html(State.str(p, "title", ""), "", State.str(p, "body", ""));
            }
        }
        return null;
    }

    private static String html(String title, String line, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(line) + "</p><p>" + escape(body) + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 96x96 PNG in a colour taken from the name, so each linked image is a distinct picture. */
    private byte[] image(String name) throws IOException {
        synchronized (images) {
            byte[] png = images.get(name);
            if (png == null) {
                BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                Color color = new Color(0x404040 | (name.hashCode() & 0xbfbfbf));
                for (int y = 0; y < 96; y++) {
                    for (int x = 0; x < 96; x++) {
                        img.setRGB(x, y, (x < 4 || y < 4 || x > 91 || y > 91) ? 0xffffff : color.getRGB());
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                images.put(name, png);
            }
            return png;
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
