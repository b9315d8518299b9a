/*
 * Chooses which payment method to preselect for an order, from the methods a product accepts,
 * using two saved preferences.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * 订单支付方式
 */
public class OrderVerifier {

    /**
     * 默认的支付方式：上次购买商品时选择的方式，其次按本地保存的支付方式顺序，最后取商品支持的第一个；
     * 商品没有支持的支付方式时返回空串
     */
    public static String getDefaultPayWay(Context context, List<String> payWays) {
        if (payWays == null || payWays.size() <= 0) {
            return "";
        }
        String lastWay = VpnUtils.getStringPref(context, "buy_goods_select_way", "");
        for (String way : payWays) {
            // Matching ignores case, but the value returned is always the entry from payWays. For
            // example, a saved "paypal" checked against ["PayPal"] returns "PayPal".
            if (!TextUtils.isEmpty(lastWay) && lastWay.equalsIgnoreCase(way)) {
                return way;
            }
        }
        String order = VpnUtils.getStringPref(context, "pay_way_order", "");
        if (!TextUtils.isEmpty(order)) {
            // The saved order is a JSON array of names. If it cannot be parsed, jsonToList returns
            // null and the ordered lookup is skipped.
            List<String> orderList = JsonUtils.jsonToList(order, String[].class);
            if (orderList != null) {
                for (String ordered : orderList) {
                    for (String way : payWays) {
                        if (!TextUtils.isEmpty(ordered) && ordered.equalsIgnoreCase(way)) {
                            return way;
                        }
                    }
                }
            }
        }
        return payWays.get(0);
    }
}
