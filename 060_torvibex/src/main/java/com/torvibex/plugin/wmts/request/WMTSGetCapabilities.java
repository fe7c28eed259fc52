/*
 * Fetches a WMTS GetCapabilities document. sendRequest adds Request=GetCapabilities to the stored
 * base URL through WMTSRequest.addParameter, and adds Version when one is given. It logs the URL,
 * then downloads and parses it with XMLUtil.readDocument through the stored URLDownloader.
 * getVersion reads the version back out of a returned document through WMTSCapabilities.
 */
package com.torvibex.plugin.wmts.request;

import com.torvibex.plugin.wmts.model.WMTSCapabilities;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.message.Message;

import org.w3c.dom.Document;

public final class WMTSGetCapabilities {
    private String url;
    private URLDownloader downloader;

    public WMTSGetCapabilities(String url, URLDownloader downloader) {
        this.url = url;
        this.downloader = downloader;
    }

    public final Document sendRequest(WSCVersion version) throws Exception {
        String getCapabilitiesUrl = WMTSRequest.addParameter(url, "Request", "GetCapabilities");
        // A null version leaves the Version parameter out entirely.
        if (version != null) {
            getCapabilitiesUrl = WMTSRequest.addParameter(getCapabilitiesUrl, "Version", version.getString());
        }

        Message.print("WMTSGetCapabilities", "Requesting WMTS capabilities from '" + getCapabilitiesUrl + "'");

        // Download or parse failures propagate as exceptions, so the second log line is reached
        // only on success.
        Document doc = XMLUtil.readDocument(getCapabilitiesUrl, downloader);
        
        Message.print("WMTSGetCapabilities", "Got WMTS capabilities");
        
        return doc;
    }

    public static WSCVersion getVersion(Document document) {
        return WMTSCapabilities.getDocumentVersion(document);
    }
}
