/*
 * Runs the VPN side of the SDK. start2 reports state 1, points AppPaths.basePath at the app data
 * directory, starts a ProtectSocketServer, and then either opens StartVPN to get user consent or
 * calls startCore. startCore starts three helper processes, builds the VPN interface in
 * establishVpn, starts a tunnel process and passes the interface descriptor on through INE.sendfd.
 * shutdown undoes this: it stops the socket server, closes the interface, kills the processes and
 * moves connectState through 3 to 4. The processes and the interface are kept in fields so that
 * shutdown can reach what startCore created.
 */
package com.evtatix.inesdk;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.evtatix.inesdk.monitor.ConfigFiles;
import com.evtatix.inesdk.monitor.AppPaths;
import com.evtatix.inesdk.monitor.Logger;
import com.evtatix.inesdk.monitor.NetUtils;
import com.evtatix.inesdk.monitor.Prefs;
import com.evtatix.inesdk.monitor.ServiceActions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class INEService extends BaseService {
    private String tag = "INEService";
    /**
     * VPN interface set by establishVpn; shutdown closes it and sets it back to null.
     */
    private ParcelFileDescriptor conn;
    private ProtectSocketServer runner;
    /**
     * Each process is non-null from its start until killProcesses2 destroys it and clears the
     * field.
     */
    private Process ine_lol,ine_pdd,ine_tus;
    private Process ine_tul;
    /**
     * Passed to Builder.setMtu and as the last format argument of the tunnel command.
     */
    private int mtu = 1500;
    /**
     * Used as a format pattern: formatting it with "1" gives the interface address in
     * establishVpn, and formatting it with "2" gives the address handed to the tunnel.
     */
    private String ipv4 = "";
    private  String ipv6 = "";

    /**
     * Builds an ongoing notification whose tap reopens the named activity with
     * FLAG_ACTIVITY_CLEAR_TOP, then moves the service to the foreground under id 1. start2 catches
     * any exception from here, so a failed notification does not undo a working connection.
     */
    private void showForegroundNotification(int iconResId,String mainActivityName,String title,String msg){
        Intent resultIntent = new Intent().setComponent(new ComponentName(this, mainActivityName));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent result = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(iconResId)
                .setContentIntent(result).setWhen(System.currentTimeMillis()).setOngoing(true).build();

        // FLAG_FOREGROUND_SERVICE
        notification.flags = 0x00000040;
        startForeground(1, notification);
    }
    //执行命令行  收发数据
    private boolean execTunnel(int fd){
        String ruleURL = String.format(Locale.ENGLISH, this.ipv4, "2");
        String str = String
                .format(Locale.ENGLISH,
                        AppPaths.basePath
                                + NetUtils.decrypt(ConfigFiles.encryptedArgs, false),
                        ruleURL,
                        config.mtu, fd, this.mtu);
        // config.notifyEnabled is the IPv6 switch here, just as it is in establishVpn and
        // startDnsProcess.
        boolean ipv6=config.notifyEnabled;
        if (ipv6) {
            ruleURL = String.format(Locale.ENGLISH, this.ipv6, "2");
            str += "" + ruleURL;
        }
        if(config.proxyEnabled){
            str += " --enable-udprelay";
        }else{
            ruleURL = String.format(Locale.ENGLISH, this.ipv4, "1");
            str += String.format(Locale.ENGLISH, "", ruleURL);
        }

        // Smart routing is turned on only together with an expiry taken from config.timeout.
        if(config.logEnabled){
            Logger.errorLog(tag, "开启智能寻路模式 " + config.timeout);
            str += " --smartroute";
            str += " --smartexpire " + config.timeout;
        }else{
            Logger.errorLog(tag, "关闭智能寻路模式");
        }
        if(config.ipv6Enabled){
            str += " --dnsovertcp";
        }
        if(config.autoReconnect){
            str += " --udpovertcp";
        }
        str += "";
        str += AppPaths.basePath;
        boolean result = false;
        try {
            ine_tus =  new ProcessBuilder()
                    .command(str.split(" "))
                    .redirectErrorStream(true)
                    .start();
            Logger.errorLog(tag, "ine_tus start success!");
            result = true;
        } catch (IOException e) {
            Logger.errorLog(tag, e.toString() + "");
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public void prepareService() {
        stopSelf();
    }

    @Override
    public void start2(Config config,int iconResId,String mainActivityName,String title,String msg) {
        //告诉正在启动
        connectState = 1;
        broadcastCode(1, null);
        JNI.getInstance().verified(getApplicationContext());

        // basePath has to be set before super.start2 and ProtectSocketServer, because both receive
        // it.
        AppPaths.basePath = getApplicationInfo().dataDir;
        // The trailing slash lets later code build file paths as basePath plus a name.
        if (!AppPaths.basePath.endsWith("/")) {
            AppPaths.basePath += "/";
        }
        super.start2(config,iconResId,mainActivityName,title,msg);
      //启动vpn连接的线程
        runner = new ProtectSocketServer(this,AppPaths.basePath);
        runner.start();

        // A non-null intent means the user has not yet approved this app as a VPN. A service has
        // no task of its own, so the activity needs FLAG_ACTIVITY_NEW_TASK.
        if (VpnService.prepare(this) != null) {
            Logger.errorLog(tag, "VpnService.prepare(this) != null");
            Intent intent = new Intent(this, StartVPN.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } else if (config != null){
            if(startCore()){
                connectState = 2;
                //配置完成
                broadcastCode(2,null);
                try {
                    showForegroundNotification(iconResId,mainActivityName,title,msg);
                } catch (Exception e) {
                    Logger.errorLog(tag, "startForeground--->" + e.toString());
                }
            }else{
                shutdown(false);
            }
        }
    }

    @Override
    public void shutdown(boolean ed) {
        Logger.errorLog(tag, "====stopppp()===1====");
        connectState = 3;
        //通知客户端正在关闭连接
        if(ed){
            broadcastCode(3,null);
        }
        super.shutdown(ed);
        if (runner != null) {
            runner.stopServer();
            runner = null;
        }
        Logger.errorLog(tag, ed + "");
        INE.getInstance().keepAlive.release();
        if (this.conn != null) {
            try {
                this.conn.close();
            } catch (IOException e) {
                Logger.errorLog(tag, "stopRunner: exception !");
                e.printStackTrace();
            }
            this.conn = null;
        }
        Logger.errorLog(tag, "===============conn.close() 结束================");
        killProcesses2();
        Logger.errorLog(tag, "===============killProcesses() 结束================");
        //服务杀死
        Logger.errorLog(tag, ed + "");
        stopForeground(true);
        if (ed) {
            broadcastCode(4,null);
        }
        connectState = 4;
        stopSelf();
    }

    @Override
    public String getServerAddress() {
        return tag;
    }

    @Override
    public Context getContext() {
        return INEService.this.getBaseContext();
    }

    /**
     * Tears down the tunnel, UDP, proxy and DNS processes in that order. For each one it destroys
     * the process, reads its merged output to end of stream so that waitFor cannot block on a full
     * pipe, waits for it to exit and clears the field. Exceptions are logged or ignored, so one
     * failing process does not stop cleanup of the others. Null fields are skipped.
     */
    public void killProcesses2() {
        if (this.ine_tus != null) {
            Logger.errorLog(tag, "ine_tusProcess.destroy()---3-1");
            this.ine_tus.destroy();
            Logger.errorLog(tag, "ine_tusProcess.destroy()---3-2");

            try {
                BufferedReader localBufferedReader =new BufferedReader(new InputStreamReader(this.ine_tus.getInputStream()));
                while (localBufferedReader.readLine() != null);
            }catch(Exception ignored){}
            try
            {
                Logger.errorLog(tag, "ine_tusProcess.destroy()---3-3");
                this.ine_tus.waitFor();
                Logger.errorLog(tag, "ine_tusProcess.destroy()---3-4");
            }
            catch (Exception e)
            {
                Logger.errorLog(tag, "ine_tusProcess.waitFor() Exception --->"+e.toString());
            }
            this.ine_tus = null;
        }else{
            Logger.errorLog(tag,"ine_tusProcess == null");
        }

        if (this.ine_tul != null) {
            this.ine_tul.destroy();
            Logger.errorLog(tag, "ine_tulProcess.destroy()----2");
            try {
                //udp流向通道
                BufferedReader localBufferedReader =new BufferedReader(new InputStreamReader(this.ine_tul.getInputStream()));
                while (localBufferedReader.readLine() != null);
            }catch(Exception ignored){}
            try
            {
                this.ine_tul.waitFor();
                Logger.errorLog(tag, "ine_tulProcess.destroy()----2");
            }
            catch (Exception e)
            {
                Logger.errorLog(tag, "ine_tulProcess.waitFor() Exception --->"+e.toString());
            }
            this.ine_tul = null;
        }
        if (this.ine_lol != null) {
            this.ine_lol.destroy();
            Logger.errorLog(tag, "ine_lolProcess.destroy()---1");
            try {
                BufferedReader localBufferedReader =new BufferedReader(new InputStreamReader(this.ine_lol.getInputStream()));
                while (localBufferedReader.readLine() != null);
            }catch(Exception ignored){}
            try
            {
                this.ine_lol.waitFor();
                Logger.errorLog(tag, "ine_lolProcess.destroy()---1");
            }
            catch (Exception e)
            {
                Logger.errorLog(tag, "ine_lolProcess.waitFor() Exception --->"+e.toString());
            }
            this.ine_lol = null;
        }
        if (this.ine_pdd != null) {
            this.ine_pdd.destroy();
            Logger.errorLog(tag, "ine_pddProcess.destroy()------4");
            //dns
            try {
                BufferedReader localBufferedReader =new BufferedReader(new InputStreamReader(this.ine_pdd.getInputStream()));
                while (localBufferedReader.readLine() != null);
            }catch(Exception ignored){}
            try
            {
                this.ine_pdd.waitFor();
                Logger.errorLog(tag, "ine_pddProcess.destroy()------4");
            }
            catch (Exception e)
            {
                Logger.errorLog(tag, "ine_pddProcess.waitFor() Exception --->"+e.toString());
            }
            this.ine_pdd = null;
        }
    }

    //启动代理服务
    public boolean startCore() {
        if(startProxyProcess()){
            if (startDnsProcess()) {
                if (startUdpProcess()) {
                    int fd = this.establishVpn();
                    if (fd != -1) {
                        if (execTunnel(fd)) {
                            // i runs from 1 to 4, so sendfd is tried four times with waits of 1,
                            // 2, 3 and 4 seconds before the attempts. That is up to 10 seconds
                            // before it gives up with 3006.
                            for (int i = 1; i < 5; i++) {
                                try {
                                    Thread.sleep(i * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Logger.errorLog(tag, "============================data_path=" + AppPaths.basePath);
                                int reval = INE.getInstance().sendfd(fd, AppPaths.basePath);
                                if (reval != -1) {
                                    Logger.errorLog(tag, "sendfd(" + fd + ")");
                                    return true;
                                }
                            }
                            broadcastCode(3006, "");
                        }else{
                            broadcastCode(3006, "");
                        }
                    } else {
                        broadcastCode(3012, "");
                    }
                } else {
                    broadcastCode(3006, "");
                }
            } else {
                broadcastCode(3006, "");
            }
        }else{
            broadcastCode(3006, "");
        }
        return false;
    }

    /**
     * Registers this service as INE's listener, takes a free port for the process, writes a config
     * file and starts the process from an argument list. It restarts the process until it
     * survives: after each start it waits 200 ms and then calls exitValue. If exitValue returns a
     * code, the process has already exited and is started again. If it throws
     * IllegalThreadStateException, the process is still running and the result is true. A process
     * that dies on its fourth start gives false.
     */
    public boolean startProxyProcess() {
        String cmd = String.format(Locale.ENGLISH, ConfigFiles.startTemplate, config.token, config.port,config.mtu, config.appKey, config.password,600);
        final INE bridge = INE.getInstance();
        bridge.setListener(INEService.this);
        // The port is taken before launch because it is passed as one of the arguments.
        int lolPort=bridge.findFreePort();

        File kd=new File(AppPaths.basePath+"");
        ConfigFiles.writeLines(kd,new String[]{});
        ArrayList<String> list = new ArrayList<>();
        list.add(AppPaths.basePath + "");
        list.add("");
        list.add(config.token);
        list.add("");
        list.add(config.userId);
        list.add("");
        list.add(lolPort +"");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("600");
        list.add("");
        list.add(AppPaths.basePath);
        list.add("");
        list.add(AppPaths.basePath + "");
        // Debug mode appends one extra argument.
        if(config.debug){
            list.add("");
        }
        boolean result = true;
        int starts = 0;
        try {
            // restart until the process keeps running, at most four starts
            while (true) {
                ine_lol = new ProcessBuilder()
                        .command(list)
                        .redirectErrorStream(true)
                        .start();
                starts++;
                Logger.errorLog(tag, "");
                // A process must stay alive for 200 ms to count as started.
                Thread.sleep(200);
                try {
                    int ecode = ine_lol.exitValue();
                    Logger.errorLog(tag,   "" + ecode);
                    if (starts >= 4) {
                        result = false;
                        break;
                    }
                } catch (IllegalThreadStateException e) {
                    Logger.errorLog(tag, e.toString() + "");
                    break;
                }
            }
        } catch (Exception e) {
            Logger.errorLog(tag, "start ine_lol exception !"+e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Starts the UDP process once, using the fixed port 8163, which is also the port given to the
     * DNS template in startDnsProcess. There is no survival check, so true only means the process
     * launched.
     */
    public boolean startUdpProcess() {
        boolean result = true;

        String cmd = String.format(Locale.ENGLISH, ConfigFiles.startTemplate, config.token, config.port,8163, config.appKey, config.password,10);
        File kd=new File(AppPaths.basePath+"");
        ConfigFiles.writeLines(kd,new String[]{});
        ArrayList<String> list = new ArrayList<>();
        list.add(AppPaths.basePath + "");
        list.add("");
        list.add(config.userId);
        list.add("");
        list.add("");
        list.add("");
        list.add("10");
        list.add("");
        list.add("");
        list.add("");
        list.add("8163");
        list.add("");
        list.add("");
        list.add("");
        list.add(AppPaths.basePath);
        list.add("");
        list.add(AppPaths.basePath + "");
        if(config.debug){
            list.add("");
        }

        try {
            ine_tul =  new ProcessBuilder()
                    .command(list)
                    .redirectErrorStream(true)
                    .start();
            Logger.errorLog(tag, "ine_tul start success!");
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public boolean startDnsProcess() {
        String data_path =AppPaths.basePath;
        // The template needs the directory without its trailing slash; for example,
        // "/data/data/app/" becomes "/data/data/app".
        String dataDir = data_path.endsWith("/") ? data_path.substring(0, data_path.length() - 1) : data_path;
        String cmd1 = String.format(Locale.ENGLISH, ConfigFiles.dnsTemplate, dataDir,"0.0.0.0",8153, 8163,
                config.notifyEnabled? "": "reject = ::/0;");
        File dao=new File(AppPaths.basePath+"");
        ConfigFiles.writeLines(dao,new String[]{});
        String ccd = AppPaths.basePath + "" + AppPaths.basePath + "" + config.userId;
        // Split on spaces like the tunnel command, so no argument may contain a space.
        String[] cmdSplit = ccd.split(" ");
        boolean result = true;
        try {
            ine_pdd = new ProcessBuilder()
                    .command(cmdSplit)
                    .redirectErrorStream(true)
                    .start();
            Logger.errorLog(tag, "ine_pdd start success!");
        } catch (IOException e) {
            Logger.errorLog(tag, "startDnsDaemon() exception !");
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    public int establishVpn(){
        int fd = 0;
        try{
            ParcelFileDescriptor pfd = null;
            Builder builder = new Builder();
            builder.setSession(config.title)
                    .setMtu(mtu)
                    .addAddress(String.format(Locale.ENGLISH, ipv4, "1"), 24);

            String c_dns=config.dnsServer;
            if(c_dns.contains(",")){
                String[] ms=c_dns.split(",");
                for (String dpf: ms) {
                    builder.addDnsServer(dpf.trim());
                }
            }else{
                builder.addDnsServer(c_dns.trim());
            }

            boolean ipv6 = config.notifyEnabled;
            // With IPv6 on, a /126 address and the ::/0 route are added, so IPv6 traffic also
            // enters the interface.
            if (ipv6) {
                builder.addAddress(String.format(Locale.ENGLISH, this.ipv6, "1"), 126);
                builder.addRoute("::", 0);
            }
            String c_route=config.route;
            if(c_route.contains(",")){
                String[] ms=c_route.split(",");
                for (String dpf: ms) {
                    // Each entry must have the form address/prefix. A missing part throws, and the
                    // method returns -1.
                    String[] dp=dpf.trim().split("/");
                    builder.addRoute(dp[0].trim(),Integer.valueOf(dp[1].trim()));
                }
            }else{
                String[] dp = c_route.split("/");
                builder.addRoute(dp[0].trim(),Integer.valueOf(dp[1].trim()));
            }
            builder.addRoute("0.0.0.0", 0);
            builder.addRoute("8.8.0.0", 16);
            pfd = builder.establish();
            this.conn = pfd;
            if (conn == null) {
                Logger.errorLog(tag, "conn 1== null return -1,vpn start fail!");
                fd = -1;
            }else{
                fd = conn.getFd();
                Logger.errorLog(tag,  fd + "");
            }
        }catch (Exception e2) {
            Logger.errorLog(tag, "conn 2== null return -1,vpn start fail! -->" + e2.toString());
            StackTraceElement[] stackTrace = e2.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                Logger.errorLog(tag, "--->" + stackTrace[i].toString());
            }
            fd = -1;
        }
        return fd;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        String s = getPackageName();
        ServiceActions.serviceAction = String.format(ServiceActions.serviceAction, s);
        if (VpnService.SERVICE_INTERFACE.equals(action)) {
            Logger.errorLog(tag, "VpnService.SERVICE_INTERFACE.equals(action) == true");
            return super.onBind(intent);
        } else if (ServiceActions.serviceAction.equals(action)) {
            Logger.errorLog(tag, "Action.SERVICE.equals(action) == true");
            return binder;
        } else {
            Logger.errorLog(tag, "=======================return null");
            return null;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        AppPaths.basePath=getApplicationInfo().dataDir;
        if(!AppPaths.basePath.endsWith("/")){
            AppPaths.basePath=AppPaths.basePath+"/";
        }
        Logger.debugMode = Prefs.getBoolean(getApplicationContext(), "isLog", Logger.debugMode );
        Logger.errorLog(tag, "=======================Path.BASE=" + AppPaths.basePath);

    }
    @Override
    public void onRevoke() {
        Logger.errorLog(tag, "====stopppp()=== -1 ====");
        shutdown(true);
    }
}
