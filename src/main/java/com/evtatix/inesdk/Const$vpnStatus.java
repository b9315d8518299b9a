package com.evtatix.inesdk;

//状态

public final class Const$vpnStatus {
    /**
     * Connection status codes, in the same 30xx range as the error codes.
     */
    public static int INE_CONNECT_SUCCESS;
    public static int INE_DISCONNECT_SUCCESS;


    static {
        INE_CONNECT_SUCCESS = 3022;
        INE_DISCONNECT_SUCCESS = 3024;
    }
}
