/*
 * Stands in for the app's backend server (the real one cannot be had): the in-memory state of the
 * stand-in server. It is loaded once from the seed file (stubs/server/seed.json) and then changed
 * only by the requests (register, login, check-in, coupons, cart, orders...) and by the test-only
 * hooks. Every reply of ApiHandlers is computed from it. Links into the app are written in the
 * seed as names of UrlRouter's constants and resolved from the app's class (appLink). Callers hold
 * the lock of this object (StubServer runs each request under synchronized (state)).
 */
package in.eltedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class State {

    static final long DAY = 86_400_000L;

    /** Coupon sources; QueryReward's rewardType names a source. */
    static final int SOURCE_NEW_USER = 1;
    static final int SOURCE_CHECK_IN = 2;
    static final int SOURCE_ACTIVATION_CODE = 3;
    static final int SOURCE_SYSTEM = 5;

    static final class User {
        long userId;
        String email;
        String password;
        long registerTime;
        long vipStartTime;
        long vipEndTime;
        final Set<String> tokens = new LinkedHashSet<>();
        /** Days (epoch days in the server's zone) the user checked in, with the time of each. */
        final Map<Long, Long> checkins = new LinkedHashMap<>();
        /** Third-party accounts bound to this user: loginType -> {account, nickname}. */
        final Map<Integer, String[]> bound = new LinkedHashMap<>();
        final Set<Long> readMessages = new TreeSet<>();
        final List<CartItem> cart = new ArrayList<>();
        /** Push registration ids by provider (JPUSH, FCM), from PushRegisterId. */
        final Map<String, String> pushIds = new LinkedHashMap<>();
        /** Time of the last login; 0 until the first one (UserLogin answers 119 then). */
        long lastLoginTime;
        /** The password reset code ForgetPassword issued last, and until when it holds. */
        String resetCode;
        long resetCodeExpire;
        /** Channels of the shares the user reported (Share), and app-flat entries clicked (appIds). */
        final List<Integer> shares = new ArrayList<>();
        final List<String> appFlatClicks = new ArrayList<>();
        /** Shop (ShopHandlers): favourite goods ids, stock reminders ("goodsId|propIds"), delivery
         *  addresses by id, and the gifts chosen per sales promotion (promotion id -> goods ids). */
        final Set<Long> favorites = new LinkedHashSet<>();
        final Set<String> reminders = new LinkedHashSet<>();
        final Map<Long, JsonObject> addresses = new LinkedHashMap<>();
        final Map<Long, Set<Long>> gifts = new LinkedHashMap<>();

        boolean isVip(long now) {
            return vipEndTime > now;
        }
    }

    static final class Coupon {
        long id;
        long userId;
        int source;
        long startTime;
        long expireTime;
        /** 0 unused, 1 used. */
        int used;
        long useTime;
        /** The template: title, couponType, couponValueType, giftable, sourceName, props. */
        JsonObject template;

        int couponType() {
            return template.has("couponType") ? template.get("couponType").getAsInt() : 0;
        }
    }

    static final class ActivationCode {
        String code;
        final List<String> templates = new ArrayList<>();
        long expireTime;
        long usedBy;
        long usedTime;
    }

    static final class CartItem {
        long cartId;
        long goodsId;
        long skuId;
        int count;
        String propIds;
        boolean selected;
    }

    /** A VPN credential handed out by ElteDorAuthority / FreeAuthority. */
    static final class Authority {
        String owner;
        String token;
        String encryptKey;
        long issued;
    }

    final JsonObject config;
    final ZoneId zone;
    final JsonObject couponTemplates;
    final JsonArray lines;
    final Map<String, String> ruleFiles = new LinkedHashMap<>();
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> goods = new ArrayList<>();
    final JsonArray shopBlocks;
    final JsonArray news;
    final JsonArray messages;
    final JsonObject pages;
    final JsonObject shareMessages;
    final JsonObject appFlats;
    final JsonObject ads;
    final JsonArray homeBlocks;
    /** The seed's shop section: tags, promotions, regions, freight, addresses (ShopHandlers). */
    final JsonObject shop;

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, ActivationCode> codes = new LinkedHashMap<>();
    final Map<String, Authority> authorities = new LinkedHashMap<>();
    /** Placed orders by orderId (OrderHandlers); shipping: the shop's address book and freight. */
    final Map<Long, OrderHandlers.Order> orders = new LinkedHashMap<>();
    OrderHandlers.Shipping shipping;

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private long nextCouponId = 1;
    private long nextCartId = 1;
    /** Test-only clock shift (POST /__test/clock), added to the wall clock. */
    long clockOffset;
    /** Test-only (POST /__test/vpn): no lines served, free authority refused. */
    boolean linesWithdrawn, freeAuthorityClosed;

    State(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(
                new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        config = obj(seed, "config");
        zone = ZoneId.of(config.has("timezone") ? config.get("timezone").getAsString() : "UTC");
        couponTemplates = obj(seed, "couponTemplates");
        lines = arr(seed, "lines");
        for (Map.Entry<String, JsonElement> e : obj(seed, "ruleFiles").entrySet()) {
            ruleFiles.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : arr(seed, "categories")) {
            categories.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "goods")) {
            goods.add(e.getAsJsonObject());
        }
        shopBlocks = arr(seed, "shopBlocks");
        news = arr(seed, "news");
        messages = arr(seed, "messages");
        pages = obj(seed, "pages");
        shareMessages = obj(seed, "shareMessages");
        appFlats = obj(seed, "appFlats");
        ads = obj(seed, "ads");
        homeBlocks = arr(seed, "homeBlocks");
        shop = obj(seed, "shop");

        long now = now();
        for (JsonElement e : arr(seed, "activationCodes")) {
            JsonObject o = e.getAsJsonObject();
            ActivationCode code = new ActivationCode();
            code.code = o.get("code").getAsString();
            for (JsonElement t : o.getAsJsonArray("coupons")) {
                code.templates.add(t.getAsString());
            }
            code.expireTime = now + (long) (intOf(o, "validDays", 365) * (double) DAY);
            code.usedBy = o.has("usedBy") ? o.get("usedBy").getAsLong() : 0;
            code.usedTime = code.usedBy > 0 ? now - DAY : 0;
            codes.put(code.code.toUpperCase(Locale.ROOT), code);
        }
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userId = o.get("userId").getAsLong();
            u.email = o.get("email").getAsString();
            u.password = o.get("password").getAsString();
            u.registerTime = now - intOf(o, "registeredDaysAgo", 30) * DAY;
            int vipDays = intOf(o, "vipDays", 0);
            if (vipDays > 0) {
                u.vipStartTime = now - DAY;
                u.vipEndTime = now + vipDays * DAY;
            }
            if (o.has("checkinDaysAgo")) {
                long today = epochDay(now);
                TreeSet<Long> days = new TreeSet<>();
                for (JsonElement d : o.getAsJsonArray("checkinDaysAgo")) {
                    days.add(today - d.getAsLong());
                }
                for (long day : days) {
                    u.checkins.put(day, startOfDay(day) + 9 * 3_600_000L);
                }
            }
            if (o.has("bound")) {
                for (JsonElement b : o.getAsJsonArray("bound")) {
                    JsonObject bo = b.getAsJsonObject();
                    u.bound.put(bo.get("loginType").getAsInt(), new String[]{
                            bo.get("account").getAsString(), str(bo, "nickname", "")});
                }
            }
            if (o.has("readMessages")) {
                for (JsonElement m : o.getAsJsonArray("readMessages")) {
                    u.readMessages.add(m.getAsLong());
                }
            }
            users.put(u.userId, u);
            nextUserId = Math.max(nextUserId, u.userId + 1);
            if (o.has("coupons")) {
                for (JsonElement c : o.getAsJsonArray("coupons")) {
                    JsonObject co = c.getAsJsonObject();
                    Coupon coupon = grantCoupon(u, co.get("template").getAsString(),
                            intOf(co, "source", SOURCE_SYSTEM));
                    if (intOf(co, "used", 0) == 1) {
                        coupon.used = 1;
                        coupon.useTime = now - DAY;
                    }
                    if (co.has("expiredDaysAgo")) {
                        coupon.startTime = now - 60 * DAY;
                        coupon.expireTime = now - co.get("expiredDaysAgo").getAsLong() * DAY;
                    }
                }
            }
        }
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    long epochDay(long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().toEpochDay();
    }

    long startOfDay(long epochDay) {
        return LocalDate.ofEpochDay(epochDay).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    User findByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User findByBound(int loginType, String account) {
        for (User u : users.values()) {
            String[] b = u.bound.get(loginType);
            if (b != null && b[0].equals(account)) {
                return u;
            }
        }
        return null;
    }

    User addUser(String email, String password) {
        User u = new User();
        u.userId = nextUserId++;
        u.email = email;
        u.password = password;
        u.registerTime = now();
        users.put(u.userId, u);
        return u;
    }

    /** Gives the user a coupon made from the named template of the seed; null for no template. */
    Coupon grantCoupon(User u, String templateName, int source) {
        if (!couponTemplates.has(templateName)) {
            return null;
        }
        JsonObject t = couponTemplates.getAsJsonObject(templateName);
        Coupon c = new Coupon();
        c.id = nextCouponId++;
        c.userId = u.userId;
        c.source = source;
        c.startTime = now() - 60_000L;
        c.expireTime = now() + intOf(t, "validDays", 30) * DAY;
        c.template = t;
        coupons.put(c.id, c);
        return c;
    }

    List<Coupon> couponsOf(User u) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (c.userId == u.userId) {
                list.add(c);
            }
        }
        return list;
    }

    /** Grants VIP time by the server's own rules only (used coupons, later paid orders). */
    void extendVip(User u, long millis) {
        long now = now();
        if (!u.isVip(now)) {
            u.vipStartTime = now;
            u.vipEndTime = now;
        }
        u.vipEndTime += millis;
    }

    long nextCartId() {
        return nextCartId++;
    }

    JsonObject category(long id) {
        for (JsonObject c : categories) {
            if (c.get("categoryId").getAsLong() == id) {
                return c;
            }
        }
        return null;
    }

    JsonObject rootCategory(String rootName) {
        for (JsonObject c : categories) {
            if (c.has("_rootName") && c.get("_rootName").getAsString().equals(rootName)) {
                return c;
            }
        }
        return null;
    }

    List<JsonObject> childCategories(long parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : categories) {
            if (c.has("_parentId") && c.get("_parentId").getAsLong() == parentId) {
                list.add(c);
            }
        }
        return list;
    }

    /** Whether category id is ancestorId or lies below it. */
    boolean inCategory(long id, long ancestorId) {
        JsonObject c = category(id);
        for (int depth = 0; c != null && depth < 16; depth++) {
            if (c.get("categoryId").getAsLong() == ancestorId) {
                return true;
            }
            c = c.has("_parentId") ? category(c.get("_parentId").getAsLong()) : null;
        }
        return false;
    }

    JsonObject goods(long goodsId) {
        for (JsonObject g : goods) {
            if (g.get("goodsId").getAsLong() == goodsId) {
                return g;
            }
        }
        return null;
    }

    /**
     * A copy of a seed value as the client gets it: keys starting with "_" are the server's own and
     * are left out, and strings starting with "@/" are links to this server, made absolute with
     * the base URL the request came in on.
     */
    static JsonElement publish(JsonElement e, String baseUrl) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    out.add(entry.getKey(), publish(entry.getValue(), baseUrl));
                }
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(publish(item, baseUrl));
            }
            return out;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isString() && p.getAsString().startsWith("@/")) {
            return new JsonPrimitive(baseUrl + p.getAsString().substring(2));
        }
        if (p.isString() && p.getAsString().startsWith("SCHEME_")) {
            return new JsonPrimitive(appLink(p.getAsString()));
        }
        return p;
    }

    /**
     * An app link of the seed: the name of a constant of the app's UrlRouter (e.g. SCHEME_SHOP),
     * read from the app's class, optionally followed by "+" and a part to append (for the routes
     * UrlRouter matches without a constant of their own: SCHEME_PREFIX+dailyShare).
     */
    static String appLink(String name) {
        int plus = name.indexOf('+');
        try {
            java.lang.reflect.Field f = Class.forName("in.eltedor.common.util.UrlRouter", false,
                    State.class.getClassLoader()).getDeclaredField(plus < 0 ? name : name.substring(0, plus));
            f.setAccessible(true);
            return f.get(null) + (plus < 0 ? "" : name.substring(plus + 1));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no UrlRouter link " + name, e);
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    static int intOf(JsonObject o, String key, int def) {
        return o.has(key) ? o.get(key).getAsInt() : def;
    }

    static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }
}
