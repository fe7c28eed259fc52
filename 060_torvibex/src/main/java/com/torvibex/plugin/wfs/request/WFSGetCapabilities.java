package com.torvibex.plugin.wfs.request;

import com.torvibex.plugin.ogc.request.OGCRequest;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to send GetCapabilities WFS requests
 */
public final class WFSGetCapabilities {

    /**
     * WFS Service URL
     */
    private String serviceUrl;

    /**
     * Downloader
     */
    private HTTPDownloader downloader;

    /**
     * Creates a new WFSGetCapabilities object
     *
     * @param serviceUrl Base URL
     * @param downloader Downloader
     */
    public WFSGetCapabilities(String serviceUrl,
                              HTTPDownloader downloader) {
        this.serviceUrl = serviceUrl;
        this.downloader = downloader;
    }

    /**
     * Sends the WFS GetCapabilities request
     *
     * @param version Operation version. Can be null
     * @return XML document result
     * @throws Exception
     */
    public final Document sendRequest(WSCVersion version) throws Exception {
        // The request parameter is always added. It goes first, so it is present whatever the base
        // URL holds.
        String url = OGCRequest.addParameter(serviceUrl, "Request",
                "GetCapabilities");
        // Without a Version parameter, the choice of version is left to the server. Its reply can
        // then be read with getVersion.
        if (version != null) {
            url = OGCRequest.addParameter(url, "Version", version
                    .getString());
        }
        Message.print("WMSGetCapabilities",
                "Requesting WFS capabilities from '"
                        + url + "'");
        Properties requestProperties = new Properties();
        Properties replyProperties = new Properties();
        // waitFor blocks until the download ends, so this call is synchronous despite
        // downloadAsync. The "XML" reply type is why the result can be cast to a Document.
        Document document = (Document) downloader.downloadAsync("GET", url,
                requestProperties, null, replyProperties, "XML").waitFor();
        Message.print("WMSGetCapabilities",
                "Got WFS capabilities");
        return document;
    }

    /**
     * Extracts the operation version from the given result document
     *
     * @param document Result document
     * @return Operation version
     */
    public static WSCVersion getVersion(Document document) {
        Element root = XMLDocuments.getDocumentElement(document);
        // The version comes from the root element's "version" attribute. When it is absent, the
        // result is null rather than a default version.
        String value = XMLUtil.getAttribute(root, "version", null);
        if (value == null) {
            return null;
        }
        return WSCVersion.parse(value);
    }

}
