/*
 * Converts text to a double without throwing. Empty, null or non-numeric input all become zero, so
 * a bad value cannot be told apart from a real 0.
 */
package in.eltedor.common.util;

import android.text.TextUtils;

public class NumberUtils {

    /**
     * 字符串转 double，为空或不是数字时返回 0
     */
    public static double parseDoubleSafe(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
