/*
 * Static wrappers that build a fresh AES helper from password, salt and IV with UTF-8 on each
 * call, then encrypt or decrypt with or without gzip. Any exception is printed and the empty
 * string returned.
 */
package in.eltedor.encryption;

public class CipherUtils {

	public static String encrypt(String input, String password, String salt, String iv, boolean gzip) {
		String result = "";
		try {
			result = gzip?CipherHelper.forPasswordWithSalts(password, salt, iv, "UTF-8").encryptGzip(input):
					CipherHelper.forPasswordWithSalts(password, salt, iv, "UTF-8").encrypt(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String decrypt(String input, String password, String salt, String iv, boolean gzip) {
		// An empty result here may mean failure or a legitimately empty decrypted text.
		String result = "";
		try {
			result = gzip?CipherHelper.forPasswordWithSalts(password, salt, iv, "UTF-8").decryptGzip(input):
					CipherHelper.forPasswordWithSalts(password, salt, iv, "UTF-8").decrypt(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
