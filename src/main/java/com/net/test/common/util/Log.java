/*
 * Mirrors each message to the Android log under one fixed tag and, in the same call, appends it
 * with a timestamp to a text file on external storage. The isLog flag switches off both outputs
 * for every level. The file path is fixed once, when the class loads, from
 * DeviceInfoUtils.getSystemData, so a running process keeps writing to the file named for the day
 * it first used Log. Appends go through one synchronized method that reopens the file for each
 * message.
 */
package com.net.test.common.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class Log {
	public static boolean isLog = true;
    /**
     * Every Android log entry uses this tag, and the caller's tag goes into the message as a
     * "tag." prefix.
     */
    private static String TAG = "ngaa";
    
	public static int server_url = 0;

	
	
	public final static String img_path = Environment.getExternalStorageDirectory() +"/ngaa/download/";
	
	 /**
	  * The date is joined directly to the name, giving a file named date followed by ngaaLog.txt
	  * in the ngaa directory.
	  */
	 public final static String path_logs = Environment.getExternalStorageDirectory() +"/ngaa/"
			 +DeviceInfoUtils.getSystemData()+"ngaaLog.txt";
	
	 public static void d(String tag, String msg) {
	        if(isLog)
	        {
	            android.util.Log.d(TAG, tag+"."+msg);
	            wToFile(tag+"."+msg);
	        }
	    }
	    
	    
	    /**
	     * Creates missing parent directories, opens the file in append mode, writes one line as
	     * timestamp, space and message, then closes it; on failure the stack trace is printed and
	     * the line is lost from the file only.
	     */
	    public static synchronized void wToFile(String value) {
		    	try {
		    		File f = new File(path_logs);
		    		if(!f.exists()){
		    			f.getParentFile().mkdirs();
		    		}
		    		
		    		FileWriter fw = new FileWriter(path_logs, true);
		    		fw.write(getDate() + " " + value + "\n");
		    		
		    		fw.close();
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		
		
	public static synchronized boolean wToFile2(byte[] data, String value) {
		return false;
    }
	
	/**
	 * Shared formatter for the per-line timestamps, precise to the millisecond.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static String getDate() {
    	
        Calendar ca = Calendar.getInstance();
        return sdf.format(ca.getTime());
    }
	    
	    public static void i(String tag, String msg) {
	        if(isLog)
	        {
	            android.util.Log.i(TAG, tag+"."+msg);
	            wToFile(tag+"."+msg);
	        }
	    }
	    
	    public static void v(String tag, String msg) {
	        if(isLog)
	        {
	            android.util.Log.v(TAG, tag+"."+msg);
	            wToFile(tag+"."+msg);
	        }
	    }
	    
	    public static void w(String tag, String msg) {
	        if(isLog)
	        {
	            android.util.Log.w(TAG, tag+"."+msg);
	            wToFile(tag+"."+msg);
	        }
	    }
	    
	    public static void e(String tag, String msg) {
	        if(isLog)
	        {
	            android.util.Log.e(TAG, tag+"."+msg);
	            wToFile(tag+"."+msg);
	        }
	    }
}
