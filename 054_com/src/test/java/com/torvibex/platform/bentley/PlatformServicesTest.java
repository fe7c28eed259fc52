/*
 * Runs the platform service clients against an in-process HTTP server on the loopback interface,
 * so each test checks both the request a client builds and how it reads a canned JSON answer. The
 * server is created once for the class. Each test registers the exact request URI it expects in
 * the shared answers map. A URI without an entry, or a request without the header "Token abc"
 * (only /ulas/ping is exempt), gets a 401 with an error body. Every request is also logged in
 * requests, so a test can see what a client sent even when the server refused it.
 */
package com.torvibex.platform.bentley;

import com.torvibex.platform.bentley.contextshare.ContextRegistryService;
import com.torvibex.platform.bentley.contextshare.FileAccessKey;
import com.torvibex.platform.bentley.contextshare.RealityDataInstance;
import com.torvibex.platform.bentley.contextshare.RealityDataService;
import com.torvibex.platform.bentley.ims.IMSLogin;
import com.torvibex.platform.bentley.ims.IMSLoginService;
import com.torvibex.platform.bentley.ims.JsonWebToken;
import com.torvibex.platform.bentley.rbac.RBACService;
import com.torvibex.platform.bentley.rbac.RealityDataPermission;
import com.torvibex.platform.bentley.rbac.RoleContext;
import com.torvibex.platform.bentley.ulas.EntitlementPolicyService;
import com.torvibex.platform.bentley.ulas.UlasPostingService;
import com.torvibex.platform.bentley.ulas.UsageLogData;
import com.torvibex.tool.datakey.DataKey;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The platform clients, pointed at a stand-in on the loopback address that answers the requests
 * listed in {@link #answers} (path and query) to the bearer of token "abc", and refuses the
 * rest: the IMS token service refuses every sign-in and the entitlement service every request.
 */
class PlatformServicesTest {

	static HttpServer server;
	static String base;
	/**
	 * Shared by all tests and never cleared, so an entry added by one test stays answerable in the
	 * tests that run after it. Keys are the path plus the raw query, and they must match the
	 * client's URI character for character.
	 */
	static final Map<String, String> answers = new TreeMap<>();
	/**
	 * Each entry is "method URI authorization body". A missing Authorization header is logged as
	 * the text "null".
	 */
	static final List<String> requests = new ArrayList<>();

	@BeforeAll
	static void init() throws Exception {
		// Port 0 lets the system pick a free port. A backlog of 0 leaves the queue length to the
		// system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			requests.add(exchange.getRequestMethod() + " " + uri + " " + authorization + " " + body);
			// The ternary binds looser than ||, so the lookup runs when either the token matches
			// or the path is the ping. Example: "Token expired" on a registered path gives null,
			// and therefore a 401.
			String answer = "Token abc".equals(authorization) || uri.equals("/ulas/ping") ? answers.get(uri) : null;
			byte[] bytes = (answer == null ? "{\"error\":\"refused\"}" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			// The length is the UTF-8 byte count of the body, not its character count.
			exchange.sendResponseHeaders(answer == null ? 401 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// base carries the port the server actually bound, which is only known after start.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void imsLoginIsRefused() throws Exception {
		IMSLogin login = new IMSLoginService(base + "/connect", "torvibex-service", "secret", "realitydata:read");
		// No /connect/token entry exists, so the sign-in always gets a 401. The client must report
		// failure and keep no token.
		assertFalse(login.doLogin());
		assertNull(login.getAccessToken());
		// orElseThrow fails the test if the client never posted to the token endpoint. The logged
		// line must show Basic authentication and the client-credentials grant in the form body.
		String request = requests.stream().filter(r -> r.startsWith("POST /connect/token")).findFirst().orElseThrow();
		assertTrue(request.contains("Basic ") && request.contains("grant_type=client_credentials"), request);
	}

	@Test
	void contextShareRealityData() throws Exception {
		String rds = "/rds/v2.5/Repositories/S3MXECPlugin--p1/S3MX/RealityData";
		String instance = "{\"instanceId\":\"rd1\",\"className\":\"RealityData\",\"properties\":{\"Name\":\"Road scan\",\"RootDocument\":\"tileset.json\"}}";
		String sas = base + "/blob/rd1?sv=2019-02-02&se=2030-01-01T00%3A00%3A00Z&sp=rl&sig=x";
		answers.put(rds + "?project=p1&action=use&$top=1000", "{\"instances\":[" + instance + "]}");
		answers.put(rds + "/rd1", "{\"instances\":[" + instance + "]}");
		answers.put(rds + "/rd1/FileAccess.FileAccessKey?$filter=Permissions+eq+'Read'",
			"{\"instances\":[{\"instanceId\":\"k1\",\"properties\":{\"Url\":\"" + sas + "\",\"Permissions\":\"Read\"}}]}");
		answers.put("/realitydata/rd2?iTwinId=p1", "{\"realityData\":{\"id\":\"rd2\",\"rootDocument\":\"cloud.opc\"}}");
		answers.put("/projects/v2.5/Repositories/BentleyCONNECT--Main/CONNECTEDContext/Project?rbacOnly=true&$top=1000",
			"{\"instances\":[{\"instanceId\":\"p1\",\"properties\":{\"Name\":\"Highway\"}}]}");

		RealityDataService service = new RealityDataService(base + "/rds/", "abc");
		assertEquals(1, service.listRealityData("p1", "use").size());
		RealityDataInstance data = service.getRealityData("p1", "rd1");
		assertEquals("Road scan", data.getName());
		assertEquals("tileset.json", data.getRootDocument());
		FileAccessKey key = service.getRealityDataFileAccessKey("p1", "rd1", false);
		assertEquals(sas, key.getURL());
		// The 0.01 tolerance allows getExpireTime to return a floating-point value.
		assertEquals(Instant.parse("2030-01-01T00:00:00Z").getEpochSecond(), key.getExpireTime(), 0.01);
		// After the switch, the only entry that can answer is /realitydata/rd2?iTwinId=p1. Its
		// answer has a realityData object instead of an instances array.
		service.setServiceURL(base + "/realitydata/");
		service.setApiVersion(2);
		assertEquals("cloud.opc", service.getRealityData("p1", "rd2").getRootDocument());
		// A different token gets a 401, and the client is expected to return null rather than
		// throw.
		assertNull(new RealityDataService(base + "/rds/", "expired").getRealityData("p1", "rd1"));
		assertEquals(1, new ContextRegistryService(base + "/projects/", "abc").listProjects().size());
	}

	@Test
	void rbacUserContext() throws Exception {
		// The select and filter arguments appear verbatim in the query string of this key.
		answers.put("/rbac/v2.4/Repositories/BentleyCONNECT--Main/RBAC/User/u1/Context?$select=*,Permission.*&$filter=id+eq+'p1'",
			"{\"instances\":[{\"instanceId\":\"p1\",\"relationshipInstances\":[{\"relatedInstance\":{\"instanceId\":\"RDS_USE\",\"properties\":{\"Name\":\"Use\"}}}]}]}");
		RoleContext[] contexts = new RBACService(base + "/rbac/", "abc").listUserContext("u1", "*,Permission.*", "id+eq+'p1'");
		assertEquals(1, contexts.length);
		assertEquals("p1", contexts[0].getId());
		// RDS_USE is the instanceId of the related instance in the answer. RDS_MANAGE is absent,
		// so that check must fail.
		assertTrue(contexts[0].hasPermission(RealityDataPermission.RDS_USE));
		assertFalse(contexts[0].hasPermission(RealityDataPermission.RDS_MANAGE));
	}

	@Test
	void usageLogging() throws Exception {
		answers.put("/ulas/ping", "{\"status\":\"OK\"}");
		IMSLogin login = new IMSLoginService(base + "/connect", "torvibex-service", "secret", "ulas");
		// No /policy entry exists and the login cannot obtain a token, so the lookup must yield
		// null.
		assertNull(new EntitlementPolicyService(base + "/policy", "TorviBex", login, null)
			.getWebEntitlementV4("u1", "3108", null, "1.2.3.4", "host", "appliesTo", null, false));
		// URL-safe Base64 without padding. The token ends with a dot and an empty signature part.
		Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
		JsonWebToken jwt = JsonWebToken.create(encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
			+ encoder.encodeToString("{\"name\":\"jan\"}".getBytes(StandardCharsets.UTF_8)) + ".");
		DataKey record = new UsageLogData(jwt, null, "1.2.3.4", "machine-uid", "cluster").setMachineName("host").getDataKey();
		// uID comes from the name claim of the token's payload.
		assertEquals("jan", record.getChildValue("uID", null));
		assertEquals("1000200030004", record.getChildValue("ver", null));
		// 64 characters is a SHA-256 digest in hex: 32 bytes at two characters each.
		assertEquals(64, record.getChildValue("cSID", "").length());
		// /ulas/ping is answered without the token check, so the ping gets 200 even though the
		// sign-in fails.
		assertEquals(200, new UlasPostingService(base + "/ulas", "TorviBex", login, null).ping());
	}
}
