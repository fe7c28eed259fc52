/*
 * Decides how an application session opens, using login properties gathered from a login file and,
 * when auto login applies, from program arguments. From these it either shows a login panel, logs
 * in directly after a workspace check, or opens a standalone session with no login. The
 * constructor loads the properties and registers this object on the login panel's action, so
 * pressing login fills the same properties and runs the same attemptLogin path that startup uses.
 * attemptLogin turns creation errors into a null Login and hands the result to handleLoginResult,
 * which maps failure codes to dialogs or asks the Context to open the session. Panel switching,
 * session opening and closing, and shutdown are all delegated to the Context supplied by the
 * owner.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.services.login.client.Login;
import com.torvibex.services.workspace.request.ListWorkspacesReply;
import com.torvibex.services.workspace.request.ListWorkspacesRequest;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.util.Properties;

import javax.swing.JComponent;

public class SessionManager implements ToolAction.Listener {

  /**
   * Callbacks supplied by the owning application, through which every panel change, session change
   * and shutdown is performed.
   */
  protected interface Context {

    void showPanel(JComponent panel);

    void openSessionInternal(Login login) throws Exception;

    /**
     * The returned flag is what closeSession uses to decide whether to show the login panel or
     * close the application.
     */
    boolean closeSessionInternal(boolean exitAfterClose, boolean suspendSessionAfterClose);

    void closeApplication();

		Arguments getArguments();

		void editLicensesAndReboot();

		String getApplicationName();

	}

  private Context context;

	private LoginPanel loginPanel;

  private Properties loginProperties;

  /**
   * Computed once in the constructor; setCredentials does not recompute it, yet isAutoLogin keeps
   * reading it.
   */
  private boolean hasUserName;
  
  private boolean loginRequired;

  public SessionManager(Context context, boolean loginRequired) {
    this.loginRequired = loginRequired;
    this.context = context;
    loginPanel = new LoginPanel(this.context.getApplicationName());
    loginPanel.getLoginAction().addListener(this);
    // Order matters: context must already be set because getLoginProperties calls isAutoLogin,
    // which reads the arguments; loginProperties is still null here, so that call decides auto
    // login only from the autologin argument.
    loginProperties = getLoginProperties();

    Message.print("SessionManager", "Login properties : " + withoutPassword(loginProperties));
    Message.print("SessionManager", "Login required? " + this.loginRequired);
    // get returns Object, so isNonEmptyString also guards against a non-String value.
    hasUserName = isNonEmptyString(loginProperties.get("UserName"));
    Message.print("SessionManager", "Has username? " + hasUserName);
    if (loginProperties != null) {
      // getProperty yields null when the file and the arguments gave no server, and that null is
      // passed on to the panel.
      loginPanel.setServerLocation(loginProperties.getProperty("ServerLocation"));
    }
  }
  
  /**
   * Copies a key only when the source has it, expanding meta tokens such as <SYSTEMPATH> in the
   * value on the way.
   */
  private static void copyProperty(Properties source, Properties target, String propertyName) {
    if (source.containsKey(propertyName)) {
      target.put(propertyName, Settings.replaceMetaMappings((String)source.get(propertyName)));
    }     
  }

  /**
   * Returns a copy of the given properties without the password, for logging.
   */
  private static Properties withoutPassword(Properties properties) {
    Properties copy = new Properties();
    copy.putAll(properties);
    copy.remove("Password");
    return copy;
  }

  /**
   * True when the loaded properties carry a username, or when the autologin argument is "true" in
   * any letter case (so "TRUE" counts); an absent argument defaults to "false".
   */
  private boolean isAutoLogin() {
    if (loginProperties != null && hasUserName) {
      return true;
    }
    Arguments args = context.getArguments();
    String autologinArg = args.getValue("autologin", "false");
    if (autologinArg.equalsIgnoreCase("true")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gets the login properties from several sources.
   * First attempts reading properties defined in the system login file. When auto login is enabled, any further
   * parameters defined in the program's arguments will override these properties.
   */
  @SuppressWarnings("deprecation")
	public Properties getLoginProperties() {
    
    Properties properties = new Properties();

    // The default file name holds a meta token that replaceMetaMappings expands before the file is
    // read.
    String loginFile = Settings.get("system.loginfile", "<SYSTEMPATH>/login.ini");
    loginFile = Settings.replaceMetaMappings(loginFile);

    Properties loginFileProperties = null;
    // A read failure is only logged; the result then holds at most the argument values added
    // below.
    try {
      loginFileProperties = Resources.getProperties(loginFile);
    } catch (Exception ex) {
      Message.printError("SessionManager", ex, "Error while loading login properties");
    }
    if (loginFileProperties != null) {
      copyProperty(loginFileProperties, properties, "ServerLocation");
      copyProperty(loginFileProperties, properties, "UserName");
      copyProperty(loginFileProperties, properties, "Password");
      copyProperty(loginFileProperties, properties, "GroupName");
      copyProperty(loginFileProperties, properties, "WorkspaceName");

      Message.print("SessionManager", "Found login properties in file '" + withoutPassword(loginFileProperties) + "'");
    }
    // Argument values override file values, and only non-empty ones are used; server and username
    // get meta expansion, while password, group and workspace are stored verbatim.
    if (isAutoLogin()) {
      Arguments args = context.getArguments();
      Message.print("SessionManager", "Found login properties in program arguments.");
      String value;
      if ((value = args.getValue("server", "")).length() > 0) {
        properties.setProperty("ServerLocation", Settings.replaceMetaMappings(value));
      }
      if ((value = args.getValue("username", "")).length() > 0) {
        properties.setProperty("UserName", Settings.replaceMetaMappings(value));
      }
      if ((value = args.getValue("password", "")).length() > 0) {
        properties.setProperty("Password", value);
      }
      if ((value = args.getValue("groupname", "")).length() > 0) {
        properties.setProperty("GroupName", value);
      }
      if ((value = args.getValue("workspacename", "")).length() > 0) {
        properties.setProperty("WorkspaceName", value);
      }
    }    
    return properties;
  }

  /**
   * Replaces the whole property set; because Properties is a Hashtable, a null argument throws
   * NullPointerException.
   */
  public void setCredentials(String server, String userName, String password, String group, String workspace){
    loginProperties  = new Properties();
    loginProperties.put("ServerLocation",server);
    loginProperties.put("UserName",userName);
    loginProperties.put("Password",password);
    loginProperties.put("GroupName",group);
    loginProperties.put("WorkspaceName",workspace);
  }
  
  /**
   * True only for a String with non-whitespace content, so null, a non-String or "  " all give
   * false.
   */
  private static boolean isNonEmptyString(Object property) {
    if (property == null) {
      return false;
    }
    if (!(property instanceof String)) {
      return false;
    }
    if (((String)property).trim().length() == 0) {
      return false;
    }
    return true;
  }
  
  /**
   * Server and user without a workspace count as permitted without contacting the server; with a
   * workspace, the user's workspace list is fetched from the WorkspaceService and must contain it.
   * A missing server or user, no service, no list, no match or any exception all yield false.
   */
  private static boolean checkWorkspacePermission(Properties properties) {
    try {
      boolean hasServerLocation = isNonEmptyString(properties.get("ServerLocation"));
      boolean hasUserName = isNonEmptyString(properties.get("UserName"));
      boolean hasWorkspaceName = isNonEmptyString(properties.get("WorkspaceName"));

      if (hasServerLocation && hasUserName && !hasWorkspaceName) {
        return true; 
      } else if (hasServerLocation && hasUserName && hasWorkspaceName) {
        String serverLocation = (String)properties.get("ServerLocation");
        String userName = (String)properties.get("UserName");
        String workspaceName = (String)properties.get("WorkspaceName");
          
        Message.print("SessionManager", "Check permission workspace with username '" + userName + "' and workspace '" + workspaceName + "'.");
        I_Service service;
        if ((service = Network.openService(serverLocation, "WorkspaceService")) == null) {
          Message.printError("SessionManager", "No workspace service.");
          return false;
        }
        ListWorkspacesReply reply = (ListWorkspacesReply)service.process(new ListWorkspacesRequest(userName));
        service.close();
  
        String[] workspaces;
        if ((workspaces = reply.getWorkspaceNames()) == null) {
          Message.printError("SessionManager", "No workspaces.");
          return false;
        }
        Message.print("SessionManager", "Check " + workspaces.length + " workspace(s).");
        for (int i = 0; i < workspaces.length; i++) {
          String name;
          // The comparison is exact and case sensitive, so "Main" does not match "main".
          if ((name = workspaces[i]).equals(workspaceName)) {
            return true;
          }
        }
      } else {
        Message.printError("SessionManager", "Undefined login properties.");
      }
    } catch (Exception ex) {
      Message.printError("SessionManager", ex, "Error while checking workspace permission for user");
    }
    return false;
  }
  
  /**
   * With login required: no server logs an error and closes the application, no username shows the
   * login panel, otherwise the workspace check decides between logging in and closing. Without
   * login required: a server leads to a login attempt, else a standalone session.
   */
  public void openSession() {

    boolean server = isNonEmptyString(loginProperties.get("ServerLocation"));

    if (loginRequired) {
	    if (!server) {
	      Message.printError("SessionManager", "Login configuration must at least specify a server location.");
	      String msg = Settings.getLanguage("torvibex.session.manager.error.login.configuration", "The login configuration does not specify a server location.\nOrbit Client cannot operate without a server.");
	      MessageDialog.showErrorDialog(msg);
	      context.closeApplication();
	      return;
	    } else {
	    	boolean hasUserName = isNonEmptyString(loginProperties.get("UserName"));
	      if (!hasUserName) {
	      	Message.print("SessionManager","Login configuration does not specify a username.");
	      	context.showPanel(loginPanel.getPanel());
	      } else {
	      	boolean checkWorkspacePermission = checkWorkspacePermission(loginProperties);
	        Message.print("SessionManager","Check permission workspace : " + checkWorkspacePermission);
	      	if (checkWorkspacePermission) {
	      		attemptLogin();
	      	} else {
	      		Message.printError("SessionManager", "The user has no permission to access the given workspace when auto login.");
	      	  String msg = Settings.getLanguage("torvibex.session.manager.error.login.permission", "The user has no permission to access the given workspace when auto login.");
	      	  MessageDialog.showErrorDialog(msg);
	      		context.closeApplication();
	      	}
	      }
	    }
    } else {
      if (server) {
      	attemptLogin();
      } else {
        openStandaloneSession();
      }
    }
  }

  /**
   * A null Login tells the context to open a session without a server; if that fails the session
   * is closed with exitAfterClose set.
   */
  private void openStandaloneSession() {
    try {
      context.openSessionInternal(null);
    } catch (Exception ex) {
      String msg = Settings.getLanguage("torvibex.session.manager.error.opening.session", "Error occurred while opening session!\nPlease consult the application log for further details.");
      MessageDialog.showErrorDialog(msg);
      Message.printError("SessionManager", ex, "Error opening session!");
      closeSession(true, false);
    }
  }

  /**
	 * The received login object NEVER is closed (null).
   */
  private void attemptLogin() {
    Login login = null;
    try {
      // The panel is marked busy before creating the login; every failure path in
      // handleLoginResult clears it except the license branch.
      loginPanel.setLoginInProgress(true);
      login = Login.create(loginProperties);
      if (login.isClosed()) {
        login = null;
      }
    } catch (LinkageError lnkErr) {
      Message.printError("SessionManager",lnkErr,"Error creating login or opening application session.");
      login = null;
    } catch (Exception ex) {
      Message.printError("SessionManager",ex,"Error creating login or opening application session.");
      login = null;
    }
    handleLoginResult(login);
  }

  private void handleLoginResult(Login login) {

    // Runs at most twice: if opening the session throws, login becomes null and the second pass
    // reports the failed login and returns.
    while (true) {
      if (login == null) {
        loginPanel.setLoginInProgress(false);
        if (loginRequired) {
          context.showPanel(loginPanel.getPanel());
          String msg = Settings.getLanguage("torvibex.session.manager.info.login.failed", "Login failed.");
          MessageDialog.showInfoDialog(msg);
        } else {
          String msg = Settings.getLanguage("torvibex.session.manager.question.login.failed", "Login failed.\nContinue session in Standalone mode?");
          // A choice of 1 continues in standalone mode; any other answer shows the login panel
          // with a failure message.
          int choice = MessageDialog.showQuestionDialog(msg, 1);
          if (choice == 1) {
            Message.printWarning("SessionManager","Login failed, continuing session without login.");
            openStandaloneSession();
          } else {
            context.showPanel(loginPanel.getPanel());
            msg = Settings.getLanguage("torvibex.session.manager.info.login.failed", "Login failed.");
            MessageDialog.showInfoDialog(msg);
          }
        }
        return;
      }
      // Codes 10 and 20 hand over to license editing, 40 and 50 report wrong credentials, 90
      // reports the user limit; any other code, whatever its value, is treated as no failure and
      // the session is opened.
      if (login.getFailureCode() == 10 || 
          login.getFailureCode() == 20) {
        context.editLicensesAndReboot();
      	return;
      } else if (login.getFailureCode() == 40 || login.getFailureCode() == 50) {
        String msg = Settings.getLanguage("torvibex.session.manager.error.opening.session.message1", "Wrong username or password.");
        MessageDialog.showErrorDialog(msg);
        Message.printError("SessionManager","Failure : User unknown or password invalid.");
        // Clearing the busy flag leaves the panel usable for another try.
        loginPanel.setLoginInProgress(false);
        return;
      } else if (login.getFailureCode() == 90) {
        String msg = Settings.getLanguage("torvibex.session.manager.error.opening.session.message2", "The maximum of concurrent users has been reached.");
        MessageDialog.showErrorDialog(msg);
        Message.printError("SessionManager","Failure : Maximum logins reached.");
        loginPanel.setLoginInProgress(false);
        return;
      } else {
        // not failure, try to open session
        try {
          context.openSessionInternal(login);
          return;
        } catch (Exception ex) {
          String msg = Settings.getLanguage("torvibex.session.manager.error.opening.session", "Error occurred while opening session!\nPlease consult the application log for further details.");
          MessageDialog.showErrorDialog(msg);
          Message.printError("SessionManager",ex,"Error opening application session.");
          // Calls the context directly, so closeSession's auto-login exit and panel logic are not
          // run before the failed-login handling on the next pass.
          context.closeSessionInternal(true, false);
          login = null;
        }
      }
    }
  }

  /**
   * The session is always closed through the context first. An auto-login client then either keeps
   * running when it is an applet or exits the process with status 0, whatever the close result.
   * Otherwise, only a successful close shows the login panel when login is required, or closes the
   * application when it is not.
   */
  public void closeSession(boolean exitAfterClose, boolean suspendSessionAfterClose) {
    boolean success = context.closeSessionInternal(exitAfterClose, suspendSessionAfterClose);
    if (isAutoLogin()) {
      // auto-login clients can never log out
    	boolean isApplet = Start.isApplet();
      if (isApplet) {
        Message.printWarning("SessionManager","Logout request ignored for auto-login applet");
      } else {
        Message.printWarning("SessionManager","Logout for an auto-login client leads to termination");
        Start.exit(0);
      }
      return;
    }
    if (success) {
      if (loginRequired) {
        loginPanel.setLoginInProgress(false);
        context.showPanel(loginPanel.getPanel());
      } else {
        context.closeApplication();
      }
    }
  }

  /**
   * When the login button pushed
   */
  public void actionPerformed(ToolAction action) {
    // Reacts only to the login panel's own action, compared by identity. fillLoginProperties
    // writes into the existing loginProperties object before the attempt; without a selected
    // workspace the same wrong-credentials message is shown.
    if (action == loginPanel.getLoginAction()) {
      if (loginPanel.hasSelectedWorkspace()) {
        loginPanel.fillLoginProperties(loginProperties);
        attemptLogin();
      } else {
          String msg = Settings.getLanguage("torvibex.session.manager.error.opening.session.message1", "Wrong username or password.");
          MessageDialog.showErrorDialog(msg);
          Message.printError("SessionManager","Failure : User unknown or password invalid.");
      }
    }
  }

}
