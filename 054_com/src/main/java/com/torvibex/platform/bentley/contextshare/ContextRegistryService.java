/*
 * Lists registry projects over HTTP with an Authorization header built from authenticationType and
 * accessToken. The service URL decides the response layout: URLs under one of the three fixed
 * project endpoints select version 2, anything else version 1, and listProjects builds the
 * matching request and project wrapper for that version. setServiceURL keeps apiVersion in step
 * with the URL.
 */
package com.torvibex.platform.bentley.contextshare;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;

public class ContextRegistryService {
	public final static String V2_SERVICE_URL     = "https://api.bentley.com/projects/";
	public final static String V2_SERVICE_URL_QA  = "https://qa-api.bentley.com/projects/";
	public final static String V2_SERVICE_URL_DEV = "https://dev-api.bentley.com/projects/";

	// version for earlier context registry versions
	public static String SERVICE_VERSION    = "v2.5";
	public static String SERVICE_REPOSITORY = "BentleyCONNECT";
	public static String SERVICE_SCHEMA     = "CONNECTEDContext";

	/**
	 * Derived from serviceUrl; only setServiceURL writes it, so it is 1 or 2.
	 */
	private int apiVersion;
	private String serviceUrl;
	private String authenticationType;
	private String accessToken;
	private HTTPDownloader downloader;

	public ContextRegistryService(String url, String token) 
	{
		setServiceURL(url); 
		authenticationType = "Token";
		accessToken = token;
		downloader = new HTTPDownloader();
	}

	// static
	public static int getApiVersionFromServiceURL(String url)
	{
		if (url != null) {
			if (Strings.startsWith(url,V2_SERVICE_URL)) return 2;
			if (Strings.startsWith(url,V2_SERVICE_URL_QA)) return 2;
			if (Strings.startsWith(url,V2_SERVICE_URL_DEV)) return 2;
		}
		return 1;
	}

	public String getServiceURL() { return serviceUrl; }

	public void setServiceURL(String url) 
	{ 
		serviceUrl = url; 
		apiVersion = getApiVersionFromServiceURL(url);
	}

	public String getAuthenticationType() { return authenticationType; }
	public void setAuthenticationType(String val) { authenticationType = val; }

	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String val) { accessToken = val; }

	public ArrayList<ContextRegistryProject> listProjects() throws Exception
	{
		Message.print("ContextRegistryService","Listing reality data instances");

		// Version 1: with the default fields the path after serviceUrl is
		// v2.5/Repositories/BentleyCONNECT--Main/CONNECTEDContext/Project, capped at 1000 results
		// by $top.
		if (apiVersion == 1) {

			// URL for Context Registry v2.5
			String url = serviceUrl+SERVICE_VERSION+"/Repositories/"+SERVICE_REPOSITORY+"--Main"+
				"/"+SERVICE_SCHEMA+"/Project?rbacOnly=true&$top=1000";

			Properties reqHeaders = new Properties();
			reqHeaders.setProperty("Authorization",authenticationType+" "+accessToken);

			Properties retHeaders = new Properties();

			// The async download is awaited at once, so this call blocks; the last argument
			// selects the result format, and the cast relies on it yielding a DataKey.
			DataKey data = (DataKey) downloader.downloadAsync("GET",url,reqHeaders,null,retHeaders,"JSON").waitFor();

			ArrayList<ContextRegistryProject> array = new ArrayList<ContextRegistryProject>();

			if (data != null) {
				// Every child of the parsed body becomes one project; a null body gives an empty
				// list.
				for (DataKey key : data.listChildren()) {
					array.add(new ContextRegistryProjectV1(key));
				}
				for (ContextRegistryProject ci : array) {
					ci.printInfo();
				}
			}

			return array;

		} else if (apiVersion == 2) {

			// URL for Context Registry v2.x using service _https://api.bentley.com/projects/_
			String url = serviceUrl+"?rbacOnly=true&$top=1000";

			Properties reqHeaders = new Properties();
			reqHeaders.setProperty("Authorization",authenticationType+" "+accessToken);

			Properties retHeaders = new Properties();

			DataKey data = (DataKey) downloader.downloadAsync("GET",url,reqHeaders,null,retHeaders,"JSON2").waitFor();

			ArrayList<ContextRegistryProject> array = new ArrayList<ContextRegistryProject>();

			// Version 2 keeps the entries in a "projects" array; when that yields null the list
			// stays empty.
			DataKey[] list = JSON.getArrayValue(data,"projects");
			if (list != null) {
				for (DataKey key : list) {
					array.add(new ContextRegistryProjectV2(key));
				}
				for (ContextRegistryProject ci : array) {
					ci.printInfo();
				}
			}

			return array;
		} else {
			// getApiVersionFromServiceURL yields only 1 or 2, so this branch only logs and returns
			// an empty list for other values.
			Message.printError("ContextRegistryService",null,"Invalid API version "+apiVersion);
			return new ArrayList<ContextRegistryProject>(0);
		}
	}

}
