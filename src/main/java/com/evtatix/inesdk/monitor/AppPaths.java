package com.evtatix.inesdk.monitor;

/**
 * 应用私有目录（以 "/" 结尾），模块文件、规则与本地socket都放在这里。
 * INEControler 和 INEService 在各自启动时设置它。
 */
public class AppPaths {

    /**
     * Empty until it is set, so any path built before then comes out relative.
     */
    public static String basePath = "";
}
