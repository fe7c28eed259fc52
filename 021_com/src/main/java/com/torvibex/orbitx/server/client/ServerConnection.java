package com.torvibex.orbitx.server.client;

import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;

/**
 * Client connection to a server.
 * 
 */
public abstract class ServerConnection {

   /**
    * Becomes null once the connection is closed. Subclasses then refuse further requests.
    */
   private I_Service server;
   /**
    * Read by subclasses to decide whether a RetryLoginRequest goes through the relogin path.
    */
   private boolean   retryLogin;

   // ********************************************************************
   // ***** Construction/destruction

   /**
    * Create a ServerConnection.
    */
   protected ServerConnection() {}

   // ********************************************************************
   // ***** Methods

   /**
    * Get the server.
    */
   public I_Service getServer() {
      return server;
   }

   /**
    * Set the server.
    * 
    * @param server Server.
    */
   protected void setServer(I_Service server) {
      this.server = server;
   }

   /**
    * Indicates if a login error should cause the login to be retried transparently.
    */
   public boolean isRetryLogin() {
      return retryLogin;
   }

   /**
    * Set if a login error should cause the login to be retried transparently.
    * 
    * @param retryLogin True to retry login on error.
    */
   protected void setRetryLogin(boolean retryLogin) {
      this.retryLogin = retryLogin;
   }

   /**
    * Get the login identifier.
    */
   public abstract String getLoginIdentifier();

   /**
    * Process a request.
    * 
    * @param request Request to process.
    * @return Reply.
    * @throws Exception if an error occurs.
    */
   public abstract ServerReply process(ServerRequest request) throws Exception;

   /**
    * Close the server connection.
    */
   public abstract void close();

   /**
    * Check a server at a given location.
    * 
    * @param serviceLocation Server location.
    * @return True if the server is available.
    */
   public static boolean checkServer(String serviceLocation) {
      I_Service l;

      // Opens a fresh service just for this check, separate from any open connection.
      try {
         Message.print("ServerConnection", "Checking orbit server connection '" + serviceLocation
               + "'");

         l = Network.openService(serviceLocation, "OrbitServer");
         // Any failure, including while opening, is logged and reported as false.
         l.process(new CheckRequest());
         l.close();
         return true;
      }
      catch (Exception e) {
         Message.printError("ServerConnection", e, "Error while checking orbit server");
         return false;
      }
   }

   /**
    * Get the version of a server at a given location.
    * Return null if the server is unavailable.
    * 
    * @param serviceLocation Server location.
    * @return Server version.
    */
   public static String getServerVersion(String serviceLocation) {
      I_Service l;
      GetVersionReply reply;

      try {
         Message.print("ServerConnection", "Checking orbit server connection '" + serviceLocation
               + "'");

         l = Network.openService(serviceLocation, "OrbitServer");
         // A reply of another type throws ClassCastException. Like any other failure, this is
         // caught and gives null.
         reply = (GetVersionReply)l.process(new GetVersionRequest());
         l.close();
         return reply.getVersion();
      }
      catch (Exception e) {
         Message.printError("ServerConnection", e, "Error while getting orbit server version");
         return null;
      }
   }
}
