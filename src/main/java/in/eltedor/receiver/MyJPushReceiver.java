/*
 * Handles push broadcasts and a few app-internal actions, choosing the work by the intent action.
 * A pushed custom message becomes a local notification whose tap broadcasts ACTION_JPUSH_OPEN back
 * to this receiver, which then routes to the URL taken from the extras JSON. A "type" of "coupon"
 * in those extras shows the new-user reward dialog, and the QQ group action tries to open QQ with
 * a group key, copying the key to the clipboard when that fails.
 */
package in.eltedor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import in.eltedor.R;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.ui.RewardDialogActivity;
import in.eltedor.ui.main.CouponSync;
import in.eltedor.view.RewardDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {

	private static final String TAG = "MyJPushReceiver";
	/**
	 * Action of the broadcast built in showNotification and handled below, carrying "url", "title"
	 * and "body" extras.
	 */
	private static final String ACTION_JPUSH_OPEN = "in.eltedor.jpush.open";
	private static final String COUPON_TYPE = "coupon";
	// 新手活动
	public static final String PARAMS_COUPON  = "params_coupon";
	public static final String PARAM_COUPON_TYPE = "param_coupon_type";

    /**
     * Fetched lazily on the first broadcast; showNotification looks up its own instance rather
     * than using this field.
     */
    private NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == notificationManager) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		LogUtil.logError(TAG, "onReceive - " + intent.getAction());

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			LogUtil.logError(TAG, "JPush用户注册成功");
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			LogUtil.logError(TAG, "接受到推送下来的自定义消息");
			LogUtil.logError("msg_title", bundle.getString("cn.jpush.android.TITLE"));
			LogUtil.logError("msg_content", bundle.getString("cn.jpush.android.MESSAGE"));
			LogUtil.logError(TAG, "extra:" + bundle.getString("cn.jpush.android.EXTRA"));
			showNotification(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			LogUtil.logError(TAG, "接受到推送下来的通知");
			String type = getJsonString(bundle.getString("cn.jpush.android.EXTRA"), "type");
			showCouponDialog(context, type);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			LogUtil.logError(TAG, "用户点击打开了通知");
			// parseUrl yields "" when the extras hold no "url", and openUrl then falls back to the
			// home route.
			String url = parseUrl(bundle.getString("cn.jpush.android.EXTRA"));
			openUrl(context, url);
			AnalyticsHelper.trackAppMsgOpened(context,
					bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"),
					bundle.getString("cn.jpush.android.ALERT"),
					"jpush");
		} else if (ACTION_JPUSH_OPEN.equals(intent.getAction())) {
            //打开应用跳转界面
			openUrl(context, bundle.getString("url"));
			LogUtil.logError("msg_title", bundle.getString("title"));
			LogUtil.logError("msg_content", bundle.getString("body"));
			LogUtil.logError("msg_source", "jpush");
			AnalyticsHelper.trackAppMsgOpened(context,
					bundle.getString("title"),
					bundle.getString("body"),
					"jpush");
        } else if ("in.eltedor.new.user".equalsIgnoreCase(intent.getAction())){
			ArrayList entities = (ArrayList) intent.getSerializableExtra(PARAMS_COUPON);
			RewardDialog.DialogType type = (RewardDialog.DialogType) intent.getSerializableExtra(PARAM_COUPON_TYPE);
			// The reward dialog only starts when there is at least one entry.
			if (null != entities && entities.size() > 0) {
				RewardDialogActivity.start(context, entities, type);
			}
		} else if("in.eltedor.cast.go.qq.group".equalsIgnoreCase(intent.getAction())){
			String key = getQqGroupKey(context);
			copyQqGroup(context, key);
		}  else {
			LogUtil.logError(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

    private void openUrl(Context context, String url) {
		if(!TextUtils.isEmpty(url)){
			UrlRouter.openUrl(context, url);
		} else {
			UrlRouter.openUrl(context, "speedin://home");
		}
    }

    private void showNotification(Context context, Bundle bundle) {
		// The title falls back to the app title string when empty; the extras JSON supplies both
		// the tap URL and the coupon type.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		String title = bundle.getString("cn.jpush.android.TITLE");
		String content = bundle.getString("cn.jpush.android.EXTRA");
		String url = parseUrl(content);
		LogUtil.logError(TAG, "titile:" + title);
		LogUtil.logError(TAG, "extras:" + content);

		Intent intent = new Intent(ACTION_JPUSH_OPEN);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("body", bundle.getString("cn.jpush.android.MESSAGE"));
		// Request code 1000 with FLAG_UPDATE_CURRENT means each new message reuses the same
		// PendingIntent with the latest extras, and notify id 1000 replaces the previous
		// notification instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (TextUtils.isEmpty(title)) {
			mBuilder.setContentTitle(context.getString(R.string.main_title));
		} else {
			mBuilder.setContentTitle(title);
		}
		mBuilder.setContentText(bundle.getString("cn.jpush.android.MESSAGE"));
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(R.drawable.notification_logo);
		Notification notification = mBuilder.build();
		// Adds the system default sound and vibration on top of whatever the builder set.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(1000, notification);

		sendRefreshBroadcast(context, url);

		String type = getJsonString(content, "type");
		showCouponDialog(context, type);
	}

	private String parseUrl(String json) {
		String result = "";
		if(json != null){
			try {
				JSONObject jsonObject = new JSONObject(json);
				result = jsonObject.optString("url");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Like parseUrl, but for any key, and the key is checked with has first; null content or bad
	 * JSON gives "".
	 */
	private String getJsonString(String content, String key){
		String result = "";
		if(content != null){
			try {
				JSONObject jsonObject = new JSONObject(content);
				if(jsonObject.has(key)){
					result = jsonObject.optString(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private void sendRefreshBroadcast(Context mContext, String url){
		if(url != null && "speedin://service".equalsIgnoreCase(url) ){
			mContext.sendBroadcast(new Intent("in.eltedor.refresh.unread"));
		}
	}

	private void showCouponDialog(Context mContext, String type){
		if(type != null && COUPON_TYPE.equalsIgnoreCase(type)){
			new CouponSync().showNewUserRewards(mContext);
		}
	}

	/**
	 * Uses the stored preference, or a fixed default key when the preference is missing or empty.
	 */
	private static String getQqGroupKey(Context mContext){
        String key = VpnUtils.getStringPref(mContext, "qq_group_num_key", "");
        LogUtil.logError(TAG, "本地key："+key);
        if(TextUtils.isEmpty(key)){
			key = "QQ_GROUP_KEY_PLACEHOLDER";
		}
        return key;

	}

	/**
	 * The clipboard copy and toast happen only when no activity could be started for the QQ link.
	 */
	private void copyQqGroup(Context mContext, String key){
		boolean isOpen = tryOpenQq(mContext, key);
		if(!isOpen){
			ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText(key);
			Toast.makeText(mContext, R.string.eltedor_qq_copy_success, Toast.LENGTH_SHORT).show();
		}
	}

	private boolean tryOpenQq(Context mContext, String key){
		Intent intent = new Intent();
		// The key is added as-is at the end of the already encoded query value.
		intent.setData(Uri.parse(
				"mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		boolean opened = false;
		try {
			// startActivity throws when no installed app handles this scheme; any exception here
			// just reports false.
			mContext.startActivity(intent);
			opened = true;
		} catch (Exception e) {
			// 无QQ或不支持
		}
		return opened;
	}
}
