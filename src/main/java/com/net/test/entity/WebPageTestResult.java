/*
 * Holds the measurements of one web page load as plain mutable String fields with getters and
 * setters.
 */
package com.net.test.entity;

public class WebPageTestResult {
	private String url;
	private String startTime;
	private String endTime;
	/**
	 * Each delay here is a String, unlike the long delays in VideoTestResult, so callers format
	 * and parse the values themselves and must handle null for fields never set.
	 */
	private String dnsDelay;
	private String connectDelay;
	private String sendRequestDelay;
	private String receiveResponseDelay;
	private String firstPackageDelay;
	/**
	 * The page-open and first-screen delays come on top of the DNS, connect, request, response and
	 * first-package delays that both result types share.
	 */
	private String pageOpenDelay;
	private String firstScreenDelay;
	/**
	 * Setters keep values exactly as given, with no trimming or checks.
	 */
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getDnsDelay() {
		return dnsDelay;
	}
	public void setDnsDelay(String dnsDelay) {
		this.dnsDelay = dnsDelay;
	}
	public String getConnectDelay() {
		return connectDelay;
	}
	public void setConnectDelay(String connectDelay) {
		this.connectDelay = connectDelay;
	}
	public String getSendRequestDelay() {
		return sendRequestDelay;
	}
	public void setSendRequestDelay(String sendRequestDelay) {
		this.sendRequestDelay = sendRequestDelay;
	}
	public String getReceiveResponseDelay() {
		return receiveResponseDelay;
	}
	public void setReceiveResponseDelay(String receiveResponseDelay) {
		this.receiveResponseDelay = receiveResponseDelay;
	}
	public String getFirstPackageDelay() {
		return firstPackageDelay;
	}
	public void setFirstPackageDelay(String firstPackageDelay) {
		this.firstPackageDelay = firstPackageDelay;
	}
	public String getPageOpenDelay() {
		return pageOpenDelay;
	}
	public void setPageOpenDelay(String pageOpenDelay) {
		this.pageOpenDelay = pageOpenDelay;
	}
	public String getFirstScreenDelay() {
		return firstScreenDelay;
	}
	public void setFirstScreenDelay(String firstScreenDelay) {
		this.firstScreenDelay = firstScreenDelay;
	}
}
