/*
 * Converts text to numbers with a fallback and numbers back to text. The conversions never throw:
 * null or unparsable input gives the default.
 */
package com.brarorio.utils;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Null-safe conversions.
 */
public class Utils {

	public static int length(Collection<?> c) {
		return c == null ? 0 : c.size();
	}

	public static BigDecimal ToBigDecimal(String str, BigDecimal def) {
		try {
			// A null str throws on trim and lands in the catch, so it gives def like any other bad
			// text.
			return new BigDecimal(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static int ToInt(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Plain text of the number, without trailing zeros; "" for null. */
	public static String bigDecimalToStr(BigDecimal value) {
		if (value == null) {
			return "";
		}
		// Example: 12.500 gives "12.5", and 100 gives "100" rather than "1E+2", because
		// toPlainString avoids the exponent form that stripTrailingZeros can produce.
		return value.stripTrailingZeros().toPlainString();
	}
}
