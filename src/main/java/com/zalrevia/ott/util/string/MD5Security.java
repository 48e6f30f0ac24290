/*
 * Computes MD5 digests of a string's UTF-8 bytes or a file's contents. Both return 32 lowercase
 * hex characters, and any failure is rethrown as an unchecked RuntimeException.
 */
package com.zalrevia.ott.util.string;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Security {

	/**
	 * 字符串的md5(小写十六进制)
	 */
	public static String md5(String str) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 文件的md5(小写十六进制)
	 */
	public static String check(File file) {
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8 KB chunks so a large file is never held in memory whole. Only len bytes
			// of each read are hashed, because the last chunk is usually shorter.
			while ((len = is.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Errors on close are swallowed so they cannot replace the digest or the original
			// exception.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
