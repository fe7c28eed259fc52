/*
 * Fetches a user's role contexts from a REST endpoint and wraps each returned JSON instance in a
 * RoleContext. The URL, authentication type and token are mutable fields read on every call, so
 * setter changes apply to later requests. listUserContext builds the request URL, sends a GET with
 * an Authorization header, blocks until the response is parsed, then converts the "instances"
 * array.
 */
package com.torvibex.platform.bentley.rbac;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RBACService {

    /**
     * These public non-final statics go into every request URL, so reassigning one changes the
     * URLs built by all instances.
     */
    public static String SERVICE_VERSION = "v2.4";

    public static String SERVICE_REPOSITORY = "BentleyCONNECT";

    public static String SERVICE_SCHEMA = "RBAC";

    /**
     * Service URL
     */
    private String serviceUrl;

    /**
     * Default authentication type is "Token"
     */
    private String authenticationType;

    /**
     * Access token
     */
    private String accessToken;

    /**
     * Object to download and upload the data
     */
    private HTTPDownloader downloader;

    /**
     * Initialize the RBAC service of the CONNECT Portal
     */
    public RBACService(String serviceUrl, String accessToken) {
        this.serviceUrl = serviceUrl;
        // The Authorization header joins this type and the token with a space, for example "Token
        // abc".
        this.authenticationType = "Token";
        this.accessToken = accessToken;
        this.downloader = new HTTPDownloader();
    }

    /**
     * Get the service URL
     */
    public String getServiceURL() {
        return serviceUrl;
    }

    /**
     * Set the service URL
     */
    public void setServiceURL(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Get the authentication type
     */
    public String getAuthenticationType() {
        return authenticationType;
    }

    /**
     * Set the authentication type
     */
    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    /**
     * Get access token
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Set access token
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * List user context
     */
    public RoleContext[] listUserContext(String userId, String select, String filter) throws Exception {
        Message.print("RBACService", "Listing reality data instances");
        // SERVICE_VERSION is appended with no separator, so serviceUrl must end in "/". Select and
        // filter are inserted as given, so callers pass values already fit for a query string.
        String url = serviceUrl + SERVICE_VERSION //
                + "/Repositories/" + SERVICE_REPOSITORY + "--Main" //
                + "/" + SERVICE_SCHEMA + "/User" //
                + "/" + userId //
                + "/Context?$select=" + select //
                + "&$filter=" + filter;

        Properties requestHeaders = new Properties();
        requestHeaders.setProperty("Authorization", authenticationType + " " + accessToken);

        Properties responseHeaders = new Properties();

        // waitFor blocks until the download completes, and its result is cast to DataKey.
        DataKey roleContextListKey = (DataKey) this.downloader
                .downloadAsync("GET", url, requestHeaders, null, responseHeaders, "JSON2")
                .waitFor();

        List<RoleContext> result = new ArrayList<>();

        // A null response gives an empty array rather than an exception.
        if (roleContextListKey != null) {
            for (DataKey instanceKey : JSON.getArrayValue(roleContextListKey, "instances")) {
                RoleContext roleContext = new RoleContext(instanceKey);
                result.add(roleContext);
            }
        }

        // The result is never null; it is empty when no instances came back.
        return result.toArray(new RoleContext[0]);
    }

}
