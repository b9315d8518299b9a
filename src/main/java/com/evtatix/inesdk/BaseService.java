/*
 * Abstract VpnService base that keeps a RemoteCallbackList of client callbacks, exposes them
 * through a binder stub, and sends status codes, traffic stats and mapped proxy messages to every
 * registered client. start2 stores the Config, resets a new TrafficCounter and starts a
 * TrafficStatServer over AppPaths.basePath, and also starts a LogcatReader when Logger.debugMode
 * is set. shutdown cancels the timer and tears the counter and server down, so it has to follow
 * start2. The three broadcast methods share the callbacks list and the same begin, iterate, finish
 * pattern, with a try block around each client call.
 */
package com.evtatix.inesdk;

import android.content.Context;
import android.net.VpnService;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.evtatix.inesdk.monitor.AppPaths;
import com.evtatix.inesdk.monitor.Logger;
import com.evtatix.inesdk.monitor.TrafficCounter;
import com.evtatix.inesdk.monitor.TrafficStatServer;

import java.util.Timer;

/**
 * Also a MessageListener: onMessage is where native proxy messages enter and are turned into
 * client error codes.
 */
public abstract class BaseService  extends VpnService implements MessageListener{

    public abstract Context getContext();
    public abstract void prepareService();
    public abstract String getServerAddress();


    String logTag = "BaseService";


    TrafficCounter helper;

    /**
     * Starts at 4 and is public and mutable; nothing in this class assigns it afterwards.
     */
    public int connectState = 4;

    protected Config config = null;
    /**
     * Nothing in this class assigns it; shutdown only cancels and clears it when set.
     */
    Timer timer = null;
    private TrafficStatServer worker = null;

    /**
     * 远程服务端回调函数列表
     */
    final RemoteCallbackList<IIneServiceCallback> callbacks = new RemoteCallbackList<>();

    /**
     * Built with this service and created together with the instance, so the binder and the
     * callbacks list exist before any client binds.
     */
    public final IIneService.Stub binder = new ServiceStub(this);


    /**
     * The counter is reset before the stat server starts. Each call replaces helper and worker
     * with new objects, and the LogcatReader is added only in debug mode.
     */
    public void start2(Config config, int timeout, String token, String appKey, String user_id) {
        this.config = config;


        helper = new TrafficCounter();
        helper.reset();

        // The stat server gets AppPaths.basePath, the same base path INE passes to its native
        // calls.
        worker = new TrafficStatServer(AppPaths.basePath);
        worker.start();

        if (Logger.debugMode){
            startWorker();
        }

    }

    /**
     * Sends a status code to every client through onStatusCode. beginBroadcast throws
     * IllegalStateException when a broadcast is already open on this list. The fallback then takes
     * the registered count so that the loop still runs.
     */
    protected void broadcastCode(int code, String msg) {

        try{
            int N = 0;
            try {
                N = callbacks.beginBroadcast();
            }catch(IllegalStateException e) {
                N = callbacks.getRegisteredCallbackCount();
                Logger.errorLog(logTag, "=====44======" + e.toString());
            }
            // Only RemoteException is caught per client here; any other exception leaves the loop
            // for the outer catch, which logs it.
            for(int i = 0; i < N; i++){
                try {
                    IIneServiceCallback cb = callbacks.getBroadcastItem(i);
                    if (cb != null) {
                        cb.onStatusCode(code, msg);
                    }
                }catch (RemoteException e){
                    e.printStackTrace();

                    Logger.errorLog(logTag, "=====44=4==4===" + e.toString());
                }
            }

            // Closes the broadcast opened above; an exception from it is caught by the outer block
            // and logged.
            callbacks.finishBroadcast();

        }catch (Exception e){
            e.printStackTrace();
            Logger.errorLog(logTag, "=====44=4=====" + e.toString());
        }

    }

    /**
     * Like broadcastCode, a failing client is logged and skipped, so the others still receive the
     * stats and finishBroadcast is reached.
     */
    public synchronized void broadcastTraffic(
            String rxRate, String txRate, String appName,
            String packageName, long srcBytes,
            long dstBytes, long srcPkts, long dstPkts) {

        try{
            int N = 0;
            try {
                N = callbacks.beginBroadcast();
            }catch(IllegalStateException e) {
                N = callbacks.getRegisteredCallbackCount();
                Logger.errorLog(logTag, "=====3======" + e.toString());
            }
            for(int i = 0; i < N; i++){
                try {
                    IIneServiceCallback cb = callbacks.getBroadcastItem(i);
                    if (cb != null) {
                        cb.onTrafficStats(rxRate, txRate, appName, packageName, srcBytes, dstBytes, srcPkts, dstPkts);
                    }
                }catch (Exception e){
                    Logger.errorLog(logTag, "=====4======" + e.toString());
                }
            }
            callbacks.finishBroadcast();
        }catch (Exception e){
            e.printStackTrace();
            Logger.errorLog(logTag, "=====4======" + e.toString());
        }

    }

    /**
     * siNotify is only logged. helper is used without a null check, so start2 must have run first.
     * timer and worker are nulled after they are stopped, so their steps are skipped once cleared.
     */
    public void shutdown(boolean siNotify) {
        Logger.errorLog(logTag, "========siNotify============" + siNotify);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        helper.reset();
        helper = null;

        if (worker != null) {
            worker.shutdown();

            worker = null;
        }
    }



    /**
     * Maps the proxy's native message types to Const.ProxyServerErrorCode values. Types 7 and 105
     * both map to the node error. Any type not listed is forwarded unchanged, with the original
     * message.
     */
    @Override
    public synchronized void onMessage(int type, String message) {
        Logger.errorLog("haha", "Notification callback received " + type + ", " + message);
        try{
            // By default the native type and message pass through unchanged, and the chain below
            // overrides both for known types. Example: type 5 becomes 3029 with a disconnect
            // message, and type 110 becomes 3037 with the text "110".
            int backCode = type;
            String msg = message;
            // 根据server端传过来的错误码处理消息
            if(type == 1){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_CONNECTION_FAILED;
                msg = "远端服务器连接失败";
            }

            else if(type == 2){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_CONNECTED;
                msg = "远端服务器连接成功";
            }

            else if (type == 5){  //连接异常
                backCode = Const.ProxyServerErrorCode.INE_PROXY_DISCONNECTED;
                msg = "连接异常";
            }

            else if(type == 101){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_TOKEN_NOT_EXISTS;
                msg = "Token不存在";
            }
            else if(type == 102){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_TOKEN_ERROR;
                msg = "Token错误";
            }
            else if(type == 103){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_TRAFFIC_EXCEED;
                msg = "流量耗尽";
            }
            else if(type == 104){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_TOKEN_EXPIRED;
                msg = "token过期";
            } else if(type == 7 || type == 105){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_NODE_ERROR;
                msg = "节点错误";
            }
            else if (type == 120){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_PARAM_MISSING;
                msg = "extra参数错误";
            }
            else if (type == 130){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_AUTH_FAILED;
                msg = "认证错误";
            }
            else if (type == 109){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_TIMESTAMP_ERROR;
                msg = "时间戳错误";
            }
            else if (type == 110){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_APP_ID_ERROR;
                msg = "110";
            }
            else if (type == 201){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_DB_ERROR;
                msg = "201";
            }
            else if (type == 301){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_PROXY_ERROR;
                msg = "301";
            }
            else if (type == 401){
                backCode = Const.ProxyServerErrorCode.INE_PROXY_ROAMING;
                msg = "401";
            }



            // If a broadcast is already open, the count is read from the registered callbacks
            // instead, as in broadcastCode.
            int N = 0;
            try {
                N = callbacks.beginBroadcast();
            }catch(IllegalStateException e) {
                N = callbacks.getRegisteredCallbackCount();
                Logger.errorLog(logTag, "RemoteException = " + e.toString());
            }
            Logger.errorLog(logTag, "N = " + N);
            // Each client gets onErrorCode with the mapped pair. A failing client is logged and
            // the loop moves on to the next one. The mapped code and message are logged once per
            // client, not once per message.
            for(int i = 0; i < N; i++){
                try {
                    IIneServiceCallback cb = callbacks.getBroadcastItem(i);
                    if (cb != null) {
                        cb.onErrorCode(backCode, msg);
                    }
                }catch (Exception e){
                    Logger.errorLog(logTag, "RemoteException = " + e.toString());
                }

                Logger.errorLog(logTag, "backCode = " + backCode + " msg = " + msg);
            }

            callbacks.finishBroadcast();
        }catch (Exception e){
            Logger.errorLog(logTag, "RemoteException = " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Each call builds and starts a new LogcatReader bound to this service; start2 calls it only
     * when Logger.debugMode is on.
     */
    public void startWorker() {
        new LogcatReader(this).start();
    }

}
