/*
 * Lists reality data, reads single entries and file access keys, and creates entries, always with
 * blocking HTTP requests. Every request takes its headers from getRequestHeaders, so the current
 * token and apiVersion apply to each call. apiVersion then decides the URL form and the JSON path
 * read from the answer. A refused request is reported through Message and returned as null, while
 * exceptions from the download itself propagate.
 */
package com.torvibex.platform.bentley.contextshare;

import com.torvibex.tool.Times;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.AsyncValueLoader;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Client of the reality data service (ContextShare). API version 1 is the service of the
 * CONNECT platform (S3MX schema, "instances" lists with a "properties" child), version 2 the
 * reality data API of the iTwin platform (flat camelCase fields). Unlike the context registry,
 * the version is not derived from the URL: it is 1 unless setApiVersion says otherwise.
 */
public class RealityDataService {
	// version of the service of the CONNECT platform
	public static String SERVICE_VERSION = "v2.5";
	/**
	 * getRealityDataURL joins the plugin and schema names into the version 1 repository path.
	 */
	public static String SERVICE_PLUGIN  = "S3MXECPlugin";
	public static String SERVICE_SCHEMA  = "S3MX";

	// validity of a file access key whose url carries no expiry time, in seconds
	public static double KEY_VALID_TIME = 3600.0;

	/**
	 * Holds 1 or 2; any value other than 2 takes the version 1 paths.
	 */
	private int apiVersion;
	private String serviceUrl;
	private String authenticationType;
	private String accessToken;
	/**
	 * When set, the loader is asked for the token on every request, and accessToken is not used.
	 */
	private AsyncValueLoader<String> accessTokenLoader;
	private HTTPDownloader downloader;

	public RealityDataService(String url, String token)
	{
		serviceUrl = url;
		apiVersion = 1;
		authenticationType = "Token";
		accessToken = token;
		accessTokenLoader = null;
		downloader = new HTTPDownloader();
	}

	public int getApiVersion() { return apiVersion; }
	public void setApiVersion(int version) { apiVersion = version; }

	public String getServiceURL() { return serviceUrl; }
	public void setServiceURL(String url) { serviceUrl = url; }

	public String getAuthenticationType() { return authenticationType; }
	public void setAuthenticationType(String val) { authenticationType = val; }

	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String val) { accessToken = val; }

	public AsyncValueLoader<String> getAccessTokenLoader() { return accessTokenLoader; }
	public void setAccessTokenLoader(AsyncValueLoader<String> loader) { accessTokenLoader = loader; }

	/**
	 * The request headers: the token comes from the loader when one is set, else the token given.
	 */
	private Properties getRequestHeaders()
	{
		String token = (accessTokenLoader != null) ? accessTokenLoader.getValue() : accessToken;
		Properties reqHeaders = new Properties();
		// The header is the scheme, a space and the token, as in "Token" followed by the given
		// token; a null token is written as the text null.
		reqHeaders.setProperty("Authorization",authenticationType+" "+token);
		// Only version 2 asks for the iTwin platform media type.
		if (apiVersion == 2) reqHeaders.setProperty("Accept","application/vnd.bentley.itwin-platform.v1+json");
		return reqHeaders;
	}

	// base of the version 1 requests of a context, e.g. <url>v2.5/Repositories/S3MXECPlugin--<id>/S3MX/RealityData
	private String getRealityDataURL(String contextId)
	{
		// serviceUrl is joined as it stands, so it must end with a slash for SERVICE_VERSION to
		// form its own path segment.
		return serviceUrl+SERVICE_VERSION+"/Repositories/"+SERVICE_PLUGIN+"--"+contextId+"/"+SERVICE_SCHEMA+"/RealityData";
	}

	/**
	 * Blocks until the request is done; returns the parsed JSON, or null when the service does not
	 * answer with success.
	 */
	private DataKey request(String url) throws Exception
	{
		Properties retHeaders = new Properties();
		// waitFor blocks until the download ends. The downloader fills retHeaders, and the status
		// code is read from them.
		DataKey data = (DataKey) downloader.downloadAsync("GET",url,getRequestHeaders(),null,retHeaders,"JSON").waitFor();
		int code = HTTPDownloader.getResponseCode(retHeaders);
		// Any status other than 200 gives null, including other success codes, and every caller
		// treats null as no answer.
		if (code != 200) {
			Message.print("RealityDataService","Request '"+url+"' failed with http code "+code);
			return null;
		}
		return data;
	}

	/**
	 * Lists the reality data of a context. In version 1 the action (such as "use" or "all") is
	 * passed on to the service; version 2 lists all the reality data of the iTwin.
	 */
	public ArrayList<RealityDataInstance> listRealityData(String contextId, String action) throws Exception
	{
		Message.print("RealityDataService","Listing reality data instances of context '"+contextId+"' (action "+action+")");

		ArrayList<RealityDataInstance> array = new ArrayList<RealityDataInstance>();
		if (apiVersion == 2) {
			// $top=1000 asks for at most 1000 entries, and no further pages are requested.
			DataKey data = request(serviceUrl+"?iTwinId="+contextId+"&$top=1000");
			if (data != null) {
				for (DataKey key : data.getChildren("realityData")) array.add(new RealityDataInstance(2,key));
			}
		} else {
			DataKey data = request(getRealityDataURL(contextId)+"?project="+contextId+"&action="+action+"&$top=1000");
			if (data != null) {
				for (DataKey key : data.getChildren("instances")) array.add(new RealityDataInstance(1,key));
			}
		}
		Message.print("RealityDataService","Found "+array.size()+" reality data instances");
		return array;
	}

	/**
	 * Returns the description of one reality data, or null if the service does not give it.
	 */
	public RealityDataInstance getRealityData(String contextId, String realityDataId) throws Exception
	{
		Message.print("RealityDataService","Getting reality data '"+realityDataId+"' of context '"+contextId+"'");

		if (apiVersion == 2) {
			// The id is appended directly to serviceUrl, which again relies on its trailing slash.
			DataKey data = request(serviceUrl+realityDataId+"?iTwinId="+contextId);
			DataKey key = (data == null) ? null : data.getChild("realityData");
			return (key == null) ? null : new RealityDataInstance(2,key);
		} else {
			DataKey data = request(getRealityDataURL(contextId)+"/"+realityDataId);
			DataKey key = (data == null) ? null : data.getChild("instances");
			return (key == null) ? null : new RealityDataInstance(1,key);
		}
	}

	/**
	 * Creates a reality data in a context from its description (RealityDataInstance.create, API
	 * version 1) and returns it as the service created it, or null if the service refuses.
	 */
	public RealityDataInstance createRealityData(String contextId, RealityDataInstance instance) throws Exception
	{
		Message.print("RealityDataService","Creating reality data '"+instance.getName()+"' in context '"+contextId+"'");

		// The details become the only child of an unnamed root, which JSON.encode writes as the
		// request body.
		DataKey body = new DataKey("","");
		body.addChild(instance.getDetails());
		Properties reqHeaders = getRequestHeaders();
		reqHeaders.setProperty("Content-Type","application/json; charset=utf-8");
		Properties retHeaders = new Properties();
		// The POST always goes to the version 1 URL, and the result is built as version 1,
		// whatever apiVersion holds.
		DataKey data = (DataKey) downloader.downloadAsync("POST",getRealityDataURL(contextId),reqHeaders,
			JSON.encode(body).getBytes(StandardCharsets.UTF_8),retHeaders,"JSON").waitFor();
		int code = HTTPDownloader.getResponseCode(retHeaders);
		// The created entry is read from changedInstance/instanceAfterChange. Both 200 and 201
		// count as success, but only when that path exists.
		DataKey key = (data == null) ? null : data.getChildWithPath("changedInstance/instanceAfterChange");
		if ((code != 200 && code != 201) || key == null) {
			Message.print("RealityDataService","Creating reality data failed with http code "+code);
			return null;
		}
		return new RealityDataInstance(1,key);
	}

	/**
	 * Requests a key (a container url with a shared access signature) to read, or also write, the
	 * files of a reality data. Returns null if the service does not give one. The key expires at
	 * the "se" time of the url.
	 */
	public FileAccessKey getRealityDataFileAccessKey(String contextId, String realityDataId, boolean write) throws Exception
	{
		String permissions = write ? "Write" : "Read";
		Message.print("RealityDataService","Requesting "+permissions+" access to reality data '"+realityDataId+"'");

		// The time is taken before the request, so the validity counts from the moment the key was
		// asked for.
		double time = Times.currentTime();
		DataKey details;
		if (apiVersion == 2) {
			DataKey data = request(serviceUrl+realityDataId+"/container?iTwinId="+contextId+"&access="+permissions);
			details = (data == null) ? null : data.getChild("container");
		} else {
			DataKey data = request(getRealityDataURL(contextId)+"/"+realityDataId+"/FileAccess.FileAccessKey?$filter=Permissions+eq+'"+permissions+"'");
			details = (data == null) ? null : data.getChild("instances");
		}
		if (details == null) return null;
		// Version 2 carries the container url under _links and version 1 under properties/Url;
		// without a url the key gets KEY_VALID_TIME.
		DataKey url = details.getChildWithPath(apiVersion == 2 ? "_links/containerUrl/href" : "properties/Url");
		return new FileAccessKey(apiVersion,details,time,getValidTime(url == null ? null : url.getValue(),time));
	}

	/**
	 * The seconds from the time to the expiry ("se") of the shared access signature in the url, or
	 * KEY_VALID_TIME if the url has none.
	 */
	private static double getValidTime(String url, double time)
	{
		// Math.max keeps whichever of ?se= and &se= is present, because the absent one gives -1.
		int at = (url == null) ? -1 : Math.max(url.indexOf("?se="),url.indexOf("&se="));
		if (at < 0) return KEY_VALID_TIME;
		// Skips the four characters of ?se= or &se=, cuts the value at the next &, and URL-decodes
		// it, so %3A becomes a colon before parsing.
		String expiry = URLDecoder.decode(url.substring(at+4).split("&")[0],StandardCharsets.UTF_8);
		// Instant.parse needs an ISO-8601 instant, and time is in seconds, since epoch
		// milliseconds are scaled by 0.001. For example, an expiry 7200 s after time gives 7200;
		// the result turns negative once the expiry has passed.
		return 0.001*Instant.parse(expiry).toEpochMilli()-time;
	}
}
