/*
 * Computes an HMAC-SHA1 of the text with the key, both taken as UTF-8 bytes, and returns the
 * digest as lowercase hex.
 */
package com.fennelin.locker.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 以 key 对文本做 HmacSHA1 摘要，得到可作文件名的十六进制串；同一 key 与文本总得到同一结果。
 */
public class CryptoUtils {

	public static String encrypt(String key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// %02x on a byte gives two digits, and a negative byte has 256 added first, so -1
			// becomes ff and the 20-byte digest yields 40 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
