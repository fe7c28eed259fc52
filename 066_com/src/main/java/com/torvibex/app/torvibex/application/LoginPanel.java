package com.torvibex.app.torvibex.application;

import com.torvibex.services.workspace.request.ListWorkspacesReply;
import com.torvibex.services.workspace.request.ListWorkspacesRequest;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.border.GradientRoundBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The panel allowing the 'login' of the user
 */
public class LoginPanel implements FocusListener, KeyListener {

    /**
     * Location of the server used to list the workspaces
     */
    private String serverLocation;

    /**
     * User name to login
     */
    private JTextField userNameField;

    /**
     * Password to login
     */
    private JPasswordField passwordField;

    /**
     * Workspace to select
     */
    private JComboBox<String> workspaceBox;

    /**
     * Action use to login
     */
    private ToolAction loginAction;

    /**
     * Root panel of the login panel
     */
    private JPanel panel;

    /**
     * Login button
     */
    private JButton loginButton;

    /**
     * Name of the application
     */
    private String applicationName;

    /**
     * User inputs available on the panel
     * @param applicationName Name of the application
     */
    LoginPanel(String applicationName) {
        this.applicationName = applicationName;
        loginAction = ToolActionFactory.create("", "torvibex.session.login", "Login", "", null);

        userNameField = OrbitComponents.createTextField(15);
        // Focus loss on this field is what triggers loading the user's workspaces.
        userNameField.addFocusListener(this);

        passwordField = new JPasswordField(15);
        // Listens for Enter so the login can be started from the keyboard.
        passwordField.addKeyListener(this);

        workspaceBox = new JComboBox<>();

        JPanel infoPanel = new JPanel(new TableLayout(2));
        infoPanel.add(new JLabel(Settings.getLanguage("orbitx.server.logon.user.name.label", "Name :")));
        infoPanel.add(userNameField);
        infoPanel.add(new JLabel(Settings.getLanguage("orbitx.server.logon.user.password.label", "Password :")));
        infoPanel.add(passwordField);
        infoPanel.add(new JLabel(Settings.getLanguage("orbitx.server.logon.user.workspace.label", "Workspace :")));
        infoPanel.add(workspaceBox);

        Color color = OrbitColor.GRAY_4;
        infoPanel.setBorder(new GradientRoundBorder(10f, color, color, null, null, new Insets(5, 5, 5, 5), new Insets(0, 0, 0, 0)));

        //Creation of the login button
        loginButton = loginAction.createButton(OrbitComponents.ButtonStyle.Round, true, false, true);
        loginButton.setFont(loginButton.getFont().deriveFont(16f));
        loginButton.setPreferredSize(new Dimension(100, 30));

        //We have the input data
        JPanel buttonPanel = new JPanel(new VerticalLayout(10, 0.5f));
        buttonPanel.setOpaque(false);
        buttonPanel.add(infoPanel);
        buttonPanel.add(loginButton);

        JPanel centeringPanel = Components.assembleColumn(new Insets(0, 0, 10, 10), 0.5f, true,
                Components.assembleRow(null, 0.5f, true, buttonPanel));

        //Root panel
        panel = new JPanel(new VerticalLayout());
        panel.setOpaque(true);
        panel.setBorder(new GradientRoundBorder(0, Colors.parseColor("233.233.233", null),
                Colors.parseColor("255.255.255", null), null, null));
        panel.add(centeringPanel, VerticalLayout.place(5, true, true));
        panel.addKeyListener(this);
        panel.setFocusTraversalKeysEnabled(true);
    }

    /**
     * Change the login button label to indicate no user input is usable
     *
     * @param loginInProgress If the login process is occurring
     */
    public void setLoginInProgress(boolean loginInProgress) {
        if (loginInProgress) {
            loginButton.setText(Settings.getLanguage("torvibex.session.loading.name", "Opening Session ..."));
        } else {
            loginButton.setText(Settings.getLanguage("torvibex.session.login.name", "Login"));
        }
        // Resize the button to fit the new label right away, without waiting for the next layout
        // pass.
        loginButton.setSize(loginButton.getPreferredSize());
        // paintImmediately repaints synchronously, so the new label shows even if the caller keeps
        // the event thread busy with the login.
        panel.paintImmediately(panel.getBounds());
    }

    /**
     * Get the action used to login
     * @return Login action
     */
    public ToolAction getLoginAction() {
        return loginAction;
    }

    /**
     * Location of the TorviBex server to use to gather login details
     * @param serverLocation Location of the server
     */
    public void setServerLocation(String serverLocation) {
        this.serverLocation = serverLocation;
    }

    /**
     * @return The root panel
     */
    final JComponent getPanel() {
        return panel;
    }

    /**
     * Retrieve the list of available workspaces given a login
     *
     * @param server   TorviBex server
     * @param userName Login
     * @return List of available workspaces for this user
     */
    private static ItemHolder[] loadWorkspaces(String server, String userName) {
        // Returns null, not an empty array, when the service cannot be opened, when either name
        // array is missing, or on any exception. The display names are read by the index of the
        // workspace names, so that array must be at least as long.
        try {
            I_Service service = Network.openService(server, "WorkspaceService");
            if (service == null) {
                return null;
            }
            ListWorkspacesReply lwp = (ListWorkspacesReply) service.process(new ListWorkspacesRequest(userName));
            service.close();

            String[] workspaces = lwp.getWorkspaceNames();
            if (workspaces == null) {
                return null;
            }
            String[] displays = lwp.getWorkspaceDisplayNames();
            if (displays == null) {
                return null;
            }

            ItemHolder[] ret = new ItemHolder[workspaces.length];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = new ItemHolder(workspaces[i], displays[i]);
            }
            return ret;
        } catch (Exception ex) {
            Message.printError("LoginPanel", ex, "Error while getting workspaces for user '" + userName + "'");
        }
        return null;
    }

    /**
     * Fill the given properties used to try to open a new session
     *
     * @param props properties to fill
     */
    final void fillLoginProperties(Properties props) {
        // Requires a selected workspace holder, since the selected item is cast and dereferenced
        // without a null check.
        props.setProperty("UserName", userNameField.getText());
        props.setProperty("Password", new String(passwordField.getPassword()));
        String workspaceName = (String) ((ItemHolder) workspaceBox.getSelectedItem()).getObject();
        if (applicationName != null) {
            props.setProperty("ApplicationName", applicationName);
        }
        // The holder's object may be null, in which case the workspace property is omitted rather
        // than set.
        if (workspaceName != null) {
            props.setProperty("WorkspaceName", workspaceName);
        }
        // Sessions opened from this panel are always non-guest.
        props.setProperty("Guest", "false");
    }

    /**
     * Is a workspace is selected
     *
     * @return True if a valid workspace has been selected
     */
    final boolean hasSelectedWorkspace() {
        return workspaceBox.getSelectedItem() != null;
    }

    /**
     * Choose the workspace with the given name
     * @param workspaceName Workspace name
     */
    private void selectWorkspace(String workspaceName) {
        // Matching is done on the holder's object, the workspace name, not on its display text. If
        // no entry matches, the selection is left as it is.
        DefaultComboBoxModel model = (DefaultComboBoxModel) workspaceBox.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            String name = (String) ((ItemHolder) model.getElementAt(i)).getObject();
            if (name.equals(workspaceName)) {
                workspaceBox.setSelectedIndex(i);
                return;
            }
        }
    }

    @Override
    public void focusGained(FocusEvent e) {

    }

    /**
     * Leaving the user name field reloads the workspace list for that user. An empty name leaves
     * the list untouched, and so does a failed load, which keeps the previous user's entries in
     * place.
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (e.getSource() == userNameField) {
            // Capture the current choice before the model is replaced, so the same workspace can
            // be reselected by name once the new list is loaded.
            Object selection = workspaceBox.getSelectedItem();
            String user = userNameField.getText();
            if (user.length() != 0) {
                ItemHolder[] workspaces = loadWorkspaces(serverLocation, user);
                if (workspaces == null) {
                    Message.print("LoginPanel", "Received 'null' workspaces.");
                    return;
                }
                Message.print("LoginPanel", "Received " + workspaces.length + " workspaces.");
                // When the array is non-empty, the new model selects its first entry. That entry
                // stays selected if the previous choice is absent from the new list.
                workspaceBox.setModel(new DefaultComboBoxModel(workspaces));
                if (selection != null) {
                    selectWorkspace((String) ((ItemHolder) selection).getObject());
                }
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        // Enter in the password field runs the same action as the login button. Key events from
        // the root panel are ignored here.
        if (keyEvent.getSource() == passwordField && keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            loginAction.doAction();
        }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }
}
