/*
 * Serves one storage websocket connection. The constructor sets up optional encryption from the
 * EMethod and EKey properties. It builds an ObjectTransportProtocol with a list of allowed classes
 * and binds a StorageOperations instance to the chosen file store, user code and user. Each binary
 * message is checked, decoded and passed through processRequest to StorageOperations.process, and
 * each resulting StorageResponse is encoded into its own buffer. Service counters and the per-key
 * operation log are updated along the way. A CloseResponse or any exception asks the caller to
 * close and removes the connection from the service, and onClose sets the closed flag that
 * StorageService.findConnection checks.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.session.request.CloseResponse;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.binary.ObjectTransportProtocol;
import com.torvibex.tool.encryption.Encryption;
import com.torvibex.tool.encryption.EncryptionManager;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSConnection;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSConnectionContext;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Properties;

/**
 * An instance of this class manages exactly one storage websocket connection.
 */

final class StorageConnection implements WSConnection {

    // The service instance that handles this connection.
    private StorageService service;

    // The unique ID of this connection.
    private int connectionId;

    // The properties that were used when creating this connection.
    private Properties properties;

    // The HTTP context of this connection.
    private WSConnectionContext context;

    // If this flag is set the connection was closed.
    private boolean closed;

    // This object wraps the byte arrays from the clients into request/response objects.
    private ObjectTransportProtocol transportProtocol;

    // The operations that is used to process requests.
    private StorageOperations operations;

    // The time (msec) when the last activity was recorded (incoming request, outgoing response).
    private long lastActivityTime;

    /**
     * Create a new websocket connection.
     */

    StorageConnection(StorageService service, int connectionId, FileStore store, Properties properties,
                      WSConnectionContext context, String userCode, User user) {
        this.service = service;
        this.connectionId = connectionId;
        this.properties = properties;
        this.context = context;

        // Encryption is configured only when both EMethod and EKey are non-empty. If either is
        // missing, null is passed to the transport protocol.
        String method = properties.getProperty("EMethod", "");
        Encryption encryption;
        if (method.equals("")) {
            encryption = null;
        } else {
            String keyStr = properties.getProperty("EKey", "");
            if (keyStr.equals("")) {
                encryption = null;
            } else {
                encryption = EncryptionManager.getInstance(method);
                // EKey holds Base64 text that is decoded before initialize. Only the key length is
                // logged, not the key.
                byte[] key = Numbers.decodeBase64(keyStr);
                encryption.initialize(key);
                Message.print("StorageConnection", "Encryption method " + method + " key length " + key.length);
            }
        }

        this.transportProtocol = new ObjectTransportProtocol(251730438, encryption);
        // These are fully qualified class names kept as plain strings, so moving or renaming a
        // listed class means editing this list by hand.
        ArrayList<String> allowed = new ArrayList<>();
        allowed.add("com.torvibex.mapping3d.session.request.BatchRequest");
        allowed.add("com.torvibex.mapping3d.session.request.CloseRequest");
        allowed.add("com.torvibex.mapping3d.session.request.GetFileInfoRequest");
        allowed.add("com.torvibex.mapping3d.session.request.ListFilesRequest");
        allowed.add("com.torvibex.mapping3d.session.request.ReadFilePartRequest");
        allowed.add("com.torvibex.mapping3d.session.request.ReadFilePartsRequest");
        allowed.add("com.torvibex.mapping3d.session.request.SpeedTestRequest");
        allowed.add("com.torvibex.mapping3d.session.request.UnloadResourceRequest");
        allowed.add("com.torvibex.mapping3d.session.upload.tool.DeleteFileRequest");
        allowed.add("com.torvibex.mapping3d.session.upload.tool.UploadFilePartRequest");
        allowed.add("com.torvibex.mapping3d.session.upload.tool.DirectUploadRequest");
        allowed.add("com.torvibex.tool.io.FilePart");
        allowed.add("com.torvibex.tool.network.CheckRequest");
        allowed.add("com.torvibex.tool.network.GetVersionRequest");
        this.transportProtocol.setAllowedClasses(allowed);

        // When the Code query property was absent, createConnection passes null for both userCode
        // and user.
        this.operations = new StorageOperations(service, store.getFileNamePrefix(), store, userCode, user);

        // The activity time starts at creation. It is then refreshed for each encoded response,
        // not for each incoming message.
        this.lastActivityTime = System.currentTimeMillis();
        this.closed = false;
    }

    /**
     * This flag is set when the connection to the client was terminated.
     */

    final boolean isClosed() {
        return this.closed;
    }

    /**
     * The operations for this connection.
     */

    final StorageOperations getOperations() {
        return this.operations;
    }

    /**
     * The ID of this connection (as returned by the HTTP context).
     */

    final int getConnectionId() {
        return this.connectionId;
    }

    /**
     * The context of this connection.
     */

    final WSConnectionContext getContext() {
        return this.context;
    }

    /**
     * Process a message that was received.
     */

    public final ArrayList<ByteBuffer> onBinaryMessage(ByteBuffer buffer, MBoolean shouldClose) {
        // The flag stays false unless a CloseResponse is encoded or an exception is caught.
        shouldClose.set(false);
        try {
            // peekPacketSize returns -1 when there are too few header bytes and -2 when the
            // signature is bad. Otherwise it returns the full packet size, which is then compared
            // with the remaining bytes. Each early return sends nothing and keeps the connection
            // open.
            int requestSize = this.transportProtocol.peekPacketSize(buffer);
            if (requestSize == -1) {
                Message.print("StorageConnection", "Not enough request header bytes on connection " + this.connectionId);
                return null;
            }
            if (requestSize == -2) {
                Message.print("StorageConnection",
                        "The request bytes have an invalid header signature on connection " + this.connectionId);
                return null;
            }
            if (buffer.remaining() < requestSize) {
                Message.print("StorageConnection", "Only " + buffer.remaining() + " of " + requestSize +
                        " request bytes are available on connection " + this.connectionId);
                return null;
            }

            Message.print("StorageConnection", "Decoding " + requestSize + " request bytes on connection " + this.connectionId);
            // decodeFromBuffer reports through these out-parameters: the incomplete and invalid
            // flags, the request id and the decoded message size.
            MBoolean incomplete = new MBoolean(false);
            MBoolean invalid = new MBoolean(false);

            MInteger requestId = new MInteger(0);
            MInteger messageSize = new MInteger(0);
            I_DataObject request = this.transportProtocol.decodeFromBuffer(buffer, incomplete, invalid, requestId, messageSize);
            if (incomplete.get()) {
                Message.print("StorageConnection", "Incomplete request object on connection " + this.connectionId);
                return null;
            }
            if (invalid.get()) {
                Message.printError("StorageConnection", null, "Invalid request object on connection " +
                        this.connectionId);
                return null;
            }

            // A fresh key and item are made for each request. processRequest fills in the
            // organisation and user ids, and StorageOperations.process receives both objects.
            OperationLogKey log = new OperationLogKey();
            OperationLogItem item = new OperationLogItem();

            Message.print("StorageConnection", "Processing request " + requestId.get() + " with request object size " +
                    messageSize.get());
            ArrayList<StorageResponse> responses = processRequest(requestId.get(), request, log, item);
            if (responses.size() > 2) {
                Message.print("StorageConnection", "Request " + requestId.get() + " has multiple responses (" + responses.size() + ")");
            }

            ArrayList<ByteBuffer> responseBuffers = new ArrayList<>();
            int responseBytes = 0;

            // Responses are encoded one by one and the buffers are returned in the same order as
            // the list.
            for (StorageResponse response : responses) {
                int responseId = response.responseType;
                I_DataObject responseObject = response.dataObject;
                MInteger responseSize = new MInteger(0);

                StorageOperations.isCacheableRequest(request);
                boolean useCompression = false;
                Message.print("StorageConnection", "Encoding response object " + responseId +
                        ", trying compression? " + useCompression);
                ByteBuffer encodedBuffer = this.transportProtocol.encodeToBuffer(responseId, responseObject, responseSize, useCompression);
                // Rewinding sets the position back to 0, so the buffer is read from its start.
                encodedBuffer.rewind();

                boolean finalMessage = false;
                if (responseObject instanceof CloseResponse) {
                    finalMessage = true;
                }

                // Marking the buffer final does not stop the loop, so any later responses in the
                // list are still encoded and returned.
                if (finalMessage) {
                    this.transportProtocol.setFinalMessage(encodedBuffer);
                    shouldClose.set(true);
                    this.service.removeConnection(this);
                }

                // These counters are updated once per response. For example, a 100-byte request
                // that yields two responses adds 2 to the request counter and 200 to trafficIn.
                this.lastActivityTime = System.currentTimeMillis();
                this.service.getRequestCounter().add(1);
                this.service.getTrafficIn().add(messageSize.get());
                this.service.getTrafficOut().add(responseSize.get());
                this.context.getPortServer().getProcessedCounter().add(1);

                // This is a running total across the loop, so the log shows the cumulative size so
                // far and not the size of this one response.
                responseBytes += responseSize.get();
                Message.print("StorageConnection", "Encoded response " + responseId + " in " +
                        responseBytes + " bytes");
                responseBuffers.add(encodedBuffer);
            }

            // The operation log adds the request size once, unlike trafficIn. recordOperation adds
            // both values into the service's totals for this key.
            item.trafficIn = messageSize.get();
            item.trafficOut = responseBytes;
            this.service.recordOperation(log, item);

            return responseBuffers;
        } catch (Exception e) {
            Message.printError("StorageConnection", e, "Error while processing message of connection "
                + this.connectionId + ", closing connection");
            shouldClose.set(true);
            this.service.removeConnection(this);
            return null;
        }
    }

    /**
     * Text frames are ignored and the connection stays open.
     */
    public final ArrayList<ByteBuffer> onTextMessage(String text, MBoolean shouldClose) {
        shouldClose.set(false);
        Message.print("StorageConnection", "Ignoring websocket text message on connection " + this.connectionId);
        return null;
    }

    public final void onClose(int code, String shortReason) {
        Message.print("StorageConnection", "Websocket close event on connection " + this.connectionId);
        // Setting the flag before removal makes findConnection skip this connection even if
        // another thread still holds it in an array copy.
        this.closed = true;
        this.service.removeConnection(this);
    }

    public final ArrayList<ByteBuffer> onError(Exception e, MBoolean shouldSendClose) {
        // Errors are only logged and no close frame is requested.
        shouldSendClose.set(false);
        Message.print("StorageConnection", "Websocket error '" + e.getMessage() + "' on connection " + this.connectionId);
        return null;
    }

    /**
     * Process a storage request. This method delegates to the methods defined in "StorageOperations".
     *
     * @param request The request object to process.
     * @return A result (may be null).
     * @throws Exception On any exception.
     */

    private ArrayList<StorageResponse> processRequest(int requestId, I_DataObject request, OperationLogKey log,
            OperationLogItem item) throws Exception {
        // A null request returns null. The caller's responses.size() then throws, and its catch
        // block closes the connection.
        if (request == null) {
            return null;
        }

        Message.print("StorageConnection", "Processing request " + request.getClass().getName());

        // Ids are copied into the key only when StorageOperations knows them; otherwise the key
        // keeps the values it had on creation.
        if (this.operations.getOrganisationId() != null) {
            log.organisationId = this.operations.getOrganisationId();
        }
        if (this.operations.getConsumerId() != null) {
            log.userId = this.operations.getConsumerId();
        }

        ArrayList<StorageResponse> responses = this.operations.process(requestId, request, log, item);
        // A null result means StorageOperations produced no responses for this request class. The
        // exception propagates to onBinaryMessage, which closes the connection.
        if (responses == null) {
            Message.printError("StorageConnection", "Invalid storage request " + request.getClass().getName());
            throw new RuntimeException("StorageConnection : Invalid storage request: " +
                    request.getClass().getName());
        }

        return responses;
    }
}
