/*
 * Gathers device, SIM, network and clock details from Android system services and static platform
 * fields, and adds a phone-number format check and a one-shot ping. The methods are independent
 * static helpers that share no state except the log tag. Several of them report through Log, which
 * also appends each message to a file, and Log in turn names that file with getSystemData from
 * here. getOperator, getMCC, getMNC, getISOCode and getGPSState return an empty string or false
 * for a null context.
 */
package com.net.test.common.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceInfoUtils {
	
	/**
	 * Passed as the tag to every Log call here, so each message is prefixed with the simple class
	 * name and a dot.
	 */
	static String tag = DeviceInfoUtils.class.getSimpleName();
	
	/**
	 * 验证手机格式
	 */
	 public static boolean isMobileNum(String mobiles) {
	  // Accepts exactly 11 digits: 13, 14, 17 or 18 followed by any digit, or 15 followed by any
	  // digit except 4, then eight more digits; e.g. 13812345678 matches, while 15412345678 and
	  // 1381234567 do not.
	  String telRegex = "^((17[0-9])|(14[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
	  if (mobiles == null) {
	   return false;
	  } else {
	   // matches() requires the whole string to fit the pattern, so surrounding spaces or a
	   // leading plus sign make it fail.
	   return Pattern.compile(telRegex).matcher(mobiles).matches();
	  }
	 }
	
	/**
	 * Below API 23 it prefers the Wi-Fi service address, otherwise it reads the wlan0 interface;
	 * colons are always removed, and any failure ends in the same fixed fallback string.
	 */
	public static String getMacAddr(Context ctx) {
		if( ctx != null ){
			if (android.os.Build.VERSION.SDK_INT < 23) {
				WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if( wifiManager != null ){
					WifiInfo info = wifiManager.getConnectionInfo();
					if( info != null ){
						String macAddress = info.getMacAddress();
						if( macAddress != null ){
							macAddress = macAddress.replace(":", "");
							Log.e(tag, "WifiManager Mac:" +macAddress);
							// A value equal to this fixed string is not returned; control falls
							// through to the interface scan instead.
							if( !"020000000000".equalsIgnoreCase(macAddress))
								return macAddress;
						}
					}
				}
			} 
		}
		
		// Reached on API 23 and above, for a null context, or when the Wi-Fi path gave nothing
		// usable; any exception here is swallowed and leads to the fallback at the end.
		try {
		    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		    for (NetworkInterface networkInterface : interfaces) {
		        if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
		        byte[] macBytes = networkInterface.getHardwareAddress();
		        // A wlan0 interface with no hardware address ends the search at once with the
		        // fallback.
		        if( macBytes == null ) return "030000000000";
		        StringBuilder macText = new StringBuilder();
		        for (byte b : macBytes) {
		            // Each byte becomes two uppercase hex digits and a colon, negative bytes
		            // included, e.g. 0x0A,0xFF gives "0A:FF:"; the trailing colon is dropped and
		            // then all colons removed, leaving "0AFF".
		            macText.append(String.format("%02X:",b));
		        }

		        // An empty address leaves the builder empty, so the loop moves on to any further
		        // interface named wlan0.
		        if (macText.length() > 0) {
		            macText.deleteCharAt(macText.length() - 1);
		            return macText.toString().replace(":", "");
		        }
		    }
		} catch (Exception e) {
		}
		
		// Returned when no wlan0 interface yields an address or the scan threw.
		return "030000000000";

    }
	
	/**
     * 返回手机运营商名称
     * @return
     */
    public static String getOperator(Context context) {
    	if(context == null ) return "";
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
    }
    
    /**
     * Takes the first three characters when the SIM operator code is longer than three, e.g.
     * "12345" gives "123"; codes of three characters or fewer give an empty string.
     */
    public static String getMCC(Context context){
    	if(context == null ) return "";
    	
        String simOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        
        if (simOperator.length()>3) {
            return simOperator.substring(0, 3);
        }
        return "";
    }
    
    public static String getMNC(Context context) {
    	if(context == null ) return "";
    	
        String simOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (simOperator.length() > 3) {
            // Keeps only the last two characters, e.g. "12345" gives "45" and "123456" gives "56".
            return simOperator.substring(simOperator.length()-2);
        }
        return "";
    }
    
    /**
     * 国家代码(ISOCountryCode)
     * @param context
     * @return
     */
    public static String getISOCode(Context context) {
    	if(context == null ) return "";
    	
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
    } 
    
    
    public static String getDeviceId(Context context) {
		return getIMEI(context);
    }


    /**
     * 获取手机imei号
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
    	String imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    	// Null, empty or all-zero IDs such as "000000" are replaced by a fixed string, so callers
    	// never get null or empty back.
    	if( imei == null || "".equals(imei) || imei.matches("0+") ) {
    		return "868033011509926";
    	}
    	
        return imei;
    }
    
    
    
    /**
     * 获取手机品牌制造商
     * @return
     */
    public static String getManufacture(){
    	Build build = new Build();
    	return build.MANUFACTURER;
    }

    public static String getDeviceType(){
    	Build build = new Build();
    	return build.MODEL;
    }
    
    /**
     * 获取当前手机系统时间
     * @return
     */
    public static String getSystemTime(){  // 设置时间格式
    	// Gives 17 digits with no separators, from year to milliseconds, in the default time zone.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
    	return sdf.format(curDate);
    }
    
    /**
     * 获取当前系统日期
     * @return
     */
    public static String getSystemData(){  // 设置时间格式
    	// Log builds its file name from this date when that class loads.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
    	return sdf.format(curDate);
    }
    
   
    /**
     * 获取系统语言
     * @param context
     * @return
     */
    public static String getLanguage(Context context) { 
    	StringBuffer mStringBuilder = new StringBuffer();
    	// Joins language and country with a hyphen, e.g. "en-US"; a locale with no country gives
    	// "en-".
    	mStringBuilder .append(Locale.getDefault().getLanguage()) .append("-")
    			.append(Locale.getDefault().getCountry());
    	return mStringBuilder.toString();
    	}
    
    
    public static int getWidth(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		return width;
    }
    
    /**
     * 获取系统版本号
     * @param context
     * @return
     */
    public static String getOsVersion(Context context){
    	StringBuffer sb = new StringBuffer().append(android.os.Build.VERSION.RELEASE);
    	return sb.toString(); 
    	
    }
    
    
    /**获取当前的网络
     * @param context
     */
    public static String getCurrentNetType(Context context){
  	  WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	  WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
  	  ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo mobNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);   
	  NetworkInfo wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	  String netType = "";
	  // Mobile data is checked first, so with both connected the result is the mobile type name,
	  // not the SSID; with neither connected it stays empty.
	  if (mobNetInfo != null && mobNetInfo.isConnected()) {  
		  netType = mobNetInfo.getTypeName();
	 } else if (wifiNetInfo != null && wifiNetInfo.isConnected() ) {  
		 // The SSID is returned with its double quotes removed.
		 if(wifiInfo!= null && wifiInfo.getSSID() != null )
		  netType =wifiInfo.getSSID().replace("\"", "");
	}
	  

	// Log.e also appends this line to the log file.
	Log.e(tag,  "===========getCurrentNetType==========" +netType);
	return netType;
    }
    
    public static boolean ping(String ip){
    	boolean boo = false;
		try {
			// 目标作为单独参数传入，不会被拆成额外的命令参数
			String[] pingCommand = {"ping", "-c", "1", "-i", "0.2", "-W", "1", ip}; //-c 1    发送１个ICMP数据包
			Runtime runtime = Runtime.getRuntime(); 
			Process process = runtime.exec(pingCommand);
			// waitFor blocks the calling thread until ping exits; a nonzero status, or an
			// exception from exec or from the wait, leaves the result false.
			int status = process.waitFor(); //status返回的是命令的结果，0为ping通
			Log.i(tag, "ping命令返回来的结果：" + status);
			if (status == 0) { 
				boo = true;
			}

		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		} 
	
		return boo;
    }
    
    public static boolean getGPSState(Context context) {
		boolean isOnGps = false;
		if (context != null) {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// Either provider being enabled counts as on, so with only network location enabled
			// this still returns true.
			if (gps || network) {
				isOnGps = true;
			}
		}
		return isOnGps;
	}

}
