package com.evtatix.inesdk;

/**
 * 外部回调：VPN状态、启动错误、代理服务器状态、速率与流量、服务绑定结果
 */
public interface INECallback {
	/**
	 * 服务绑定结果
	 */
	void bindServiceBack(boolean isSucc);

	/**
	 * 连接状态变化：Const.vpnStatus
	 */
	void vpnStatusChanged(int status, String desc);

	/**
	 * 启动错误：Const.StartVpnErrorCode
	 */
	void vpnStartError(int status, String desc);

	/**
	 * 代理服务器状态：Const.ProxyServerErrorCode
	 */
	void proxyServerStatusChanged(int status, String desc);

	/**
	 * 当前速率（上行，下行）
	 */
	void currentRate(String up, String down);

	/**
	 * 当前总流量（收，发）
	 */
	void currentTotalTrafficData(long incoming, long outgoing);
}
