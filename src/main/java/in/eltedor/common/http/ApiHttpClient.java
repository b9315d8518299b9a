/*
 * Sends blocking HTTP requests and returns the reply body, either as a string or inside a RepMsg
 * status wrapper. For POST calls, the parameter map is turned into JSON and passed through
 * VpnUtils.encryptTextWithMode with a mode and a gzip flag taken from the URL. The reply then goes
 * through decryptTextWithMode with the same two values. GET calls return the body untouched.
 * postWithStats wraps postMsg and sends its timing and outcome to AnalyticsHelper.
 */
package in.eltedor.common.http;

import android.content.Context;
import android.text.TextUtils;

import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 与服务器通信客户端
 */
public class ApiHttpClient {
	/**
	 * Built once in the constructor and reused by every request made through this instance.
	 */
	private OkHttpClient client;
	private static final String tag = ApiHttpClient.class.getSimpleName();
	private final  String userAgent = "Mozilla/5.0 (Linux; U; Android 4.1.1; ja-jp; T-01D Build/F0001) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	private MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

	public ApiHttpClient(){
		client = null;
		try {
			// 使用系统默认的证书校验和主机名校验
			OkHttpClient.Builder  builder=new OkHttpClient.Builder();
			// Redirects are not followed, so a 3xx reply reaches callers as its own status:
			// postRaw returns an empty string, while postMsg and getMsg store the code with no
			// text. Failed connections are retried, and connect, write and read each time out
			// after 15 seconds.
			client = builder.retryOnConnectionFailure(true)
					.followSslRedirects(false)
					.followRedirects(false)
					.connectTimeout(15, TimeUnit.SECONDS)
					.writeTimeout(15, TimeUnit.SECONDS)
					.readTimeout(15, TimeUnit.SECONDS)
					.build();
		}catch (Exception e){
			throw new RuntimeException(e);
		}
	}

	public String postRaw(String url, Map<String, Object> params) {
		// Mode 1 is also the mode postMsgDefault and postWithStats pass.
		return postRawWithMode(url, params, 1);
	}

	public String postRawWithMode(String url, Map<String, Object> params, int encryptMode) {
		// Stays null when the URL is rejected or an exception is thrown, and becomes "" for any
		// non-200 status, so callers can tell a failed call from an error status.
		String result = null;

		try {
			LogUtil.logError(tag, "url = " + url);
			LogUtil.logError(tag, "sendDataPost params==" + params);

			// Any string starting with "http" passes, which covers https too; anything else
			// returns null without sending a request.
			if (url == null || !url.startsWith("http")) return null;

			// OkHttp adds its own User-Agent only when none is present, so the explicit header
			// wins. "Connection: close" asks the server not to keep the connection alive.
			Request.Builder builder = new Request.Builder().removeHeader("User-Agent")
					.addHeader("User-Agent", userAgent).addHeader("Connection", "close")
					.url(url);

			// With null params no body is attached and the builder stays on its default GET
			// method.
			if (params != null) {
				String json=JsonUtils.mapToJsonComplexKeys(params);
				// The flag is true only when "?gzip" appears literally. For example,
				// ".../api?gzip=1" gives true, but ".../api?a=1&gzip=1" gives false.
				json= VpnUtils.encryptTextWithMode(json, url.contains("?gzip"), encryptMode);
				RequestBody body = RequestBody.create(mediaType,json );
				builder = builder.post(body);
			}

			Request request = builder.build();

			Response resp = client.newCall(request).execute();
			if (resp != null) {

				int code = resp.code();
				LogUtil.logError(tag, "statusCode: " + code + ",url:" + url);
				if (code == 200) {
					// The whole body is read into memory before closing. Decryption must use the
					// same gzip flag and mode as the encryption above.
					String content= resp.body().string();
					resp.close();
					result=VpnUtils.decryptTextWithMode(content, url.contains("?gzip"), encryptMode);
				}else{
					resp.close();
					result = "";
				}
			}

		} catch (Exception e) {
			// Exceptions are only logged. If decryption throws, result is still null, because it
			// is assigned only after decryption returns.
			LogUtil.logError(tag, "Exception = " + e.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 带埋点的 POST 请求
	 */
	public RepMsg postWithStats(Context context, String url, Map<String, Object> params, String apiName) {
		// The timing covers the whole postMsg call in milliseconds: JSON building, encryption,
		// network time and decryption.
		long startTime = System.currentTimeMillis();
		RepMsg msg = postMsg(url, params, 1);
		long endTime = System.currentTimeMillis();

		// 计算总耗时
		long totalTime = endTime - startTime;

		// 提取结果状态和信息
		String resultStatus = "0";
		String resultMsg = "";

		// On HTTP 200, the reported status is the status field of the body parsed as ServiceData.
		// It stays "0" when the body is empty or does not parse. On any other state, that state
		// and its text are reported instead. For example, a 500 reply records "500" with an empty
		// msg.
		if (msg.getState() == 200) {
			resultStatus = "0";
			String data = msg.getStrA();
			LogUtil.logError(tag, apiName + "返回数据：" + data);
			if (!TextUtils.isEmpty(data)) {
				ServiceData serviceData = JsonUtils.fromJson2(data, ServiceData.class);
				if (serviceData != null) {
					resultStatus = String.valueOf(serviceData.getStatus());
					resultMsg = serviceData.getMsg() != null ? serviceData.getMsg() : "";
				}
			}
		} else {
			resultStatus = String.valueOf(msg.getState());
			resultMsg = msg.getStrA() != null ? msg.getStrA() : "";
		}

		// 记录接口请求事件
		Map<String, Object> eventMap = new HashMap<>(4);
		eventMap.put("api_name", apiName);
		eventMap.put("total_time", totalTime);
		eventMap.put("result", resultStatus);
		eventMap.put("msg", resultMsg);

		// The event is sent for every call, whether it succeeded or not, and msg is returned
		// unchanged.
		AnalyticsHelper.trackEvent(context, "ApiRequest", eventMap);

		return msg;
	}

	public RepMsg postMsgDefault(String url, Map<String, Object> params) {
		return postMsg(url, params, 1);
	}

	public RepMsg postMsg(String url, Map<String, Object> params, int encryptMode) {
		// Unlike postRaw and getMsg, this method returns this RepMsg even for a rejected URL, with
		// its state and text left unset.
		RepMsg msg=new RepMsg();
		try {
			LogUtil.logError(tag, "url = " + url);
			LogUtil.logError(tag, "sendDataPost params==" + params);

			if (url == null || !url.startsWith("http")) return msg;

			Request.Builder builder = new Request.Builder().removeHeader("User-Agent")
					.addHeader("User-Agent", userAgent).addHeader("Connection", "close")
					.url(url);

			if (params != null) {
				String json = JsonUtils.mapToJsonComplexKeys(params);
				json = VpnUtils.encryptTextWithMode(json, url.contains("?gzip"), encryptMode);
				RequestBody body = RequestBody.create(mediaType, json);
				builder = builder.post(body);
			}

			Request request = builder.build();
			Response resp = client.newCall(request).execute();
			if (resp != null) {
				int code = resp.code();
				LogUtil.logError(tag, "statusCode: " + code);
				if (code == 200) {
					msg.setState(code);
					String respStr = resp.body().string();
					resp.close();
					msg.setStrA(VpnUtils.decryptTextWithMode(respStr, url.contains("?gzip"), encryptMode));
				} else {
					// A non-200 reply keeps its code but no text, so callers must check the state
					// before reading strA.
					msg.setState(code);
					resp.close();
				}
			}

		} catch (Exception e) {
			LogUtil.logError(tag, "Exception = " + e.toString());
			e.printStackTrace();
			// 4097 marks any thrown exception and lies outside the three-digit HTTP range. If
			// decryption throws after setState(200), the state is overwritten with 4097.
			msg.setState(4097);
			if(!TextUtils.isEmpty(e.getMessage())){
				LogUtil.logError(tag, "sendDataGetC err:"+e.getMessage());
				// The exception message becomes the text, or a fixed fallback string is used when
				// the message is empty.
				msg.setStrA(e.getMessage());
			}else{
				msg.setStrA("未知异常");
			}
		}
		return msg;
	}
	public RepMsg getMsg(String url)
	{
		RepMsg msg=new RepMsg();
		Response response = null;
		try
		{
			LogUtil.logError(tag, "get url = " + url);

			// A rejected URL returns null rather than a RepMsg, so callers must null-check the
			// result.
			if (url == null || !url.startsWith("http")) return null;
			// A plain GET whose body is returned without any decryption.
			Request request = new Request.Builder().url(url).addHeader("User-Agent", userAgent).addHeader("Connection", "close") .build();
			response = client.newCall(request).execute();
			if (response != null)
			{
				int code = response.code();
				msg.setState(code);
				LogUtil.logError(tag, "http resp code = " + code);
				if (code == 200)
				{

					// The body is read inside the try, so the finally block closes the response on
					// every path, including when string() throws.
					String data =response.body().string();
					msg.setStrA(data);
				}
			}

		} catch (Exception e) {
			// Any exception overwrites the state with 4097, even after the HTTP code has been
			// stored.
			msg.setState(4097);
			if(!TextUtils.isEmpty(e.getMessage())){
				LogUtil.logError(tag, "sendDataGetC err:"+e.getMessage());
				msg.setStrA(e.getMessage());
			}else{
				msg.setStrA("未知异常");
			}
		}finally {
			if (response != null) {
				response.close();
			}
		}
		return msg;
	}


}
