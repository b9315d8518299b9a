/*
 * Holds a lazily created single instance whose methods are native, implemented in a library loaded
 * when the class initializes; the Java side only declares their signatures.
 */
package in.eltedor.encryption.jni;

import android.content.Context;

public class JNI {

	private static JNI Instance = null;

	public static JNI getInstance() {
		if (Instance == null) {
			Instance = new JNI();
		}
		return Instance;
	}

	static {
		// 加载so库,调用代码包含在try catch中
		try {
			// Runs once at class initialization, before any native method can be bound.
			System.loadLibrary("eltedor-jniin");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public native String getCertification(Context context);

	public native String getVerifyCode(String ewmCode, String verifyCode);

	public native int verified(Context context);

	public native String getKeyHash(Context context);

	public native String getEncrypt(String content, boolean isFront, int key);

	public native String getDecrypt(String content, boolean isFront, int key);

}
