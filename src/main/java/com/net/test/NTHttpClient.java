/*
 * Measures network performance for a URL by speaking HTTP/1.1 by hand over raw sockets: a page
 * load with its sub-resources, a plain download speed, and two ways of estimating video playback
 * stalls. Each test resolves the host, opens a plain or TLS socket, writes a GET, reads the header
 * byte by byte and then the body, and reads System.currentTimeMillis() between stages to fill DNS,
 * connect, send, first-header and body delays into a result object and a log line. A 302 either
 * restarts the test recursively or is requested again on the same keep-alive connection, and
 * relative page resources reuse that connection too, so each response has to be read completely
 * before the next request goes out. testVideo1 shares instance fields with a 10 ms Timer task that
 * simulates playback, while testVideo2 keeps its stall model in locals driven by its read loop.
 */
package com.net.test;

import com.net.test.common.util.Log;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds the per-instance state of the testVideo1 playback simulation alongside stateless helpers
 * for sockets, request writing, header parsing and body decoding that all four tests share.
 */
public class NTHttpClient {

    private static String tag = "HttpClient";
    /**
     * Passed only to Socket.connect, so it limits how long the TCP connect may take; no read
     * timeout is set on the sockets built here.
     */
    private static int SOCKET_TIME_OUT = 10 * 1000;// 链接超时时长


    /**
     * Logs Constant.VERSION_CODE when an instance is created; it sets no state.
     */
    public NTHttpClient() {
        Log.e(tag, "------->" + Constant.VERSION_CODE);
    }

    // region 视频卡顿相关参数
    private double firstBufferSize = 8000; // 第一个缓冲的字节数
    /**
     * The timer task adds this to boTime, which is in milliseconds, so after a stall playback
     * resumes only once the buffer covers 4000 ms of video beyond the current play point.
     */
    private double resumeMargin = 4000; // 续播缓冲的多余

    private boolean end = false; // 截止是否结束视频下载
    /**
     * Written by testVideo1's read loop and read every 10 ms by the timer thread; the simulation
     * does nothing until it reaches firstBufferSize.
     */
    private double readTotleSize = 0; // 读取到的视频总大小 Byte
    /**
     * Set by testVideo1 from Content-Length divided by the video length in seconds before
     * startTime is called; the timer divides by it, so it must be set first.
     */
    private double bytesPerSecond = 0; // 视频下载的每秒字节量
    /**
     * True while the simulated player is playing, false while it is stalled; it picks which
     * counter a timer tick advances.
     */
    private boolean status = true; // 是否播放正常
    /**
     * Timer(true) runs on a daemon thread, so a scheduled task does not by itself keep the JVM
     * alive.
     */
    private Timer timer = new Timer(true);
    /**
     * Simulated play position in milliseconds; it advances 10 per tick only while status is true.
     */
    double boTime = 0; // 播放时间
    double speed = 0; // 实时播放速度
    // endregion

    // region 视频卡顿输出结果参数
    private long loadingTime = 0; // 首次加载完成耗时 ms
    /**
     * Counted once for each switch from playing to stalled, not once per tick.
     */
    private int kdCount = 0; // 卡顿次数
    /**
     * Index 0 holds the highest speed seen and index 1 the lowest; the large start value of index
     * 1 is replaced by the first real sample, and testVideo1 reports it as 0 if no sample was
     * taken.
     */
    double[] speeds = new double[] { 0, 9999999999.0 }; // 速度记录
    /**
     * Grows by 10 on each tick spent stalled, so its resolution is the 10 ms timer period.
     */
    private long kdTime = 0; // 卡顿时长 ms
    // endregion

    public void endTime() {
        // Cancels the timer so boTime and kdTime stop moving; Timer.cancel lets a task that is
        // already running finish but runs no more of them.
        end = true;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 定时器记录模拟播放时间
     */
    public void startTime() {
        // Each tick compares the simulated play position with how much video the bytes downloaded
        // so far cover. Stalling and resuming use different thresholds, so the state does not flip
        // on every tick.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (readTotleSize >= firstBufferSize) {// 首次加载完成
                    // Milliseconds of video the downloaded bytes cover, from the average bytes per
                    // second. With 4,000,000 bytes over 200 s that is 20,000 B/s, so 40,000 read
                    // bytes give 2000 ms. boTime goes up 10 per 10 ms tick, so both are in
                    // milliseconds.
                    double time = readTotleSize / bytesPerSecond * 1000;
                    if (status) {
                        // A stall begins as soon as the play position catches up with what is
                        // buffered.
                        if (boTime >= time) {// 停顿了
                            Log.e(tag, "模拟播放时间: " + boTime + "  计算可播放时间: " + time);
                            status = false;
                            kdCount += 1;
                            Log.e(tag, "卡顿了");
                        }
                    } else {
                        // Resuming needs a 4000 ms lead. At 20,000 B/s with boTime stuck at 2000,
                        // time must reach 6000, so readTotleSize has to reach 120,000 bytes before
                        // playback continues.
                        if (time >= boTime + resumeMargin) {// 已缓存的内容可以播比当前播放点额外更多的东西
                            status = true;
                            Log.e(tag, "卡顿解除");
                        }
                    }
                    // These run after the state change, so the tick on which a stall starts
                    // already adds 10 to kdTime, and the tick on which it ends already advances
                    // boTime.
                    if (status) {
                        boTime += 10;
                    }
                    if (!status) {
                        kdTime += 10;
                    }
                }
            }
        };
        // Starts at once and repeats every 10 ms; each period is counted as exactly 10 ms of play
        // or stall time, however late the timer fires.
        timer.schedule(task, 0, 10);
    }

    /**
     * 流量数字转换 百位
     *
     * @param traffic Double
     * @return double
     */
    public double formatTrafficNum(double traffic) {
        // Divides by 1024 at most once, so values of 1000 or more come back in the next unit up
        // and smaller values stay as they are: 999 gives 999.0, 2048 gives 2.0.
        double d = traffic >= 1000L ? traffic / 1024D : traffic;
        BigDecimal bd = new BigDecimal(d);
        // Truncates rather than rounds: 1500 / 1024 = 1.4648... becomes 1.46.
        bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
        return bd.doubleValue();
    }

    /**
     * 格式化流量单位
     *
     * @param traffic Double
     */
    public String formatTraffic(double traffic) {
        // "@@@" keeps exactly three significant digits, so 1.4305 prints as 1.43 and 2441.4 would
        // print as 2440.
        final DecimalFormat df = new DecimalFormat("@@@");
        int i = -1;
        String s[] = new String[] { "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB", "BB", "NB", "DB", "CB" };
        double d = traffic;
        // The threshold is 1000 but the divisor is 1024, so 1000 to 1023 bytes come out below one
        // KB. 1,500,000 goes to 1464.8 (KB) and then to 1.4305, giving "1.43 MB/s".
        while (d >= 1000L) {
            d /= 1024D;
            i++;
        }
        // When no division happened the raw double is printed with its decimal part, such as
        // "512.0 Byte/s", not formatted with three digits.
        if (i < 0) {
            return traffic + " Byte/s";
        } else {
            return df.format(d) + " " + s[i] + "/s";
        }
    }

    /**
     * 格式化流量单位
     */
    public static String formatFileSize(double traffic) {
        // Same scaling as formatTraffic without the "/s" suffix; it is static, so getTime and
        // other static code can use it.
        final DecimalFormat df = new DecimalFormat("@@@");
        int i = -1;
        String s[] = new String[] { "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB", "BB", "NB", "DB", "CB" };
        double d = traffic;
        while (d >= 1000L) {
            d /= 1024D;
            i++;
        }
        if (i < 0) {
            return traffic + " Byte";
        } else {
            return df.format(d) + " " + s[i];
        }
    }

    /**
     * 测卡顿-自定义视频卡顿计算逻辑
     *
     * @param url 视频地址
     * @param videoTime 视频时长
     * @return
     */
    public VideoTestResult testVideo1(String url, int videoTime) {
        // Downloads the video once and reports stalls from the timer simulation. The result and
        // its delays are filled step by step; an IO or TLS failure before the body is read returns
        // whatever was set up to that point.
        VideoTestResult result = new VideoTestResult();
        result.setUrl(url);
        try {
            Log.e(tag, "自定义视频卡顿计算逻辑");
            HtmlPage page = new HtmlPage(url);
            Log.e(tag, page.getUrl());
            long start = System.currentTimeMillis();
            result.setStartTime(getTime(start));
            String startTime = "开始时间:" + getTime(start) + "\n";
            // The lookup result is put on the page so the connect skips a second lookup and later
            // resources on the same host can reuse it.
            InetAddress address = InetAddress.getByName(page.getServer());
            String dns = address.getHostAddress();
            Log.e(tag, "dns -->" + dns);
            page.setHost(dns);
            page.setDns(page.getServer(), address);
            long dnsParseEnd = System.currentTimeMillis();
            result.setDnsDelay(dnsParseEnd - start);
            // For https, connect time covers only TCP, because an SSLSocket does its handshake on
            // first use; the handshake is therefore counted in the send or first-header delay.
            Socket socket = getSocket(address, page.getProtocl(), page.getPort());
            long linkEnd = System.currentTimeMillis();
            result.setConnectDelay(linkEnd - dnsParseEnd);
            PrintWriter out = null;
            // The request is written only if the socket reports it is connected; the first-header
            // timing starts after this.
            if (socket.isConnected()) {
                out = new PrintWriter(socket.getOutputStream(), true);
                sendReqMsg("GET", out, page.getPath(), page.getServer());
            }
            long sendRequeEnd = System.currentTimeMillis();
            result.setSendRequestDelay(sendRequeEnd - linkEnd);
            InputStream inputStream = socket.getInputStream();
            // 解析请求头
            Header header = parseHeader(inputStream);
            // Measured from the DNS start, so the first-package delay includes DNS, connect, send
            // and waiting for the whole header.
            long resqFirstHeardEnd = System.currentTimeMillis();
            result.setFirstPackageDelay(resqFirstHeardEnd - start);
            page.setHeader(header);
            // Only 302 is followed. Absolute or protocol-relative targets restart the whole test
            // through recursion, which leaves this socket open. A path target is requested again
            // on the same connection, after the first response's body is read off.
            if (header != null && header.getStatus() != null && header.getStatus().equals("302")) {
                String location = header.getLocation();
                if (location != null && location.startsWith("//")) {
                    location = page.getProtocl() + ":" + location;
                }
                if (location != null && location.startsWith("http")) {// 重定向的地址是一个完整的URL
                    return testVideo1(location, videoTime);
                } else if (location != null && location.startsWith("/")) {// 重定向地为相对路径
                    recevResponse(inputStream, header);
                    sendReqMsg("GET", out, location, page.getServer());
                    // 解析请求头
                    header = parseHeader(inputStream);
                    page.setHeader(header);
                }
            }
            // 接收响应信息
            byte[] buf = new byte[1024 * 200];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            double content_length = 0;
            String content = "0";
            // Without a Content-Length the body is not read at all, so chunked video yields no
            // stall figures and every counter stays at 0.
            if (header != null && header.getContentLength() != null && header.getContentLength().length() > 0) {
                content = header.getContentLength();
                content_length = Double.valueOf(String.valueOf(content));
                // Average bytes per second of playback: a 4,000,000-byte file with videoTime 200
                // gives 20,000.
                bytesPerSecond = content_length / videoTime;
                Log.e(tag, "视频长度 = " + content_length + "     平均播放速度 = " + bytesPerSecond);
                // The simulation starts just before the first body read, so the wait for the first
                // bytes is not counted as play time.
                startTime();
                long loadingTimeStart = System.currentTimeMillis();
                boolean first = true;

                try {
                    // Reads up to 200 KB per call; each chunk is logged and kept whole in bos, so
                    // memory use grows with the size of the video.
                    while ((len = inputStream.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                        readTotleSize += len;
                        Log.e(tag, "  readCount = " + len + "    readTotleSize = " + readTotleSize);
                        // Recorded once, at the first read that brings the total to 8000 bytes or
                        // more, which is the same point where the timer starts simulating.
                        if (first && readTotleSize >= firstBufferSize) { // 首次缓冲完成
                            Log.e(tag, "首次缓冲完成");
                            loadingTime = System.currentTimeMillis() - loadingTimeStart;
                            first = false;
                        }

                        long time = System.currentTimeMillis() - loadingTimeStart;
                        if (time != 0) {
                            // Cumulative average since the body started, not the rate of this
                            // chunk: 100,000 bytes after 500 ms gives 200,000 B/s.
                            speed = new BigDecimal(readTotleSize * 1000 / time).longValue();
                            Log.e(tag, "实时下载速度 = " + speed + " Byte/s");
                            // 速度记录
                            speeds[0] = speed > speeds[0] ? speed : speeds[0];
                            speeds[1] = speed < speeds[1] ? speed : speeds[1];
                        }
                        // An exact match on the declared length stops reading and the simulation
                        // together, without waiting for the server to close the connection.
                        if (content_length == readTotleSize) {
                            // 加载结束
                            endTime();
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(tag, "=====测速过程中异常断开========>" + e.toString());
                    e.printStackTrace();
                }

                // Recomputed after the loop so the mean also covers a download that ended by
                // exception or stream end.
                long time = System.currentTimeMillis() - loadingTimeStart;
                if (time != 0) {
                    speed = new BigDecimal(readTotleSize * 1000 / time).longValue();
                }

                // 页面内容下载结束
            }
            // The receive delay runs from the end of the header to here and includes any redirect
            // handling on the same connection.
            long downloadBodyEnd = System.currentTimeMillis();
            result.setReceiveResponseDelay(downloadBodyEnd - resqFirstHeardEnd);
            // The raw body bytes, still gzip-compressed if the server compressed them, are handed
            // to Log.wToFile2 under the page's file name.
            Log.wToFile2(bos.toByteArray(), page.getFileName());
            out.close();
            inputStream.close();
            socket.close();
            result.setEndTime(getTime(downloadBodyEnd));
            result.setLoadingDelay(loadingTime);
            // content stays "0" when no Content-Length was present, so the size reads "0.0 Byte".
            result.setVideoSize(formatFileSize(Double.valueOf(content == null ? "0" : content)));
            result.setSpeedHightPeak(formatTrafficNum(speeds[0]));
            // The starting minimum is mapped to 0 so a download with no speed samples does not
            // report it.
            result.setSpeedlowPeak(formatTrafficNum(speeds[1] == 9999999999.0 ? 0 : speeds[1]));
            result.setSpeedMean(formatTrafficNum(speed));
            result.setCatonNumber(kdCount + " 次");
            result.setCatonTime(kdTime + " ms");
            // The schedule text is only logged; the result object carries the figures separately.
            String schedule = startTime + "结束时间:" + getTime(downloadBodyEnd) + "\n";
            schedule += "DNS解析时延 = " + (dnsParseEnd - start) + " ms\n"
                    + "建立链接时延 = " + (linkEnd - dnsParseEnd) + " ms\n"
                    + "发送请求时延 = " + (sendRequeEnd - linkEnd) + " ms\n"
                    + "接收响应时延 = " + (downloadBodyEnd - sendRequeEnd) + " ms\n"
                    + "首包时延 = " + (sendRequeEnd - start) + " ms \n"
                    + "加载时延 = " + loadingTime + " ms\n"
                    + "视频大小 = " + formatFileSize(Double.valueOf(content == null ? "0" : content)) + "\n"// Byte
                    + "速度高峰值 = " + formatTraffic(speeds[0]) + "\n"// Byte/s
                    + "速度低峰值 = " + formatTraffic(speeds[1] == 9999999999.0 ? 0 : speeds[1]) + "\n"// Byte/s
                    + "平均加载速度 = " + formatTraffic(speed) + "\n"// Byte/S
                    + "卡顿次数 = " + kdCount + "\n"
                    + "卡顿时长 = " + kdTime + " ms " + "\n";
            Log.e(tag, schedule);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 测卡顿-文档标准视频卡顿计算逻辑
     * - 播放器感知到卡顿后会出现持续“转圈”现象，直到视频流连续下载至缓冲区足以支撑连续播放，转圈结束，此阶段标记为卡顿解除。
     *
     * @param url
     * @param video_size
     * @return
     */
    public VideoTestResult testVideo2(String url, double video_size) {
        // Runs the stall model inside the read loop using wall-clock gaps between reads, so no
        // timer thread or shared fields are involved. video_size sets both the first-load
        // threshold and the playback rate; the thresholds multiply it by 1024 per second of video.
        Log.e(tag, "文档标准视频卡顿计算逻辑");
        VideoTestResult result = new VideoTestResult();
        result.setUrl(url);
        try {
            HtmlPage page = new HtmlPage(url);
            Log.e(tag, page.getUrl());
            long start = System.currentTimeMillis();
            result.setStartTime(getTime(start));

            InetAddress address = InetAddress.getByName(page.getServer());
            String dns = address.getHostAddress();
            Log.e(tag, "dns -->" + dns);
            page.setHost(dns);
            page.setDns(page.getServer(), address);
            long dnsParseEnd = System.currentTimeMillis();
            result.setDnsDelay(dnsParseEnd - start);
            Socket socket = getSocket(address, page.getProtocl(), page.getPort());
            long linkEnd = System.currentTimeMillis();
            result.setConnectDelay(linkEnd - dnsParseEnd);
            PrintWriter out = null;
            if (socket.isConnected()) {
                out = new PrintWriter(socket.getOutputStream(), true);
                sendReqMsg("GET", out, page.getPath(), page.getServer());
            }
            long sendRequeEnd = System.currentTimeMillis();
            result.setSendRequestDelay(sendRequeEnd - linkEnd);
            InputStream inputStream = socket.getInputStream();
            // 解析请求头
            Header header = parseHeader(inputStream);
            page.setHeader(header);
            long resqFirstHeardEnd = System.currentTimeMillis();
            result.setFirstPackageDelay(resqFirstHeardEnd - start);
            // Redirects are handled the same way as in testVideo1, with the recursive call passing
            // video_size through.
            if (header != null && header.getStatus() != null && header.getStatus().equals("302")) {
                String location = header.getLocation();
                if (location != null && location.startsWith("//")) {
                    location = page.getProtocl() + ":" + location;
                }
                if (location != null && location.startsWith("http")) {// 重定向的地址是一个完整的URL
                    return testVideo2(location, video_size);
                } else if (location != null && location.startsWith("/")) {// 重定向地为相对路径
                    recevResponse(inputStream, header);
                    sendReqMsg("GET", out, location, page.getServer());
                    // 解析请求头
                    header = parseHeader(inputStream);
                    page.setHeader(header);
                }
            }
            // 接收响应信息 暂不考虑 Transfer-Encoding: chunked， Content-Encoding: gzip 组合的情况
            byte[] buf = new byte[1024 * 200];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Stall checks start only after the buffer holds eight times video_size bytes; with
            // video_size 100 that is 800 bytes.
            double diff_show_size = 8 * video_size; // 首次加载所需的缓冲大小 byte
            double play_time = 0.0; // 累计的播放时长 ms
            boolean isKadun = false; // 卡顿标记
            // 速度监控
            long[] data = new long[]{0, 9999999999l}; // 高峰值,低峰值

            String content = "0";
            // Declared without values and assigned in both branches below, so Java's definite
            // assignment accepts the uses after the if.
            int kadun_count; // 卡顿次数
            long kd_time; // 卡顿时长
            long loadingDelay; // 首次加载耗时 ms
            long meanSpeed; // 平均加载速度
            if (header != null && header.getContentLength() != null && header.getContentLength().length() > 0) {
                String contentLength = header.getContentLength();
                double content_size = Double.valueOf(String.valueOf(contentLength));
                result.setVideoSize(formatFileSize(Double.valueOf(contentLength)));

                long loadingTimeStart = System.currentTimeMillis();
                long loadingTimeEnd = loadingTimeStart;
                kadun_count = 0;
                double buffer_size = 0.0; // 已下载的大小
                kd_time = 0;
                loadingDelay = 0;
                meanSpeed = 0;
                boolean first = true;
                try {
                    while ((len = inputStream.read(buf)) != -1) {
                        // Time since the previous pass ended, which is mostly the wait inside this
                        // read; it is the step by which play or stall time advances.
                        long diff = System.currentTimeMillis() - loadingTimeEnd; // 循环间隔
                        bos.write(buf, 0, len);
                        buffer_size += len;
                        if (first && buffer_size >= diff_show_size) {// 首次加载
                            loadingDelay = System.currentTimeMillis() - loadingTimeStart;
                            result.setLoadingDelay(loadingDelay);
                            first = false;
                        }

                        // 首次加载完成后才进行卡顿的判断
                        if (buffer_size >= diff_show_size) {
                            // Stall when the buffer covers no more than 0.5 s past the play point.
                            // With video_size 100 and play_time 1000 the limit is 1.5 × 102,400 =
                            // 153,600 bytes. The read that starts a stall adds no stall time; only
                            // later reads add their diff.
                            if (buffer_size <= (play_time + 500.0) / 1000.0 * video_size * 1024.0) {
                                // 已下载的数据不足以支撑当前播放进度
                                if (!isKadun) {
                                    Log.e(tag, "卡顿 + 1");
                                    kadun_count++;
                                    isKadun = true;
                                } else {
                                    kd_time += diff;
                                }
                            } else if (isKadun && buffer_size >= (play_time + 4000.0) * video_size / 1000.0 * 1024.0) {
                                // 缓冲足够继续播放，卡顿结束
                                isKadun = false;
                            }
                            // A stall ends only when the buffer reaches (play_time + 4000) ms of
                            // video, 512,000 bytes in the example above. Play time advances only
                            // while not stalled.
                            if (!isKadun) {
                                play_time += diff;
                            }
                        }

                        long time = System.currentTimeMillis() - loadingTimeStart;
                        if (time != 0) {
                            // Cumulative average since the first body read, in bytes per second.
                            long currSpeed = new BigDecimal(1000 * buffer_size / time).longValue();
                            Log.e(tag, "实时下载速度 = " + currSpeed + " Byte/s");
                            // 速度记录
                            data[0] = currSpeed > data[0] ? currSpeed : data[0];
                            data[1] = currSpeed < data[1] ? currSpeed : data[1];
                        }

                        // An exact match with Content-Length ends the loop before loadingTimeEnd
                        // is updated; the final timing is taken below.
                        if (content_size == buffer_size) { // 加载结束
                            break;
                        }
                        loadingTimeEnd = System.currentTimeMillis(); // 记录读流的当前时间
                    }
                } catch (Exception e) {
                    Log.e(tag, "=====测速过程中异常断开========>" + e.toString());
                    e.printStackTrace();
                }

                long time = System.currentTimeMillis() - loadingTimeStart;
                Log.e(tag, "content_length ----> " + content_size + "   System.currentTimeMillis()-startReadTime--->" + time);
                if (time > 0) {
                    // The mean uses the bytes actually read, so a transfer cut short still reports
                    // the rate it achieved.
                    meanSpeed = new BigDecimal(buffer_size * 1000 / time).longValue();
                }
                content = contentLength;
            } else {
                // Without Content-Length the body is not read and every measurement reports zero.
                kadun_count = 0;
                loadingDelay = 0;
                kd_time = 0;
                meanSpeed = 0;
            }


            // The body is handed to Log.wToFile2 before the sockets are closed, undecoded.
            Log.wToFile2(bos.toByteArray(), page.getFileName());
            out.close();
            inputStream.close();
            socket.close();

            // Taken after the streams are closed, so the receive delay also includes writing the
            // file and closing.
            long downloadBodyEnd = System.currentTimeMillis();
            result.setReceiveResponseDelay(downloadBodyEnd - resqFirstHeardEnd);

            // 这里是接收到流的时候计算结束时间的
            result.setEndTime(getTime(downloadBodyEnd));
            result.setSpeedHightPeak(formatTrafficNum(data[0]));
            // The starting minimum is mapped to 0 here as well as in the schedule text.
            result.setSpeedlowPeak(formatTrafficNum(data[1] == 9999999999l ? 0 : data[1]));
            result.setSpeedMean(formatTrafficNum(meanSpeed));
            result.setCatonNumber("" + kadun_count);
            result.setCatonTime(kd_time + " ms");


            String schedule = "开始时间:" + getTime(start) + "\n";
            schedule += "结束时间:" + getTime(downloadBodyEnd) + "\n";
            schedule += "DNS解析时延 = " + (dnsParseEnd - start) + " ms\n"
                    + "建立链接时延 = " + (linkEnd - dnsParseEnd) + " ms\n"
                    + "发送请求时延 = " + (sendRequeEnd - linkEnd) + " ms\n"
                    + "首包时延 = " + (resqFirstHeardEnd - start) + " ms \n"
                    + "接收响应时延 = " + (downloadBodyEnd - resqFirstHeardEnd) + " ms\n"
                    + "加载时延 = " + loadingDelay + " ms\n"
                    + "视频大小 = " + formatFileSize(Double.valueOf(content == null ? "0" : content)) + "\n"// Byte
                    + "速度高峰值 = " + formatTraffic(data[0]) + "\n"// Byte/s
                    + "速度低峰值 = " + formatTraffic(data[1] == 9999999999l ? 0 : data[1]) + "\n"// Byte/s
                    + "平均加载速度 = " + formatTraffic(meanSpeed) + "\n"// Byte/S
                    + "卡顿次数 = " + kadun_count + "\n"
                    + "卡顿时长 = " + kd_time + " ms " + "\n";
            Log.e(tag, schedule);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 普通文件下载测速
     *
     * @param url
     * @return
     */
    public SpeedTestResult testSpeed(String url) {
        // Downloads the body once and computes the average speed from the declared Content-Length;
        // any exception, including a bad length, is caught and the result keeps its defaults.
        Log.e(tag, "普通文件下载测速");
        SpeedTestResult result = new SpeedTestResult();
        // Preset so a failed or length-less download still reports a speed string; success is set
        // only after a measured download.
        result.setSpeed("0 KB/s");
        result.setUrl(url);
        try {
            HtmlPage page = new HtmlPage(url);
            Log.e(tag, page.getUrl());
            long start = System.currentTimeMillis();
            result.setStartTime(getTime(start));
            InetAddress address = InetAddress.getByName(page.getServer());
            String dns = address.getHostAddress();
            Log.e(tag, "dns -->" + dns);
            page.setHost(dns);
            page.setDns(page.getServer(), address);
            long dnsParseEnd = System.currentTimeMillis();
            Socket socket = getSocket(address, page.getProtocl(), page.getPort());
            long linkEnd = System.currentTimeMillis();
            PrintWriter out = null;
            if (socket.isConnected()) {
                out = new PrintWriter(socket.getOutputStream(), true);
                sendReqMsg("GET", out, page.getPath(), page.getServer());
            }
            long sendRequeEnd = System.currentTimeMillis();
            InputStream inputStream = socket.getInputStream();
            // 解析请求头
            Header header = parseHeader(inputStream);
            page.setHeader(header);
            long resqFirstHeardEnd = System.currentTimeMillis();
            if (header != null && header.getStatus() != null && header.getStatus().equals("302")) {
                String location = header.getLocation();
                if (location != null && location.startsWith("//")) {
                    location = page.getProtocl() + ":" + location;
                }
                if (location != null && location.startsWith("http")) {// 重定向的地址是一个完整的URL
                    return testSpeed(location);
                } else if (location != null && location.startsWith("/")) {// 重定向地为相对路径
                    recevResponse(inputStream, header);
                    sendReqMsg("GET", out, location, page.getServer());
                    // 解析请求头
                    header = parseHeader(inputStream);
                    page.setHeader(header);
                }
            }


            byte[] buf = new byte[1024 * 200];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            double data = 0;
            long speed = 0;
            String content = "0";
            // Only a response with Content-Length is measured; chunked or close-delimited bodies
            // leave success false.
            if (header != null && header.getContentLength() != null && header.getContentLength().length() > 0) {
                content = (header.getContentLength());
                double content_length = Double.valueOf(String.valueOf(content));
                // Long.valueOf throws NumberFormatException for a non-integer length, which the
                // outer catch turns into a default result.
                result.setTotleSize(Long.valueOf(content));
                double readTotleSize = 0;
                long totleStartTime = System.currentTimeMillis();

                try {
                    while ((len = inputStream.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                        readTotleSize += len;
                        if (content_length == readTotleSize)
                            break;
                    }
                } catch (Exception e) {
                    Log.e(tag, "=====测速过程中异常断开========>" + e.toString());
                    e.printStackTrace();
                }

                data = content_length;
                long time = System.currentTimeMillis() - totleStartTime;
                // Uses the declared length, not the bytes read: 5,000,000 bytes in 2000 ms gives
                // 2,500,000 B/s, which formatTraffic shows as "2.38 MB/s".
                speed = new BigDecimal(1000 * data / time).longValue();

                result.setSpeed(formatTraffic(speed));
                result.setSuccess(true);

            }
            out.close();
            inputStream.close();
            socket.close();

            long downloadBodyEnd = System.currentTimeMillis();
            result.setEndTime(getTime(downloadBodyEnd));
            // Total time from the DNS start to after closing the sockets, stored in seconds: 3456
            // ms becomes 3.456.
            long totletime = (downloadBodyEnd - start);
            Log.e(tag, "------>" + totletime);
            result.setTotleTime((float) totletime / 1000);
            String schedule = "开始时间:" + getTime(start) + "\n";
            schedule += "结束时间:" + getTime(downloadBodyEnd) + "\n";

            schedule += "DNS解析时延 = " + (dnsParseEnd - start) + " ms\n"
                    + "建立链接时延 = " + (linkEnd - dnsParseEnd) + " ms\n"
                    + "发送请求时延 = " + (sendRequeEnd - linkEnd) + " ms\n"
                    + "首包时延 = " + (resqFirstHeardEnd - start) + " ms \n"
                    + "接收响应时延 = " + (downloadBodyEnd - resqFirstHeardEnd) + " ms\n"
                    + "文件大小 = " + formatFileSize(Double.valueOf(content)) + "\n"// Byte
                    + "平均加载速度 = " + formatTraffic(speed) + "\n";// Byte/S
            Log.e(tag, schedule);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches a page, decodes its body, and for text responses parses it with Jsoup and downloads
     * its stylesheets, scripts and images one after another. Timings are stored as strings with
     * units, and the first-screen time covers all those resource downloads.
     */
    public WebPageTestResult testHtml(String url) {
        WebPageTestResult result = new WebPageTestResult();
        result.setUrl(url);
        try {
            HtmlPage page = new HtmlPage(url);
            Log.e(tag, page.getUrl());
            long start = System.currentTimeMillis();
            result.setStartTime(getTime(start));

            InetAddress address = InetAddress.getByName(page.getServer());
            String dns = address.getHostAddress();
            Log.e(tag, "dns -->" + dns);
            page.setHost(dns);
            page.setDns(page.getServer(), address);
            long dnsParseEnd = System.currentTimeMillis();
            result.setDnsDelay((dnsParseEnd - start) + "ms");
            Socket socket = getSocket(address, page.getProtocl(), page.getPort());
            long linkEnd = System.currentTimeMillis();
            result.setConnectDelay((linkEnd - dnsParseEnd) + " ms");
            PrintWriter out = null;
            OutputStream outputStream = null;
            if (socket.isConnected()) {
                outputStream = socket.getOutputStream();
                out = new PrintWriter(outputStream, true);
                sendReqMsg("GET", out, page.getPath(), page.getServer());
            }

            long sendRequeEnd = System.currentTimeMillis();
            result.setSendRequestDelay((sendRequeEnd - linkEnd) + " ms");
            InputStream inputStream = socket.getInputStream();
            // 解析请求头
            Header header = parseHeader(inputStream);
            page.setHeader(header);
            long resqFirstHeardEnd = System.currentTimeMillis();
            result.setFirstPackageDelay((resqFirstHeardEnd - start) + " ms");
            if (header != null && header.getStatus() != null && header.getStatus().equals("302")) {
                String location = header.getLocation();
                if (location != null && location.startsWith("//")) {
                    location = page.getProtocl() + ":" + location;
                }
                if (location != null && location.startsWith("http")) {// 重定向的地址是一个完整的URL
                    return testHtml(location);
                } else if (location != null && location.startsWith("/")) {// 重定向地为相对路径
                    // The 302's body is read off first, then the new response's header replaces
                    // the 302's.
                    recevResponse(inputStream, header);
                    sendReqMsg("GET", out, location, page.getServer());
                    header = parseHeader(inputStream);
                    page.setHeader(header);
                }
            }

            // recevResponse removes chunked framing and gzip, so the page content is the decoded
            // body; it must be fully consumed here before resources are requested on the same
            // connection.
            page.setContent(recevResponse(inputStream, header));
            Log.e(tag, "响应内容-->" + page.getContent());
            long downloadBodyEnd = System.currentTimeMillis();
            result.setReceiveResponseDelay((downloadBodyEnd - resqFirstHeardEnd) + " ms");
            result.setPageOpenDelay((downloadBodyEnd - start) + " ms");
            // Any Content-Type containing "text/" is parsed as HTML, including plain text and CSS;
            // other types are saved as raw bytes.
            if (header != null && header.getContentType() != null && header.getContentType().contains("text/")) {//解析页面数据
                Document doc = Jsoup.parse(page.getContent());
                Elements link = doc.select("link");
                // Only links whose rel is "stylesheet", compared without case, are fetched; other
                // link types are skipped.
                int size = link.size();

                // link 不是所有的都对下一步抓取有用，需要过滤。
                for (int i = 0; i < size; i++) {
                    Element element = link.get(i);
                    if (element.attr("rel").equalsIgnoreCase("stylesheet")) {
                        String href = element.attr("href");
                        Log.e(tag, "Link.href=" + href);
                        downLoad(page, href, out, inputStream);
                    }

                }

                // Inline scripts have an empty src and are skipped; only external ones are
                // fetched.
                Elements script = doc.select("script");
                int scriptSize = script.size();
                for (int j = 0; j < scriptSize; j++) {
                    Element element = script.get(j);
                    String src = element.attr("src");
                    if (src != null && src.trim().length() > 0) {
                        Log.e(tag, "script.src=" + src);
                        downLoad(page, src, out, inputStream);
                    }
                }


                // An image with both src and data-src is fetched twice, once for each attribute.
                Elements img = doc.select("img");
                int imgSize = img.size();
                for (int k = 0; k < imgSize; k++) {
                    Element element = img.get(k);
                    String src = element.attr("src");
                    String dataSrc = element.attr("data-src");
                    if (src != null && src.trim().length() > 0) {
                        Log.e(tag, "img.src=" + src);
                        downLoad(page, src, out, inputStream);
                    }
                    if (dataSrc != null && dataSrc.trim().length() > 0) {
                        Log.e(tag, "img.data-src=" + dataSrc);
                        downLoad(page, dataSrc, out, inputStream);
                    }
                }

                // Elements named "pic" carry their address in their text, not in an attribute.
                Elements pic = doc.select("pic");
                int picSize = pic.size();
                for (int t = 0; t < picSize; t++) {
                    Element element = pic.get(t);
                    String str = element.text();
                    if (str != null && str.trim().length() > 0) {
                        Log.e(tag, "img.pic=" + str);
                        downLoad(page, str, out, inputStream);
                    }
                }

            } else {
                // Non-text bodies are saved as received bytes and their links are not searched.
                Log.wToFile2(page.getByteContent(), page.getFileName());
            }
            out.close();
            inputStream.close();
            socket.close();

            // Taken after every resource download, so the first-screen delay includes all of them.
            long firstScreenTime = System.currentTimeMillis();
            result.setEndTime(getTime(firstScreenTime));
            result.setFirstScreenDelay((firstScreenTime - start) + " ms");
            String schedule = url + "\n";
            schedule += "开始时间: " + getTime(start) + "\n";
            schedule += "结束时间: " + getTime(firstScreenTime) + "\n";

            schedule += "DNS解析时延 = " + (dnsParseEnd - start) + " ms\n"
                    + "建立链接时延 = " + (linkEnd - dnsParseEnd) + " ms\n"
                    + "发送请求时延 = " + (sendRequeEnd - linkEnd) + " ms\n"
                    + "接收响应时延 = " + (downloadBodyEnd - sendRequeEnd) + " ms\n"
                    + "首包时延 = " + (sendRequeEnd - start) + " ms\n"
                    + "页面打开时延 = " + (downloadBodyEnd - start) + " ms\n"
                    + "首屏时延 = " + (firstScreenTime - start) + " ms\n";

            Log.e(tag, schedule);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches one resource of a parent page and hands it to Log.wToFile2. Relative and absolute
     * paths go over the parent's open connection, which requires it still to be in sync; full URLs
     * get a new socket each. Every checked failure is logged and swallowed, so one bad resource
     * does not stop the others.
     */
    private void downLoad(HtmlPage parent, String path, PrintWriter out, InputStream inputStream) {
        //保存文件
        Log.e(tag, "原始下载地址: " + path);

        try {
            // A path that does not start with "http" and does not start with "//" is requested on
            // the parent's open connection, and a bare name is resolved against the parent page's
            // directory. A "//" path gets
            // the parent's scheme and falls through to the full-URL branch below.
            if (!path.startsWith("http")) {
                if (!path.startsWith("//")) {
                    if (!path.startsWith("/")) {
                        // A bare name is resolved against the parent's directory: parent path
                        // "/news/index.html" with "css/a.css" requests "/news/css/a.css".
                        sendReqMsg("GET", out, parentDir(parent.getPath()) + path, parent.getServer());
                        Header header = parseHeader(inputStream);
                        // The response is read completely so the next request on this connection
                        // starts at a fresh header.
                        byte[] zip = recevResponse(inputStream, header);
                        // The HtmlPage is built only to get a file name for saving.
                        HtmlPage page = new HtmlPage(path);
                        Log.e(tag, "download success !");
                        boolean flag = Log.wToFile2(zip, page.getFileName());
                        if (flag) {
                            Log.e(tag, "save success !");
                        } else {
                            Log.e(tag, "save success !");
                        }
                    } else {
                        sendReqMsg("GET", out, path, parent.getServer());
                        Header header = parseHeader(inputStream);
                        byte[] zip = recevResponse(inputStream, header);
                        HtmlPage page = new HtmlPage(path);
                        Log.e(tag, "download success !");
                        boolean flag = Log.wToFile2(zip, page.getFileName());
                        if (flag) {
                            Log.e(tag, "save success !");
                        } else {
                            Log.e(tag, "save success !");
                        }
                    }
                } else {
                    // The scheme is prefixed, so the full-URL branch below fetches it over a new
                    // socket.
                    path = parent.getProtocl() + ":" + path;
                    Log.e(tag, "url = " + path);
                }
            }
            if (path.startsWith("http")) {
                HtmlPage page = new HtmlPage(path);
                Log.e(tag, "page.getServer() = " + page.getServer());
                // Host lookups are cached on the parent, so several resources from one host
                // resolve only once.
                InetAddress dns = parent.getDns(page.getServer());
                if (dns == null) {
                    dns = InetAddress.getByName(page.getServer());
                    parent.setDns(page.getServer(), dns);
                    String dnsStr = dns.getHostAddress();
                    Log.e(tag, "dns ====-->" + dnsStr);
                }
                // A new connection per full URL, closed after one response, so each such resource
                // pays its own connect and, for https, handshake.
                Socket socket = getSocket(dns, page.getProtocl(), page.getPort());
                PrintWriter writer = null;
                if (socket.isConnected()) {
                    writer = new PrintWriter(socket.getOutputStream(), true);
                    InputStream input = socket.getInputStream();
                    sendReqMsg("GET", writer, page.getPath(), page.getServer());
                    Log.e(tag, "socket.isConnected()=" + socket.isConnected());
                    // The response is read before the stream is closed; it is saved decoded.
                    byte[] zip = recevResponse(input, parseHeader(input));
                    Log.e(tag, "download success !");
                    Log.wToFile2(zip, page.getFileName());
                }
                if (writer != null)
                    writer.close();
                socket.close();
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Strips the query and keeps everything up to and including the last slash:
     * "/a/b/page.html?x=1" gives "/a/b/". A null path or one without a slash gives "/".
     */
    private static String parentDir(String parentPath) {
        String base = parentPath == null ? "" : parentPath;
        int q = base.indexOf('?');
        if (q >= 0) {
            base = base.substring(0, q);
        }
        int slash = base.lastIndexOf('/');
        return slash >= 0 ? base.substring(0, slash + 1) : "/";
    }

    /**
     * Chooses TLS only for the exact string "https"; any other protocol gets a plain TCP socket.
     */
    private Socket getSocket(InetAddress address, String protocol, int port) throws KeyManagementException, NoSuchAlgorithmException, IOException {
        Socket socket = null;
        if ("https".equals(protocol)) {//https协议
            socket = getHttpsSocket(address, port);
        } else {
            socket = new Socket();
            // Connects to the literal IP from getHostAddress, so no second DNS lookup happens
            // here.
            SocketAddress socAddress = new InetSocketAddress(address.getHostAddress(), port);
            socket.connect(socAddress, SOCKET_TIME_OUT);
        }
        return socket;
    }

    /**
     * Opens the TCP connection first, so the connect timeout also applies to https, then layers
     * TLS over it. The handshake starts on first read or write, not here.
     */
    private Socket getHttpsSocket(InetAddress address, int port) throws IOException, NoSuchAlgorithmException, KeyManagementException {

        SSLContext context = SSLContext.getInstance("SSL");
        // Null arguments make SSLContext use the default key managers, trust managers and random
        // source.
        context.init(null, null, null);
        InetSocketAddress socAddress = new InetSocketAddress(address, port);
        Socket plain = new Socket();
        plain.connect(socAddress, SOCKET_TIME_OUT);
        // autoClose is true, so closing the SSL socket also closes the underlying plain socket.
        // The host name given here is the one the certificate is checked against.
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(plain, socAddress.getHostString(), port, true);
        SSLParameters params = socket.getSSLParameters();
        // With the "HTTPS" algorithm the handshake fails if the server certificate does not match
        // the host name.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(params);
        return socket;
    }

    /**
     * Writes one request with a fixed header set and flushes it. The body reader decodes only
     * gzip, even though deflate is also offered.
     */
    private void sendReqMsg(String mathed, PrintWriter out, String path, String serverName) {
        Log.e(tag, "mathed=" + mathed + "   path=" + path + "   domain=" + serverName);
        // keep-alive is required: redirects to a path and relative resources send their next
        // request on this same connection.
        out.println("GET " + path + " HTTP/1.1\r\n"
                + "Host: " + serverName + "\r\n"
                + "Accept: text/html,text/css,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8,alipay/un;q=0.1\r\n"
                + "Accept-Encoding: gzip,deflate\r\n"
                + "Accept-Language: zh-CN,en-US;q=0.8\r\n"
                + "Cache-Control: no-cache\r\n"
                + "Connection: keep-alive\r\n"
                + "User-Agent: Mozilla/5.0(Linux;Android 7.0; MHA-AL00 Build/HUAWEIMHA-AL100) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30\r\n"
                + "\r\n");
        out.flush();
    }

    /**
     * Reads one byte at a time so it stops exactly after the blank line that ends the header,
     * leaving the body's first byte as the next one in the stream.
     */
    private Header parseHeader(InputStream inputStream) throws IOException {
        int len = 0;
        ByteArrayOutputStream title = new ByteArrayOutputStream();
        List<String> titles = new ArrayList<String>();
        //第一行请求协议状态
        while ((len = inputStream.read()) != -1) {
            title.write(len);
            if ('\n' == (len)) {
                String li = new String(title.toByteArray());
                Log.e(tag, "titles.size = " + titles.size() + "   Header---->" + li.trim());
                titles.add(li);
                title.reset();
                // The size check keeps a blank line before the status line from ending the header
                // early; if the stream ends first, whatever lines were collected are parsed.
                if (titles.size() >= 2 && li.equals("\r\n")) {
                    Log.e(tag, "Header 读取结束");
                    break;
                }
            }
        }
        return parseHeader(titles);
    }

    /**
     * Turns raw header lines into a Header; an empty or null list gives null, which every caller
     * checks before use.
     */
    private Header parseHeader(List<String> headers) {
        Header header = null;
        if (headers != null && headers.size() > 0) {
            header = new Header();
            String title = headers.get(0);
            if (title != null && title.trim().length() > 0) {
                // "HTTP/1.1 302 Found" gives protocol "HTTP/1.1" and status "302"; a status line
                // with fewer than two words sets neither.
                String t[] = title.split(" ");
                if (t != null && t.length >= 2) {
                    header.setHeader("protocol", t[0].trim());
                    header.setHeader("status", t[1].trim());
                }
            }
            // Removes the status line from the caller's list as well.
            headers.remove(0);//删除第一行
            for (String head : headers) {
                if (!head.equals("") && !head.equals("\r\n") && head.contains(":")) {
                    String key = head.substring(0, (head.indexOf(":")));
                    String v = head.substring(head.indexOf(":") + 1);
                    header.setHeader(key.trim(), v.trim());
                }
            }
        }
        return header;
    }

    /**
     * 读响应信息
     *
     * @param inputStream
     * @param header
     * @return
     * @throws IOException
     */
    private byte[] recevResponse(InputStream inputStream, Header header) throws IOException {
        //请求响应内容
        byte[] buf = new byte[1024 * 200];
        // Reads one body after parseHeader has consumed the header. The framing is chosen from the
        // header: chunked, then Content-Length, and otherwise a single line. gzip is undone last,
        // after any chunked framing is removed.
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A null header is treated as having no encodings, so the body falls to the no-length
        // branch.
        String Transfer_Encoding = header == null ? "" : header.getTransferEncoding(); // 响应方式
        String Content_Encoding = header == null ? "" : header.getContentEncoding();
        Log.e(tag, "Transfer-Encoding---->" + Transfer_Encoding);
        Log.e(tag, "Content-Encoding----->" + Content_Encoding);

        // Chunked bodies go through the chunk parser, with or without gzip.
        if (Transfer_Encoding != null && "chunked".equals(Transfer_Encoding)) {
            // The chunk parser builds a new buffer, which replaces the empty one made above.
            bos = parseChunk(inputStream);

        } else {
            // 读取提方式数据 Content-Length
            String content = header == null ? null : header.getContentLength();

            if (content != null && content.length() > 0) {
                // Integer.valueOf throws NumberFormatException for a non-numeric length or one
                // beyond int range.
                int content_length = Integer.valueOf(String.valueOf(content));
                int readTotleSize = 0;
                if (content_length > 0) {
                    // Reading stops once exactly the declared length has arrived, so the stream is
                    // not read until the server closes it.
                    while ((len = inputStream.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                        readTotleSize += len;
                        if (content_length == readTotleSize) {
                            break;
                        }
                    }
                }
            } else {
                //Transfer-Encoding: chunked 方式数据接收
                int b = inputStream.read();
                Log.e(tag, "------aa=" + b);
                while ((len = inputStream.read()) != -1) {
                    bos.write(len);
                    if ('\n' == (len)) {
                        break;
                    }
                }
            }
        }

        byte[] bt = bos.toByteArray();
        // Case-sensitive match on "gzip"; other content encodings are returned as received.
        if ("gzip".equals(Content_Encoding)) {// 解压缩
            bt = ungzip(bt);

        }
        return bt;
    }

    /**
     * Transfer-Encoding: chunked 结构的解析
     *
     * @param input
     * @return
     */
    private ByteArrayOutputStream parseChunk(InputStream input) {
        // Catches any failure from the recursive parser. Because that parser writes into this same
        // buffer, the chunks read before the failure are still returned.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos = parseChunk(bos, input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos;
    }

    /**
     * Reads one size line, copies that many bytes into bos, then calls itself for the next line.
     * The empty line after each chunk's data also costs one call, so the stack depth grows with
     * the number of chunks.
     */
    public ByteArrayOutputStream parseChunk(ByteArrayOutputStream bos, InputStream inputStream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int len = 0;
        // Carriage returns are skipped and a line feed ends the size line; other bytes form the
        // hex size.
        while ((len = inputStream.read()) != -1) {//读取数据长度
            if (13 == (len)) {// \r
                continue;
            } else if (10 == (len)) {// \n
                break;
            }
            bo.write(len);
        }
        // End of stream before a line feed returns the data collected so far.
        if (len == -1) {// 流已结束
            return bos;
        }
        //到这是换行


        if (!"".equals(new String(bo.toByteArray()).trim())) {
            // The size is parsed as hexadecimal, so "1a" means 26 bytes; a size line with
            // extensions after the digits fails to parse and raises NumberFormatException.
            int max_length = Integer.parseInt(new String(bo.toByteArray()).trim(), 16);
            if (max_length == 0) {
                return bos;
            } else {
                // Chunk data is copied one byte at a time so the stream is left exactly at the
                // line that follows the chunk.
                for (int point = 0; point < max_length; point++) {
                    bos.write(inputStream.read());
                }
                new String(bos.toByteArray());
            }

        }
        //下一块读取
        bos = parseChunk(bos, inputStream);
        return bos;
    }

    // 解压缩
    public byte[] ungzip(byte[] bys) throws IOException {
        // Decompresses the whole gzip stream into memory 1 KB at a time; bytes that are not gzip
        // make GZIPInputStream throw an IOException.
        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(bys));
        BufferedInputStream in = new BufferedInputStream(gis);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] datas = new byte[1024];
        int count = 0;
        while ((count = in.read(datas)) != -1) {
            bos.write(datas, 0, count);
        }
        return bos.toByteArray();
    }

    public static String getTime(long time) {
        // Formats to millisecond precision in the default time zone; a new formatter per call
        // means none is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        return sdf.format(new Date(time));
    }


}
