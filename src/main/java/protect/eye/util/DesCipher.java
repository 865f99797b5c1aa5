/*
 * Decrypts DES ciphertext given as hex text. The constructor turns a key string into an 8-byte key
 * and prepares both ciphers once. hexToBytes converts the input, decrypt runs the cipher, and
 * decryptHex chains the two. Failures are caught and come back as a null result rather than as an
 * exception.
 */
package protect.eye.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 功能 : DES 加密解密工具类
 */

public class DesCipher {
	// 加密编码类
	private Cipher encryptCipher = null;
	// 解密编码类
	private Cipher decryptCipher = null;

	// 使用默认密钥构造对象
	public DesCipher() {
		this("DES_KEY_PLACEHOLDER");// 默认加密密钥字符串
	}

	// 使用指定密钥构造对象
	@SuppressWarnings("static-access")
	public DesCipher(String code) {
		// getInstance is static, so calling it through the still-null field never dereferences it;
		// if any step throws, the remaining cipher fields stay null and later decrypt calls return
		// null.
		try {
			Key key = buildKey(code.getBytes());
			// 加密编码
			encryptCipher = encryptCipher.getInstance("DES");// 密钥算法
			encryptCipher.init(encryptCipher.ENCRYPT_MODE, key);
			// 解密编码
			decryptCipher = decryptCipher.getInstance("DES");// 密钥算法
			decryptCipher.init(decryptCipher.DECRYPT_MODE, key);
		} catch (Exception ex) {
		}
	}

	// 十六进制字符串 -> 字节数组, 如: "1C2E" -> [0x1C,0x2E]
	public static byte[] hexToBytes(String hexStr) {
		try {
			byte[] digest = hexStr.getBytes();
			byte[] src = new byte[digest.length / 2];
			// An odd-length string makes the last two-character read run past the end and throw,
			// so the result is null; for example "0aFF" gives [10, -1] because 0xFF parses as 255
			// and wraps to -1 as a byte.
			for (int i = 0; i < digest.length; i += 2) {
				String byteString = new String(digest, i, 2);
				int byteValue = Integer.parseInt(byteString, 16);
				src[i / 2] = (byte) byteValue;
			}
			return src;
		} catch (Exception e) {
			return null;
		}
	}

	// =========私有类成员===============

	// 使用字节码密钥生成 Key 对象（取前 8 字节，不足补 0）
	private Key buildKey(byte[] code) {
		SecretKeySpec key = null;
		try {
			// Example: a 10-byte key keeps bytes 0 to 7 and drops the last two.
			byte[] codeEx = new byte[8];
			for (int i = 0; i < code.length && i < codeEx.length; i++) {
				codeEx[i] = code[i];
			}
			key = new SecretKeySpec(codeEx, "DES");
		} catch (Exception ex) {
		}
		return key;
	}

	// =========公开成员方法===============

	// 解密字节组:返回解密后的字节组
	public byte[] decrypt(byte[] cipherByte) {
		byte[] bytePlain = null;
		try {
			// A null decryptCipher, bad padding or a wrong input length raises an exception here,
			// which is caught so the method returns null.
			bytePlain = decryptCipher.doFinal(cipherByte);
		} catch (Exception ex) {
		}
		return bytePlain;
	}

	// 从十六进制字符串表示解密，返回字符串
	public String decryptHex(String hexStr) {
		String result = null;
		try {
			byte[] encrypt = hexToBytes(hexStr);
			// If either step yields null, new String throws and the method returns null; plaintext
			// bytes are decoded with the platform default charset.
			result = new String(decrypt(encrypt));
		} catch (Exception ex) {
		}
		return result;
	}
}
