package com.torvibex.tool.websocket;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.binary.ObjectTransportProtocol;
import com.torvibex.tool.encryption.Encryption;
import com.torvibex.tool.encryption.EncryptionManager;
import com.torvibex.tool.http.MutableURL;
import com.torvibex.tool.http.streams.RequestHeaderWriter;
import com.torvibex.tool.http.streams.ResponseHeaderReader;
import com.torvibex.tool.http.websocket.WebSocketClient;
import com.torvibex.tool.http.websocket.WebSocketListener;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.start.Start;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLSocketFactory;

/**
 * A sample websocket client.
 *
 */
public final class WSClient
{
  // Client and socket
  
  /**
   * The web socket client that created us
   */
  private WebSocketClient webSocket;
  /**
   * The url that was used for the websocket
   */
  private MutableURL url;
  /**
   * The connection listener
   */
  private WebSocketListener listener;
  /**
   * The data thread (used only when a listener exists)
   */
  private Thread listenerThread;
  /**
   * The websocket draft
   */
  private WebSocketDraft draft;
  
  // -------------------------------------------------------------------------
  // TCP socket data
  // -------------------------------------------------------------------------

  /**
   * True for a secure (wss) connection
   */
  private boolean secure;
  /**
   * The connection socket
   */
  private Socket socket;
  /**
   * The input stream
   */
  private InputStream inputStream;
  /**
   * The output stream
   */
  private OutputStream outputStream;
  /**
   * True if the client is in the process of closing
   */
  private boolean closed;
  
  // -------------------------------------------------------------------------
  // Handshake data
  // -------------------------------------------------------------------------
  
  /**
   * The request
   */
  private RequestHeaderWriter requestHeader;
  /**
   * The response-reader
   */
  private ResponseHeaderReader responseHeader;
  
  /**
   * Create a new client which talks directly to an eg, wss://xyz:1234 url
   * @param webSocketClient The web socket client that owns this client
   * @param url The url
   * @param listener An optional listener, if you want to receive asynchronous messages
   * @throws Exception on error
   */
  public WSClient(
    final WebSocketClient webSocketClient,
    final String url,
    final WebSocketListener listener
  ) throws Exception
  {
    // Inside the anonymous Runnable "this" is the Runnable, so the client is captured here for the
    // listener thread to call receiveAll on.
    final WSClient newClient = this;
      
    // Record things
    this.webSocket = webSocketClient;
    this.url = new MutableURL(url);
    this.listener = listener;
    this.closed = false;

    // Create a draft with headers
    this.draft = WebSocketDraft.getInstance("13", null);

    // Compile parameters needed for the socket
    String domain = this.url.getDomain();
    // A port that is not a decimal number makes parseInt throw NumberFormatException before any
    // socket is opened.
    int port = Integer.parseInt(this.url.getPort());

    // Open the socket
    Socket socket = new Socket(domain, port);

    // If we need a secure connection
    this.secure = this.url.getScheme().equalsIgnoreCase("wss");
    // TLS is layered over the already connected plain socket; the autoClose flag true means
    // closing this.socket also closes the underlying one.
    if (secure)
    {
      // Wrap a secure wrapper around it, using the default setup.
      SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
      // Create the socket
      this.socket = factory.createSocket(socket, domain, port, true);
    }
    else
    {
      this.socket = socket;
    }

    // If we also need a listener
    if (this.listener != null)
    {
      // Create a thread for this
      this.listenerThread = new Thread(new Runnable()
      {
			
        // The thread is only created here; connect starts it after the handshake response has been
        // processed.
        public void run()
        {
          newClient.receiveAll();
        }
        
      }, "WSClientListener");
    }
  }

  // ------------------------------------------------------------------------
  // Connection handling
  // ------------------------------------------------------------------------

  /**
   * Open the connection
   * @throws Exception on error
   */
  public final void connect() throws Exception
  {
    // Prepare the streams we will use
    this.inputStream = this.socket.getInputStream();
    // Output is buffered, so every write that must reach the server is followed by flush.
    this.outputStream = new BufferedOutputStream(this.socket.getOutputStream(), 65536);

    // Get info for connection request
    String baseUrl = this.url.assemble(false, false, true, true, false, false, false);
    String domain = this.url.assemble(false, false, false, false, true, true, true);

    // Create and send the request
    this.requestHeader = this.draft.makeConnectionRequest(baseUrl, domain);
    Message.print("WSClient", "REQUEST:");
    this.requestHeader.print();
    this.requestHeader.write(this.outputStream);
    // Without this flush the request could stay in the buffer while the response read below
    // blocks.
    this.outputStream.flush();

    // Prepare the response reader
    Message.print("WSClient", "RESPONSE:");
    // Reading the response header blocks until the server answers the handshake.
    this.responseHeader = new ResponseHeaderReader(this.inputStream);
    this.responseHeader.print();

    // Process the response
    this.draft.processConnectionResponse(this.requestHeader, this.responseHeader);

    // If successful, and a listener exists
    if (this.listener != null)
    {
      // Start the listener thread, which should run forever
      this.listenerThread.start();

      // Inform the listener of a successful connection
      this.listener.onOpen(this.webSocket, null);
    }
    
    // Resolve the connection promise
    if (this.webSocket != null)
      this.webSocket.isOpen().resolve(this.webSocket);
  }
	
  /**
   * Close any open connection
   * @param abort Currently not used
   * @throws Exception on error
   */
  public final void close(boolean abort) throws Exception
  {
    // Set first, so a reader thread that fails on the closed streams logs a close instead of an
    // error and skips onError.
    this.closed = true;
    // Nothing below runs when the client was never connected or the socket is already closed.
    if (this.outputStream == null || this.socket.isClosed())
    {
      // Not connected or already closed
      return;
    }

    Message.print("WSClient", "Closing websocket client");
    // Close the output stream
    try { this.outputStream.close(); }
    catch (IOException e) { Message.printError("WSClient", e, "Error while closing socket output stream"); }
    // Close the input stream
    try { this.inputStream.close(); }
    catch (IOException e) { Message.printError("WSClient", e, "Error while closing socket input stream"); }
    // Closing the socket makes the reader's blocking read fail, which ends receiveAll.
    try { this.socket.close(); }
    catch (IOException e) { Message.printError("WSClient", e, "Error while closing socket"); }
    if (this.listener != null)
    {
      try { this.listener.onClose(this.webSocket, null, 0, null); }
      catch (Exception e) { Message.printError("WSClient", e, "Error during close of websocket"); }
      this.listener = null;
    }
    // The field is cleared before interrupting so the loop condition in receiveAll sees null.
    Thread listenerThread = this.listenerThread;
    this.listenerThread = null;
    if (listenerThread != null)
      listenerThread.interrupt();
  }

  // ------------------------------------------------------------------------
  // Messaging
  // ------------------------------------------------------------------------

  /**
   * Send data.
   * @param data The data to send
   * @throws Exception on error
   */
  public final void send(byte[] data) throws Exception
  {
    // Send in a frame
    this.draft.encodeFrame(
      1,
      FrameData.Opcode.BINARY,
      ByteBuffer.wrap(data),
      this.outputStream
    );
    // Flush the output stream
    this.outputStream.flush();
  }
	
  /**
   * Receive data. Synchronous, and you should make sure that the listener is set to null.
   * @return All the data received in the next frame
   * @throws Exception on error
   */
  public final byte[] receive() throws Exception
  {
    // Read one frame
    FrameData response = this.draft.decodeFrame(this.inputStream, true);
    // A null frame counts as a failure; inside receiveAll the exception ends the listener thread.
    if (response == null)
    {
      throw new RuntimeException("WSClient : Unable to read a websocket response frame");
    }
    // Return the payload
    return response.payload;
  }

  /**
   * Send a message and wait for a response.
   * @param data The data to send
   * @return The response
   * @throws Exception on error
   */
  public final byte[] sendAndReceive(byte[] data) throws Exception
  {
    // Send
    this.send(data);
    // Return the response
    return this.receive();
  }
  
  /**
   * Receive all data. Asynchronous, and you should make sure that the listener is not set to null.
   */
  protected final void receiveAll() 
	{
    // Loop until no more thread
    Message.print("WSClient", "Started websocket listener thread");
    // Runs until close or a read error sets listenerThread to null.
    while (this.listenerThread != null)
    {
      // Try to read a response
      try
      {
        Message.print("WSClient", "Waiting for websocket response");
        // Read response (blocking call)
        byte[] response = this.receive();
        // Check result
        Message.print("WSClient", "Received websocket response (size " + response.length + ")");
        // Give response to listener
        try { this.listener.onMessage(this.webSocket, null, response); }
        catch (Exception e) { Message.printError("WSClient", e, "Error while informing listener"); }
      }
      catch (Exception e)
      {
        // Any read failure stops the loop for good; there is no retry.
        this.listenerThread = null;
        if (this.closed)
          Message.printError("WSClient", null, "Closed websocket, aborting read thread");
        else
          Message.printError("WSClient", e, "Error while reading websocket response, aborting read thread");
        // Let the listener know that something was wrong
        WebSocketListener listener = this.listener;
        // After close, read failures are expected and are not reported to the listener.
        if (listener != null && !this.closed)
          try { listener.onError(this.webSocket, null, "read", e); }
          catch (Exception e2) { Message.printError("WSClient", e2, "Error while informing listener"); }
      }
    }
    Message.print("WSClient", "Stopped websocket listener thread");
	}
  
  /**
   * Encode the request, exchange one frame and decode it; fails if the reply is partial, invalid,
   * or carries a message id other than objectId.
   */
  public final I_DataObject sendAndReceiveObject(
    final ObjectTransportProtocol protocol,
    final int objectId,
    final I_DataObject request
  ) throws Exception
  {
    // Create the sent message and get it as a byte array
    byte[] sendMessage = protocol.encodeToArray(0, request, null, true);
    // Send and receive the message
    byte[] responseData = this.sendAndReceive(sendMessage);
    // Read the response
    Message.print("WSClient", "Got response");
    // These mutable holders are output parameters filled in by decodeFromBuffer.
    MBoolean nIsPartial = new MBoolean(false);
    MBoolean nIsInvalid = new MBoolean(false);
    MInteger nMessageId = new MInteger(0);
    MInteger nResponseId = new MInteger(0);
    I_DataObject response = protocol.decodeFromBuffer(
      ByteBuffer.wrap(responseData),
      nIsPartial,
      nIsInvalid,
      nMessageId,
      nResponseId
    );
    // Check for a problem
    if (nIsPartial.get())
      throw new RuntimeException("WSClient : The response was incomplete");
    if (nIsInvalid.get())
      throw new RuntimeException("WSClient : The response was invalid");
    // Only the decoded message id is checked against objectId; the response id is not compared.
    if (nMessageId.get() != objectId)
      throw new RuntimeException("WSClient : Expected response id " + objectId + ", not " + nMessageId.get());
    return response;
  }

  /**
   * Test
   * @param args The start arguments
   * @throws Exception on error
   */
  public static void main(String[] args) throws Exception
  {
    try
    {
      // Initialize
      Start.init(args);

      // Get a connection key
      String method = "0";
      // The 16-byte key is initialized locally and also sent to the server in the url as Base64.
      Encryption encryption = EncryptionManager.getInstance("0");
      byte[] key = EncryptionManager.createEncryptionKey(16);
      encryption.initialize(key);
      
      // Prepare the protocol
      ObjectTransportProtocol protocol = new ObjectTransportProtocol(251730438, null);
      
      // Open the connection
      WSClient client = new WSClient(
        null,
        "ws://localhost.example:1200/?Service=SessionWS&EMethod=" + method + "&EKey=" + Numbers.encodeBase64(key),
        null
      );
      client.connect();
      
      // Request the version
      GetVersionRequest request = new GetVersionRequest();
      Message.print("WSClient", "Sending request");
      // objectId 0 is the message id the reply must carry.
      GetVersionReply reply = (GetVersionReply)client.sendAndReceiveObject(
        protocol, 0, request
      );
      Message.print("WSClient", "Version is " + reply.getVersion());
      
      // Close
      client.close(false);

      // Done
      Message.print("WSClient", "Done");

      // Terminate
      Start.exit(0);
    }
    catch (Exception e)
    {
      // Any failure in the test exits with status 1.
      Message.printError("WSClient", e, "Error");
      Start.exit(1);
    }
  }
}
