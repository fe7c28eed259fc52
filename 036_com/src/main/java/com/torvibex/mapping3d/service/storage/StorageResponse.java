package com.torvibex.mapping3d.service.storage;

import com.torvibex.tool.dataobject.I_DataObject;

/**
 * This class represents a single response object of a storage operation to the client.
 */

final class StorageResponse {

    // The response type of the response that should be sent to the client.
    int responseType;

    // The response object.
    I_DataObject dataObject;

    /**
     * Create a new response to send to the client.
     */

    StorageResponse(int responseType, I_DataObject dataObject) {
        // responseType is passed to the encoder as the response ID, and dataObject is encoded as
        // the message body.
        this.responseType = responseType;
        this.dataObject = dataObject;
    }
}
