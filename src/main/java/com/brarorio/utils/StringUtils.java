/*
 * Null-safe tests for empty and blank text.
 */
package com.brarorio.utils;

/**
 * Text checks.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		// trim removes every character up to the space character, so tabs and newlines count as
		// blank too.
		return str == null || str.trim().length() == 0;
	}

	/** With nullText, the text "null" (as String.format writes a null) counts as blank too. */
	public static boolean isBlank(String str, boolean nullText) {
		return isBlank(str) || (nullText && str.trim().equals("null"));
	}
}
