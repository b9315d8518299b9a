/*
 * Static helpers that ask the running Android system about this app: whether its task or process
 * is in front, the Wi‑Fi IPv4 address as dotted text, and integer or string values from the
 * manifest's application meta-data. Each method takes a Context and reads fresh from the system
 * services or package manager on every call, keeping no state beyond the log tag.
 */
package in.eltedor.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 获取应用的状态信息，前台，后台，ip等等
 * 
 */

public class AppStateUtils {
    private static String TAG = "AppStateUtils";

    /**
     * 判断自己的 activity是否在最前面
     * 
     */
    public static boolean isTopActivity(Context context) {
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, so only that task's top activity is compared
        // with this package; an empty list yields false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            if (packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
                return true;
            }

        }
        return false;
    }

    /**
     * 判断自己的程序是否在前台，可以是任意的activity
     */
    public static boolean isAppForeground(Context context) {
        String packageName = context.getPackageName();
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                // Only a process whose name equals the package exactly can match, so processes
                // named with an extra suffix are skipped; any single match at foreground or
                // visible importance makes the result true.
                if (appProcess.processName.equals(packageName)) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        isForeground = true;
                    }
                }
            }
        }
        return isForeground;
    }

    /**
     * 获取wifi得到IP地址
     */
    
    public static String  getWifiIp(Context context) {
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
    	 return  intToIp(ipAddress);
    }
    
    private static String intToIp(int ipAddress) {
        // The int holds the address with its first octet in the lowest byte, so bytes are read
        // from low to high; for example 0x0100A8C0 gives 192.168.0.1.
        return (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "."
                + ((ipAddress >> 24) & 0xff);
    }

    
    
    
    public static int getMetaInt(Context context,String targetkey,int defaultvalue) {
    	try {
    		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        	// Manifest values may come back as a String or an Integer, so both are handled; a
        	// String that fails to parse, any other type, or a missing key leaves defaultvalue
        	// unchanged.
        	Object obj = appInfo.metaData.get(targetkey);
        	if(obj instanceof String){
        		LogUtil.logError(TAG, targetkey+"====obj instanceof String======>"+(String)obj);
        		try {
					defaultvalue = Integer.valueOf((String)obj);
				} catch (NumberFormatException e) {
				}
        	}else if(obj instanceof Integer){
        		LogUtil.logError(TAG, targetkey+"====obj instanceof Integer======>"+obj);
        		defaultvalue = (Integer)obj;
        	}else{
        		LogUtil.logError(TAG, targetkey+"====defaultValue======>"+defaultvalue);
        	}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.logError(TAG, targetkey+"====获取渠道号出错了======>"+e.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return defaultvalue;
    }
    
    
    public static String getMetaString(Context context,String targetkey,String defaultvalue) {
    	try {
    		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        	Object obj = appInfo.metaData.get(targetkey);
        	// Any non-null value of any type is turned into text with String.valueOf, so an
        	// Integer 5 becomes "5"; a missing key keeps the default.
        	if(obj != null){
        		defaultvalue = String.valueOf(obj);
        	}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.logError(TAG, targetkey+"====获取渠道号出错了======>"+e.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return defaultvalue;
    }
}
