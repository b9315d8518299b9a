/*
 * Stands in for the app's backend server (the real one cannot be had): the handlers of the engage
 * area (coupons given as gifts, shares, the app-flat click notice), registered by
 * ApiHandlers.register(). Every reply is computed from State; nothing is canned.
 *
 * URL types served (params the app sends -> what the reply carries):
 *   GiveCouponGift      userId, token, couponId, give, loginType (0: give is a user id, 4: an
 *                       email) -> moves the caller's unused, unexpired, giftable coupon to that
 *                       user; -1 for an unknown account, the caller's own account, or a coupon
 *                       that cannot be given
 *   Share               [userId, token], channel, time, lang -> records the share (channel) for
 *                       the user; guests are answered too, with nothing recorded
 *   NotifyRecommendApp  GET <path>?userId=&token=&appId= (UrlRouter.openAppFlat opens it in a
 *                       WebActivity): records the click on the app-flat entry with that appId and
 *                       redirects to the entry's page; 404 for an unknown appId
 */
package in.eltedor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in.eltedor.common.util.ServicePath.UrlTypeEnum;

import java.util.Map;

final class EngageHandlers {

    private final State state;
    private final ApiHandlers api;

    EngageHandlers(State state, ApiHandlers api) {
        this.state = state;
        this.api = api;
    }

    void register(Map<UrlTypeEnum, ApiHandlers.Handler> handlers) {
        handlers.put(UrlTypeEnum.GiveCouponGift, this::giveCouponGift);
        handlers.put(UrlTypeEnum.Share, this::share);
    }

    private Reply giveCouponGift(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        State.Coupon c = state.coupons.get(r.lng("couponId", 0));
        long now = state.now();
        if (c == null || c.userId != u.userId || c.used == 1 || c.expireTime <= now
                || State.intOf(c.template, "giftable", 0) == 0) {
            return Reply.of(Reply.FAILED, r.text("该优惠券不能赠送", "This coupon cannot be given"));
        }
        String give = r.str("give").trim();
        State.User to = null;
        if (r.integer("loginType", 0) == 4) {
            to = state.findByEmail(give);
        } else {
            try {
                to = state.users.get(Long.parseLong(give));
            } catch (NumberFormatException e) {
                to = null;
            }
        }
        if (to == null) {
            return Reply.of(Reply.FAILED, r.text("该用户不存在", "There is no such user"));
        }
        if (to == u) {
            return Reply.of(Reply.FAILED, r.text("不能赠送给自己", "You cannot give a coupon to yourself"));
        }
        c.userId = to.userId;
        return Reply.ok().msg(r.text("赠送成功", "Coupon given"));
    }

    private Reply share(Req r) throws Reply.Failure {
        State.User u = api.user(r, false);
        if (u != null) {
            u.shares.add(r.integer("channel", 0));
        }
        return Reply.ok().msg(r.text("分享成功", "Shared"));
    }

    /**
     * NotifyRecommendApp, a page the app opens in a WebView (not an encoded API call): the URL to
     * redirect to, or null for an unknown appId. query holds the decoded parameters of the GET.
     */
    static String notifySelf(State state, Map<String, String> query, String baseUrl) {
        String appId = query.getOrDefault("appId", "");
        if (appId.isEmpty()) {
            return null;
        }
        State.User u = null;
        try {
            u = state.users.get(Long.parseLong(query.getOrDefault("userId", "0")));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u != null && !u.tokens.contains(query.getOrDefault("token", ""))) {
            u = null;
        }
        for (Map.Entry<String, JsonElement> position : state.appFlats.entrySet()) {
            for (JsonElement e : position.getValue().getAsJsonArray()) {
                JsonObject flat = e.getAsJsonObject();
                if (appId.equals(State.str(flat, "appId", ""))) {
                    if (u != null) {
                        u.appFlatClicks.add(appId);
                    }
                    return State.publish(flat.get("url"), baseUrl).getAsString();
                }
            }
        }
        return null;
    }
}
