/*
 * Serves image tiles and tile info over HTTP for any request whose path contains /TileService3DM/.
 * processRequest picks the path from the URL: a URL ending in .info goes through handleGetInfo and
 * is answered with an XML document, and any other URL has its extension mapped to an image MIME
 * type and goes through handleGetImage. Both handlers read a user id and a resource id from the
 * path with decodeId, which undoes encodeId, and then call getResource. getResource checks for a
 * storage connection and either reuses a cached OMIResource or opens a new one. The cache map and
 * the servedTiles and servedBytes counters are shared by every request this instance handles.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPProtocolHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

import org.w3c.dom.Document;

/**
 * A HTTP request handler that serves image tiles and tile info from OMI resources. Opened resources are cached and
 * reused in future requests.
 */
final class OMITileService implements HTTPOperation {
    private long servedTiles = 0; //Number of image tiles that have been returned to any client.
    private long servedBytes = 0; //Number of image bytes that have been returned to any client.
    /**
     * An entry is added only after its reader opens successfully, and nothing shown here removes
     * it. The key is the resource id alone, so different users with a connection to the same
     * resource share one open reader.
     */
    private final TreeMap<Long, OMIResource> map = new TreeMap<Long, OMIResource>(); //Opened resources by resource ID.
    private StorageService storage; //The storage service that provides the connections.

    /**
     * Get the name of the operation.
     */
    public final String getName() {
        return "OMITileService";
    }

    /**
     * Check if this operation can process the request.
     */
    public final boolean acceptsRequest(RequestHeaderReader request_header, HTTPQuery http_query, String request) throws Exception {
        // The marker may appear anywhere in the prefix, not only at its start, and both handlers
        // cut the path at the same marker.
        return http_query.getPrefix().indexOf("/TileService3DM/") >= 0;
    }

    /**
     * Get a resource.
     *
     * @param user_id The user ID.
     * @param resource_id The resource ID.
     * @return Handler, or null if it could not be opened.
     */
    private OMIResource getResource(long user_id, long resource_id) throws Exception {
        //Find resource in cache.
        OMIResource omi = map.get(resource_id);
        // The connection lookup runs even when the cache already holds the resource, so a cached
        // reader is only returned to a user who has a connection for it. A missing connection
        // returns null and leaves the cache unchanged.
        StorageConnection connection = storage.findConnection(user_id, resource_id);
        if (connection == null) {
            //No connection for this user and resource.
            Message.print("OMITileService", "Found no storage connection for user " + user_id + " and resource " +
                    resource_id);
            return null;
        }
        // On the first request for this id, the store path is resolved through the connection's
        // operations and opened. Every failure below returns null and caches nothing.
        if (omi == null) {
            //Check the resource is OMI.
            Resource resource = connection.getOperations().findResourceById(resource_id);
            String filename = connection.getOperations().toStorePath(connection.getOperations().getUserToken(),
                    new Long(resource_id), resource.file);
            // String.endsWith is case-sensitive, so a store path ending in .OMI is refused just
            // like any other non-OMI name.
            if (!filename.endsWith(".omi")) {
                Message.print("OMITileService", "Invalid OMI filename '" + filename + "' for resource " + resource_id);
                return null;
            }

            //Open the file.
            TiledImageSet reader = TiledImageFactory.getImageReader(filename);
            // The factory may return null for a file it cannot handle; that is reported and
            // nothing is cached.
            if (reader == null) {
                Message.print("OMITileService", "Failed to open OMI file '" + filename + "' for resource " + resource_id);
                return null;
            }
            // The reader is opened before it is wrapped and cached, so every cached OMIResource
            // holds an already opened reader. If openFile throws, nothing is cached and the
            // exception reaches the caller.
            reader.openFile(filename);
            omi = new OMIResource(resource_id, reader);

            //Cache the resource.
            map.put(resource_id, omi);
        }

        //Return the resource.
        return omi;
    }


    /**
     * Decode an incoming ID.
     *
     * @param id_string The encoded ID.
     * @return The ID, where 0 means it could not be decoded.
     */
    private static long decodeId(final String id_string) {
        //Base64 decode.
        String b64 = MetaMappings.replace(id_string, "-", "+");
        // Together with the line above and the line below, this maps the URL-safe characters back
        // to plain Base64: '-' to '+', '_' to '/' and '*' to the '=' padding.
        b64 = MetaMappings.replace(b64, "_", "/");
        b64 = MetaMappings.replace(b64, "*", "=");
        byte[] obs = Numbers.decodeBase64(b64);
        // Only an 8-byte result can hold a long. Any other length returns 0, the documented
        // failure value.
        if (obs.length != 8) {
            return 0;
        }
        //Restore the byte order.
        byte[] lbs = new byte[8];
        // These lines reverse the byte shuffle in encodeId by reading each byte from the slot
        // encodeId wrote it to. For example, lbs[0] comes from obs[2] because encodeId stored
        // lbs[0] in obs[2].
        Numbers.setArrayByteAsInt(lbs, 0, Numbers.getArrayByteAsInt(obs, 2));
        Numbers.setArrayByteAsInt(lbs, 1, Numbers.getArrayByteAsInt(obs, 1));
        Numbers.setArrayByteAsInt(lbs, 2, Numbers.getArrayByteAsInt(obs, 3));
        Numbers.setArrayByteAsInt(lbs, 3, Numbers.getArrayByteAsInt(obs, 0));
        Numbers.setArrayByteAsInt(lbs, 4, Numbers.getArrayByteAsInt(obs, 6));
        Numbers.setArrayByteAsInt(lbs, 5, Numbers.getArrayByteAsInt(obs, 5));
        Numbers.setArrayByteAsInt(lbs, 6, Numbers.getArrayByteAsInt(obs, 7));
        Numbers.setArrayByteAsInt(lbs, 7, Numbers.getArrayByteAsInt(obs, 4));
        //Decode.
        Numbers.setArrayByteAsInt(lbs, 0, Numbers.getArrayByteAsInt(lbs, 0) ^ 0xCA);
        // XOR with the same per-position mask bytes that encodeId used restores each byte, because
        // applying the same XOR twice cancels out.
        Numbers.setArrayByteAsInt(lbs, 1, Numbers.getArrayByteAsInt(lbs, 1) ^ 0xFE);
        Numbers.setArrayByteAsInt(lbs, 2, Numbers.getArrayByteAsInt(lbs, 2) ^ 0xBA);
        Numbers.setArrayByteAsInt(lbs, 3, Numbers.getArrayByteAsInt(lbs, 3) ^ 0xBE);
        Numbers.setArrayByteAsInt(lbs, 4, Numbers.getArrayByteAsInt(lbs, 4) ^ 0xCA);
        Numbers.setArrayByteAsInt(lbs, 5, Numbers.getArrayByteAsInt(lbs, 5) ^ 0xFE);
        Numbers.setArrayByteAsInt(lbs, 6, Numbers.getArrayByteAsInt(lbs, 6) ^ 0xBA);
        Numbers.setArrayByteAsInt(lbs, 7, Numbers.getArrayByteAsInt(lbs, 7) ^ 0xBE);
        // The bytes are read as little-endian to match EndianWriter.LITTLE in encodeId, so
        // decodeId(encodeId(n)) returns n.
        return EndianReader.LITTLE.readBufferLong(lbs, 0);
    }

    /**
     * Encode an ID.
     *
     * @param id The ID.
     * @return The encoded ID.
     */
    public static String encodeId(final long id) {
        //Little endian.
        byte[] lbs = new byte[8];
        // Little-endian order puts the lowest byte in lbs[0]. For example, id 1 gives lbs[0] = 1
        // and the other seven bytes 0 before masking.
        EndianWriter.LITTLE.writeBufferLong(lbs, 0, id);

        //Encode.
        byte[] obs = new byte[8];
        // Each byte is XORed with a fixed mask byte chosen by its position. decodeId applies the
        // same masks at the same positions.
        Numbers.setArrayByteAsInt(lbs, 0, Numbers.getArrayByteAsInt(lbs, 0) ^ 0xCA);
        Numbers.setArrayByteAsInt(lbs, 1, Numbers.getArrayByteAsInt(lbs, 1) ^ 0xFE);
        Numbers.setArrayByteAsInt(lbs, 2, Numbers.getArrayByteAsInt(lbs, 2) ^ 0xBA);
        Numbers.setArrayByteAsInt(lbs, 3, Numbers.getArrayByteAsInt(lbs, 3) ^ 0xBE);
        Numbers.setArrayByteAsInt(lbs, 4, Numbers.getArrayByteAsInt(lbs, 4) ^ 0xCA);
        Numbers.setArrayByteAsInt(lbs, 5, Numbers.getArrayByteAsInt(lbs, 5) ^ 0xFE);
        Numbers.setArrayByteAsInt(lbs, 6, Numbers.getArrayByteAsInt(lbs, 6) ^ 0xBA);
        Numbers.setArrayByteAsInt(lbs, 7, Numbers.getArrayByteAsInt(lbs, 7) ^ 0xBE);
        //Shuffle the byte order.
        Numbers.setArrayByteAsInt(obs, 2, Numbers.getArrayByteAsInt(lbs, 0));
        // Bytes are moved within each four-byte half: 0 goes to 2, 1 stays at 1, 2 goes to 3 and 3
        // goes to 0, with the same pattern offset by four for the upper half. decodeId reads them
        // back from these positions.
        Numbers.setArrayByteAsInt(obs, 1, Numbers.getArrayByteAsInt(lbs, 1));
        Numbers.setArrayByteAsInt(obs, 3, Numbers.getArrayByteAsInt(lbs, 2));
        Numbers.setArrayByteAsInt(obs, 0, Numbers.getArrayByteAsInt(lbs, 3));
        Numbers.setArrayByteAsInt(obs, 6, Numbers.getArrayByteAsInt(lbs, 4));
        Numbers.setArrayByteAsInt(obs, 5, Numbers.getArrayByteAsInt(lbs, 5));
        Numbers.setArrayByteAsInt(obs, 7, Numbers.getArrayByteAsInt(lbs, 6));
        Numbers.setArrayByteAsInt(obs, 4, Numbers.getArrayByteAsInt(lbs, 7));
        //Base64 encode.
        String b64 = Numbers.encodeBase64(obs);
        // The Base64 characters that are special in URLs are swapped for '-', '_' and '*' so the
        // id fits in one path segment. With standard Base64, 8 bytes become 12 characters ending
        // in one padding character, so an encoded id ends in '*'.
        b64 = MetaMappings.replace(b64, "+", "-");
        b64 = MetaMappings.replace(b64, "/", "_");
        b64 = MetaMappings.replace(b64, "=", "*");
        return b64;
    }

    /**
     * Get the info document of an image tile.
     *
     * @param url The request URL.
     * @return The document, or null on failure.
     */
    private Document handleGetInfo(String url) throws Exception {
        // 16 is the length of "/TileService3DM/", so path starts right after the marker and
        // anything before the marker is ignored.
        String path = url.substring(url.indexOf("/TileService3DM/") + 16);
        String[] parts = Strings.split(path, "/");
        // The path must have exactly six segments: the user id first, the resource id second, then
        // level, x and y with an extension. For example, a path ending in /3/5/7.info gives level
        // 3, x 5 and y 7.
        if (parts.length != 6) {
            Message.print("OMITileService", "Invalid URL '" + url + "'");
            return null;
        }
        long user_id = decodeId(parts[0]);
        long resource_id = decodeId(parts[1]);
        String level = parts[3];
        String x = parts[4];
        // y is the text before the first dot of the last segment.
        int dot = parts[5].indexOf(".");
        String y = parts[5].substring(0, dot);
        parts[5].substring(dot);
        OMIResource resource = getResource(user_id, resource_id);
        if (resource == null) {
            return null;
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric segment, and that
        // exception propagates out of processRequest.
        return resource.readTileInfo(url, Integer.parseInt(level), Integer.parseInt(x), Integer.parseInt(y));
    }

    /**
     * Get the data of an image tile.
     *
     * @param url The request URL.
     * @param content_type The requested content-type.
     * @return The tile data, or null on failure.
     */
    private byte[] handleGetImage(String url, String content_type) throws Exception {
        // A null content type means processRequest found no supported extension, and returning
        // null here makes processRequest answer 404.
        if (content_type == null) {
            Message.print("OMITileService", "Expected a content-type");
            return null;
        }
        // The path uses the same six-segment layout as in handleGetInfo, except that the last
        // segment ends in an image extension such as .png.
        String path = url.substring(url.indexOf("/TileService3DM/") + 16);
        String[] parts = Strings.split(path, "/");
        if (parts.length != 6) {
            Message.print("OMITileService", "Invalid URL '" + url + "'");
            return null;
        }
        long user_id = decodeId(parts[0]);
        long resource_id = decodeId(parts[1]);
        String level = parts[3];
        String x = parts[4];
        int dot = parts[5].indexOf(".");
        String y = parts[5].substring(0, dot);
        parts[5].substring(dot);
        OMIResource resource = getResource(user_id, resource_id);
        if (resource == null) {
            return null;
        }
        // The URL and the requested MIME type go to the resource along with the tile coordinates,
        // and a null result is passed back as null.
        byte[] data = resource.readTileData(url, Integer.parseInt(level), Integer.parseInt(x), Integer.parseInt(y),
                content_type);
        if (data == null) {
            return null;
        }
        Message.print("OMITileService",
                "Read image tile data size " + data.length + " (" + content_type + ") for URL '" + url + "'");
        return data;
    }

    /**
     * Process an HTTP request.
     */
    public final void processRequest(RequestHeaderReader request_header, HTTPQuery http_query, String request,
                                     InputStream input, OutputStream output) throws Exception {
        //Resolve the URL.
        String url = http_query.getPrefix();

        //Handle info request.
        String content_type;
        byte[] data; //Data.
        // The .info suffix selects the XML info path; every other URL is handled as an image
        // request.
        if (url.endsWith(".info")) {
            //Handle as info.
            Message.print("OMITileService", "Getting image tile info '" + url + "' (served " + servedTiles + " tiles)");

            //Handle.
            Document document = handleGetInfo(url);
            // A failed info lookup is still answered with status 200 and an empty XML document,
            // not with an error status.
            if (document == null) {
                document = XMLDocuments.newDocument();
            }

            //Write.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XMLDocuments.writeDocument(document, bos, false);

            //Set the data.
            content_type = "text/xml";
            data = bos.toByteArray();
        }

        //Handle data request.
        else {
            //Handle as data.
            Message.print("OMITileService", "Getting image tile '" + url + "' (served " + servedTiles + " tiles)");

            //Resolve the content-type.
            String content_type_extension = FileSystem.getExtension(url);
            // The extension is matched case-insensitively against gif, png, jpg/jpeg and tif/tiff,
            // so tile.JPG maps to image/jpeg.
            String content_type_mime = null;
            // A missing or unknown extension leaves the MIME type null, which handleGetImage
            // rejects, so the client receives 404.
            if (content_type_extension == null) {
                //No extension.
            } else if (content_type_extension.equalsIgnoreCase("gif")) {
                content_type_mime = "image/gif";
            } else if (content_type_extension.equalsIgnoreCase("png")) {
                content_type_mime = "image/png";
            } else if (content_type_extension.equalsIgnoreCase("jpg")) {
                content_type_mime = "image/jpeg";
            } else if (content_type_extension.equalsIgnoreCase("jpeg")) {
                content_type_mime = "image/jpeg";
            } else if (content_type_extension.equalsIgnoreCase("tif")) {
                content_type_mime = "image/tiff";
            } else if (content_type_extension.equalsIgnoreCase("tiff")) {
                content_type_mime = "image/tiff";
            } else {
                //Invalid extension.
                Message.print("OMITileService", "Invalid image tile request extension '" + content_type_extension + "'");
            }

            //Handle.
            data = handleGetImage(url, content_type_mime);
            // The 404 is written directly and the counters are not changed, so servedTiles counts
            // only tiles that were actually returned.
            if (data == null) {
                HTTPProtocolHandler.returnStatusCode(output, 404);
                return;
            }

            //Set the data.
            content_type = content_type_mime;

            //Statistics.
            servedTiles++;
            // Only image responses update the counters; info responses are not counted.
            servedBytes += data.length;
        }

        //Write the header.
        ResponseHeaderWriter response_writer = new ResponseHeaderWriter(HTTPVersion.V1_1, 200);
        response_writer.addHeaderLine("Server", "Orbit");
        response_writer.addHeaderLine("Date", HTTPMessage.getHTTPDate());
        response_writer.addHeaderLine("Content-Type", content_type);
        response_writer.addHeaderLine("Content-Length", "" + data.length);
        // A max-age of 1209600 seconds is 14 days, and 'private' keeps shared caches from storing
        // the response.
        response_writer.addHeaderLine("Cache-Control", "private, max-age=1209600");
        response_writer.addHeaderLine("Connection", "keep-alive");
        CORSUtil.addDefaultHeaders(response_writer);
        // The header must be written to the stream before the body.
        response_writer.write(output);

        //Return the data.
        if (data != null) {
            output.write(data, 0, data.length);
        }
    }
}
