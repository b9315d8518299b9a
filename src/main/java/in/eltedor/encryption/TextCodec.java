/*
 * Turns bytes into text and back, so ciphertext can travel as plain strings; decode(encode(b))
 * returns the same bytes.
 */
package in.eltedor.encryption;

/**
 * 密文与文本之间的十六进制转换：每个字节两位大写十六进制数字，解码时不区分大小写。
 */
public class TextCodec {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public static String encode(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The & 0x0F drops sign extension: byte -1 shifts to -1, masks to 15, and the pair
			// comes out as "FF".
			out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * 长度为奇数或含非十六进制字符时抛出 IllegalArgumentException
	 */
	public static byte[] decode(String hex) {
		// Surrounding whitespace is trimmed before the length check, so " 0a " decodes like "0a".
		String text = hex.trim();
		if (text.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + text.length());
		}
		byte[] out = new byte[text.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int high = Character.digit(text.charAt(i * 2), 16);
			int low = Character.digit(text.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex digit at " + (i * 2));
			}
			// Example: "0aff" gives the bytes 10 and -1.
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}
}
