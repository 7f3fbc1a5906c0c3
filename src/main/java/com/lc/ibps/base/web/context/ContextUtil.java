/*
 * Holds a token per thread, not inherited by new threads; nothing here removes it, though null may
 * be set.
 */
package com.lc.ibps.base.web.context;

/**
 * The access token of the request that the current thread serves.
 */
public final class ContextUtil {

	private static final ThreadLocal<String> ACCESS_TOKEN = new ThreadLocal<>();

	public static String getCurrentAccessToken() {
		return ACCESS_TOKEN.get();
	}

	public static void setCurrentAccessToken(String accessToken) {
		ACCESS_TOKEN.set(accessToken);
	}
}
