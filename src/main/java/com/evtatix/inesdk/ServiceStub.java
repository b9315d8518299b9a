/*
 * AIDL binder that clients use to drive a BaseService. start3 starts a timer running
 * StatusPollTask before it calls start2, stop calls shutdown(true), and callbacks go into the
 * service's callback list. getFlags reports connectState, while getStatus always returns 0.
 */
package com.evtatix.inesdk;

import com.evtatix.inesdk.monitor.Logger;

import java.util.Timer;

class ServiceStub extends IIneService.Stub {
	final BaseService service;

	ServiceStub(BaseService service) {
		this.service = service;
	}
	private void startStatusTimer() {
        StatusPollTask task = new StatusPollTask(this);
        // A daemon timer, so it does not keep the process alive; its first run comes after one
        // second.
        service.timer = new Timer(true);
        service.timer.schedule(task, 1000, 1000); // 每秒执行一次
    }
	@Override
	public int getFlags() {
		return service.connectState;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public void start3(Config config, int iconResId, String mainActivityname, String title, String msg) {
	    startStatusTimer();
        service.start2(config,iconResId,mainActivityname,title,msg);
        Logger.errorLog(service.logTag, "====start()====1=======");
	}

	@Override
	public void unregisterCallback(IIneServiceCallback callback) {
	    // A null callback is ignored, but prepareService still runs.
	    if (callback != null) {
            service.callbacks.unregister(callback);
        }
        service.prepareService();
	}

	@Override
	public void registerCallback(IIneServiceCallback callback) {
	    Logger.infoLog(service.logTag, "registerCallback 收到注册请求");
        if (callback != null) {
            service.callbacks.register(callback);
        }else{
            Logger.infoLog(service.logTag, "IIneServiceCallback 为空注册失败");
        }
	}

	@Override
	public void stop() {
		service.shutdown(true);
	}
}
