package com.evtatix.inesdk.monitor;

/**
 * 绑定 INEService 时使用的 action，%s 为应用包名
 */
public class ServiceActions {

    /**
     * For the package "a.b", this gives the action "a.b.inesdk.SERVICE".
     */
    public static final String BIND_ACTION_FORMAT = "%s.inesdk.SERVICE";

    /**
     * INEService.onBind 用包名格式化后存回这里，再与绑定的 action 比较
     */
    public static String serviceAction = BIND_ACTION_FORMAT;
}
