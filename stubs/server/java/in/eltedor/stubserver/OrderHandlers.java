/*
 * Stands in for the app's backend server (the real one cannot be had): orders and their payment,
 * for both kinds of order the app places (recharge/VIP goods from SubmitOrderAty and MyVipActivity,
 * shop goods with SKUs, address and freight from shop.FillOrderAty). Orders live in
 * State.orders; every reply is computed from them, the seed's goods, coupons and promotions.
 * No payment can complete here: nothing answers for PayPal, Stripe, Alipay, WeChat or Google Play,
 * so PayVerify confirms an order only when it is already paid, and only a test's own call
 * (/__test/order/paid, see testHook) marks one paid.
 *
 * URL types served (params the app sends -> what the reply carries):
 *   PlaceOrder          userId, token, rootCategoryId, goods [{goodsId, categoryId, count,
 *                       propertyIds, propIds, properties [{propertyName, propertyValue}]}],
 *                       [salesPromotion true | couponId], [receivingAddrId, freightType], remark
 *                       -> a new unpaid order (status 1): fields orderId, orderCode, salePrice
 *                       (goods - discount + freight), preferential, freight, payPlatform (the pay
 *                       ways all its goods take); -1 for goods not on sale or not under the root,
 *                       a coupon that does not apply, a missing address; -1808 with shortage
 *                       [goodsId] when a SKU has too little stock. Lines that are the gifts of a
 *                       triggered buy-and-gift promotion are presents at price 0. A coupon is used
 *                       up by the order (and given back by OrderCancel).
 *   SelectSalesPromotion userId, token, goods [{goodsId, skuId, count, price...}] -> fields
 *                       salesPromotions [{salesPromotionId, title, mode, triggered, promotion}]:
 *                       the seed's promotions for those goods; mode 1 promotion = the discount,
 *                       mode 3 promotion = the gift goods list
 *   CouponsCashSelect   userId, token, goods -> fields.coupons: the user's unused, unexpired cash
 *                       coupons (couponType 2) whose usable range and reached price the goods meet
 *   PayOrder            userId, token, orderId, orderCode, payPlatform, subject -> the order must
 *                       be the user's, unpaid and take that pay way: fields orderId, orderCode,
 *                       payPlatform, salePrice and currencyName in that way's currency (ratio of
 *                       the seed's payMetadata), exchangeRate, payData (PAYPAL: the currency;
 *                       ALIPAY: an order string; WEIXIN: the prepay fields; PAYPAL_CREDIT:
 *                       approvalUrl/returnUrl/cancelUrl on this server's /paypal/ pages)
 *   PayCurrency         payPlatform [names] -> fields.payMetadata of those ways
 *   PayVerify           userId, token, orderId, orderCode, payPlatform, verifyData -> 1 only for
 *                       an order that is paid; -1 for an unpaid (no payment provider here can
 *                       confirm one) or cancelled order
 *   OrderList           userId, token, [rootCategoryId], page, pageSize -> fields.orders (newest
 *                       first, only goods under the root when one is given), page, total
 *   OrderDetail         userId, token, orderId -> the order's fields (status, statusInfo, goods,
 *                       receivingAddr...)
 *   OrderCancel         userId, token, orderId -> an unpaid order becomes cancelled (status 10);
 *                       -1 for a paid or cancelled one
 *   QuerySubscription   userId, token -> fields.subscription: [{type: VIP}] while a paid order of
 *                       a subscription goods (seed _subscription) keeps the user VIP
 * Pages (GET, plain HTML/JSON, linked from PAYPAL_CREDIT payData): /paypal/approve?orderCode=,
 * /paypal/cancel, /paypal/return?orderCode= (the order's payment state as {"status","msg"}).
 * The shop side of an order (receiving address, freight) comes from State.shipping, which the shop
 * handlers set; without it an order that needs delivery is refused.
 * TEST-ONLY hooks (StubServer hands /__test/order/* and /__test/module here):
 *   POST /__test/order/paid {"orderCode": c} marks an unpaid order paid (VIP goods then add their
 *        days by the server's rule); GET /__test/order?orderCode=c the stored order;
 *   POST /__test/module {"module": name, "open": bool} switches a ModuleControl module (e.g.
 *        vip.change.pay.platform, the VIP page's choice between Google Play and the other ways).
 */
package in.eltedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import in.eltedor.common.util.ServicePath.UrlTypeEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class OrderHandlers {

    static final int UNPAID = 1;
    static final int PAID = 2;
    static final int CANCELLED = 10;
    /** The status the app reads as "no stock" (FillOrderAty). */
    static final int NO_STOCK = -1808;

    /** One goods line of an order. */
    static final class Line {
        long goodsId;
        long skuId;
        int count;
        boolean present;
        BigDecimal price;
        String propIds;
        JsonArray properties = new JsonArray();
    }

    static final class Order {
        long orderId;
        String orderCode;
        long userId;
        long rootCategoryId;
        int status;
        long makeTime;
        long updateTime;
        BigDecimal goodsTotal;
        BigDecimal preferential;
        BigDecimal freight;
        BigDecimal salePrice;
        String payPlatform;
        /** The pay way of the last PayOrder, and the one a test marked it paid with. */
        String payingWith;
        String paidWith;
        long couponId;
        String remark;
        JsonObject receivingAddr;
        final List<Line> lines = new ArrayList<>();
    }

    /** The shop's side of an order: set by the shop handlers (address book and freight). */
    interface Shipping {
        /** The user's receiving address of that id as the app reads it (ReceivingAddr), or null. */
        JsonObject address(State.User u, long receivingAddrId);

        /** The freight of the lines to that address. */
        BigDecimal freight(State.User u, JsonObject address, int freightType, List<Line> lines);
    }

    private final State state;
    private final ApiHandlers api;

    OrderHandlers(State state, ApiHandlers api) {
        this.state = state;
        this.api = api;
    }

    void register(Map<UrlTypeEnum, ApiHandlers.Handler> handlers) {
        handlers.put(UrlTypeEnum.PlaceOrder, this::placeOrder);
        handlers.put(UrlTypeEnum.SelectSalesPromotion, this::selectSalesPromotion);
        handlers.put(UrlTypeEnum.CouponsCashSelect, this::couponsCashSelect);
        handlers.put(UrlTypeEnum.PayOrder, this::payOrder);
        handlers.put(UrlTypeEnum.PayCurrency, this::payCurrency);
        handlers.put(UrlTypeEnum.PayVerify, this::payVerify);
        handlers.put(UrlTypeEnum.OrderList, this::orderList);
        handlers.put(UrlTypeEnum.OrderDetail, this::orderDetail);
        handlers.put(UrlTypeEnum.OrderCancel, this::orderCancel);
        handlers.put(UrlTypeEnum.QuerySubscription, this::querySubscription);
    }

    // ------------------------------------------------------------------ session

    private Order order(Req r, State.User u) throws Reply.Failure {
        Order o = state.orders.get(r.lng("orderId", 0));
        if (o == null && !r.str("orderCode").isEmpty()) {
            o = byCode(r.str("orderCode"));
        }
        if (o == null || o.userId != u.userId) {
            throw new Reply.Failure(Reply.FAILED, r.text("订单不存在", "No such order"));
        }
        return o;
    }

    private Order byCode(String code) {
        for (Order o : state.orders.values()) {
            if (o.orderCode.equals(code)) {
                return o;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ goods and prices

    private static JsonObject sku(JsonObject goods, long skuId, String propIds) {
        JsonArray skues = State.arr(goods, "skues");
        for (JsonElement e : skues) {
            JsonObject s = e.getAsJsonObject();
            if ((skuId > 0 && s.get("id").getAsLong() == skuId)
                    || (skuId <= 0 && propIds != null && !propIds.isEmpty() && propIds.equals(State.str(s, "propIds", "")))) {
                return s;
            }
        }
        return skuId <= 0 && skues.size() == 1 ? skues.get(0).getAsJsonObject() : null;
    }

    private static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String text(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The pay ways every non-gift line's goods takes, in the first goods' order. */
    private String payPlatforms(List<Line> lines) {
        Set<String> ways = null;
        for (Line l : lines) {
            if (l.present) {
                continue;
            }
            Set<String> these = new LinkedHashSet<>();
            for (String w : State.str(state.goods(l.goodsId), "payPlatform", "").split("\\|")) {
                if (!w.trim().isEmpty()) {
                    these.add(w.trim().toUpperCase(Locale.ROOT));
                }
            }
            if (ways == null) {
                ways = these;
            } else {
                ways.retainAll(these);
            }
        }
        return ways == null ? "" : String.join("|", ways);
    }

    /** The seed's promotions that concern these lines (goodsId, count, price), with triggered set. */
    private List<JsonObject> promotionsFor(List<long[]> goodsIds, List<BigDecimal> totals) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : State.arr(state.config, "salesPromotions")) {
            JsonObject p = e.getAsJsonObject();
            BigDecimal sum = BigDecimal.ZERO;
            boolean concerns = false;
            for (int i = 0; i < goodsIds.size(); i++) {
                JsonObject g = state.goods(goodsIds.get(i)[0]);
                if (g == null) {
                    continue;
                }
                boolean match = p.has("_goodsId") ? p.get("_goodsId").getAsLong() == goodsIds.get(i)[0]
                        : p.has("_categoryId") && state.inCategory(g.get("categoryId").getAsLong(), p.get("_categoryId").getAsLong());
                if (match) {
                    concerns = true;
                    sum = sum.add(totals.get(i));
                }
            }
            if (concerns) {
                JsonObject copy = p.deepCopy();
                copy.addProperty("_triggered", sum.compareTo(money(State.str(p, "_reachedPrice", "0"))) >= 0);
                out.add(copy);
            }
        }
        return out;
    }

    private JsonObject promotionJson(JsonObject p, Req r) {
        JsonObject out = new JsonObject();
        out.addProperty("salesPromotionId", p.get("salesPromotionId").getAsLong());
        out.addProperty("title", r.text(p.get("title")));
        out.addProperty("mode", p.get("mode").getAsInt());
        out.addProperty("triggered", p.get("_triggered").getAsBoolean());
        if (p.get("mode").getAsInt() == 3) {
            JsonArray gifts = new JsonArray();
            int rank = 0;
            for (JsonElement e : State.arr(p, "_gifts")) {
                JsonObject gift = e.getAsJsonObject();
                JsonObject g = state.goods(gift.get("goodsId").getAsLong());
                if (g == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("name", g.get("name"));
                item.add("goodsId", g.get("goodsId"));
                item.add("categoryId", g.get("categoryId"));
                item.addProperty("count", State.intOf(gift, "count", 1));
                item.addProperty("skuId", gift.has("skuId") ? gift.get("skuId").getAsLong() : 0);
                item.addProperty("rank", rank++);
                item.addProperty("selected", true);
                item.add("props", new JsonArray());
                gifts.add(item);
            }
            out.add("promotion", gifts);
        } else {
            out.addProperty("promotion", State.str(p, "_discount", "0"));
        }
        return out;
    }

    /** The lines of a SelectSalesPromotion / CouponsCashSelect request as goodsId and line total. */
    private void requestGoods(Req r, List<long[]> ids, List<BigDecimal> totals) {
        JsonElement goods = r.params.get("goods");
        if (goods == null || !goods.isJsonArray()) {
            return;
        }
        for (JsonElement e : goods.getAsJsonArray()) {
            Req item = new Req(e.getAsJsonObject(), r.baseUrl);
            JsonObject g = state.goods(item.lng("goodsId", 0));
            if (g == null) {
                continue;
            }
            JsonObject sku = sku(g, item.lng("skuId", 0), item.str("propIds"));
            String price = sku != null && sku.has("discountPrice") ? sku.get("discountPrice").getAsString()
                    : State.str(g, "discountPrice", "0");
            ids.add(new long[]{item.lng("goodsId", 0)});
            totals.add(money(price).multiply(BigDecimal.valueOf(Math.max(1, item.integer("count", 1)))));
        }
    }

    /** The discount a cash coupon gives on these lines, or null when it does not apply. */
    private BigDecimal couponDiscount(State.Coupon c, State.User u, List<long[]> ids, List<BigDecimal> totals) {
        long now = state.now();
        if (c == null || c.userId != u.userId || c.used == 1 || c.couponType() != 2
                || c.startTime > now || c.expireTime <= now) {
            return null;
        }
        JsonObject props = State.obj(c.template, "props");
        JsonArray range = State.arr(props, "usableRange");
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < ids.size(); i++) {
            JsonObject g = state.goods(ids.get(i)[0]);
            boolean inRange = range.size() == 0;
            for (JsonElement re : range) {
                long cat = re.getAsJsonObject().get("categoryId").getAsLong();
                inRange |= g != null && state.inCategory(g.get("categoryId").getAsLong(), cat);
            }
            if (inRange) {
                sum = sum.add(totals.get(i));
            }
        }
        BigDecimal reached = props.has("reachedPrice") ? props.get("reachedPrice").getAsBigDecimal() : BigDecimal.ZERO;
        if (sum.signum() <= 0 || sum.compareTo(reached) < 0) {
            return null;
        }
        BigDecimal fee = props.has("fee") ? props.get("fee").getAsBigDecimal() : BigDecimal.ZERO;
        return fee.min(sum);
    }

    // ------------------------------------------------------------------ promotions and coupons

    private Reply selectSalesPromotion(Req r) throws Reply.Failure {
        api.user(r, true);
        List<long[]> ids = new ArrayList<>();
        List<BigDecimal> totals = new ArrayList<>();
        requestGoods(r, ids, totals);
        JsonArray list = new JsonArray();
        for (JsonObject p : promotionsFor(ids, totals)) {
            list.add(promotionJson(p, r));
        }
        return Reply.ok().put("salesPromotions", list);
    }

    private Reply couponsCashSelect(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        List<long[]> ids = new ArrayList<>();
        List<BigDecimal> totals = new ArrayList<>();
        requestGoods(r, ids, totals);
        JsonArray list = new JsonArray();
        for (State.Coupon c : state.couponsOf(u)) {
            if (couponDiscount(c, u, ids, totals) != null) {
                JsonObject out = State.publish(c.template, r.baseUrl).getAsJsonObject();
                out.remove("validDays");
                out.addProperty("id", c.id);
                out.addProperty("startTime", c.startTime);
                out.addProperty("expireTime", c.expireTime);
                out.addProperty("source", c.source);
                list.add(out);
            }
        }
        return Reply.ok().put("coupons", list);
    }

    // ------------------------------------------------------------------ placing

    private Reply placeOrder(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        long root = r.lng("rootCategoryId", 0);
        JsonElement goods = r.params.get("goods");
        if (goods == null || !goods.isJsonArray() || goods.getAsJsonArray().size() == 0) {
            return Reply.of(Reply.FAILED, r.text("请选择商品", "Choose the goods first"));
        }
        List<Req> items = new ArrayList<>();
        for (JsonElement e : goods.getAsJsonArray()) {
            items.add(new Req(e.getAsJsonObject(), r.baseUrl));
        }
        // Gifts: lines of goods that a triggered buy-and-gift promotion gives, when the order
        // takes promotions; they are read after the bought lines have set off the promotions.
        boolean promotions = Boolean.parseBoolean(r.str("salesPromotion"));
        Set<Long> seedGifts = new LinkedHashSet<>();
        for (JsonElement e : State.arr(state.config, "salesPromotions")) {
            for (JsonElement ge : State.arr(e.getAsJsonObject(), "_gifts")) {
                seedGifts.add(ge.getAsJsonObject().get("goodsId").getAsLong());
            }
        }
        List<long[]> mainIds = new ArrayList<>();
        List<BigDecimal> mainTotals = new ArrayList<>();
        Order o = new Order();
        JsonArray shortage = new JsonArray();
        boolean needsDelivery = false;
        Set<Long> giftIds = new LinkedHashSet<>();
        for (int pass = 0; pass < 2; pass++) {
            for (Req item : items) {
                long goodsId = item.lng("goodsId", 0);
                if (seedGifts.contains(goodsId) != (pass == 1)) {
                    continue;
                }
                boolean gift = giftIds.contains(goodsId);
                JsonObject g = state.goods(goodsId);
                if (g == null || (g.has("sale") && !g.get("sale").getAsBoolean())) {
                    return Reply.of(Reply.FAILED, r.text("商品已下架", "These goods are not on sale"));
                }
                if (!gift && root > 0 && !state.inCategory(g.get("categoryId").getAsLong(), root)) {
                    return Reply.of(Reply.FAILED, r.text("商品不属于该分类", "These goods do not belong here"));
                }
                Line line = new Line();
                line.goodsId = goodsId;
                line.count = Math.max(1, item.integer("count", 1));
                line.propIds = item.str("propIds");
                JsonObject sku = sku(g, 0, line.propIds);
                if (sku == null && State.arr(g, "skues").size() > 1) {
                    return Reply.of(Reply.FAILED, r.text("请选择商品规格", "Choose a model of the goods"));
                }
                if (sku != null) {
                    line.skuId = sku.get("id").getAsLong();
                    line.propIds = State.str(sku, "propIds", "");
                    if (State.intOf(sku, "inventory", 0) < line.count) {
                        shortage.add(goodsId);
                        continue;
                    }
                }
                line.present = gift;
                line.price = gift ? BigDecimal.ZERO : money(sku != null && sku.has("discountPrice")
                        ? sku.get("discountPrice").getAsString() : State.str(g, "discountPrice", "0"));
                List<String> chosen = item.list("propertyIds");
                for (JsonElement pe : State.arr(g, "properties")) {
                    JsonObject p = pe.getAsJsonObject();
                    String type = State.str(p, "propertyType", "");
                    if ("SINGLE_SELECT".equalsIgnoreCase(type) ? chosen.contains(State.str(p, "id", "")) : !"INPUT".equalsIgnoreCase(type)) {
                        line.properties.add(p.deepCopy());
                    }
                }
                JsonElement inputs = item.params.get("properties");
                if (inputs != null && inputs.isJsonArray()) {
                    for (JsonElement ie : inputs.getAsJsonArray()) {
                        JsonObject in = ie.getAsJsonObject();
                        JsonObject p = new JsonObject();
                        p.add("propertyName", in.get("propertyName"));
                        p.addProperty("propertyType", "INPUT");
                        p.add("propertyValue", in.get("propertyValue"));
                        p.addProperty("show", true);
                        line.properties.add(p);
                    }
                }
                needsDelivery |= !g.has("virtual") || !g.get("virtual").getAsBoolean();
                o.lines.add(line);
                if (!gift) {
                    mainIds.add(new long[]{goodsId});
                    mainTotals.add(line.price.multiply(BigDecimal.valueOf(line.count)));
                }
            }
            if (pass == 0 && promotions) {
                for (JsonObject p : promotionsFor(mainIds, mainTotals)) {
                    if (p.get("mode").getAsInt() == 3 && p.get("_triggered").getAsBoolean()) {
                        for (JsonElement ge : State.arr(p, "_gifts")) {
                            giftIds.add(ge.getAsJsonObject().get("goodsId").getAsLong());
                        }
                    }
                }
            }
        }
        if (shortage.size() > 0) {
            return Reply.of(NO_STOCK, r.text("库存不足", "Not enough in stock")).put("shortage", shortage);
        }
        if (mainIds.isEmpty()) {
            return Reply.of(Reply.FAILED, r.text("请选择商品", "Choose the goods first"));
        }
        o.goodsTotal = BigDecimal.ZERO;
        for (BigDecimal t : mainTotals) {
            o.goodsTotal = o.goodsTotal.add(t);
        }
        o.preferential = BigDecimal.ZERO;
        State.Coupon coupon = null;
        if (r.lng("couponId", 0) > 0) {
            coupon = state.coupons.get(r.lng("couponId", 0));
            BigDecimal discount = couponDiscount(coupon, u, mainIds, mainTotals);
            if (discount == null) {
                return Reply.of(Reply.FAILED, r.text("该优惠券不能用于此订单", "This coupon cannot be used for this order"));
            }
            o.preferential = discount;
        } else if (promotions) {
            for (JsonObject p : promotionsFor(mainIds, mainTotals)) {
                if (p.get("mode").getAsInt() != 3 && p.get("_triggered").getAsBoolean()) {
                    o.preferential = o.preferential.add(money(State.str(p, "_discount", "0")));
                }
            }
            o.preferential = o.preferential.min(o.goodsTotal);
        }
        o.freight = BigDecimal.ZERO;
        if (needsDelivery) {
            JsonObject address = state.shipping == null ? null
                    : state.shipping.address(u, r.lng("receivingAddrId", 0));
            if (address == null) {
                return Reply.of(Reply.FAILED, r.text("请选择收货地址", "Choose a delivery address"));
            }
            o.receivingAddr = address;
            o.freight = state.shipping.freight(u, address, r.integer("freightType", 1), o.lines);
        }
        o.payPlatform = payPlatforms(o.lines);
        o.salePrice = o.goodsTotal.subtract(o.preferential).add(o.freight);
        o.orderId = state.orders.isEmpty() ? 500001 : state.orders.keySet().stream().mapToLong(Long::longValue).max().getAsLong() + 1;
        o.userId = u.userId;
        o.rootCategoryId = root;
        o.makeTime = state.now();
        o.updateTime = o.makeTime;
        o.orderCode = String.format(Locale.ROOT, "%tY%<tm%<td%06d", new java.util.Date(o.makeTime), o.orderId);
        o.status = UNPAID;
        o.remark = r.str("remark");
        if (coupon != null) {
            coupon.used = 1;
            coupon.useTime = o.makeTime;
            o.couponId = coupon.id;
        }
        state.orders.put(o.orderId, o);
        return Reply.ok().msg(r.text("下单成功", "Order placed"))
                .put("orderId", o.orderId)
                .put("orderCode", o.orderCode)
                .put("salePrice", text(o.salePrice))
                .put("preferential", text(o.preferential))
                .put("freight", text(o.freight))
                .put("payPlatform", o.payPlatform)
                .put("shortage", new JsonArray());
    }

    // ------------------------------------------------------------------ paying

    private JsonObject payMeta(String way) {
        for (JsonElement e : State.arr(state.config, "payMetadata")) {
            if (way.equalsIgnoreCase(State.str(e.getAsJsonObject(), "payPlatform", ""))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply payOrder(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        Order o = order(r, u);
        String way = r.str("payPlatform").toUpperCase(Locale.ROOT);
        if (o.status == PAID) {
            return Reply.of(Reply.FAILED, r.text("订单已支付", "This order has been paid"));
        }
        if (o.status == CANCELLED) {
            return Reply.of(Reply.FAILED, r.text("订单已取消", "This order has been cancelled"));
        }
        if (way.isEmpty() || !("|" + o.payPlatform + "|").contains("|" + way + "|")) {
            return Reply.of(Reply.FAILED, r.text("该订单不支持此支付方式", "This order cannot be paid this way"));
        }
        JsonObject meta = payMeta(way);
        BigDecimal ratio = meta == null ? BigDecimal.ONE : money(State.str(meta, "ratio", "1"));
        String currency = meta == null ? "USD" : State.str(meta, "_currency", "USD");
        BigDecimal price = o.salePrice.multiply(ratio).setScale(2, RoundingMode.HALF_UP);
        String nonce = state.newToken();
        JsonElement payData;
        if ("ALIPAY".equals(way)) {
            // The sign here is the first 16 characters of the nonce, not a signature of the other
            // fields. Alipay's own order strings carry an RSA signature over the sorted
            // parameters, made with the merchant's private key, so the Alipay SDK cannot take this
            // string through to a payment.
            payData = new JsonPrimitive("app_id=" + State.str(State.obj(state.config, "payKeys"), "_alipayAppId", "")
                    + "&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.orderCode
                    + "&total_amount=" + text(price) + "&nonce=" + nonce + "&sign=" + nonce.substring(0, 16));
        } else if ("WEIXIN".equals(way)) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appId", State.str(State.obj(state.config, "payKeys"), "appId", ""));
            wx.addProperty("partnerId", State.str(State.obj(state.config, "payKeys"), "_wechatPartnerId", ""));
            // WeChat Pay issues the prepayId from its unified order call. This one is only "wx"
            // plus the order code, so WeChat does not know it.
            wx.addProperty("prepayId", "wx" + o.orderCode);
            wx.addProperty("packageValue", "Sign=WXPay");
            wx.addProperty("nonceStr", nonce);
            wx.addProperty("timestamp", String.valueOf(state.now() / 1000));
            // The sign here is the nonce's first 16 characters in upper case. WeChat Pay expects
            // an MD5 or HMAC-SHA256 hash of the sorted fields and the merchant key.
            wx.addProperty("sign", nonce.substring(0, 16).toUpperCase(Locale.ROOT));
            payData = wx;
        } else if ("PAYPAL_CREDIT".equals(way)) {
            JsonObject web = new JsonObject();
            web.addProperty("approvalUrl", r.baseUrl + "paypal/approve?orderCode=" + o.orderCode);
            web.addProperty("returnUrl", r.baseUrl + "paypal/return");
            web.addProperty("cancelUrl", r.baseUrl + "paypal/cancel");
            payData = web;
        } else {
            payData = new JsonPrimitive(currency);
        }
        o.updateTime = state.now();
        o.payingWith = way;
        return Reply.ok()
                .put("orderId", o.orderId)
                .put("orderCode", o.orderCode)
                .put("payPlatform", way)
                .put("salePrice", text(price))
                .put("currencyName", currency)
                .put("exchangeRate", ratio.toPlainString())
                .put("payData", payData);
    }

    private Reply payCurrency(Req r) {
        JsonArray list = new JsonArray();
        for (String way : r.list("payPlatform")) {
            JsonObject meta = payMeta(way);
            if (meta != null) {
                list.add(State.publish(meta, r.baseUrl));
            }
        }
        return Reply.ok().put("payMetadata", list);
    }

    private Reply payVerify(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        Order o = order(r, u);
        if (o.status == PAID) {
            return Reply.ok().msg(r.text("支付成功", "Paid"));
        }
        if (o.status == CANCELLED) {
            return Reply.of(Reply.FAILED, r.text("订单已取消", "This order has been cancelled"));
        }
        return Reply.of(Reply.FAILED, r.text("未收到付款，订单未支付", "No payment was received: the order is not paid"));
    }

    // ------------------------------------------------------------------ lists

    private String statusInfo(int status, Req r) {
        switch (status) {
            case PAID:
                return r.text("已支付", "Paid");
            case CANCELLED:
                return r.text("已取消", "Cancelled");
            default:
                return r.text("待付款", "Awaiting payment");
        }
    }

    private JsonArray goodsJson(Order o, String baseUrl) {
        JsonArray out = new JsonArray();
        for (Line l : o.lines) {
            JsonObject g = state.goods(l.goodsId);
            JsonObject item = new JsonObject();
            item.addProperty("goodsId", l.goodsId);
            item.add("goodsCode", g.get("goodsCode"));
            item.add("name", g.get("name"));
            item.add("imageUrl", State.publish(g.get("imageUrl"), baseUrl));
            item.add("categoryId", g.get("categoryId"));
            item.addProperty("discountPrice", text(l.price));
            item.addProperty("count", l.count);
            item.addProperty("skuId", l.skuId);
            item.addProperty("propIds", l.propIds);
            item.add("payPlatform", g.get("payPlatform"));
            item.addProperty("present", l.present);
            item.add("virtual", g.get("virtual"));
            item.add("properties", State.publish(l.properties, baseUrl));
            out.add(ApiHandlers.byC(item));
        }
        return out;
    }

    /** The order as both Order (list: orderStatus...) and Fields (detail: status...) read it. */
    private JsonObject orderJson(Order o, Req r) {
        JsonObject out = new JsonObject();
        out.addProperty("orderId", o.orderId);
        out.addProperty("orderCode", o.orderCode);
        out.addProperty("orderStatus", o.status);
        out.addProperty("orderStatusInfo", statusInfo(o.status, r));
        out.addProperty("status", o.status);
        out.addProperty("statusInfo", statusInfo(o.status, r));
        out.addProperty("makeTime", o.makeTime);
        out.addProperty("updateTime", o.updateTime);
        out.addProperty("salePrice", text(o.salePrice));
        out.addProperty("discountPrice", text(o.goodsTotal));
        out.addProperty("preferential", text(o.preferential));
        out.addProperty("freight", text(o.freight));
        out.addProperty("payPlatform", o.paidWith != null ? o.paidWith : o.payPlatform);
        out.addProperty("avaiablePoint", 0);
        out.add("goods", goodsJson(o, r.baseUrl));
        if (o.receivingAddr != null) {
            out.add("receivingAddr", o.receivingAddr);
        }
        return out;
    }

    private Reply orderList(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        long root = r.lng("rootCategoryId", 0);
        List<Order> mine = new ArrayList<>();
        for (Order o : state.orders.values()) {
            if (o.userId == u.userId && (root <= 0 || o.rootCategoryId == root)) {
                mine.add(0, o);
            }
        }
        int size = Math.max(1, r.integer("pageSize", 20));
        int page = Math.max(1, r.integer("page", 1));
        JsonArray orders = new JsonArray();
        for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
            orders.add(orderJson(mine.get(i), r));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("current", page);
        pageInfo.addProperty("total", (mine.size() + size - 1) / size);
        pageInfo.addProperty("pageSize", size);
        return Reply.ok().put("orders", orders).put("page", pageInfo).put("total", mine.size());
    }

    private Reply orderDetail(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        Reply reply = Reply.ok();
        for (Map.Entry<String, JsonElement> e : orderJson(order(r, u), r).entrySet()) {
            reply.put(e.getKey(), e.getValue());
        }
        return reply;
    }

    private Reply orderCancel(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        Order o = order(r, u);
        if (o.status == PAID) {
            return Reply.of(Reply.FAILED, r.text("订单已支付，不能取消", "A paid order cannot be cancelled"));
        }
        if (o.status == CANCELLED) {
            return Reply.of(Reply.FAILED, r.text("订单已取消", "This order has been cancelled"));
        }
        o.status = CANCELLED;
        o.updateTime = state.now();
        State.Coupon c = state.coupons.get(o.couponId);
        if (c != null) {
            c.used = 0;
            c.useTime = 0;
        }
        return Reply.ok().msg(r.text("订单已取消", "Order cancelled"));
    }

    private Reply querySubscription(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        JsonArray list = new JsonArray();
        if (u.isVip(state.now())) {
            for (Order o : state.orders.values()) {
                boolean sub = false;
                for (Line l : o.lines) {
                    JsonObject g = state.goods(l.goodsId);
                    sub |= g.has("_subscription") && g.get("_subscription").getAsBoolean();
                }
                if (o.userId == u.userId && o.status == PAID && sub) {
                    JsonObject s = new JsonObject();
                    s.addProperty("type", "VIP");
                    list.add(s);
                    break;
                }
            }
        }
        return Reply.ok().put("subscription", list);
    }

    // ------------------------------------------------------------------ pages and test hooks

    /** GET /paypal/approve|cancel|return: the pages of PAYPAL_CREDIT's payData links. */
    String paypalPage(String name, String orderCode) {
        Order o = orderCode == null ? null : byCode(orderCode);
        if ("approve".equals(name)) {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>PayPal Credit</title></head><body>"
                    + "<p>PayPal cannot be reached from here: order " + (o == null ? "?" : o.orderCode)
                    + " cannot be paid.</p><p><a href=\"cancel\">Cancel</a></p></body></html>";
        }
        if ("return".equals(name)) {
            boolean paid = o != null && o.status == PAID;
            return "<html><body>{\"status\":" + (paid ? 1 : -1) + ",\"msg\":\""
                    + (paid ? "paid" : "not paid") + "\"}</body></html>";
        }
        if ("cancel".equals(name)) {
            return "<html><body>cancelled</body></html>";
        }
        return null;
    }

    /** TEST-ONLY: the /__test/order* and /__test/module hooks; null for a path not handled here. */
    JsonObject testHook(String path, String method, JsonObject in, String orderCode) {
        JsonObject out = new JsonObject();
        if ("/__test/order/paid".equals(path) && "POST".equals(method)) {
            Order o = byCode(in.get("orderCode").getAsString());
            if (o == null || o.status != UNPAID) {
                return null;
            }
            o.status = PAID;
            o.paidWith = in.has("payPlatform") ? in.get("payPlatform").getAsString() : o.payPlatform;
            o.updateTime = state.now();
            State.User u = state.users.get(o.userId);
            for (Line l : o.lines) {
                JsonObject g = state.goods(l.goodsId);
                if (g.has("_vipDays")) {
                    state.extendVip(u, g.get("_vipDays").getAsLong() * l.count * State.DAY);
                }
            }
            out.addProperty("status", o.status);
            return out;
        }
        if ("/__test/order".equals(path) && "GET".equals(method)) {
            Order o = orderCode == null ? null : byCode(orderCode);
            return o == null ? null : orderState(o);
        }
        if ("/__test/module".equals(path) && "POST".equals(method)) {
            JsonArray open = State.arr(state.config, "moduleOpen");
            JsonPrimitive module = new JsonPrimitive(in.get("module").getAsString());
            open.remove(module);
            if (in.get("open").getAsBoolean()) {
                open.add(module);
            }
            out.add("open", open);
            return out;
        }
        return null;
    }

    private JsonObject orderState(Order o) {
        JsonObject out = new JsonObject();
        out.addProperty("orderId", o.orderId);
        out.addProperty("orderCode", o.orderCode);
        out.addProperty("userId", o.userId);
        out.addProperty("status", o.status);
        out.addProperty("salePrice", text(o.salePrice));
        out.addProperty("preferential", text(o.preferential));
        out.addProperty("freight", text(o.freight));
        out.addProperty("payPlatform", o.payPlatform);
        out.addProperty("payingWith", o.payingWith);
        out.addProperty("couponId", o.couponId);
        JsonArray lines = new JsonArray();
        for (Line l : o.lines) {
            JsonObject lo = new JsonObject();
            lo.addProperty("goodsId", l.goodsId);
            lo.addProperty("skuId", l.skuId);
            lo.addProperty("count", l.count);
            lo.addProperty("present", l.present);
            lo.addProperty("price", text(l.price));
            lines.add(lo);
        }
        out.add("lines", lines);
        return out;
    }
}
