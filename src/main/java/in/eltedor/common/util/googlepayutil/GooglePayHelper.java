/*
 * Drives one in-app purchase at a time against the Play billing service. setup binds the service;
 * once connected, setupDone records whether inapp billing is supported and any queued launch runs.
 * launchPurchase asks for a buy intent and starts it for result, so the host activity must forward
 * its results to handleActivityResult, which checks the signature and calls the stored listener
 * once. consume runs on a background thread after a success, and dispose unbinds and drops all
 * pending state.
 */
package in.eltedor.common.util.googlepayutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LogUtil;

/**
 * Google Play 内购（应用内结算服务 v3）。
 * 绑定 Play 商店的结算服务，发起购买页面（请求码 12289），用 setup 给的公钥校验购买签名，消耗 inapp 商品。
 * 没有 Play 商店时服务绑定不上：setup 不会完成，购买以 -1002 失败结束。
 */
public class GooglePayHelper {

    private static final String TAG = GooglePayHelper.class.getSimpleName();

    private static final int API_VERSION = 3;
    /**
     * handleActivityResult ignores every other request code, so the host can forward all of its
     * results unfiltered.
     */
    private static final int REQUEST_CODE = 12289;
    private static final int RESPONSE_OK = 0;
    /**
     * A service response of 1 becomes ERROR_USER_CANCELLED, and any other non-zero code becomes
     * ERROR_PAY.
     */
    private static final int RESPONSE_USER_CANCELED = 1;

    /**
     * 购买失败（页面提示 Google Play 支付错误）
     */
    private static final int ERROR_PAY = -1002;
    /**
     * 用户取消了购买
     */
    private static final int ERROR_USER_CANCELLED = -1005;

    private Activity activity;
    /**
     * Used only by verify; while it is empty, every purchase fails signature checking.
     */
    private String publicKey;
    private IInAppBillingService service;
    /**
     * Non-null only after bindService succeeded; if service is still null at that point, the
     * connection is pending.
     */
    private ServiceConnection connection;
    /**
     * True only while connected and inapp billing is supported; it is reset on disconnect and in
     * dispose.
     */
    private boolean setupDone = false;

    /**
     * 服务连接前发起的购买，连接后执行
     */
    private Runnable pendingLaunch;

    /**
     * 购买页面返回前的购买：回调与商品类型
     */
    private OnPurchaseListener purchaseListener;
    /**
     * Set together with purchaseListener in launchPurchase and copied into the Purchase on
     * success; a second launch before the result overwrites both.
     */
    private String purchaseItemType;

    /**
     * 绑定 Play 商店的结算服务；连接后支持 inapp 结算时 setup 完成。没有 Play 商店时不绑定。
     */
    public void setup(Activity activity, String publicKey) {
        // The activity and key are replaced even when already bound, so calling setup again with a
        // new activity reuses the existing binding.
        this.activity = activity;
        this.publicKey = publicKey;
        if (connection != null) {
            return;
        }
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Returns before connection is set, so setupDone stays false and every launchPurchase
        // fails at once with ERROR_PAY.
        if (activity.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            LogUtil.logError(TAG, "google billing service unavailable");
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // ServiceConnection callbacks arrive on the main thread, so a queued launch also
                // runs there.
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // If the call throws, setupDone keeps its previous value, which is false on
                    // first connect.
                    setupDone = service != null && service.isBillingSupported(API_VERSION,
                            GooglePayHelper.this.activity.getPackageName(), "inapp") == RESPONSE_OK;
                } catch (Exception e) {
                    LogUtil.logError(TAG, "isBillingSupported:" + e);
                }
                // Runs after setupDone is settled, so a queued launch sees the outcome and fails
                // with ERROR_PAY if inapp is unsupported.
                runPendingLaunch();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // connection is kept, so a launchPurchase made now is queued until the service
                // reconnects.
                service = null;
                setupDone = false;
            }
        };
        // Binding through the application context ties the service to the app rather than the
        // activity, and dispose unbinds through the same context. On failure, connection is
        // cleared so the next setup tries again.
        if (!activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
        }
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * 发起购买：向结算服务要购买页面，以请求码 12289 打开；服务连接前发起的购买连接后执行
     */
    public void launchPurchase(final String sku, final String itemType, final String extraSkus,
                               final OnPurchaseListener listener, final String developerPayload) {
        // Bound but not yet connected: the same call is queued for onServiceConnected. Only the
        // latest queued call is kept, and an earlier one is dropped without a callback.
        if (connection != null && service == null) {
            pendingLaunch = new Runnable() {
                @Override
                public void run() {
                    launchPurchase(sku, itemType, extraSkus, listener, developerPayload);
                }
            };
            return;
        }
        // Not bound, or inapp unsupported: the listener is called at once on the caller's thread.
        if (!setupDone) {
            listener.onPurchaseFinished(0, "Google Play billing unavailable", null, ERROR_PAY);
            return;
        }
        try {
            String packageName = activity.getPackageName();
            // Support is checked again for this itemType, which can differ from the inapp check
            // done in setup.
            if (service.isBillingSupported(API_VERSION, packageName, itemType) != RESPONSE_OK) {
                listener.onPurchaseFinished(0, "Google Play billing unsupported: " + itemType, null, ERROR_PAY);
                return;
            }
            Bundle buy = service.getBuyIntent(API_VERSION, packageName, sku, itemType, developerPayload);
            int response = responseCode(buy);
            if (response != RESPONSE_OK) {
                listener.onPurchaseFinished(0, "Google Play response " + response, null,
                        response == RESPONSE_USER_CANCELED ? ERROR_USER_CANCELLED : ERROR_PAY);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the page opens, because the outcome arrives later through
            // handleActivityResult.
            purchaseListener = listener;
            purchaseItemType = itemType;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            LogUtil.logError(TAG, "launchPurchase sku:" + sku + "," + e);
            // Cleared so that a late activity result cannot call the listener a second time after
            // this failure.
            purchaseListener = null;
            listener.onPurchaseFinished(0, "Google Play purchase failed", null, ERROR_PAY);
        }
    }

    /**
     * 购买页面的返回结果：成功且签名校验通过时回调购买，用户取消回调 -1005，其它 -1002
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || purchaseListener == null) {
            return;
        }
        OnPurchaseListener listener = purchaseListener;
        // Cleared before any callback, so each launch gets at most one result from here.
        purchaseListener = null;
        // Missing data gives -1, which fails the RESPONSE_OK check below.
        int response = data == null ? -1 : responseCode(data.getExtras());
        // The cancel test comes first, so RESULT_CANCELED wins even when the response code is 0.
        if (resultCode == Activity.RESULT_CANCELED || response == RESPONSE_USER_CANCELED) {
            listener.onPurchaseFinished(0, "Google Play purchase cancelled", null, ERROR_USER_CANCELLED);
            return;
        }
        if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            listener.onPurchaseFinished(0, "Google Play response " + response, null, ERROR_PAY);
            return;
        }
        // These exact strings are verified and then stored in the Purchase, so consume reads the
        // token from the data that was checked.
        String signedData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (!verify(signedData, signature)) {
            listener.onPurchaseFinished(0, "Google Play purchase signature verification failed", null, ERROR_PAY);
            return;
        }
        // This is the only path that reports status 1 with error 0.
        listener.onPurchaseFinished(1, "", new Purchase(purchaseItemType, signedData, signature), 0);
    }

    /**
     * 消耗已购买的 inapp 商品：按购买数据里的 purchaseToken，在后台线程进行
     */
    public void consume(final Purchase purchase) {
        // The service is captured at call time; when not connected nothing happens. There is no
        // callback, and the outcome is only logged.
        final IInAppBillingService billing = service;
        if (billing == null) {
            return;
        }
        final String packageName = activity.getPackageName();
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                try {
                    // optString gives "" when the purchase data has no purchaseToken, and that
                    // value is still sent.
                    String token = new JSONObject(purchase.getSignedData()).optString("purchaseToken");
                    int response = billing.consumePurchase(API_VERSION, packageName, token);
                    LogUtil.logError(TAG, "consume response:" + response);
                } catch (Exception e) {
                    LogUtil.logError(TAG, "consume:" + e);
                }
            }
        });
    }

    public void dispose() {
        if (connection != null) {
            // Unbinds only if the bind succeeded, through the same application context that setup
            // used.
            activity.getApplicationContext().unbindService(connection);
            connection = null;
        }
        service = null;
        setupDone = false;
        // A queued launch and a waiting listener are dropped without any callback.
        pendingLaunch = null;
        purchaseListener = null;
    }

    private void runPendingLaunch() {
        // Cleared before running, so the re-entrant launchPurchase cannot pick up this same
        // runnable again.
        Runnable launch = pendingLaunch;
        pendingLaunch = null;
        if (launch != null) {
            launch.run();
        }
    }

    /**
     * RESPONSE_CODE 可能是 Integer 或 Long；没有时为成功
     */
    private static int responseCode(Bundle bundle) {
        if (bundle == null) {
            return -1;
        }
        Object code = bundle.get("RESPONSE_CODE");
        // Number covers both Integer and Long; a missing key, or a value that is not a number,
        // reads as 0 (OK).
        return code instanceof Number ? ((Number) code).intValue() : RESPONSE_OK;
    }

    /**
     * 用 setup 给的公钥（Base64 的 X.509 RSA 公钥）校验购买数据的 SHA1withRSA 签名
     */
    private boolean verify(String signedData, String signature) {
        // Any empty input fails before any key parsing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            // A malformed key or malformed signature Base64 throws, and the catch below turns that
            // into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The data is hashed as its UTF-8 bytes, so it must be the unchanged string from the
            // result intent.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.logError(TAG, "verify:" + e);
            return false;
        }
    }

    public interface OnPurchaseListener {
        /**
         * @param status      1 购买成功，其它为失败
         * @param googleError 失败原因（-1005 用户取消）
         */
        void onPurchaseFinished(int status, String msg, Purchase purchase, int googleError);
    }
}
