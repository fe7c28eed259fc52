package com.torvibex.plugin.wfs.request;

import com.torvibex.plugin.gml.model.GMLFeatureDescription;
import com.torvibex.plugin.wsc.model.WSCOperation;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.http.HTTPDownloader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to send DescribeFeatureType WFS requests
 */
public final class WFSDescribeFeatureType {

    /**
     * WFS service URL
     */
    private String serviceUrl;

    /**
     * WFS operation
     */
    private WSCOperation operation;

    /**
     * Downloader
     */
    private HTTPDownloader downloader;

    /**
     * Creates a new WFSDescribeFeatureType object
     *
     * @param serviceUrl Service base URL. Can be null
     * @param operation  WFS DescribeFeatureType operation
     * @param downloader Downloader
     */
    public WFSDescribeFeatureType(String serviceUrl, WSCOperation operation,
                                  HTTPDownloader downloader) {
        // A null serviceUrl is passed through so that requestOperation picks one of the
        // operation's own URLs at each request.
        this.serviceUrl = serviceUrl;
        this.operation = operation;
        this.downloader = downloader;
    }

    /**
     * Sends the DescribeFeatureType request
     *
     * @param typeName Type name
     * @return Feature description
     * @throws Exception
     */
    public final GMLFeatureDescription sendRequest(
            String typeName) throws Exception {
        // Element0 of the result is the URL that actually answered, which may be one picked at
        // random when serviceUrl is null. Element1 is the parsed reply.
        Pair<String, Object> result = WFSOperation.requestOperation(
                serviceUrl, downloader, operation, typeName, null, null);
        Document document = (Document) result.getElement1();
        Element root = XMLDocuments.getDocumentElement(document);
        // The answering URL goes in with the schema root, so the description is tied to the
        // endpoint that produced it.
        GMLFeatureDescription featureDescription =
                new GMLFeatureDescription(result.getElement0(), root);
        // Imports are looked up here, before returning, so callers get a description with its
        // imports already resolved.
        featureDescription.lookupImports();
        return featureDescription;
    }

}
