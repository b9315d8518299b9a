/*
 * Stands in for the app's backend server (the real one cannot be had): one handler per URL type
 * (ServicePath.UrlTypeEnum; the path of each is ServicePath.getPath(type), so it is always the
 * path the app posts to). Every reply is computed from State; nothing is canned.
 *
 * URL types served (params the app sends -> what the reply carries):
 *   Register          openId(email), password, loginType 4 -> adds the user, gives the seed's
 *                     new-user coupons; -1 for a bad email, a short password or a taken email
 *   UserLogin         openId, password, loginType, mac, time, verify -> checks verify (the JNI
 *                     verify code of mac|time) and the stored password (type 4) or a bound
 *                     third-party account (types 2/5/6/7); issues a token; fields userId, token,
 *                     openId, loginType, isVip, vipStartTime, vipEndTime, lastCheckInTime;
 *                     -1 for an unknown account or an unbound third-party one, 0 for a wrong
 *                     password, 119 (with the fields) for the first login of a user holding an
 *                     unused new-user reward
 *   Logout            userId, token -> revokes the token
 *   Refresh           userId, token -> the user's current fields (as login, same token)
 *   ClientConf        os -> the seed's client config + VIPGoodsCategoryIds of the VIP root
 *   ModuleControl     -> fields.open: the seed's list of switched-on modules
 *   ShareMsg          shareType 1/2/3 [userId, token] -> ShareMsgData fields.info for the type,
 *                     {userId} in links filled with the caller's id (0 without a token: a guest)
 *   VpnLines          os, clientVersion, lang -> fields.lines (none while withdrawn),
 *                     ruleUrl/defaultRuleUrl pointing at this server's /rules/<file>
 *   ElteDorAuthority  userId, token -> VIP users only: authKey (the VPN SDK's encrypted connect
 *                     params), token, flowLimit, flowCurrent, expireTime; -1 when not VIP
 *   FreeAuthority     mac -> authKey, token, flowLimit for the free lines; -1 while closed
 *   AppFlat           position [userId, token] -> fields.appInfo of the position (VIP users do not
 *                     get entries marked for free users only)
 *   AppFlatList       positions -> fields: [{position, appInfo}] (no caller in the app yet)
 *   AdDetail          position [userId, token] -> fields.ad: [the ad unit of the position], empty
 *                     for a position without ads (VIP users do not get units for free users only)
 *   HomeBlock         -> fields: the seed's home blocks (no caller in the app yet)
 *   CheckIn           userId, token -> records today (server zone); 1, or 303 with a coupon when
 *                     the run of days reaches the seed's awardCheckins; 0 when already checked in;
 *                     fields nextCheckinMillis, continuousCheckins, awardCheckins
 *   CheckInHistory    userId, token, monthAgo -> msg: the award rule; fields checkins (that
 *                     month), continuousCheckins, awardCheckins, nextCheckinMillis, lastCheckInTime
 *   RootCategory      rootCategoryName -> fields.rootCategoryId
 *   CategoryList      parentCategoryId, page, pageSize -> fields.categorys, page, total
 *   GoodsList         categoryId, page, pageSize -> fields.goods on sale in the category or its
 *                     subcategories, page, total
 *   ShopHome          -> fields.blocks built from the seed's shop blocks over the catalogue
 *   FindNews          type, page, size -> fields.data (news of the channel), page
 *   MyMessage         [userId, token], page, pageSize -> fields.list (public + own messages, read
 *                     flag per user), page, total
 *   CountUnread       userId, token -> fields.unread
 *   ReadMessage       userId, token, messageId(s) -> marks read; fields.unread
 *   CouponList        userId, token, couponType, couponStatus, lastId, pageSize -> fields.coupons,
 *                     total
 *   QueryReward       userId, token, rewardType -> fields.coupons: the user's unused coupons of
 *                     that source (1 new user, 2 check-in)
 *   Convert           userId, token, activeSn -> an unused, unexpired seed activation code gives
 *                     its coupons; fields.coupons
 *   UseCoupon         userId, token, couponId -> an exchange coupon (couponType 3) adds its
 *                     props.content days of VIP; fields isVip, vipStartTime, vipEndTime
 *   PayResource       userId, token -> fields.payMetadata and the seed's stand-in pay SDK keys
 *                     (clientId, publishKey, appId, googlePublicKey); the SDKs fail offline
 *   PlaceOrder, SelectSalesPromotion, CouponsCashSelect, PayOrder, PayCurrency, PayVerify,
 *   OrderList, OrderDetail, OrderCancel, QuerySubscription: see OrderHandlers
 *   CartList          userId, token -> fields.cart (groups per promotion, gifts: ShopHandlers)
 *   CartSave          userId, token, cartItems -> adds to the cart (stock checked); fields.amount
 *   BoundList         userId, token -> fields.bound (email + bound third-party accounts)
 *   BindAccount       userId, token, openId, loginType, nickname -> binds a third-party account
 *   PushRegisterId    userId, token, pushProvider, registid -> stores the user's push id
 * The account jobs of the Me page (forgot/change password, change/bind email, unbind) are in
 * AccountHandlers.
 * GiveCouponGift and Share (coupons given as gifts, shares) are in EngageHandlers.
 * The shop's types (tag goods, goods detail, favourites, reminders, cart update/remove, addresses,
 * regions, freight, logistics) are served by ShopHandlers.
 * Not served yet (answered 404): version check, probe and the rest; add a handler here and one
 * line in register().
 */
package in.eltedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.encryption.jni.JNI;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ApiHandlers {

    interface Handler {
        Reply handle(Req r) throws Reply.Failure;
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final int EMAIL_LOGIN = 4;

    private final State state;
    final Map<UrlTypeEnum, Handler> handlers = new EnumMap<>(UrlTypeEnum.class);

    ApiHandlers(State state) {
        this.state = state;
        register();
    }

    private void register() {
        handlers.put(UrlTypeEnum.Register, this::register);
        handlers.put(UrlTypeEnum.UserLogin, this::login);
        handlers.put(UrlTypeEnum.Logout, this::logout);
        handlers.put(UrlTypeEnum.Refresh, this::refresh);
        handlers.put(UrlTypeEnum.ClientConf, this::clientConf);
        handlers.put(UrlTypeEnum.ModuleControl, this::moduleControl);
        handlers.put(UrlTypeEnum.ShareMsg, this::shareMsg);
        handlers.put(UrlTypeEnum.VpnLines, this::vpnLines);
        handlers.put(UrlTypeEnum.ElteDorAuthority, this::authority);
        handlers.put(UrlTypeEnum.FreeAuthority, this::freeAuthority);
        handlers.put(UrlTypeEnum.AppFlat, this::appFlat);
        handlers.put(UrlTypeEnum.AppFlatList, this::appFlatList);
        handlers.put(UrlTypeEnum.AdDetail, this::adDetail);
        handlers.put(UrlTypeEnum.HomeBlock, this::homeBlock);
        handlers.put(UrlTypeEnum.CheckIn, this::checkIn);
        handlers.put(UrlTypeEnum.CheckInHistory, this::checkInHistory);
        handlers.put(UrlTypeEnum.RootCategory, this::rootCategory);
        handlers.put(UrlTypeEnum.CategoryList, this::categoryList);
        handlers.put(UrlTypeEnum.GoodsList, this::goodsList);
        handlers.put(UrlTypeEnum.ShopHome, this::shopHome);
        handlers.put(UrlTypeEnum.FindNews, this::findNews);
        handlers.put(UrlTypeEnum.MyMessage, this::myMessage);
        handlers.put(UrlTypeEnum.CountUnread, this::countUnread);
        handlers.put(UrlTypeEnum.ReadMessage, this::readMessage);
        handlers.put(UrlTypeEnum.CouponList, this::couponList);
        handlers.put(UrlTypeEnum.QueryReward, this::queryReward);
        handlers.put(UrlTypeEnum.Convert, this::convert);
        handlers.put(UrlTypeEnum.UseCoupon, this::useCoupon);
        handlers.put(UrlTypeEnum.PayResource, this::payResource);
        handlers.put(UrlTypeEnum.CartList, this::cartList);
        handlers.put(UrlTypeEnum.CartSave, this::cartSave);
        handlers.put(UrlTypeEnum.BoundList, this::boundList);
        handlers.put(UrlTypeEnum.BindAccount, this::bindAccount);
        handlers.put(UrlTypeEnum.PushRegisterId, this::pushRegisterId);
        new OrderHandlers(state, this).register(handlers);
        new AccountHandlers(state, this).register(handlers);
        new EngageHandlers(state, this).register(handlers);
        new ShopHandlers(state, this).register(handlers);
    }

    // ------------------------------------------------------------------ session

    /**
     * The caller's user from userId + token. A request with neither is anonymous (null, or -5 when
     * the type needs a user); a wrong or revoked token is always -5.
     */
    State.User user(Req r, boolean required) throws Reply.Failure {
        long userId = r.lng("userId", 0);
        String token = r.str("token");
        if (userId <= 0 && token.isEmpty()) {
            if (required) {
                throw new Reply.Failure(Reply.TOKEN_INVALID, r.text("请先登录", "Please log in first"));
            }
            return null;
        }
        State.User u = state.users.get(userId);
        if (u == null || token.isEmpty() || !u.tokens.contains(token)) {
            throw new Reply.Failure(Reply.TOKEN_INVALID,
                    r.text("登录已失效，请重新登录", "Your login has expired, please log in again"));
        }
        return u;
    }

    private JsonObject userFields(State.User u, String token, int loginType, String openId) {
        long now = state.now();
        JsonObject f = new JsonObject();
        f.addProperty("userId", u.userId);
        if (token != null) {
            f.addProperty("token", token);
        }
        f.addProperty("openId", openId);
        f.addProperty("loginType", loginType);
        f.addProperty("isVip", u.isVip(now));
        f.addProperty("vipStartTime", u.vipStartTime);
        f.addProperty("vipEndTime", u.vipEndTime);
        f.addProperty("lastCheckInTime", lastCheckIn(u));
        String[] qq = u.bound.get(2);
        if (qq != null) {
            JsonObject nick = new JsonObject();
            nick.addProperty("QQ", qq[1]);
            f.add("nickName", nick);
        }
        return f;
    }

    private static Reply withFields(Reply reply, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            reply.put(e.getKey(), e.getValue());
        }
        return reply;
    }

    // ------------------------------------------------------------------ account

    private Reply register(Req r) throws Reply.Failure {
        String email = r.str("openId").trim();
        String password = r.str("password");
        if (r.integer("loginType", EMAIL_LOGIN) != EMAIL_LOGIN) {
            return Reply.of(Reply.FAILED, r.text("不支持的注册方式", "This way of registering is not supported"));
        }
        if (!EMAIL.matcher(email).matches()) {
            return Reply.of(Reply.FAILED, r.text("请输入有效的邮箱", "Please enter a valid email"));
        }
        if (password.length() < 6) {
            return Reply.of(Reply.FAILED, r.text("密码至少6位", "The password needs at least 6 characters"));
        }
        if (state.findByEmail(email) != null) {
            return Reply.of(Reply.FAILED, r.text("该邮箱已注册", "This email is already registered"));
        }
        State.User u = state.addUser(email, password);
        for (JsonElement t : State.arr(state.config, "newUserCoupons")) {
            state.grantCoupon(u, t.getAsString(), State.SOURCE_NEW_USER);
        }
        return Reply.ok().msg(r.text("注册成功", "Registered")).put("userId", u.userId);
    }

    private Reply login(Req r) throws Reply.Failure {
        String expected = JNI.getInstance().getVerifyCode(r.str("mac"), r.str("time"));
        if (!r.str("verify").equals(expected)) {
            return Reply.of(Reply.FAILED, r.text("请求校验失败", "The request could not be verified"));
        }
        int loginType = r.integer("loginType", EMAIL_LOGIN);
        String openId = r.str("openId").trim();
        State.User u;
        if (loginType == EMAIL_LOGIN) {
            u = state.findByEmail(openId);
            if (u == null) {
                return Reply.of(Reply.FAILED, r.text("该账号不存在", "No account with this email"));
            }
            if (!u.password.equals(r.str("password"))) {
                // 0: the status BaseActivity's re-login reads as a wrong password
                return Reply.of(Reply.WRONG_PASSWORD, r.text("密码错误", "Wrong password"));
            }
            openId = u.email;
        } else {
            u = state.findByBound(loginType, openId);
            if (u == null) {
                return Reply.of(Reply.FAILED, r.text("该账号尚未绑定", "This account is not bound yet"));
            }
        }
        String token = state.newToken();
        u.tokens.add(token);
        // 119: the first login of a user who holds an unused new-user reward (LoginActivity then
        // queries it with QueryReward and shows it)
        boolean reward = u.lastLoginTime == 0 && hasNewUserReward(u);
        u.lastLoginTime = state.now();
        return withFields(reward ? Reply.of(Reply.NEW_USER_REWARD, r.text("登录成功", "Logged in"))
                : Reply.ok().msg(r.text("登录成功", "Logged in")), userFields(u, token, loginType, openId));
    }

    private boolean hasNewUserReward(State.User u) {
        for (State.Coupon c : state.couponsOf(u)) {
            if (c.source == State.SOURCE_NEW_USER && c.used == 0 && c.expireTime > state.now()) {
                return true;
            }
        }
        return false;
    }

    private Reply logout(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        u.tokens.remove(r.str("token"));
        return Reply.ok().msg(r.text("已退出登录", "Logged out"));
    }

    private Reply refresh(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        return withFields(Reply.ok(), userFields(u, r.str("token"), EMAIL_LOGIN, u.email));
    }

    private Reply boundList(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        JsonArray list = new JsonArray();
        list.add(bound(EMAIL_LOGIN, u.email, ""));
        for (Map.Entry<Integer, String[]> b : u.bound.entrySet()) {
            list.add(bound(b.getKey(), b.getValue()[0], b.getValue()[1]));
        }
        return Reply.ok().put("bound", list);
    }

    private static JsonObject bound(int loginType, String account, String nickname) {
        JsonObject o = new JsonObject();
        o.addProperty("loginType", loginType);
        o.addProperty("account", account);
        o.addProperty("nickname", nickname);
        return o;
    }

    private Reply bindAccount(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        int loginType = r.integer("loginType", 0);
        String openId = r.str("openId");
        if (loginType == EMAIL_LOGIN || loginType <= 0 || openId.isEmpty()) {
            return Reply.of(Reply.FAILED, r.text("绑定参数错误", "Nothing to bind"));
        }
        State.User other = state.findByBound(loginType, openId);
        if (other != null && other != u) {
            return Reply.of(Reply.FAILED, r.text("该账号已绑定其他用户", "This account is bound to another user"));
        }
        u.bound.put(loginType, new String[]{openId, r.str("nickname")});
        return Reply.ok().msg(r.text("绑定成功", "Bound"));
    }

    private Reply pushRegisterId(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        if (r.str("registid").isEmpty()) {
            return Reply.of(Reply.FAILED, r.text("缺少推送ID", "No push id"));
        }
        u.pushIds.put(r.str("pushProvider").toUpperCase(java.util.Locale.ROOT), r.str("registid"));
        return Reply.ok();
    }

    // ------------------------------------------------------------------ client

    private Reply clientConf(Req r) {
        Reply reply = withFields(Reply.ok(),
                State.publish(State.obj(state.config, "clientConf"), r.baseUrl).getAsJsonObject());
        StringBuilder vipCategories = new StringBuilder();
        JsonObject vipRoot = state.rootCategory("SpeedinVIP");
        if (vipRoot != null) {
            for (JsonObject c : state.childCategories(vipRoot.get("categoryId").getAsLong())) {
                if (vipCategories.length() > 0) {
                    vipCategories.append('|');
                }
                vipCategories.append(c.get("categoryId").getAsLong());
            }
        }
        return reply.put("VIPGoodsCategoryIds", vipCategories.toString());
    }

    private Reply moduleControl(Req r) {
        return Reply.ok().put("open", State.arr(state.config, "moduleOpen"));
    }

    private Reply shareMsg(Req r) throws Reply.Failure {
        // guests send a placeholder userId and no token (InviteFriendWebActivity)
        State.User u = r.str("token").isEmpty() ? null : user(r, false);
        String type = String.valueOf(r.integer("shareType", 1));
        JsonArray info = new JsonArray();
        for (JsonElement e : State.arr(state.shareMessages, type)) {
            JsonObject item = State.publish(e, r.baseUrl).getAsJsonObject();
            if (item.has("url")) {
                item.addProperty("url", item.get("url").getAsString()
                        .replace("{userId}", String.valueOf(u == null ? 0 : u.userId)));
            }
            info.add(item);
        }
        return Reply.ok().put("info", info);
    }

    // ------------------------------------------------------------------ VPN

    private Reply vpnLines(Req r) {
        String defaultRule = State.str(state.config, "defaultRuleFile", "");
        JsonArray lines = new JsonArray();
        for (JsonElement e : state.linesWithdrawn ? new JsonArray() : state.lines) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject line = State.publish(seed, r.baseUrl).getAsJsonObject();
            if (seed.has("_ruleFile")) {
                line.addProperty("ruleUrl", r.baseUrl + "rules/" + seed.get("_ruleFile").getAsString());
            }
            if (!defaultRule.isEmpty()) {
                line.addProperty("defaultRuleUrl", r.baseUrl + "rules/" + defaultRule);
            }
            lines.add(line);
        }
        return Reply.ok().put("lines", lines);
    }

    private Reply authority(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        if (!u.isVip(state.now())) {
            return Reply.of(Reply.FAILED, r.text("您还不是VIP用户", "You are not a VIP user"));
        }
        State.Authority a = issueAuthority("user:" + u.userId, String.valueOf(u.userId));
        return Reply.ok()
                .put("authKey", sdkAuthKey(a, "vip-" + u.userId, String.valueOf(u.userId)))
                .put("token", a.token)
                .put("flowLimit", state.config.has("vipFlowLimit") ? state.config.get("vipFlowLimit").getAsLong() : 0L)
                .put("flowCurrent", 0L)
                .put("expireTime", u.vipEndTime);
    }

    private Reply freeAuthority(Req r) {
        String mac = r.str("mac");
        if (state.freeAuthorityClosed) {
            return Reply.of(Reply.FAILED, r.text("免费线路暂不可用", "The free lines are closed"));
        }
        State.Authority a = issueAuthority("mac:" + mac, "0");
        return Reply.ok()
                .put("authKey", sdkAuthKey(a, "free-" + Integer.toHexString(mac.hashCode()), "0"))
                .put("token", a.token)
                .put("flowLimit", state.config.has("freeFlowLimit") ? state.config.get("freeFlowLimit").getAsLong() : 0L)
                .put("flowCurrent", 0L);
    }

    private State.Authority issueAuthority(String owner, String userId) {
        State.Authority a = new State.Authority();
        a.owner = owner;
        a.token = state.newToken();
        a.encryptKey = state.newToken();
        a.issued = state.now();
        state.authorities.put(owner, a);
        return a;
    }

    /**
     * The authKey the VPN SDK decrypts on connect (INEControler.connect, authType 1: NetUtils.decrypt
     * must give the Params JSON {encryptKey, encryptType, orderId, userId}). Encrypted the way the
     * SDK's native stand-in (stubs/native/ine-security.c) decrypts: AES/CBC/PKCS5Padding, key
     * "IneSdkStandInKey", IV "IneSdkStandIn-IV", hex text. For authType 2 lines the SDK uses the
     * authKey as it is.
     */
    private static String sdkAuthKey(State.Authority a, String orderId, String userId) {
        JsonObject params = new JsonObject();
        params.addProperty("encryptKey", a.encryptKey);
        params.addProperty("encryptType", "aes-256-cfb");
        params.addProperty("orderId", orderId);
        params.addProperty("userId", userId);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec("IneSdkStandInKey".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("IneSdkStandIn-IV".getBytes(StandardCharsets.UTF_8)));
            byte[] out = cipher.doFinal(Reply.GSON.toJson(params).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ ads

    private JsonArray flats(String position, State.User u, String baseUrl) {
        JsonArray out = new JsonArray();
        boolean vip = u != null && u.isVip(state.now());
        for (JsonElement e : State.arr(state.appFlats, position)) {
            JsonObject seed = e.getAsJsonObject();
            if (vip && seed.has("_freeUsersOnly") && seed.get("_freeUsersOnly").getAsBoolean()) {
                continue;
            }
            out.add(State.publish(seed, baseUrl));
        }
        return out;
    }

    private Reply appFlat(Req r) throws Reply.Failure {
        State.User u = user(r, false);
        JsonArray all = flats(r.str("position"), u, r.baseUrl);
        return Reply.ok().put("appInfo", page(all, r.integer("page", 1), r.integer("pageSize", 50)));
    }

    private Reply appFlatList(Req r) throws Reply.Failure {
        State.User u = user(r, false);
        List<String> positions = r.list("positions");
        if (positions.isEmpty()) {
            positions = r.list("position");
        }
        JsonArray out = new JsonArray();
        for (String position : positions) {
            JsonObject entry = new JsonObject();
            entry.addProperty("position", position);
            entry.add("appInfo", flats(position, u, r.baseUrl));
            out.add(entry);
        }
        return Reply.ok().fields(out);
    }

    private Reply adDetail(Req r) throws Reply.Failure {
        State.User u = user(r, false);
        JsonArray list = new JsonArray();
        JsonObject unit = state.ads.has(r.str("position")) ? state.ads.getAsJsonObject(r.str("position")) : null;
        boolean vip = u != null && u.isVip(state.now());
        if (unit != null && !(vip && unit.has("_freeUsersOnly") && unit.get("_freeUsersOnly").getAsBoolean())) {
            list.add(State.publish(unit, r.baseUrl));
        }
        return Reply.ok().put("ad", list);
    }

    private Reply homeBlock(Req r) {
        return Reply.ok().fields(State.publish(state.homeBlocks, r.baseUrl));
    }

    // ------------------------------------------------------------------ check-in

    private Reply checkIn(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        long now = state.now();
        long today = state.epochDay(now);
        long next = state.startOfDay(today + 1);
        JsonObject rule = State.obj(state.config, "checkIn");
        int award = State.intOf(rule, "awardCheckins", 0);
        if (u.checkins.containsKey(today)) {
            return Reply.of(Reply.SERVER_ERROR, r.text("今天已经签到过了", "You have already checked in today"))
                    .put("nextCheckinMillis", next)
                    .put("continuousCheckins", continuous(u, today))
                    .put("awardCheckins", award);
        }
        u.checkins.put(today, now);
        int run = continuous(u, today);
        Reply reply;
        if (award > 0 && run % award == 0 && rule.has("awardCoupon")) {
            State.Coupon c = state.grantCoupon(u, rule.get("awardCoupon").getAsString(), State.SOURCE_CHECK_IN);
            reply = Reply.of(303, r.text(rule.get("giftMsg")));
            if (c != null) {
                JsonArray list = new JsonArray();
                list.add(couponJson(c, r.baseUrl));
                reply.put("coupons", list);
            }
        } else {
            reply = Reply.ok().msg(r.text("签到成功", "Checked in"));
        }
        return reply.put("nextCheckinMillis", next)
                .put("continuousCheckins", run)
                .put("awardCheckins", award)
                .put("lastCheckInTime", lastCheckIn(u));
    }

    /** Days in a row up to today, or up to yesterday when today is not checked in yet. */
    private int continuous(State.User u, long today) {
        long day = u.checkins.containsKey(today) ? today : today - 1;
        int run = 0;
        while (u.checkins.containsKey(day)) {
            run++;
            day--;
        }
        return run;
    }

    private String lastCheckIn(State.User u) {
        long last = 0;
        for (long t : u.checkins.values()) {
            last = Math.max(last, t);
        }
        if (last == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone(state.zone));
        return format.format(new Date(last));
    }

    private Reply checkInHistory(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        long now = state.now();
        long today = state.epochDay(now);
        LocalDate month = Instant.ofEpochMilli(now).atZone(state.zone).toLocalDate()
                .withDayOfMonth(1).minusMonths(Math.max(0, r.integer("monthAgo", 0)));
        JsonArray checkins = new JsonArray();
        List<Long> days = new ArrayList<>(u.checkins.keySet());
        days.sort(Comparator.naturalOrder());
        for (long day : days) {
            LocalDate d = LocalDate.ofEpochDay(day);
            if (d.getYear() == month.getYear() && d.getMonth() == month.getMonth()) {
                checkins.add(u.checkins.get(day));
            }
        }
        JsonObject rule = State.obj(state.config, "checkIn");
        return Reply.ok().msg(r.text(rule.get("ruleMsg")))
                .put("checkins", checkins)
                .put("continuousCheckins", continuous(u, today))
                .put("awardCheckins", State.intOf(rule, "awardCheckins", 0))
                .put("nextCheckinMillis", u.checkins.containsKey(today) ? state.startOfDay(today + 1) : now)
                .put("lastCheckInTime", lastCheckIn(u));
    }

    // ------------------------------------------------------------------ catalogue

    private Reply rootCategory(Req r) {
        JsonObject root = state.rootCategory(r.str("rootCategoryName"));
        if (root == null) {
            return Reply.of(Reply.FAILED, r.text("分类不存在", "No such category"));
        }
        return Reply.ok().put("rootCategoryId", root.get("categoryId").getAsLong());
    }

    private Reply categoryList(Req r) {
        long parentId = r.lng("parentCategoryId", 0);
        if (state.category(parentId) == null) {
            return Reply.of(Reply.FAILED, r.text("分类不存在", "No such category"));
        }
        JsonArray all = new JsonArray();
        for (JsonObject c : state.childCategories(parentId)) {
            all.add(State.publish(c, r.baseUrl));
        }
        return paged(Reply.ok(), "categorys", all, r.integer("page", 1), r.integer("pageSize", 20));
    }

    private Reply goodsList(Req r) {
        long categoryId = r.lng("categoryId", 0);
        JsonObject category = state.category(categoryId);
        if (category == null) {
            return Reply.of(Reply.FAILED, r.text("分类不存在", "No such category"));
        }
        JsonArray all = new JsonArray();
        for (JsonObject g : state.goods) {
            if (state.inCategory(g.get("categoryId").getAsLong(), categoryId)
                    && (!g.has("sale") || g.get("sale").getAsBoolean())) {
                all.add(byC(goodsJson(g, r.baseUrl)));
            }
        }
        return paged(Reply.ok(), "goods", all, r.integer("page", 1), r.integer("pageSize", 20));
    }

    JsonObject goodsJson(JsonObject g, String baseUrl) {
        JsonObject out = State.publish(g, baseUrl).getAsJsonObject();
        JsonObject category = state.category(g.get("categoryId").getAsLong());
        if (category != null) {
            out.addProperty("categoryName", category.get("name").getAsString());
        }
        return out;
    }

    /**
     * Goods as ServiceApi.fetchServiceDataParsedByC reads them (GoodsList, OrderList, OrderDetail):
     * a property's propertyValue as its scalar, not the object {valueA} that plain Gson reads.
     */
    static JsonObject byC(JsonObject goods) {
        for (JsonElement pe : State.arr(goods, "properties")) {
            JsonElement v = pe.getAsJsonObject().get("propertyValue");
            if (v != null && v.isJsonObject()) {
                pe.getAsJsonObject().add("propertyValue", v.getAsJsonObject().get("valueA"));
            }
        }
        return goods;
    }

    private Reply shopHome(Req r) {
        JsonArray blocks = new JsonArray();
        for (JsonElement e : state.shopBlocks) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject block = State.publish(seed, r.baseUrl).getAsJsonObject();
            String source = State.str(seed, "_source", "");
            JsonArray data = new JsonArray();
            if (source.startsWith("categories:")) {
                JsonObject root = state.rootCategory(source.substring("categories:".length()));
                if (root != null) {
                    for (JsonObject c : state.childCategories(root.get("categoryId").getAsLong())) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", c.get("categoryId").getAsLong());
                        item.add("name", c.get("name"));
                        item.add("imageUrl", State.publish(c.get("imageUrl"), r.baseUrl));
                        item.add("desc", c.get("desc"));
                        data.add(item);
                    }
                }
            } else if (source.startsWith("goods:")) {
                String flag = "_" + source.substring("goods:".length());
                for (JsonObject g : state.goods) {
                    if (g.has(flag) && g.get(flag).getAsBoolean()
                            && (!g.has("sale") || g.get("sale").getAsBoolean())) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", g.get("goodsId").getAsLong());
                        item.add("name", g.get("name"));
                        item.add("imageUrl", State.publish(g.get("imageUrl"), r.baseUrl));
                        item.add("desc", g.get("desc"));
                        item.add("price", g.get("discountPrice"));
                        if (g.has("tags")) {
                            item.add("tags", State.publish(g.get("tags"), r.baseUrl));
                        }
                        data.add(item);
                    }
                }
            }
            block.add("data", data);
            block.addProperty("clientVisablez", 1);
            blocks.add(block);
        }
        return Reply.ok().put("blocks", blocks);
    }

    // ------------------------------------------------------------------ news and messages

    private Reply findNews(Req r) {
        String type = r.str("type").isEmpty() ? "top" : r.str("type");
        JsonArray all = new JsonArray();
        for (JsonElement e : state.news) {
            JsonObject seed = e.getAsJsonObject();
            if (!type.equals(State.str(seed, "_type", "top"))) {
                continue;
            }
            JsonObject item = State.publish(seed, r.baseUrl).getAsJsonObject();
            if (!item.has("url")) {
                item.addProperty("url", r.baseUrl + "page/news/" + seed.get("uniquekey").getAsString());
            }
            all.add(item);
        }
        return paged(Reply.ok(), "data", all, r.integer("page", 1), r.integer("size", 16));
    }

    /** The messages the user sees (public ones, and their own), newest first, with read flags. */
    private JsonArray messagesFor(State.User u, String baseUrl) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.messages) {
            JsonObject m = e.getAsJsonObject();
            long to = m.has("_to") ? m.get("_to").getAsLong() : 0;
            if (to == 0 || (u != null && to == u.userId)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("messageId").getAsLong(), a.get("messageId").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            JsonObject item = State.publish(m, baseUrl).getAsJsonObject();
            item.addProperty("read", u != null && u.readMessages.contains(m.get("messageId").getAsLong()) ? 1 : 0);
            out.add(item);
        }
        return out;
    }

    private int unread(State.User u) {
        int count = 0;
        for (JsonElement e : messagesFor(u, "")) {
            if (e.getAsJsonObject().get("read").getAsInt() != 1) {
                count++;
            }
        }
        return count;
    }

    private Reply myMessage(Req r) throws Reply.Failure {
        State.User u = user(r, false);
        return paged(Reply.ok(), "list", messagesFor(u, r.baseUrl), r.integer("page", 1), r.integer("pageSize", 20));
    }

    private Reply countUnread(Req r) throws Reply.Failure {
        return Reply.ok().put("unread", unread(user(r, true)));
    }

    private Reply readMessage(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        List<String> ids = new ArrayList<>(r.list("messageIds"));
        if (r.has("messageId")) {
            ids.add(r.str("messageId"));
        }
        for (JsonElement e : messagesFor(u, "")) {
            long id = e.getAsJsonObject().get("messageId").getAsLong();
            if (ids.contains(String.valueOf(id))) {
                u.readMessages.add(id);
            }
        }
        return Reply.ok().put("unread", unread(u));
    }

    // ------------------------------------------------------------------ coupons

    JsonObject couponJson(State.Coupon c, String baseUrl) {
        JsonObject out = State.publish(c.template, baseUrl).getAsJsonObject();
        out.remove("validDays");
        out.addProperty("id", c.id);
        out.addProperty("startTime", c.startTime);
        out.addProperty("expireTime", c.expireTime);
        out.addProperty("source", c.source);
        return out;
    }

    private Reply couponList(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        long now = state.now();
        int status = r.integer("couponStatus", 0);
        int type = r.integer("couponType", 1);
        long lastId = r.lng("lastId", 0);
        int pageSize = Math.max(1, r.integer("pageSize", 20));
        List<State.Coupon> matching = new ArrayList<>();
        for (State.Coupon c : state.couponsOf(u)) {
            boolean expired = c.used == 0 && c.expireTime <= now;
            boolean statusOk = status == 1 ? c.used == 1 : status == -1 ? expired : c.used == 0 && !expired;
            boolean typeOk = type <= 1 || c.couponType() == type;
            if (statusOk && typeOk) {
                matching.add(c);
            }
        }
        matching.sort((a, b) -> Long.compare(b.id, a.id));
        JsonArray page = new JsonArray();
        for (State.Coupon c : matching) {
            if ((lastId <= 0 || c.id < lastId) && page.size() < pageSize) {
                page.add(couponJson(c, r.baseUrl));
            }
        }
        return Reply.ok().put("coupons", page).put("total", matching.size());
    }

    private Reply queryReward(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        int source = r.integer("rewardType", State.SOURCE_NEW_USER);
        long now = state.now();
        JsonArray list = new JsonArray();
        for (State.Coupon c : state.couponsOf(u)) {
            if (c.source == source && c.used == 0 && c.expireTime > now) {
                list.add(couponJson(c, r.baseUrl));
            }
        }
        return Reply.ok().put("coupons", list);
    }

    private Reply convert(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        State.ActivationCode code = state.codes.get(r.str("activeSn").trim().toUpperCase(java.util.Locale.ROOT));
        long now = state.now();
        if (code == null) {
            return Reply.of(Reply.FAILED, r.text("兑换码无效", "This code is not valid"));
        }
        if (code.usedBy > 0) {
            return Reply.of(Reply.FAILED, r.text("兑换码已被使用", "This code has already been used"));
        }
        if (code.expireTime <= now) {
            return Reply.of(Reply.FAILED, r.text("兑换码已过期", "This code has expired"));
        }
        code.usedBy = u.userId;
        code.usedTime = now;
        JsonArray list = new JsonArray();
        for (String template : code.templates) {
            State.Coupon c = state.grantCoupon(u, template, State.SOURCE_ACTIVATION_CODE);
            if (c != null) {
                list.add(couponJson(c, r.baseUrl));
            }
        }
        return Reply.ok().msg(r.text("兑换成功", "Redeemed")).put("coupons", list);
    }

    private Reply useCoupon(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        State.Coupon c = state.coupons.get(r.lng("couponId", 0));
        long now = state.now();
        if (c == null || c.userId != u.userId) {
            return Reply.of(Reply.FAILED, r.text("优惠券不存在", "No such coupon"));
        }
        if (c.used == 1) {
            return Reply.of(Reply.FAILED, r.text("优惠券已使用", "This coupon has been used"));
        }
        if (c.startTime > now) {
            return Reply.of(Reply.FAILED, r.text("优惠券尚未生效", "This coupon is not valid yet"));
        }
        if (c.expireTime <= now) {
            return Reply.of(Reply.FAILED, r.text("优惠券已过期", "This coupon has expired"));
        }
        JsonObject props = State.obj(c.template, "props");
        if (c.couponType() != 3 || State.intOf(props, "content", 0) <= 0) {
            return Reply.of(Reply.FAILED, r.text("该优惠券请在下单时使用", "Use this coupon when you place an order"));
        }
        state.extendVip(u, State.intOf(props, "content", 0) * State.DAY);
        c.used = 1;
        c.useTime = now;
        return Reply.ok().msg(r.text("兑换成功", "Redeemed"))
                .put("isVip", u.isVip(now))
                .put("vipStartTime", u.vipStartTime)
                .put("vipEndTime", u.vipEndTime);
    }

    // ------------------------------------------------------------------ pay and cart

    private Reply payResource(Req r) throws Reply.Failure {
        user(r, true);
        return withFields(Reply.ok().put("payMetadata", State.publish(State.arr(state.config, "payMetadata"), r.baseUrl)),
                State.publish(State.obj(state.config, "payKeys"), r.baseUrl).getAsJsonObject());
    }

    private Reply cartList(Req r) throws Reply.Failure {
        return ShopHandlers.cartReply(state, user(r, true), r);
    }

    private static JsonObject sku(JsonObject goods, long skuId) {
        for (JsonElement e : State.arr(goods, "skues")) {
            if (e.getAsJsonObject().get("id").getAsLong() == skuId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply cartSave(Req r) throws Reply.Failure {
        State.User u = user(r, true);
        JsonElement items = r.params.get("cartItems");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            return Reply.of(Reply.FAILED, r.text("请选择商品", "Choose the goods first"));
        }
        List<State.CartItem> adds = new ArrayList<>();
        for (JsonElement e : items.getAsJsonArray()) {
            Req item = new Req(e.getAsJsonObject(), r.baseUrl);
            JsonObject g = state.goods(item.lng("goodsId", 0));
            if (g == null || (g.has("sale") && !g.get("sale").getAsBoolean())) {
                return Reply.of(Reply.FAILED, r.text("商品已下架", "These goods are not on sale"));
            }
            long skuId = item.lng("skuId", 0);
            JsonObject sku = sku(g, skuId);
            if (State.arr(g, "skues").size() > 0 && sku == null) {
                return Reply.of(Reply.FAILED, r.text("请选择商品规格", "Choose a model of the goods"));
            }
            int count = Math.max(1, item.integer("count", 1));
            int inCart = 0;
            for (State.CartItem c : u.cart) {
                if (c.goodsId == item.lng("goodsId", 0) && c.skuId == skuId) {
                    inCart += c.count;
                }
            }
            if (sku != null && inCart + count > State.intOf(sku, "inventory", 0)) {
                return Reply.of(Reply.FAILED, r.text("库存不足", "Not enough in stock"));
            }
            State.CartItem add = new State.CartItem();
            add.goodsId = item.lng("goodsId", 0);
            add.skuId = skuId;
            add.count = count;
            add.propIds = item.str("propIds");
            add.selected = !item.has("selected") || Boolean.parseBoolean(item.str("selected"));
            adds.add(add);
        }
        for (State.CartItem add : adds) {
            State.CartItem same = null;
            for (State.CartItem c : u.cart) {
                if (c.goodsId == add.goodsId && c.skuId == add.skuId) {
                    same = c;
                }
            }
            if (same != null) {
                same.count += add.count;
                same.selected = add.selected;
            } else {
                add.cartId = state.nextCartId();
                u.cart.add(add);
            }
        }
        int amount = 0;
        for (State.CartItem c : u.cart) {
            amount += c.count;
        }
        return Reply.ok().msg(r.text("已加入购物车", "Added to the cart")).put("amount", amount);
    }

    // ------------------------------------------------------------------ paging

    private static JsonArray page(JsonArray all, int page, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = (Math.max(1, page) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** Puts one page of a list under key, with page {current, total pages, pageSize} and total. */
    private static Reply paged(Reply reply, String key, JsonArray all, int page, int pageSize) {
        int size = Math.max(1, pageSize);
        int current = Math.max(1, page);
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("current", current);
        pageInfo.addProperty("total", (all.size() + size - 1) / size);
        pageInfo.addProperty("pageSize", size);
        return reply.put(key, page(all, current, size)).put("page", pageInfo).put("total", all.size());
    }
}
