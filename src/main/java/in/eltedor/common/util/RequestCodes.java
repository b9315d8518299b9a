/*
 * Holds two shared integer request codes, 4097 and 8193.
 */
package in.eltedor.common.util;

/**
 * 请求码公共类
 */

public class RequestCodes {
    public static final int REQUEST_CODE_TWO = 4096 * 2 + 1;
    public static final int REQUEST_CODE_ONE = 4096 * 1 + 1;
}
