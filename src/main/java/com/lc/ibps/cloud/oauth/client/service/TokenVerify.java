/*
 * Client for the remote token service: it obtains tokens, verifies them and fetches a user's
 * context over HTTP POST. Each method reads its URL from AuthorizationConfig, sends the
 * inner-secret header and parses the JSON reply into APIResult. accessToken sends only the inner
 * secret, since it is the call that obtains a token. The verify and context calls also pass the
 * access token as a header, and some of them pass a tenant id as well.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.utils.SecrectUtil;
import com.lc.ibps.components.httpclient.http.ApacheHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TokenVerify implements ITokenVerify {

	private static final Logger logger = LoggerFactory.getLogger(TokenVerify.class);
	
	@Autowired
	protected AuthorizationConfig authorizationConfig;
	
	@Override
	public APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password,
			String refreshToken, String authorizeCode, String redirectUri) {

		// All grant inputs go into one body object, whatever the grant type, and the remote
		// service works with the fields it needs.
		AccessTokenVo vo = new AccessTokenVo(grantType, clientId, clientSecret, username, password, refreshToken, authorizeCode, redirectUri);
		logger.debug("accessTokenUrl =====> {}", authorizationConfig.getHttpAccessTokenUrl());

		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenUrl(), vo, null, null, 
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-inner", SecrectUtil.getInnerSecretValue()).build());

		// The reply is parsed twice. First the whole body goes into APIResult, whose data is
		// untyped. Then the raw "data" field is read as a string and mapped to TokenEntity, so
		// callers receive a typed token in place of a generic map.
		APIResult result = JacksonUtil.getDTO(responseData, APIResult.class);
		String  data = JacksonUtil.getString(responseData, "data");
		result.setData(JacksonUtil.getDTO(data, TokenEntity.class));
		return result;
	}

	/**
	 * Verifies against the plain verify URL. The token travels both as the form field access_token
	 * and as the access-token header; no tenant header is sent.
	 */
	@Override
	public APIResult<String> verify(String accessToken) {
		logger.debug("accessTokenVerifyUrl =====> {}", authorizationConfig.getHttpAccessTokenVerifyUrl());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken)); 
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenVerifyUrl(), nameValuePairs, null, null, 
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", accessToken)
					.a("X-Authorization-inner", SecrectUtil.getInnerSecretValue()).build());
			
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}
	
	/**
	 * Uses the default verify URL and adds a tenant header. The flags are sent as the strings
	 * "true" or "false"; for example needContext=true and lightContext=false become
	 * needContext=true&lightContext=false.
	 */
	@Override
	public APIResult<String> verify(String accessToken,boolean needContext,boolean lightContext,String tenantId) {
		logger.debug("accessTokenVerifyUrl =====> {}", authorizationConfig.getHttpAccessTokenVerifyDefaultUrl());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken)); 
		nameValuePairs.add(new BasicNameValuePair("needContext", String.valueOf(needContext))); 
		nameValuePairs.add(new BasicNameValuePair("lightContext", String.valueOf(lightContext))); 
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenVerifyDefaultUrl(), nameValuePairs, null, null,
                ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", accessToken)
                        .a("X-Authorization-inner", SecrectUtil.getInnerSecretValue())
                        .a("X-Authorization-tenantid", tenantId).build());

        return JacksonUtil.getDTO(responseData, APIResult.class);
    }

    /**
     * Fetches the context for username under the given token and tenant; only username goes in the
     * form body.
     */
    @Override
    public APIResult<Map<String, Object>> requestContext(String accessToken, String username, String currentTenantId) {
        logger.debug("request current context all.");
        logger.debug("contextUrl =====> {}", authorizationConfig.getHttpContextUrl());
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", username));
        String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpContextUrl(), nameValuePairs, null, null, ApacheHttpClient.HearderBuilder
                .create().a("X-Authorization-access_token", accessToken)
                .a("X-Authorization-tenantid", currentTenantId)
                .a("X-Authorization-inner", SecrectUtil.getInnerSecretValue()).build());
        return JacksonUtil.getDTO(responseData, APIResult.class);
    }
}
