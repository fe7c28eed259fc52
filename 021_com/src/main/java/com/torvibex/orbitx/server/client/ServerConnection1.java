package com.torvibex.orbitx.server.client;

import com.torvibex.orbitx.server.request.LeaseRequest;
import com.torvibex.orbitx.server.request.LoginReply;
import com.torvibex.orbitx.server.request.LoginRequest;
import com.torvibex.orbitx.server.request.LogoutRequest;
import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.tool.login.RetryLoginRequest;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.net.InetAddress;

/**
 * Client connection to a server (special version with user and password login).
 * 
 */
public final class ServerConnection1 extends ServerConnection implements Timer.Listener {

   private String serverLocation;
   private String login;
   private String secret;
   private String group;
   private String userName;
   private String hostName;
   private String hostAddress;
   private String clientInfo;
   /**
    * Null means not logged in. login() only acts while it is null, and close() and relogin reset
    * it.
    */
   private String loginIdentifier;

   // ********************************************************************
   // ***** Construction/destruction

   /**
    * Create a ServerConnection.
    * @param serviceLocation Url of the server.
    * @param login User login.
    * @param secret User password.
    * @param group User group.
    * @param userName Client system user name.
    * @param hostName Client host name.
    * @param hostAddress Client host IP address.
    * @param clientInfo Client information.
    * @param loginAtBeginning True to login at the beginning and keep the
    *        connection alive by periodically sending a lease request.
    * @throws Exception if an error occurs.
    */
   private ServerConnection1(String serviceLocation, String login, String secret, String group,
         String userName, String hostName, String hostAddress, String clientInfo,
         boolean loginAtBeginning) throws Exception {

      I_Service server;

      // set login data

      serverLocation = serviceLocation;
      this.login = login;
      this.secret = secret;
      this.group = group;
      this.userName = userName;
      this.hostName = hostName;
      this.hostAddress = hostAddress;
      this.clientInfo = clientInfo;
      // Relogin is on by default. Any setting value other than "true", in any case, turns it off.
      setRetryLogin((Settings.get("eos.retry.login", "true")).equalsIgnoreCase("true"));

      // open server

      server = Network.openService(serviceLocation, "OrbitServer");
      // Fails construction if the service cannot be found, so a built connection always starts
      // with a server.
      if (server == null)
         throw new RuntimeException("ServerConnection1 : Unable to find the 'OrbitServer' service at server '"
               + serviceLocation + "'");
      setServer(server);

      // login immediately, so that we catch problems immediately
      if (loginAtBeginning) {
         // Lease renewal is only registered after a successful login. Without loginAtBeginning, no
         // login is made here and no lease is renewed.
         login();
         SystemTimer.getTimer15().addListener(this);
      }
   }

   // ********************************************************************
   // ***** Methods

   /**
    * Login to the server.
    * 
    * @throws Exception if an error occurs.
    */
   private void login() throws Exception {
      // No-op when already logged in. Relogin clears the identifier first to force a new login.
      if (loginIdentifier != null)
         return;

      LoginRequest loginRequest = new LoginRequest(login, secret, userName, hostAddress, hostName,
            clientInfo, null);
      // While the identifier is still null, process sends this request directly and never enters
      // the retry path.
      LoginReply loginReply = (LoginReply)process(loginRequest);
      loginIdentifier = loginReply.getLoginIdentifier();
   }

   /**
    * Login to the server again, after the current login has been terminated.
    * 
    * @throws Exception if an error occurs; the old identifier is then kept.
    */
   private void relogin() throws Exception {
      String oldIdentifier = loginIdentifier;
      loginIdentifier = null;
      // The identifier has just been cleared; login() would otherwise return without logging
      // in again.
      try {
         login();
      }
      catch (Exception e) {
         // Keep the old identifier so that a later request can try the relogin again.
         loginIdentifier = oldIdentifier;
         throw e;
      }
   }

   /**
    * Get the login identifier.
    */
   public final String getLoginIdentifier() {
      return loginIdentifier;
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
      I_Service s;
      RetryLoginRequest r;
      final ServerRequest fr = request;

      try {
         s = getServer();
         // First attempt, with the identifier the request currently holds.
         return (ServerReply)s.process(fr);
      }
      catch (UnknownLoginException ule) {
         // current login ? (else login has been recreated elsewhere)
         if (ule.getLoginIdentifier().equals(loginIdentifier)) {
            Message.print("ServerConnection1", "Login '" + loginIdentifier
                  + "' has been terminated, retrying login");

            // reset login

            relogin();
            // process only routes RetryLoginRequest instances here, so the cast holds.
            r = (RetryLoginRequest)request;
            // The request is updated in place with the new identifier before it is resent.
            r.resetLoginIdentifier(loginIdentifier);
            Message.print("ServerConnection1", "Retrying request with new login '" + loginIdentifier
                  + "'");

            // retry request

            s = getServer();
            // Only one relogin per request. A second unknown-login failure propagates.
            return (ServerReply)s.process(fr);
         }
         else
            throw ule;
      }
      catch (com.torvibex.tool.login.UnknownLoginException ulex) {
         // current login ? (else: login has been recreated elsewhere)
         if (ulex.getLoginIdentifier().equals(loginIdentifier)) {
            Message.print("ServerConnection1", "Login '" + loginIdentifier
                  + "' has been terminated, retrying login");

            // reset login

            // Same relogin steps as above, applied to the exception type from the tool login
            // package.
            relogin();
            r = (RetryLoginRequest)request;
            r.resetLoginIdentifier(loginIdentifier);
            Message.print("ServerConnection1", "Retrying request with new login '" + loginIdentifier
                  + "'");

            // retry request

            s = getServer();
            return (ServerReply)s.process(fr);
         }
         else
            throw ulex;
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
         throw new RuntimeException("ServerConnection1 : The connection has been closed");

      // without login: direct
      // if login retry is disabled : direct
      // other than login: direct

      if (!isRetryLogin() || loginIdentifier == null || !(request instanceof RetryLoginRequest)) {
         final ServerRequest fr = request;
         final ServerConnection1 scon = this;
         // Sent as is, with no relogin on failure.
         return (ServerReply)getServer().process(fr);
      }
      else {
         // login retry
         return processWithRetry(request);
      }

   }

   /**
    * Close the server connection.
    */
   public final void close() {

      // close login (if any)

      if (loginIdentifier != null) {
         // Lease renewal stops before logout, so no lease request is sent for a login being
         // closed.
         SystemTimer.getTimer15().removeListener(this);

         final ServerConnection1 fServerConnection = this;
         try {
            if (loginIdentifier != null) {
               String nLoginIdentifier = loginIdentifier;
               // Cleared before sending the logout, so process takes the direct path and a failed
               // logout never triggers a relogin.
               loginIdentifier = null;
               fServerConnection.process(new LogoutRequest(nLoginIdentifier));
            }
         }
         catch (Exception e) {
            Message.printError("ServerConnection1", e, "Error while loggin out of the orbit server");
         }

         // The connection counts as logged out even when the logout request failed.
         loginIdentifier = null;
      }

      // close link to server

      if (getServer() != null) {
         final I_Service s2 = getServer();
         try {
            s2.close();
         }
         catch (Exception e) {
            Message.printError("ServerConnection1", e,
                  "Error while closing the orbit server reference");
         }
         // After this, process throws and the timer listener detaches itself on its next tick.
         setServer(null);
      }
   }

   /**
    * Ping the server to keep the session alive.
    * 
    * @param timer Timer firing the event.
    */
   public final void timerEvent(Timer timer) {
      // The connection was closed without removing this listener, so it detaches here.
      if (getServer() == null) {
         timer.removeListener(this);
         return;
      }
      try {
         // Lease failures are only logged. The listener stays registered and tries again on the
         // next tick.
         process(new LeaseRequest(getLoginIdentifier()));
         Message.print("ServerConnection1", "Renewed lease of server '" + getLoginIdentifier()
               + "'");
      }
      catch (Exception e) {
         Message.printError("ServerConnection1", e, "Error while renewing lease on server '"
               + serverLocation + "'");
      }
   }

   /**
    * Open a server.
    * 
    * @param serviceLocation Url of the server.
    * @param login Login.
    * @param password Password.
    * @param group Group.
    * @param clientInfo Client information.
    * @param loginAtBeginning True to login at the beginning and keep the
    *        connection alive by periodically sending a lease request.
    * @return ServerConnection.
    * @throws Exception if an error occurs.
    */
   public static ServerConnection1 open(String serviceLocation, String login, String password,
         String group, String clientInfo, boolean loginAtBeginning) throws Exception {
      Message.print("ServerConnection1", "Opening orbit server connection '" + serviceLocation
            + "'");
      // "?" is kept for any client detail that cannot be read. Failures here never stop the
      // connection from opening.
      String userName = "?";
      String hostName = "?";
      String hostAddress = "?";

      try {
         userName = System.getProperty("user.name");
      }
      catch (RuntimeException e) {}
      try {
         hostName = InetAddress.getLocalHost().getHostName();
      }
      catch (Exception e) {}
      try {
         hostAddress = InetAddress.getLocalHost().getHostAddress();
      }
      catch (Exception e) {}
      return new ServerConnection1(serviceLocation, login, password, group, userName, hostName,
            hostAddress, clientInfo, loginAtBeginning);
   }

   /**
    * Open a server, login at beginning.
    * 
    * @param serviceLocation Url of the server.
    * @param login Login.
    * @param password Password.
    * @param group Group.
    * @param clientInfo Client information.
    * @return ServerConnection.
    * @throws Exception if an error occurs.
    */
   public static ServerConnection1 open(String serviceLocation, String login, String password,
         String group, String clientInfo) throws Exception {
      // This overload always logs in immediately and keeps the lease alive.
      return open(serviceLocation, login, password, group, clientInfo, true);
   }
}
