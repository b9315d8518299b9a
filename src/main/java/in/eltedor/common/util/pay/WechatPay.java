/*
 * Sends WeChat Pay requests through one IWXAPI registered with the app id, and relays the result
 * code to a WeChatCallback. init stores a shared instance on its first call only, so later app ids
 * are ignored, and getInstance returns null until init has run. pay saves the callback before any
 * check, and onResponse later uses it for the payment's error code and then clears it.
 */
package in.eltedor.common.util.pay;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.Fields;
import in.eltedor.entity.PayData;

public class WechatPay {

    private static final String TAG = WechatPay.class.getSimpleName();

    private static WechatPay instance;
    private IWXAPI api;
    /**
     * Holds the callback from the latest pay until onResponse consumes it; a second pay before the
     * response arrives replaces the first callback.
     */
    private WeChatCallback callback;

    public static final int ERROR_NOT_INSTALLED = 1;
    public static final int ERROR_PARAMS = 2;
    public static final int ERROR_COMMON = 3;

    public WechatPay(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WechatPay(context, appId);
        }
    }

    public static WechatPay getInstance() {
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void pay(Fields param, WeChatCallback callback) {
        LogUtil.logError(TAG, "doPay:" + param);
        this.callback = callback;
        // The installation check runs first, so a missing or too-old app reports
        // ERROR_NOT_INSTALLED even when param is null.
        if (!isAppSupported()) {
            if (this.callback != null) {
                this.callback.onError(ERROR_NOT_INSTALLED);
            }
            return;
        }
        if (param == null || param.getPayData() == null) {// 参数非法
            if (this.callback != null) {
                this.callback.onError(ERROR_PARAMS);
            }
            return;
        }
        PayData requestBody = param.getPayData();
        // All seven PayReq fields must be non-empty. If any is null or empty, nothing is sent and
        // ERROR_PARAMS is reported.
        if (!TextUtils.isEmpty(requestBody.getAppId())
                && !TextUtils.isEmpty(requestBody.getPartnerId())
                && !TextUtils.isEmpty(requestBody.getPrepayId())
                && !TextUtils.isEmpty(requestBody.getPackageValue())
                && !TextUtils.isEmpty(requestBody.getNonceStr())
                && !TextUtils.isEmpty(requestBody.getTimestamp())
                && !TextUtils.isEmpty(requestBody.getSign())) {
            PayReq req = new PayReq();
            req.appId = requestBody.getAppId();
            req.partnerId = requestBody.getPartnerId();
            req.prepayId = requestBody.getPrepayId();
            req.packageValue = requestBody.getPackageValue();
            req.nonceStr = requestBody.getNonceStr();
            req.timeStamp = requestBody.getTimestamp();
            req.sign = requestBody.getSign();
            api.sendReq(req);
        } else {
            if (this.callback != null) {
                this.callback.onError(ERROR_PARAMS);
            }
        }
    }

    /**
     * Codes 0, -1 and -2 map to success, error and cancel. Any other code fires nothing but still
     * clears the callback, so a payment's outcome is reported at most once.
     */
    public void onResponse(int errCode) {
        if (callback != null) {
            if (errCode == 0) {
                callback.onSuccess();
            } else if (errCode == -1) {
                callback.onError(ERROR_COMMON);
            } else if (errCode == -2) {
                callback.onCancel();
            }
            callback = null;
        }
    }

    // 微信已安装且支持支付的最低 API 版本
    private boolean isAppSupported() {
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345;
    }

    public interface WeChatCallback {
        void onSuccess();
        void onError(int errCode);
        void onCancel();
    }
}
