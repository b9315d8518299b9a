/*
 * Encrypts and decrypts strings or bytes with a symmetric block cipher in CBC mode, using a key
 * derived from a password and salt by a password-based key factory. A constructor does all the
 * setup: it builds the transformation string, seeds the random source with the salt, and derives
 * the key; the many overloads only fill in defaults or turn strings into bytes through a charset.
 * Each encrypt or decrypt call then goes through doCipher, which makes a fresh Cipher from the
 * stored fields, so one instance can serve repeated calls. String results pass through TextCodec,
 * and the gzip variants compress before encrypting and decompress after decrypting.
 */
package in.eltedor.encryption;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {
	public static final String PBE_ALGORITHM = "PBEWITHSHAANDTWOFISH-CBC";
	/**
	 * Key factory name that the short constructors pass to SecretKeyFactory.getInstance to turn
	 * the password and salt into key bytes.
	 */
	public static final String KEY_FACTORY_ALGORITHM = "PBKDF2WithHmacSHA1";
	
	/**
	 * SecureRandom algorithm that each helper seeds with its salt and hands to Cipher.init on
	 * every call.
	 */
	private static final String RANDOM_ALGORITHM = "SHA1PRNG";

	/**
	 * Joined into the transformation as paddingMode + "Padding", so this default yields
	 * "PKCS7Padding".
	 */
	private static final String PADDING = "PKCS7";
	/**
	 * Defaults for the short constructors: 100 derivation iterations and a 256-bit key, i.e. 32
	 * key bytes, so the chosen cipher must accept 32-byte keys.
	 */
	private static final int ITERATION_COUNT = 100; // 迭代计数
	private static final int KEY_LENGTH = 256; // 密钥长度
	/**
	 * Default salt for constructors that take none; it feeds both the key derivation and the
	 * random seed.
	 */
	private static final byte[] SALT = new byte[16];
	/**
	 * Default IV of 16 bytes, matching the 16-byte block of a cipher such as AES; an IV of another
	 * length makes Cipher.init throw InvalidAlgorithmParameterException.
	 */
	private static final byte[] DEFAULT_IV = { 10, 1, 11, 5, 4, 15, 7, 9, 23, 3, 1, 6, 8, 12, 13,
			91 };

	/**
	 * Full cipher transformation, for example "AES/CBC/PKCS7Padding"; it is read on every doCipher
	 * call, so setTransformation affects all later calls.
	 */
	private String transformation;
	/**
	 * Derived key bytes tagged with the cipher algorithm name, so Cipher.init accepts the key for
	 * that algorithm.
	 */
	private SecretKeySpec secretKey = null;
	private IvParameterSpec ivSpec;
	private SecureRandom random;
	/**
	 * Charset used to turn plain text into bytes before encrypting and decrypted bytes back into
	 * text; both sides must use the same one.
	 */
	private String charset;

	/**
	 * Leaves every field null; the setters must supply transformation, key, IV and charset before
	 * any encrypt or decrypt call.
	 */
	public CipherHelper() {
	}

	/**
	 * Does the setup for every other constructor. The IV bytes are wrapped as given, the
	 * transformation becomes algorithm + "/CBC/" + paddingMode + "Padding", and the key is the
	 * encoded output of PBEKeySpec(password, salt, iterationCount, keyLength). Unknown random or
	 * factory names throw NoSuchAlgorithmException here, not at encrypt time.
	 */
	public CipherHelper(String algorithm, String keyFactoryAlgorithm, String randomAlgorithm, String paddingMode, int iterationCount, int keyLength, char[] password, byte[] salt, byte[] iv, String charset)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		this.charset = charset;
		ivSpec = new IvParameterSpec(iv);
		transformation = algorithm + "/CBC/" + paddingMode + "Padding";

		// Seeded with the salt bytes right after creation; Cipher.init receives this same object
		// on every call.
		random = SecureRandom.getInstance(randomAlgorithm);
		random.setSeed(salt);

		// 由口令和盐派生密钥
		SecretKeyFactory factory = SecretKeyFactory.getInstance(keyFactoryAlgorithm);
		KeySpec keySpec = new PBEKeySpec(password, salt, iterationCount, keyLength);
		SecretKey tmpKey = factory.generateSecret(keySpec);
		secretKey = new SecretKeySpec(tmpKey.getEncoded(), algorithm);
	}

	/**
	 * @return the transformation
	 */
	public String getTransformation() {
		return transformation;
	}

	/**
	 * @param transformation
	 *            the transformation to set
	 */
	public void setTransformation(String transformation) {
		this.transformation = transformation;
	}

	/**
	 * @return the secretKey
	 */
	public SecretKeySpec getSecretKey() {
		return secretKey;
	}

	/**
	 * @param secretKey
	 *            the secretKey to set
	 */
	public void setSecretKey(SecretKeySpec secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * @return the ivSpec
	 */
	public IvParameterSpec getIvSpec() {
		return ivSpec;
	}

	/**
	 * @param ivSpec
	 *            the ivSpec to set
	 */
	public void setIvSpec(IvParameterSpec ivSpec) {
		this.ivSpec = ivSpec;
	}

	/**
	 * @return the random
	 */
	public SecureRandom getRandom() {
		return random;
	}

	/**
	 * @param random
	 *            the random to set
	 */
	public void setRandom(SecureRandom random) {
		this.random = random;
	}

	/**
	 * @return the charset
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * @param charset
	 *            the charset to set
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Same as the full constructor with charset "utf8", which only matters for later text
	 * conversions because password, salt and IV are already raw.
	 */
	public CipherHelper(String algorithm, String keyFactoryAlgorithm, String randomAlgorithm, String paddingMode, int iterationCount, int keyLength, char[] password, byte[] salt, byte[] iv)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		this(algorithm, keyFactoryAlgorithm, randomAlgorithm, paddingMode, iterationCount, keyLength, password, salt, iv, "utf8");
	}

	/**
	 * Encodes salt and IV with the given charset before delegating, so an IV string must encode to
	 * exactly one block, e.g. 16 ASCII characters for AES; the password goes in as characters, not
	 * charset bytes.
	 */
	public CipherHelper(String algorithm, String keyFactoryAlgorithm, String randomAlgorithm, String paddingMode, int iterationCount, int keyLength, String password, String salt, String iv, String charset)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		this(algorithm, keyFactoryAlgorithm, randomAlgorithm, paddingMode, iterationCount, keyLength, password.toCharArray(), salt.getBytes(charset), iv.getBytes(charset), charset);
	}

	/**
	 * Same string conversion with "utf8" fixed for salt, IV and later text.
	 */
	public CipherHelper(String algorithm, String keyFactoryAlgorithm, String randomAlgorithm, String paddingMode, int iterationCount, int keyLength, String password, String salt, String iv)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		this(algorithm, keyFactoryAlgorithm, randomAlgorithm, paddingMode, iterationCount, keyLength, password.toCharArray(), salt.getBytes("utf8"), iv.getBytes("utf8"), "utf8");
	}

	/**
	 * Uses every class default, including the fixed salt and IV; only the charset is chosen.
	 */
	public CipherHelper(String algorithm, String password, String charSet)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		this(algorithm, KEY_FACTORY_ALGORITHM, RANDOM_ALGORITHM, PADDING, ITERATION_COUNT, KEY_LENGTH, password.toCharArray(), SALT, DEFAULT_IV, charSet);
	}

	/**
	 * Class defaults for factory, random, padding, iterations and key length, with the caller's
	 * salt and IV encoded by charSet.
	 */
	public CipherHelper(String algorithm, String password, String salt, String iv, String charSet)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		this(algorithm, KEY_FACTORY_ALGORITHM, RANDOM_ALGORITHM, PADDING, ITERATION_COUNT, KEY_LENGTH, password.toCharArray(), salt.getBytes(charSet), iv.getBytes(charSet), charSet);
	}

	/**
	 * All class defaults with "utf8" text.
	 */
	public CipherHelper(String algorithm, String password)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		this(algorithm, KEY_FACTORY_ALGORITHM, RANDOM_ALGORITHM, PADDING, ITERATION_COUNT, KEY_LENGTH, password.toCharArray(), SALT, DEFAULT_IV, "utf8");
	}

	/**
	 * AES with the fixed salt and IV and "utf8" text.
	 */
	public static CipherHelper forPassword(String password)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		return new CipherHelper("AES", password);
	}

	/**
	 * AES with the fixed salt and IV; the second argument is only the charset.
	 */
	public static CipherHelper forPasswordAndSalt(String password, String charSet)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		return new CipherHelper("AES", password, charSet);
	}

	/**
	 * AES with caller-supplied salt and IV, both encoded with charSet.
	 */
	public static CipherHelper forPasswordWithSalts(String password, String salt, String iv, String charSet)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		return new CipherHelper("AES", password, salt, iv, charSet);
	}

	// 先 gzip 压缩再加密
	public String encryptGzip(String content)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {
		// Text becomes bytes in the stored charset before compression; the result must be read
		// with decryptGzip, since decrypt would return the gzip bytes as text.
		return encryptToString(GzipUtils.compress(content.getBytes(charset)));
	}

	public String encrypt(String content)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {
		return encryptToString(content.getBytes(charset));
	}

	/**
	 * Encrypts raw bytes and turns the cipher output into a string with TextCodec.encode; decrypt
	 * and decryptGzip expect strings made this way.
	 */
	public String encryptToString(byte[] byteContent)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return TextCodec.encode(encryptBytes(byteContent));
	}

	public byte[] encryptBytes(byte[] byteContent)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return doCipher(Cipher.ENCRYPT_MODE, byteContent);
	}

	// 先解密再 gzip 解压
	public String decryptGzip(String hexContent)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {
		// TextCodec.decode must reverse the encoding of encryptToString; a wrong key or IV usually
		// surfaces as BadPaddingException from doFinal, and plaintext that is not gzip makes
		// decompress throw an IOException.
		return new String(GzipUtils.decompress(decryptBytes(TextCodec.decode(hexContent))), charset);
	}

	public String decrypt(String hexContent)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {
		// Decodes, decrypts, then reads the bytes as text in the stored charset.
		return new String(decryptBytes(TextCodec.decode(hexContent)), charset);
	}

	public byte[] decryptBytes(byte[] byteContent)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return doCipher(Cipher.DECRYPT_MODE, byteContent);
	}

	/**
	 * Builds a new Cipher from the current transformation, key, IV and random on each call, so no
	 * cipher state carries between calls and setter changes apply at once. doFinal handles the
	 * whole array, padding on encrypt and stripping on decrypt; with PKCS7 and a 16-byte block, 20
	 * plain bytes become 32 cipher bytes and 16 plain bytes also become 32.
	 */
	private byte[] doCipher(int mode, byte[] byteContent)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, secretKey, ivSpec, random);
		return cipher.doFinal(byteContent);
	}

	public static void main(String[] args)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
	}
}
