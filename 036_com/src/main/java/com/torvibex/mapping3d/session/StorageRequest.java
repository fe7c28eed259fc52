package com.torvibex.mapping3d.session;

import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.promise.APromise;

/**
 * Represents an outstanding request to the storage service that we are waiting for a response to.
 */
final class StorageRequest
{
	// The ID of the request
	int requestId;
	
	// The object that is sent to the storage service
	I_DataObject requestObject;
	
	// The channel that the request was sent on
	StorageChannel channel;
	
	// Promise that can be used to determine when the response has been received
	APromise<I_DataObject> promise;
	
	StorageRequest( int requestId, I_DataObject requestObject, StorageChannel channel )
	{
		this.requestId = requestId;
		this.requestObject = requestObject;
		// Null until the request is sent; it is compared by identity with the current channel to
		// decide whether to resend.
		this.channel = channel;
		// Resolved by StorageConnection.handleResponse with the response object.
		this.promise = new APromise<I_DataObject>();
	}
}
