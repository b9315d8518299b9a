/*
 * Groups static helpers for the monitor package: string encryption through the native JNI layer,
 * matching network connections to app packages, package queries, asset copying, cleanup of stale
 * processes and stepping a timestamp back. getProcessConnections joins two sources keyed by the
 * same numeric user id string. getUserProcessPorts parses ps output into id-to-package names, and
 * getTcpUdpConnections parses /proc/net tables into id-to-remote-IPv4 lists. Most helpers log and
 * swallow failures and return an empty string or null instead of throwing, so callers must check
 * results. killStaleProcesses relies on readFileText and ShellCommands to read pid files and run
 * shell commands.
 */
package com.evtatix.inesdk.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;

import com.evtatix.inesdk.JNI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetUtils {

    private static String TAG = "Utils";

    /**
     * Returns an empty string when the native call throws, including when the native library is
     * not linked (UnsatisfiedLinkError), so callers cannot tell a failure from an empty result;
     * decrypt follows the same rule.
     */
    public static String encrypt(String msg, boolean isNittyGritty) {

        String config = "";

        try
        {
            config = JNI.getInstance().getEncrypt(msg, isNittyGritty);
        }
        catch (Exception e)
        {
            Logger.errorLog(TAG, e.toString());
        }
        catch (UnsatisfiedLinkError e)
        {
            Logger.errorLog(TAG, e.toString());
        }

        return config;
    }

    public static String decrypt(String msg, boolean isNittyGritty) {

        String config = "";

        try
        {
            config = JNI.getInstance().getDecrypt(msg, isNittyGritty);
        }
        catch (Exception e)
        {
            Logger.errorLog(TAG, e.toString());
        }
        catch (UnsatisfiedLinkError e)
        {
            Logger.errorLog(TAG, e.toString());
        }

        return config;
    }

    /**
     * The result maps each package name to the remote addresses opened under its id. Returns null
     * rather than an empty map when either source failed, when either is empty, or when no id
     * appears in both. If two ids map to the same package name, whichever is iterated later
     * replaces the earlier list.
     */
    public static Map<String, List<String>> getProcessConnections()
    {
        Map<String, String> processList = getUserProcessPorts();

        Map<String, List<String>> portList = getTcpUdpConnections();

        Map<String, List<String>> processConnection= new HashMap<>();

        if ( (null == processList) || (null == portList) )
        {
            return null;
        }

        if ( (processList.size() <= 0) || (portList.size() <= 0) )
        {
            return null;
        }

        Iterator<String> processIter = processList.keySet().iterator();
        while (processIter.hasNext())
        {
            String key = processIter.next ();
            String processKey = processList.get(key);
            if (portList.containsKey(key)) {
                processConnection.put(processKey, portList.get(key));
            }
        }

        if (processConnection.size() > 0)
        {
            return processConnection;
        }
        else
        {

            return null;
        }
    }

    /**
     * Maps package name to display label for each package the manager reports. The
     * GET_UNINSTALLED_PACKAGES flag also includes packages that were removed but whose data was
     * kept. Returns an empty map if there is no PackageManager.
     */
    public static Map<String,String> getInstalledAppLabels(Context context)
    {


        Map<String,String> result = new HashMap<>();

        PackageManager props = context.getPackageManager();

        if (null == props)
        {
            return result;
        }

        List<PackageInfo> plist =  props.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (PackageInfo packInfo : plist)
        {
            ApplicationInfo info = packInfo.applicationInfo;
            CharSequence label = info.loadLabel(props);
            result.put(packInfo.packageName, label.toString());
        }

        return result;

    }

    /**
     * Copies each entry listed under the asset directory filePath, or under the asset root when
     * filePath is empty, into AppPaths.basePath. One exception, such as an entry that is itself a
     * directory, ends the whole loop through the shared catch, so later files are not copied.
     */
    static public void copyAssets2(Context context, String filePath){
        try {
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(filePath);
            if (files != null) {
                for (String file : files) {
                    InputStream inputStream;
                    if (filePath.length() > 0){
                        inputStream = assetManager.open(filePath + "/" + file);
                    }
                    else
                    {
                        inputStream = assetManager.open(file);
                    }
                    // Files are written flat into AppPaths.basePath under their bare name, whatever
                    // subdirectory they came from.
                    OutputStream outputStream = new FileOutputStream(AppPaths.basePath + file);

                    copyStream(inputStream, outputStream);
                    inputStream.close();

                    outputStream.flush();
                    outputStream.close();
                }
            }
            else
            {
                Logger.infoLog(TAG, "资源目录为空了！");
            }
        } catch (Exception e) {
            Logger.errorLog(TAG, "copyAssets() exception !");
        }
    }
    /**
     * 从输入流读到输出流
     *
     * @param in  InputStream
     * @param out OutputStream
     */
    private static void copyStream(InputStream in, OutputStream out) {
        // Copies in 1024-byte chunks until end of stream. An IOException is only logged at info
        // level, so the caller gets no signal that the copy was partial.
        byte[] buffer = new byte[1024];
        int result;
        int count = 0;
        try {
            while ((result = in.read(buffer)) != -1) {
                count += result;
                out.write(buffer, 0, result);
            }
            Logger.infoLog(TAG, "copyFile() success!");
        } catch (IOException e) {
            Logger.infoLog(TAG, "copyFile() exception!");
        }
    }



    /*
        设备型号
     */
    public static String getDeviceInfo(Context context) {
        // Builds a single line of manufacturer, model and OS version from DeviceInfo, each behind
        // a Chinese label and joined by commas.
        String deviceType = "";
        deviceType += "生产商" + ":" + DeviceInfo.getManufacturer();
        deviceType += ", 型号" + ":" + DeviceInfo.getModel();
        deviceType += ", 系统版本" + ":" + DeviceInfo.getOsVersion(context);
        return deviceType;
    }

    /**
     * Returns false for names that contain any listed vendor or platform prefix anywhere in the
     * string, or that have no dot at all. com.android.browser is tested first as an exact match
     * because it would otherwise fall under the com.android rule. For example, com.example.app
     * gives true and com.miui.home gives false. A null name throws.
     */
    public static boolean isThirdPartyPackage(String packageName)
    {
        if (packageName.equals("com.android.browser"))
        {
            return true;
        }
        else if (packageName.contains("com.android")
            || packageName.contains("com.google.android")
            || packageName.contains("com.sec")
            || packageName.contains("com.samsung")
            || packageName.contains("com.miui")
            || packageName.contains("com.xiaomi")
            || packageName.contains("com.qualcomm")
            || packageName.contains("com.huawei")
            || packageName.contains("com.meizu")
            || !packageName.contains(".")
            || packageName.contains("cn.nubia")
                || packageName.contains("com.nubia"))
        {
            return false;
        }
        else
        {
            return  true;
        }
    }

    /**
     * Builds one text line for each service in the installed packages that requires
     * android.permission.BIND_VPN_SERVICE: app label, package name and permission, separated by
     * spaces. Each package is queried again with both permission and service flags because the
     * first listing asked only for permissions. Packages with no requested permissions or no
     * services are skipped. A NameNotFoundException stops the scan, but the lines gathered so far
     * are still returned; an empty string means none were found.
     */
    public static String getVpnServices(Context context) {


        String vpnCapableAppList = "";
        try {
            PackageManager packageManager = context.getPackageManager();

            if (null == packageManager)
            {
                return vpnCapableAppList;
            }

            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            if (null == packageInfos)
            {
                return vpnCapableAppList;
            }

            if (packageInfos.size() <= 0)
            {
                return vpnCapableAppList;
            }

            for (PackageInfo packageInfo : packageInfos)
            {

                ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                PackageInfo packageInfoTmp = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);

                String[] appPermissions = packageInfoTmp.requestedPermissions;
                if  (null == appPermissions)
                {
                    continue;
                }

                if (appPermissions.length <= 0)
                {
                    continue;
                }

                ServiceInfo[] serviceInfo = packageInfoTmp.services;
                if  (null == serviceInfo)
                {
                    continue;
                }

                if (serviceInfo.length <= 0)
                {
                    continue;
                }

                for (int i=0; i<serviceInfo.length; i++)
                {
                    if  (null == serviceInfo[i].permission)
                    {
                        continue;
                    }

                    if (serviceInfo[i].permission.equals("android.permission.BIND_VPN_SERVICE"))
                    {
                        vpnCapableAppList = vpnCapableAppList + applicationInfo.loadLabel(packageManager).toString()
                                + "  " + serviceInfo[i].packageName+"   "
                                + serviceInfo[i].permission + "\n";
                    }
                }
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return vpnCapableAppList;
    }

    /**
     * Runs ps and keeps only rows whose user name starts with u0_a, mapping a five-digit id string
     * to the package part of the last column. Returns null if running or reading ps throws.
     */
    public static Map<String, String> getUserProcessPorts()
    {
        try {
            Runtime runTime = Runtime.getRuntime();
            String appCmd = "ps";
            Process appProcess = runTime.exec(appCmd);
            InputStream appInputStream = appProcess.getInputStream();

            BufferedReader appBufferReader = new BufferedReader(new InputStreamReader(appInputStream));

            String appLine;

            Map<String, String> appProcessList= new HashMap<>();

            while ((appLine = appBufferReader.readLine()) != null)
            {
                if (appLine.startsWith("u0_a"))
                {
                    // The first column is the user name. The digits after its 'a' are left-padded
                    // to five digits with a leading 1, so u0_a57 becomes 10057 and u0_a123 becomes
                    // 10123, while five or more digits are kept as they are.
                    String processID = appLine.substring(0, appLine.indexOf(" "));

                    String processPortString = processID.substring(processID.indexOf("a") + 1);

                    if (processPortString.length() == 4)
                    {
                        processPortString = "1" + processPortString;
                    }
                    else if (processPortString.length() == 3)
                    {
                        processPortString = "10" + processPortString;
                    }
                    else if (processPortString.length() == 2)
                    {
                        processPortString = "100" + processPortString;
                    }
                    else if (processPortString.length() == 1)
                    {
                        processPortString = "1000" + processPortString;
                    }

                    // The last space-separated token is the process name. Names that start with a
                    // slash or lack a dot are skipped, and anything from the first colon (or,
                    // failing that, the first slash) onward is cut, so com.example.app:remote is
                    // stored as com.example.app. A later row with the same id overwrites the
                    // earlier name.
                    int index = appLine.lastIndexOf(" ");
                    if(index > 0){
                        String processName = appLine.substring(index + 1);

                        if (processName.startsWith("/"))
                        {
                            continue;
                        }
                        else if (!processName.contains("."))
                        {
                            continue;
                        }
                        else if ((processName.contains(":")))
                        {
                            processName = processName.substring(0, processName.indexOf(":"));
                        }
                        else if (processName.contains("/"))
                        {
                            processName = processName.substring(0, processName.indexOf("/"));
                        }


                        appProcessList.put(processPortString, processName);
                    }
                }
            }

            return appProcessList;

        } catch (Exception e) {
            Logger.errorLog(TAG, e.toString());
        }



        return null;
    }

    /**
     * Reads /proc/net/tcp6, /proc/net/tcp and /proc/net/udp through cat and maps each id column
     * value to the distinct remote IPv4 addresses seen for it across all three tables. Returns
     * null when nothing was collected or when any step throws, and partial results are then
     * discarded.
     */
    public static Map<String, List<String>> getTcpUdpConnections()
    {
        try {

            Map<String, List<String>> tcpAndUdpList = new HashMap<String, List<String>>();

            for (int index=0; index<3; index++)
            {

                String cmd = "";
                if (index == 0){
                    cmd = "cat /proc/net/tcp6";
                }
                else if(index == 1)
                {
                    cmd = "cat /proc/net/tcp";
                }
                else
                {
                    cmd = "cat /proc/net/udp";
                }

                Runtime runTime = Runtime.getRuntime();

                Process appProcess = runTime.exec(cmd);
                InputStream appInputStream = appProcess.getInputStream();
                BufferedReader appBufferReader = new BufferedReader(new InputStreamReader(appInputStream));

                String appLine;

                while ((appLine = appBufferReader.readLine()) != null)
                {
                    appLine = appLine.trim();
                    // After trimming, data rows start with their slot number, which excludes the
                    // header line.
                    if (appLine.startsWith("0") || appLine.startsWith("1") || appLine.startsWith("2")
                            || appLine.startsWith("3") || appLine.startsWith("4") || appLine.startsWith("5")
                            || appLine.startsWith("6") || appLine.startsWith("7") || appLine.startsWith("8")
                            || appLine.startsWith("9"))
                    {
                        // Splitting on single spaces keeps empty strings where columns are padded
                        // with several spaces, which is why the id is searched for across several
                        // indexes below. Index 2 is the remote address column.
                        String[] connStatList = appLine.split(" ");

                        String ip = extractIpFromAddress(connStatList[2]);

                        // Rows with an all-zero remote address, such as listening sockets, have no
                        // peer and are skipped.
                        if (ip.equals("0.0.0.0")) {
                            continue;
                        }

                        // The first non-empty token among indexes 7 to 11 is the column after the
                        // retransmit count, which in these tables is the owning uid. It is kept
                        // under the name callerPid and matches the keys built by
                        // getUserProcessPorts.
                        String callerPid = null;
                        if (connStatList[7].length() > 0)
                        {
                            callerPid = connStatList[7];
                        }
                        else if (connStatList[8].length() > 0)
                        {
                            callerPid = connStatList[8];
                        }
                        else if (connStatList[9].length() > 0)
                        {
                            callerPid = connStatList[9];
                        }
                        else if (connStatList[10].length() > 0)
                        {
                            callerPid = connStatList[10];
                        }
                        else if (connStatList[11].length() > 0)
                        {
                            callerPid = connStatList[11];
                        }

                        if (callerPid == null)
                        {
                            continue;
                        }
                        else
                        {
                            // Each id keeps a list of distinct addresses in first-seen order.
                            if(tcpAndUdpList.containsKey(callerPid))
                            {
                                List<String> ls = tcpAndUdpList.get(callerPid);

                                if(!ls.contains(ip))
                                {
                                    ls.add(ip);
                                }
                            }
                            else
                            {
                                List<String> ls = new ArrayList<String>();
                                ls.add(ip);
                                tcpAndUdpList.put(callerPid, ls);
                            }
                        }
                    }
                }

            }

            if (tcpAndUdpList.size() > 0)
            {
                return tcpAndUdpList;
            }
            return null;

        } catch (Exception e) {
            Logger.errorLog(TAG, e.toString());

            return null;
        }
    }



    /**
     * Takes the address part before the colon and keeps its last eight hex digits, so a tcp6 entry
     * for an IPv4-mapped address reduces to the same IPv4 form as a tcp entry.
     */
    public static String extractIpFromAddress(String str){
        String[] sa = str.split(":");

        sa[0] = sa[0].substring(sa[0].length()-8);

        return NetUtils.hexToIpv4(sa[0]);
    }

    // /proc/net 中的地址为小端序，按字节倒序组成点分形式
    private static String hexToIpv4(String hexStr){
        // Parses four two-digit hex bytes and prints them last to first: for 0100007F the bytes
        // are 1, 0, 0 and 127, giving 127.0.0.1.
        int first = Integer.parseInt(hexStr.substring(0,2),16);
        int second = Integer.parseInt(hexStr.substring(2,4),16);
        int third = Integer.parseInt(hexStr.substring(4,6),16);
        return Integer.parseInt(hexStr.substring(6,8),16) + "." + third + "." + second + "." + first;
    }
    /**
     * Returns the first resolved address as text, or null when the name cannot be resolved. The
     * lookup may block on the network.
     */
    public static String resolveDomain(String domain) {


        String ip = null;
        try {
            ip = InetAddress.getByName(domain).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Logger.errorLog(TAG, "domainResolve ===> " + e.toString());
        }

        return ip;
    }

    /**
     * Returns at most the first 1024 bytes, taken from a single read call and decoded with the
     * platform default charset. Returns null when the file is missing, empty or unreadable. The
     * text is not trimmed, so a trailing newline is kept.
     */
    public static String readFileText(String filename)
    {
        String res = null;
        File file = new File(filename);

        if (file.exists()){

            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buf = new byte[1024];

                int n = fis.read(buf);
                if (n != -1) // 有数据读取
                {
                    byte[] resTmp = new byte[n];

                    int i = 0;
                    for (i=0; i<n; i++)
                    {
                        resTmp[i] = buf[i];
                    }

                    res = new String(resTmp);
                }
                else
                {
                    fis.close();
                }
            }
            catch (FileNotFoundException e) {

            }
            catch (IOException e) {

            }

        }
        else
        {
            Logger.infoLog(TAG, "文件不存在");
        }

        return res;
    }

    /**
     * Cleans up after earlier runs for five fixed server names. It first makes their nat and vpn
     * pid files world-readable through a shell chmod. It then reads each pid and kills it both
     * with android.os.Process.killProcess and by queuing kill -9, and finally queues removal of
     * the pid and conf files. The chmod batch runs before the reads; all kill and rm commands run
     * together in a second batch at the end.
     */
    public static void killStaleProcesses()
    {
        ArrayList<String> cmdList = new ArrayList<>();
        String[] servers = {"ine-lol", "ine-tul", "ine-pdd", "ine-res", "ine-tus"};

        for (String mchServer : servers) {
            cmdList.add(String.format(Locale.ENGLISH,
                    "chmod 666 %s%s-nat.pid", AppPaths.basePath, mchServer));
            cmdList.add(String.format(Locale.ENGLISH,
                    "chmod 666 %s%s-vpn.pid", AppPaths.basePath, mchServer));
        }
        Logger.infoLog(TAG, "Console.runCommand()被执行");
        ShellCommands.runCommands(cmdList.toArray(new String[0]));
        cmdList.clear();
        for (String mchServer : servers) {
            try {

                String natPidStr = readFileText(AppPaths.basePath + mchServer + "-nat.pid");
                Logger.errorLog(TAG, AppPaths.basePath + mchServer + "-nat.pid" + "  文件读到的内容："  + natPidStr);

                String vpnPidStr = readFileText(AppPaths.basePath + mchServer + "-vpn.pid");
                Logger.errorLog(TAG, AppPaths.basePath + mchServer + "-nat.pid" + "  文件读到的内容："  + vpnPidStr);

                if (null != natPidStr) {
                    // A pid file containing a trailing newline makes valueOf throw. That is caught
                    // here, and the vpn pid and the remaining servers are still processed.
                    try {
                        int pid = Integer.valueOf(natPidStr);
                        cmdList.add(String.format(Locale.ENGLISH, "kill -9 %d", pid));
                        android.os.Process.killProcess(pid);
                    } catch (Exception e) {
                        Logger.errorLog(TAG, "crashRecovery() exception!" + e.toString());
                        e.printStackTrace();
                    }
                }

                // A vpn pid that fails to parse falls to the outer catch. The file-removal
                // commands below sit outside that try, so they are still queued for this server.
                if (null != vpnPidStr) {
                    int pid = Integer.valueOf(vpnPidStr);
                    cmdList.add(String.format(Locale.ENGLISH, "kill -9 %d", pid));
                    android.os.Process.killProcess(pid);
                }
            } catch (Exception e) {
                Logger.errorLog(TAG, "crashRecovery() exception!" + e.toString());
                e.printStackTrace();
            }
            cmdList.add(String.format(Locale.ENGLISH, "rm -f %s%s-nat.pid",
                    AppPaths.basePath, mchServer));
            cmdList.add(String.format(Locale.ENGLISH, "rm -f %s%s-nat.conf",
                    AppPaths.basePath, mchServer));
            cmdList.add(String.format(Locale.ENGLISH, "rm -f %s%s-vpn.pid",
                    AppPaths.basePath, mchServer));
            cmdList.add(String.format(Locale.ENGLISH, "rm -f %s%s-vpn.conf",
                    AppPaths.basePath, mchServer));

        }
        for (String key : cmdList) {
            Logger.errorLog(TAG, "key = " + key);
        }
        Logger.errorLog(TAG, "---------------------移除之前的文件----------------------------");
        ShellCommands.runCommands(cmdList.toArray(new String[0]));
    }

    /**
     * Steps a dash-separated timestamp back by one unit of its last two-digit field. The offsets
     * it uses fit a four-digit year followed by three dashed two-digit fields: year at 0-3, month
     * at 5-6 and a further field at 8-9. When the last field drops below 0, it becomes 23 and the
     * field at 8-9 drops by one. When that field reaches 0, the result ends in the previous
     * month's last day and 23, with February given 29 days in years divisible by 4.
     */
    public static String previousTimestamp(String dateStr){

        Integer currMinute = Integer.valueOf(dateStr.substring(dateStr.length() - 2));

        String partialTimeTmp = dateStr.substring(0, dateStr.length() - 2);



        int previousMinute = currMinute - 1;
        // For example, with 00 at the end and 05 at positions 8-9, the result is the first eight
        // characters followed by 04-23.
        if (previousMinute == -1)
        {
            // 上一个小时的23分钟
            partialTimeTmp = dateStr.substring(0, 8);
            Integer currHour = Integer.valueOf(dateStr.substring(8, 10));

            int previousHour = currHour - 1;

            if (previousHour == 0)
            {
                // 上一个月的最后一天的23时
                partialTimeTmp = dateStr.substring(0, 5);
                Integer currMonth = Integer.valueOf(dateStr.substring(5, 7));

                int previousMonth  = currMonth - 1;

                // Months 1, 3, 5, 7, 8, 10 and 12 take day 31, and the month number is zero-padded
                // below 10.
                if ((previousMonth == 1) || (previousMonth == 3) || (previousMonth == 5) ||
                        (previousMonth == 7) || (previousMonth == 8) || (previousMonth == 10) ||
                        (previousMonth == 12) )
                {
                    // 大月-1 31号
                    if (previousMonth < 10 )
                    {
                        partialTimeTmp = partialTimeTmp + "0" + previousMonth + "-31-23";
                    }
                    else
                    {
                        partialTimeTmp = partialTimeTmp + previousMonth + "-31-23";
                    }
                }
                else if (previousMonth == 2)
                {
                    int year = Integer.valueOf(dateStr.substring(0, 4));

                    if (year % 4 == 0)
                    {
                        if (previousMonth < 10)
                        {
                            partialTimeTmp = partialTimeTmp + "0" + previousMonth + "-29-23";
                        }
                        else
                        {
                            partialTimeTmp = partialTimeTmp + previousMonth + "-29-23";
                        }
                    }
                    else
                    {
                        if (previousMonth < 10)
                        {
                            partialTimeTmp = partialTimeTmp + "0" + previousMonth + "-28-23";
                        }
                        else
                        {
                            partialTimeTmp = partialTimeTmp + previousMonth + "-28-23";
                        }
                    }
                }
                else if ((previousMonth == 4) || (previousMonth == 6) ||
                        (previousMonth == 9) || (previousMonth == 11))
                {
                    // 小月-1 30日
                    if (previousMonth < 10)
                    {
                        partialTimeTmp = partialTimeTmp + "0" + previousMonth + "-30-23";
                    }
                    else
                    {
                        partialTimeTmp = partialTimeTmp + previousMonth + "-30-23";
                    }
                }
                else
                {
                    // A month field of 01 lands here and rolls to December 31, hour 23, of the
                    // previous year.
                    int year = Integer.valueOf(dateStr.substring(0, 4));
                    // 上一年的12-31 23
                    partialTimeTmp = "" + (year - 1) + "-12-31-23";
                }
            }
            else
            {
                if (previousHour < 10)
                {

                    partialTimeTmp = partialTimeTmp + "0" + previousHour + "-23";
                }
                else
                {
                    partialTimeTmp = partialTimeTmp + previousHour + "-23";
                }
            }
        }
        else
        {
            // For example, a last field of 10 yields 09 and 37 yields 36; the rest of the string
            // is kept as it is.
            if (previousMinute < 10)
            {

                partialTimeTmp = partialTimeTmp + "0" + previousMinute;
            }
            else
            {
                partialTimeTmp = partialTimeTmp + previousMinute;
            }

        }

        return partialTimeTmp;
    }
}
