/*
 * A thread that first writes device info and the list of VPN services to the filter log, then
 * reads logcat output line by line. Lines containing "DEBUG" are copied with an arrow prefix, and
 * lines containing "haha" are copied as they are. It stops when logcat ends, when an exception is
 * thrown, or after a line read while connectState is 4. The finally block destroys the logcat
 * process on every way out.
 */
package com.evtatix.inesdk;

import com.evtatix.inesdk.monitor.Logger;
import com.evtatix.inesdk.monitor.NetUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class LogcatReader extends Thread {
    final BaseService service;

    LogcatReader(BaseService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Process localProcess = null;
        try {
            String ldc =NetUtils.getDeviceInfo(this.service.getApplicationContext());
            String myVpnServices =NetUtils.getVpnServices(this.service.getApplicationContext());
            Logger.writeFilterLog(ldc);
            Logger.writeFilterLog(myVpnServices);
            localProcess = Runtime.getRuntime().exec("logcat");
            InputStream localInputStream = localProcess.getInputStream();
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
            String str;
            while ((str = localBufferedReader.readLine()) != null) {
                if (str.contains("DEBUG")){
                    Logger.writeFilterLog("---->" + str);
                }
                if (str.contains("haha")) {
                    Logger.writeFilterLog( str);
                }
                // The state is checked only after a line arrives, so a quiet logcat keeps the
                // thread blocked even after shutdown.
                if (this.service.connectState == 4) {
                    Logger.writeFilterLog("日志抓取结束"  );
                    break;
                }
            }
        } catch (Exception e) {
            Logger.writeFilterLog("发生异常，日志抓取结束" + e.toString());
            e.printStackTrace();
        } finally {
            // the capture is over: the logcat process and its output stream go with it
            if (localProcess != null) {
                localProcess.destroy();
            }
        }
    }
}
