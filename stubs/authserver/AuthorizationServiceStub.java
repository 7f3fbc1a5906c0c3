package authserver;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Stand-in of the authorization service, a sign-in server that can't be had here. It answers from
 * two accounts and the tokens it issued, and keeps and prints the API-call records.
 */
public class AuthorizationServiceStub {

	/** account: password, granted path prefix */
	private static final Map<String, String[]> ACCOUNTS = Map.of("admin", new String[] { "admin123", "/api/" },
			"13812345678", new String[] { "pass5678", "/api/orders/" });

	/** access token: account */
	private final Map<Object, String> tokens = new HashMap<>();

	public final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		new AuthorizationServiceStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
	}

	public int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean json = body.startsWith("{");
		Map<String, Object> in = json ? JacksonUtil.getDTO(body, Map.class) : new HashMap<>();
		URLEncodedUtils.parse(json || body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body, StandardCharsets.UTF_8)
				.forEach(pair -> in.put(pair.getName(), pair.getValue()));
		Headers headers = exchange.getRequestHeaders();
		in.put("accessToken", headers.getFirst("X-Authorization-access_token"));
		in.put("tenantId", headers.getFirst("X-Authorization-tenantid"));
		String secret = System.getProperty("authorization.inner-secret");
		boolean inner = secret != null && secret.equals(headers.getFirst("X-Authorization-inner"));
		Object data = inner ? answer(exchange.getRequestURI().getPath(), in) : null;
		Map<String, Object> result = new HashMap<>(Map.of("state", inner ? data == null ? 400 : 200 : 403));
		result.put("data", data);
		byte[] out = JacksonUtil.toJson(result).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private Object answer(String path, Map<String, Object> in) {
		String account = tokens.get(in.get("accessToken"));
		String api = Objects.toString(in.get("apiPrefix"), "") + in.get("uri");
		String[] known = ACCOUNTS.get(String.valueOf(in.getOrDefault("account", in.get("username"))));
		Map<String, Object> context = new HashMap<>(Map.of("account", String.valueOf(account)));
		if (!"true".equals(in.get("lightContext"))) {
			context.put("tenantId", in.get("tenantId"));
		}
		switch (path) {
		case "/oauth2/accessToken":
			String issued = "refresh_token".equals(in.get("grantType")) ? tokens.remove(String.valueOf(in.get("refreshToken")).replace("refresh-", ""))
					: "password".equals(in.get("grantType")) && known != null && known[0].equals(in.get("password")) ? (String) in.get("username") : null;
			String accessToken = UUID.randomUUID().toString();
			tokens.put(accessToken, issued);
			return issued == null ? null : Map.of("accessToken", accessToken, "refreshToken", "refresh-" + accessToken, "expiresIn", 7200);
		case "/oauth2/verify":
		case "/oauth2/verify/default":
			return account == null || !"true".equals(in.get("needContext")) ? account : JacksonUtil.toJson(context);
		case "/oauth2/context":
			return account != null && account.equals(in.get("username")) ? context : null;
		case "/grant/anonymous":
			return api.startsWith("/public/");
		case "/grant/api":
			return known != null && api.startsWith(known[1]);
		case "/log/apiInvoke":
			records.add(in);
			System.out.println("api invoke record: " + in);
			return true;
		default:
			return null;
		}
	}
}
