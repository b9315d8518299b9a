/*
 * Bean for one proxy server line. IniUtil writes its name, ip and port into the [Proxy] section
 * and names an unnamed line by its position. port is 0 until set.
 */
package com.evtatix.inesdk.sdkEntity;

/**
 * 一条线路（代理服务器）：名称、地址、端口，写入规则文件的 [Proxy] 段
 */
public class Line {
	private String name;
	private String ip;
	private int port;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
