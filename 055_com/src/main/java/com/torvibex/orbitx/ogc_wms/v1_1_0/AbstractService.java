package com.torvibex.orbitx.ogc_wms.v1_1_0;

import com.torvibex.services.login.client.HTTPLogin;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.login.publics.LoginResult;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.images.WrapperBufferedImage;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract wms service
 */

public abstract class AbstractService implements HTTPOperation {
    /**
     * Matched against the WMS "Service" query parameter in acceptsRequest.
     */
    public static final ParameterDefinition SERVICE = new ParameterDefinition("Service", false, "");

    /**
     * Application identifier used for the user login.
     */
    protected String applicationName;

    /**
     * Service container
     */
    protected I_ServiceContainer serviceContainer;

    /**
     * Filter out requests that don't match this prefix
     */
    private String pagePrefix;

    /**
     * User name used for this service
     */
    private String fixedUsername;

    /**
     * User password used for this service
     */
    private String fixedPassword;

    /**
     * Constructor requires the application or service id, and the service container
     *
     * @param applicationName Application or service identifier
     * @param serviceContainer Service container
     */
    public AbstractService(String applicationName, I_ServiceContainer serviceContainer) {
        this.applicationName = applicationName;
        this.serviceContainer = serviceContainer;
    }

    /**
     * Set fixed credentials
     *
     * @param fixedUsername Username used for the service
     * @param fixedPassword Password used for the service
     */
    public void setFixedCredentials(String fixedUsername, String fixedPassword) {
        this.fixedUsername = fixedUsername;
        this.fixedPassword = fixedPassword;
    }

    /**
     * Prefix filter for this page
     *
     * @param pagePrefix Prefix to use for this page
     */
    public void setPagePrefix(String pagePrefix) {
        this.pagePrefix = pagePrefix;
    }

    /**
     * Application or service identifier name
     *
     * @return Application or service identifier
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Service container
     *
     * @return Service container
     */
    public I_ServiceContainer getServiceContainer() {
        return serviceContainer;
    }

    /**
     * True if the parameters correspond to a service request. This implementation accepts requests matching the
     * page prefix (if defined) whose "Service" parameter is "WMS".
     *
     * @param requestHeader HTTP Request header
     * @param query HTTP query
     * @param service Name of HTTP service (WMS, ...)
     * @return True if the service accepts the request
     * @throws Exception On error while reading header or query parameters
     *
     */
    public boolean acceptsRequest(RequestHeaderReader requestHeader, HTTPQuery query, String service)
            throws Exception {
        // Check the page prefix (if defined)
        if ((pagePrefix != null) && ((Strings.trim(pagePrefix)).length() > 0)) {
            // A null or blank page prefix turns this filter off. Leading slashes are stripped from
            // the request prefix before the comparison, so "/maps/wms" matches a page prefix of
            // "maps".
            String prefix = query.getPrefix();
            // The page prefix is compared untrimmed and case-sensitively, unlike the service name
            // below.
            if (!Strings.ltrim(prefix, '/').startsWith(pagePrefix)) {
                return false;
            }
        }

        // A missing Service parameter rejects the request, and any value other than "WMS" (in any
        // letter case) does too.
        String name = query.getParameterValue(SERVICE);
        if (name != null) {
            if (name.equalsIgnoreCase("WMS")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does the operation and returns the response object on success. If the request is not secure (doesn't have
     * any authentication credentials), a null login is passed as parameter. If creating a response object fails,
     * the errorCode must be set to something other that zero.
     *
     *
     * @param serviceName Name of service operation
     * @param login User login
     * @param reqheader HTTP request headers
     * @param query HTTP request query parameters
     * @param inputStream Input body stream
     * @param errorCode Mutable integer that receives error code
     * @return If successful should return a Document, a ImageResponse or a RawResponse objects. The errorCode doesn't
     * have to be set. If not successful should return null, and the errorCode should be set to a supported HTTP status
     * code
     * @throws Exception On general server error
     */
    protected abstract Object doOperation(String serviceName, Login login, RequestHeaderReader reqheader,
            HTTPQuery query, InputStream inputStream, MInteger errorCode) throws Exception;

    /**
     * True if the request is secure and needs user name and password credentials
     *
     * @param serviceName Name of service operation
     * @return True if the request is secure
     */
    protected boolean isRequestSecured(String serviceName) {
        // By default every operation requires a login. A subclass that returns false here gets a
        // null login in doOperation.
        return true;
    }

    /**
     * Process the request: logs the user in (if the request is secured), performs the operation and writes the
     * response to the output stream.
     *
     * @param requestHeader HTTP Request header
     * @param query HTTP query
     * @param service Name of HTTP service (WMS, ...)
     * @param inputStream Input stream
     * @param outputStream Output stream
     * @throws Exception On error while reading header or query parameters
     */
    public void processRequest(RequestHeaderReader requestHeader, HTTPQuery query, String service,
            InputStream inputStream, OutputStream outputStream) throws Exception {
        String str;
        Login login = null;

        // Set to 'true' when sending responses for limited HTTP clients
        boolean limitedHTTP = query.getBooleanParameterValue(HTTPUtil.LIMITED_HTTP_CLIENT);

        // Get/create the user login
        if (isRequestSecured(service)) {
            LoginResult result;
            // Fixed credentials are used only when both are set. Otherwise the credentials come
            // from the request itself.
            if ((fixedUsername != null) && (fixedPassword != null)) {
                result = HTTPLogin.findOrCreateLogin(serviceContainer, applicationName, requestHeader, query,
                        fixedUsername, fixedPassword);
            } else {
                result = HTTPLogin.findOrCreateLogin(serviceContainer, applicationName, requestHeader, query);
            }
            if (!result.isSuccessful()) {
                Message.printError("AbstractService", "HTTP Login Failed : " + result.getFailureCode());
                // Sends 401 with a Basic challenge whose realm is built from getName(), e.g.
                // "GetLegend Service". doOperation is never reached.
                HTTPUtil.returnUnauthorizedBasicAuthentication(outputStream, getName() + " Service", limitedHTTP);
                return;
            }
            login = result.getLogin();
        }

        // See if the response is valid (can display different error statuses)
        MInteger errorCode = new MInteger(0);

        // Do the operation and see if the response is valid
        Object object = doOperation(service, login, requestHeader, query, inputStream, errorCode);

        // A nonzero error code wins even if an object was also returned. That object is then
        // discarded.
        if (errorCode.get() != 0) {
            Message.print("AbstractService", "Error " + errorCode.get() + " while processing request");
            HTTPUtil.returnStatusCode(outputStream, errorCode.get(), limitedHTTP);
            return;
        }

        // Supported response types that can be written in a buffered output stream
        BufferOutputStream outputBuffer = new BufferOutputStream(4096);
        String contentType;

        // Create a document response. Writes the document in a buffered stream as raw bytes
        if (object instanceof Document) {
            Document document = (Document)object;

            contentType = "text/xml";

            // Write the document to a string buffer and send out to client
            XMLDocuments.writeDocument(document, outputBuffer, false);
        }

        // Create an image response. Writes the image in a buffered stream as raw bytes
        else if (object instanceof ImageResponse) {
            ImageResponse imageResponse = (ImageResponse)object;

            contentType = "image/" + imageResponse.getFormat();

            Message.print("AbstractService", "Encoding image (" + imageResponse.getFormat() + ")");
            boolean result = AbstractService.writeImage(imageResponse.getImage(),imageResponse.getFormat(),
                    imageResponse.getQuality(), outputBuffer);

            // The body is buffered, so no header has been written yet and a clean 500 can still be
            // sent.
            if (!result) {
                Message.print("AbstractService", "Unable to stream '" + imageResponse.getFormat() + "' image");
                HTTPUtil.returnStatusCode(outputStream, 500, limitedHTTP);
                return;
            }
        }

        // Raw response. Send the bytes in a buffered stream as is
        else if (object instanceof RawResponse) {
            RawResponse rawResponse = (RawResponse)object;

            contentType = rawResponse.getContentType();

            // Write the raw bytes to the buffer
            outputBuffer.write(rawResponse.getBytes());
        }

        // Unsupported response type. Fail with a server error
        else {
            // This branch also catches a null result returned with the error code left at zero.
            Message.print("AbstractService", "Invalid response object type (" + object +
                    ") while processing request");
            HTTPUtil.returnStatusCode(outputStream, 500, limitedHTTP);
            outputBuffer.close();
            return;
        }

        // The whole body is buffered first so its exact length is known for Content-Length. Only
        // the first dataLength bytes of the array are counted and sent.
        byte databuffer[] = outputBuffer.getBuffer();
        int dataLength = outputBuffer.getSize();

        String serverName = "Internet Orbit Server";

        // Create the new response header
        str = HTTPMessage.getHTTPDate();
        int statusCode = 200;
        int contentLength = dataLength;
        // Marks every response no-store, so clients and proxies keep no copy.
        String cacheControl = "no-store";

        // Write the headers
        ResponseHeaderWriter respheader = new ResponseHeaderWriter(HTTPVersion.V1_1, statusCode);
        // The default CORS headers go on the response before the service-specific ones.
        CORSUtil.addDefaultHeaders(respheader);
        respheader.addHeaderLine("Server", serverName);
        respheader.addHeaderLine("Date", str);
        respheader.addHeaderLine("Content-Length", contentLength + "");
        respheader.addHeaderLine("Content-Type", contentType);
        respheader.addHeaderLine("Cache-Control", cacheControl);
        // Headers must be fully written before the body bytes that follow.
        respheader.write(outputStream);
        Message.print("AbstractService", "Sending response (" + dataLength + " bytes)");

        // Return the buffered response
        outputStream.write(databuffer, 0, dataLength);
    }

    /**
     * Add memory used by this instance
     *
     * @param memoryUse Memory use
     */
    public void addMemoryUse(MemoryUse memoryUse) {
    }

    /**
     * Creates a document describing an error
     *
     * @param errorName Error name
     * @param errorDescription Error description
     * @return Document describing the error
     * @throws Exception
     */
    public static Document createErrorDocument(String errorName, String errorDescription) throws Exception {
        Document document = XMLDocuments.newDocument();

        Element root = XMLDocuments.appendElement(document, "Error", null);
        XMLDocuments.appendElement(root, "Name", errorName);
        XMLDocuments.appendElement(root, "Description", errorDescription);

        return document;
    }

    /**
     * Writes out an image in a specified stream
     * @param image Image
     * @param imageFormat Format (jpeg, png, ...)
     * @param imageQuality Output quality
     * @param outputStream Stream where the image must be written
     * @return True if the image was successfully written
     * @throws Exception if the format is not supported
     */
    public static boolean writeImage(BufferedImage image, String imageFormat, double imageQuality,
            OutputStream outputStream) throws Exception {
        // Encode the image directly to the output stream
        if (imageFormat.equalsIgnoreCase("jpeg")) {
            // Only "jpeg" (any case) takes this path, and "jpg" goes through ImageWriteManager.
            // Quality is on a 0-100 scale, so 75.0 becomes 0.75. Other formats ignore quality.
            float quality = (float)(imageQuality / 100.0);
            ImageUtil.encodeJPEG(image, quality, outputStream);
            return true;
        }

        // Encode the image directly to the output stream
        else {
            // The writer is chosen by file extension, so "png" looks up a writer for "dummy.png".
            I_ImageWriter imageWriter = ImageWriteManager.createWriter("dummy." + imageFormat);
            if (imageWriter == null) {
                // An unknown format returns false, which processRequest turns into a 500.
                return false;
            }
            if (!imageWriter.canWriteStream(imageFormat)) {
                return false;
            }
            Properties properties = new java.util.Properties();
            properties.setProperty("type", imageFormat);
            WriteStatus status;
            status = imageWriter.writeStream(outputStream, new WrapperBufferedImage(image), properties, null);
            // A null status means success. Any returned status counts as a failure.
            if (status == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the posted request body and parses it as an XML document.
     * @param reqheader Request header.
     * @param inputStream Input stream.
     * @param errorCode If the value is different from zero, then and error occurred.
     * @return XML document or nothing if an error has been detected and the 'errorCode' set to a value different than
     * zero.
     * @throws Exception On general server error.
     */
    public static Document getPostedXMLDocument(RequestHeaderReader reqheader, InputStream inputStream,
            MInteger errorCode) throws Exception {
        // Gets the content length
        int contentLength = Numbers.getInteger(reqheader.getFieldValue("Content-Length"), 0);
        // A missing, unparsable or zero Content-Length yields 411 (Length Required) and no
        // document.
        if (contentLength == 0) {
            Message.print("AbstractService", "Missing header value 'Content-Length'");
            errorCode.set(411);
            return null;
        }

        // Copy the body to a buffer
        int c;
        BufferOutputStream bufferStream = new BufferOutputStream(4096);
        // Reads at most contentLength bytes, one at a time. It stops early at end of stream, and a
        // short body is parsed as far as it was received.
        for (int m = contentLength; m > 0; m--) {
            c = inputStream.read();
            if (c < 0) {
                break;
            }
            bufferStream.write(c);
        }

        // Create an XML document from the byte buffer
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bufferStream.getBuffer(), 0, bufferStream.getSize());
        Document document = XMLDocuments.readDocument(byteStream);
        bufferStream.close();

        return document;
    }
}
