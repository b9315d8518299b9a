/*
 * Integer codes the SDK reports: VPN status codes, start-up error codes, and the proxy server
 * codes that BaseService.onMessage sends to clients. Every code except INE_WIFIIN and INE_WEBJHOST
 * falls between 3004 and 3044. Some are static final. Others are plain static fields set in static
 * blocks, so they can be reassigned at run time and are not compile-time constants.
 */
package com.evtatix.inesdk;

public class Const {

    public static final int INE_WIFIIN = 1;
    public static final int INE_WEBJHOST = 2;

    //状态

    public static final class vpnStatus {
        /**
         * Set in the static block below rather than inline. Because they are not final, they
         * cannot serve as switch case labels.
         */
        public static int INE_CONNECT_SUCCESS;
        public static int INE_DISCONNECT_SUCCESS;


        static {
            INE_CONNECT_SUCCESS = 3022;
            INE_DISCONNECT_SUCCESS = 3024;
        }
    }

    public static final class StartVpnErrorCode {
        public static final int ACTIVITY_NOT_FOUND_EXCEPTION = 3008;
        /**
         * The only non-final member of this class. Its value 3044 comes right after the last proxy
         * code, 3043.
         */
        public static int INE_AUTHKEY_ERROR = 3044;
        public static final int INE_DOMAIN_RESOVLE_FAIL = 3009;
        public static final int INE_ERROR_INE_STATE = 3007;
        public static final int INE_INVALID_PROXY = 3005;
        public static final int INE_PARAMET_ERROR = 3041;
        public static final int INE_SERVER_INIT_FAIL = 3006;
        public static final int INE_START_FAIL_VPN = 3012;
        public static final int INE_USER_REFUSED = 3025;
        public static final int INE_VPN_NOTOPEN = 3026;
        public static final int INE_VPN_PREPARE_NULL = 3004;
    }

    /**
     * Codes sent to clients through onErrorCode. 3041 is left out here; it belongs to
     * Const.StartVpnErrorCode.INE_PARAMET_ERROR.
     */
    public static final class ProxyServerErrorCode {
        /**
         * Values run from 3027 to 3040 in declaration order, then continue with 3042 and 3043.
         */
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
}
