/*
 * Stores a request body as a resource file. It requires a Content-Length and a storage context
 * that allows resource uploads, then uses FileDownloadOperation.open for URL, token, user and
 * store. It then loops over UploadFilePartRequests: each PROCEED answer names the offset and size
 * of the next part, which is read from the body stream after skipping bytes the storage already
 * has. The final status becomes 200, 403 or 500, and the bytes actually sent are added to the
 * counters.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.session.upload.tool.UploadFilePartRequest;
import com.torvibex.mapping3d.session.upload.tool.UploadFilePartResponse;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.mutable.MString;
import com.torvibex.toolx.network.interfaces.http.server.ClosesConnection;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPProtocolHandler;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * HTTP operation for ".../FileUpload/<resource id>/<file name>": the request body becomes the file of
 * the resource (direct resource upload). The body is written part by part through the storage
 * operations, in the parts they ask for, so the owner check and the resume of a partly uploaded
 * file are those of the storage websocket. Uploads are refused when the storage context does not
 * allow them.
 */
final class FileUploadOperation implements ClosesConnection, HTTPOperation {

    private StorageService storageService;

    FileUploadOperation(StorageService storageService) {
        this.storageService = storageService;
    }

    public final String getName() {
        return "FileUploadOperation";
    }

    public final boolean acceptsRequest(RequestHeaderReader headerReader, HTTPQuery query, String requestType) throws Exception {
        // Same prefix matching as the download, with its own marker.
        return query.getPrefix().indexOf("/FileUpload/") >= 0;
    }

    public final void processRequest(RequestHeaderReader headerReader, HTTPQuery query, String requestType,
            InputStream input, OutputStream output) throws Exception {
        String lengthText = headerReader.getFieldValue("Content-Length");
        // Checked before permissions and the URL, so a missing length always gives 411.
        if (lengthText == null) {
            HTTPProtocolHandler.returnStatusCode(output, 411);
            return;
        }
        // Refused before any token or URL check is made.
        if (!this.storageService.getContext().allowsResourceUploads()) {
            Message.printWarning("FileUploadOperation", "Direct resource uploads are not allowed");
            HTTPProtocolHandler.returnStatusCode(output, 403);
            return;
        }
        MString accessToken = new MString(null);
        MLong resourceId = new MLong(0L);
        MString fileName = new MString(null);
        MInteger statusCode = new MInteger(0);
        StorageOperations operations = FileDownloadOperation.open(this.storageService, headerReader, query, "/FileUpload/",
            accessToken, resourceId, fileName, statusCode);
        if (operations == null) {
            HTTPProtocolHandler.returnStatusCode(output, statusCode.get());
            return;
        }
        // An unparsable length gives 0 and is sent as the file size.
        long fileSize = Numbers.getLong(lengthText.trim(), 0L);
        Message.print("FileUploadOperation", "Uploading " + fileSize + " bytes to file '" + fileName.get() + "'");

        OperationLogKey key = new OperationLogKey();
        OperationLogItem item = new OperationLogItem();
        // The first request (no content) asks where to start, each answer gives the next part to send.
        long bodyPosition = 0L;
        I_DataObject request = new UploadFilePartRequest(accessToken.get(), resourceId.get(), fileName.get(), fileSize, 0L, null);
        UploadFilePartResponse response;
        while (true) {
            response = (UploadFilePartResponse) operations.process(0, request, key, item).get(0).dataObject;
            if (response.getStatus() != UploadFilePartResponse.STATUS_PROCEED) {
                break;
            }
            long offset = response.getPartOffset();
            // The body is a forward-only stream, so an earlier part cannot be read again.
            if (offset < bodyPosition) {
                throw new RuntimeException("FileUploadOperation : The part at " + offset + " was asked again");
            }
            // Skips the bytes the storage already holds when it resumes; skipNBytes throws
            // EOFException if the body ends first.
            input.skipNBytes(offset - bodyPosition);
            // readNBytes returns fewer bytes only when the stream ends early.
            byte[] part = input.readNBytes(response.getPartSize());
            if (part.length != response.getPartSize()) {
                throw new RuntimeException("FileUploadOperation : The request body ended at " + (offset + part.length) +
                    " of " + fileSize + " bytes");
            }
            // Example: an answer at offset 0 with size 1000 reads bytes 0–999 and leaves
            // bodyPosition at 1000, so a next offset of 1000 skips nothing.
            bodyPosition = offset + part.length;
            // Counts only the bytes read as parts, not the skipped ones.
            item.trafficIn += part.length;
            request = new UploadFilePartRequest(accessToken.get(), resourceId.get(), fileName.get(), fileSize, offset, part);
        }

        // Logged and counted for every loop that ends without an exception, whether the upload
        // succeeded or not.
        this.storageService.recordOperation(key, item);
        this.storageService.getRequestCounter().add(1);
        this.storageService.getTrafficIn().add(item.trafficIn);
        Message.print("FileUploadOperation", "Upload of file '" + fileName.get() + "' ended with status " + response.getStatus());
        // DONE gives 200 and NO_PERMISSION gives 403; any other final status gives 500.
        HTTPProtocolHandler.returnStatusCode(output, response.getStatus() == UploadFilePartResponse.STATUS_DONE ? 200 :
            response.getStatus() == UploadFilePartResponse.STATUS_NO_PERMISSION ? 403 : 500);
    }
}
