package com.torvibex.platform.bentley.ulas;

import com.torvibex.platform.bentley.ims.IMSLogin;
import com.torvibex.tool.http.HTTPDownloader;

import java.util.Properties;

/**
 * Its ping always targets SERVICE_URL_PROD of the posting service; no base URL can be configured
 * here.
 */
public final class UlasClient {

    /**
     * IMS login components for authorization
     */
    private IMSLogin imsLogin;

    /**
     * Default headers to use for the HTTP requests
     */
    private Properties defaultHeaders;

    /**
     * Data downloader components to upload & download data
     */
    private HTTPDownloader downloader;

    /**
     * Create a new ULAS client instance.
     */
    public UlasClient(IMSLogin imsLogin, Properties defaultHeaders, HTTPDownloader downloader) {

        this.imsLogin = imsLogin;
        this.defaultHeaders = defaultHeaders;
        this.downloader = downloader;
        if (this.downloader == null) {
            this.downloader = new HTTPDownloader();
        }

    }

    /**
     * This performs a simple ping to the production posting service and returns the response code.
     */
    public final int postingServicePingGet() throws Exception {

        // The path of the method to call
        String methodUrlPath = "ping";

        // The slash is added only if missing, so the URL is always SERVICE_URL_PROD + "/ping" with
        // a single separator.
        String baseUrl = UlasPostingService.SERVICE_URL_PROD;
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        // Construct the method URL
        String url = baseUrl + methodUrlPath;

        Properties requestHeaders = new Properties();
        requestHeaders.setProperty("Authorization", imsLogin.getAccessTokenType() + " " + imsLogin.getAccessToken());

        /* Create the HTTP response headers */
        Properties responseHeaders = new Properties();

        /* Execute the request */
        this.downloader.download("GET", url, requestHeaders, null, responseHeaders, "NONE");

        /* Parse the response */
        int resultCode = HTTPDownloader.getResponseCode(responseHeaders);

        // Only the response code is returned; the body is not kept.
        return resultCode;
    }

}
