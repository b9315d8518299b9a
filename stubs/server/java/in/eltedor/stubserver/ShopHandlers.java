/*
 * Stands in for the app's backend server (the real one cannot be had): the shop's URL types, each
 * reply computed from State (the catalogue, the seed's sales promotions (config.salesPromotions,
 * which OrderHandlers applies to orders) and its "shop" section: tags, regions, freight; per user:
 * cart, favourites, stock reminders, addresses, chosen gifts). Registered by one line in
 * ApiHandlers.register(); it also hands OrderHandlers the addresses and freight of shop orders
 * (State.shipping).
 *
 * URL types served (params the app sends -> what the reply carries):
 *   TagGoods          tagId, page, pageSize -> fields.goods on sale with that tag (or, for a sales
 *                     promotion's id, the promotion's goods), page, total, title, desc,
 *                     headImageUrl of the tag; -1 for an unknown tag
 *   GoodsDetail       goodsId -> fields: the goods (skues, properties, tags, inventory per SKU,
 *                     categoryName); -1 for unknown goods
 *   SaveFavorite      userId, token, goodsId -> adds the goods to the user's favourites
 *   CheckFavorite     userId, token, goodsId -> 1 when the goods are a favourite, else -1
 *   FavoriteList      userId, token, page (from 0), pageSize -> fields.favorite [{goodsId, name,
 *                     imageUrl, price, available: 1 on sale, 0 off sale or sold out, -1 gone}],
 *                     page {current, total pages, pageSize}
 *   FavoriteRemove    userId, token, goodsId -> removes it; -1 when it was no favourite
 *   RemindInventory   userId, token, goodsId, propIds, remind -> sets (true) or clears (false) a
 *                     reminder for the SKU of those propIds; -1 for an unknown SKU or one in stock
 *   QueryRemind       userId, token, goodsId, propIds -> 1 when a reminder is set, else -1
 *   CartList          (ApiHandlers.cartList calls cartReply) userId, token -> fields.cart: groups
 *                     {promotionId, promotionMode, promotionTitle, promotionDesc,
 *                     promotionImageUrl, promotionCut, triggered, maxFreebie, cartGoodsStatus
 *                     (1 valid, 2 off sale, 3 sold out), goods}; a triggered mode 3 promotion
 *                     lists its _gifts (present true, selected as chosen); actualPrice (selected
 *                     lines less the cuts of triggered promotions), preferential
 *   CartUpdate        userId, token, cartItems [{cartId, count, selected, salesPromotionId}] ->
 *                     sets count/selection of the cart lines (stock checked); items with a
 *                     salesPromotionId choose (selected) or drop the promotion's present goodsId
 *                     (at most maxFreebie); replies like CartList
 *   CartRemove        userId, token, cartIds -> removes those lines; fields.amount
 *   QueryAddressList  userId, token -> fields: the user's addresses
 *   AddUpdateAddress  userId, token, receivingAddr {id (0 = new), linkName, phone, nation, state,
 *                     city, zipCode, detailAddr, defaultAddr} -> stores it (a default one clears
 *                     the others' flag; nation must be a country of the regions); fields.id
 *   DelAddress        userId, token, receivingAddr {id} -> deletes it
 *   RegionList        parentCode -> fields: the regions under it ("0": the countries)
 *   GoodsFreight      userId, token, goods [{goodsId, count}], receivingAddrId -> fields: [the
 *                     freight for the address's nation, type 1, logisticsCharge]
 *   GoodsLogistics    userId, token, orderCode -> for the user's paid order that has shipped:
 *                     fields logisticsCode, trail [{detail, updateTime}] (newest first), freight,
 *                     receivingAddr; -1 for an order not shipped
 * The seed's shipped orders (shop.orders) are put into State.orders as paid orders at start.
 */
package in.eltedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in.eltedor.common.util.ServicePath.UrlTypeEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ShopHandlers {

    private final State state;
    private final ApiHandlers api;
    private long nextAddressId = 1;
    /** The logistics of the shipped orders by orderCode: {logisticsCode, trail}. */
    private final Map<String, JsonObject> logistics = new LinkedHashMap<>();

    ShopHandlers(State state, ApiHandlers api) {
        this.state = state;
        this.api = api;
        state.shipping = new OrderHandlers.Shipping() {
            @Override
            public JsonObject address(State.User u, long receivingAddrId) {
                JsonObject address = u.addresses.get(receivingAddrId);
                return address == null ? null : address.deepCopy();
            }

            @Override
            public BigDecimal freight(State.User u, JsonObject address, int freightType, List<OrderHandlers.Line> lines) {
                int pieces = 0;
                for (OrderHandlers.Line line : lines) {
                    pieces += line.present ? 0 : line.count;
                }
                return new BigDecimal(freightOf(address, pieces).get("logisticsCharge").getAsString());
            }
        };
        for (JsonElement e : State.arr(state.shop, "addresses")) {
            JsonObject seed = e.getAsJsonObject();
            State.User u = state.users.get(seed.get("_userId").getAsLong());
            if (u != null) {
                JsonObject address = State.publish(seed, "").getAsJsonObject();
                u.addresses.put(address.get("id").getAsLong(), address);
                nextAddressId = Math.max(nextAddressId, address.get("id").getAsLong() + 1);
            }
        }
        JsonObject root = state.rootCategory("SpeedinGoods");
        for (JsonElement e : State.arr(state.shop, "orders")) {
            JsonObject seed = e.getAsJsonObject();
            State.User u = state.users.get(seed.get("_userId").getAsLong());
            JsonObject address = u == null ? null : u.addresses.get(seed.get("addressId").getAsLong());
            if (address == null) {
                continue;
            }
            OrderHandlers.Order o = new OrderHandlers.Order();
            o.orderId = seed.get("orderId").getAsLong();
            o.orderCode = seed.get("orderCode").getAsString();
            o.userId = u.userId;
            o.rootCategoryId = root == null ? 0 : root.get("categoryId").getAsLong();
            o.status = OrderHandlers.PAID;
            o.makeTime = state.now() - State.intOf(seed, "daysAgo", 1) * State.DAY;
            o.updateTime = o.makeTime + 600_000L;
            o.goodsTotal = BigDecimal.ZERO;
            int pieces = 0;
            for (JsonElement le : State.arr(seed, "lines")) {
                JsonObject l = le.getAsJsonObject();
                JsonObject sku = sku(state.goods(l.get("goodsId").getAsLong()), l.get("skuId").getAsLong());
                OrderHandlers.Line line = new OrderHandlers.Line();
                line.goodsId = l.get("goodsId").getAsLong();
                line.skuId = l.get("skuId").getAsLong();
                line.count = State.intOf(l, "count", 1);
                line.propIds = State.str(sku, "propIds", "");
                line.price = money(sku.get("discountPrice"));
                o.lines.add(line);
                o.goodsTotal = o.goodsTotal.add(line.price.multiply(BigDecimal.valueOf(line.count)));
                pieces += line.count;
            }
            o.preferential = BigDecimal.ZERO;
            o.freight = money(freightOf(address, pieces).get("logisticsCharge"));
            o.salePrice = o.goodsTotal.add(o.freight);
            o.payPlatform = seed.get("payPlatform").getAsString();
            o.paidWith = o.payPlatform;
            o.remark = "";
            o.receivingAddr = address.deepCopy();
            state.orders.put(o.orderId, o);
            JsonArray trail = new JsonArray();
            for (JsonElement te : State.arr(seed, "trail")) {
                JsonObject step = new JsonObject();
                step.add("detail", te.getAsJsonObject().get("detail"));
                step.addProperty("updateTime", state.now() - State.intOf(te.getAsJsonObject(), "hoursAgo", 0) * 3_600_000L);
                trail.add(step);
            }
            JsonObject shipped = new JsonObject();
            shipped.add("logisticsCode", seed.get("logisticsCode"));
            shipped.add("trail", trail);
            logistics.put(o.orderCode, shipped);
        }
    }

    void register(Map<UrlTypeEnum, ApiHandlers.Handler> handlers) {
        handlers.put(UrlTypeEnum.TagGoods, this::tagGoods);
        handlers.put(UrlTypeEnum.GoodsDetail, this::goodsDetail);
        handlers.put(UrlTypeEnum.SaveFavorite, this::saveFavorite);
        handlers.put(UrlTypeEnum.CheckFavorite, this::checkFavorite);
        handlers.put(UrlTypeEnum.FavoriteList, this::favoriteList);
        handlers.put(UrlTypeEnum.FavoriteRemove, this::favoriteRemove);
        handlers.put(UrlTypeEnum.RemindInventory, this::remindInventory);
        handlers.put(UrlTypeEnum.QueryRemind, this::queryRemind);
        handlers.put(UrlTypeEnum.CartUpdate, this::cartUpdate);
        handlers.put(UrlTypeEnum.CartRemove, this::cartRemove);
        handlers.put(UrlTypeEnum.QueryAddressList, this::queryAddressList);
        handlers.put(UrlTypeEnum.AddUpdateAddress, this::addUpdateAddress);
        handlers.put(UrlTypeEnum.DelAddress, this::delAddress);
        handlers.put(UrlTypeEnum.RegionList, this::regionList);
        handlers.put(UrlTypeEnum.GoodsFreight, this::goodsFreight);
        handlers.put(UrlTypeEnum.GoodsLogistics, this::goodsLogistics);
    }

    // ------------------------------------------------------------------ goods

    private static boolean onSale(JsonObject g) {
        return !g.has("sale") || g.get("sale").getAsBoolean();
    }

    private static boolean hasTag(JsonObject g, long tagId) {
        for (JsonElement t : State.arr(g, "tags")) {
            if (t.getAsJsonObject().get("id").getAsLong() == tagId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject byId(JsonArray list, String key, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray ids, long id) {
        for (JsonElement e : ids) {
            if (e.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private Reply tagGoods(Req r) {
        long tagId = r.lng("tagId", 0);
        JsonObject tag = byId(State.arr(state.shop, "tags"), "id", tagId);
        JsonObject promotion = byId(State.arr(state.config, "salesPromotions"), "salesPromotionId", tagId);
        if (tag == null && promotion == null) {
            return Reply.of(Reply.FAILED, r.text("该标签不存在", "No such tag"));
        }
        JsonArray all = new JsonArray();
        for (JsonObject g : state.goods) {
            boolean matches = tag != null ? hasTag(g, tagId) : concerns(state, promotion, g);
            if (matches && onSale(g)) {
                all.add(api.goodsJson(g, r.baseUrl));
            }
        }
        int size = Math.max(1, r.integer("pageSize", 20));
        int current = Math.max(1, r.integer("page", 1));
        JsonArray page = new JsonArray();
        for (int i = (current - 1) * size; i < all.size() && i < current * size; i++) {
            page.add(all.get(i));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("current", current);
        pageInfo.addProperty("total", (all.size() + size - 1) / size);
        pageInfo.addProperty("pageSize", size);
        JsonObject info = tag != null ? tag : promotion;
        Reply reply = Reply.ok().put("goods", page).put("page", pageInfo).put("total", all.size())
                .put("title", r.text(info.get("title"))).put("desc", r.text(info.get(tag != null ? "desc" : "_desc")));
        if (tag != null && tag.has("headImageUrl")) {
            reply.put("headImageUrl", State.publish(tag.get("headImageUrl"), r.baseUrl));
        }
        return reply;
    }

    private Reply goodsDetail(Req r) {
        JsonObject g = state.goods(r.lng("goodsId", 0));
        if (g == null) {
            return Reply.of(Reply.FAILED, r.text("商品不存在", "No such goods"));
        }
        return Reply.ok().fields(api.goodsJson(g, r.baseUrl));
    }

    private static JsonObject sku(JsonObject goods, long skuId) {
        return byId(State.arr(goods, "skues"), "id", skuId);
    }

    private static JsonObject skuByPropIds(JsonObject goods, String propIds) {
        for (JsonElement e : State.arr(goods, "skues")) {
            if (State.str(e.getAsJsonObject(), "propIds", "").equals(propIds)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean inStock(JsonObject g) {
        for (JsonElement e : State.arr(g, "skues")) {
            if (State.intOf(e.getAsJsonObject(), "inventory", 0) > 0) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ favourites and reminders

    private Reply saveFavorite(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        long goodsId = r.lng("goodsId", 0);
        if (state.goods(goodsId) == null) {
            return Reply.of(Reply.FAILED, r.text("商品不存在", "No such goods"));
        }
        u.favorites.add(goodsId);
        return Reply.ok().msg(r.text("收藏成功", "Added to your favourites"));
    }

    private Reply checkFavorite(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        return u.favorites.contains(r.lng("goodsId", 0)) ? Reply.ok()
                : Reply.of(Reply.FAILED, r.text("未收藏", "Not a favourite"));
    }

    private Reply favoriteList(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        List<Long> ids = new ArrayList<>(u.favorites);
        java.util.Collections.reverse(ids);
        int size = Math.max(1, r.integer("pageSize", 10));
        int current = Math.max(0, r.integer("page", 0));
        JsonArray list = new JsonArray();
        for (int i = current * size; i < ids.size() && i < (current + 1) * size; i++) {
            JsonObject g = state.goods(ids.get(i));
            JsonObject f = new JsonObject();
            f.addProperty("goodsId", ids.get(i));
            if (g == null) {
                f.addProperty("name", "");
                f.addProperty("available", -1);
            } else {
                f.add("name", g.get("name"));
                f.add("imageUrl", State.publish(g.get("imageUrl"), r.baseUrl));
                f.add("price", g.get("discountPrice"));
                f.addProperty("available", onSale(g) && inStock(g) ? 1 : 0);
            }
            list.add(f);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("current", current);
        pageInfo.addProperty("total", (ids.size() + size - 1) / size);
        pageInfo.addProperty("pageSize", size);
        return Reply.ok().put("favorite", list).put("page", pageInfo).put("total", ids.size());
    }

    private Reply favoriteRemove(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        if (!u.favorites.remove(r.lng("goodsId", 0))) {
            return Reply.of(Reply.FAILED, r.text("该商品不在收藏中", "These goods are not a favourite"));
        }
        return Reply.ok().msg(r.text("已取消收藏", "Removed from your favourites"));
    }

    private Reply remindInventory(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        JsonObject g = state.goods(r.lng("goodsId", 0));
        JsonObject sku = g == null ? null : skuByPropIds(g, r.str("propIds"));
        if (sku == null) {
            return Reply.of(Reply.FAILED, r.text("商品规格不存在", "No such model of the goods"));
        }
        String key = g.get("goodsId").getAsLong() + "|" + r.str("propIds");
        if (Boolean.parseBoolean(r.str("remind"))) {
            if (State.intOf(sku, "inventory", 0) > 0) {
                return Reply.of(Reply.FAILED, r.text("该商品有货", "These goods are in stock"));
            }
            u.reminders.add(key);
        } else {
            u.reminders.remove(key);
        }
        return Reply.ok();
    }

    private Reply queryRemind(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        return u.reminders.contains(r.lng("goodsId", 0) + "|" + r.str("propIds")) ? Reply.ok()
                : Reply.of(Reply.FAILED, r.text("未设置到货提醒", "No reminder set"));
    }

    // ------------------------------------------------------------------ cart

    private static BigDecimal money(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? BigDecimal.ZERO : new BigDecimal(e.getAsString());
        } catch (NumberFormatException ex) {
            return BigDecimal.ZERO;
        }
    }

    private static String text(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The goods' properties named by the "|"-separated ids of a SKU. */
    private static JsonArray skuProperties(JsonObject g, String propIds) {
        JsonArray out = new JsonArray();
        for (String id : propIds == null ? new String[0] : propIds.split("\\|")) {
            if (!id.isEmpty()) {
                for (JsonElement p : State.arr(g, "properties")) {
                    if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                        out.add(State.publish(p, ""));
                    }
                }
            }
        }
        return out;
    }

    /** Whether a sales promotion of the seed concerns the goods (as OrderHandlers reads them). */
    private static boolean concerns(State state, JsonObject promotion, JsonObject g) {
        return promotion.has("_goodsId") ? promotion.get("_goodsId").getAsLong() == g.get("goodsId").getAsLong()
                : promotion.has("_categoryId")
                && state.inCategory(g.get("categoryId").getAsLong(), promotion.get("_categoryId").getAsLong());
    }

    private static JsonObject promotionOf(State state, JsonObject g) {
        for (JsonElement e : State.arr(state.config, "salesPromotions")) {
            if (concerns(state, e.getAsJsonObject(), g)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray giftIds(JsonObject promotion) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : State.arr(promotion, "_gifts")) {
            ids.add(e.getAsJsonObject().get("goodsId"));
        }
        return ids;
    }

    private static JsonObject group(long promotionId, int status) {
        JsonObject cart = new JsonObject();
        cart.addProperty("promotionId", promotionId);
        cart.addProperty("cartGoodsStatus", status);
        cart.add("goods", new JsonArray());
        return cart;
    }

    /** The cart as CartList and CartUpdate give it (see the file comment). */
    static Reply cartReply(State state, State.User u, Req r) {
        String baseUrl = r.baseUrl;
        Map<Long, JsonObject> groups = new LinkedHashMap<>();
        JsonObject offSale = group(0, 2);
        JsonObject soldOut = group(0, 3);
        Map<Long, BigDecimal> promotionSums = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (State.CartItem item : u.cart) {
            JsonObject g = state.goods(item.goodsId);
            if (g == null) {
                continue;
            }
            JsonObject sku = sku(g, item.skuId);
            JsonObject cg = new JsonObject();
            cg.addProperty("cartId", item.cartId);
            cg.addProperty("goodsId", item.goodsId);
            cg.addProperty("skuId", item.skuId);
            cg.add("categoryId", g.get("categoryId"));
            cg.add("name", g.get("name"));
            cg.add("imageUrl", State.publish(g.get("imageUrl"), baseUrl));
            cg.add("price", sku != null && sku.has("discountPrice") ? sku.get("discountPrice") : g.get("discountPrice"));
            cg.addProperty("count", item.count);
            cg.addProperty("propIds", item.propIds);
            cg.add("properties", skuProperties(g, sku != null ? State.str(sku, "propIds", "") : item.propIds));
            cg.addProperty("selected", item.selected);
            cg.addProperty("present", false);
            boolean stock = sku == null || State.intOf(sku, "inventory", 0) >= item.count;
            cg.addProperty("inventory", stock);
            JsonObject target;
            if (!onSale(g)) {
                target = offSale;
            } else if (!stock) {
                target = soldOut;
            } else {
                JsonObject promotion = promotionOf(state, g);
                long promotionId = promotion == null ? 0 : promotion.get("salesPromotionId").getAsLong();
                target = groups.computeIfAbsent(promotionId, id -> group(id, 1));
                if (item.selected) {
                    BigDecimal line = money(cg.get("price")).multiply(BigDecimal.valueOf(item.count));
                    total = total.add(line);
                    promotionSums.merge(promotionId, line, BigDecimal::add);
                }
            }
            target.getAsJsonArray("goods").add(cg);
        }
        BigDecimal cut = BigDecimal.ZERO;
        for (JsonObject cart : groups.values()) {
            long promotionId = cart.get("promotionId").getAsLong();
            JsonObject promotion = byId(State.arr(state.config, "salesPromotions"), "salesPromotionId", promotionId);
            if (promotion == null) {
                continue;
            }
            int mode = State.intOf(promotion, "mode", 0);
            boolean triggered = promotionSums.getOrDefault(promotionId, BigDecimal.ZERO)
                    .compareTo(money(promotion.get("_reachedPrice"))) >= 0;
            BigDecimal promotionCut = mode == 3 ? BigDecimal.ZERO : money(promotion.get("_discount"));
            cart.addProperty("promotionMode", mode);
            cart.addProperty("promotionTitle", r.text(promotion.get("title")));
            cart.addProperty("promotionDesc", r.text(promotion.has("_desc") ? promotion.get("_desc") : promotion.get("title")));
            cart.add("promotionImageUrl", State.publish(promotion.get("_imageUrl"), baseUrl));
            cart.addProperty("promotionCut", text(promotionCut));
            cart.addProperty("triggered", triggered);
            cart.addProperty("maxFreebie", State.intOf(promotion, "_maxFreebie", State.arr(promotion, "_gifts").size()));
            if (triggered) {
                cut = cut.add(promotionCut);
                Set<Long> chosen = u.gifts.getOrDefault(promotionId, new LinkedHashSet<>());
                for (JsonElement ge : State.arr(promotion, "_gifts")) {
                    JsonElement e = ge.getAsJsonObject().get("goodsId");
                    JsonObject p = state.goods(e.getAsLong());
                    JsonObject sku = sku(p, State.intOf(ge.getAsJsonObject(), "skuId", 0));
                    JsonObject cg = new JsonObject();
                    cg.addProperty("cartId", 0);
                    cg.add("goodsId", p.get("goodsId"));
                    cg.addProperty("skuId", sku == null ? 0 : sku.get("id").getAsLong());
                    cg.add("categoryId", p.get("categoryId"));
                    cg.add("name", p.get("name"));
                    cg.add("imageUrl", State.publish(p.get("imageUrl"), baseUrl));
                    cg.add("price", p.get("discountPrice"));
                    cg.addProperty("count", State.intOf(ge.getAsJsonObject(), "count", 1));
                    cg.add("properties", new JsonArray());
                    cg.addProperty("selected", chosen.contains(e.getAsLong()));
                    cg.addProperty("present", true);
                    cg.addProperty("inventory", sku != null && State.intOf(sku, "inventory", 0) > 0);
                    cart.getAsJsonArray("goods").add(cg);
                }
            }
        }
        JsonArray carts = new JsonArray();
        for (JsonObject cart : groups.values()) {
            carts.add(cart);
        }
        for (JsonObject cart : new JsonObject[]{offSale, soldOut}) {
            if (cart.getAsJsonArray("goods").size() > 0) {
                carts.add(cart);
            }
        }
        return Reply.ok().put("cart", carts).put("actualPrice", text(total.subtract(cut)))
                .put("preferential", text(cut));
    }

    private Reply cartUpdate(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        JsonElement items = r.params.get("cartItems");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            return Reply.of(Reply.FAILED, r.text("请选择商品", "Choose the goods first"));
        }
        Map<Long, Set<Long>> gifts = new LinkedHashMap<>();
        for (Map.Entry<Long, Set<Long>> e : u.gifts.entrySet()) {
            gifts.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        }
        List<Object[]> changes = new ArrayList<>();
        for (JsonElement e : items.getAsJsonArray()) {
            Req item = new Req(e.getAsJsonObject(), r.baseUrl);
            long promotionId = item.lng("salesPromotionId", 0);
            boolean selected = Boolean.parseBoolean(item.str("selected"));
            if (promotionId > 0) {
                JsonObject promotion = byId(State.arr(state.config, "salesPromotions"), "salesPromotionId", promotionId);
                long goodsId = item.lng("goodsId", 0);
                if (promotion == null || !contains(giftIds(promotion), goodsId)) {
                    return Reply.of(Reply.FAILED, r.text("赠品不存在", "No such gift"));
                }
                Set<Long> chosen = gifts.computeIfAbsent(promotionId, id -> new LinkedHashSet<>());
                if (selected) {
                    chosen.add(goodsId);
                } else {
                    chosen.remove(goodsId);
                }
                if (chosen.size() > State.intOf(promotion, "_maxFreebie", State.arr(promotion, "_gifts").size())) {
                    return Reply.of(Reply.FAILED, r.text("赠品数量超出", "Too many gifts chosen"));
                }
                continue;
            }
            State.CartItem line = null;
            for (State.CartItem c : u.cart) {
                if (c.cartId == item.lng("cartId", 0)) {
                    line = c;
                }
            }
            if (line == null) {
                return Reply.of(Reply.FAILED, r.text("购物车中没有该商品", "These goods are not in the cart"));
            }
            int count = item.integer("count", line.count);
            JsonObject g = state.goods(line.goodsId);
            JsonObject sku = g == null ? null : sku(g, line.skuId);
            if (count < 1) {
                return Reply.of(Reply.FAILED, r.text("数量至少为1", "The count must be at least 1"));
            }
            if (sku != null && count > line.count && count > State.intOf(sku, "inventory", 0)) {
                return Reply.of(Reply.FAILED, r.text("库存不足", "Not enough in stock"));
            }
            changes.add(new Object[]{line, count, item.has("selected") ? selected : line.selected});
        }
        for (Object[] change : changes) {
            State.CartItem line = (State.CartItem) change[0];
            line.count = (Integer) change[1];
            line.selected = (Boolean) change[2];
        }
        u.gifts.clear();
        u.gifts.putAll(gifts);
        return cartReply(state, u, r);
    }

    private Reply cartRemove(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        List<String> ids = r.list("cartIds");
        boolean removed = u.cart.removeIf(c -> ids.contains(String.valueOf(c.cartId)));
        if (!removed) {
            return Reply.of(Reply.FAILED, r.text("购物车中没有该商品", "These goods are not in the cart"));
        }
        int amount = 0;
        for (State.CartItem c : u.cart) {
            amount += c.count;
        }
        return Reply.ok().msg(r.text("已删除", "Removed")).put("amount", amount);
    }

    // ------------------------------------------------------------------ addresses, regions, freight

    private Reply queryAddressList(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        JsonArray list = new JsonArray();
        for (JsonObject a : u.addresses.values()) {
            list.add(a.deepCopy());
        }
        return Reply.ok().fields(list);
    }

    private boolean isCountry(String name) {
        for (JsonElement e : State.arr(state.shop, "regions")) {
            JsonObject region = e.getAsJsonObject();
            if ("0".equals(State.str(region, "parentCode", "")) && name.equals(State.str(region, "regionName", ""))) {
                return true;
            }
        }
        return false;
    }

    private Reply addUpdateAddress(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        JsonElement given = r.params.get("receivingAddr");
        if (given == null || !given.isJsonObject()) {
            return Reply.of(Reply.FAILED, r.text("请填写收货地址", "Fill in the address"));
        }
        Req a = new Req(given.getAsJsonObject(), r.baseUrl);
        for (String key : new String[]{"linkName", "phone", "nation", "state", "city", "zipCode", "detailAddr"}) {
            if (a.str(key).trim().isEmpty()) {
                return Reply.of(Reply.FAILED, r.text("收货地址不完整", "The address is not complete"));
            }
        }
        if (!isCountry(a.str("nation"))) {
            return Reply.of(Reply.FAILED, r.text("不支持该国家", "This country is not served"));
        }
        long id = a.lng("id", 0);
        if (id > 0 && !u.addresses.containsKey(id)) {
            return Reply.of(Reply.FAILED, r.text("收货地址不存在", "No such address"));
        }
        if (id <= 0) {
            id = nextAddressId++;
        }
        JsonObject address = new JsonObject();
        address.addProperty("id", id);
        for (String key : new String[]{"linkName", "phone", "nation", "state", "city", "detailAddr", "zipCode"}) {
            address.addProperty(key, a.str(key).trim());
        }
        boolean isDefault = Boolean.parseBoolean(a.str("defaultAddr"));
        address.addProperty("defaultAddr", isDefault);
        if (isDefault) {
            for (JsonObject other : u.addresses.values()) {
                other.addProperty("defaultAddr", false);
            }
        }
        u.addresses.put(id, address);
        return Reply.ok().msg(r.text("保存成功", "Saved")).put("id", id);
    }

    private Reply delAddress(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        JsonElement given = r.params.get("receivingAddr");
        long id = given != null && given.isJsonObject() ? new Req(given.getAsJsonObject(), r.baseUrl).lng("id", 0) : 0;
        if (u.addresses.remove(id) == null) {
            return Reply.of(Reply.FAILED, r.text("收货地址不存在", "No such address"));
        }
        return Reply.ok().msg(r.text("已删除", "Deleted"));
    }

    private Reply regionList(Req r) {
        String parent = r.str("parentCode").isEmpty() ? "0" : r.str("parentCode");
        JsonArray list = new JsonArray();
        for (JsonElement e : State.arr(state.shop, "regions")) {
            if (parent.equals(State.str(e.getAsJsonObject(), "parentCode", ""))) {
                list.add(e.deepCopy());
            }
        }
        return Reply.ok().fields(list);
    }

    /** The freight of the seed for an address's nation ("*" for any other), for pieces goods. */
    private JsonObject freightOf(JsonObject address, int pieces) {
        JsonObject rule = null;
        for (JsonElement e : State.arr(state.shop, "freight")) {
            String nation = State.str(e.getAsJsonObject(), "nation", "*");
            if (nation.equals(State.str(address, "nation", "")) || (rule == null && "*".equals(nation))) {
                rule = e.getAsJsonObject();
            }
        }
        JsonObject out = State.publish(rule, "").getAsJsonObject();
        out.remove("nation");
        out.remove("base");
        out.remove("perItem");
        out.addProperty("logisticsCharge", text(money(rule.get("base"))
                .add(money(rule.get("perItem")).multiply(BigDecimal.valueOf(Math.max(0, pieces - 1))))));
        return out;
    }

    private Reply goodsFreight(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        JsonObject address = u.addresses.get(r.lng("receivingAddrId", 0));
        if (address == null) {
            return Reply.of(Reply.FAILED, r.text("请选择收货地址", "Choose a delivery address"));
        }
        JsonElement goods = r.params.get("goods");
        int pieces = 0;
        if (goods != null && goods.isJsonArray()) {
            for (JsonElement e : goods.getAsJsonArray()) {
                Req item = new Req(e.getAsJsonObject(), r.baseUrl);
                if (state.goods(item.lng("goodsId", 0)) == null) {
                    return Reply.of(Reply.FAILED, r.text("商品不存在", "No such goods"));
                }
                pieces += Math.max(1, item.integer("count", 1));
            }
        }
        if (pieces == 0) {
            return Reply.of(Reply.FAILED, r.text("请选择商品", "Choose the goods first"));
        }
        JsonArray list = new JsonArray();
        list.add(freightOf(address, pieces));
        return Reply.ok().fields(list);
    }

    private Reply goodsLogistics(Req r) throws Reply.Failure {
        State.User u = api.user(r, true);
        OrderHandlers.Order order = null;
        for (OrderHandlers.Order o : state.orders.values()) {
            if (o.userId == u.userId && o.orderCode.equals(r.str("orderCode"))) {
                order = o;
            }
        }
        if (order == null) {
            return Reply.of(Reply.FAILED, r.text("订单不存在", "No such order"));
        }
        JsonObject shipped = logistics.get(order.orderCode);
        if (shipped == null || order.status != OrderHandlers.PAID) {
            return Reply.of(Reply.FAILED, r.text("暂无物流信息", "This order has not shipped yet"));
        }
        return Reply.ok().put("logisticsCode", shipped.get("logisticsCode")).put("trail", shipped.get("trail").deepCopy())
                .put("freight", text(order.freight)).put("receivingAddr", order.receivingAddr.deepCopy());
    }
}
