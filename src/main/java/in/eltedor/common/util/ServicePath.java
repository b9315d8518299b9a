/*
 * Builds request URLs for the client's server endpoints and its web pages. getPath maps each
 * UrlTypeEnum constant to a stored path, mostly relative v4 paths. buildUrl appends that path to
 * the base URL read from UserSession, adding a slash only when the base does not already end with
 * one. HtmlUrlEmum constants go through getHtmlPath and buildHtmlUrl in the same way, except that
 * a link that is already absolute is returned unchanged. The public constants are absolute links
 * that callers use directly, outside both build methods.
 */
package in.eltedor.common.util;

import android.content.Context;

/**
 * Holds only static members and no instance state. The base URL is asked from UserSession on every
 * build call and nothing is cached here, so a change to it applies to the next URL built.
 */
public class ServicePath {
    //绑定账号
    private static final String bindEmailPath = "v4/user/account/bindEmail.do";

    /**
     * Relative path with no leading slash, the form every v4 constant here uses. buildUrl inserts
     * at most one slash itself, so a path that began with a slash would be joined after a double
     * slash whether or not the base URL ends with one.
     */
    private static final String boundListPath = "v4/user/account/bound/list.do";

    //解绑账号
    private static final String unbindPath = "v4/user/account/unbind.do";

    //---------------------------------分享-------------------------------------
    //分享消息
    private static final String shareMsgPath = "v4/share/shareMsg.do";

    //分享
    private static final String sharePath = "v4/share/share.do";

    //--------------------------------#分享-----------------------------------

    //---------------------------------客户端控制-------------------------------------
    //模块是否显示
    private static final String moduleCheckPath = "v4/client/moduleCheck.do";
    //---------------------------------#客户端控制-------------------------------------

    //---------------------------------用户签到-------------------------------------
    //签到
    private static final String checkinPath = "v4/user/checkin.do";
    //签到列表
    private static final String checkinHistoryPath = "v4/user/checkin/history.do";
    //---------------------------------#用户签到-------------------------------------

    //---------------------------------超值应用-------------------------------------
    //应用列表
    private static final String appFlatListPath = "v4/appflat/list.do";
    //刷新
    private static final String refreshPath = "v4/user/refresh.do";
    //---------------------------------#超值应用-------------------------------------

    //通知应用信息
    private static final String notifySelfPath = "appflat/notifySelf.do";


    //兑换
    private static final String convertPath = "v4/active/convert.do";

    //----------------------------------商品管理----------------------------------------
    //获取所有分类列表
    private static final String goodsCategoryListPath = "v4/mall/goodsCategory/list.do";

    //获取首页一级分类
    private static final String rootCategoryPath = "v4/goods/rootCategory.do";
    //加载商品列表
    private static final String goodsListPath = "v4/mall/goods/list.do";
    //订单列表

    private static final String orderListPath = "v4/goods/order/orderList.do";
    //订单详情

    private static final String orderDetailPath = "v4/goods/order/orderDetail.do";
    //取消订单

    private static final String orderCancelPath = "v4/goods/order/orderCancel.do";

    //-----------------------------------支付模块-----------------------------------------
    //生成订单
    private static final String payOrderPath = "v4/pay/payOrder.do";
    //验证订单是否支付成功
    private static final String payVerifyPath = "v4/pay/payVerify.do";

    //sa配置
    private static final String saServerUrl = "http://uploadlogsensors.analytics.example/sa?project=procuction2";
    /**
     * Unlike the v4 paths, saServerUrl and saConfigUrl hold complete URLs including a query
     * string, and getPath hands them out as they are.
     */
    private static final String saConfigUrl = "http://uploadlogsensors.analytics.example/config/?project=procuction2";

    //客户端配置信息
    private static final String clientConfPath = "v4/client/conf.do";
    //免费时长
    private static final String freeAuthorityPath = "v4/eltedor/getFreeAuthority.do";

    //探测请求
    private static final String probePath = "v4/probe/probe.do";
    //更新registId
    private static final String updateRegistIdPath = "v4/push/updateRegistId.do";

    //关于运费
    public static final String freightNoticeUrl = "http://www.vpn-service.example/ad/freightNotice.html";

    //查询奖励信息
    private static final String queryRewardPath = "v4/reward/queryReward.do";

    //查询订阅信息
    private static final String subscriptionPath = "v4/mall/order/subscription.do";

    //地址管理
    private static final String receivingAddrListPath = "v4/mall/receivingAddr/list.do";
    //删除地址
    private static final String deleteAddressPath = "v4/mall/receivingAddr/delete.do";
    //新增地址或修改
    private static final String updateOrCreateAddressPath = "v4/mall/receivingAddr/updateOrCreate.do";
    //获取地区列表信息
    private static final String regionPath = "v4/mall/receivingAddr/region.do";
    //加载运费信息
    private static final String freightPath = "v4/mall/freight.do";
    //加载物流信息
    private static final String logisticsPath = "v4/mall/order/logistics.do";
    /**
     * faqUrl and the four page links after it are absolute. getHtmlPath maps the five HtmlUrlEmum
     * constants onto exactly these, so buildHtmlUrl returns each of them without touching the base
     * URL.
     */
    private static final String faqUrl = "http://www.vpn-service.example/faq/android-zh-cn.html";
    private static final String agreementUrl = "http://www.vpn-service.example/faq/agreement-cn.html";
    private static final String howBecomeVipUrl = "http://www.vpn-service.example/ad/howBecomeVIP-cn.html";
    private static final String newcomerAwardUrl = "http://www.vpn-service.example/vip/7Days-cn.html";
    private static final String invitingFriendsUrl = "http://www.vpn-service.example/user/invitingFriends.html";

    /**
     * Relative path returned for FindNews and joined to the base URL like the other v4 paths.
     */
    private static final String newsPath = "v4/news/getNews.do";
    //--------------------------------商城--------------------------------
    //商城主页
    private static final String shopHomePath = "v4/mall/home.do";
    //商品详情
    private static final String goodsDetailPath = "v4/mall/goods/detail.do";
    //推荐商品列表
    private static final String tagGoodsPath = "v4/mall/goods/tagGoods.do";
    //生成订单
    private static final String placeOrderPath = "v4/mall/order.do";
    //加载订单列表
    private static final String mallOrderListPath = "v4/mall/order/list.do";
    //加载订单详情
    private static final String mallOrderDetailPath = "v4/mall/order/detail.do";
    //取消订单
    private static final String mallOrderCancelPath = "v4/mall/order/cancel.do";
    //加载购物车列表
    private static final String cartListPath = "v4/mall/cart/list.do";
    //添加到购物车
    private static final String cartSavePath = "v4/mall/cart/save.do";
    //从购物车中移除
    private static final String cartRemovePath = "v4/mall/cart/remove.do";
    //清空购物车
    private static final String cartClearPath = "v4/mall/cart/clear.do";
    //修改购物车中的信息
    private static final String cartUpdatePath = "v4/mall/cart/update.do";
    //获取优惠券详情
    private static final String cashCouponSelectPath = "v4/mall/coupons/cash/select.do";
    //添加到我的收藏
    private static final String favoriteSavePath = "v4/mall/goods/favorite/save.do";
    //判断商品是否在我的收藏中
    private static final String favoriteCheckPath = "v4/mall/goods/favorite/check.do";
    //加载我的收藏
    private static final String favoriteListPath = "v4/mall/goods/favorite/list.do";
    //从我的收藏中移除一项
    private static final String favoriteRemovePath = "v4/mall/goods/favorite/remove.do";
    //加载商品促销信息
    private static final String salesPromotionSelectPath = "v4/mall/salespromotion/select.do";
    //加载汇率
    private static final String currencyPath = "v4/pay/currency.do";
    //加载支付资源列表
    private static final String resourcePath = "v4/pay/resource.do";
    //加载首页服务
    private static final String homeBlocksPath = "v4/homeView/blocks.do";
    /**
     * Batch list path used for AppFlatList. The AppFlat constant maps to appFlatListPath instead,
     * so the two constants reach different endpoints under v4/appflat.
     */
    private static final String appFlatBatchPath = "v4/appflat/listBatch.do";
    //库存提醒
    private static final String remindPath = "v4/push/remind.do";
    //查询库存消息
    private static final String queryRemindPath = "v4/push/queryRemind.do";
    //广告详情
    private static final String adDetailPath = "v4/ad/adDetail.do";
    //------------------------------------------------------------------------

    //google play下载链接
    public static final String googlePlayUrl = "https://play.google.com/store/apps/details?id=in.eltedor";
    //蚂蚁财富
    public static final String antFortuneUrl = "https://www.antfortune.com/";
    /**
     * The public absolute links in this class, this one included, are never returned by getPath or
     * getHtmlPath. Callers read the field directly, so the base URL from UserSession has no effect
     * on them.
     */
    public static final String welcomeGuideUrl = "http://www.vpn-service.example/client/welcome_guide.png";
    //广告落地页映射页面
    public static final String landingPageUrl = "http://www.vpn-service.example/ad/androidJumpLandingPage.html";
    //VIP图片链接
    public static final String myVipImageUrl = "http://www.vpn-service.example/client/myvip.png";
    //分类图片链接
    public static final String sortImageUrl = "http://www.vpn-service.example/client/sort.png";
    //连接背景图链接
    public static final String homeConnectBgUrl = "http://www.vpn-service.example/client/home_connect_bg.png";

    //注册
    private static final String registerPath = "v4/user/regist.do";
    //登陆
    private static final String loginPath = "v4/user/login.do";

    //绑定用户
    private static final String bindAccountPath = "v4/user/account/bind.do";
    //忘记密码
    private static final String forgetPasswordPath = "v4/user/forgetPassword.do";
    //邮箱激活
    private static final String verificationMailPath = "v4/user/verificationMail.do";
    //忘记密码，更新密码
    private static final String forgetUpdatePasswordPath = "v4/user/forgetUpdatePassword.do";
    //VPN节点
    private static final String vpnLinesPath = "v4/eltedor/getLines.do";
    //版本升级
    private static final String versionCheckPath = "v4/client/versionCheck.do";
    //优惠券列表
    private static final String couponListPath = "v4/coupon/list.do";
    //消费优惠券
    private static final String couponConsumePath = "v4/coupon/consume.do";
    //赠送优惠券
    private static final String couponGiftPath = "v4/coupon/gift.do";
    //查询剩余的可使用时长
    private static final String authorityPath = "v4/eltedor/getAuthority.do";
    //查询消息
    private static final String messageQueryPath = "v4/message/query.do";
    /**
     * Relative path for ReadMessage; MyMessage and CountUnread take the query and countUnread
     * paths beside it.
     */
    private static final String messageReadPath = "v4/message/read.do";
    //统计未读消息数量
    private static final String unreadCountPath = "v4/message/countUnread.do";
    //修改账号
    private static final String changeAccountPath = "v4/user/changeAccount.do";
    //退出登陆
    private static final String logoutPath = "v4/user/logout.do";
    //修改密码
    private static final String updatePasswordPath = "v4/user/updatePassword.do";



    /**
     * Example: for UserLogin with a base URL of B/ the result is B/v4/user/login.do. With a base
     * of B, one slash is inserted and the result is the same string. The separator check looks
     * only at the base URL, so the join keeps a single slash as long as the stored path has no
     * leading slash.
     */
    public static String buildUrl(Context context, UrlTypeEnum urlType) {
        // getBaseUrl is called again in each branch rather than kept in a local, so the check and
        // the concatenation are separate calls to UserSession.
        if (UserSession.getInstance().getBaseUrl(context).endsWith("/")) {
            return UserSession.getInstance().getBaseUrl(context).concat(getPath(urlType));
        } else {
            return UserSession.getInstance().getBaseUrl(context).concat("/").concat(getPath(urlType));
        }

    }

    /**
     * Pure lookup that needs no Context, so it can give a path without building a URL. Each
     * UrlTypeEnum constant has its own case, and the empty initial value is returned only for a
     * constant that has none. A null urlType throws NullPointerException at the switch.
     */
    public static String getPath(UrlTypeEnum urlType) {
        String path = "";
        switch (urlType) {
            case Register:
                path = registerPath;
                break;
            case UserLogin:
                path = loginPath;
                break;
            case ForgetPassword:
                path = forgetPasswordPath;
                break;
            // VpnLines, and below it ElteDorAuthority and FreeAuthority, all use paths under
            // v4/eltedor.
            case VpnLines:
                path = vpnLinesPath;
                break;
            case CheckUpdate:
                path = versionCheckPath;
                break;
            case VerifyEmailCode:
                path = verificationMailPath;
                break;
            case ForgetUpdatePassword:
                path = forgetUpdatePasswordPath;
                break;
            case CouponList:
                path = couponListPath;
                break;
            case UseCoupon:
                path = couponConsumePath;
                break;
            case GiveCouponGift:
                path = couponGiftPath;
                break;
            case ElteDorAuthority:
                path = authorityPath;
                break;
            case MyMessage:
                path = messageQueryPath;
                break;
            case ReadMessage:
                path = messageReadPath;
                break;
            case CountUnread:
                path = unreadCountPath;
                break;
            // ChangeEmail resolves to changeAccountPath under v4/user, the same area as logout and
            // password update.
            case ChangeEmail:
                path = changeAccountPath;
                break;
            case Logout:
                path = logoutPath;
                break;
            // ChangePassword and ForgetUpdatePassword are different endpoints: updatePasswordPath
            // here, and forgetUpdatePasswordPath for the reset case above.
            case ChangePassword:
                path = updatePasswordPath;
                break;
            case ShareMsg:
                path = shareMsgPath;
                break;
            case Share:
                path = sharePath;
                break;
            // ModuleControl, ClientConf and CheckUpdate all resolve to paths under v4/client.
            case ModuleControl:
                path = moduleCheckPath;
                break;
            case CheckIn:
                path = checkinPath;
                break;
            case CheckInHistory:
                path = checkinHistoryPath;
                break;
            case AppFlat:
                path = appFlatListPath;
                break;
            case Refresh:
                path = refreshPath;
                break;
            // notifySelfPath has no v4 prefix, so buildUrl joins the base URL directly to
            // appflat/notifySelf.do.
            case NotifyRecommendApp:
                path = notifySelfPath;
                break;
            case Convert:
                path = convertPath;
                break;
            case RootCategory:
                path = rootCategoryPath;
                break;
            case CategoryList:
                path = goodsCategoryListPath;
                break;
            case GoodsList:
                path = goodsListPath;
                break;
            // PayOrder and PayVerify map to v4/pay paths. PlaceOrder, further down, maps to the
            // mall order path instead.
            case PayOrder:
                path = payOrderPath;
                break;
            case PayVerify:
                path = payVerifyPath;
                break;
            // SaServer and SaConfigure are the only cases whose returned string is already a
            // complete URL.
            case SaServer:
                path = saServerUrl;
                break;
            case SaConfigure:
                path = saConfigUrl;
                break;
            case ClientConf:
                path = clientConfPath;
                break;
            case Probe:
                path = probePath;
                break;
            // The ServicePath. qualifier used here and in the BindEmail, BoundList and UnBindPlat
            // cases names the same private fields as the plain names elsewhere; it changes
            // nothing.
            case FreeAuthority:
                path = ServicePath.freeAuthorityPath;
                break;
            // BindAccount uses bind.do, while BindEmail below uses bindEmail.do; both sit under
            // v4/user/account.
            case BindAccount:
                path = bindAccountPath;
                break;
            case PushRegisterId:
                path = updateRegistIdPath;
                break;
            case BindEmail:
                path = ServicePath.bindEmailPath;
                break;
            case BoundList:
                path = ServicePath.boundListPath;
                break;
            case UnBindPlat:
                path = ServicePath.unbindPath;
                break;
            // ShopHome uses v4/mall/home.do, while FindNews below uses the news path, which sits
            // outside v4/mall.
            case ShopHome:
                path = shopHomePath;
                break;
            case FindNews:
                path = newsPath;
                break;
            case TagGoods:
                path = tagGoodsPath;
                break;
            // The cart cases, together with CartClear further down, all resolve to paths under
            // v4/mall/cart.
            case CartList:
                path = cartListPath;
                break;
            case CartSave:
                path = cartSavePath;
                break;
            case CartRemove:
                path = cartRemovePath;
                break;
            case CartUpdate:
                path = cartUpdatePath;
                break;
            case PlaceOrder:
                path = placeOrderPath;
                break;
            // OrderList, OrderDetail and OrderCancel resolve to the v4/mall/order paths.
            case OrderList:
                path = mallOrderListPath;
                break;
            case OrderDetail:
                path = mallOrderDetailPath;
                break;
            case OrderCancel:
                path = mallOrderCancelPath;
                break;
            case GoodsDetail:
                path = goodsDetailPath;
                break;
            // CouponsCashSelect uses the mall coupon path, separate from CouponList, UseCoupon and
            // GiveCouponGift under v4/coupon.
            case CouponsCashSelect:
                path = cashCouponSelectPath;
                break;
            // SaveFavorite and CheckFavorite, with FavoriteList and FavoriteRemove further down,
            // resolve to paths under v4/mall/goods/favorite.
            case SaveFavorite:
                path = favoriteSavePath;
                break;
            case CheckFavorite:
                path = favoriteCheckPath;
                break;
            case CartClear:
                path = cartClearPath;
                break;
            case SelectSalesPromotion:
                path = salesPromotionSelectPath;
                break;
            // PayCurrency and PayResource share the v4/pay prefix with PayOrder and PayVerify.
            case PayCurrency:
                path = currencyPath;
                break;
            case PayResource:
                path = resourcePath;
                break;
            case HomeBlock:
                path = homeBlocksPath;
                break;
            case AppFlatList:
                path = appFlatBatchPath;
                break;
            case RemindInventory:
                path = remindPath;
                break;
            // RemindInventory and QueryRemind both sit under v4/push, next to the register-id
            // update path used by PushRegisterId.
            case QueryRemind:
                path = queryRemindPath;
                break;
            case AdDetail:
                path = adDetailPath;
                break;
            case QueryReward:
                path = queryRewardPath;
                break;
            case FavoriteList:
                path = favoriteListPath;
                break;
            case FavoriteRemove:
                path = favoriteRemovePath;
                break;
            case QuerySubscription:
                path = subscriptionPath;
                break;
            // The four address cases resolve to paths under v4/mall/receivingAddr. GoodsFreight
            // and GoodsLogistics take the freight and logistics paths.
            case QueryAddressList:
                path = receivingAddrListPath;
                break;
            case DelAddress:
                path = deleteAddressPath;
                break;
            case AddUpdateAddress:
                path = updateOrCreateAddressPath;
                break;
            case RegionList:
                path = regionPath;
                break;
            case GoodsFreight:
                path = freightPath;
                break;
            case GoodsLogistics:
                path = logisticsPath;
                break;
        }
        // Returns the stored string exactly: relative for most constants, and absolute for
        // SaServer and SaConfigure.
        return path;
    }

    /**
     * 构建html URL
     */
    public static String buildHtmlUrl(Context context, HtmlUrlEmum htmlUrl) {
        // An absolute page link from getHtmlPath is returned as it is. Otherwise this uses the
        // same one-slash joining rule as buildUrl, with the path taken from getHtmlPath.
        String htmlPath = getHtmlPath(context, htmlUrl);
        // Each of the five HtmlUrlEmum constants maps to a link containing "://", so this early
        // return is the branch they all take.
        if (htmlPath.contains("://")) {
            return htmlPath;
        }
        if (UserSession.getInstance().getBaseUrl(context).endsWith("/")) {
            return UserSession.getInstance().getBaseUrl(context).concat(getHtmlPath(context, htmlUrl));
        } else {
            return UserSession.getInstance().getBaseUrl(context).concat("/").concat(getHtmlPath(context, htmlUrl));
        }
    }

    /**
     * 获取html 路径
     */
    public static String getHtmlPath(Context context, HtmlUrlEmum htmlUrl) {
        // Same lookup pattern as getPath, with one case per HtmlUrlEmum constant. A constant added
        // without a case falls through to the empty initial value.
        String path = "";
        switch (htmlUrl) {
            case UserHelp:
                path = faqUrl;
                break;
            case HowToBeVip:
                path = howBecomeVipUrl;
                break;
            case UserAgreement:
                path = agreementUrl;
                break;
            case NewComerAward:
                path = newcomerAwardUrl;
                break;
            case InviteFrieds:
                path = invitingFriendsUrl;
                break;
        }
        return path;
    }


    /**
     * Keys for getHtmlPath; a new constant needs a matching case there to get a link.
     */
    public enum HtmlUrlEmum {
        UserHelp,
        UserAgreement,
        HowToBeVip,
        NewComerAward,
        InviteFrieds
    }

    /**
     * Keys for getPath, each with exactly one case there. A constant added here without a case
     * yields an empty path, so buildUrl would return just the base URL with at most a slash added.
     */
    public enum UrlTypeEnum {
        Register,
        UserLogin,
        ForgetPassword,
        VpnLines,
        CheckUpdate,
        VerifyEmailCode,
        ForgetUpdatePassword,
        CouponList,
        UseCoupon,
        GiveCouponGift,
        ElteDorAuthority,
        MyMessage,
        ReadMessage,
        CountUnread,
        ChangeEmail,
        Logout,
        ChangePassword,
        ShareMsg,
        Share,
        ModuleControl,
        CheckIn,
        CheckInHistory,
        AppFlat,
        Refresh,
        NotifyRecommendApp,
        Convert,
        CategoryList,
        RootCategory,
        GoodsList,
        OrderDetail,
        OrderCancel,
        PayOrder,
        PayVerify,
        /**
         * These are the only two constants whose path is a full URL rather than a relative one.
         */
        SaServer,
        SaConfigure,
        ClientConf,
        Probe,
        FreeAuthority,
        BindAccount,
        PushRegisterId,
        BindEmail,//绑定邮箱
        BoundList,//已绑定平台列表
        UnBindPlat,
        CouponsCashSelect,//获取优惠券详情

        ShopHome,//商城
        FindNews,//获取商城新闻

        //我的收藏
        FavoriteList,
        FavoriteRemove,
        SaveFavorite,//保存到我的收藏
        CheckFavorite,//商品是否在收藏列表中

        TagGoods,//推荐商品

        CartList,//购物车列表
        CartSave,
        CartRemove,
        CartClear,
        CartUpdate,

        PlaceOrder,//下单

        OrderList,//订单列表
        GoodsDetail,//商品详情

        SelectSalesPromotion,//促销相关
        PayCurrency,//汇率
        PayResource,//支付列表

        HomeBlock,//首页服务
        AppFlatList,//轮播图 服务
        RemindInventory,//库存提醒
        QueryRemind,//查询库存提醒信息
        QueryReward,//查询奖励信息
        QuerySubscription,//查询订阅信息
        AdDetail,//广告详情
        QueryAddressList, DelAddress, AddUpdateAddress, RegionList, GoodsFreight, GoodsLogistics
    }

}
