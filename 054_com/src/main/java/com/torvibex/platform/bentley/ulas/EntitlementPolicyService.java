package com.torvibex.platform.bentley.ulas;

import com.torvibex.platform.bentley.ims.IMSLogin;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * Bentley.Entitlement.PolicyService services
 */
public final class EntitlementPolicyService {

    /**
     * QA service base address
     */
    public static final String SERVICE_URL_QA = "https://qa-connect-ulastm.bentley.com/Bentley.Entitlement.PolicyService/PolicySvcWebApi";

    /**
     * PROD service base address
     */
    public static final String SERVICE_URL_PROD = "https://connect-ulastm.bentley.com/Bentley.Entitlement.PolicyService/PolicySvcWebApi";

    /**
     * Base address of the service
     */
    private String baseUrl;

    /**
     * User agent
     */
    private String userAgent;

    /**
     * IMS login components for authorization
     */
    private IMSLogin imsLogin;

    /**
     * Data downloader components to upload & download data
     */
    private HTTPDownloader downloader;

    /**
     * Create a new ULAS PolicyService instance.
     */
    public EntitlementPolicyService(String baseUrl, String userAgent, IMSLogin imsLogin, HTTPDownloader downloader) {

        // A null downloader is replaced with a new one, so the field is never null afterwards.
        this.baseUrl = baseUrl;
        this.userAgent = userAgent;
        this.imsLogin = imsLogin;
        this.downloader = downloader;
        if (this.downloader == null) {
            this.downloader = new HTTPDownloader();
        }

    }

    /**
     * This performs a simple verification of service availability.
     */
    public final int ping() throws Exception {

        /* Construct the method URL */
        String url = baseUrl;

        // Append the method name
        url += "/api/SelectServerPerf/Ping";

        /* Set the HTTP request headers */
        Properties requestHeaders = new Properties();
        // User-Agent
        if (userAgent != null) {
            // User-Agent is sent only when one was given.
            requestHeaders.setProperty("User-Agent", userAgent);
        }
        // Accept
        requestHeaders.setProperty("Accept", "application/json");
        // Authorization
        requestHeaders.setProperty("Authorization", imsLogin.getAccessTokenType() + " " + imsLogin.getAccessToken());

        /* Create the HTTP response headers */
        Properties responseHeaders = new Properties();

        /* Execute the request */
        this.downloader.downloadAsync("GET", url, requestHeaders, null, responseHeaders, "JSON").waitFor();

        // Only the status code from the response headers is returned. The parsed body is
        // discarded.
        int resultCode = HTTPDownloader.getResponseCode(responseHeaders);
        Message.print("EntitlementPolicyService", "Ping response code is " + resultCode);
        return resultCode;
    }

    /**
     * Returns a WebEntitlement, or null if the request did not succeed.
     */
    public final WebEntitlement getWebEntitlementV4(String userId, String productId, String featureString,
            String version, String machineName, String appliesTo, String contextId, boolean createTrial)
            throws Exception {

        // Null featureString and version become empty strings, so the body always carries both
        // fields. The other arguments are passed on as given.
        featureString = featureString != null ? featureString : "";
        version = version != null ? version : "";

        /* Construct the request body */
        DataKey requesDataKey = new DataKey("", "");
        // requestedSecurables
        DataKey requestedSecurablesDatakey = new DataKey("requestedSecurables", "[]");
        // productId, featureString and version sit under requestedSecurables. All other fields are
        // at the top level.
        requesDataKey.addChild(requestedSecurablesDatakey);
        // requestedSecurablesDatakey.productId
        requestedSecurablesDatakey.addChild(new DataKey("productId", productId).setValueType(4));
        // requestedSecurablesDatakey.featureString
        requestedSecurablesDatakey.addChild(new DataKey("featureString", featureString));
        // requestedSecurablesDatakey.version
        requestedSecurablesDatakey.addChild(new DataKey("version", version));
        // machineName
        requesDataKey.addChild(new DataKey("machineName", machineName));
        // clientDateTime
        requesDataKey.addChild(new DataKey("clientDateTime", Times.currentTimeStringUTC()));
        // appliesTo
        requesDataKey.addChild(new DataKey("appliesTo", appliesTo));
        // contextId
        if (contextId != null) {
            // contextId is the only field left out entirely when null, rather than sent with a
            // null value.
            requesDataKey.addChild(new DataKey("contextId", contextId));
        }
        // userId
        requesDataKey.addChild(new DataKey("userId", userId));
        // createTrial
        requesDataKey.addChild(new DataKey("createTrial", "" + createTrial).setValueType(1));

        // The whole tree is encoded as JSON and sent as UTF-8 bytes with the application/json
        // content type.
        byte[] requestBody = Strings.stringToBytes(JSON.encode(requesDataKey), "UTF-8");
        String contentType = "application/json";

        /* Construct the method URL */
        String url = baseUrl;

        // Append the version
        url += "/" + "v4.0";

        // Append the method name
        url += "/api/WebEntitlement";

        /* Set the HTTP request headers */
        Properties requestHeaders = new Properties();
        // User-Agent
        if (userAgent != null) {
            requestHeaders.setProperty("User-Agent", userAgent);
        }
        // Accept
        requestHeaders.setProperty("Accept", "application/json");
        // Authorization
        requestHeaders.setProperty("Authorization", imsLogin.getAccessTokenType() + " " + imsLogin.getAccessToken());
        // Content-Type
        requestHeaders.setProperty("Content-Type", contentType);

        /* Create the HTTP response headers */
        Properties responseHeaders = new Properties();

        /* Execute the request */
        DataKey entitlement;
        // The parsed response is printed only when present. A null body still reaches the status
        // check below.
        if ((entitlement = (DataKey) this.downloader
                .downloadAsync("POST", url, requestHeaders, requestBody, responseHeaders, "JSON")
                .waitFor()) != null) {
            entitlement.print();
        }

        int resultCode = HTTPDownloader.getResponseCode(responseHeaders);
        Message.print("EntitlementPolicyService", "WebEntitlement response code is " + resultCode);
        // Any code other than 200, including other 2xx codes, gives null. A 200 response with no
        // parsed body still produces a WebEntitlement that wraps null.
        if (resultCode != 200) {
            return null;
        }

        // The request's userId, productId and contextId are kept alongside the response.
        return new WebEntitlement(userId, productId, contextId, entitlement);
    }
}
