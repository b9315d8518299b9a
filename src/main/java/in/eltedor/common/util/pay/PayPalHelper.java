/*
 * Wraps the PayPal Android SDK as a lazily created single instance. The constructor sets the
 * shared environment to sandbox when LogUtil reports debugging enabled, and to live otherwise;
 * initialize then builds the static configuration from that environment and the client id.
 * startService and pay both need that configuration and do nothing until initialize has run. pay
 * launches the SDK's PaymentActivity, and handleActivityResult maps what comes back onto
 * PayPalCallback.
 */
package in.eltedor.common.util.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.PayInfo;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalHelper {

    /**
     * This is the request code that pay passes to startActivityForResult.
     */
    public static final int REQUEST_CODE = 0x1001;
    private static final String TAG = PayPalHelper.class.getSimpleName();
    private static PayPalHelper instance;
    /**
     * This field is static and shared by the single instance; only initialize sets it, and
     * startService and pay read it.
     */
    private static PayPalConfiguration config;
    /**
     * The constructor overwrites this value, so the "live" initial value applies only before the
     * first getInstance call.
     */
    private static String environment = "live";

    private PayPalHelper() {
        if (!LogUtil.isDebugEnabled()) {
            environment = "live";
        } else {
            environment = "sandbox";
        }
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PayPalHelper getInstance() {
        if (instance == null) {
            synchronized (PayPalHelper.class) {
                instance = new PayPalHelper();
            }
        }
        return instance;
    }

    /**
     * getInstance has already run the constructor, so the environment chosen from the debug flag
     * is set by this point. Calling this again replaces the configuration used by later
     * startService and pay calls.
     */
    public void initialize(String clientId) {
        config = new PayPalConfiguration()
                .environment(environment)
                .clientId(clientId);
    }

    public void startService(Context application) {
        if (config != null) {
            Intent intent = new Intent(application, PayPalService.class);
            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
            application.startService(intent);
        }
    }

    public void stopService(Context application) {
        application.stopService(new Intent(application, PayPalService.class));
    }

    public void pay(Activity activity, PayInfo payInfo) {
        if (config != null) {
            String desc = payInfo.getDesc();
            // The single item has quantity 1 and carries the order id as its sku, so the item
            // total equals the price. With shipping and tax fixed at zero, total is that same
            // amount.
            PayPalItem[] items = new PayPalItem[1];
            items[0] = new PayPalItem(desc, 1, new BigDecimal(payInfo.getPrice()), payInfo.getCurrency(), payInfo.getOrderId());
            BigDecimal amount = PayPalItem.getItemTotal(items);
            BigDecimal shipping = new BigDecimal("0.0");
            BigDecimal tax = new BigDecimal("0.0");
            PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping, amount, tax);
            BigDecimal total = amount.add(shipping).add(tax);
            PayPalPayment payment = new PayPalPayment(total, payInfo.getCurrency(), desc, "sale");
            payment.items(items).paymentDetails(paymentDetails);
            // The order code becomes the invoice number, kept separate from the order id stored in
            // the item.
            payment.custom("PAYPAL").invoiceNumber(payInfo.getOrderCode());
            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
            intent.putExtra("com.paypal.android.sdk.payment", payment);
            // The result arrives in the Activity's onActivityResult and must be forwarded to this
            // class's handleActivityResult to reach the callback.
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public void handleActivityResult(Context context, int requestCode, int resultCode, Intent data, PayPalCallback callback) {
        LogUtil.logError(TAG, "resultCode:" + requestCode + ",data:" + data);
        // Only results carrying REQUEST_CODE are handled. Within them, result codes other than
        // RESULT_OK, RESULT_CANCELED and 2 produce no callback.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK without a confirmation extra produces no callback.
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        LogUtil.logError(TAG, "confirm:" + confirm);
                        LogUtil.logError(TAG, confirm.toJSONObject().toString(4));
                        LogUtil.logError(TAG, confirm.getPayment().toJSONObject().toString(4));
                        String id = null;
                        String sku = null;
                        JSONObject confirmObj = confirm.toJSONObject();
                        JSONObject paymentObj = confirm.getPayment().toJSONObject();
                        if (confirmObj != null && paymentObj != null) {
                            // The callback's id comes from the confirmation's response object, and
                            // its sku from the first item of the payment, which is the order id
                            // that pay stored there. Any missing key throws JSONException, which
                            // is reported as onFailure.
                            JSONObject responseObj = confirmObj.getJSONObject("response");
                            id = responseObj.getString("id");
                            sku = paymentObj.getJSONObject("item_list").getJSONArray("items").getJSONObject(0).getString("sku");
                            LogUtil.logError(TAG, "id" + id + ",sku:" + sku);
                            if (callback != null) {
                                callback.onSuccess(id, sku);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.logError(TAG, "an extremely unlikely failure occurred: " + e);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogUtil.logError(TAG, "用户取消了订单");
                if (callback != null) {
                    callback.onCancel();
                }
            } else if (resultCode == 2) {
                // PayPal 返回的参数或配置无效
                LogUtil.logError(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                if (callback != null) {
                    callback.onInvalidConfiguration();
                }
            }
        }
    }

    /**
     * The callback is passed in on each handleActivityResult call and may be null, in which case
     * results are only logged.
     */
    public interface PayPalCallback {

        void onSuccess(String id, String sku);

        void onFailure();

        void onPending();

        void onCancel();

        void onInvalidConfiguration();
    }
}
