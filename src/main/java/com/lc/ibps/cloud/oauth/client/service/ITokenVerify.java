/*
 * One accessToken signature serves every grant, unused arguments being null, as the test's
 * password and refresh calls show. The longer verify adds context flags and a tenant;
 * requestContext returns the context as a map.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.util.Map;

/**
 * Issues tokens, verifies them and loads the user context at the authorization service.
 */
public interface ITokenVerify {

	APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password,
			String refreshToken, String authorizeCode, String redirectUri);

	APIResult<String> verify(String accessToken);

	APIResult<String> verify(String accessToken, boolean needContext, boolean lightContext, String tenantId);

	APIResult<Map<String, Object>> requestContext(String accessToken, String username, String currentTenantId);
}
