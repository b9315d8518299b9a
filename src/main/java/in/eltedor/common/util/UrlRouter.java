package in.eltedor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

import in.eltedor.R;
import in.eltedor.ad.entity.AdsSdkContent;
import in.eltedor.entity.AppFlat;
import in.eltedor.ui.ActivityShareActivity;
import in.eltedor.ui.CheckInAty;
import in.eltedor.ui.EveryDayShareActivity;
import in.eltedor.ui.MyVipActivity;
import in.eltedor.ui.SettingsActivity;
import in.eltedor.ui.WebActivity;
import in.eltedor.ui.discovery.FindAty;
import in.eltedor.ui.intelligentmodel.EditAccelerateAppsAty;
import in.eltedor.ui.intelligentmodel.IntelligentModelMainAty;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.ui.main.ShopAty;
import in.eltedor.ui.main.VideoAty;
import in.eltedor.ui.message.MessageDetailActivity;
import in.eltedor.ui.message.MyMsgActivity;
import in.eltedor.ui.myfavorite.MyFavorite;
import in.eltedor.ui.mytickets.MyTicketsActivity;
import in.eltedor.ui.shop.CategoryListAty;
import in.eltedor.ui.shop.GoodsDetailAty;
import in.eltedor.ui.shop.OrderDetailAty;
import in.eltedor.ui.shop.OrderListAty;
import in.eltedor.ui.shop.SecondCategoryListAty;
import in.eltedor.ui.shop.TagGoodsAty;
import in.eltedor.ui.shop.address.DeliveryAddressActivity;
import in.eltedor.ui.shop.address.DeliveryAddressEditActivity;
import in.eltedor.ui.shop.cart.ShopCartAty;
import in.eltedor.ui.user.AccountActivity;
import in.eltedor.ui.user.ActivityCodeActivity;
import in.eltedor.ui.user.ChangeMailActivity;
import in.eltedor.ui.user.ChangePasswordActivity;
import in.eltedor.ui.user.ForgetPasswordActivity;
import in.eltedor.ui.user.InviteFriendWebActivity;
import in.eltedor.ui.user.MineAty;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.ui.vpnline.SelectServiceActivity;

import java.util.Map;

public class UrlRouter {

	/**
	 * Intent extra key under which launchActivity and launchActivityWithIntent hand the matched
	 * route string to the started screen.
	 */
	public final static String EXTRA_MESSAGE_INFO = "MessageInfo";
	// URL基础路径名
	public static final String SCHEME_HOME = "speedin://home";// 首页
	public static final String SCHEME_SHOP = "speedin://shop";// 商城首页
	/**
	 * Ends in '?', so the substring test in screenActivity matches this route only when a query
	 * part follows. Those tests run on the lower-cased URL, so the substring constants must stay
	 * lower case to match anything.
	 */
	public static final String SCHEME_CATEGORY = "speedin://category?";// 商品分类页
	public static final String SCHEME_TAG = "speedin://tag";// 商品tag搜索
	public static final String SCHEME_GOODS_DETAIL = "speedin://goodsdetail";// 商品详情页
	public static final String SCHEME_CHECK_IN = "speedin://checkIn";// 签到页
	public static final String SCHEME_MY_VIP = "speedin://myVip";// 我的Vip页
	public static final String SCHEME_SERVICE = "speedin://service";// 客服页
	public static final String SCHEME_SIGNUP = "speedin://signup";//注册页
	public static final String SCHEME_ADD_ADDRESS = "speedin://addAddress";//添加新地址
	public static final String SCHEME_ADDRESS_LIST = "speedin://addressList";//地址列表页

	private final static String SCHEME_FIND = "speedin://find";// 发现页
	private final static String SCHEME_COLLECT = "speedin://collect"; //我的收藏
	private final static String SCHEME_CART = "speedin://cart"; //购物车
	private final static String SCHEME_ALL_CATEGORY = "speedin://allCategory"; //全部分类列表页
	private final static String SCHEME_MY_ORDER = "speedin://myOrder"; //我的订单
	private static final String SCHEME_ORDER_DETAIL = "speedin://orderdetail?"; //订单详情页
	private final static String SCHEME_VIDEO = "speedin://video"; //音频页
	// 前缀
	private final static String SCHEME_PREFIX = "speedin://";
	/**
	 * Only ever used as a prefix or substring test, so it matches both http and https links.
	 */
	private final static String HTTP_PREFIX = "http";

	private final static String TAG = UrlRouter.class.getSimpleName();

	/**
	 * 处理用户通过推送打开的消息通知
	 * 
	 * @param context 上下文
	 * @param msg 推送消息
	 */
	public static void handleNotification(Context context, UMessage msg) {
		LogUtil.logError(TAG, "处理msg" + msg);
		// The message is logged before this check, so a null message still shows up in the log.
		if (context == null || msg == null) {
			return;
		}
		AnalyticsHelper.trackAppMsgOpened(context, msg.title, msg.text,
				"umeng");
		if (msg.getRaw() != null)
			LogUtil.logError(TAG, "消息内容：" + msg.getRaw().toString());

		// Only the "url" key of the push extras is used; a message without it is counted as opened
		// but opens nothing.
		final Map params = msg.extra;
		LogUtil.logError(TAG, "extra:" + params);
		if (params != null && params.containsKey("url")) {
			String url = (String) params.get("url");
			LogUtil.logError(TAG, "url:" + url);
			openUrl(context, url);
		}
	}

	/**
	 * Same as screenActivity with no web title, so plain web links opened this way get the default
	 * "SpeedIn" title.
	 */
	public static void openUrl(Context context, String url) {
		screenActivity(context, url, null);
	}


	/**
	 * Empty or null URLs are ignored. webTitle is used only by the http(s) branch; every other
	 * branch ignores it.
	 */
	public static void screenActivity(Context context, String url,
			String webTitle) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		if (SCHEME_HOME.equalsIgnoreCase(url)) {
			launchActivity(context, url, MainActivity.class);
		} else if ("speedin://lines"
				.equalsIgnoreCase(url)) {// 线路
			launchActivity(context, url, SelectServiceActivity.class);
		} else if ("speedin://proxyMode"
				.equalsIgnoreCase(url)) {// 智能标记
			launchActivity(context, url, IntelligentModelMainAty.class);
		} else if ("speedin://editAccelerationApp"
				.equalsIgnoreCase(url)) {// 编辑加速
			launchActivity(context, url, EditAccelerateAppsAty.class);
		} else if ("speedin://mine"
				.equalsIgnoreCase(url)) {// 个人中心
			launchActivity(context, url, MineAty.class);
		} else if (SCHEME_SHOP.equalsIgnoreCase(url)) {// 商城首页
			launchActivity(context, url, ShopAty.class);
		} else if (SCHEME_VIDEO.equalsIgnoreCase(url)) {// 音频页
			launchActivity(context, url, VideoAty.class);
		} else if (SCHEME_FIND.equalsIgnoreCase(url)) {// 发现集市
			launchActivity(context, url, FindAty.class);
		} else if (SCHEME_MY_VIP.equalsIgnoreCase(url)) {// 跳到我的VIP页面
			launchActivity(context, url, MyVipActivity.class);
		} else if ("speedin://activityCode".equalsIgnoreCase(url)) {// 激活码
			launchActivity(context, url, ActivityCodeActivity.class);
		} else if ("speedin://Invite".equalsIgnoreCase(url)) {// 邀请页面
			launchActivity(context, url, InviteFriendWebActivity.class);
		} else if ("speedin://setting".equalsIgnoreCase(url)) {// 设置页面
			launchActivity(context, url, SettingsActivity.class);
		} else if (SCHEME_SIGNUP.equalsIgnoreCase(url)) {// 进入注册页面
			// Sign-up and login open the same LoginActivity; only the route string passed in
			// EXTRA_MESSAGE_INFO tells them apart.
			launchActivity(context, url, LoginActivity.class);
		} else if ("speedin://login".equalsIgnoreCase(url)) {// 进入登录页面
			launchActivity(context, url, LoginActivity.class);
		} else if ("speedin://forgetPwd".equalsIgnoreCase(url)
				) {// 忘记密码页面
			launchActivity(context, url, ForgetPasswordActivity.class);
		} else if ("speedin://changeMail".equalsIgnoreCase(url)) {// 修改邮箱页面
			// Routes sent through launchIfLoggedIn open their screen only with a logged-in
			// session; otherwise the login screen receives the route instead.
			launchIfLoggedIn(context, url, ChangeMailActivity.class);
		} else if ("speedin://changePwd".equalsIgnoreCase(url)) {// 修改密码页面
			launchIfLoggedIn(context, url, ChangePasswordActivity.class);
		} else if ("speedin://myCoupons".equalsIgnoreCase(url)) {// 我的优惠券页面
			launchIfLoggedIn(context, url, MyTicketsActivity.class);
		} else if ("speedin://myMessage".equalsIgnoreCase(url)) {// 我的消息页面
			launchActivity(context, url, MyMsgActivity.class);
		} else if ("speedin://personal".equalsIgnoreCase(url)) {// 进入个人信息页面
			launchIfLoggedIn(context, url, AccountActivity.class);
		} else if ("speedin://dailyShare".equalsIgnoreCase(url)) {// 进入每日分享页面
			// Passes an empty info string instead of the route, so the target screen gets an empty
			// EXTRA_MESSAGE_INFO; the same holds for the activity-share route below.
			launchActivity(context, "", EveryDayShareActivity.class);
		} else if (SCHEME_MY_ORDER.equalsIgnoreCase(url)) {// 进入我的订单页面
			launchIfLoggedIn(context, url, OrderListAty.class);
		} else if (SCHEME_CHECK_IN.equalsIgnoreCase(url)) {// 签到
			launchIfLoggedIn(context, url, CheckInAty.class);
		} else if ("speedin://huodong".equalsIgnoreCase(url)) {//活动
			launchActivity(context, "", ActivityShareActivity.class);
		} else if (SCHEME_COLLECT.equalsIgnoreCase(url)) {//收藏页面
			launchIfLoggedIn(context, url, MyFavorite.class);
		} else if (SCHEME_CART.equalsIgnoreCase(url)) {//购物车
			launchIfLoggedIn(context, url, ShopCartAty.class);
		} else if (SCHEME_ALL_CATEGORY.equalsIgnoreCase(url)) {//全部分类列表
			launchActivity(context, url, CategoryListAty.class);
		} else if (SCHEME_SERVICE.equalsIgnoreCase(url)) {// 客服
			// Sends the custom broadcast for whatever receiver listens for this action, then still
			// opens MineAty as the visible screen.
			Intent intent = new Intent("in.eltedor.go.kf");
			context.sendBroadcast(intent);
			//默认跳去我的就行
			launchActivity(context, url, MineAty.class);
		} else if (SCHEME_ADD_ADDRESS.equalsIgnoreCase(url)) {
			//跳去新增地址
			Intent intent = new Intent();
			// Extra read by DeliveryAddressEditActivity; only this route sets it, to 1, before the
			// shared launch flags and route extra are added.
			intent.putExtra("param_operate", 1);
			launchActivityWithIntent(context, intent, url, DeliveryAddressEditActivity.class);
		} else if (SCHEME_ADDRESS_LIST.equalsIgnoreCase(url)) { //地址列表
			launchActivity(context, url, DeliveryAddressActivity.class);
		} else if (url.toLowerCase().contains("speedin://mymessagedetail")) {// 跳到消息详情
			launchIfLoggedIn(context, url, MessageDetailActivity.class);
		} else if (url.toLowerCase().contains("speedin://web")) {// 打开网页
			String u = url.replaceAll("[\"']", "");
			int index = u.indexOf("=");
			if (index > 0 && index < u.length()) {
				u = u.substring(index + 1);
			}
			LogUtil.logError(TAG, "u:" + u);
			if (u != null && u.length() > 0) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("web_title", "SpeedIn");
				intent.putExtra("web_url", u);
				context.startActivity(intent);
			}
		} else if (url.toLowerCase().contains("http://")
				|| url.toLowerCase().contains("https://")) {
			Intent intent = new Intent(context, WebActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("web_title", TextUtils.isEmpty(webTitle) ? "SpeedIn" : webTitle);
			intent.putExtra("web_url", url);
			context.startActivity(intent);
		} else if (url.toLowerCase().contains(SCHEME_ORDER_DETAIL)) {
			//订单详情页
			launchIfLoggedIn(context, url, OrderDetailAty.class);
		} else if (url.toLowerCase().contains(SCHEME_CATEGORY)) {
			//二级分类页
			launchActivity(context, url, SecondCategoryListAty.class);
		} else if (url.toLowerCase().contains(SCHEME_TAG)) {
			//tag商品
			launchActivity(context, url, TagGoodsAty.class);
		} else if (url.toLowerCase().contains(SCHEME_GOODS_DETAIL)) {
			//商品详情
			launchActivity(context, url, GoodsDetailAty.class);
		} else {//其他地址，打开默认的网站
			WebActivity.start(
					context,
					context.getString(R.string.update_title),
					"http://www.landing.example/ad/androidJumpLandingPage.html", true);
		}
	}

	/**
	 * Starts the screen with the route stored under EXTRA_MESSAGE_INFO. It works from any Context
	 * because the new-task flag is set.
	 */
	private static void launchActivity(Context context, String info,
			Class<? extends Activity> aty) {
		LogUtil.logError(TAG, "aty name:" + aty.getName());
		Intent intent = new Intent();
		intent.putExtra(EXTRA_MESSAGE_INFO, info);
		intent.setClass(context, aty);
		// NEW_TASK is required when the context is not an Activity, such as the notification
		// handler's. CLEAR_TOP reuses an existing instance in the task and finishes the screens
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Variant of launchActivity that keeps extras the caller already put on the intent; setFlags
	 * replaces any flags the caller set.
	 */
	private static void launchActivityWithIntent(Context context, Intent intent, String info,
			Class<? extends Activity> aty) {
		LogUtil.logError(TAG, "aty name:" + aty.getName());
		intent.putExtra(EXTRA_MESSAGE_INFO, info);
		intent.setClass(context, aty);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * The login check is made at launch time, so a route opened while logged out never reaches its
	 * screen directly.
	 */
	private static void launchIfLoggedIn(Context context, String info,
			Class<? extends Activity> aty) {
		if (UserSession.getInstance().isLoggedIn(context)) {
			launchActivity(context, info, aty);
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The blocked route travels to LoginActivity under "point" rather than
			// EXTRA_MESSAGE_INFO.
			intent.putExtra("point", info);
			context.startActivity(intent);
		}
	}

	public static void openAppFlat(
			AppFlat appFlat,
			Context context, String position) {
		if (appFlat != null && context != null) {
			if (appFlat.getUrl() != null &&
					appFlat.getUrl().contains(SCHEME_PREFIX)) {
				openUrl(context, appFlat.getUrl());
			} else if (appFlat.getName() != null && appFlat.getAppId() != null) {
				String token = UserSession.getInstance().getToken(context);
				long userId = UserSession.getInstance().getUserId(context);
				// For example, userId 42 and appId "a1" give base +
				// "?userId=42&token=<token>&appId=a1". The '?' is always present, so the substring
				// before it in the log call below cannot fail.
				String url = ServicePath.buildUrl(context, ServicePath.UrlTypeEnum.NotifyRecommendApp)
						+ "?userId=" + userId + "&token=" + token + "&appId=" + appFlat.getAppId();
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra
						("web_title", appFlat.getName());
				// 只记录不含用户凭据的地址部分
				LogUtil.logError(TAG, "add url:" + url.substring(0, url.indexOf('?')));
				intent.putExtra
						("web_url", url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
			// Tracked whenever appFlat and context are non-null, even if neither branch started a
			// screen and even if the URL is null.
			AnalyticsHelper.trackSpeedinAdShow(context,
					appFlat.getName(), appFlat.getUrl(), position);
		}
	}

	public static void openAdContent(
			AdsSdkContent adsSdkContent,
			Context context, String position) {
		if (adsSdkContent != null && context != null) {
			if (adsSdkContent.getUrl() != null && adsSdkContent.getUrl().contains(SCHEME_PREFIX)) {
				openUrl(context, adsSdkContent.getUrl());
			} else if (adsSdkContent.getUrl() != null && adsSdkContent.getUrl().contains(HTTP_PREFIX)) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("web_title", adsSdkContent.getName());
				LogUtil.logError(TAG, "add url:" + adsSdkContent.getUrl());
				intent.putExtra("web_url", adsSdkContent.getUrl());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
			AnalyticsHelper.trackSpeedinAdShow(context,
					adsSdkContent.getName(), adsSdkContent.getUrl(),
					position);
		}
	}

	public static void openUrlWithStat(Context context, String url,
									   int position, String name) {
		if (context != null) {
			if (url != null) {
				if (url.startsWith(SCHEME_PREFIX)) {
					openUrl(context, url);
				} else if (url.startsWith(HTTP_PREFIX)) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("web_title", name);
					LogUtil.logError(TAG, "add url:" + url);
					intent.putExtra("web_url", url);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			}
			// The numeric position is sent to analytics as its decimal string, so 3 becomes "3".
			AnalyticsHelper.trackSpeedinAdShow(context, name, url, String.valueOf(position));
		}
	}

}
