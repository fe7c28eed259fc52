package com.torvibex.orbitx.server.client;

import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.tool.login.RetryLoginRequest;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;

/**
 * Client connection to a server (generic logins).
 * 
 */
public final class ServerConnection2 extends ServerConnection {

   /**
    * The login is owned by this object. The identifier is read from it on each call, so it
    * reflects any relogin.
    */
   private ServerLogin serverLogin;

   // ********************************************************************
   // ***** Construction/destruction

   /**
    * Create a ServerConnection.
    * 
    * @param serverLogin Server login.
    * @throws Exception if an error occurs.
    */
   public ServerConnection2(ServerLogin serverLogin) throws Exception {

      I_Service server;

      // set login data

      this.serverLogin = serverLogin;
      // Same setting as ServerConnection1: relogin is on unless the value is something other than
      // "true".
      setRetryLogin((Settings.get("eos.retry.login", "true")).equalsIgnoreCase("true"));

      // open server

      server = serverLogin.getService("OrbitServer");
      // Fails construction when the login gives no such service.
      if (server == null)
         throw new RuntimeException("ServerConnection2 : Unable to find the 'OrbitServer' service at server '"
               + serverLogin.getServerLocation() + "'");
      setServer(server);
   }

   // ********************************************************************
   // ***** Methods

   /**
    * Get the login identifier.
    */
   public final String getLoginIdentifier() {
      // Read live from the server login, never cached here.
      return serverLogin.getLoginId();
   }

   /**
    * Process a request with login retry.
    * If the request contains a 'login retry' flag,
    * and if the request fails because of an unknown login,
    * the login is retried and the request is resubmitted.
    * 
    * @param request Request to process.
    * @return Reply.
    * @throws Exception if an error occurs.
    */
   private ServerReply processWithRetry(ServerRequest request) throws Exception {
      RetryLoginRequest r;
      final ServerRequest fr = request;
      com.torvibex.tool.login.UnknownLoginException nlex;

      try {
         return (ServerReply)getServer().process(fr);
      }
      catch (com.torvibex.tool.login.UnknownLoginException nlex2) {
         // Only this exception type is caught here. The package-local UnknownLoginException
         // propagates unchanged.
         nlex = nlex2;
         // current login ? (else: login has been recreated elsewhere)
         if (nlex.getLoginIdentifier().equals(serverLogin.getLoginId())) {
            // retry login
            Message.print("ServerConnection2", "Login '" + serverLogin.getLoginId()
                  + "' has been terminated, retrying login");
            // The server login performs the relogin. The identifier it then returns is the new
            // one.
            serverLogin.retryLogin(nlex);

            // reset login
            r = (RetryLoginRequest)request;
            // The request is updated in place before it is resent once. A second failure
            // propagates.
            r.resetLoginIdentifier(getLoginIdentifier());
            Message.print("ServerConnection2", "Retrying request with new login '"
                  + getLoginIdentifier() + "'");

            // retry request
            return (ServerReply)getServer().process(fr);
         }
         else
            throw nlex;
      }
   }

   /**
    * Process a request.
    * 
    * @param request Request to process.
    * @return Reply.
    * @throws Exception if an error occurs.
    */
   public final ServerReply process(ServerRequest request) throws Exception {
      // closed while login is retried ?
      if (getServer() == null)
         throw new RuntimeException("ServerConnection2 : The connection has been closed");

      // if login retry is disabled : direct
      // other than login: direct

      if (!isRetryLogin() || !(request instanceof RetryLoginRequest)) {
         // Unlike ServerConnection1, there is no check for a missing identifier; the server login
         // owns that state.
         final ServerRequest fr = request;
         final ServerConnection2 scon = this;
         return (ServerReply)getServer().process(fr);
      }
      else {
         // login retry
         return processWithRetry(request);
      }
   }

   /**
    * Close the server connection.
    * The server login is left open.
    */
   public final void close() {
      // Only the service reference is dropped; later process calls throw. The login stays open for
      // other users of the same ServerLogin.
      setServer(null);
      // server connection does not logout
   }

}
