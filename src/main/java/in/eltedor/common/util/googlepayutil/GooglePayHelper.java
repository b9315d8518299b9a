package in.eltedor.common.util.googlepayutil;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import in.eltedor.common.util.LogUtil;

/**
 * Google Play 内购。
 * 本应用没有 Google Play 结算库，结算服务不可用：setup 不会完成，购买都以失败结束，不会产生购买。
 */
public class GooglePayHelper {

    private static final String TAG = GooglePayHelper.class.getSimpleName();

    /**
     * 购买失败（页面提示 Google Play 支付错误）
     */
    private static final int ERROR_BILLING_UNAVAILABLE = -1002;

    private boolean setupDone = false;

    /**
     * 初始化结算服务；结算服务不可用，isSetupDone 保持 false
     */
    public void setup(Activity activity, String publicKey) {
        setupDone = false;
        LogUtil.logError(TAG, "google billing unavailable, key set:" + !TextUtils.isEmpty(publicKey));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * 发起购买：结算服务不可用，以失败回调（status 0）
     */
    public void launchPurchase(String sku, String itemType, String extraSkus, OnPurchaseListener listener,
                               String developerPayload) {
        LogUtil.logError(TAG, "launchPurchase sku:" + sku + ",type:" + itemType + ", billing unavailable");
        if (listener != null) {
            listener.onPurchaseFinished(0, "Google Play billing unavailable", null, ERROR_BILLING_UNAVAILABLE);
        }
    }

    /**
     * 购买页面的返回结果：没有发起过购买页面，不处理
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logError(TAG, "no purchase flow for result:" + requestCode + "," + resultCode);
    }

    /**
     * 消耗已购买的 inapp 商品：结算服务不可用，没有可消耗的购买
     */
    public void consume(Purchase purchase) {
        LogUtil.logError(TAG, "consume without billing service:" + purchase);
    }

    public void dispose() {
        setupDone = false;
    }

    public interface OnPurchaseListener {
        /**
         * @param status      1 购买成功，其它为失败
         * @param googleError 失败原因（-1005 用户取消）
         */
        void onPurchaseFinished(int status, String msg, Purchase purchase, int googleError);
    }
}
