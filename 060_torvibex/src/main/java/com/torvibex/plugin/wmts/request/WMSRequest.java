/*
 * Sets one query parameter on a URL string by parsing it into a MutableURL, setting the parameter
 * and returning the serialized result.
 */
package com.torvibex.plugin.wmts.request;

import com.torvibex.tool.http.MutableURL;

public final class WMSRequest {
    private WMSRequest() {
    }

    public static String addParameter(String url, String name, String value) throws Exception {
        MutableURL wms;
        (wms = new MutableURL(url)).setQueryParameter(name, value);
        return wms.toString();
    }
}
