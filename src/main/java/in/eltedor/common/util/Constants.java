/*
 * Holds the app's shared static constants: action strings, string keys under which settings and
 * cached data are stored, identifier values such as payment ways, time spans, request codes, and
 * package and URL lists. No code runs here, and every member is a static field. Readers and
 * writers match on the exact, case-sensitive string value, not the field name, and several values
 * differ in spelling or case from their field names. Static final String and primitive fields with
 * constant initializers are inlined into the classes that use them, so changing a value needs
 * those classes rebuilt. Of the code shown, AnalyticsHelper reads SENSOR_PROFILE_KEY,
 * UMENG_CHANNEL_KEY and DEFAULT_PROMO_CODE.
 */
package in.eltedor.common.util;

/**
 * 应用程序常量值
 */
public class Constants {

	/***********管控响应 Action********/
	public static final String AD_SWITCH_AMOUNT_ACTION = "in.eltedor.ad_switch_amount";//广告位投放数量管控
	/**
	 * The action values are plain strings compared for equality, so whoever sends an action and
	 * whoever listens for it must use the same constant. A one-character difference means no
	 * match.
	 */
	public static final String MODULE_CONTROL_ACTION = "in.eltedor.module_control";//App模块管控
	public static final String MSG_COUNT_ACTION = "in.eltedor.msg_count";
    /**
     * This action string uses "in.invvpn" while the others use "in.eltedor". Senders and receivers
     * must use this exact value.
     */
    public static final String USER_INFO_CHANGE_ACTION = "in.invvpn.user_info_change";

	/***********Action********/
	public static final String GO_KF_ACTION = "in.eltedor.go.kf";
	public static final String REFRESH_UNREAD_ACTION = "in.eltedor.refresh.unread";//接收消息广播
    public static final String NEW_USER_ACTION = "in.eltedor.new.user";
    public static final String CAST_GO_QQ_GROUP_ACTION = "in.eltedor.cast.go.qq.group";
    public static final String REFRESH_AD_ACTION = "in.eltedor.refresh.ad.in";
    public static final String REFRESH_USER_INFO_ACTION = "in.eltedor.receiver_refresh_user_info";//接受VIP用户信息刷新广播
    public static final String START_VPN_ACTION = "in.eltedor.main.start_vpn";
    public static final String STOP_VPN_ACTION = "in.eltedor.main.stop_vpn";
    public static final String SHOW_STICK_ACTION = "in.eltedor.show_stick";


	/***********配置数据********/
	public static final String FIRST_SHOW_HELP_KEY = "first_show_help";
    /**
     * The stored value is spelled managered_line_china. Lookups use the exact string, so it has to
     * stay as written even though it differs from the field name.
     */
    public static final String MANAGED_LINE_CHINA_KEY = "managered_line_china";//大陆线路管控
    /**
     * The value reads managered_line_ohter and is matched exactly as written, including that
     * spelling and the tab before the comment.
     */
    public static final String MANAGED_LINE_OTHER_KEY = "managered_line_ohter";	//港台线路管控
    public static final String LAST_TIME_REQUEST_LINE_KEY = "lasttime_request_line";//最近更新线路
    public static final String LINE_SELECTED_TAB_KEY = "line_selected_tab";//线路选择的tab
    public static final String SELECTED_LINE_OBJ_KEY = "selected_line_obj";

	/**用户信息**/
	public static final String LOGIN_USER_NAME_KEY = "login_user_name";
	public static final String LOGIN_USER_PASS_KEY = "login_user_pass";
	public static final String LOGIN_TYPE_KEY = "login_type";//登陆类型
	public static final String TEMP_USER_EMAIL_KEY = "temp_user_e_mail";//临时用户邮箱
	public static final String LOGIN_USER_NAME_COPY_KEY = "login_user_name_copy";//用户名备份选项（用于邮箱变更）
	public static final String LOGIN_USER_PASS_COPY_KEY = "login_user_pass_copy";//用户密码备份选项（用于邮箱变更）

	public static final String APP_VERSION = "1.0.22";
    public static final String SHARE_MSG_EVERY_KEY = "every_share_msg";
    public static final String EVERY_SHARE_MSG_SUCCESS_TIME_KEY = "every_share_msg_success_time";
    public static final String ACTIVITY_SHARE_MSG_KEY = "activity_share_msg";
    public static final String ACTIVITY_SHARE_MSG_SUCCESS_TIME_KEY = "activity_share_msg_success_time";
    public static final String MODULE_CONTROL_SUCCESS_TIME_KEY = "module_control_success_time";// 调用App模块管控成功时间
    public static final String MODULE_CONTROL_VERSION_FLAG_KEY = "module_control_version_flag";// 与当前版本匹配的模块ID
	public static final String SOCIAL_SHARE_KEY = "social_share";
	public static final String APP_STORE_RATE_KEY = "app_store_rate";
	public static final String MODULE_SHOP_KEY = "module_shop";
	public static final String USER_INFO_BANNER_KEY = "user_info_banner"; //个人中心广告位
    public static final String MODULE_STORE_BANNER_KEY = "module_store_banner";//商城轮播广告
    public static final String MALL_HOME_ALL_CATEGORY_KEY = "mall_home_all_category";//全部分类
	public static final String MODULE_MALL_CART_KEY = "module_mall_cart";
	public static final String MODULE_STRIPE_NAME_KEY = "module_stripe_name";//信用卡是否开启用户名填写
	/**
	 * This value spells emial, and the next key's value spells adress. Both are keys matched
	 * character for character, so they must be kept as they are.
	 */
	public static final String MODULE_STRIPE_EMAIL_KEY = "module_stripe_emial";//信用卡是否开启邮箱填写
	public static final String MODULE_STRIPE_ADDRESS_KEY = "module_stripe_adress";//信用卡是否开启地址填写
	public static final String MODULE_STRIPE_PHONE_KEY = "module_stripe_phone";//信用卡是否开启手机号码填写
	public static final String MODULE_LOGIN_WEIXIN_KEY = "module_login_weixin";//微信登录是否启用
	public static final String MODULE_LOGIN_QQ_KEY = "module_login_qq";//QQ是否启用
	public static final String MODULE_HOME_BOTTOM_ADS_KEY = "module_home_bottom_ads";
	public static final String MODULE_FIRST_USE_GUIDE_KEY = "module_first_use_guide";
	/**
	 * Unlike most keys here, this value starts with an upper-case M. Keys are case-sensitive, so
	 * module_more_lies would name a different entry.
	 */
	public static final String MODULE_MORE_LIES_KEY = "Module_more_lies"; //更多设置
	public static final String MODULE_VIDEO_CHILD_NAV_KEY = "module_video_child_nav";
    public static final String MODULE_COMMON_ADS_KEY = "module_common_ads";
    public static final String MODULE_THIRD_LOGIN_KEY = "module_third_login";
	public static final String MODULE_CUSTOMER_SERVICE_KEY = "module_customer_service";
    public static final String SEND_MAIL_FLAG_KEY = "send_mail_flag";


	/*************用户数据*************/
	public static final String LOGIN_TOKEN_KEY = "login_token";
	public static final String LOGIN_USER_ID_KEY = "login_user_id";
	public static final String LOGIN_OPEN_ID_KEY = "login_open_id";

	/*************网页广告数据*************/
	public static final String WEB_URL_KEY = "web_url";
	public static final String WEB_TITLE_KEY = "web_title";

	/********************VIP信息********************/
	public static final String APPRAISE_VERSION_KEY = "appraise_version";//点赞版本
    public static final String APPRAISE_VPN_NUM_KEY = "appraise_vpn_num";//点赞VPN次数
	public static final String USER_IS_VIP_KEY = "user_is_vip";//判断用户是否为VIP用户
	public static final String USER_VIP_END_TIME_KEY = "user_vip_end_time";//VIP用户过期时间
	public static final String UNREAD_COUNT_KEY = "unread_count";//未读消息数
	public static final String READ_MSG_LIST_KEY = "read_msg_list";//已读消息列表

	/*********签到信息***********/
	public static final String CHECK_IN_GIFT_INFO_KEY = "check_in_gift_info"; //获取签到礼物信息
	public static final String NEXT_CHECK_IN_TIME_KEY = "next_check_in_time"; //下次签到时间
	/**
	 * The two check-in process values and the rule message key below start with an upper-case C,
	 * and that case is part of each key.
	 */
	public static final String CHECK_IN_PROCESS_DENO_KEY = "Check_in_process_deno"; //总分母
	public static final String CHECK_IN_PROCESS_MEM_KEY = "Check_in_process_mem";//签到分子
	public static final String CHECK_IN_GIVE_GIFT_KEY = "check_in_give_gift";//签到所获礼物
	public static final String CHECK_IN_GIFT_RULE_MSG_KEY = "Check_in_gift_rule_msg";//签到规则提示


	/*********VPN相关信息***********/
    public static final String SPEED_TYPE_AFTER_VPN_KEY = "speed_type_after_vpn";//连接VPN是否选择养账号进行加速
	// 每24小时一次更新
	public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;//请求授权信息时间间隔
    /**
     * Evaluates to 12 * 60 * 60 * 1000 = 43,200,000 ms, and ONE_DAY_MILLIS to 86,400,000. The
     * product is computed in int before widening to long, which works because both are below
     * Integer.MAX_VALUE (2,147,483,647). A 30-day span written the same way (2,592,000,000) would
     * overflow unless one factor were a long literal.
     */
    public static final long HALF_DAY_MILLIS = 12 * 60 * 60 * 1000;
	public static final String VPN_AUTHORITY_INFO_KEY = "vpn_authority_info";//授权信息
	/**
	 * A separate key from VPN_AUTHORITY_INFO_KEY, so the two authority records are stored and read
	 * independently.
	 */
	public static final String FREE_VPN_AUTHORITY_INFO_KEY = "free_vpn_authority_info";
	public static final String NEXT_AUTHORITY_UPDATE_TIME_KEY = "next_time_authority_update";//下次检测授权信息更新时间


	public static final String SHARE_MSG_STRING_KEY = "share_msg_string";
	public static final String SHARE_MSG_SUCCESS_TIME_KEY = "share_msg_success_time";

	/**
	 * This value and the upper-case pay-way values below are identifier values rather than storage
	 * keys. They are compared exactly, so "PAYPAL" and "PAYPAL_CREDIT" are distinct.
	 */
	public static final String PLATFORM_ANDROID = "ANDROID";
	public static final String FIRST_TIME_USE_ACCELERATE_KEY = "first_time_use_accelerate";
	public static final String PAYPAL_PAY_WAY = "PAYPAL";    //Pay Way
	public static final String WEIXIN_PAY_WAY = "WEIXIN";
	public static final String ALIPAY_PAY_WAY = "ALIPAY";
	public static final String PAYPAL_CREDIT_PAY_WAY = "PAYPAL_CREDIT";
	public static final String GOOGLE_PAY_WAY = "GOOGLE";
	public static final String STRIPE_PAY_WAY = "STRIPE";
	public static final String APP_STORE_IAP_PAY_WAY = "APP_STORE_IAP";
	public static final String GOOGLE_PRAISE_VERSION_KEY = "google_praise_version";//谷歌商店点评

    public static final String REQ_CLIENT_CFG_INFO_TIME_KEY = "req_client_cfg_info_time";
    public static final String QQ_GROUP_NUM_KEY = "qq_group_num_key";//QQ群号
    public static final String QQ_GROUP_NUM_QQ_KEY = "qq_group_num_qq";//QQ群号
    public static final String QQ_GROUP_NUM_VIDEO_KEY = "qq_group_num_video_key";//QQ群号视频
    public static final String QQ_GROUP_NUM_VIDEO_QQ_KEY = "qq_group_num_video_qq";//QQ群号视频
    public static final String QQ_CUSTOM_QQ_KEY = "qq_custom_qq";//QQ客服

	public static final String PAY_WAY_ORDER_KEY = "pay_way_order";//商品支付方式
	public static final String BUY_VIP_SELECT_WAY_KEY = "buy_vip_select_way";//VIP商品支付方式锁定
	public static final String BUY_GOODS_SELECT_WAY_KEY = "buy_goods_select_way";//Goods 商品支付方式锁定
	/**
	 * These two hold event-style names but sit apart from the EVENT_ constants in AnalyticsHelper.
	 * Their values are passed on exactly as written.
	 */
	public static final String SPEEDIN_GOODS_EVENT = "SpeedinGoods";
	public static final String SPEEDIN_VIP_EVENT = "SpeedinVIP";
   public static final String AUTO_SELECT_TAB_KEY = "auto_select_tab";//自动选择Tab
   public static final String LOCAL_VIP_GOODS_KEY = "local_vip_goods";
	public static final String LOCAL_SHOP_HOME_KEY = "local_shop_home"; //商城首页缓存
	public static final String VIP_GOODS_CATEGORY_INFO_KEY = "vip_goods_category_info";//VIP商品分类信息
	/********缓存商品信息*************/
    public static final String LAST_TIME_LOCAL_VIP_GOODS_KEY = "last_time_local_vip_goods"; //缓存VIP商品信息时间
	public static final String NOTIFICATION_USE_SWITCH_KEY = "notification_use_switch";
	public static final String HOME_PAGE_AD_KEY = "home_page_ad";//抽屉页广告位
	public static final String STORE_PAGE_AD_KEY = "store_page_ad";//商城页广告位
	public static final String HOME_CYCLER_AD_KEY = "home_cycler_ad";//首页轮播广告位
    public static final String MODULE_APP_HOME_MID_AD_KEY = "module_app_home_mid_ad";//首页中间广告位
    public static final String MODULE_APP_HOME_SUSPEND_AD_KEY = "module_app_home_suspend_ad";//首页悬浮广告

	public static final String HOME_CHECK_AD_KEY = "home_check_ad"; //首页签到广告位
	public static final String LINES_TOP_AD_KEY = "lines_top_ad";//选择线路页顶部广告位
	public static final String LINES_TOP_UNLOGIN_AD_KEY = "lines_top_unLogin_ad";//选择线路页顶部未登录广告
	public static final String HOME_STOP_VPN_AD_KEY = "home_stop_vpn_ad";//首页断开VPN广告位
    public static final String VIP_PAGE_HEAD_AD_KEY = "vip_page_head_ad";//会员购买页头部广告位
    public static final String HOME_TAB_VIDEO_AD_KEY = "home_tab_video_ad";//视频Tab广告位
    public static final String MODULE_APP_VPN_PRAISE_KEY = "module_app_vpn_praise";//App 连接VPN时每五次点赞填写(需要开启app 评分模块)
    public static final String MODULE_APP_VIP_GOODS_GOOGLE_KEY = "module_app_vip_goods_google";//Google Pay 是否关闭购买弹窗
    public static final String MODULE_APP_MESSAGE_KEY = "module_app_message";//App 联网消息备份开关
    public static final String MODULE_APP_SOCIAL_SHARE_KEY = "module_app_social_share";//App 连接VPN时每五次弹出分享框(需要开启app 社交分享模块)


	public static final String FORGET_PWD_EMAIL_REQED_KEY = "forget_pwd_email_reqed";//邮箱验证码是否已经请求过
	public static final String COUPON_USED_LIST_REFRESH_KEY = "coupon_used_list_need_refresh";//卡券已使用列表需要刷新
	public static final String IGNORE_CHECK_UPDATE_KEY = "ignore_check_update";//忽略版本更新检测
	public static final String VIP_PRIVILEGE_TIME_KEY = "vip_privilege_time";
	public static final String VPN_STOP_COUNT_KEY = "vpn_stop_count";//连接VPN次数
	public static final String VPN_STOP_APPRAISE_COUNT_KEY = "vpn_stop_appraise_count";//连接VPN多少次后进行点赞
	public static final String SHOW_INDEX_GUIDE_VERSION_KEY = "show_index_guide_version";//显示首页使用导引判断
	public static final String SHOW_ERR_HELP_VERSION_KEY = "show_err_help_version";//显示帮助判断
	public static final String APP_FIRST_START_KEY = "app_first_start";//安装后首次启动
	public static final String FIRST_START_KEY = "first_start";//每天首次启动
	public static final String ACCELERATE_APP_LIST_KEY = "accelerate_app_list";//app消息加速提醒
	/**
	 * A label value rather than a storage key; comparisons against "MAJOR" are case-sensitive.
	 */
	public static final String MAJOR_LABEL = "MAJOR";//选择挂钩线路
	public static final String LOGIN_TOP_BG_UPDATE_KEY = "KEY_LOGIN_TOP_BG_UPDATE";//登陆顶部背景图更新
	/**
	 * AnalyticsHelper.updateSensorsProfile stores the last profile JSON it sent under this key,
	 * and isSensorProfileUnchanged reads it back to skip resending an identical profile. Clearing
	 * the stored value forces the next update to send.
	 */
	public static final String SENSOR_PROFILE_KEY = "KEY_SENSOR_PROFILE";//sensor用户信息
	public static final String CASH_COUPON_INIT_KEY = "key_cash_coupon_init";//第一次没有可用现金卡券需要进行检测
	public static final String EXCHANGE_COUPON_INIT_KEY = "key_exchange_coupon_init";//第一次没有可用兑换卡券需要进行检测
	/**
	 * Upper-case key values, like those of the two coupon list keys, must be looked up with that
	 * exact case.
	 */
	public static final String CASH_COUPON_LIST_KEY = "KEY_CASH_COUPON_LIST";
	public static final String EXCHANGE_COUPON_LIST_KEY = "KEY_EXCHANGE_COUPON_LIST";
	public static final String FCM_TOKEN_KEY = "fcm_token";//fcm Token
	public static final String LOCAL_GOODS_CATEGORY_LIST_KEY = "local_goods_category_list";//商品分类列表缓存
	public static final String LAST_TIME_LOCAL_GOODS_CATEGORY_LIST_KEY = "last_time_local_goods_category_list";//商品分类列表请求时间
	public static final String JPUSH_UPDATE_ID_SUCCESS_KEY = "j_push_updata_id_success";//jPush上传结果
	public static final String FCM_TO_PAGE_ACTION = "in.eltedor.fcm_to_page";//跳转到指定页面的广播
	public static final String APP_LIST_UPDATE_TIME_KEY = "app_list_update_time";//app列表更新时间
	public static final String SERVER_DYNAMIC_HOST_KEY = "server_dynamic_host";//服务器动态更新地址
	public static final String IS_SHOW_STICK_FUNCTION_KEY = "is_show_stick_function";//是否显示桌面悬浮窗功能
	public static final String FAVORITE_LINES_MAINLAND_KEY = "favorite_lines_mainland";//大陆常用不收费线路
	public static final String FAVORITE_LINES_OTHER_KEY = "favorite_lines_other";//港澳台常用不收费线路
	public static final String DISCOVERY_NEWS_READ_KEY = "key_discovery_news_read";//news id set
	public static final String USER_PROPERTY_LIST_KEY = "key_user_property_list";//user property list
	public static final String STRIPE_CARD_INFO_KEY = "key_stripe_card_info";//stripe卡绑定信息
	public static final String MAIN_BANNER_READ_KEY = "key_main_banner_read";  // banner已读标识
	public static final String HOME_BLOCK_KEY = "key_home_block"; //首页布局
	public static final String PAY_RESOURCE_UPDATE_KEY = "key_pay_resource_update"; //支付配置更新
	public static final String PAY_CFG_PAYPAL_ID_KEY = "key_pay_cfg_paypal_id";//Paypal 配置更新
	public static final String PAY_WECHAT_APP_ID_KEY = "key_pay_we_chat_app_id";//微信支付配置更新
	public static final String PAY_STRIPE_KEY_KEY = "key_pay_stripe_key";//stripe支付配置更新
	public static final String PAY_GOOGLE_PUBLIC_KEY_KEY = "key_pay_google_public_key";//谷歌支付配置更新
	public static final String OLD_SELECT_LINE_KEY = "key_old_select_line";//已经选择的线路
	/**
	 * These two values are camelCase, unlike the snake_case keys around them, and are matched as
	 * written.
	 */
	public static final String AUTO_CONNECTION_LINES_VIP_KEY = "autoConnectionLinesVip";//收费自动连接线路
	public static final String AUTO_CONNECTION_LINES_FREE_KEY = "autoConnectionLinesFree";//非收费线路连接线路
	public static final String LINE_SPEED_CHECK_PERIOD_KEY = "lineSpeedCheckPeriod";//线路速度检测间隔
	public static final String VIP_GOODS_CATEGORY_KEY = "key_vip_goods_category"; //vip goods category
 	public static final String MAIN_TOP_BG_UPDATE_KEY = "KEY_MAIN_TOP_BG_UPDATE";//首页顶部背景更新

	/**
	 * Seconds, not milliseconds: 1 * 60 * 60 = 3,600, while the *_MILLIS constants above are in
	 * milliseconds, so mixing the two changes a span by a factor of 1,000.
	 */
	public static final int ONE_HOUR_SECONDS = 1 * 60 * 60;

	/**
	 * (1<<12) is 4,096, so this code is 4,097 and REQUEST_CODE_SECOND is 4,098, keeping the two
	 * distinct from each other and from small literal codes.
	 */
	public static final int REQUEST_CODE_FIRST = (1<<12) + 1;
	public static final int REQUEST_CODE_SECOND = (1<<12) + 2;

    public static final int FLAG_ONE = 1;


	/**
	 * The array holds a single URL element.
	 */
	public static final String[] SPEED_TEST_URLS = new String[] {
			"http://speedtest01.speed-service.example/speedtest.jpg" };

	public static final String SPEED_URL_KEY = "speed_url";
	public static final String SPEED_URL_DOWNLOAD_TIME_KEY = "speed_url_download_time";


	public static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
	/** 微信APPID **/
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	/**默认的错误码 **/
	public static final int DEFAULT_ERROR_CODE = -5;

	/**默认的渠道编号**/
	public static final String CHANNEL_CODE = "020000000002";

	/**
	 * AnalyticsHelper.updateSensorsProfile passes this name to AppStateUtils.getMetaString, and
	 * the result fills the promo_platform_code profile property.
	 */
	public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";

	/**
	 * Passed as the default argument next to UMENG_CHANNEL_KEY when the promo_platform_code
	 * property is built.
	 */
	public static final String DEFAULT_PROMO_CODE = "100000000";

	public static final String SELECT_URL_KEY = "select_url";

	public static final String SMART_MODELS_SWITCH_KEY = "smartmodels_switch_b";


	public static final String DIALOG_SHOW_FLAG_KEY = "dialog_show_flag";

	public static final int FOUR = 4;

        /**视频加速相关的APP包名 **/
	public static final String[] VIDEO_APP_PACKAGES = new String[] {"com.youku.phone", //优酷视频
	        "com.qiyi.video",//爱奇艺
	        "com.qiyi.video.pad",//爱奇艺平板版
	        "com.tencent.qqlive",//腾讯视频
	        "com.letv.android.client",//乐视视频
	        "com.sohu.sohuvideo",//搜狐视频
	        "com.hunantv.imgo.activity",//芒果TV
	        "com.pplive.androidphone",//PPTV
	        "tv.danmaku.bili",//哔哩哔哩
	        "com.tudou.android",//优酷土豆
	        "com.Android56",//56视频
	        "cn.kuwo.player",//酷我音乐
	        "com.kugou.android",//酷狗音乐
	        "com.tencent.qqmusic",//qq音乐
	        "com.netease.cloudmusic",//网易云音乐
	        "fm.xiami.main",//虾米音频
	        "com.ting.mp3.android",//百度音乐
	        "com.duomi.android",//多米音乐
	        "com.tencent.qqsports",//QQ体育
	        "com.tencent.karaoke",//全民K歌
	        "com.android.chrome",//chrome浏览器
	        "com.bilibili.app.in",//哔哩哔哩国际版
	        "com.android.browser",//系统浏览器
	        "cn.kuwo.kwplayerhd",//酷我音乐HD
	        "com.UCMobile",//UC浏览器
	        "com.tencent.mtt",//QQ浏览器
	        "cmccwm.mobilemusic",//咪咕音乐
	        "com.qq.ac.android",//手机腾讯动漫
	        "com.sec.android.app.sbrowser",//Samsung Internet Browser
	        "com.ximalaya.ting.android",//喜马拉雅FM
	        "com.cibn.tv",//直播大厅
	        "com.ktcp.video",//腾讯视频TV版
	        "com.tencent.news",//腾讯新闻
	        "com.miui.player",//小米音乐
	        "com.moretv.android",//Moretv
	        "com.baidu.searchbox",//百度
	        "sogou.mobile.explorer",//搜狗手机浏览器
	        "com.qihoo.browser",//360浏览器
	        "com.qihoo.expressbrowser",//Y浏览器（Qihoo Express Browser）
	        "com.baidu.browser.apps",//百度浏览器
	        "com.oupeng.mini.android",//欧朋浏览器
	        "com.ijinshan.browser_fast"//猎豹浏览器极速版
	};


	/**数据库文件路径**/
	public static String DB_PATH_FORMAT = "%s/databases/eltedor.db";

	/**广告数据库文件路径**/
	public static String AD_DB_PATH_FORMAT = "%s/databases/inAds.db";

    public static String ENCRYPTED_PAYLOAD = "v+VffFwSspnGVDm8/FA58a0+Fmk7lMpNFZpt2CXUbFyqQ/WILAmJ3a5SFh/PmMSLg4oK3Opx0MnXyrpsTUQI+xVOYiMEppn7UOk8YSnPS/nlZlKXrBxsL7AI89tLFmqjihYYw6TKry3oPdFNsXdFFNF1s32fuZrCM9zBQf89+kIoIkcwjliOgaQwE9hdTl3CiHDZi+J5ZL05CsbWTYU2ZF+7uNOIUKOQe3FkgcoAHwRY5SQ9GxtJ5tAJZTRqtMdJytCBrRJgPBf60p82GqoSYgsUbNb/8o4PlKpbrlopOhGCH4Ld3C/bukx1JXUvDASj+0BkSVG7CqsaqujWUXVSRM1hEskHeb0n/JEbK1W5qaSpHpRE1M0HZr0ZxfjSeoZVfqUUk1O36SORXVd8FCFn2iqVRVSD5TPKwoeP/5smm+UuDwO73nqCQ6ps5Vi2adKBjaBY00poMUwAW0G7IHb7CM2QJKJI4tkSYgkX6SsMCKfKJBRqmFeKGnrJhuL/Cbc3vAN64V4DQXU3ZUMVvWsaug==";

	public static final String SELECTED_LINE_HOST_KEY = "selected_line_host";

	public static final String LANGUAGE_KEY = "language";

	/**
	 * Holds the lower-case string "auto". An equals check against it is case-sensitive, so "Auto"
	 * does not match.
	 */
	public static final String AUTO = "auto";

}
