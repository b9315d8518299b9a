/*
 * Stands in for the app's backend server (the real one cannot be had): one decoded request of the
 * app, the JSON params map that ApiHttpClient posts, with lenient readers (the app sends the same
 * key as a number in one place and as a string in another, e.g. userId).
 */
package in.eltedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Req {

    final JsonObject params;
    /** The base URL the request came in on (http://host:port/), for links back to this server. */
    final String baseUrl;

    Req(JsonObject params, String baseUrl) {
        this.params = params;
        this.baseUrl = baseUrl;
    }

    boolean has(String key) {
        return params.has(key) && !params.get(key).isJsonNull();
    }

    String str(String key) {
        if (!has(key)) {
            return "";
        }
        JsonElement e = params.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    long lng(String key, long def) {
        String s = str(key).trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    int integer(String key, int def) {
        return (int) lng(key, def);
    }

    /** A list param, sent either as a JSON array or as one comma-separated string. */
    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        if (!has(key)) {
            return out;
        }
        JsonElement e = params.get(key);
        if (e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) {
                out.add(item.getAsString());
            }
        } else {
            for (String s : e.getAsString().split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** Whether replies should be in Chinese (lang zh-CN / zh_CN / zh-cn...), else English. */
    boolean zh() {
        return str("lang").toLowerCase().startsWith("zh");
    }

    String text(String zh, String en) {
        return zh() ? zh : en;
    }

    /** Picks the language of a seed text {"zh": ..., "en": ...}, or takes a plain string. */
    String text(JsonElement seedText) {
        if (seedText == null || seedText.isJsonNull()) {
            return "";
        }
        if (seedText.isJsonObject()) {
            JsonObject o = seedText.getAsJsonObject();
            String k = zh() ? "zh" : "en";
            return o.has(k) ? o.get(k).getAsString() : o.entrySet().iterator().next().getValue().getAsString();
        }
        return seedText.getAsString();
    }
}
