/*
 * Checks strings for empty or blank, passes text on to UtilCommon.StringFilter, and derives a
 * PBKDF2 password digest as lowercase hex.
 */
package com.quarilia.commons.util.string;

import com.quarilia.commons.util.UtilCommon;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * @Description：String工具类。
 */
public class UtilString {
	/**
	 * @Description: null或""。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * @Description: null、""或只含空白字符。
	 */
	public static boolean isBlank(String str) {
		// trim removes only characters up to U+0020, so other Unicode spaces do not count as
		// blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * @Description: 处理转义字符，同UtilCommon.StringFilter。
	 */
	public static String StringFilter(String str) {
		return UtilCommon.StringFilter(str);
	}

	/**
	 * @Description: 口令的摘要（PBKDF2，以用户名加盐，十六进制），只存摘要、不存口令。
	 */
	public static String passwordHash(String password, String userName) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(password.toCharArray(), userName.getBytes(), 10000, 160)).getEncoded()) {
				// %02x keeps leading zeros, so each byte becomes exactly two characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			// A missing algorithm or a rejected key spec is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
