/*
 * Manual driver that logs in to a reality data web service and queries it. mainRDS picks one of
 * three ways to get a token and a base address, chosen by the mode string: a COM client whose
 * token type is "Token", or an interactive login against one of two identity endpoints, whose JWT
 * header and payload are printed. Whichever branch builds the RealityDataService, the shared tail
 * lists a context's data and prints one instance. main runs mainRDS and turns any exception into
 * exit status 1.
 */
package com.torvibex.platform.bentley;

import com.torvibex.platform.bentley.connectclient.ConnectClientNative;
import com.torvibex.platform.bentley.connectclient.IUserInfo;
import com.torvibex.platform.bentley.contextshare.RealityDataInstance;
import com.torvibex.platform.bentley.contextshare.RealityDataService;
import com.torvibex.platform.bentley.ims.IMSLogin;
import com.torvibex.platform.bentley.ims.IMSLoginInteractive;
import com.torvibex.platform.bentley.ims.JsonWebToken;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.win32.COMTools;

public class Test {
	public static void mainRDS(String[] args) throws Exception {
		System.out.println("start");
		RealityDataService rds = null;
		// Only the branch whose name equals this value runs; as written that is the public login
		// branch, the only one that also sets API version 2.
		String mode = "ims-public";
		if (mode.equals("connectionClient")) {
			// initalize COM for the main thread
			COMTools.initialize();
			// getInstance also initializes COM for the calling thread and creates the singleton on
			// its first call.
			ConnectClientNative cc = ConnectClientNative.getInstance();
			System.out.println("CC version ? " + cc.GetClientVersion());
			IUserInfo userInfo = cc.GetUserInformation();
			userInfo.printInfo();
			String serviceName = "RealityDataServices";
			String url = cc.GetBuddiUrl(serviceName);
			System.out.println("RDS service url ? " + url);
			// The delegate token is requested for the same service address that the service object
			// is then built with.
			String secToken = cc.GetSerializedDelegateSecurityToken(url);
			System.out.println("SecToken length ? " + secToken.length());
			rds = new RealityDataService(url,secToken);
			rds.setAuthenticationType("Token");
		}
		if (mode.equals("ims-internal")) {
			// IMS authentication
			String urlims = "https://qa-imsoidc.bentley.com/connect";
			String client_id = "orbit-3dm-content-manager";
			String redirect_uri = "http://127.0.0.1:33108/login_redirect.html";
			String scope = "openid email organization reality-data:read reality-data:write reality-data-stat:read";
			IMSLogin imsLogin = new IMSLoginInteractive(urlims, client_id, redirect_uri, scope);
			// The token getters below are called only after doLogin has returned.
			imsLogin.doLogin();
			JsonWebToken jwt = imsLogin.getAccessTokenJWT();
			jwt.getHeader().print();
			jwt.getPayload().print();
			rds = new RealityDataService("https://qa-connect-realitydataservices.bentley.com/", imsLogin.getAccessToken());
			// The authentication type comes from the login result here, whereas the COM branch
			// sets the literal "Token".
			rds.setAuthenticationType(imsLogin.getAccessTokenType());
		}
		if (mode.equals("ims-public")) {
			String urlims = "https://qa-ims.bentley.com/connect";
			String client_id = "orbit-3dm-content-manager";
			String redirect_uri = "http://127.0.0.1:33108/login_redirect.html";
			String scope = "realitydata:read realitydata:modify";
			IMSLogin imsLogin = new IMSLoginInteractive(urlims, client_id, redirect_uri, scope);
			imsLogin.doLogin();
			JsonWebToken jwt = imsLogin.getAccessTokenJWT();
			jwt.getHeader().print();
			jwt.getPayload().print();
			rds = new RealityDataService("https://qa-api.bentley.com/realitydata/", imsLogin.getAccessToken());
			rds.setAuthenticationType(imsLogin.getAccessTokenType());
			rds.setApiVersion(2);
		}
		String contextId = "a57f6b1c-747d-4253-b0ce-9900c4dd7c1c";
		String realityDataId = "b42a6664-3f94-4379-addb-f7997efb22bc";		
		// rds stays null when mode matches no branch; then no query is made and the program still
		// prints done.
		if (rds != null) {
			rds.listRealityData(contextId, "use");
			RealityDataInstance r = rds.getRealityData(contextId, realityDataId);
			r.printInfo();
		}
		// This uninitialize pairs with the initialize at the start of the same branch, on the same
		// thread.
		if (mode.equals("connectionClient")) {
			// release COM for the main thread
			COMTools.uninitialize();
		}
		System.out.println("done");
		// System.exit ends the JVM here, so main's catch only sees exceptions thrown before this
		// line.
		System.exit(0);
	}

	public static void mainIMS(String[] args) throws Exception {
		// Start.init receives the arguments first, and the method ends through Start.exit rather
		// than System.exit.
		Start.init(args);
		String urlims = "https://qa-imsoidc.bentley.com/connect";
		String client_id = "orbit-3dm-content-manager";
		String redirect_uri = "http://127.0.0.1:33108/login_redirect.html";
		String scope = "openid email organization reality-data-stat:read reality-data:read reality-data:write";
		IMSLoginInteractive imsLogin = new IMSLoginInteractive(urlims, client_id, redirect_uri, scope);
		imsLogin.doLogin();
		System.out.println("Access token:");
		System.out.println(imsLogin.getAccessToken());

		RealityDataService rds = new RealityDataService("https://qa-connect-realitydataservices.bentley.com/", imsLogin.getAccessToken());
		rds.setAuthenticationType(imsLogin.getAccessTokenType());
		// GET realitydata containers
		String contextId = "d28a50d8-a4ef-4056-b1e2-1326cb52e5fb";
		rds.listRealityData(contextId, "all");
		Start.exit(0);
	}

	public static void main(String[] args) throws Exception {
		try {
			mainRDS(args);
		} catch (Exception e) {
			// Only failures are mapped to status 1 here; the success exit with 0 happens inside
			// mainRDS.
			e.printStackTrace();
			System.exit(1);
		}
	}

}
