/*
 * Serves a whole resource file over HTTP. The static open method parses the resource id and file
 * name from the URL and takes the access token from a Bearer header or a UserToken parameter. It
 * then resolves the user, resource, storage space and the node's FileStore, and returns
 * StorageOperations, or null with the HTTP status in its out parameter. processRequest issues one
 * read of the entire file through those operations, answers 403 or 404 when nothing is read, and
 * otherwise records the operation and traffic and writes the bytes uncached. FileUploadOperation
 * reuses open with its own URL marker.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.session.request.ReadFilePartRequest;
import com.torvibex.mapping3d.session.request.ReadFilePartResponse;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.Parameter;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.mutable.MString;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPProtocolHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * HTTP operation for ".../FileDownload/<resource id>/<file name>": it answers the whole file of the
 * resource when the user of the access token (an "Authorization: Bearer" header or the UserToken
 * parameter) may read it. The file is read through the storage operations, with the same access
 * checks as the storage websocket.
 */
final class FileDownloadOperation implements HTTPOperation {

    /**
     * Shared with the other operations, it gives the context, the file stores, the operation log
     * and the counters.
     */
    private StorageService storageService;

    FileDownloadOperation(StorageService storageService) {
        this.storageService = storageService;
    }

    public final String getName() {
        return "FileDownloadOperation";
    }

    public final boolean acceptsRequest(RequestHeaderReader headerReader, HTTPQuery query, String requestType) throws Exception {
        // Matches the segment anywhere in the prefix, so any path containing "/FileDownload/" is
        // taken.
        return query.getPrefix().indexOf("/FileDownload/") >= 0;
    }

    /**
     * Opens the storage operations of a request ".../<marker><resource id>/<file name>" in the store of
     * the resource's storage space. On failure this returns null with the HTTP status set.
     */
    static StorageOperations open(StorageService service, RequestHeaderReader headerReader, HTTPQuery query, String marker,
            MString accessToken, MLong resourceId, MString fileName, MInteger statusCode) throws Exception {
        String prefix = query.getPrefix();
        // Uses the first occurrence of the marker; callers only get here after acceptsRequest
        // found it. Example: "/x/FileDownload/42/a%20b.opc" gives path "42/a%20b.opc".
        String path = prefix.substring(prefix.indexOf(marker) + marker.length());
        int slash = path.indexOf('/');
        // slash > 0 demands a non-empty id; a missing slash or a non-numeric id gives 0. For
        // "42/a%20b.opc" the slash is at 2 and the id is 42.
        resourceId.set(slash > 0 ? Numbers.getLong(path.substring(0, slash), 0L) : 0L);
        // Rejects an id ≤ 0 and a path ending in the slash, which would leave an empty file name.
        if (resourceId.get() <= 0L || slash == path.length() - 1) {
            Message.print("FileDownloadOperation", "Invalid file URL '" + prefix + "'");
            statusCode.set(400);
            return null;
        }
        // Decoded after the id split, so "a%20b.opc" becomes "a b.opc"; further slashes stay part
        // of the name.
        fileName.set(Strings.decodeURIComponent(path.substring(slash + 1)));

        String authorizationHeader = headerReader.getFieldValue("Authorization");
        // A Bearer header wins over the UserToken parameter; "Bearer " is 7 characters long, so
        // substring(7) is the token.
        if (authorizationHeader != null && authorizationHeader.startsWith("Bearer ")) {
            accessToken.set(authorizationHeader.substring(7).trim());
        } else {
            Parameter parameter = query.findParameter("UserToken");
            // The parameter's raw value is used without decoding.
            accessToken.set(parameter == null ? null : parameter.getRawValue());
        }
        if (accessToken.get() == null) {
            Message.printWarning("FileDownloadOperation", "No access token for file '" + fileName.get() + "'");
            statusCode.set(400);
            return null;
        }

        StorageContext context = service.getContext();
        // The context may set a status, but a missing user always ends as 401.
        User user = context.getUserInfo(accessToken.get(), statusCode);
        if (user == null) {
            statusCode.set(401);
            return null;
        }
        Resource resource = context.getResource(accessToken.get(), new Long(resourceId.get()), null, statusCode);
        // Any status set by the two lookups is overwritten with 404 below when either gives null.
        StorageSpace storageSpace = (resource == null) ? null : context.getStorageSpace(accessToken.get(), resource, user, statusCode);
        if (storageSpace == null) {
            Message.printWarning("FileDownloadOperation", "Unable to find resource " + resourceId.get() + " or its storage space");
            statusCode.set(404);
            return null;
        }
        // Hybrid spaces are served by the "publisher" store, as on the storage websocket.
        String code = StorageSpace.TYPE_HYBRID.equals(storageSpace.type) ? "publisher" : storageSpace.code;
        // Only stores configured on this node are found; the key combines the environment with the
        // space code.
        FileStore store = service.getFileStores().get("3dm-" + Mapping3D.getEnvironment() + "-storage-" + code);
        if (store == null) {
            Message.printWarning("FileDownloadOperation", "This node has no store for storage space '" + code + "'");
            statusCode.set(404);
            return null;
        }
        // Set to 200 only on this success path, so callers can always return statusCode when the
        // result is null.
        statusCode.set(200);
        return new StorageOperations(service, store.getFileNamePrefix(), store, accessToken.get(), user);
    }

    public final void processRequest(RequestHeaderReader headerReader, HTTPQuery query, String requestType,
            InputStream input, OutputStream output) throws Exception {
        // Holders filled by open, since it returns only the operations.
        MString accessToken = new MString(null);
        MLong resourceId = new MLong(0L);
        MString fileName = new MString(null);
        MInteger statusCode = new MInteger(0);
        StorageOperations operations = open(this.storageService, headerReader, query, "/FileDownload/", accessToken,
            resourceId, fileName, statusCode);
        if (operations == null) {
            HTTPProtocolHandler.returnStatusCode(output, statusCode.get());
            return;
        }

        OperationLogKey key = new OperationLogKey();
        OperationLogItem item = new OperationLogItem();
        // The second argument, the workspace id in SessionFileStore's calls, is 0 here; offset 0
        // with length −1 asks for the whole file.
        ArrayList<StorageResponse> responses = operations.process(0, new ReadFilePartRequest(accessToken.get(), 0L,
            resourceId.get(), fileName.get(), 0L, -1), key, item);
        // Only the first response is read; one read request gives one response object.
        ReadFilePartResponse response = (ReadFilePartResponse) responses.get(0).dataObject;
        if (!response.getExists()) {
            // Without read access there is no content at all, a missing file has empty content.
            HTTPProtocolHandler.returnStatusCode(output, response.getContent() == null ? 403 : 404);
            return;
        }
        // The whole file is held in memory before anything is written.
        byte[] data = response.getContent();
        Message.print("FileDownloadOperation", "Downloading " + data.length + " bytes of file '" + fileName.get() + "'");

        // Counters and log are updated only for files actually sent; every failure returned
        // earlier.
        item.trafficOut = data.length;
        this.storageService.recordOperation(key, item);
        this.storageService.getRequestCounter().add(1);
        this.storageService.getTrafficOut().add(data.length);

        ResponseHeaderWriter responseHeader = new ResponseHeaderWriter(HTTPVersion.V1_1, 200);
        responseHeader.addHeaderLine("Server", "Orbit");
        responseHeader.addHeaderLine("Date", HTTPMessage.getHTTPDate());
        responseHeader.addHeaderLine("Content-Type", "application/octet-stream");
        // Taken from the byte array, so the header matches exactly what is written below.
        responseHeader.addHeaderLine("Content-Length", "" + data.length);
        responseHeader.addHeaderLine("Cache-Control", "no-store");
        CORSUtil.addDefaultHeaders(responseHeader);
        responseHeader.write(output);
        output.write(data, 0, data.length);
    }
}
