package com.lorvitro.appstore.util;

/**
 * String checks.
 */
public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** True when str holds more than white space. */
	public static boolean isNotBlank(String str) {
		// trim drops spaces and control characters, so "  " counts as blank though not as empty.
		return str != null && str.trim().length() > 0;
	}
}
