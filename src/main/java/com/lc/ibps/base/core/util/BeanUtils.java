/*
 * Delegates to Spring's ObjectUtils.isEmpty; an empty Optional is empty, a string of spaces is
 * not.
 */
package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

/**
 * Object checks: empty means null, or an empty string, collection, map or array.
 */
public final class BeanUtils {

	public static boolean isEmpty(Object o) {
		return ObjectUtils.isEmpty(o);
	}
}
