/*
 * Builds each endpoint URL by appending a fixed path to one base URL, so a base ending in a slash
 * gives double slashes. Both settings are read through Spring placeholders, with defaults when
 * absent; invoke logging stays on unless the setting is false.
 */
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The authorization service's URLs, from the setting authorization.url, and the invoke-log switch.
 */
@Component
public class AuthorizationConfig {

	/**
	 * Read once when the bean is built, so later changes to the setting are not seen.
	 */
	@Value("${authorization.url:http://localhost:8090}")
	private String url;

	@Value("${authorization.log-api-invoke:true}")
	private boolean logApiInvokeEnable;

	public String getHttpAccessTokenUrl() {
		return url + "/oauth2/accessToken";
	}

	public String getHttpAccessTokenVerifyUrl() {
		return url + "/oauth2/verify";
	}

	public String getHttpAccessTokenVerifyDefaultUrl() {
		return url + "/oauth2/verify/default";
	}

	public String getHttpContextUrl() {
		return url + "/oauth2/context";
	}

	public String getHttpHasAnonymousApiGrantUrl() {
		return url + "/grant/anonymous";
	}

	public String getHttpHasApiGrantUrl() {
		return url + "/grant/api";
	}

	public String getHttpLogApiInvokeUrl() {
		return url + "/log/apiInvoke";
	}

	public boolean isLogApiInvokeEnable() {
		return logApiInvokeEnable;
	}
}
