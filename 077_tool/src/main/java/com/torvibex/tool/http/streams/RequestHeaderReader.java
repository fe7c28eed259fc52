/*
 * Extends the base header parsing by splitting the start line at its first two spaces into the
 * method, the request URI and the remaining text, which is handed to HTTPVersion. The super
 * constructor reads the whole header, fields included, before this split happens. The
 * secure-channel flag is never read from the stream; it starts false and is set by the caller.
 */
package com.torvibex.tool.http.streams;

import com.torvibex.tool.http.HTTPVersion;

import java.io.InputStream;

/**
 * Used to read the header fields from a request header block in an input
 * stream. The content of the block has the format: Request-Method SP
 * Request-URI SP HTTP-Version \r\n *<field-name> : <field-text>CRLF CRLF
 */
public class RequestHeaderReader extends HeaderReader {

    /**
     * True if received on a secure server.
     */
    private boolean secureServer;

    /**
     * The request method.
     */
    private String requestMethod;

    /**
     * The request URI.
     */
    private String requestUri;

    /**
     * As a HTTPVersion object.
     */
    private HTTPVersion httpVersion;

    /**
     * Constructor.
     *
     * @param istream Input stream to read.
     * @throws Exception if an error occurs.
     */
    public RequestHeaderReader(InputStream istream) throws Exception {
        // The fields are read here as well, so a malformed start line is only rejected after the
        // whole header has been consumed from the stream.
        super(istream);

        // Read the first line.
        String fline = getStartLine();
        int n = fline.indexOf(' ');
        if (n < 0) {
            throw new RuntimeException("RequestHeaderReader : HTTP request " + "start line '" + getStartLine() + "' is not in the expected format " + "'Method SP Request-URI SP HTTP-Version'");
        }

        // Handle the method.
        requestMethod = fline.substring(0, n);
        // The method is everything before the first space, so a leading space would give an empty
        // method rather than an error.
        fline = fline.substring(n + 1);

        // The request URI.
        n = fline.indexOf(' ');
        if (n < 0) {
            throw new RuntimeException("RequestHeaderReader : HTTP request " + "start line '" + getStartLine() + "' is not in the expected format " + "'Method SP Request-URI SP HTTP-Version'");
        }
        // Only the first two spaces split the line, so 'GET /a b HTTP/1.1' gives the URI '/a' and
        // passes 'b HTTP/1.1' on as the version text. Two adjacent spaces give an empty URI.
        requestUri = fline.substring(0, n);
        // Everything after the second space, including any trailing spaces, becomes the version
        // text.
        fline = fline.substring(n + 1);

        // Finally, the http version number.
        httpVersion = new HTTPVersion(fline);
    }

    /**
     * Returns the request method.
     *
     * @return The request method.
     */
    public String getRequestMethod() {
        return requestMethod;
    }

    /**
     * Returns the request URI.
     *
     * @return The request URI.
     */
    public String getRequestURI() {
        return requestUri;
    }

    /**
     * Returns the version number.
     *
     * @return The version number.
     */
    public HTTPVersion getHTTPVersion() {
        return httpVersion;
    }

    /**
     * Return true if the request was received via the secure channel.
     *
     * @return True if the request was received via the secure channel.
     */
    public boolean isSecureServer() {
        return secureServer;
    }

    /**
     * Defines if the request was received via the secure channel. This is not
     * read directly from the input stream, but set internally.
     *
     * @param v True if the request was received on the secure channel, false
     * otherwise.
     */
    public void setSecureServer(boolean v) {
        secureServer = v;
    }

    /**
     * Changes the request method.
     *
     * @param s The new request method.
     */
    public void _setRequestMethod(String s) {
        // Only the stored method changes; getStartLine still returns the line as it was read.
        requestMethod = s;
    }

}
