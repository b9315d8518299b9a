/*
 * Fetches a TestConfig from a fixed endpoint: the data map is passed to
 * NetWorkUtils.sendDataPostWithHeader, and WifiinJsonUtils parses the returned text as JSON into a
 * TestConfig.
 */
package com.net.test.net;

import com.net.test.common.util.Log;
import com.net.test.common.util.WifiinJsonUtils;
import com.net.test.entity.TestConfig;

import java.util.Map;

public class ServerConnect {

	private String tag = "ServerConnect";
	private NetWorkUtils networkUtils = null;

	public ServerConnect() {
		networkUtils = new NetWorkUtils();
	}
	
	/***
	 * 获取测速服务器日志文件地址和日志的组成结构
	 */
	public TestConfig getTestSpeedUrls(Map<String, Object> data) {
		Log.i(tag, "调用 测速 接口");
		String url = "https://api.example/v4/probe/probe.do";
		String json = networkUtils.sendDataPostWithHeader(url, data);
		Log.e(tag, "测速 服务器返回来的数据：" + json);
		TestConfig testConfig = WifiinJsonUtils.JsonToObj(json, TestConfig.class);
		return testConfig;
	}
}
