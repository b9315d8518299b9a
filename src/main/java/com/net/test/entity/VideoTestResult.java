/*
 * Holds the measurements of one video test as plain mutable fields with getters and setters, and
 * has no logic or validation.
 */
package com.net.test.entity;

public class VideoTestResult {
	private String url;
	private String startTime;
	private String endTime;
	/**
	 * Delays are longs with no unit fixed here; an unset delay reads as 0, which cannot be told
	 * apart from a measured zero.
	 */
	private long dnsDelay;
	private long connectDelay;
	private long sendRequestDelay;
	private long receiveResponseDelay;
	private long firstPackageDelay;
	private long loadingDelay;
	/**
	 * Size is kept as text, so its unit and format depend on whoever fills it.
	 */
	private String videoSize;
	/**
	 * Speed figures are doubles that default to 0.0; no order between the high peak, low peak and
	 * mean is enforced.
	 */
	private double speedHightPeak;
	private double speedlowPeak;
	private double speedMean;
	/**
	 * Kept as strings, unlike the numeric fields, and null until set.
	 */
	private String catonNumber;
	private String catonTime;
	/**
	 * Setters store values as given; no field is computed from another, so callers must fill each
	 * one.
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
	public long getDnsDelay() {
		return dnsDelay;
	}
	public void setDnsDelay(long dnsDelay) {
		this.dnsDelay = dnsDelay;
	}
	public long getConnectDelay() {
		return connectDelay;
	}
	public void setConnectDelay(long connectDelay) {
		this.connectDelay = connectDelay;
	}
	public long getSendRequestDelay() {
		return sendRequestDelay;
	}
	public void setSendRequestDelay(long sendRequestDelay) {
		this.sendRequestDelay = sendRequestDelay;
	}
	public long getReceiveResponseDelay() {
		return receiveResponseDelay;
	}
	public void setReceiveResponseDelay(long receiveResponseDelay) {
		this.receiveResponseDelay = receiveResponseDelay;
	}
	public long getFirstPackageDelay() {
		return firstPackageDelay;
	}
	public void setFirstPackageDelay(long firstPackageDelay) {
		this.firstPackageDelay = firstPackageDelay;
	}
	public long getLoadingDelay() {
		return loadingDelay;
	}
	public void setLoadingDelay(long loadingDelay) {
		this.loadingDelay = loadingDelay;
	}
	public String getVideoSize() {
		return videoSize;
	}
	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}
	public double getSpeedHightPeak() {
		return speedHightPeak;
	}
	public void setSpeedHightPeak(double speedHightPeak) {
		this.speedHightPeak = speedHightPeak;
	}
	public double getSpeedlowPeak() {
		return speedlowPeak;
	}
	public void setSpeedlowPeak(double speedlowPeak) {
		this.speedlowPeak = speedlowPeak;
	}
	public double getSpeedMean() {
		return speedMean;
	}
	public void setSpeedMean(double speedMean) {
		this.speedMean = speedMean;
	}
	public String getCatonNumber() {
		return catonNumber;
	}
	public void setCatonNumber(String catonNumber) {
		this.catonNumber = catonNumber;
	}
	public String getCatonTime() {
		return catonTime;
	}
	public void setCatonTime(String catonTime) {
		this.catonTime = catonTime;
	}
	
}
