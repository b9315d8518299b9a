/*
 * Holds shared string constants: a version label plus key names for the interval, the stored test
 * data and each kind of test configuration.
 */
package com.net.test;

public class Constant {

    /**
     * These fields are static but not final, so any caller can reassign them at runtime.
     */
    public static String VERSION_CODE = "2.0";

    public static String INTERVAL = "interval";


    public static String WEB_PAGE_TEST_DATA = "WebPageTestData";

    public static String VIDEO_TEST_DATA = "VideoTestData";

    //网页测试配置信息
    public static String WEB_PAGE_TEST_CONFIG = "webPageTestConfig";

    //视频测试配置信息
    public static String VIDEO_TEST_CONFIG = "videoTestConfig";

    //网络连接测试配置信息
    public static String PING_TEST_CONFIG = "pingTestConfig";

    //下载测试配置信息
    public static String DOWN_LOAD_TEST_CONFIG = "doownLoadTestConfig";


}
