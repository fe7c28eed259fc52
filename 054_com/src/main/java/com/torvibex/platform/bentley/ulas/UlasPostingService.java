package com.torvibex.platform.bentley.ulas;

import com.torvibex.platform.bentley.ims.IMSLogin;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * Bentley.ULAS.PostingService services
 */
public final class UlasPostingService {

    /**
     * QA service base address
     */
    public static final String SERVICE_URL_QA = "https://qa-connect-ulastm.bentley.com/Bentley.ULAS.PostingService/PostingSvcWebApi";

    /**
     * Production service base address
     */
    public static final String SERVICE_URL_PROD = "https://connect-ulastm.bentley.com/Bentley.ULAS.PostingService/PostingSvcWebApi";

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
     * Create a new ULAS PostingService instance.
     */
    public UlasPostingService(String baseUrl, String userAgent, IMSLogin imsLogin, HTTPDownloader downloader) {

        this.baseUrl = baseUrl;
        this.userAgent = userAgent;
        this.imsLogin = imsLogin;
        this.downloader = downloader;
        // A null downloader is replaced with a new one, so the field is never null afterwards.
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
        url += "/ping";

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

        // Unlike UlasClient, this uses the instance baseUrl and appends "/ping". A baseUrl that
        // already ends in "/" would give "//ping". Only the status code is returned.
        int resultCode = HTTPDownloader.getResponseCode(responseHeaders);
        Message.print("UlasPostingService", "Ping response code is " + resultCode);

        return resultCode;

    }

}
