/*
 * logApiInvoke returns nothing, so a caller cannot learn whether the record was kept, while both
 * grant checks return the envelope with a Boolean verdict in data.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * Records API calls and asks the authorization service whether a call is granted.
 */
public interface IPlatformVerify {

	void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause);

	APIResult<Boolean> anonResult(String uri, String httpMethod, String apiPrefix);

	APIResult<Boolean> apiResult(String uri, String clientId, String account, String httpMethod, String apiPrefix);
}
