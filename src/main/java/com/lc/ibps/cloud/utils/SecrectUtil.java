/*
 * Reads a JVM system property on every call, so it is null when unset.
 */
package com.lc.ibps.cloud.utils;

/**
 * The inner secret that every request to the authorization service carries.
 */
public final class SecrectUtil {

	public static String getInnerSecretValue() {
		return System.getProperty("authorization.inner-secret");
	}
}
