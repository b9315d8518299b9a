/*
 * Handles customer-service actions by handing off to an external chat app, using a number saved in
 * preferences. openCustomerService tries a deep link when that app's package is installed;
 * otherwise it copies the number to the clipboard and shows a toast. The other public methods keep
 * their callback or Handler contract with no work of their own: they report zero unread messages
 * or send message 1.
 */
package in.eltedor.common.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import in.eltedor.R;

/**
 * 客服：应用内没有客服会话，客服通过 QQ 对话（号码来自客户端配置 qq_custom_qq）
 */
public class ServiceLoginHelper {

    private static final String TAG = ServiceLoginHelper.class.getSimpleName();

    /**
     * 打开客服：已安装 QQ 时打开客服对话，否则把客服号码复制到剪贴板并提示
     */
    public static void openCustomerService(Activity activity) {
        String customerQq = VpnUtils.getStringPref(activity, "qq_custom_qq", "");
        // With no saved number nothing happens, not even a toast, so the tap has no visible
        // effect.
        if (TextUtils.isEmpty(customerQq)) {
            LogUtil.logError(TAG, "no customer service number");
            return;
        }
        if (isQqInstalled(activity)) {
            try {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + customerQq + "&version=1";
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning here skips the clipboard fallback. If startActivity throws, for
                // example because no activity handles the scheme, execution falls through to
                // copying the number.
                return;
            } catch (Exception e) {
                LogUtil.logError(TAG, "open qq failed:" + e);
            }
        }
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(customerQq);
        ToastUtil.show(activity, R.string.customer_qq_copied_to_search);
    }

    /**
     * 客服的未读消息数：客服会话不在应用内，没有未读消息
     */
    public static void fetchUnreadCount(Context context, UnreadCountCallback callback) {
        if (callback != null) {
            callback.onUnreadCount(0);
        }
    }

    /**
     * 登录后登记客服使用的用户：客服会话在 QQ 中，应用内没有客服账号要登记，handler 可为 null，完成时收到 1
     */
    public static void saveDeviceTokenAndUserInfo(Context context, Handler handler) {
        LogUtil.logError(TAG, "customer service user:" + UserSession.getInstance().getUserId(context));
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 退出登录：应用内没有客服账号要退出，handler 可为 null，完成时收到 1
     */
    public static void logout(Context context, Handler handler) {
        LogUtil.logError(TAG, "customer service logout");
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    private static boolean isQqInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the only signal used to decide whether the app is installed.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public interface UnreadCountCallback {
        void onUnreadCount(int count);
    }
}
