/*
 * Returns build-time device fields for logging; getOsVersion reads the release string and ignores
 * its Context argument.
 */
package com.evtatix.inesdk.monitor;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息（写入调试日志用）
 */
public class DeviceInfo {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
