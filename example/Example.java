/*
 * Drives the token and grant clients in sequence from a Spring context scanned over com.lc.ibps,
 * printing each answer as JSON. The jobs depend on their order: the password grant supplies the
 * refresh token, the refresh grant supplies the access token, and that token, set with the tenant
 * on this thread, feeds the verify and context calls. The grant checks and the two invoke records
 * come last and use no earlier result.
 */
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.oauth.client.service.PlatformVerify;
import com.lc.ibps.cloud.oauth.client.service.TokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A caller program: runs every job through the Spring context against the stand-in in stubs/.
 */
public class Example {

	public static void main(String[] args) {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.lc.ibps")) {
			TokenVerify tokens = context.getBean(TokenVerify.class);
			PlatformVerify platform = context.getBean(PlatformVerify.class);
			print("wrong password", tokens.accessToken("password", "app", "secret", "admin", "wrong", null, null, null));
			TokenEntity issued = print("password", tokens.accessToken("password", "app", "secret", "13812345678", "pass5678", null, null, null));
			// Reassigns issued, so the access token used below is the refreshed one rather than
			// the first.
			issued = print("refresh", tokens.accessToken("refresh_token", "app", "secret", null, null, issued.getRefreshToken(), null, null));
			String token = issued.getAccessToken();
			ContextUtil.setCurrentAccessToken(token);
			TenantContext.setCurrentTenantId("tenant1");
			print("verify", tokens.verify(token));
			print("unknown token", tokens.verify("unknown"));
			print("verify, context", tokens.verify(token, true, false, "tenant1"));
			print("context", tokens.requestContext(token, "13812345678", "tenant1"));
			print("anon /public/docs", platform.anonResult("/public/docs", "GET", ""));
			print("anon /api/orders/1", platform.anonResult("/orders/1", "GET", "/api"));
			print("admin /api/orders/1", platform.apiResult("/orders/1", "app", "admin", "GET", "/api"));
			print("13812345678 /api/users/1", platform.apiResult("/users/1", "app", "13812345678", "GET", "/api"));
			platform.logApiInvoke("/api/orders/1", "app", "13812345678", "127.0.0.1", "500", "timeout");
			platform.logApiInvoke("/api/health", "app", "13812345678", "127.0.0.1", "200", null);
		}
	}

	/**
	 * Prints the whole envelope, state and message included, but hands back only data for the next
	 * job.
	 */
	private static <T> T print(String job, com.lc.ibps.cloud.entity.APIResult<T> result) {
		System.out.println(job + ": " + JacksonUtil.toJson(result));
		return result.getData();
	}
}
