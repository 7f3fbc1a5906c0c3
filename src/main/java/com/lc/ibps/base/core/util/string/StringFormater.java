/*
 * Masks only strings that are exactly eleven digits: 13812345678 gives 138****5678, while a
 * twelve-digit or +-prefixed number comes back unchanged.
 */
package com.lc.ibps.base.core.util.string;

/**
 * Masks the middle four digits of an 11-digit mobile number; anything else comes back as it was.
 */
public final class StringFormater {

	public static String desensitizMobile(String mobile) {
		return mobile == null ? null : mobile.replaceFirst("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
	}
}
