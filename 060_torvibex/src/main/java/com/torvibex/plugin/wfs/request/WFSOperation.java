/*
 * Builds and sends one WFS operation request, using POST when the operation's HTTP binding lists
 * any POST URL and GET otherwise. For POST it writes an XML body whose root element is named after
 * the operation, holding a Query for GetFeature or a TypeName for DescribeFeatureType. For GET it
 * puts the same values in URL parameters. When no service URL is passed, one of the listed URLs
 * for the chosen method is picked at random. It blocks until the download ends and returns the URL
 * used with the result, or null when neither POST nor GET URLs are listed.
 */
package com.torvibex.plugin.wfs.request;

import com.torvibex.plugin.ogc.request.OGCRequest;
import com.torvibex.plugin.wsc.model.WSCDCP;
import com.torvibex.plugin.wsc.model.WSCHTTP;
import com.torvibex.plugin.wsc.model.WSCOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * This class sends WFS requests to WFS servers
 */
class WFSOperation {

    /**
     * Sends a WFS operation request, using POST if available, else GET
     * @param serviceUrl Base service url. Can be null
     * @param downloader Downloader
     * @param operation Operation description
     * @param typeName Type name to get
     * @param srsName SRS name
     * @param filter Filter
     * @return Result. Tuple: base service url and result object, or null if no URL is available
     * @throws Exception
     */
    static Pair<String, Object> requestOperation(String serviceUrl,
                                                 HTTPDownloader downloader, WSCOperation operation,
                                                 String typeName, String srsName, String filter) throws Exception {
        Object result;
        // The operation must carry a DCP with an HTTP binding, since both are dereferenced
        // directly.
        WSCDCP dcp = operation.getDCP();
        WSCHTTP http = dcp.getHTTP();
        String[] getUrls = http.listGetURLs();
        String[] postUrls = http.listPostURLs();
        // POST wins whenever any POST URL exists, even if GET URLs are listed too; a caller-given
        // serviceUrl is then used as is.
        if (postUrls.length > 0) {
            if (serviceUrl == null) {
                // Picks one listed POST URL at random, so repeated calls may reach different
                // servers; the chosen URL is returned in the Pair for the caller.
                int index = Numbers.nextRandomInt(postUrls.length);
                serviceUrl = postUrls[index];
            }
            StringBuffer stringBuffer = new StringBuffer();
            // The root element declares the wfs, gml and ogc prefixes so the Query and any
            // caller-supplied filter markup can use them.
            stringBuffer.append("<wfs:"
                    + operation.getName());
            stringBuffer.append(" xmlns:wfs=\"http://www.opengis.net/wfs\"");
            stringBuffer.append(" xmlns:gml=\"http://www.opengis.net/gml\"");
            stringBuffer.append(" xmlns:ogc=\"http://www.opengis.net/ogc\"");
            stringBuffer
                    .append(" version=\""
                            + operation.getVersion().toString()
                            + "\"");
            stringBuffer.append(" service=\"WFS\"");
            stringBuffer.append(">");
            String operationName = operation.getName();
            // A Query element is written only when typeName is given. The filter is added
            // inside it only when given.
            if (operationName.equals("GetFeature") && typeName != null) {
                stringBuffer.append("<wfs:Query");
                if (typeName != null) {
                    stringBuffer
                            .append(" typeName=\"" + typeName + "\"");
                }
                if (srsName != null) {
                    stringBuffer.append(" srsName=\"" + srsName + "\"");
                }
                stringBuffer.append(">");
                if (filter != null) {
                    stringBuffer.append(filter);
                }
                stringBuffer.append("</wfs:Query>");
            }
            // DescribeFeatureType names its type in a TypeName child; any other operation name
            // adds no child here.
            if (operationName.equals("DescribeFeatureType")) {
                stringBuffer
                        .append("<wfs:TypeName>" + typeName + "</wfs:TypeName>");
            }
            stringBuffer.append("</wfs:"
                    + operation.getName() + ">");
            String string = stringBuffer.toString();
            Message.printDebug("WFSOperation",
                    "Post content: ");
            Message.printDebug("WFSOperation", string);
            // The body is sent as UTF-8 bytes with a text/xml Content-Type.
            byte[] content = Strings.stringToBytes(string, "UTF-8");
            Properties requestProperties = new Properties();
            requestProperties.setProperty("Content-Type", "text/xml");
            Properties replyProperties = new Properties();
            Message.print("WFSOperation",
                    "Request URL '" + serviceUrl + "'");
            Message
                    .print("WFSOperation",
                            "Requesting '" + operation.getName()
                                    + "' for type '" + typeName + "' using POST");
            // waitFor blocks until the asynchronous download completes; the "XML" argument asks
            // for a parsed result, which the callers in this package cast to Document.
            result = downloader.downloadAsync("POST", serviceUrl,
                    requestProperties, content, replyProperties, "XML")
                    .waitFor();
        } else {
            if (getUrls.length > 0) {
                if (serviceUrl == null) {
                    int index = Numbers.nextRandomInt(getUrls.length);
                    serviceUrl = getUrls[index];
                }
                // The GET path builds on the base URL with lowercase keys; typename is always
                // added, while srsname and filter are added only when non-null.
                String url = serviceUrl;
                url = OGCRequest.addParameter(url, "request", operation.getName());
                url = OGCRequest.addParameter(url, "typename", typeName);
                url = OGCRequest.addParameter(url, "service", "wfs");
                url = OGCRequest.addParameter(url, "version", operation.getVersion()
                        .toString());
                if (srsName != null) {
                    url = OGCRequest.addParameter(url, "srsname", srsName);
                }
                if (filter != null) {
                    url = OGCRequest.addParameter(url, "filter", filter);
                }
                Message.print("WFSOperation", "Request URL '" + url + "'");
                Message
                        .print("WFSOperation",
                                "Requesting '" + operation.getName()
                                        + "' for type '" + typeName + "' using GET");
                Properties requestProperties = new Properties();
                Properties replyProperties = new Properties();
                result = downloader.downloadAsync("GET", url,
                        requestProperties, null, replyProperties, "XML")
                        .waitFor();
            } else {
                // With no listed URLs no request is made, even when the caller passed a
                // serviceUrl.
                return null;
            }
        }
        // For GET this is the base URL without the added parameters.
        return new Pair<String, Object>(serviceUrl, result);
    }

}
