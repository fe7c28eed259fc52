/*
 * Builds a login dialog from a ServerPanel and a UserPanel with OK, Cancel and Test buttons,
 * attached to the nearest Dialog or Frame ancestor of a given component. show loads the given
 * properties into both panels, displays the dialog, and writes the edited values back only when OK
 * was used. The boolean field confirmed carries the outcome from actionPerformed back to show: it
 * is true for cancel or close and false for OK. Test copies the current panel values into a
 * separate Properties object and tries a real login with Login.create, so it never changes the
 * caller's properties.
 */
package com.torvibex.services.login.client;

import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A dialog to enter the login properties. It includes a <code>ServerPanel</code>,
 * a <code>UserPanel</code> and buttons for 'OK', 'Cancel' and 'Test'. Based on
 * the content of the two panels, TorviBex tool agents are used to test the current
 * login.
 */
public final class LoginDialog implements ToolAction.Listener
{

    /** Panel for server properties. */
    private ServerPanel serverPanel;

    /** Panel for user name, password, etc. */
    private UserPanel userPanel;

    /** Action for 'OK' button: confirm dialog. */
    private ToolAction okAction;

    /** Action for 'Cancel' button: exit dialog. */
    private ToolAction cancelAction;

    /** Action for 'Test' button: test the current login. */
    private ToolAction testAction;

    /** 'OK' button. */
    private JButton okButton;

    /** 'Test' button. */
    private JButton testButton;

    /** Content panel for the dialog. */
    private JPanel contentPanel;

    /** The dialog. */
    private JDialog dialog;

    /** Set unless the dialog was closed with 'OK'. */
    private boolean confirmed;

     /**
     * Builds a <code>LoginDialog</code> dialog for a parent dialog and a title
     * for the new dialog.
     * 
     * @param parent
     *            a component
     * @param title
     *            a dialog title
     */
    public LoginDialog(Component parent, String title)
    {
        // The user panel is built with the server panel passed in, so the server panel has to be
        // created first.
        serverPanel = new ServerPanel();
        userPanel = new UserPanel(serverPanel);

        // -- OK button
        okAction = ToolActionFactory.create("ok", "uif.buttonwindow.ok", this);
        // -- Cancel button
        cancelAction = ToolActionFactory.create("cancel", "uif.buttonwindow.cancel", this);
        // -- Test button
        testAction = ToolActionFactory.create("test", "uif.buttonwindow.test", this);
        
        // Creates a panel with OK, Cancel and Test buttons
        JPanel panel = OrbitComponents.createPanel(new FlowLayout());
        // The OK button is kept in a field because it becomes the root pane's default button
        // below.
        okButton = okAction.createButton();
        panel.add(okButton);
        panel.add(cancelAction.createButton());
        // The test button has a tool tip
        testButton = testAction.createButton();
        testButton.setToolTipText(Settings.getLanguage(
            "orbitx.server.logon.testlogin.tooltip", "Test a login on the server"));
        panel.add(testButton);

        contentPanel = OrbitComponents.createPanel(new VerticalLayout());
        contentPanel.add(serverPanel.getPanel(), VerticalLayout.place(2, true));
        contentPanel.add(userPanel.getPanel(), VerticalLayout.place(2, true));
        contentPanel.add(panel,
            VerticalLayout.place(2, true));

        // The dialog is owned by the nearest Dialog or Frame ancestor of the parent. A parent with
        // neither kind of ancestor is rejected with IllegalArgumentException.
        Window parentWindow = Components.getParentWindow(parent);
        if (parentWindow instanceof Dialog)
        {
            dialog = OrbitComponents.createDialog((Dialog)parentWindow, title,
                true);
        }
        else if (parentWindow instanceof Frame)
        {
            dialog = OrbitComponents.createDialog((Frame)parentWindow, title,
                true);
        }
        else
        {
            throw new IllegalArgumentException("LoginDialog : Parent component "
				+ parent + " does not have a dialog or frame ancestor");
        }
        dialog.getContentPane().add(contentPanel);
        // Because OK is the default button, pressing Enter in the dialog acts like clicking OK and
        // saves the values.
        dialog.getRootPane().setDefaultButton(okButton);
        // The dialog is packed once, at construction, to fit all three panels; it is not packed
        // again in show.
        dialog.pack();
        // The login panel does not have any resizable component, so we specify
        // the dialog size as not resizable.
        dialog.setResizable(false);
        // The dialog is centered on the owner window found above, not on the component passed in.
        Components.centerOn(parentWindow, dialog);
    }

    /**
     * Displays the login dialog, after having loaded the given properties into
     * the panels.
     * 
     * @param properties
     *            properties to edit
     * @param serverEnabled
     *            server panel enabled flag
     * @param userEnabled
     *            user panel enabled flag
     * @return <code>true</code> if the dialog was cancelled or closed,
     *         <code>false</code> if it was confirmed with 'OK' and the entered
     *         values were stored in the properties
     */
    public final boolean show(Properties properties, boolean serverEnabled, boolean userEnabled)
    {
        // Each panel gets its own enabled flag. This lets a caller show server or user values as
        // read-only.
        serverPanel.load(properties, serverEnabled);
        userPanel.loadSettings(properties, userEnabled);
        // Setting confirmed to true before showing means that closing the window any way other
        // than OK counts as a cancel.
        confirmed = true;
        // show reads confirmed right after this call. The result therefore comes from whichever
        // action hid the dialog.
        dialog.setVisible(true);
        if(confirmed)
        {
            return true;
        }
        else
        {
            // Store the entered values.
            serverPanel.save(properties);
            // On OK, both panels write back into the same properties object that was loaded,
            // overwriting those keys.
            userPanel.saveSettings(properties);
            return false;
        }
    }

    /**
     * Notification of 'Cancel', 'OK', and 'Test' actions.
     * 
     * @see com.torvibex.tool.action.ToolAction.Listener
     * @param action
     *            action that was performed.
     */
    public final void actionPerformed(ToolAction action)
    {
        // Close the dialog without storing the values
        if(action == cancelAction)
        {
            // Cancel sets the same flag value that show preset before displaying, so the
            // properties are left untouched.
            confirmed = true;
            dialog.setVisible(false);
        }
        // Close the dialog and store the values
        else if(action == okAction)
        {
            // Setting false marks the dialog as confirmed with OK, which makes show save the
            // values.
            confirmed = false;
            dialog.setVisible(false);
        }
        // Test the login with a new properties object
        else if(action == testAction)
        {
            // A fresh Properties object is filled so the test sees exactly what is currently
            // typed, while the caller's properties stay unchanged until OK.
            Properties ourProperties = new Properties();
            serverPanel.save(ourProperties);
            userPanel.saveSettings(ourProperties);
            // The test passes true, so a result dialog is always shown on top of this dialog.
            test(ourProperties, true, dialog);
        }
    }

    /**
     * Tests a login. Creates a new login based on the given properties and
     * closes it again.
     * 
     * @return null if the login succeeded, an error message otherwise
     */
    private static String testLogin(Properties properties)
    {
        try
        {
            // The test login is closed at once. That stops its lease renewals and sends a logout.
            // Any exception, including an unreachable login service, is reported as the same
            // localized failure text.
            Login login = Login.create(properties);
            login.close();
            return null;
        }
        catch(Exception exception)
        {
            Message.printError("LoginDialog", exception,
                "Error while logging in");
            return Settings.getLanguage("orbitx.server.login.test.fail",
                "The login failed.");
        }
    }

    /**
     * Performs a test of the current login and optionally displays a message
     * for failure or success.
     * 
     * @param properties
     *            login properties
     * @param showSuccessMessage
     *            true if the result should be displayed
     * @param parentComponent
     *            a parent
     * @return <code>true</code> if the test was successful, <code>false</code>
     *         otherwise
     */
    public static boolean test(Properties properties,
        boolean showSuccessMessage, Component parentComponent)
    {
        // The login is attempted even when no message will be shown. Only the dialogs depend on
        // showSuccessMessage.
        String errorMessage = testLogin(properties);
        if(showSuccessMessage)
        {
            String testTitle =
                Settings.getLanguage("orbitx.server.logon.test.title", "Test");
            Window parentWindow = Components
                .getParentWindow(parentComponent);
            if(errorMessage != null)
            {
                MessageDialog.showErrorDialog(parentWindow, errorMessage,
                    testTitle);
            }
            else
            {
                MessageDialog.showInfoDialog(parentWindow,
                    Settings.getLanguage("orbitx.server.logon.test.success",
                        "The test was successful."), testTitle);
            }
        }
        // Success means testLogin returned no error message.
        return errorMessage == null;
    }
}
