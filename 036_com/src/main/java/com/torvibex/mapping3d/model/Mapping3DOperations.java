package com.torvibex.mapping3d.model;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stateless HTTP helpers for the Mapping3D API. Every result must be read together with
 * responseCode, and most return null on any code other than 200.
 */
public class Mapping3DOperations
{
	/**
	 * Get the user information for the given access token.
	 * 
	 * @param apiUrl Must be a valid api endpoint url.
	 * @param accessToken Token return for Oauth2.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return the user and user information.
	 */
	public static User getUserInfo(String apiUrl, String accessToken, MInteger responseCode) throws Exception
	{
		Message.print("Mapping3DOperations", "Getting userinfo");
		String url = apiUrl + "/userinfo";
		DataKey dk = fetch(accessToken, url, null, null, "GET", responseCode);

		if (Mapping3D.isOK(responseCode))
			return User.fromDataKey(dk.getChild("user"));
		else
			return null;
	}	
	
	/**
	 * Get the list of storage spaces available for the given user (authenticated) or organisation.
	 * @param apiUrl Must be a valid api endpoint url.
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param user Is either null or a user aleady allocated to an organisation.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * @return the list of storage space.
	 */
	public static StorageSpace[] listStorageSpaces(String apiUrl, String accessToken, User user, MInteger responseCode) throws Exception
	{
		String url = apiUrl + "/storage_space";
		if (user != null)
		{
			url = apiUrl + "/organisation/" + user.organisation.id + "/storage_space";
		}
		
		Message.print("Mapping3DOperations", "Listing storage spaces");
		DataKey dk = fetch(accessToken, url, null, null, "GET", responseCode);
		if (Mapping3D.isOK(responseCode))
			return StorageSpace.fromDataKeyList(dk.getChildren(""));
		else
			return null;
	}

	/**
	 * Get the list of resources available for the given user.
	 * @param apiUrl Must be a valid api endpoint url.
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param filter Entity filter using Mapping3D standard.
	 * @param expandMetadata Expands the metadata the size of the returned data if true.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * @return the available resource list (accross all organisations the user is a member of).  Can be sub-filtered on SRID.
	 */
	public static Resource[] listResources(String apiUrl, String accessToken, String filter, boolean expandMetadata, MInteger responseCode) throws Exception
	{
		Properties queryArgument = new Properties();
		if (filter != null)
			queryArgument.setProperty("filter", filter);
		if (expandMetadata)
			queryArgument.setProperty("expand", "resource_metadata");
				
		Message.print("Mapping3DOperations", "Listing resources");
		DataKey dk = fetch(accessToken, apiUrl + "/resource", queryArgument, null, "GET", responseCode);

		if (Mapping3D.isOK(responseCode))
			return Resource.fromDataKeyList(dk.getChildren(""));
		else
			return null;
	}

	/**
	 * Get the list of symbols available for the given user.
	 * @param apiUrl Must be a valid api endpoint url.
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param filter Entity filter using Mapping3D standard.
	 * @param expandMetadata Expands the metadata the size of the returned data if true.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * @return the available symbol list (accross all organisations the user is a member of).  Can be sub-filtered on SRID.
	 */
	public static Resource[] listSymbols(String apiUrl, String accessToken, String filter, boolean expandMetadata, MInteger responseCode) throws Exception
	{
		Properties queryArgument = new Properties();
		if (filter != null)
			queryArgument.setProperty("filter", filter);
		if (expandMetadata)
			queryArgument.setProperty("expand", "resource_metadata");
		
		Message.print("Mapping3DOperations", "Listing symbols");
		DataKey dk = fetch(accessToken, apiUrl + "/symbol", queryArgument, null, "GET", responseCode);

		if (Mapping3D.isOK(responseCode))
			return Resource.fromDataKeyList(dk.getChildren(""));
		else
			return null;
	}
		
	/**
	 * Fetches a web resource from the Mapping3D cloud.
	 * 
	 * @param accessToken Authorization token which enables Mapping3D cloud access.
	 * @param url Url of resource to be fetched (can not contain '?', and should omit query arguments).
	 * @param queryArgument Query arguments (eg '?'-style arguments, not POST arguments).
	 * @param dataKey Object for POST arguments.
	 * @param method The HTTP method ('POST', 'GET' or 'DELETE').
	 * @param responseCode Indicates whether the request was successful.
	 * 
	 * @return fetch data.
	 */
	public static DataKey fetch(String accessToken, String url, Properties queryArgument, DataKey dataKey, String method, MInteger responseCode) throws Exception
	{
		// Pass the access token either inside a POST envelope or as a query argument
		String content = null;			// Content to post (or null if none)
		// When set, the URL carries no query string because the query is already in the body.
		boolean tryInBody = false;
		// Without a token nothing is posted, so dataKey is ignored and only the URL query is sent.
		if (accessToken != null)
		{
			// Envelope mode sends one JSON object as a POST whatever the requested method, for
			// example { "_http_envelope_": true, "access_token": "...", "body": {...}, "method":
			// "GET", "query": {...} }.
			if (Mapping3D.getClientFlagRequestInPost())
			{
				// Move everything into the body
				List<String> lines = new ArrayList<String>();
				lines.add("\"_http_envelope_\": true");
				lines.add("\"access_token\": \"" + accessToken + "\"");
				if (dataKey != null)
					lines.add("\"body\": " + JSON.encode(dataKey));
				if (method != null)
					lines.add("\"method\": \"" + method + "\"");
				// The query moves into the envelope only when both client flags are on. Otherwise
				// it stays in the URL even in envelope mode.
				if ((queryArgument != null) && (Mapping3D.getClientFlagQueryInPost()))
				{
					lines.add("\"query\": " + JSON.encode(propertiesToDataKey(queryArgument)));
					tryInBody = true;
				}

				// The original method travels inside the envelope, so the outer request must be
				// POST.
				method = "POST";
				content = "{ " + Strings.joinList(lines, ",") + " }";
			}
			else
			{
				// Set fields and data
				if (queryArgument == null)
					queryArgument = new Properties();
				// This adds access_token to the caller's Properties object when one was passed in.
				queryArgument.setProperty("access_token", accessToken);
				if (dataKey != null)
					content = JSON.encode(dataKey);
			}
		}

		// The query is appended starting with '?', so a '?' already in the URL would break it.
		// This raises an Error rather than an Exception.
		if (url.indexOf("?") >= 0)
			throw new Error("A url may not contain '?'.  Use the queryArguments argument.");

		// Create query and open connection
		String query = (tryInBody ? "" : buildQueryString(queryArgument));
		HTTPDownloader httpDownloader = new HTTPDownloader();

		Properties responseRequestProperties = new Properties();
		Properties responseProperties = new Properties();
		byte[] contentBytes = null;

		// Post data
		if (content != null)
		{
			// Keep the access token out of the log
			String loggedContent = accessToken.isEmpty() ? content : content.replace(accessToken, "***");
			Message.print("Mapping3DOperations", "Post content '" + loggedContent + "'");
			contentBytes = Strings.stringToBytes(content, "UTF-8");
			responseRequestProperties.setProperty("Content-Type", "application/json; charset=utf-8");
		}
		// Send request
		Object response = httpDownloader.downloadAsync(method, (url + query), responseRequestProperties, contentBytes, responseProperties, "JSON2").waitFor();
		// Analyze response
		responseCode.set(HTTPDownloader.getResponseCode(responseProperties));
		
		Message.print("Mapping3DOperations", "Got response with code " + responseCode.get());
		DataKey dk = (DataKey)response;


		// Only 400 throws. Any other code returns the decoded response as it is.
		Mapping3D.checkForErrors(responseCode, (url + query));

		return dk;
	}
	
	/**
	 * Convert a Java Properties to a DataKey.
	 * @param properties Properties to convert; entries with empty values are skipped.
	 * @return the dk object.
	 */
	private static DataKey propertiesToDataKey(Properties properties)
	{
		DataKey dk = new DataKey("", "");

		if (properties != null)
		{
			for (String key : properties.stringPropertyNames())
			{
				String value;
				// Null and empty values are dropped, matching buildQueryString. Key order follows
				// stringPropertyNames, which is unordered.
				if ((properties.getProperty(key) != null) && (Strings.getLength(value = properties.getProperty(key)) > 0))
					dk.addChild(new DataKey(key, value));
			}
		}
		
		return dk;
	}
	
	/**
	 * Build a ?-style query string from a set of queryArgument (given in a Properties object).
	 * 
	 * @param queryArgument Query variables to be converted to a ?-style URL chunk.
	 * 
	 * @return Query chunk starting with '?' and in format "?var1=value1&var2=value2&etc" (empty string if nothing to convert).
	 */
	private static String buildQueryString(Properties queryArgument)
	{
		List<String> query = new ArrayList<String>();

		if (queryArgument != null)
		{
			for (String key : queryArgument.stringPropertyNames())
			{
				String value;
				// Only values are URI-encoded, not keys. Empty values are skipped, so {filter:
				// "id=3"} gives "?filter=id%3D3".
				if ((queryArgument.getProperty(key) != null) && (Strings.getLength(value = queryArgument.getProperty(key)) > 0))
					query.add(key + "=" + Strings.encodeURIComponent(value));
			}

			// Build query string
			if (query.size() > 0)
				return "?" + Strings.joinList(query, "&");
		}

		return "";
	}
}
