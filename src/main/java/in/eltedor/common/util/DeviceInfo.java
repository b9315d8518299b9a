/*
 * Gathers device, app, network, SIM and display details through static, stateless helpers. They
 * draw on Android system services, java.net interfaces, reflection and a shell ping. Each method
 * stands alone: the log tag is the only shared member, and no call needs another to have run
 * first. Many lookups return a fallback instead of throwing, such as an empty string, -1, null or
 * a fixed default, though several use the context or a system service without a null check.
 * LoginUtil builds its login request from the MAC, timestamp, locale, OS version, model and app
 * version helpers.
 */
package in.eltedor.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Collection of device & app attributes
 */

public class DeviceInfo {
    /**
     * Log tag for this class's error-level log calls, taken from the simple class name.
     */
    static final String TAG = DeviceInfo.class.getSimpleName();


    /**
     * Get the Wi-Fi MAC address without separators
     *
     * @param context The context of the caller class
     * @return MAC address, or a default value if none is found
     */
    public static String getMacAddress(Context context) {
        // Before Android M the Wi-Fi service is tried first. From M onward, or when this path
        // yields nothing usable, control falls through to the network-interface scan below.
        if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInf = wifiManager.getConnectionInfo();
                if (wifiInf != null) {
                    String mac = wifiInf.getMacAddress();
                    if (mac != null) {
                        // Separators are stripped, so for example "aa:bb:cc:dd:ee:ff" becomes
                        // "aabbccddeeff".
                        String macDigits = mac.replace(":", "");
                        LogUtil.logError(TAG, "WifiManager Mac:" + macDigits);
                        // An empty result, or one equal to the fixed constant here (compared
                        // case-insensitively), counts as no address, so the interface scan runs
                        // next.
                        if (macDigits.length() > 0 && !"020000000000".equalsIgnoreCase(macDigits)) {
                            return macDigits;
                        }
                    }
                }
            }
        }

        try {
            // Only the interface named wlan0 (case-insensitive) is examined. Any exception during
            // the scan is swallowed, including a failure to list interfaces, and the method ends
            // at the fixed fallback below.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // A wlan0 with no readable hardware address returns the fallback at once,
                    // without checking any later interface.
                    if (macBytes == null) {
                        return "020000000002";
                    }

                    // Each byte is printed as two uppercase hex digits plus a colon. The trailing
                    // colon is deleted and then every colon is removed, so bytes 0x0A, 0x1B give
                    // "0A:1B:", then "0A:1B", then "0A1B".
                    StringBuilder macText = new StringBuilder();
                    for (byte b : macBytes) {
                        macText.append(String.format("%02X:", b));
                    }

                    // An empty byte array leaves the text empty, so the loop moves on and the
                    // method ends at the fallback.
                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                        return macText.toString().replace(":", "");
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Fixed fallback used when no address was found, so every path returns a non-null string.
        return "020000000002";
    }

    /**
     * Returns exactly what getDeviceId returns, including its default.
     */
    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    /**
     * The context and the telephony service are used without checks, so a null context throws
     * NullPointerException.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String imei = telephonyManager.getDeviceId();

        // The regex must match the whole string, so "000" is replaced but "0012" is kept. With the
        // default filled in, the result is never null.
        if (imei == null || "".equals(imei) || imei.matches("0+")) {
            // IMEI为空或全为0时使用默认值
            imei = "868033011509926";
        }
        return imei;
    }


    /**
     * Get phone device manufacturer
     *
     * @return Device manufacturer
     */
    public static String getManufacturer() {
        // MANUFACTURER is a static field; the throwaway instance only reaches it, so every call
        // returns the same value.
        Build build = new Build();
        return build.MANUFACTURER;
    }

    /**
     * @return
     */
    public static String getModel() {
        // Returns the static Build.MODEL through a throwaway instance, as getManufacturer does.
        Build build = new Build();
        return build.MODEL;
    }

    /**
     * Get current time stamp
     *
     * @return time stamp
     */
    public static String getTimestamp() {
        // Produces a 17-digit string of year, month, day, 24-hour time and milliseconds in the
        // default time zone. buildLoginParams sends this one value both as "time" and into its
        // verify code.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public static String getCurrentDate() {
        // Unlike getTimestamp, this uses the default locale and a dashed, day-only pattern with
        // two-digit month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

    /**
     * Get application locale
     *
     * @param context The context of the caller class
     * @return Application's locale in the format <language>-<country>
     */
    public static String getLocale(Context context) {
        // The context is unused; the value comes from the default locale. For example, language
        // "en" and country "US" give "en-US", and an empty country leaves a trailing dash such as
        // "en-".
        StringBuffer sb = new StringBuffer();
        sb.append(Locale.getDefault().getLanguage());
        sb.append("-");
        sb.append(Locale.getDefault().getCountry());
        return sb.toString();
    }

    /**
     * Get screen resolution
     *
     * @param context The context of the caller class
     * @return Screen resolution in the format <width> x <height>
     */
    public static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the default display twice and joins width and height with " x ", for example "1080
        // x 1920". A null context throws.
        return wm.getDefaultDisplay().getWidth() + " x " + wm.getDefaultDisplay().getHeight();
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, giving 28px.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 100px at density 3 is 33.33, plus 0.5 is 33.83, which
        // truncates to 33dp.
        return (int) (px / density + 0.5f);
    }

    public static String getOsVersion(Context context) {
        // Returns only Build.VERSION.RELEASE; the context is unused.
        StringBuffer sb = new StringBuffer();
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }


    public static CharSequence getVmType() {
        try {
            // Calls android.os.SystemProperties.get(key, default) by reflection with "Dalvik" as
            // the default, so that name comes back when the property is unset.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            try {
                Method m = systemPropertiesClass.getMethod("get", String.class, String.class);
                if (m == null) {
                    return "WTF?!";
                }
                try {
                    // The target method is static, so the receiver passed to invoke is ignored.
                    String vmType = (String) m.invoke(systemPropertiesClass, "persist.sys.dalvik.vm.lib", "Dalvik");
                    // Known library names map to readable labels; any other value is returned
                    // unchanged.
                    if ("libdvm.so".equals(vmType)) {
                        return "Dalvik";
                    }
                    if ("libart.so".equals(vmType)) {
                        return "ART";
                    }
                    if ("libartd.so".equals(vmType)) {
                        return "ART debug build";
                    }
                    return vmType;
                } catch (IllegalAccessException e) {
                    // Each reflection failure comes back as a descriptive string rather than an
                    // exception.
                    return "IllegalAccessException";
                } catch (IllegalArgumentException e) {
                    return "IllegalArgumentException";
                } catch (InvocationTargetException e) {
                    return "InvocationTargetException";
                }
            } catch (NoSuchMethodException e) {
                return "SystemProperties.get(String key, String def) " +
                        "method is not found";
            }

        } catch (ClassNotFoundException e) {
            return "SystemProperties class is not found";
        }
    }


    public static boolean ping(String ip) {
        boolean ret = false;
        try {
            // Sends one packet and waits up to one second for a reply. The result is true only
            // when ping exits with status 0. waitFor blocks the calling thread until the process
            // ends, and any exception, including interruption, gives false.
            String str = "ping -c 1 -i 0.2 -W 1 " + ip;
            Process p = Runtime.getRuntime().exec(str);
            int status = p.waitFor();
            if (status == 0) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 定位是否开启（GPS或网络定位）
     *
     * @return true 开启
     */
    public static boolean isLocationEnabled(Context ctx) {
        // True when either the GPS or the network provider is on; a null context gives false.
        if (ctx != null) {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gpsEnabled && !networkEnabled) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //返回SIM卡的ISO国家码
    public static String getSimCountry(Context context) {
        // Same value as getSimCountryIso below, but without its null-context guard.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        return telephonyManager.getSimCountryIso();
    }


    //返回运营商名字
    public static String getSimOperatorName(Context context) {
        // Same value as getOperatorName, but without its null-context guard.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    /*
     * 获取应用的版本名
     */
    public static String getAppVersionName(Context context) {
        // A failed package lookup yields "" here instead of touching a null PackageInfo.
        PackageInfo pinfo = getPackageInfo(context);
        return pinfo == null ? "" : pinfo.versionName;
    }

    /**
     * 获取应用的版本号
     */
    public static int getAppVersionCode(Context context) {
        // -1 marks a failed package lookup.
        PackageInfo pinfo = getPackageInfo(context);
        return pinfo == null ? -1 : pinfo.versionCode;
    }

    /**
     * Looks up this app's own package. Any exception is printed and turned into null, which both
     * version getters check.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinfo;
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = -1;
        try {
            // Reads the hidden status_bar_height field of the internal resource class to get a
            // resource id, then resolves it to pixels. If any step throws, -1 is returned.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    public static String getCurrentNetworkName(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Wi-Fi yields the SSID and mobile yields "mobile". Any other type, no active
                    // network or a null context yields "".
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // connected to wifi
                        WifiManager wifiMg = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        // The Wi-Fi service here comes from the given context, not the application
                        // context used by getMacAddress.
                        WifiInfo wifiInfo = wifiMg.getConnectionInfo();
                        String name = wifiInfo.getSSID();
                        // Every double-quote character is removed from the SSID, so a quoted name
                        // comes back bare.
                        name = name.replace("\"", "");
                        return name;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return "mobile";
                    }
                }
            }
        } else {
            LogUtil.logError(TAG, "getCurrentNetType  context == null");
        }
        return "";
    }


    public static String getNetworkType(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Same classification as getCurrentNetworkName but with the labels "WIFI" and
                    // "MOBILE". Other types, no active network or a null context give "".
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // connected to wifi
                        return "WIFI";
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return "MOBILE";
                    }
                }
            }
        }
        return "";
    }


    public static String getSimInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
                        /* SIM卡的运营商代码(MCC+MNC) */
        String operator = telephonyManager.getSimOperator();
        /** SIM卡的运营商名称 */
        String operatorName = telephonyManager.getSimOperatorName();
        /* SIM卡的国别区域代码 */
        String simCountryIso = telephonyManager.getSimCountryIso();
        // Only operator codes longer than three characters are split: the first three are the MCC
        // and the last two the MNC. For example, "12345" gives 123 and 45, and "123456" still
        // gives only "56" as MNC. Shorter or null codes give the fixed empty template.
        if (operator != null && operator.length() > 3) {
            return new StringBuilder().append("运营商名称:").append(operatorName)
                    .append(" 移动国家码MCC:(").append(operator.substring(0, 3))
                    .append(")").append("    移动网络码MNC:(")
                    .append(operator.substring(operator.length() - 2))
                    .append(")").append("   ISO国家代码:(").append(simCountryIso)
                    .append(")").toString();
        } else {
            return "运营商名称:  移动国家码MCC:()  移动网络码MNC:() ISO国家代码: ()";
        }
    }

    /**
     * @param cxt
     * @return 运营商名字 如中国联通
     */
    public static String getOperatorName(Context cxt) {
        // A null context gives ""; otherwise the result is whatever TelephonyManager reports.
        String operatorName = "";
        if (cxt == null)
            return operatorName;
        TelephonyManager telephonyManager = (TelephonyManager) cxt
                .getSystemService(Context.TELEPHONY_SERVICE);
        operatorName = telephonyManager.getSimOperatorName();
        return operatorName;
    }

    /**
     * @param cxt
     * @return SIM卡的移动国家码MCC
     */
    public static String getMcc(Context cxt) {
        String mcc = "";
        if (cxt == null)
            return mcc;
        TelephonyManager telephonyManager = (TelephonyManager) cxt
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (operator != null) {
            // Same length-over-three rule as getSimInfo, so codes of three characters or fewer
            // give "".
            if (operator.length() > 3) {
                mcc = operator.substring(0, 3);
            }
        }

        return mcc;
    }

    /**
     * @param cxt
     * @return SIM卡的移动网络码MNC（末两位）
     */
    public static String getMnc(Context cxt) {
        String mnc = "";
        if (cxt == null)
            return mnc;
        TelephonyManager telephonyManager = (TelephonyManager) cxt
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (operator != null) {
            if (operator.length() > 3) {
                // Takes only the last two characters, matching getSimInfo.
                mnc = operator.substring(operator.length() - 2);
            }
        }

        return mnc;
    }

    /**
     * @param cxt
     * @return SIM卡的国别区域代码
     */
    public static String getSimCountryIso(Context cxt) {
        String simCountryIso = "";
        if (cxt == null)
            return simCountryIso;
        TelephonyManager telephonyManager = (TelephonyManager) cxt
                .getSystemService(Context.TELEPHONY_SERVICE);
        simCountryIso = telephonyManager.getSimCountryIso();
        return simCountryIso;
    }


    /*
     * 通过系统资源标识获取状态栏高度
     */
    public static int getStatusBarHeightFromResources(Context context) {
        // Looks up the framework dimen by name. Unlike getStatusBarHeight, no exception is caught
        // here.
        int resourceId = context.getResources().getIdentifier
                ("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * @param cxt
     * @return 获取屏幕的尺寸
     */
    public static Point getScreenSize(Context cxt) {
        WindowManager wm = (WindowManager) cxt
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point in place with the default display's width as x and height as y.
        display.getSize(size);
        return size;
    }

    /**
     * 获取本机ip（每个网卡取第一个非回环IPv4地址，返回最后找到的）
     */
    public static String getLocalIpAddress() {
        String result = null;
        try {
            // Within each interface, the inner loop stops at the first address that is neither
            // IPv6 nor the exact string 127.0.0.1. The outer loop keeps going, so a later
            // interface overwrites an earlier one and the last match wins. Null comes back when
            // nothing qualifies or a SocketException occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address)) {
                        if (!"127.0.0.1".equals(inetAddress.getHostAddress())) {
                            result = inetAddress.getHostAddress();
                            break;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return result;
    }


    /**
     * 获取view 在屏幕中的位置。
     *
     * @param context
     * @param v
     * @param verticalOffset  y方向的偏移值
     * @param levelOffset     x方向的偏移值
     * @param showToTopOrTom  0 显示在view 的上方，其他值显示在view 的下方
     * @return
     */
    public static int[] getViewLocation(Context context, View v, int verticalOffset, int levelOffset,
                                        int showToTopOrTom) {
        // A null view leaves the array at {0, 0}.
        int[] location = new int[2];
        if (v != null) {
            int[] v_pos = new int[2];
            v.getLocationOnScreen(v_pos);
            LogUtil.logError(TAG,
                    "1:" + DeviceInfo.dpToPx(context, v_pos[0]) + ",2:" + v.getWidth() + ",3:" +
                            levelOffset);
            // Centres the offset width on the view. A view at x=100 with width 200 and levelOffset
            // 50 gives 100 + (200 - 50) / 2 = 175, and integer division drops any half pixel.
            location[0] = v_pos[0] + (v.getWidth() - levelOffset) / 2;
            // Mode 0 places y above the view's top by verticalOffset. Any other value uses the
            // view's bottom edge and ignores verticalOffset.
            if (showToTopOrTom == 0) {
                location[1] = v_pos[1] - verticalOffset;
            } else {
                location[1] = v_pos[1] + v.getHeight();
            }
        }
        return location;
    }

    /**
     * 是否允许通知
     *
     * @param context
     * @return true-->已开启；false-->已关闭
     */
    public static boolean isNotificationEnabled(@NonNull Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Relies on the support library's check of whether notifications are allowed for this app.
        return manager.areNotificationsEnabled();
    }

    /*检查app 进程是否alive*/
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        // Returns at the first running process whose name equals packageName exactly. Each outcome
        // is logged under a fixed tag.
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            if (processInfos.get(i).processName.equals(packageName)) {
                LogUtil.logError("NotificationLaunch", String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        LogUtil.logError("NotificationLaunch", String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fills a new DisplayMetrics from the default display and returns only its pixel width.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }


    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Builds a new DisplayMetrics for each call, filled from the default display.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;
    }
}
