/*
 * Holds one websocket to a storage server node on behalf of a StorageConnection pool, sending
 * encoded requests and passing decoded responses back to it. connect builds the socket address
 * from the pool's resource, storage space and login, waits for the socket to open, and then blocks
 * until a check request with id 0 is answered. sendRequest counts outgoing traffic and writes to
 * the socket. onMessage decodes each reply with the shared ObjectTransportProtocol, counts
 * incoming traffic and hands the result to pool.handleResponse. The websocket callbacks and
 * close() keep the available flag current.
 */
package com.torvibex.mapping3d.session;

import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.binary.ObjectTransportProtocol;
import com.torvibex.tool.dataobject.standard.ExceptionDataObject;
import com.torvibex.tool.http.websocket.WebSocketClient;
import com.torvibex.tool.http.websocket.WebSocketListener;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.setting.StringScrambler;

import java.io.ByteArrayInputStream;

/**
 * A websocket for transportation of objects to and from a storage space node.
 *
 */
final class StorageChannel implements WebSocketListener{

   /**
    * Shared by all channels and incremented once per construction, so ids start at 0 and are used
    * only to tell channels apart in log lines.
    */
   private static int channelCounter = 0;

   private WebSocketClient socket;
   private StorageConnection pool;
   /**
    * Set true only by onOpen. It is cleared by close, onClose, onError and a reconnect reply, and
    * sendRequest refuses to send while it is false.
    */
   private boolean available;
   private ObjectTransportProtocol protocol;
   /**
    * Created in connect with request id 0. onMessage resolves its promise on the first id-0 reply,
    * and resendCheckRequest reuses its id and object.
    */
   private StorageRequest checkRequest;
   private int channelId;
   private ServerNode node;
   

   /**
    * Creates a channel for the provided pool.
    * @param pool The pool.
    * @param protocol The transport protocol to apply for messages.
    */
   StorageChannel(StorageConnection pool, ObjectTransportProtocol protocol){
      this.pool = pool;
      this.protocol = protocol;
      this.node = null;
      this.socket = null;
      this.checkRequest = null;
      this.available = false;
      this.channelId = channelCounter++;
      Message.print("StorageChannel","Created storage channel "+channelId+" (resource "+pool.getResourceId()+")");
   }

   final int getChannelId(){
      return channelId;
   }

   /**
    * Closes this channel.
    */
   final void close(){
      // The flag is cleared before the socket is released, so sendRequest already refuses while
      // the close is in progress. A failing close is only logged, and socket is still set to null.
      available = false;
      if( socket != null ){
         try{
            socket.close();
         }catch(Exception e){
            Message.printError("StorageChannel",e,"Error while closing websocket of channel "+channelId+" (resource "+pool.getResourceId()+")");
         }
         socket = null;
      }
   }

   /**
    * Returns true if able to send and receive messages.
    * @return The flag.
    */
   final boolean isAvailable(){
      return available;
   }

   /**
    * Connects the channel to a node.
    * @param node The node.
    * @return This.
    * @throws Exception
    */
   final StorageChannel connect(ServerNode node)throws Exception{
      Resource resource = pool.getResource();
      Session session = pool.getSession();
      StorageSpace storageSpace = session.getStorageSpaces().findById(resource.storage_spaceId);
      if( storageSpace == null ){
         throw new RuntimeException("StorageChannel : Failed to find storage space "+
                 resource.storage_spaceId+" (resource "+pool.getResourceId()+")");
      }
      // Hybrid storage spaces are addressed as "publisher" instead of by their own code.
      String spaceCode = storageSpace.type.equals("hybrid") ? "publisher" : storageSpace.code;
      this.node = node;
      Message.print("StorageChannel", "Creating websocket to '" + node.nodeAddress + ":" + node.nodePort + "' (secure? " + node.secure + ") (resource " + pool.getResourceId() + ")");
      String protocol = node.secure ? "wss" : "ws";
      String encryptionMethodName = this.protocol.getEncryption().getMethodName();
      // The protocol's encryption method and key go into the query, so the node can use the same
      // encryption for this channel's messages.
      String encryptionKey = Numbers.encodeBase64(this.protocol.getEncryption().getKey());
      Login login = session.getStorageSpaceLogin(storageSpace);
      // The token is scrambled and then URI-encoded, because it is placed in a query parameter.
      String accessToken = Strings.encodeURIComponent(StringScrambler.scrambleString(login.getAccessToken()));
      String address = protocol + "://" + node.nodeAddress + ":" + node.nodePort + (node.nodePrefix == null ? "" :("/" + node.nodePrefix)) +
              "/storageWebSocket?" +
              "Service=StorageWS&" +
              "StorageSpace=" + spaceCode + "&" +
              "EMethod=" + encryptionMethodName + "&" +
              "EKey=" + encryptionKey + "&" +
              "Code=" + accessToken;
      //Log the address without the query, which holds the encryption key and access token
      String loggedAddress = address.substring(0, address.indexOf('?'));
      Message.print("StorageChannel", "Connecting channel "+channelId+" to '" + loggedAddress + "' (resource " + pool.getResourceId() + ")");
      socket = new WebSocketClient(address, this);
      // Waits until the socket opens. onOpen has then set available, which later sendRequest calls
      // need.
      socket.isOpen().waitFor();
      //Try to do a check request and wait for a response
      CheckRequest check = new CheckRequest();
      // The check is encoded with id 0 and written straight to the socket, not through
      // sendRequest. onMessage treats an id-0 reply as the answer that resolves checkRequest.
      ByteBuffer data = ByteBuffer.fromByteArray(this.protocol.encodeToBuffer(0, check,new MInteger(0),false).array());
      checkRequest = new StorageRequest(0,check,this);
      Message.print("StorageChannel", "Sending channel "+channelId+" check request with " + data.size() + " bytes (resource " + pool.getResourceId() + ")");
      socket.send(data);
      // connect does not return until onMessage resolves this promise.
      checkRequest.promise.waitFor();
      Message.print("StorageChannel", "Got channel "+channelId+" check response (resource " + pool.getResourceId() + ")");
      return this;
   }

   /**
    * Returns the number of bytes buffered on the socket.
    * @return The buffered byte count.
    */
   final int getBufferedBytes(){
      // Valid only while socket is set, that is after connect and before close.
      return socket.getBufferedAmount();
   }

   /**
    * Forwards a request to a server node over this channel.
    * @param requestId The request id.
    * @param data The request data.
    * @return True if successfully forwarded to a server node, false else.
    * @throws Exception
    */
   final boolean sendRequest(int requestId,ByteBuffer data)throws Exception{
      // Returns false rather than throwing, so the caller can see that this channel did not take
      // the request.
      if( !available ){
         Message.print("StorageChannel","Cannot send request "+requestId+" on non-available channel "+channelId+" (resource "+pool.getResourceId()+")");
         return false;
      }
      try{
         // Traffic is counted before the send, so a request whose send throws is still included in
         // the out counter.
         pool.getSession().getTrafficOutCounter().add(Numbers.intToLong(data.size()));
         // Only requests of at least 1,048,576 bytes get the extra log line before sending.
         if( data.size() >= 1024*1024 ){
            Message.print("StorageChannel","Sending request "+requestId+" with " + data.size() + " bytes on channel "+channelId+" (resource " + pool.getResourceId() + ")");
         }
         socket.send(data);
         Message.print("StorageChannel", "Sent request "+requestId+" with " + data.size() + ", waiting for response on channel "+channelId+" (resource " + pool.getResourceId() + ")");
         return true;
      }catch(Exception e){
         Message.printError("StorageChannel",e,"Error while sending request "+requestId+" on channel "+channelId+" (resource "+pool.getResourceId()+")");
         return false;
      }
   }

   @Override
   public final void onOpen(WebSocketClient client, Object context)throws Exception{
      available = true;
      Message.print("StorageChannel", "Opened websocket of channel " + channelId + " (resource " + pool.getResourceId() + ")");

   }

   @Override
   public final void onClose(WebSocketClient client, Object context, int code, String reason)throws Exception{
      available = false;
      Message.print("StorageChannel", "Closed websocket of channel "+channelId+" (resource " + pool.getResourceId() + ")");
   }

   @Override
   public final void onError(WebSocketClient client, Object context, String time, Exception error)throws Exception{
      available = false;
      Message.printError("StorageChannel", error, "Websocket error on channel "+channelId+" (resource " + pool.getResourceId() + ")");
      // Only the error path notifies the pool. onClose just clears the flag.
      pool.onChannelClosed(this);
   }

   @Override
   public final void onMessage(WebSocketClient client, Object context, Object message)throws Exception{
      // Incoming payloads are normalised to the tool ByteBuffer. For a java.nio.ByteBuffer the
      // whole backing array is taken, not just its position-to-limit range.
      if( message instanceof java.nio.ByteBuffer ){
         java.nio.ByteBuffer buffer = (java.nio.ByteBuffer)message;
         message = ByteBuffer.fromByteArray(buffer.array());
      }
      if( message instanceof byte[] ){
         message = ByteBuffer.fromByteArray((byte[])message);
      }
      if( message instanceof ByteBuffer){
         ByteBuffer data = (ByteBuffer)message;
         final StorageChannel self = this;
         byte []bytes = data.toByteArray();
         ByteArrayInputStream responseBuffer = new ByteArrayInputStream(bytes, 0, bytes.length);
         MBoolean recognizedFormat = new MBoolean(false);
         MBoolean invalidFormat = new MBoolean(false);
         MInteger requestId = new MInteger(0);
         MInteger dataSize = new MInteger(0);
         I_DataObject response;
         int messageSize = data.size();
         // If decoding throws, an ExceptionDataObject takes the place of the response. It is then
         // dispatched with whatever request id had been read, so the waiting side gets an error
         // instead of nothing.
         try{
            Message.print("StorageChannel", "Decoding response object from " + bytes.length + " bytes on channel "+self.channelId+" (resource "+self.pool.getResourceId()+")");
            response = self.protocol.decodeFromStream(responseBuffer,recognizedFormat, invalidFormat,requestId,dataSize,false);
         }catch(Exception e){
            Message.printError("StorageChannel",e, "Error while decoding response object " + requestId.get() + " on channel "+self.channelId+" (resource "+self.pool.getResourceId()+")");
            response = new ExceptionDataObject("Error while decoding response object " + requestId.get()+" on channel "+self.channelId+" (resource "+self.pool.getResourceId()+")", "IOException",null,null);
         }
         // When recognizedFormat is set, the message is only logged as incomplete. Nothing is
         // counted or dispatched, and the same holds for invalidFormat.
         if( recognizedFormat.get() ){
            Message.print("StorageChannel", "Got incomplete response (size "+messageSize+") (resource "+self.pool.getResourceId()+")");
         }else if( invalidFormat.get() ){
            Message.print("StorageChannel", "Got invalid response (resource "+self.pool.getResourceId()+")");
         }else{
            // dataSize is the decoded length. With 120 received bytes and a dataSize of 100, this
            // warns about 20 remaining bytes.
            if( dataSize.get() != bytes.length ){
               Message.printWarning("StorageChannel", (bytes.length-dataSize.get()) + " remaining bytes after response decoding on channel "+self.channelId+" (resource "+self.pool.getResourceId()+")");
            }
            self.pool.getSession().getTrafficInCounter().add(Numbers.intToLong(bytes.length));
            if( response == null ){
               Message.print("StorageChannel", "The response to request " + requestId.get() + " is null on channel "+self.channelId+" (resource "+self.pool.getResourceId()+")");
            }
            //Check if reconnect
            if( self.protocol.isReconnectRequestArray(bytes) ){
               Message.print("StorageChannel", "Reponse " + requestId.get() + " indicated server node evacuation (resource "+self.pool.getResourceId()+")");
               available = false;
            }
            // Non-zero ids go straight to the pool. An id-0 reply first resolves the pending check
            // promise and is then also passed to the pool.
            if( requestId.get() != 0 ){
               self.pool.handleResponse(requestId.get(), response);
            }else{
               if( self.checkRequest.promise.isPending() ){
                  self.checkRequest.promise.resolve(response);
               }
               self.pool.handleResponse(requestId.get(), response);
            }
         }
      }else{
         Message.printWarning("StorageChannel", "Cannot process message "+message.getClass().getName()+" (resource "+pool.getResourceId()+")");
      }
   }

   /**
    * Resends this channel's check request.
    * @throws Exception
    */
   public final void resendCheckRequest()throws Exception{
      // Reuses the original check id and object, but goes through sendRequest, so nothing is sent
      // while the channel is unavailable.
      ByteBuffer data = ByteBuffer.fromByteArray(protocol.encodeToBuffer(checkRequest.requestId, checkRequest.requestObject,new MInteger(0),false).array());
      Message.print("StorageChannel", "Resending channel "+channelId+" check request with " + data.size() + " bytes (resource " + pool.getResourceId() + ")");
      sendRequest(checkRequest.requestId,data);
   }
}
