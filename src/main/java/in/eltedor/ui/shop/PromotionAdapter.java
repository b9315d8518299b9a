/*
 * Deserializes a promotion field that the service sends in several JSON shapes into a Promotion
 * object. deserialize hands off to parsePromotion, which returns null for JSON null or a JSON
 * object. A string beginning with "[{" is parsed as an embedded goods array, and any other
 * primitive is treated as the discount price. A JSON array is turned into goods field by field. In
 * that array form, missing or null fields become 0, an empty string or false, with asStringOrEmpty
 * covering the string fields.
 */
package in.eltedor.ui.shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import in.eltedor.entity.Promotion;
import in.eltedor.entity.PromotionGoods;
import in.eltedor.entity.Property;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * responsible for deserializing promotion
 */
public class PromotionAdapter implements JsonDeserializer {
    private final String TAG = PromotionAdapter.class.getSimpleName();

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Promotion result = parsePromotion(json, typeOfT, context);
        return result;
    }

    public Promotion parsePromotion(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Promotion promotion = new Promotion();
        // JSON null yields a null promotion rather than an empty one.
        if (json == null || json.isJsonNull()) {
            promotion = null;
        } else if (json.isJsonPrimitive()) {
            String value = json.getAsString();
            if (value != null && value.startsWith("[{")) {//goods list encoded as a string
                // The embedded string goes through a fresh Gson with the default mapping of
                // PromotionGoods, so the per-field defaults of the array form below do not apply;
                // Arrays.asList returns a fixed-size list.
                List<PromotionGoods> list = Arrays.asList(new Gson().fromJson(value, PromotionGoods[].class));
                promotion.setGoodsList(list);
            } else {//only discountPrice
                promotion.setDiscountPrice(json.getAsString());
            }
        } else if (json.isJsonArray()) {//goods list
            List<PromotionGoods> promotionGoodsList = new ArrayList<>();
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                PromotionGoods goods = new PromotionGoods();
                // Every array element must be a JSON object; Gson throws for any other element
                // type.
                JsonObject object = array.get(i).getAsJsonObject();
                goods.setName(asStringOrEmpty(object.get("name")));
                // Example: {"goodsId":null} and an absent goodsId both give 0, while
                // {"goodsId":12} gives 12.
                goods.setGoodsId(object.get("goodsId") == null || object.get("goodsId").isJsonNull() ? 0 : object.get("goodsId").getAsLong());
                goods.setCategoryId(object.get("categoryId") == null || object.get("categoryId").isJsonNull() ? 0 : object.get("categoryId").getAsLong());
                goods.setCount(object.get("count") == null || object.get("count").isJsonNull() ? 0 : object.get("count").getAsInt());
                goods.setSkuId(object.get("skuId") == null || object.get("skuId").isJsonNull() ? 0 : object.get("skuId").getAsLong());
                goods.setRank(object.get("rank") == null || object.get("rank").isJsonNull() ? 0 : object.get("rank").getAsInt());
                // selected is true only when the key is present, not null and true.
                goods.setSelected(object.get("selected") != null && !object.get("selected").isJsonNull() && object.get("selected").getAsBoolean());
                if (object.get("props") != null && object.get("props").isJsonArray()) {//goods properties
                    JsonArray propArray = object.get("props").getAsJsonArray();
                    // props stays unset when the key is missing or not an array, or when the array
                    // is empty.
                    if (propArray != null && propArray.size() > 0) {
                        List<Property> props = new ArrayList<>();
                        for (int j = 0; j < propArray.size(); j++) {
                            JsonObject propObj = propArray.get(j).getAsJsonObject();
                            Property prop = new Property();
                            prop.setPropertyType(asStringOrEmpty(propObj.get("propertyType")));
                            prop.setId(propObj.get("id") == null || propObj.get("id").isJsonNull() ? 0 : propObj.get("id").getAsLong());
                            props.add(prop);
                        }
                        goods.setProps(props);
                    }
                }
                promotionGoodsList.add(goods);
            }
            promotion.setGoodsList(promotionGoodsList);
        } else {//no promotion
            promotion = null;
        }
        return promotion;
    }

    private String asStringOrEmpty(JsonElement element) {
        // Non-string primitives come back as their text, so a number 5 becomes "5".
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
