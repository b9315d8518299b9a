package com.net.test.net;

import com.google.gson.Gson;
import com.net.test.common.util.Log;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain POST client of the test SDK, without cookies (PublicOkHttp is the cookie-keeping one and
 * needs a Context).
 */
public class NetWorkUtils {

	private String tag = "NetWorkUtils";
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(10, TimeUnit.SECONDS)
			.build();

	/**
	 * Posts data as a JSON body with a JSON Content-Type header. Returns the body of a 200
	 * response, "" for any other status and null when the request fails.
	 */
	public String sendDataPostWithHeader(String url, Map<String, Object> data) {
		// A null map is serialized as the text "null".
		String json = new Gson().toJson(data);
		Log.e(tag, "url = " + url + "  params = " + json);
		Request request = new Request.Builder()
				.url(url)
				.header("Content-Type", "application/json; charset=utf-8")
				.post(RequestBody.create(JSON, json))
				.build();
		Response response = null;
		try {
			response = client.newCall(request).execute();
			// Any other code, including other 2xx codes such as 204, returns "" rather than a
			// body.
			if (response.code() == 200) {
				return response.body().string();
			}
			Log.e(tag, "net statusCode " + response.code());
			return "";
		} catch (Exception e) {
			Log.e(tag, "sendDataPostWithHeader exception: " + e.toString());
			return null;
		} finally {
			if (response != null) {
				// Closing in finally releases the connection on every path, including after the
				// body has been read.
				response.close();
			}
		}
	}
}
