/*
 * Wraps several preconfigured Gson instances behind static helpers. A plain instance serves the
 * general methods. Three others register custom adapters for PayData, Promotion and PropertyValue,
 * whose JSON shape varies, and one writes maps with complex keys. Each parse path catches any
 * exception, logs it through LogUtil and returns null, so callers must null-check results. Pairs
 * such as toJson/toJson2 and fromJson/fromJson2 are plain aliases.
 */
package in.eltedor.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import in.eltedor.entity.PayData;
import in.eltedor.entity.Promotion;
import in.eltedor.entity.PropertyValue;
import in.eltedor.ui.deserializer.PayDataDeserializer;
import in.eltedor.ui.deserializer.PropertyValueDeserializer;
import in.eltedor.ui.shop.PromotionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Gson 封装。解析失败（或内容为空）时返回 null，不抛异常。
 */
public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * A Gson instance keeps no per-call state once built, so one shared instance per configuration
     * is reused across calls and threads.
     */
    private static final Gson gson = new Gson();
    // 金额类接口：payData 可能是字符串或对象
    private static final Gson payDataGson = new GsonBuilder()
            .registerTypeAdapter(PayData.class, new PayDataDeserializer()).create();
    // 商品优惠类接口：promotion 可能是折扣价、商品列表或编码成字符串的商品列表
    private static final Gson promotionGson = new GsonBuilder()
            .registerTypeAdapter(Promotion.class, new PromotionAdapter()).create();
    // 商品属性类接口：属性值可能是单个值或名称/值列表
    private static final Gson propertyValueGson = new GsonBuilder()
            .registerTypeAdapter(PropertyValue.class, new PropertyValueDeserializer()).create();
    // Map 的 key 为复杂对象时也按 JSON 输出
    private static final Gson complexKeyGson = new GsonBuilder()
            .enableComplexMapKeySerialization().create();

    public static String toJson2(Object obj) {
        return gson.toJson(obj);
    }

    public static String toJson(Object obj) {
        return toJson2(obj);
    }

    public static String mapToJsonComplexKeys(Map<String, Object> map) {
        return complexKeyGson.toJson(map);
    }

    public static <T> T fromJson2(String json, Class<T> clazz) {
        return parse(gson, json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson2(json, clazz);
    }

    public static <T> T fromJsonWithPayDataAdapter(String json, Class<T> clazz) {
        return parse(payDataGson, json, clazz);
    }

    public static <T> T fromJsonWithPromotionAdapter(String json, Class<T> clazz) {
        return parse(promotionGson, json, clazz);
    }

    public static <T> T fromJsonWithPropertyValueAdapter(String json, Class<T> clazz) {
        return parse(propertyValueGson, json, clazz);
    }

    /**
     * JSON 数组转 List，如 jsonToList(json, Coupon[].class)；返回的 List 可修改
     */
    public static <T> List<T> jsonToList(String json, Class<T[]> clazz) {
        T[] array = parse(gson, json, clazz);
        if (array == null) {
            return null;
        }
        // Arrays.asList returns a fixed-size view, so its elements are copied into an ArrayList to
        // allow add and remove.
        return new ArrayList<>(Arrays.asList(array));
    }

    public static <T> List<T> fromJsonArray(String json, Class<T[]> clazz) {
        return jsonToList(json, clazz);
    }

    /**
     * JSON 对象转 Map，值按 Gson 默认类型（字符串、Double、List、Map）解析
     */
    public static <T> Map<String, T> jsonToGenericMap(String json) {
        try {
            // For example, {"a":1,"b":[2]} yields a Double 1.0 and a List holding 2.0.
            return gson.fromJson(json, new TypeToken<Map<String, T>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.logError(TAG, "jsonToGenericMap error: " + e.toString());
            return null;
        }
    }

    public static Map<String, String> jsonToStringMap(String json) {
        try {
            // Numbers and booleans are read as their text, so {"a":1} gives "1". A nested object
            // throws instead, so the method returns null.
            return gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.logError(TAG, "jsonToStringMap error: " + e.toString());
            return null;
        }
    }

    /**
     * Any exception, including one thrown by a custom adapter, produces a log line that names the
     * target class (e.g. "parse PayData error: ...") and a null result.
     */
    private static <T> T parse(Gson parser, String json, Class<T> clazz) {
        try {
            return parser.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.logError(TAG, "parse " + clazz.getSimpleName() + " error: " + e.toString());
            return null;
        }
    }
}
