package com.net.test.entity;

/**
 * Result of a plain file download speed test: the URL, start and end times, the size from the
 * Content-Length header, the whole test time in seconds and the formatted mean speed.
 */
public class SpeedTestResult {
	private String url;
	private String startTime;
	private String endTime;
	/**
	 * Boxed, so it stays null until it is set, while totleTime starts at 0 and success at false.
	 */
	private Long totleSize;
	private float totleTime;
	private String speed;
	private boolean success;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setTotleSize(Long totleSize) {
		this.totleSize = totleSize;
	}

	public void setTotleTime(float totleTime) {
		this.totleTime = totleTime;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
