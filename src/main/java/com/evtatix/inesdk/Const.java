package com.evtatix.inesdk;

/**
 * Integer identifiers for the two INE modes.
 */
public class Const {

    public static final int INE_WIFIIN = 1;
    public static final int INE_WEBJHOST = 2;

}
