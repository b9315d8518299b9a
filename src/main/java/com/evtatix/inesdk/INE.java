/*
 * Java front end to the native INE library. The static block loads the library, and most
 * operations send text commands or rule sets to native code together with AppPaths.basePath. A
 * single lazily created instance holds a MessageListener, which findFreePort passes to a
 * UdpReceiver bound on the first free UDP port from 6666 up. sendAppRules rewrites per-app rules
 * to carry package UIDs before handing them to sendapp, and getIpFlowList reshapes the native flow
 * table into comma-separated rows.
 */
package com.evtatix.inesdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtatix.inesdk.monitor.AppPaths;
import com.evtatix.inesdk.monitor.Logger;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

public class INE {
    /**
     * Set only by findFreePort; each call there replaces it with a new receiver.
     */
    UdpReceiver keepAlive;
    private static INE instance = null;

    MessageListener listener;

    // 禁止用户实例化
    private INE(){

    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static INE getInstance() {
        if (instance == null){
            instance = new INE();
        }
        return instance;
    }

    /**
     * Copied into the UdpReceiver when findFreePort runs, so a listener set afterwards does not
     * reach an existing receiver.
     */
    public void setListener(MessageListener l){
        listener = l;
    }




    /**
     * The command text is the word clearhistoryflow, a space, then the JSON unchanged; the native
     * reply is ignored.
     */
    public void clearHistoryFlow(String jsonStr) {
        String message = "clearhistoryflow " + jsonStr;
        sendMessage(message, AppPaths.basePath);
    }

    // 发送应用程序信息
    public void sendAppRules(String rules, String filesDir, Context context){
        // Looks up PackageManager.getPackageUid(String, int) by reflection. When the lookup
        // throws, the rules go to sendapp unchanged.
        Class[] paramArrayOfClass = { String.class, Integer.TYPE };
        Method method = null;
        try {
            //检查底层API是否有此方法
            method = PackageManager.class.getMethod("getPackageUid", paramArrayOfClass);
            if (method == null) {
                //如果没有此方法则直接发送域名规则
                this.sendapp(rules, filesDir);
                return;
            }
        } catch (Exception e) {
            this.sendapp(rules, filesDir);
            return;
        }

        //转换domain规则,以支持按应用程序进行规划
        PackageManager pm = context.getPackageManager();
        StringBuilder nr = new StringBuilder();
        String[] lines = rules.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Lines are trimmed first, so indented comment lines still match '#' and are kept in
            // trimmed form.
            String line = lines[i].trim();
            if (line.startsWith("#")) {
                nr.append(line).append("\n");
                continue;
            }

            // Lines with three or more fields are rewritten. Example: 'x,com.example.app,a,b'
            // becomes 'domain,<uid>,a,b'. The first field is replaced by domain, the second field
            // (trimmed) by its package UID, and the rest are copied as split. If the UID lookup
            // throws, the line is kept as it is.
            String[] tok = line.split(",");
            if (tok.length > 2) {
                String pkg = tok[1].trim();
                try {
                    int uid = (Integer) method.invoke(pm, pkg, 0);
                    nr.append("domain").append(",");
                    nr.append(uid).append(",");
                    for (int j = 2; j < tok.length - 1; j++) {
                        nr.append(tok[j]).append(",");
                    }
                    nr.append(tok[tok.length - 1]).append("\n");
                } catch (Exception e) {
                    nr.append(line).append("\n");
                }
            } else {
                nr.append(line).append("\n");
            }
        }
        // Every output line ends in a newline, the last one included, so an empty input becomes a
        // single newline.
        String newRules = nr.toString();
        Logger.errorLog("haha", "haha 5555 " + newRules );
        this.sendapp(newRules, filesDir);
    }

    /**
     * Each native line is split on single spaces, and lines with fewer than six fields are
     * skipped. The first six fields are reordered with field 0 moved to the end, so 'a b c d e f'
     * gives 'b,c,d,e,f,a'; fields past the sixth are dropped. A null native result fails in
     * StringReader and the method returns null, while an empty one gives an empty list.
     */
    public List<String> getIpFlowList(){
        List<String> list = new ArrayList<>();


        Logger.infoLog("INE", "Constants.Path.BASE = " + AppPaths.basePath);

        String flows = getIpFlow(AppPaths.basePath);
        try {

            StringBuilder sb = new StringBuilder();
            StringReader r = new StringReader(flows);
            BufferedReader br = new BufferedReader(r);
            String line;
            while ((line = br.readLine()) != null){
                String[] sep = line.split(" ");
                if (sep.length < 6) {
                    continue;
                }

                sb.setLength(0);
                sb.append(sep[1]).append(",");
                sb.append(sep[2]).append(",");
                sb.append(sep[3]).append(",");
                sb.append(sep[4]).append(",");
                sb.append(sep[5]).append(",");
                sb.append(sep[0]);

                list.add(sb.toString());
            }

            return list;
        } catch (Exception e){
            // NOP
        }

        return null;
    }

    /**
     * An empty native reply and null both reach the caller as null.
     */
    public String getHistoryFlow() {
        String response =  sendMessage("gethistoryflow", AppPaths.basePath);
        if (response != null && response.length() == 0) {
            return null;
        }
        return response;
    }

    /**
     * Every native method here needs the INE library, which the static block below loads when the
     * class is first initialized.
     */
    protected native String sendMessage(String message, String basePath);
    public native void sendrule(String rules, String basePath);
    public native void sendapp(String rules, String lol);
    public native void  exec(String cmd);
    public native int sendfd(int fd, String basePath);
    public native void jniclose(int fd);

    public native String getABI();

    static {
        System.loadLibrary("INE");




    }

    public native String getIpFlow(String basePath);

    public native String getRuntimeLog(String debug);

    public native void clearRuntimeLog(String basePath);

    public void beforeStopVpn() {
        sendMessage("beforestopvpn", AppPaths.basePath);

    }

    /**
     * Tries ports 6666 through 19999 in order and keeps the first socket that opens; if 6666 is
     * taken and 6667 is free, it returns 6667. The socket stays open inside the UdpReceiver, so
     * the port stays held. Returns -1 when no port opens.
     */
    public int findFreePort() {
        DatagramSocket s = null;
        for (int i = 6666; i < 20000; i++) {
            try {
                s = new DatagramSocket(i);
            } catch (Exception e){
                continue;
            }
            break;
        }
        if (s == null){
            return -1;
        }

        keepAlive = new UdpReceiver();
        keepAlive.socket = s;
        keepAlive.listener = listener;
        keepAlive.start();
        return s.getLocalPort();
    }
}
