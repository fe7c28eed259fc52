package com.torvibex.plugin.wfs.request;

import com.torvibex.plugin.gml.model.GMLFeatureCollection;
import com.torvibex.plugin.wsc.model.WSCOperation;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.http.HTTPDownloader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Sends WFS GetFeature requests and reads the reply as a GML feature collection.
 */
public final class WFSGetFeature {

    /** WFS service URL */
    private String serviceUrl;

    /** Downloader */
    private HTTPDownloader downloader;

    /** WFS operation */
    private WSCOperation operation;

    /**
     * Creates a new WFSGetFeature object
     * @param serviceUrl Base URL. Can be null
     * @param operation Operation
     * @param downloader Downloader
     */
    public WFSGetFeature(String serviceUrl, WSCOperation operation,
                         HTTPDownloader downloader) {
        this.serviceUrl = serviceUrl;
        this.operation = operation;
        this.downloader = downloader;
    }

    /**
     * Sends the WFS GetFeature
     * @param typeName Type name to get
     * @param srsName SRS name
     * @param filter Filter
     * @return Feature collection
     * @throws Exception
     */
    public final GMLFeatureCollection sendRequest(String typeName,
                                                  String srsName, String filter) throws Exception {
        // The URL that answered comes back as element0 but is not kept here. Only the reply
        // document is used.
        Pair<String, Object> result = WFSOperation.requestOperation(
                serviceUrl, downloader, operation, typeName, srsName, filter);
        Document document = (Document) result.getElement1();
        Element root = XMLDocuments.getDocumentElement(document);
        // The whole reply root is handed over, so the collection reads every feature member of the
        // response.
        return new GMLFeatureCollection(root);
    }

}
