/*
 * Small string helpers: parsing a URL query into a map, converting HTML to Spanned across Android
 * versions, and joining ids with a pipe.
 */
package in.eltedor.common.util;

import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlUtils {
    public static Map<String, String> parseQueryParams(String url) {
        if (url != null && url.length() > 0) {
            int index = url.indexOf("?");
            // A '?' must exist and not be the last character, otherwise the result is null.
            // Example: "a?x=1&y" gives {x="1", y=""}. A piece with two '=' signs, such as "t=a=b",
            // is dropped. When nothing parses, null is returned rather than an empty map.
            if (index != -1 && index + 1 < url.length()) {
                String query = url.substring(index + 1);
                if (query != null && query.length() > 0) {
                    String[] split = query.split("&");
                    if (split != null && split.length > 0) {
                        Map<String, String> params = new HashMap<>();
                        for (String para : split) {
                            String[] item = para.split("=");
                            if (item.length == 2) {
                                params.put(item[0], item[1]);
                            } else if (item.length == 1) {
                                params.put(item[0], "");
                            }
                        }
                        if (params.size() > 0) {
                            return params;
                        }
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html != null) {
            // Only CRLF pairs are removed, so lone newlines stay.
            html = html.trim().replaceAll("\r\n", "");
        }
        // API level N and later take the mode flag. Older levels use the one-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            return Html.fromHtml(html);
        }
    }

    public static String joinIds(List<Long> vipCategoryIds) {
        if (vipCategoryIds != null && vipCategoryIds.size() > 0) {
            String result = "";
            for (Long categoryId: vipCategoryIds) {
                // Example: [3, 7] builds "3|7|", and the trailing pipe is then cut to give "3|7",
                // the format CategoryUtils.parseLongIds reads.
                result += categoryId.longValue() + "|";
            }
            if (result.length() > 0) {
                result = result.substring(0, result.length()-1);
            }
            return result;
        }
        return "";
    }
}
