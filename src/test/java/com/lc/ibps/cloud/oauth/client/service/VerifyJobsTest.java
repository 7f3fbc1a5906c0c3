/*
 * Tests the token and grant clients against an in-process AuthorizationServiceStub. start sets the
 * inner secret and the stub's URL as system properties before building the Spring context, so the
 * placeholders pick them up; all tests share the stub's records, so the log tests clear them
 * first.
 */
package com.lc.ibps.cloud.oauth.client.service;

import static org.junit.Assert.assertEquals;

import authserver.AuthorizationServiceStub;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class VerifyJobsTest {

	private static final AuthorizationServiceStub stub = new AuthorizationServiceStub();

	private static TokenVerify tokens;

	private static PlatformVerify platform;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("authorization.inner-secret", "s");
		// Port 0 lets the system pick a free port, which start returns.
		System.setProperty("authorization.url", "http://localhost:" + stub.start(0));
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.lc.ibps");
		tokens = context.getBean(TokenVerify.class);
		platform = context.getBean(PlatformVerify.class);
		ContextUtil.setCurrentAccessToken("caller");
		TenantContext.setCurrentTenantId("t1");
	}

	@Test
	public void accessTokenAndVerify() {
		assertEquals(400, tokens.accessToken("password", "c", "s", "admin", "wrong", null, null, null).getState());
		String refresh = tokens.accessToken("password", "c", "s", "admin", "admin123", null, null, null).getData().getRefreshToken();
		// The refresh grant spends the refresh token issued just above, so the token verified
		// below is the refreshed one.
		String token = tokens.accessToken("refresh_token", "c", "s", null, null, refresh, null, null).getData().getAccessToken();
		assertEquals("admin", tokens.verify(token).getData());
		assertEquals("{\"tenantId\":\"t1\",\"account\":\"admin\"}", tokens.verify(token, true, false, "t1").getData());
		assertEquals(Map.of("account", "admin", "tenantId", "t1"), tokens.requestContext(token, "admin", "t1").getData());
	}

	@Test
	public void anonResultAndApiResult() {
		assertEquals(true, platform.anonResult("/public/docs", "GET", "").getData());
		assertEquals(true, platform.apiResult("/orders/1", "c", "admin", "GET", "/api").getData());
	}

	@Test
	public void logApiInvokeMasksAndSkips() {
		stub.records.clear();
		platform.logApiInvoke("/health", "c", "admin", "ip", "200", null);
		platform.logApiInvoke("/log/apiInvoke", "c", "admin", "ip", "200", null);
		platform.logApiInvoke("/api/orders/1", "c", "13812345678", "ip", "200", " ");
		// Expects a single record: the /health and /log/apiInvoke calls are not recorded, the
		// mobile account is masked, and cause and dsAlias read null.
		assertEquals("[[138****5678, null, null, caller]]", recorded("account", "cause", "dsAlias", "accessToken"));
	}

	@Test
	public void logApiInvokeThroughDisruptor() {
		stub.records.clear();
		System.setProperty("disruptor.invoke", "true");
		// Closing this context runs DisruptorEngine's shutdown, which waits for the queued record,
		// so the assertion below sees it.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.lc.ibps")) {
			context.getBean(PlatformVerify.class).logApiInvoke("/api/orders/1", "c", "admin", "ip", "500", "timeout");
		} finally {
			System.clearProperty("disruptor.invoke");
		}
		// The record still carries the test thread's token and tenant, and dsAlias default_t1
		// joins the default provider with tenant t1.
		assertEquals("[[timeout, default_t1, caller, t1]]", recorded("cause", "dsAlias", "accessToken", "tenantId"));
	}

	private static String recorded(String... fields) {
		return stub.records.stream().map(record -> Arrays.toString(Arrays.stream(fields).map(record::get).toArray())).toList().toString();
	}
}
