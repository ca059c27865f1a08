/*
 * Streams a file through a MessageDigest 8 KB at a time and turns the digest into text.
 */
package com.quatetor.sdk.android.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *@Description: 文件摘要
 *@FileName: SecurityUtil.java
 */
public class SecurityUtil {

	/**
	 * 功能: 计算文件的摘要, 返回小写十六进制字符串
	 *
	 * @param filePath 文件路径
	 * @param algorithm 如 "MD5"
	 */
	public static String getHash(String filePath, String algorithm) throws IOException, NoSuchAlgorithmException {
		// An unknown algorithm throws here, before the file is opened.
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		InputStream in = new FileInputStream(filePath);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
		} finally {
			// Closed even when a read throws.
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte is masked to 0 to 255 and written as two digits, so -1 gives "ff" and an
			// MD5 digest of 16 bytes gives 32 characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
