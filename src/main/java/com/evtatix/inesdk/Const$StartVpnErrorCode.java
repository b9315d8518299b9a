package com.evtatix.inesdk;

public final class Const$StartVpnErrorCode {
    public static final int ACTIVITY_NOT_FOUND_EXCEPTION = 3008;
    /**
     * This one is not final, unlike the other codes, so it can be changed at runtime.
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
