package com.torvibex.mapping3d.session;

import com.torvibex.mapping3d.cluster.MappingCluster;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.session.request.BatchRequest;
import com.torvibex.mapping3d.session.request.BatchResponse;
import com.torvibex.tool.Times;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.binary.ObjectTransportProtocol;
import com.torvibex.tool.encryption.Encryption;
import com.torvibex.tool.encryption.EncryptionManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a persistent connection to the cluster storage service
 * for a specific resource.
 */
final class StorageConnection
{

	// Handle on the session
	private Session session;
	
	// Handle on the resource
	private Resource resource;
	
	// Has the connection been closed?
	private boolean closed;
	
	// Number of requests that have been queued on this connection
	private int queuedCount;
	
	// Requests that are awaiting responses, indexed by request ID
	private IntegerMap<StorageRequest> requests;
	
	// Object transport protocol to encode requests
	private ObjectTransportProtocol protocol;
	
	// Communications channel to the storage service
	private StorageChannel channel;
	
	// Used to throttle connections
	private boolean allowSending;
	
	// Used to throttle connections - only allow one send request at a time
	private boolean sendRunning;
	
	// ID of the last request to be queued
	private int lastAddedRequestId;
	
	// ID of the last request to have been sent
	private int lastSentRequestId;
	
	// Time at which the last request was sent
	private double lastSendTime;

	// Time at which the last response was received
	private double lastReceiveTime;
	
	// How long to wait for a response after sending a request, in seconds
	private double responseTimeout;
	
	/**
	 * Sets how long to wait for responses to sent requests
	 * 
	 * @param seconds How long to wait for responses to sent requests
	 */
	public final void setResponseTimeout( double seconds )
	{
		// Takes effect on the next checkHealth call; a response counts as overdue only once it has
		// been pending longer than this many seconds.
		responseTimeout = seconds;
	}
	
	/**
	 * Creates a new connection to the storage service.
	 * 
	 * @param effectiveSession A handle on the session
	 * @param resource The resource to connect to
	 */
	StorageConnection( Session effectiveSession, Resource resource )
	{
		session = effectiveSession;
		this.resource = resource;
		
		queuedCount = 0;
		requests = new IntegerMap<StorageRequest>();
		closed = false;
		
		channel = null;
		allowSending = true;
		sendRunning = false;
		
		lastAddedRequestId = 0;
		lastSentRequestId = 0;
		lastSendTime = 0;
		lastReceiveTime = 0;
		// Default used by checkHealth to decide that a connection is hung.
		responseTimeout = 10; // 10 seconds
		
		String encryptionVersion = "0";
		String encryptionProperty = session.getProperties().getProperty( "disable.encryption", "false" );
		if( encryptionProperty.equalsIgnoreCase("true") )
			encryptionVersion = "0";
		int suggestedProtocolVersion = 251730438;
		Encryption encryption = EncryptionManager.getInstance( encryptionVersion );
		// Each connection gets its own fresh 16-byte key, and every channel it opens shares this
		// protocol object.
		byte[] key = EncryptionManager.createEncryptionKey( 16 );
		encryption.initialize( key );
		protocol = new ObjectTransportProtocol( suggestedProtocolVersion, encryption );
	}
	
	/**
	 * Gets a handle on the session associated with this connection 
	 * @return The session associated with this connection
	 */
	final Session getSession()
	{
		return session;
	}
	
	/**
	 * Gets a handle on the resource associated with this connection 
	 * @return The resource associated with this connection
	 */
	final Resource getResource()
	{
		return resource;
	}
	
	/**
	 * Retrieves the ID of the resource associated with this connection
	 * 
	 * @return The ID of the resource associated with this connection
	 */
	final String getResourceId()
	{
		return "" + resource.id;
	}
	
	/**
	 * Closes the connection. No new requests can be made on it after that.
	 */
	final void close() throws Exception
	{
		closed = true;
		disconnectChannel();
	}
	
	/**
	 * Looks for any requests waiting to be sent to the storage service and sends them via
	 * the specified channel.
	 * 
	 * @param channel The channel to the storage service to send requests on
	 * @return true if sending was not possible or was unsuccessful and we will have to
	 * make a new channel to try again; otherwise, false.
	 */
	private boolean sendPendingRequests( StorageChannel channel ) throws Exception
	{
		// Identify all of the requests we have not sent yet
		ArrayList<StorageRequest> candidates = new ArrayList<StorageRequest>();
		int numRequestsInFlight = 0;
		// Null and already-resolved entries are purged here. Only requests stamped with this very
		// channel count as in flight. Those never sent, or sent on an earlier channel, are sent
		// again.
		for( int requestId : requests.getKeys() )
		{
			StorageRequest request = requests.get(requestId);
			if( request == null )
			{
				Message.print( "StorageConnection", "Failed to find request " + requestId
						+ " (resource " + resource.id + ")" );
				requests.remove( requestId );
				continue;
			}
			if( request.promise.isResolved() )
			{
				Message.print( "StorageConnection", "Dropping resolved request " + requestId
						+ " (resource " + resource.id + ")" );
				requests.remove( requestId );
				continue;
			}
			if( request.channel == channel )
			{	numRequestsInFlight++;	continue;	}
			candidates.add( request );
		}
		int candidateCount = candidates.size();
		
		// Don't try to go any further if there is nothing to send
		if( candidateCount == 0 )
			return false;
		
		// Make sure we still have a valid channel to send the requests with
		if( !channel.isAvailable() )
		{
			Message.print( "StorageConnection", "The storage channel " + channel.getChannelId()
					+ " is not available for sending requests (resource " + resource.id + ")" );
			return true; // Retry the send later
		}
		if( numRequestsInFlight > 0 )
		{
			Message.print( "StorageConnection", "The storage channel has already sent "
					+ numRequestsInFlight + " previous requests (resource "
					+ resource.id + ")" );
		}
		
		// Create a new batch object if multiple requests are available to send
		int firstRequestId;
		I_DataObject objectToSend;
		StringBuffer sentRequestIds = new StringBuffer();
		// A lone request goes out unwrapped under its own ID, so its reply comes back through the
		// non-batch branch of handleResponse.
		if( candidateCount == 1 )
		{
			// Just send a single object instead of a batch
			firstRequestId = candidates.get(0).requestId;
			objectToSend = candidates.get(0).requestObject;
			sentRequestIds.append( "" + firstRequestId );
		}
		else
		{
			int[] requestIds = new int[candidateCount];
			I_DataObject[] requestObjects = new I_DataObject[candidateCount];
			for( int i=0; i<candidateCount; i++ )
			{
				requestIds[i] = candidates.get(i).requestId;
				requestObjects[i] = candidates.get(i).requestObject;
				if( i > 0 )
					sentRequestIds.append( "," );
				sentRequestIds.append( "" + candidates.get(i).requestId );
			}
			// The batch frame reuses the first request's ID. handleResponse resolves batch replies
			// by the per-entry IDs, not by the frame ID.
			firstRequestId = candidates.get(0).requestId;
			objectToSend = new BatchRequest( requestIds, requestObjects );
			Message.print( "StorageConnection", "Created batch request of size "
					+ candidateCount + " (resource " + resource.id + ")" );
		}
		
		// Convert the objectToSend into a byte buffer for transmission
		MInteger encryptedSize = new MInteger(0);
		// encryptedSize is an out-parameter here and is read only by the log line below.
		byte[] encoded = protocol.encodeToBuffer( firstRequestId, objectToSend, encryptedSize, false ).array();
		ByteBuffer encodedBuffer = ByteBuffer.fromByteArray( encoded );
		
		// Send the request to the storage service
		allowSending = false;
		// allowSending stays false until a response arrives, which makes checkHealth treat the
		// connection as waiting for a reply. It is restored on a failed send so the idle probe is
		// not blocked.
		Message.print( "StorageConnection", "Sending requests [" + sentRequestIds + "] (size "
				+ encryptedSize.get() + ", buffered-amount " + channel.getBufferedBytes()
				+ ") (resource " + resource.id + ")" );
		if( !channel.sendRequest( firstRequestId, encodedBuffer ) )
		{
			Message.print( "StorageConnection", "Failed to send requests [" + sentRequestIds
					+ "] (resource " + resource.id + ")" );
			allowSending = true;
			return true; // Retry the send later
		}
		// Requests are stamped only after a successful send, so a failed send leaves them as
		// candidates for the next attempt.
		for( StorageRequest request : candidates )
			request.channel = channel;
		// Used only in the hung-connection diagnostics of checkHealth.
		lastSentRequestId = candidates.get(candidates.size() - 1).requestId;
		lastSendTime = Times.currentTime();
		Message.print( "StorageConnection", "Sent requests [" + sentRequestIds + "] (buffered-amount "
				+ channel.getBufferedBytes() + ") (resource " + resource.id + ")" );
		
		return false;
	}

	/**
	 * Sends the pending requests, connecting to the storage service if needed and
	 * retrying a limited number of times on failure.
	 */
	private synchronized StorageConnection sendNextRequest()
	{
		final int maxAttempts = 5;
		int attempts = 0;

		// Don't let multiple calls to this method happen simultaneously: a call from another thread
		// waits for the running one, so a request queued as that one ends is still sent
		if( sendRunning )
		{
			Message.print( "StorageConnection", "A send-next-request is already running on this connection"
					+ " (resource " + resource.id + ")" );
			return this;
		}
		sendRunning = true;
		
		// If there are no requests to send, return immediately
		if( requests.size() == 0 )
		{
			Message.print( "StorageConnection", "No requests to send (resource " + resource.id + ")" );
			sendRunning = false;
			return this;
		}
		
		// Repeat the sending loop up to a maximum number of iterations to give us a chance to connect and send
		while( attempts < maxAttempts )
		{
			// Log the start of every retry iteration
			if( attempts > 0 )
			{
				Message.print( "StorageConnection", "Starting send-next-request iteration "
						+ attempts + " (resource " + resource.id + ")" );
			}
			
			// Get a connection to the storage service, or determine that we can't
			boolean breakLoop;
			try
			{
				// Get a connection to the storage service, if we are using one which is available
				StorageChannel tempChannel = channel;
				// An existing channel is reused as is. Only a fresh channel needs a server node,
				// taken from the hybrid space settings, then the session properties, then the
				// cluster.
				if( tempChannel == null )
				{
					StorageSpace space =
							session.getStorageSpaces().findById(resource.storage_spaceId);
					ServerNode serviceNode = null;
					if( "hybrid".equals( space.type ) )
					{
						// The storage space carries its own server settings
						serviceNode = ServerNode.fromProperties( space.hybrid_settings );
						if( serviceNode == null )
							throw new RuntimeException( "StorageConnection"
									+ "Failed to parse hybrid server settings!" );
						Message.print( "StorageConnection", "Using hybrid server address " + serviceNode
								+ " (resource " + resource.id + ")" );
					}
					else
					{
						// Use a fixed server address from the session properties, if one is configured
						serviceNode = ServerNode.fromProperties( session.getProperties() );
						if( serviceNode != null )
						{
							Message.print( "StorageConnection", "Using fixed server address "
									+ serviceNode + " (resource " + resource.id + ")" );
						}
						else
						{
							String city = Session.getCurrentEnvironment();
							String clientType = "storage";
							Message.print( "StorageConnection", "Connecting to resource " + resource.id
									+ " '" + resource.name + "' in environment " + "'" + city + "'" );
							Message.print( "StorageConnection", "Getting storage (type '"
									+ clientType + "') server node (previous " + serviceNode + ")" );
							String location = space.code;
							Message.print( "StorageConnection", "Storage space id " + resource.storage_spaceId
									+ " maps to location '" + location + "'" );
							// The reply must carry Secure, NodeAddress and NodePort; an Error
							// child aborts this attempt.
							Document xml = MappingCluster.getStorageNode( city, location,
									clientType, session.getLogin().getAccessToken(), null, resource.id );
							if( xml == null )
							{
								String msg = "StorageConnection : Unable to request a session (type "
										+ session.getType() + ") node";
								throw new RuntimeException( msg );
							}
							Element resp = XMLDocuments.getDocumentElement(xml);
							String error = XMLDocuments.getChildValue( resp, "Error", null );
							if( error != null )
							{
								String msg = "StorageConnection : Error while getting session server node: "
										+ error;
								throw new RuntimeException( msg );
							}
							ServerNode node = new ServerNode();
							node.secure = XMLDocuments.getChildValue( resp, "Secure", null )
									.equalsIgnoreCase( "true" );
							node.nodeAddress = XMLDocuments.getChildValue( resp, "NodeAddress", null );
							node.nodePort = XMLDocuments.getChildValue( resp, "NodePort", null );
							serviceNode = node;
							Message.print( "StorageConnection", "Found server node "
									+ serviceNode + " (resource " + resource.id + ")" );
						}
					}
					tempChannel = new StorageChannel( this, protocol );
					// connect may yield null, which is handled below as a failed attempt.
					channel = tempChannel.connect( serviceNode );
					tempChannel = channel;
				}
				if( tempChannel == null )
				{
					Message.print( "StorageConnection", "Failed to get a storage channel"
							+ " (resource " + resource.id + ")" );
					breakLoop = false;
				}
				else if( !tempChannel.isAvailable() )
				{
					Message.print( "StorageConnection", "The storage channel " + tempChannel.getChannelId()
							+ " is not available anymore (resource " + resource.id + ")" );
					breakLoop = false;
				}
				else
				{
					// Send the pending requests on the channel
					breakLoop = !sendPendingRequests( tempChannel );
				}
			}
			catch( Exception ex )
			{
				Message.printError( "StorageConnection", ex,
						"Error while sending requests to the storage service,"
						+ " disconnecting and retrying (resource " + resource.id + ")" );
				breakLoop = false;
			}
			
			// Stop if we got a success - otherwise, close the channel and retry
			if( breakLoop )
			{
				sendRunning = false;
				return this;
			}
			else
			{
				// Dropping the channel means the next attempt builds a new one, and everything
				// unanswered on the old one is resent.
				disconnectChannel();
				double waitTime = 3.0 * ( 1 + attempts );
				Message.print( "StorageConnection", "Waiting " + waitTime + " seconds before retrying"
						+ " (resource " + resource.id + ")" );
				Times.requestDelay( waitTime ).waitFor();
			}
			attempts++;
		}
		sendRunning = false;
		
		Message.print( "StorageConnection", "Failed to send the requests to the storage service"
				+ " (resource " + resource.id + ")" );
		// Return ourselves to allow call chaining
		return this;
	}

	/**
	 * Disconnects from the storage service, leaving any outstanding promises intact. Will reconnect
	 * on the next request as long as the connection has not been closed.
	 */
	final void disconnectChannel()
	{
		StorageChannel tempChannel = channel;
		// The field is cleared before close. If close reports back through onChannelClosed, the
		// channel no longer matches and nothing is restarted.
		channel = null;
		if( tempChannel != null )
			tempChannel.close();
	}
	
	/**
	 * Records an object that needs to be sent to the storage service, and returns
	 * a promise object that can be used to determine when the response is received
	 * and processed.
	 * 
	 * @param object The object to send to the storage service
	 * @return A promise object that can be used to determine when the requested action is complete.
	 * The promise will be resolved with its response object.
	 */
	final APromise<I_DataObject> queueRequest( I_DataObject object ) throws Exception
	{
		// A closed connection accepts no new requests, but requests already queued can still be
		// resolved.
		if( closed )
			throw new RuntimeException( "StorageConnection : This connection has "
					+ "been closed (resource " + resource.id + ")" );
		
		// Add the request to our internal list of requests
		queuedCount++;
		// The counter belongs to the session, so IDs are shared by all of its connections.
		int requestId = session.getRequestIdCounter().next();
		lastAddedRequestId = requestId;
		Message.print( "StorageConnection", "Queueing request object " + requestId
				+ " (resource " + resource.id + ")" );
		// No channel yet, which makes the request a send candidate.
		StorageRequest req = new StorageRequest( requestId, object, null );
		requests.set( requestId, req );
		// May block through the retry waits before the promise is returned.
		sendNextRequest();
		
		// Return the promise
		return req.promise;
	}
	
	/**
	 * Gets called when a response has been received.
	 * 
	 * @param requestId The ID of the request corresponding to the response
	 * @param object The object in the response 
	 */
	final void handleResponse( int requestId, I_DataObject object ) throws Exception
	{
		lastReceiveTime = Times.currentTime();
		// A response with ID 0 only refreshes lastReceiveTime. It neither re-enables sending nor
		// resolves anything.
		if( requestId == 0 )
			return;
		// Any real response ends the hung-request state that checkHealth looks for.
		allowSending = true;
		if( object instanceof BatchResponse )
		{
			BatchResponse batchResponse = (BatchResponse)object;
			int[] responseIds = batchResponse.getResponseIds();
			I_DataObject[] responseObjects = batchResponse.getResponseObjects();
			StringBuffer logStr = new StringBuffer();
			for( int i=0; i<responseObjects.length; i++ )
			{
				if( i > 0 )
					logStr.append( "," );
				logStr.append( "" + responseIds[i] );
			}
			Message.print( "StorageConnection", "Received batch response " + requestId
					+ " [" + logStr + "] (" + requests.size() + " in flight) (resource "
					+ resource.id + ")" );
			for( int i=0; i<responseObjects.length; i++ )
			{
				int currentId = responseIds[i];
				I_DataObject currentObj = responseObjects[i];
				StorageRequest req = requests.get(currentId);
				// The entry is removed whether or not it was found, so a duplicate reply just logs
				// a miss.
				requests.remove( currentId );
				if( req == null )
				{
					Message.print( "StorageConnection", "Failed to find response promise for request "
							+ currentId + " (resource " + resource.id + ")" );
				}
				else
				{
					Message.print( "StorageConnection", "Got batch response " + currentId );
					req.promise.resolve( currentObj );
				}
			}
		}
		else
		{
			StorageRequest req = requests.get( requestId );
			requests.remove( requestId );
			if( req == null )
			{
				Message.print( "StorageConnection", "Failed to find response promise for request "
						+ requestId + " (resource " + resource.id + ")" );
			}
			else
			{
				Message.print( "StorageConnection", "Received response " + requestId
						+ " (" + requests.size() + " in flight) (resource " + resource.id + ")" );
				req.promise.resolve( object );
			}
		}
		// Flushes requests that were queued while the previous send was awaiting this reply.
		sendNextRequest();
	}
	
	/**
	 * Gets called to notify the connection that a channel is closed
	 * 
	 * @param closingChannel The channel that is closing
	 */
	final void onChannelClosed( StorageChannel closingChannel )
	{
		// Closures of stale channels are ignored; only the current one triggers a reconnect.
		if( closingChannel == channel )
		{
			disconnectChannel();
			allowSending = true;
			// Cleared so a send left marked as running cannot block the restart.
			sendRunning = false;
			sendNextRequest();
		}
	}
	
	/**
	 * Called at intervals to check if anything needs to be repaired.
	 */
	final void checkHealth( double currentTime )
	{
		// Check for hung requests
		if( !allowSending && lastReceiveTime > 0 && lastSendTime > lastReceiveTime )
		{
			if( currentTime - lastSendTime > responseTimeout )
			{
				Message.printWarning( "StorageConnection", "Restarting hung storage connection"
						+ " (resource " + resource.id + ") after " + ( currentTime - lastSendTime )
						+ " seconds waiting for response" );
				Message.print( "StorageConnection", "currentTime = " + currentTime );
				Message.print( "StorageConnection", "lastSendTime = " + lastSendTime );
				Message.print( "StorageConnection", "lastReceiveTime = " + lastReceiveTime );
				Message.print( "StorageConnection", "allowSending = " + allowSending );
				Message.print( "StorageConnection", "lastAddedRequestId = " + lastAddedRequestId );
				Message.print( "StorageConnection", "lastSentRequestId = " + lastSentRequestId );
				// Handled like a channel closure: reconnect and resend every unresolved request.
				onChannelClosed( channel );
				return;
			}
		}
		
		// Check if it's been a while since we received any communication on the channel
		final double waitBetweenTests = 120; // Wait at least 2 minutes before sending another test
		// Idle probe: sending is enabled and the last event was a receive, at least 120 seconds
		// ago.
		if( channel != null && allowSending && lastReceiveTime > 0 && lastReceiveTime > lastSendTime )
		{
			if( currentTime - lastReceiveTime > waitBetweenTests )
			{
				try
				{
					// Setting lastSendTime first makes lastSendTime exceed lastReceiveTime, which
					// suppresses further probes until a reply arrives. allowSending stays true, so
					// an unanswered probe never triggers the hung-connection restart.
					lastSendTime = currentTime;
					channel.resendCheckRequest();
				}
				catch( Exception ex )
				{
					Message.printError( "StorageConnection", ex,
							"Error resending check request for storage connection"
							+ " (resource " + resource.id + ")" );
				}
			}
		}
	}
	
}
