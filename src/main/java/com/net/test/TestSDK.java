/*
 * Runs network quality tests. Web page, video and speed tests go to a new NTHttpClient on each
 * call, while latency is measured here with the system ping command or a timed HTTP request. The
 * only shared state is the static log switch in Log. ICMPPing returns -1 on any failure; tcpPing
 * returns -1 for unreachable, timed-out or unresolved hosts, and otherwise returns elapsed
 * milliseconds.
 */
package com.net.test;

import com.net.test.common.util.Log;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class TestSDK {

    private String tag = "TestSDK";

    /**
     * 日志开关
     */
    public static void switchLog(boolean isLog) {
        // The flag is static, so it applies to every instance at once.
        Log.isLog = isLog;
    }


    /**
     * 网页测试
     */
    public WebPageTestResult testWebPage(String url) {
        return new NTHttpClient().testHtml(url);
    }

    /**
     * 视频首帧加载时间
     * 视频卡顿
     */
    public VideoTestResult testVedio1(String url, int timeout, int interval) {
        return new NTHttpClient().testVideo1(url, timeout);
    }

    public VideoTestResult testVedio2(String url, int timeout, int interval) {
        return new NTHttpClient().testVideo2(url, interval);
    }

    public SpeedTestResult testSpeed(String url) {
        return new NTHttpClient().testSpeed(url);
    }

    /**
     * ping时延  默认5s超时
     */
    public int ICMPPing(String ipAddress) {
        return ICMPPing(ipAddress, 5);
    }

    /**
     * ping时延
     */
    public int ICMPPing(String ipAddress, int timeout) {
        // Stays -1 unless ping exits with 0 and an "avg" line parses.
        int flag = -1;
        try {
            String name = Thread.currentThread().getName();
            Log.e(tag, "---------" + name + "---------> start");
            // Sends one packet (-c 1), with -w as the deadline in seconds. The argument array
            // keeps ipAddress from being parsed by a shell.
            Process process = Runtime.getRuntime().exec(
                    new String[]{"ping", "-c", "1", "-w", String.valueOf(timeout), ipAddress});
            // Output is read only after the process ends and only on exit code 0.
            process.waitFor();
            if (process.exitValue() == 0) {
                BufferedReader tempBuff = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                String tempStr;
                while ((tempStr = tempBuff.readLine()) != null) {
                    stringBuffer.append(tempStr + "\n");
                    Log.e(tag, "---------" + name + "--------->" + tempStr);
                    if (tempStr.contains("avg")) {
                        // The search starts at index 20 to skip the "min/avg/max" label slashes.
                        // For "rtt min/avg/max/mdev = 10.1/20.7/30.2/4.0 ms" it finds the slash at
                        // 27, and the text up to the next dot gives 20, truncated rather than
                        // rounded.
                        int index = tempStr.indexOf("/", 20);
                        String temp = tempStr.subSequence(index + 1, tempStr.indexOf(".", index)).toString().trim();
                        // A malformed value throws, and the catch returns the current flag.
                        flag = Integer.valueOf(temp);
                    }
                }
                Log.e(tag, "---------" + name + "---------> end");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 不通返回-1，通了返回时延
     *
     * @param timeout 超时间(毫秒)
     */
    public long tcpPing(String url, int timeout) {
        long timeVal = 0;
        // The start time is taken before the URL is parsed, so the result includes DNS lookup,
        // connecting and waiting for the status line.
        long stepTime = System.currentTimeMillis();
        HttpURLConnection con = null;
        try {
            URL urlthis = new URL(url);
            con = (HttpURLConnection) urlthis.openConnection();
            con.setRequestMethod("GET");
            // The millisecond timeout applies separately to connect and to read, so the total can
            // exceed it.
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            //发出连接
            con.connect();
            int statusCode = con.getResponseCode();
            con.getResponseMessage();
            // Any positive status, including 404 or 500, counts as reachable; getResponseCode
            // gives -1 when the reply is not valid HTTP.
            if (statusCode > 0) {
                timeVal = System.currentTimeMillis() - stepTime;
                Log.e(tag, "线路:" + url + "     毫秒数:" + timeVal + "    返回状态码:" + statusCode);
            } else {
                timeVal = -1;
            }
        } catch (ConnectException e) {
            String message = e.getMessage();
            e.printStackTrace();
            boolean unreachable = false;
            if (message != null) {
                // Removing whitespace and lowercasing lets both the errno name and the text
                // "Network is unreachable" match.
                String exception = (message.replaceAll("\\s*", "")).toLowerCase();
                unreachable = exception.contains("enetunreach") || exception.contains("networkisunreachable");
            }
            if (unreachable) {
                timeVal = -1;
                Log.e(tag, "线路不可达!");
            } else {
                // Other connect failures, such as a refused connection, are treated as reachable
                // and return the elapsed time.
                timeVal = System.currentTimeMillis() - stepTime;
                e.printStackTrace();
                Log.e("NetWorkConnect", "线路:" + url + "     毫秒数:" + timeVal + "错误原因:" + e.toString());
            }
        } catch (SocketTimeoutException e) {
            Log.e(tag, "SocketTimeout--");
            timeVal = -1;
        } catch (UnknownHostException e) {
            timeVal = -1;
            Log.e(tag, "域名解析失败!");
        } catch (Exception e) {
            // Any other error also returns the elapsed time, not -1.
            timeVal = System.currentTimeMillis() - stepTime;
            e.printStackTrace();
            Log.e(tag, "线路:" + url + "     毫秒数:" + timeVal + "错误原因:" + e.toString());
        } finally {
            if (con != null) {
                // Frees the connection on every path, including after exceptions.
                con.disconnect();
            }
        }
        return timeVal;
    }

}
