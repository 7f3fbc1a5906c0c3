/*
 * Sends API grant checks and API-call log records from this client to remote HTTP endpoints, with
 * each URL read from AuthorizationConfig. logApiInvoke builds a log record with a masked account.
 * When DisruptorEngine.isDisruptorInvoke() is true it wraps the record, the caller's access token
 * and tenant id in an ExecutionInput and publishes it, so the engine later runs a function that
 * calls invoke; otherwise it calls invoke directly. anonResult and apiResult send the request's
 * uri, method and prefix and parse the JSON reply into APIResult. Every outgoing call carries the
 * same access-token, tenant-id and inner-secret headers.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.auth.persistence.entity.AuthApiInvokePo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.SecrectUtil;
import com.lc.ibps.components.httpclient.http.ApacheHttpClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PlatformVerify implements IPlatformVerify {//NOSONAR

	private static final Logger logger = LoggerFactory.getLogger(PlatformVerify.class);

	@Resource
	@Lazy
	protected DisruptorEngine disruptorEngine;

	@Autowired
	protected AuthorizationConfig authorizationConfig;

	@Override
	public void logApiInvoke(String uri, String clientId, String account, String clientIp, String status,String cause) {
		// When logging is switched off in configuration, nothing is built or sent. From here on
		// uri must not be null, because endsWith is called on it.
		if(!authorizationConfig.isLogApiInvokeEnable()) return; 
		
		// Calls whose uri ends in log/apiInvoke or /health are not recorded, so calls to the
		// logging endpoint itself and health probes leave no log rows.
		if(uri.endsWith("log/apiInvoke") || uri.endsWith("/health")){
			return;
		}

		// 电话号码脱敏
		account = StringFormater.desensitizMobile(account);
		AuthApiInvokePo po = new AuthApiInvokePo();
		po.setUri(uri);
		po.setClientKey(clientId);
		po.setAccount(account);
		po.setCreateTime(new Date());
		po.setIp(clientIp);
		po.setStatus(status);
		// 记录异常原因
		if(StringUtil.isNotBlank(cause)){
			po.setCause(cause);
		}
		// Asynchronous path: the token and tenant id are read here on the calling thread and
		// stored in the event. The later execution therefore uses the values current at publish
		// time, not those of whatever thread runs it.
		if(DisruptorEngine.isDisruptorInvoke()) {
			DisruptorModel<ExecutionInput> model = new DisruptorModel<>();
			// With no engine injected, the record is dropped after a warning; it is not sent
			// through the synchronous path instead.
			if(disruptorEngine == null){
				logger.warn("DisruptorEngine is null.");
				return;
			}

			// The engine hands this function the ExecutionInput built below; empty input is
			// skipped. The function returns null because its result type is Void.
			Function<ExecutionInput, Void> execution = (executionInput) -> {
				if(BeanUtils.isEmpty(executionInput)) return null;
				String token = executionInput.getAccessToken();
				String tenantId = executionInput.getTenantId();
				AuthApiInvokePo data = executionInput.getAuthApiInvokePo();
				invoke(token,tenantId,data);
				return null;
			};
			// Copies the current logging MDC into the event so it can travel with the queued work.
			model.setContext(LogUtil.getMDC());
			model.setExecution(execution);
			// The data-source alias is resolved for the current tenant and provider and is set
			// only when non-blank. Only this asynchronous branch sets it; the synchronous call
			// below sends the record without it.
			String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
			if(StringUtil.isNotBlank(dsAlias))
				po.setDsAlias(dsAlias);
			model.setExecutionInput(new ExecutionInput(po,ContextUtil.getCurrentAccessToken(),TenantContext.getCurrentTenantId()));
			disruptorEngine.publishEvent(model);
		}else{
			// Synchronous path: the HTTP post runs on the calling thread, which waits until it
			// returns.
			invoke(ContextUtil.getCurrentAccessToken(),TenantContext.getCurrentTenantId(),po);
		}
	}

	/**
	 * Posts the record as the request body; the response is not read, so a failed log call does
	 * not change the caller's result.
	 */
	private void invoke(String token,String tenantId, AuthApiInvokePo data){
		logger.debug("HttpLogApiInvokeUrl ==> {}.", authorizationConfig.getHttpLogApiInvokeUrl());
		ApacheHttpClient.doPost(authorizationConfig.getHttpLogApiInvokeUrl(), data, null, null, 
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", token)
				.a("X-Authorization-tenantid", tenantId)
				.a("X-Authorization-inner", SecrectUtil.getInnerSecretValue())
				.build());
	}

	/**
	 * Payload carried by a disruptor event. The three-argument constructor used by logApiInvoke
	 * leaves authorizationConfig null.
	 */
	public static class ExecutionInput {

		private AuthApiInvokePo authApiInvokePo;

		private AuthorizationConfig authorizationConfig;

		private String accessToken;

		private String tenantId;

		public ExecutionInput() {
		}

		public ExecutionInput(AuthApiInvokePo authApiInvokePo,String accessToken,String tenantId) {
			super();
			this.authApiInvokePo = authApiInvokePo;
			this.accessToken = accessToken;
			this.tenantId = tenantId;
		}

		public ExecutionInput(AuthApiInvokePo authApiInvokePo, AuthorizationConfig authorizationConfig,String accessToken,String tenantId) {
			super();
			this.authApiInvokePo = authApiInvokePo;
			this.authorizationConfig = authorizationConfig;
			this.accessToken = accessToken;
			this.tenantId = tenantId;
		}

		public AuthApiInvokePo getAuthApiInvokePo() {
			return authApiInvokePo;
		}

		public void setAuthApiInvokePo(AuthApiInvokePo authApiInvokePo) {
			this.authApiInvokePo = authApiInvokePo;
		}

		public AuthorizationConfig getAuthorizationConfig() {
			return authorizationConfig;
		}

		public void setAuthorizationConfig(AuthorizationConfig authorizationConfig) {
			this.authorizationConfig = authorizationConfig;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getTenantId() {
			return tenantId;
		}

		public void setTenantId(String tenantId) {
			this.tenantId = tenantId;
		}
	}

	/**
	 * Asks the remote service whether the uri, method and prefix may be called anonymously. It
	 * sends them as GET parameters together with the current token and tenant headers.
	 */
	@Override
	public APIResult<Boolean> anonResult(String uri,String httpMethod,String apiPrefix) {
		logger.debug("HttpHasAnonymousApiGrantUrl ==> {}.", authorizationConfig.getHttpHasAnonymousApiGrantUrl());
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uri", uri);
		paramMap.put("httpMethod", httpMethod);
		paramMap.put("apiPrefix", apiPrefix);
		
		String responseData = ApacheHttpClient.doGet(authorizationConfig.getHttpHasAnonymousApiGrantUrl(), paramMap, null, null, 
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", ContextUtil.getCurrentAccessToken())
					.a("X-Authorization-tenantid", TenantContext.getCurrentTenantId())
					.a("X-Authorization-inner", SecrectUtil.getInnerSecretValue()).build());
		// The reply is parsed with the raw APIResult class, so the Boolean type argument is not
		// checked during parsing.
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}
	
	/**
	 * Unlike anonResult, this check also sends clientId and account, as POST parameters. The
	 * account is sent as given, not masked as in logApiInvoke.
	 */
	@Override
	public APIResult<Boolean> apiResult(String uri, String clientId, String account, String httpMethod, String apiPrefix) {
		logger.debug("HttpHasApiGrantUrl ==> {}.", authorizationConfig.getHttpHasApiGrantUrl());
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uri", uri);
		paramMap.put("clientId", clientId);
		paramMap.put("account", account);
		paramMap.put("httpMethod", httpMethod);
		paramMap.put("apiPrefix", apiPrefix);

		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpHasApiGrantUrl(), paramMap, null, null, 
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", ContextUtil.getCurrentAccessToken())
					.a("X-Authorization-tenantid", TenantContext.getCurrentTenantId())
					.a("X-Authorization-inner", SecrectUtil.getInnerSecretValue()).build());
		
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

}
