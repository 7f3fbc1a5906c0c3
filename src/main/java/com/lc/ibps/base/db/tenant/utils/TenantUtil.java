/*
 * Reads the provider from a JVM system property on every call, falling back to default.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * The tenant provider, from the setting tenant.provider-id, and tenant data sources.
 */
public final class TenantUtil {

	public static String getProviderId() {
		return System.getProperty("tenant.provider-id", "default");
	}

	/**
	 * Names a tenant's data source under a provider; blank for a blank tenant.
	 */
	public static final class TenantSchemaUtil {

		public static String getRealDsAlias(String tenantId, String providerId) {
			// Joins provider and tenant with an underscore: provider default and tenant t1 give
			// default_t1.
			return StringUtil.isNotBlank(tenantId) ? providerId + "_" + tenantId : "";
		}
	}
}
