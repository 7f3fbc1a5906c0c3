/*
 * Holds a tenant id per thread; other threads, the disruptor consumer included, read null unless
 * they set one.
 */
package com.lc.ibps.base.saas.context;

/**
 * The tenant of the request that the current thread serves.
 */
public final class TenantContext {

	private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<>();

	public static String getCurrentTenantId() {
		return TENANT_ID.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}
}
