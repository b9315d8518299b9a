/*
 * Reads the status, result and memo strings out of the map that the Alipay SDK's payV2 returns.
 * AlipayTask builds one per payment and chooses its callback from getResultStatus, while getSign
 * parses the result string as JSON.
 */
package in.eltedor.common.util.pay;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.eltedor.common.util.LogUtil;

import java.util.Map;

/**
 * 支付宝同步结果
 */
public class AlipayResult {

	private static final String TAG = AlipayResult.class.getSimpleName();
	private String resultStatus;
	private String result;
	private String memo;
	private Map<String, String> resultMap;

	/**
	 * Only resultStatus, result and memo are copied out. A null map leaves every field null,
	 * including the one returned by getVerification. The map is kept by reference.
	 */
	public AlipayResult(Map<String, String> result) {
		if (result != null) {
			for (String key : result.keySet()) {
				if (TextUtils.equals(key, "resultStatus")) {
					resultStatus = result.get(key);
				} else if (TextUtils.equals(key, "result")) {
					this.result = result.get(key);
				} else if (TextUtils.equals(key, "memo")) {
					memo = result.get(key);
				}
			}

			resultMap = result;
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

	/**
	 * Returns the "sign" member of the JSON in result. It returns an empty string when result is
	 * null or empty, has no sign, or fails to parse; any exception during parsing is caught and
	 * logged rather than thrown.
	 */
	public String getSign() {
		String sign = "";
		try {
			if (result == null || result.length() == 0) {
				return sign;
			}
			JsonObject jsonObject = (new JsonParser()).parse(result).getAsJsonObject();
			LogUtil.logError(TAG, "json obj:" + jsonObject);
			if (jsonObject != null) {
				JsonElement element = jsonObject.get("sign");
				if (element != null) {
					sign = element.getAsString();
				}
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, "解析sign异常");
		}

		LogUtil.logError(TAG, "sign" + sign);
		return sign;
	}

	/**
	 * Returns the whole map given to the constructor, including keys beyond the three fields read
	 * out.
	 */
	public Map<String, String> getVerification() {
		return resultMap;
	}
}
