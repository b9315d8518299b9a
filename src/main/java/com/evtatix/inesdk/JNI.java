/*
 * Loads the native library when the class initializes and exposes its native methods through a
 * singleton that is created on first use. A load failure is logged, not thrown, so the class still
 * loads; its native methods then throw UnsatisfiedLinkError when called.
 */
package com.evtatix.inesdk;

import android.content.Context;

import com.evtatix.inesdk.monitor.Logger;

public class JNI {
    static {
        try {
            System.loadLibrary("ine-security");
        } catch (ExceptionInInitializerError e) {
            Logger.errorLog("JNI", "====jni load fail==1==");
        } catch (UnsatisfiedLinkError e) {
            Logger.errorLog("JNI", "====jni load fail==2==");
        }
    }
    public native String getCertification(Context context);
    public native int verified(Context context);
    public native String getDecrypt(String src,boolean is_disPlay);
    public native String getEncrypt(String str,boolean is_disPlay);
    public native String getUserLoginURL();
    public native String getRefreshURL();
    public native String getAppFlowStatisticsURL();
    public native String getIpFlowStatisticsURL();
    public native String getSendHeartURL();
    public native String getUserLogoutURL();
    public native String getActivateURL();
    public native String getRuleURL();
    public native String getSupportAppURL();//应用集合
    public native String getOfflineURL();
    public native String getRecordURL();
    public native String getRetriveAccountURL();
    public native String getVerifyCode(String mobile,String times);

    private static String logTag = "JNI";

    private static JNI instance = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static JNI getInstance() {
        if (instance == null) {

            instance = new JNI();
        }
        return instance;
    }

}
