/*
 * Read-only holder of values parsed from Json. It has no setters or constructor, so its fields are
 * filled only by reflection, such as Gson.
 */
package com.evtatix.inesdk.sdkEntity;

/**
 * authKey 解密后的参数（Json）：加密密钥、加密方式、订单号、用户id
 */
public class Params {
	private String encryptKey;
	private String encryptType;
	private String orderId;
	private String userId;

	public String getEncryptKey() {
		return encryptKey;
	}

	public String getEncryptType() {
		return encryptType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getUserId() {
		return userId;
	}
}
