package com.evtatix.inesdk;

/**
 * Codes sent to clients through onErrorCode. 3041 is left out here; it belongs to
 * Const$StartVpnErrorCode.INE_PARAMET_ERROR.
 */
public final class Const$ProxyServerErrorCode {
    public static int INE_PROXY_CONNECTION_FAILED;
    public static int INE_PROXY_CONNECTED;
    public static int INE_PROXY_DISCONNECTED;
    public static int INE_PROXY_ABNORMAL_DISCONNECT;
    public static int INE_PROXY_TOKEN_NOT_EXISTS;
    public static int INE_PROXY_TOKEN_ERROR;
    public static int INE_PROXY_TRAFFIC_EXCEED;
    public static int INE_PROXY_TOKEN_EXPIRED;
    public static int INE_PROXY_NODE_ERROR;
    public static int INE_PROXY_TIMESTAMP_ERROR;
    public static int INE_PROXY_APP_ID_ERROR;
    public static int INE_PROXY_DB_ERROR;
    public static int INE_PROXY_PROXY_ERROR;
    public static int INE_PROXY_ROAMING;
    public static int INE_PROXY_PARAM_MISSING;
    public static int INE_PROXY_AUTH_FAILED;

    static {
        INE_PROXY_CONNECTION_FAILED = 3027;
        INE_PROXY_CONNECTED = 3028;
        INE_PROXY_DISCONNECTED = 3029;
        INE_PROXY_ABNORMAL_DISCONNECT = 3030;
        INE_PROXY_TOKEN_NOT_EXISTS = 3031;
        INE_PROXY_TOKEN_ERROR = 3032;
        INE_PROXY_TRAFFIC_EXCEED = 3033;
        INE_PROXY_TOKEN_EXPIRED = 3034;
        INE_PROXY_NODE_ERROR = 3035;
        INE_PROXY_TIMESTAMP_ERROR = 3036;
        INE_PROXY_APP_ID_ERROR = 3037;
        INE_PROXY_DB_ERROR = 3038;
        INE_PROXY_PROXY_ERROR = 3039;
        INE_PROXY_ROAMING = 3040;
        INE_PROXY_PARAM_MISSING = 3042;
        INE_PROXY_AUTH_FAILED = 3043;
    }
}
