package com.torvibex.platform.bentley.connectclient;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Simple class giving information from the protected Connection Client API.
 */
public class ConnectClient {
    // environment urls, left unset
    public static String ENV_DEVELOPMENT;
    public static String ENV_QA;
    public static String ENV_PERF_TEST;
    public static String ENV_PRODUCTION;
    public static String ENV_PROD_STAGING;

	// cached list of the projects
	private static ArrayList<IProjectInfo> projects = null;
	
	/**
	 * Constructor
	 */
	private ConnectClient() {
	}
	
    /**
     * Get the buddi url of a service.
     * 
     * @param service The name of the service.
     * @return The url of the service.
     */
    public static String GetBuddiUrl(String service) {
        // Each wrapper goes through getInstance, which initializes COM for the calling thread
        // first.
        return ConnectClientNative.getInstance().GetBuddiUrl(service);
    }
    
	/**
	 * Get the version of the Bentley Connection Client.
	 * 
	 * @return A str giving the version.
	 */
	public static String GetClientVersion() {
        return ConnectClientNative.getInstance().GetClientVersion();
	}
	
	/**
	 * List the context of a specific type,
	 * of the context visible by the RBAC (roles based access). 
	 * 
	 * @param type "Project" or "Asset"
	 * @param contexts The list of contexts to complete
	 * @throws Exception If an exception occurs
	 */
	private static void listContexts(String type, ArrayList<IProjectInfo> contexts) throws Exception {
		Message.print("ConnectClient", "Listing contexts of type '" + type + "' (rbacOnly)");
		// get the url of the service
		String buddiUrl = ConnectClient.GetBuddiUrl("CONNECTEDContextService.URL");
		final String urlBase = buddiUrl;
		// For a base "X" and type Project this gives
		// "X/v2.5/Repositories/BentleyCONNECT--Main/CONNECTEDContext/Project?rbacOnly=true&$top=1000";
		// at most 1000 contexts are returned per call.
		String url = urlBase + "/v2.5/"
		        + "Repositories/BentleyCONNECT--Main/"
		        + "CONNECTEDContext/" + type + "?rbacOnly=true&$top=1000";
		
		
		// define the header
		Properties headers = new Properties();
		// generate and set the Autoriazation
		String securityToken = ConnectClient.GetSerializedDelegateSecurityToken(urlBase);
        // The header value is the serialized token after the "Token " scheme prefix.
        securityToken = "Token " + securityToken;
		headers.setProperty("Authorization", securityToken);
		// define the parameters
		Properties parameters = new Properties();
		// perform the HTTP request
		HTTPDownloader httpDownloader = new HTTPDownloader();
		DataKey retDataKey = (DataKey) httpDownloader.download("GET", url, headers, null, parameters, "JSON");
		DataKey[] dataKeyInstancearray = retDataKey.getChildren("instances");
		int n = dataKeyInstancearray.length;
		for (int i = 0; i < n; i++) {
			DataKey dataKeyInstance = dataKeyInstancearray[i];
			String className = dataKeyInstance.getChildValue("className", "");
			// Instances whose className differs from the requested type are skipped.
			if (className.equals(type)) {
				IProjectInfoOnline contextInfo = new IProjectInfoOnline(type, dataKeyInstance);
				contexts.add(contextInfo);
				Message.print("ConnectClient", "Found context '" + contextInfo.getName() + "' (" + contextInfo.getId() + ")");
			}
		}
		// The count covers the whole list, including entries the caller put there before.
		Message.print("ConnectClient", "Found " + contexts.size() + " contexts");
	}

	/**
	 * Get the projects and assets visible by the connectionClient.
	 * @return the list of the contexts (project or asset) visible.
	 */
	public static ArrayList<IProjectInfo> GetProjects() {
        // list the contexts of type Project
		ArrayList<IProjectInfo> contexts = new ArrayList<IProjectInfo>();
		// Each type is fetched in its own try, so a failure logs and leaves that part empty while
		// the other part is still returned.
		try {
			listContexts("Project", contexts);
		} catch (Exception e) {
			Message.printError("ConnectClient", e, "Error while getting projects");
		}
        // list the contexts of type Asset
		ArrayList<IProjectInfo> contextsAsset = new ArrayList<IProjectInfo>();
		try {
			listContexts("Asset", contextsAsset);
		} catch (Exception e) {
			Message.printError("ConnectClient", e, "Error while getting assets");
		}
		// merge
		for (IProjectInfo projectInfo : contextsAsset) {
			contexts.add(projectInfo);
		}
		return contexts;			
	}

	/**
	 * Get the projects visible by the connectionClient.
	 * <p>
	 * Note: The returned list is shared and should not be modified.
	 * 
	 * @param forceUpdate If true then the list of projects is computed again.
	 * @return the list of the projects visible.
	 */
	public static ArrayList<IProjectInfo> GetProjectsOld(boolean forceUpdate) {
		// The list comes from the COM client, not the online service, and stays cached until
		// forceUpdate is true.
		if (forceUpdate) {
			projects = null;
		}
		if (projects == null) {
		Message.print("ConnectClient", "Getting connected projects");
		projects = ConnectClientNative.getInstance().GetProjects();
		Message.print("ConnectClient", "Got connected projects");
		}
		return projects;
	}
	
	/**
	 * Find a project from its id or from its name.
	 * 
	 * @param idOrName The id or the name of the project to find.
	 * @return the project or null if the project is not found.
	 */
	public static IProjectInfo FindProject(String idOrName) {
		// Fetches a fresh list on every call; idOrName must not be null.
		ArrayList<IProjectInfo> projects = ConnectClient.GetProjects();
		// first search using the id
		for (IProjectInfo project : projects) {
			if (idOrName.equals(project.getId())) {
				return project;
			}
		}
		// second search using the name
		for (IProjectInfo project : projects) {
			if (idOrName.equals(project.getName())) {
				return project;
			}
		}
		return null;
	}
	
	/**
	 * Generate and get a Security Token with the rights of a specific url.
	 * 
	 * @param url The url the token is generated for.
	 * @return A str giving the Security Token (json str), this Token can be used in an Authorization header field of the http query.
	 */
	public static String GetSerializedDelegateSecurityToken(String url) {
	    return ConnectClientNative.getInstance().GetSerializedDelegateSecurityToken(url);
	}
	
	
	/**
	 * Get informations about the current connected user.
	 * @return An IUserInfo giving the informations about the current connected used.
	 */
	public static IUserInfo GetUserInformation() {
	    return ConnectClientNative.getInstance().GetUserInformation();
	}

	/**
	 * Get the information: is the current user connected?
	 * @return true if the user is connected.
	 */
	public static boolean IsLoggedIn() {
        return ConnectClientNative.getInstance().IsLoggedIn();
	}
        

}
