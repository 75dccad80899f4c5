package fr.ac6.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Hex text for license keys, and today's date for expiration checks.
 */
public class MiscUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray(); //$NON-NLS-1$

	/**
	 * Decodes hex text, two digits a byte, in either case.
	 */
	public static byte[] hexStringToByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Encodes bytes as lower-case hex text, the inverse of hexStringToByteArray.
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
		}
		return hex.toString();
	}

	/**
	 * Today at midnight, so that a license dated today has not yet expired.
	 */
	public static Date getCurrentDate() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTime();
	}
}
