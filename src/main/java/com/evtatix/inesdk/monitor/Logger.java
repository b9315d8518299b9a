/*
 * Writes tagged messages to Android logcat under a single tag and, when debugMode is on, also
 * appends each one with a timestamp to a per-day text file under external storage. The three level
 * methods share one gate and one text form, tag plus a dot plus message, and pass that text to
 * writeLogFile. writeFilterLog is a separate writer to a second file: it is not gated and adds no
 * timestamp.
 */
package com.evtatix.inesdk.monitor;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger {

    //debugMode 为 true 时，日志会打印到控制台并同时写入手机文件中
    //文件地址为sdcard/SpeedIn目录下，日志文件名字为当天的日期
    //debugMode 为 false 时不打印也不写入任何日志
    public static boolean debugMode = false;

    public static final boolean LOG_ENABLED = true;
    public static final boolean FILTER_LOG_ENABLED = false;
    /**
     * Both paths are built once, when the class is initialised, so a process that stays alive past
     * midnight keeps appending to the file named after the day it started.
     */
    public static final String logFilePath = android.os.Environment.getExternalStorageDirectory() + "/SpeedIn/" + todayDate() + ".txt";
    public static final String filterLogFilePath = android.os.Environment.getExternalStorageDirectory() + "/SpeedIn/" + todayDate() + "filter-logs.txt";

    private static final String LOG_TAG = "INE";

    /**
     * Shared by currentTimestamp, so every file line carries a millisecond-precision time.
     */
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static String currentTimestamp(){
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        String timestamp = dateTimeFormat.format(date);
        return timestamp;
    }

    public static String todayDate(){

        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");

        String dateNowStr = formatDate.format(new Date(System.currentTimeMillis()));//获取当前时间，转换成字符串

        return dateNowStr;
    }

    public static void debugLog(String tag, String msg) {
        if (debugMode) {
            Log.d(LOG_TAG, tag + "." + msg);
            writeLogFile(tag + "." + msg);
        }
    }

    public static void infoLog(String tag, String msg) {
        if (debugMode) {
            Log.i(LOG_TAG, tag + "." + msg);
            writeLogFile(tag + "." + msg);
        }
    }

    public static void errorLog(String tag, String msg) {
        if (debugMode) {
            Log.e(LOG_TAG, tag + "." + msg);
            writeLogFile(tag + "." + msg);
        }
    }

    /**
     * Delegates to errorLog, so these messages get error priority and the same debugMode gate.
     */
    public static void logMessage(String tag, String msg){
        errorLog(tag, msg);
    }

    /**
     * Both writers are static synchronized and so share the Logger.class lock. The file is opened
     * in append mode, written and closed on every call, and any failure is printed rather than
     * thrown to the caller.
     */
    public synchronized static void writeLogFile(String content) {

        try {
            //写入文件日志功能
            File file = new File(logFilePath);
            if (!file.exists()) {
                File destDir = new File(file.getParent());
                destDir.mkdirs();
            }

            FileWriter fileWriter = new FileWriter(logFilePath, true);
            fileWriter.write(currentTimestamp() + " " + content + "\n");
            fileWriter.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unlike the level methods, this is not gated by debugMode and writes the content without a
     * timestamp.
     */
    public synchronized static void writeFilterLog(String content) {

        try {
            //写入文件日志功能
            File file = new File(filterLogFilePath);
            if (!file.exists()) {
                File destDir = new File(file.getParent());
                destDir.mkdirs();
            }

            FileWriter fileWriter = new FileWriter(filterLogFilePath, true);
            fileWriter.write(content + "\n");
            fileWriter.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
