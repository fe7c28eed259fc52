package com.torvibex.mapping3d.model;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.Statistics;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.session.ServerNode;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Mapping3D Console / Publisher configuration.
 *
 * <p>This class configures and accesses the various URLs for Mapping3D.
 */
public final class Mapping3D
{
	/**
	 * Defaults are the "live" environment, API version 2 and both client flags false. The flags
	 * change only when setEnvironment, setPublisher or setClientFlags runs, so an unconfigured
	 * "live" setup sends plain requests.
	 */
	private static String environment = "live";
	private static String publisherName = null;
	private static int publisherPort = 0;
	private static String publisherPathPrefix = null;
	private static boolean publisherSecure = false;
	private static int publisherApiVersion = 2;
	private static boolean clientFlagRequestInPost = false;
	private static boolean clientFlagQueryInPost = false;

	/**
	 * Shared formatter pinned to GMT through Times.setGMT, so timestamps written with it, such as
	 * Session's created_at and expires_at, carry no local offset.
	 */
	public static final SimpleDateFormat TIMESTAMP_FORMAT = Times.setGMT(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	private Mapping3D()
	{
	}
	
	/**
	 * Answers the environment we're currently using (defaults to "live").
	 *
	 * @return the string constant representing the environment: "publisher", "dev", "test" or "live"
	 */
	public static String getEnvironment()
	{
		return environment;
	}

	/**
	 * Sets the environment to one of the supported Mapping3D cloud environments,
	 * or to "publisher" (for the Mapping3D Publisher).
	 *
	 * @param environment The string constant representing the environment: "publisher", "dev", "test" or "live".
	 */
	public static void setEnvironment(String environment)
	{
		// Any cloud environment forces both client flags on and "publisher" forces them off,
		// overwriting an earlier setClientFlags call. A null argument throws NullPointerException,
		// and an unknown name throws without changing anything.
		if (environment.equals("dev"))
		{
			clientFlagRequestInPost = true;
			clientFlagQueryInPost = true;
			Mapping3D.environment = environment;
		}
		else if (environment.equals("test"))
		{
			clientFlagRequestInPost = true;
			clientFlagQueryInPost = true;
			Mapping3D.environment = environment;
		}
		else if (environment.equals("live"))
		{
			clientFlagRequestInPost = true;
			clientFlagQueryInPost = true;
			Mapping3D.environment = environment;
		}
		else if (environment.equals("publisher"))
		{
			clientFlagRequestInPost = false;
			clientFlagQueryInPost = false;
			Mapping3D.environment = environment;
		}
		else
			throw new IllegalArgumentException("Mapping3D : Invalid 3dmapping cloud environment '" + environment + "'");
	}

	/**
	 * Set Mapping3D Publisher configuration.
	 *
	 * @param publisherName Host name of Mapping3D Publisher (eg "publisher.example")
	 * @param publisherPort Port of Mapping3D Publisher (eg 8080)
	 * @param pathPrefix Path prefix of location of api service (eg "prefix" to access at "prefix/api/2")
	 * @param publisherSecure Indicates whether the Publisher is accessed at HTTPS (true) or HTTP (false)
	 * @param publisherApiVersion API version (eg 2)
	 */
	public static void setPublisher(String publisherName, int publisherPort, String pathPrefix, boolean publisherSecure, int publisherApiVersion)
	{
		// setPublisher always resets both flags to false. Call setClientFlags after it to enable
		// the POST envelope.
		clientFlagRequestInPost = false;  // Must be turned on manually
		clientFlagQueryInPost = false;  // Must be turned on manually

		environment = "publisher";
		Mapping3D.publisherName = publisherName;
		Mapping3D.publisherPort = publisherPort;
		Mapping3D.publisherSecure = publisherSecure;
		Mapping3D.publisherApiVersion = publisherApiVersion;

		String pathPrefix2;
		// Strips leading and trailing '/', so "/maps/" becomes "maps" and the URL ends in
		// "/maps/api/2". A null or empty result leaves any previously stored prefix in place.
		if (((pathPrefix2 = Strings.rtrim(Strings.ltrim(pathPrefix, '/'), '/')) != null) && (Strings.getLength(pathPrefix2) > 0))
			publisherPathPrefix = pathPrefix2;
	}

	/**
	 * Set client flags for clients that need it.
	 *
	 * @param flagRequestInPost Indicates whether a request should be wrapped inside a POST, or sent directly
	 * @param flagQueryInPost Indicates whether a request's query should be wrapped inside a POST query body, or sent in the URL
	 */
	public static void setClientFlags(boolean flagRequestInPost, boolean flagQueryInPost)
	{
		clientFlagRequestInPost = flagRequestInPost;
		clientFlagQueryInPost = flagQueryInPost;
	}

	/**
	 * Indicates whether a request should be wrapped inside a POST or sent directly
	 *
	 * @return True if requests are wrapped inside a POST
	 */
	public static boolean getClientFlagRequestInPost()
	{
		return(clientFlagRequestInPost);
	}

	/**
	 * Indicates whether a request's query should be wrapped inside a POST query body (DataKey) or sent in the URL (Properties)
	 *
	 * @return True if the query is wrapped inside the POST body
	 */
	public static boolean getClientFlagQueryInPost()
	{
		return(clientFlagQueryInPost);
	}

	/**
	 * Returns the Publisher name, or null when the environment is not "publisher".
	 *
	 * @return The Publisher name (eg "publisher.example") or null when the environment is not "publisher"
	 */
	public static String getPublisherName()
	{
		// These publisher getters return whatever setPublisher last stored, even after
		// setEnvironment has switched to a cloud environment.
		return(publisherName);
	}

	/**
	 * Returns the Publisher port, or zero when the environment is not "publisher".
	 *
	 * @return The Publisher port number (eg 8080) or zero when the environment is not "publisher"
	 */
	public static int getPublisherPort()
	{
		return(publisherPort);
	}

	/**
	 * Returns the Publisher path prefix, or null when the environment is not "publisher".
	 *
	 * @return The Publisher path prefix (eg "mypath" for service at "mypath/api/2") or null when the environment is not "publisher"
	 */
	public static String getPublisherPathPrefix()
	{
		return(publisherPathPrefix);
	}

	/**
	 * Indicates whether the Publisher is accessed at HTTPS (true) or HTTP (false), or false when the environment is not "publisher".
	 *
	 * @return True if the Publisher is accessed via HTTPS, false when accessed via HTTP, or false when the environment is not "publisher".
	 */
	public static boolean getPublisherSecure()
	{
		return(publisherSecure);
	}

	/**
	 * Returns the Publisher API version, eg 2.
	 * This is always returned, even when the environment is not "publisher".
	 *
	 * @return Publisher API version (eg 2)
	 */
	public static int getPublisherAPIVersion()
	{
		return(publisherApiVersion);
	}

	/**
	 * Determine if a JSON web request answered with a HTTP success code (200).
	 * 
	 * @param responseCode The code returned by the web request.
	 * 
	 * @return True if the HTTP status code is 200, and false otherwise.
	 */
	public static boolean isOK(MInteger responseCode)
	{
		// Only an exact match counts: 204 is not OK here, and responseCode must be non-null.
		int code = responseCode.get();
		if (code == 200)
			return true;
		else
			return false;
	}
	
	/**
	 * Determine if a JSON web request answered with a HTTP success code (201).
	 * 
	 * @param responseCode The code returned by the web request.
	 * @return True if the HTTP status code is 201, and false otherwise.
	 */
	public static boolean isCreated(MInteger responseCode)
	{
		int code = responseCode.get();
		if (code == 201)
			return true;
		else
			return false;
	}
	
	/**
	 * Determine if a JSON web request answered with a HTTP access denied code (401).
	 * 
	 * @param responseCode The code returned by the web request.
	 * 
	 * @return True if the HTTP status code is 401, and false otherwise.
	 */
	public static boolean isNoPermission(MInteger responseCode)
	{
		int code = responseCode.get();
		if (code == 401)
			return true;
		else
			return false;
	}
	
	/**
	 * Determine if a JSON web request answered with a HTTP resource not found code (404).
	 * 
	 * @param responseCode The code returned by the web request.
	 * 
	 * @return True if HTTP status code is 404, and false otherwise.
	 */
	public static boolean isNotFound(MInteger responseCode)
	{
		int code = responseCode.get();
		if (code == 404)
			return true;
		else
			return false;
	}
	
	/**
	 * Throw an exception if the HTTP response code is a bad request code (400).
	 * 
	 * @param responseCode The code returned by the web request.
	 * @param url The URL of the failing request (used in the exception message).
	 * @throws RuntimeException Thrown when a HTTP bad request code is returned.
	 */
	public static void checkForErrors(MInteger responseCode, String url)
	{
		// Only 400 throws. Other failures such as 401, 404 or 500 return normally, and callers
		// must test the code themselves.
		int code = responseCode.get();
		if (code == 400)
			throw new RuntimeException("Mapping3D : Bad request error for URL '" + url + "'");
	}
	
	/**
	 * Answer the api.3dmapping.cloud endpoint url
	 * 
	 * @return string url.
	 */
	public static String getApiUrl()
	{
		if (environment.equals("dev"))
		{
			return "https://dev-api.3dmapping.cloud/api/2";
		}
		else if (environment.equals("test"))
		{
			return "https://test-api.3dmapping.cloud/api/2";
		}
		else if (environment.equals("live"))
		{
			return "https://api.3dmapping.cloud/api/2";
		}
		else if (environment.equals("publisher"))
		{
			return ((publisherSecure ? "https" : "http")
				+ "://" + publisherName + ":" + publisherPort
				+ ((publisherPathPrefix != null) ? "/" + publisherPathPrefix : "") + "/api/" + publisherApiVersion);
		}
		else
		{
			throw new RuntimeException("Mapping3D : Invalid cloud environment '" + environment + "'");
		}
	}
	
	/**
	 * Answer the 3dmapping.cloud endpoint url
	 * 
	 * @return string url.
	 */
	public static String getConsoleResourcesUrl()
	{
		// The console URL exists only for cloud environments, so "publisher" throws here.
		if (environment.equals("dev"))
		{
			return "https://dev.3dmapping.cloud/console/catalog/resources";
		}
		else if (environment.equals("test"))
		{
			return "https://test.3dmapping.cloud/console/catalog/resources";
		}
		else if (environment.equals("live"))
		{
			return "https://3dmapping.cloud/console/catalog/resources";
		}
		else
		{
			throw new RuntimeException("Mapping3D : Invalid cloud environment '" + environment + "'");
		}
	}
	
	/**
	 * Resolves the API URL for the current environment and returns null unless the response code
	 * is 200.
	 */
	public static User getUserInfo(String accessToken, MInteger responseCode) throws Exception
	{
		return Mapping3DOperations.getUserInfo(getApiUrl(), accessToken, responseCode);
	}
	
	/**
	 * Get statistic for the given organisation the user belongs to.
	 * 
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param organisationId Is the organisation Id the user belongs to.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return the statistics.
	 */
	public static Statistics getStatistics(String accessToken, Long organisationId, MInteger responseCode) throws Exception
	{
		Message.print("Mapping3D", "Getting statistics");
		// A null organisationId is concatenated as the text "null" in the path.
		String url = getApiUrl() + "/organisation/" + organisationId + "/statistics";
		DataKey dk = Mapping3DOperations.fetch(accessToken, url, null, null, "GET", responseCode);

		if (Mapping3D.isOK(responseCode))
			return Statistics.fromDataKey(dk);
		else
			return null;
	}

	/**
	 * Get the list of symbols available for the given user.
	 * 
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param filter Entity filter using Mapping3D standard.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return the available resource list (accross all organisations the user is a member of).  Can be sub-filtered on SRID.
	 */
	public static Resource[] listSymbols(String accessToken, String filter, boolean expandMetadata, MInteger responseCode) throws Exception
	{
		return Mapping3DOperations.listSymbols(getApiUrl(), accessToken, filter, expandMetadata, responseCode);
	}

	/**
	 * Get the list of resources available for the given user.
	 * 
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param filter Entity filter using Mapping3D standard.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return the available resource list (accross all organisations the user is a member of).  Can be sub-filtered on SRID.
	 */
	public static Resource[] listResources(String accessToken, String filter, boolean expandMetadata, MInteger responseCode) throws Exception
	{
		return Mapping3DOperations.listResources(getApiUrl(), accessToken, filter, expandMetadata, responseCode);
	}
		
	/**
	 * Get the list of storage spaces available for the given user (authenticated).
	 * 
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param user Is either null or a user aleady allocated to an organisation.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return the available storage spaces (if the user is a member of two organisation there could be more than two).
	 */
	public static StorageSpace[] listStorageSpaces(String accessToken, User user, MInteger responseCode) throws Exception
	{
		return Mapping3DOperations.listStorageSpaces(getApiUrl(), accessToken, user, responseCode);
	}
	
	/**
	 * Find a storage space by its id.
	 * 
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param storageSpaceId Storage space re-declared here the key is the storage_space_id of resources
	 * @param user Is a user aleady allocated to an organisation.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return user Storage space if not found returns null.
	 */
	public static StorageSpace getStorageSpace(String accessToken, Long storageSpaceId, User user, MInteger responseCode) throws Exception
	{
		// listStorageSpaces returns null on any non-200 code, so the isOK check must come before
		// the loop.
		StorageSpace[] spaces = Mapping3D.listStorageSpaces(accessToken, user, responseCode);
		
		if (!isOK(responseCode))
			return null;		
		else
		{
			// Ids are compared as long values because == on Long compares references. Both
			// storageSpaceId and every space id must be non-null.
			for (StorageSpace space : spaces)
				if (space.id.longValue() == storageSpaceId.longValue())
					return space;
			
			// WARNING the storage space is not in the users list
			Message.printWarning("Mapping3D", "Storage space " + storageSpaceId + " for user " + user);
			return null;
		}
	}

	/**
	 * Create a resource.
	 * 
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param resource The resource to be created.
	 * @param responseCode Response code, if the request succeeded responseCode = 201.
	 * 
	 * @return the resource and it`s information, for success - the responseCode will be "201 :: created"
	 */
	public static Resource createResource(String accessToken, Resource resource, MInteger responseCode) throws Exception
	{
		Message.print("Mapping3D", "Creating resource " + resource);
		String url = getApiUrl() + "/resource";
		// Empty root key that resource.toDataKey fills in as the POST body.
		DataKey dk = new DataKey("","");		
		resource.toDataKey(dk);
		DataKey responseDataKey = Mapping3DOperations.fetch(accessToken, url, null, dk, "POST", responseCode);

		// Both 200 and 201 count as success.
		if ((!Mapping3D.isOK(responseCode)) && (!Mapping3D.isCreated(responseCode)))
			return null;		
		else
			return Resource.fromDataKey(responseDataKey);	
	}
	
	/**
	 * Get a resource.
	 * 
	 * @param storageSpace Storage space of the resource - if null or .type = cloud then default usage.  If .type = hybrid then set custom endpoint.
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param resourceId Resource id returned from catalog
	 * @param workspaceId Is the workspace the resource belongs to, if null or zero then not allocated to workspace.
	 * @param expand Formatted as 'resource' or 'resource_metadata', can expand the list to send back more information in the list view.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return the resource with all resource_data - the resource structure
	 */
	public static Resource getResource(StorageSpace storageSpace, String accessToken, Long resourceId, Long workspaceId, String expand, MInteger responseCode) throws Exception
	{
		Properties queryArgument = new Properties();
		if (expand != null)
			queryArgument.setProperty("expand", expand);
		// A null or zero workspace sends no context argument. Workspace 42 sends
		// context=workspace_id=42, URI-encoded later.
		if ((workspaceId != null) && (Numbers.compareLong(workspaceId.longValue(), 0L) != 0))
			queryArgument.setProperty("context", "workspace_id=" + workspaceId);
		
		String apiUrl = getApiUrl();
		if ((storageSpace != null) && (storageSpace.type.equals("hybrid")))
		{
			ServerNode server = ServerNode.fromProperties(storageSpace.hybrid_settings);
			apiUrl = ((server.secure) ? "https" : "http") + "://" + server.nodeAddress + ":" + server.nodePort;
		}
		
		String url = apiUrl + "/resource/" + resourceId;
		Message.print("Mapping3D", "Getting resource '" + resourceId + "' (workspace " + workspaceId + ")");
		DataKey dk = Mapping3DOperations.fetch(accessToken, url, queryArgument, null, "GET", responseCode);

		if (Mapping3D.isOK(responseCode))
		{
			Resource resource = Resource.fromDataKey(dk);
			
			return resource;
		}
		else
			return null;
	}

	/**
	 * Get a list of resources.
	 * 
	 * @param storageSpace Storage space of the resource - if null or .type = cloud then default usage.  If .type = hybrid then set custom endpoint.
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param resourceIds List of resource ids in the workspace.
	 * @param workspaceId Is the workspace the resource belongs to, if null or zero then not allocated to workspace.
	 * @param expand Formatted as 'resource' or 'resource_metadata', can expand the list to send back more information in the list view.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return the resource with all resource_data - the resource structure
	 */
	public static Resource[] getResourceList(StorageSpace storageSpace, String accessToken, List<Long> resourceIds, Long workspaceId, String expand, MInteger responseCode) throws Exception
	{
		Properties queryArgument = new Properties();
		if (expand != null)
			queryArgument.setProperty("expand", expand);
		if ((workspaceId != null) && (Numbers.compareLong(workspaceId.longValue(), 0L) != 0))
			queryArgument.setProperty("context", "workspace_id=" + workspaceId);

		// Filter on any of the ids
		String[] filters2 = new String[resourceIds.size()];
		for (int i = 0; i < resourceIds.size(); i++)
			filters2[i] = "id=" + resourceIds.get(i).toString();
		
		queryArgument.setProperty("filter", "or(" + Strings.join(filters2, ",") + ")");
		
		String apiUrl = getApiUrl();
		if ((storageSpace != null) && (storageSpace.type.equals("hybrid")))
		{
			ServerNode server = ServerNode.fromProperties(storageSpace.hybrid_settings);
			apiUrl = ((server.secure) ? "https" : "http") + "://" + server.nodeAddress + ":" + server.nodePort;
		}
		
		String url = apiUrl + "/resource";
		Message.print("Mapping3D", "Getting resource-list '" + resourceIds + "' (workspace " + workspaceId + ")");
		DataKey dk = Mapping3DOperations.fetch(accessToken, url, queryArgument, null, "GET", responseCode);

		if (Mapping3D.isOK(responseCode))
			return Resource.fromDataKeyList(dk.getChildren(""));
		else
			return null;
	}	
		
	/**
	 * Get resources in a group.
	 * 
	 * @param storageSpace Storage space of the resource - if null or .type = cloud then default usage.  If .type = hybrid then set custom endpoint.
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param resourceId Resource to get all the child resource_links for.
	 * @param workspaceId Is the workspace the resource belongs to, if null or zero then not allocated to workspace.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return the resource IDs in the group.
	 */
	public static ArrayList<Long> getResourceLinks(StorageSpace storageSpace, String accessToken, Long resourceId, Long workspaceId, MInteger responseCode) throws Exception
	{
		Properties queryArgument = new Properties();
		queryArgument.setProperty("filter", "resource_id=" + resourceId);
		if ((workspaceId != null) && (Numbers.compareLong(workspaceId.longValue(), 0L) != 0))
			queryArgument.setProperty("context", "workspace_id=" + workspaceId);
		
		String apiUrl = getApiUrl();
		if ((storageSpace != null) && (storageSpace.type.equals("hybrid")))
		{
			ServerNode server = ServerNode.fromProperties(storageSpace.hybrid_settings);
			apiUrl = ((server.secure) ? "https" : "http") + "://" + server.nodeAddress + ":" + server.nodePort;
		}

		String url = apiUrl + "/resource_link";
		Message.print("Mapping3D", "Getting resource links of group '" + resourceId + "' (workspace " + workspaceId + ")");
		DataKey dk = Mapping3DOperations.fetch(accessToken, url, queryArgument, null, "GET", responseCode);

		ArrayList<Long> linkIds = new ArrayList<Long>();
		// An entry counts only when it has both a "resource" and a "child_resource" child. The
		// second assignment wins, so the id read is the child_resource id. A non-numeric id throws
		// NumberFormatException.
		for (DataKey child : dk.listChildren())
		{
			DataKey resource;
			if (((resource = child.getChild("resource")) != null) && 
				((resource = child.getChild("child_resource")) != null))
			{
				String childIdValue;
				if ((childIdValue = resource.getChildValue("id", null)) != null)
					linkIds.add(Long.valueOf(childIdValue));
			}
		}

		return linkIds;
	}
	
	/**
	 * Update a resource.
	 * 
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param resource Resource that is updated to the server (from a get call).
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return true
	 */
	public static boolean updateResource(String accessToken, Resource resource, MInteger responseCode) throws Exception
	{
		Long resourceId = resource.id;
		String url = getApiUrl() + "/resource/" + resourceId;
		DataKey dk = new DataKey("","");
		// The id is cleared while serialising so the body carries no id, which travels in the URL
		// instead. It is then restored so the caller's object keeps it.
		resource.id = null;
		resource.toDataKey(dk);
		resource.id = resourceId;
		Message.print("Mapping3D", "Updating resource " + resourceId);
		Mapping3DOperations.fetch(accessToken, url, null, dk, "POST", responseCode);

		// Always returns true whatever the server answered, so check responseCode.
		return true;
	}
	
	/**
	 * Delete a resource.
	 * 
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param resourceId Id of the resource to delete.
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return true; for success the responseCode will be "200 :: OK"
	 */
	public static boolean deleteResource(String accessToken, Long resourceId, MInteger responseCode) throws Exception
	{
		String url = getApiUrl() + "/resource/" + resourceId;
		Message.print("Mapping3D", "Updating resource " + resourceId);
		Mapping3DOperations.fetch(accessToken, url, null, null, "DELETE", responseCode);

		// Always returns true; success is signalled only through responseCode.
		return true;
	}

	/**
	 * Get the (singleton) report_metadata.
	 * 
	 * @param accessToken Mapping3D access token (return from auth call).
	 * @param responseCode Response code, if the request succeeded responseCode = 200.
	 * 
	 * @return the DataKey structure
	 */
	public static DataKey getReportMetadata(String accessToken, MInteger responseCode) throws Exception
	{
		Message.print("Mapping3D", "Getting report metadata");
		// Single shared document, so no id in the path.
		String url = Mapping3D.getApiUrl() + "/report_metadata";
		DataKey dk = Mapping3DOperations.fetch(accessToken, url, null, null, "GET", responseCode);

		if (isOK(responseCode))
			return dk;
		else
			return null;
	}
}
