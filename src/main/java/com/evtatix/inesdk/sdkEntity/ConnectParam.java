/*
 * Mutable bean holding one connection's settings: auth key and token, main server ip and port, DNS
 * address and type, traffic counters, smart-mode options, TCP flags for DNS and UDP, and a list of
 * lines. Each field holds null, 0 or false until it is set.
 */
package com.evtatix.inesdk.sdkEntity;

import java.util.List;

/**
 * 连接参数：鉴权信息、主线路、DNS、线路列表及连接选项
 */
public class ConnectParam {
	private String authKey;
	private String token;
	/**
	 * cpOrderNo has a getter but no setter here, so it stays null unless filled by reflection, for
	 * example Json parsing.
	 */
	private String cpOrderNo;
	private String ip;
	private int port;
	private String dns;
	private String dnsType;
	/**
	 * flowLimit and flowCurrent have setters but no getters in this class.
	 */
	private long flowLimit;
	private long flowCurrent;
	private boolean smart;
	private int smartTime;
	private boolean dnsOverTcp;
	private boolean udpOverTcp;
	/**
	 * setLines stores the caller's list itself, so later changes to that list are seen through
	 * getLines.
	 */
	private List<Line> lines;

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCpOrderNo() {
		return cpOrderNo;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDns() {
		return dns;
	}

	public void setDns(String dns) {
		this.dns = dns;
	}

	public String getDnsType() {
		return dnsType;
	}

	public void setDnsType(String dnsType) {
		this.dnsType = dnsType;
	}

	public void setFlowLimit(long flowLimit) {
		this.flowLimit = flowLimit;
	}

	public void setFlowCurrent(long flowCurrent) {
		this.flowCurrent = flowCurrent;
	}

	public boolean isSmart() {
		return smart;
	}

	public void setSmart(boolean smart) {
		this.smart = smart;
	}

	public int getSmartTime() {
		return smartTime;
	}

	public void setSmartTime(int smartTime) {
		this.smartTime = smartTime;
	}

	public boolean isDnsOverTcp() {
		return dnsOverTcp;
	}

	public void setDnsOverTcp(boolean dnsOverTcp) {
		this.dnsOverTcp = dnsOverTcp;
	}

	public boolean isUdpOverTcp() {
		return udpOverTcp;
	}

	public void setUdpOverTcp(boolean udpOverTcp) {
		this.udpOverTcp = udpOverTcp;
	}

	public List<Line> getLines() {
		return lines;
	}

	public void setLines(List<Line> lines) {
		this.lines = lines;
	}
}
