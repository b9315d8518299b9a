/*
 * Holds fixed message strings as public constants. They cover proxy, service and VPN start or stop
 * results, server connection, token, authentication, traffic, node and timestamp failures. The
 * class only defines the strings; nothing in it maps them to numeric codes.
 */
package com.evtatix.inesdk;

public final class ErrorMessages {
    public static final String invalidProxy = "无效的代理";
    public static final String ineInitFailed = "INE服务初始化失败";
    public static final String vpnStartFailed = "vpn启动失败";
    /**
     * The user-declined text is followed by the only English constant, used when the system
     * confirm dialog cannot be found.
     */
    public static final String userCancelledIne = "用户选择取消启动INE";
    public static final String systemConfirmDialogNotFound = "System ConfirmDialog Not Found Exception";
    public static final String notStartableState = "非可启动状态，请稍后重试";
    public static final String domainResolveFailed = "域名解析失败";
    public static final String emptyParam = "参数为空";
    /**
     * Success texts are kept in this class next to the failure texts, so callers can take messages
     * for both outcomes from one place.
     */
    public static final String vpnStopSuccess = "vpn断开成功";
    public static final String vpnStartSuccess = "vpn启动成功";
    public static final String serverConnectFailed = "远端服务器连接失败";
    public static final String serverConnectSuccess = "远端服务器连接成功";
    public static final String connectException = "连接异常";
    public static final String tokenMissing = "Token不存在";
    public static final String tokenError = "Token错误";
    public static final String trafficExhausted = "流量耗尽";
    public static final String tokenExpired = "token过期";
    public static final String nodeError = "节点错误";
    public static final String extraParamError = "extra参数错误";
    public static final String authError = "认证错误";
    public static final String authkeyError = "authkey错误";
    public static final String vpnServiceException = "启动VpnService时发生异常";
    public static final String vpnAbnormalDisconnect = "VPN异常断开";
    public static final String timestampError = "时间戳错误";
}
