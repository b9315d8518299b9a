/*
 * Drives a background VPN service from the app side through one lazily created controller. The
 * controller binds and starts the service, checks the connection parameters, builds a rule file
 * and a Config, then asks for VPN consent and starts the service with that Config. Results go to
 * one stored INECallback, which also receives forwarded status, traffic and rate events. ineState
 * is shared by all paths: connect sets 1, error and stop paths set 4, and it is re-read from the
 * service's getFlags whenever the service is bound. initINEServer must run before connect so that
 * bgService exists when the start step runs; setAppFilterRule or setRuleFile chooses the rule mode
 * that connect uses.
 */
package com.evtatix.inesdk;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.RemoteException;

import com.evtatix.inesdk.monitor.AppPaths;
import com.evtatix.inesdk.monitor.JsonUtil;
import com.evtatix.inesdk.monitor.Logger;
import com.evtatix.inesdk.monitor.NetUtils;
import com.evtatix.inesdk.monitor.Prefs;
import com.evtatix.inesdk.monitor.ServiceActions;
import com.evtatix.inesdk.monitor.ShellCommands;
import com.evtatix.inesdk.iniResolve.IniUtil;
import com.evtatix.inesdk.sdkEntity.ConnectParam;
import com.evtatix.inesdk.sdkEntity.ModuleFields;
import com.evtatix.inesdk.sdkEntity.Params;

import java.util.ArrayList;
import java.util.Map;

/**
 * 流程：
 * 	initINEServer()初始化服务 （绑定启动后台服务）
 * 	\--> setAppFilterRule（）设置app规则文件
 * 	\--> connect() 打开网络连接
 *
 * 	---> 断开：disconnect()
 *
 */
public class INEControler {
	static String TAG = INEControler.class.getSimpleName();
	/**
	 * Binder proxy to the background service; it is null until bound, and each use here checks for
	 * null first.
	 */
	IIneService bgService = null;

	public Context context = null;// 要求外部传递context 非空 getInstance时
	private Config config = null;
	INECallback callback = null;
	
	private String appRule;
	private ConnectParam connectParam;
	private String enKey = null;
	private String enType = null;
	private int proxyType = 0;
	private String routeParam = "";
	private String routeParam2 = "";
	private String routeParam3 = "";
	/**
	 * Starts at 4, the same value the error and stop paths reset it to.
	 */
	int ineState = 4;
	private Map<String, String> currentRule = null;

	static private INEControler instance = null;
	
	/**
	 * Handed to the service in startServiceByCode just before each start, so that the service's
	 * reports reach this controller.
	 */
	IIneServiceCallback.Stub serviceCallback = new ControllerCallback(this);

	private INEControler(Context context){
		// Keeps the application context, so that an Activity passed in is not held by the
		// long-lived controller.
		this.context = context.getApplicationContext();
		AppPaths.basePath = context.getApplicationInfo().dataDir;
		// Later paths are built by plain concatenation, for example basePath + "ine-pdd", so the
		// trailing slash is required.
		if (!AppPaths.basePath.endsWith("/"))AppPaths.basePath = AppPaths.basePath+"/";
		Logger.errorLog(TAG, "Path.BASE=" + AppPaths.basePath);
	}

	/**
	 * 得到controler的实例对象，context 为空时返回 null
	 */
	public static INEControler getInstance(final Context context){
		// A null context returns null before any verification or creation takes place.
		if(context == null )return null;
		// Verification runs on every call, not only on the first one.
		JNI.getInstance().verified(context.getApplicationContext());
		Logger.errorLog(TAG, "getInstance 被调用1");
		if (instance == null) {
			synchronized (INEControler.class){
				// Checked again inside the lock so that two threads racing on the first call
				// create only one controller.
				if (instance == null) {
					Logger.errorLog(TAG, "getInstance 被调用2");
					instance = new INEControler(context);
				}
			}
		}
		// Refreshes the cached state on each call while the service is bound; a RemoteException
		// leaves the previous value.
		if(instance != null && instance.bgService != null) {
			try {
				instance.ineState = instance.bgService.getFlags();
			} catch (RemoteException e) {
				Logger.errorLog(TAG, "ineControler.bgService.getState() exception =" + e.toString());
				e.printStackTrace();
			}
			Logger.errorLog(TAG,	"==================ineControler.ineState="+instance.ineState );
		}
		return instance;
	}

	/**
	 * code 为 1 时请求VPN权限并启动，其他码作为启动错误通知
	 */
	private void startVpnOrFail(final int code, final INECallback callback){
		if (code == 1) {
			try {
				// prepare returns an Intent when the user must still grant VPN consent, and null
				// when consent is already held.
				Intent intent = VpnService.prepare(context);
				if (intent != null) {
					// The returned intent is replaced by one for the StartVPN activity; NEW_TASK
					// is needed because context is the application context, not an Activity.
					intent = new Intent(context, StartVPN.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					context.startActivity(intent);
				} else {
					// 已有VPN权限，直接按用户确认处理
					Logger.errorLog(TAG, "intent == null");
					// 5 is neither 6 nor 7, so startServiceByCode goes straight on to start the
					// service.
					startServiceByCode(5);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reports through the parameter callback directly rather than notifyVpnStartError,
				// so ineState is not reset on this path.
				callback.vpnStartError(3004, "启动VpnService时发生异常");
				Logger.errorLog(TAG, "启动VpnService时发生异常:" + e.toString());
			}
		}else if (code == 3009) {
			notifyVpnStartError(3009, "域名解析失败");
		}else if(code == Const.StartVpnErrorCode.INE_AUTHKEY_ERROR){
			notifyVpnStartError(Const.StartVpnErrorCode.INE_AUTHKEY_ERROR, "authkey错误");
		}

	}

	void notifyVpnStartError(final int code,final String message) {
		// The state is reset even when no callback is set.
		ineState = 4;
		if (callback != null) {
			Logger.errorLog(TAG, code + "  " + message);
			callback.vpnStartError(code, message);
		}
	}

	/**
	 * 流量通知
	 */
	void notifyTrafficData(final long incoming, final long outgoing) {
		if (callback != null)
			callback.currentTotalTrafficData(incoming, outgoing);
	}

	/**
	 *  速率通知
	 */
	void notifyRate(String up, String down) {
		if (callback != null)
			callback.currentRate(up, down);
	}
	
	/**
	 * 清除当前规则 停止服务
	 */
	private void clearRuleAndStop() {
		// After this, getCurrentRule returns null until setINERule succeeds again.
		currentRule = null;
		stopBgService();
	}

	/**
	 * 停止bg服务
	 */
	private void stopBgService() {
		// When the service is unbound, nothing is stopped and no callback fires.
		if (bgService != null) {
			try {
				bgService.stop();
			} catch (RemoteException e) {
				Logger.errorLog(TAG, "serviceStop() exception!");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 重新启动服务
	 */
	final void reconnectService() {
		startServiceThread();
	}

	/**
	 * 服务异常断开时回调
	 */
	final void onServiceAbnormalDisconnect() {
		Logger.errorLog(TAG, "服务异常中断");
		ineState = 4;
		if (callback != null)
			callback.proxyServerStatusChanged(Const.ProxyServerErrorCode.INE_PROXY_ABNORMAL_DISCONNECT, "VPN异常断开");
	}

	/**
	 * 启动服务线程
	 */
	private void startServiceThread(){
		// Each call starts a new thread.
		new Thread(new ControllerRunnable(this)).start();
	}

	/**
	 * 准备相关二进制文件：复制并设置可执行权限
	 */
	final void prepareBinaries() {
		String abi = INE.getInstance().getABI();
		Logger.errorLog(TAG, "System.getABI() = " + abi);
		// Copies the assets matching the device ABI, then marks all five module binaries
		// executable in one batch of chmod 755 commands.
		NetUtils.copyAssets2(context, abi);
		ArrayList<String> commands = new ArrayList<String>();
		String[] moduleNames = new String[]{"ine-pdd", "ine-res","ine-tul", "ine-lol","ine-tus"};
		for (String s : moduleNames) {
			commands.add("chmod 755 " + AppPaths.basePath + s);
		}
		// A zero-length array lets toArray allocate an array of the right size.
		String[] ss = new String[0];
		ShellCommands.runCommands(commands.toArray(ss));

	}

	/**
	 * 打开了代理服务时回调
	 */
	final void onStartSuccess() {
		// ineState is not changed here; the service's flags supply it.
		if (callback != null) {
			Logger.errorLog(TAG, "start success!");
			callback.vpnStatusChanged(Const.vpnStatus.INE_CONNECT_SUCCESS, "vpn启动成功");
		}

	}

	/**
	 * 服务停止时回调
	 */
	final void onStopSuccess() {
		ineState = 4;
		if (callback != null) {
			Logger.errorLog(TAG, "stop success!");
			callback.vpnStatusChanged( Const.vpnStatus.INE_DISCONNECT_SUCCESS, "vpn断开成功");
		}
	}

	/**
	 * 处理权限确认的返回值：6 为用户取消，7 为系统确认界面不存在，其他则启动服务
	 */
	protected void startServiceByCode(int code) {
		// Codes 6 and 7 come from the consent step and stop here; any other code, including 5 from
		// startVpnOrFail, goes on to start the service.
		if (code == 6) {
			Logger.errorLog(TAG, "userSelect=用户选择取消启动INE");
			notifyVpnStartError(3025, "用户选择取消启动INE");
			return;
		} else if (code == 7) {
			Logger.errorLog(TAG, "userSelect=System ConfirmDialog Not Found Exception");
			notifyVpnStartError(3008, "System ConfirmDialog Not Found Exception");
			return;
		}

		try {
			// config is only built by connect after its checks pass, so reaching here without such
			// a connect reports 3005.
			if (config == null) {
				Logger.errorLog(TAG, "serviceStart() config 为空了");
				notifyVpnStartError(3005, "无效的代理");
			} else {
				if (bgService != null) {
					Logger.errorLog(TAG, "serviceStart() bgService != null");
					// The callback is registered before start3, so this start's status codes
					// reach it.
					bgService.registerCallback(serviceCallback);
					// Passes the proxy type and the three route values stored by the most recent
					// connect call.
					bgService.start3(config, proxyType, routeParam, routeParam2,
							routeParam3);
				} else {
					Logger.errorLog(TAG, "serviceStart() bgService 为空了");
					notifyVpnStartError(3006, "INE服务初始化失败");
				}
			}
		} catch (Exception e) {
			Logger.errorLog(TAG, "serviceStart() exception -->" + e.toString());
			e.printStackTrace();
			notifyVpnStartError(-1, e.toString());
		}
	}

	/**
	 * 未绑定时绑定服务
	 */
	public void initINEServer() {
		try {
			// Avoids a second bind; a SecurityException from binding is logged and swallowed.
			if (this.bgService == null) {
				Logger.errorLog(TAG, "====bgService == null========");
				bindService(context);
			} else {
				Logger.errorLog(TAG, "====bgService != null========");
			}
		} catch (SecurityException e) {
			Logger.errorLog(TAG, "attachService() exception!--->" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 绑定并启动服务
	 */
	public  void bindService(Context context){
		if(context != null){
			Intent intent = new Intent(context, INEService.class);
			String packageName = context.getPackageName();
			// The action is built from the host app's package name, so each app binds its own
			// service instance.
			intent.setAction(String.format(ServiceActions.BIND_ACTION_FORMAT, packageName));
			// Each call binds with a new connection object; startService also keeps the service
			// running apart from the binding.
			boolean b = context.bindService(intent,new ControllerServiceConnection(this),Context.BIND_AUTO_CREATE);
			this.context.startService(intent);
			Logger.errorLog(TAG, "bindService = " + b);
		}else {
			Logger.errorLog(TAG, "context is null,bind service fail ! ");
		}
	}

	/**
	 * 连接VPN
	 * @param authType 1 为解密authKey获取参数，2 为直接使用authKey作为加密key
	 */		
	public void connect(final Context context,final ConnectParam connectParam,
			int authType,final String sellerID,int proxyType,final String arg2,final String arg3,
			final String arg4,INECallback callback){
		// State and route values are set before validation, so a rejected call still leaves
		// ineState at 1 and the new route values stored.
		ineState = 1;
		this.proxyType = proxyType;
		this.routeParam = arg2;
		this.routeParam2 = arg3;
		this.routeParam3 = arg4;

		if (callback == null) {
			Logger.errorLog(TAG, "callback == null");
			return;
		}
		Logger.errorLog(TAG, "VERSION=1.2.5");

		//参数验证
		if(context == null){
			callback.vpnStartError(3041, "参数为空");
			return;
		}
		// Requires a non-null, non-empty authKey, token, dns and ip, and at least one line;
		// otherwise it reports 3041.
		if(connectParam == null || connectParam.getAuthKey() == null ||
				connectParam.getToken() == null || connectParam.getDns() == null ||
				connectParam.getIp() == null || connectParam.getAuthKey().isEmpty() ||
				connectParam.getToken().isEmpty() || connectParam.getDns().isEmpty() ||
				connectParam.getIp().isEmpty() || connectParam.getLines() == null ||
				connectParam.getLines().size() <= 0){
			callback.vpnStartError(3041, "参数为空");
			return;
		}
		// The callback and context are stored only once validation passes.
		this.callback = callback;
		this.context = context.getApplicationContext();
		this.connectParam = connectParam;

		String route = "";
		String api2 = "";
		String authKey = connectParam.getToken();
		String dns = connectParam.getDns();
		String enKey = "";
		String enType = "";
		int port = connectParam.getPort();
		String dnsType = connectParam.getDnsType();
		// A null result means the host could not be resolved, which is reported as 3009.
		String realIP = NetUtils.resolveDomain(connectParam.getIp());//解析得到的IP

		if(realIP == null){
			startVpnOrFail(3009, callback);
		}else{
			// An authType other than 1 or 2 leaves enKey, enType and api2 empty and authKey as the
			// raw token, yet the connect still proceeds.
			switch (authType) {
			case 1:
				//校验authkey
				String decrypt = NetUtils.decrypt(connectParam.getAuthKey(),false);
				// The authKey must decrypt to non-empty text that parses as Params; either failure
				// reports the authkey error.
				if(decrypt == null || decrypt.length() <= 0){//校验加密key正确性
					startVpnOrFail(Const.StartVpnErrorCode.INE_AUTHKEY_ERROR, callback);
					return;
				}
				Logger.errorLog(TAG, "authKey = " + connectParam.getAuthKey());
				Params params = JsonUtil.fromJson(decrypt, Params.class);
				if(params == null){//解密成功但内容无法解析
					startVpnOrFail(Const.StartVpnErrorCode.INE_AUTHKEY_ERROR, callback);
					return;
				}
				
				enKey = params.getEncryptKey();
				enType = params.getEncryptType();
				authKey = "|" + authKey + "|com.evtatix.enterprise|" + params.getOrderId() 
						+ "|" + params.getUserId() + "|0|2.5.2.1";
				api2 = "wifiin-ss|" + dns + "|0|" + dnsType;
				break;
			case  2:
				enKey = connectParam.getAuthKey();
				enType = "aes-256-cfb";
				api2 = "chinanet|" + dns + "|" + 0 + "|" + dnsType;
				// Example: token "T" and CP order number "C" give "|T|com.evtatix.enterprise|C".
				authKey = "|" + authKey + "|com.evtatix.enterprise|" + connectParam.getCpOrderNo();
				break;
			default:
				break;
			}
			// Stored so that the rule setters can rebuild the merged rule later while connected.
			this.enKey = enKey;
			this.enType = enType;

			// Merges the rule last stored by setAppFilterRule or setRuleFile with the connection
			// lines and the chosen key and type.
			String appRule = IniUtil.createProxyGroupRuleFile(this.appRule, connectParam.getLines(), enKey, enType).toString();
			if(appRuleMode){
				Logger.errorLog(TAG, "设置app规则文件" + appRule);
				INE.getInstance().sendAppRules(appRule, AppPaths.basePath, this.context);
			}else{
				// In ordinary mode the app rules are cleared with an empty string before the
				// merged rule is sent, so only one kind of rule is active.
				INE.getInstance().sendAppRules("", AppPaths.basePath, this.context);
				Logger.errorLog(TAG, "设置普通规则文件" + appRule);
				INE.getInstance().sendrule(appRule, AppPaths.basePath);
			}
			// The Config carries the resolved IP rather than the host name.
			this.config  = new Config(connectParam.isSmart(), connectParam.getSmartTime(), false , false
					, false, connectParam.isDnsOverTcp(), connectParam.isUdpOverTcp(), sellerID, realIP, enKey, enType, port
					, 4090, 0, api2, authKey, dns, "0.0.0.0/0,192.168.0.0/16, 10.0.0.0/8");

			// 开启VPN 连接
			startVpnOrFail(1, callback);
		}
	}
	
	/**
	 * 断开所有连接
	 */
	public void disconnect(Context context){
		Logger.errorLog(TAG, "下线被用户调用");
		clearRuleAndStop();
	}
	
	/**
	 * 用户设置app规则 已连接时与线路信息合并后立即生效
	 */
	public boolean setAppFilterRule(String appRule){
		try {
			if (appRule == null || appRule.length() < 0) {
				return false;
			}
			Logger.errorLog(TAG, "用户传递进来的规则 = " + appRule);

			// The mode and rule are stored before the state check, so they apply to the next
			// connect even when not connected now.
			appRuleMode = true;
			this.appRule = appRule;
			// Only state 2 triggers an immediate re-send; getINEState also refreshes the state
			// from the service.
			if(getINEState() == 2){
				if(connectParam != null && connectParam.getLines() != null && connectParam.getLines().size() > 0){
					// Here the encryption key and type saved by connect are reused; if none was
					// saved, the call still returns true without re-sending.
					if(this.enKey != null){
						String rule = IniUtil.createProxyGroupRuleFile(appRule, connectParam.getLines(), this.enKey, this.enType).toString();
						Logger.errorLog(TAG, "合并后的规则文件2" + rule);
						INE.getInstance().sendAppRules(rule, AppPaths.basePath, context);
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorLog(TAG, "ineSDK failed to rewrite app file");
			return false;
		}
	}

	/**
	 * 是否是app分组规则
	 */
	private boolean appRuleMode = true; 

	/**
	 * 用户设置非app规则 已连接时与线路信息合并后立即生效
	 */
	public boolean setRuleFile(String appRule){
		try {
			if (appRule == null || appRule.length() < 0) {
				return false;
			}
			Logger.errorLog(TAG, "用户传递进来的非app规则 = " + appRule);
			// Switching to ordinary mode here, as connect does, clears the app rules before
			// sending the merged rule.
			appRuleMode = false;
			this.appRule = appRule;
			if(getINEState() == 2){
				if(connectParam != null && connectParam.getLines() != null && connectParam.getLines().size() > 0){
					if(this.enKey != null){
						String rule = IniUtil.createProxyGroupRuleFile(appRule, connectParam.getLines(), this.enKey, this.enType).toString();
						Logger.errorLog(TAG, "合并后的规则文件3" + rule);
						INE.getInstance().sendAppRules("", AppPaths.basePath, context);
						INE.getInstance().sendrule(rule, AppPaths.basePath);
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorLog(TAG, "ineSDK failed to rewrite app file");
			return false;
		}
	}
	
	/**
	 * 设置当前规则
	 */
	public boolean setINERule(Map<String, String> rule) {
		boolean result = false;
		Logger.errorLog(TAG, "setINERule()被调用");
		ModuleFields mf = null;
		// Module settings are read from preferences under "module_config"; a missing or empty
		// value falls back to a default ModuleFields.
		String str_mf = Prefs.getString(context, "module_config");
		if (str_mf != null && str_mf.length() > 0) {
			mf = JsonUtil.fromJson(str_mf, ModuleFields.class);
		}
		String temp = IniUtil.ruleMapToFile(rule, mf == null ? new ModuleFields() : mf);
		// currentRule changes only when the generated text is non-empty; otherwise it returns
		// false and the previous rule stays.
		if (temp != null && temp.length() > 0) {
			currentRule = rule;
			Logger.errorLog(TAG, temp);
			INE.getInstance().sendrule(temp, AppPaths.basePath);
			result = true;
		}
		return result;
	}
	
	/**
	 * 获取运行日志
	 */
	public String getRuntimeLog(){
		String s = INE.getInstance().getRuntimeLog(AppPaths.basePath);
		Logger.errorLog("----->", s);
		// The log is cleared after reading, so each call returns only what was written since the
		// last call.
		INE.getInstance().clearRuntimeLog(AppPaths.basePath);
		return s;
	}
		
	/**
	 * 切换日志开关并保存
	 */
	public void switchLog(boolean isLog){
		Logger.debugMode = isLog;
		// Saved under "isLog" so that the setting persists beyond the in-memory flag.
		Prefs.putBoolean(context, "isLog", isLog);
	}
	
	/**
	 * 当前的状态
	 */
	public int getINEState(){
		Logger.errorLog(TAG, "getINEState() 被调用" + ineState);
		if(bgService != null){
			try {
				 // A RemoteException keeps the cached value, so callers may see a stale state.
				 ineState = bgService.getFlags();
				Logger.errorLog(TAG, "---------2------------" + ineState);
			} catch (RemoteException e12) {
				Logger.errorLog(TAG, "getINEState() exception " + e12.toString());
			}
		}
		Logger.errorLog(TAG, "getINEState() 被调用" + ineState);
		return ineState;
	}
	
	/**
	 * 设置当前的callback
	 */
	public void setCallback(INECallback callback) {
		// Replaces the target of all notifications; connect also overwrites it with its own
		// argument.
		this.callback = callback;
	}
	
	/**
	 * 获取当前的规则
	 */
	public Map<String, String> getCurrentRule(){
		// Returns the same map object that setINERule stored.
		return this.currentRule;
	}
}
