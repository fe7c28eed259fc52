/*
 * A modal form for editing one server connection's properties: a name, a type chosen from WMS, WFS
 * or WMTS radio buttons, a location, a user name and a password. Callers run it in order:
 * populateFields copies properties into the fields, reset marks the result as canceled, the window
 * is shown, and after it closes isCanceled decides whether storeFields writes the edited values
 * back. The OK and Cancel buttons only hide the window through the ComponentWindow received in
 * addedToWindow, and only OK clears the canceled flag. The Test Connection button opens a client
 * and tries to log on to the data set server with the typed values, reporting the outcome in a
 * dialog.
 */
package com.torvibex.orbitx.uif.resourcebrowser.node.server;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Cursor;
import java.awt.Window;
import java.net.URL;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A connection management panel.
 */
class ServerLoginPanel implements ComponentWindow.Content, ToolAction.Listener
{
    // The tool actions.
    private ToolAction wmsTypeAction, wfsTypeAction, wmtsTypeAction, testAction, okAction, cancelAction;

    // The input fields.
    private JTextField serverNameField, serverLocationField, userNameField;
    private JPasswordField passwordField;
    private JRadioButton wmsButton, wfsButton, wmtsButton;

    // The panel and its parent component window.
    private JPanel windowPanel;
    /**
     * Null until addedToWindow runs; the OK and Cancel handlers dereference it, so the panel must
     * be placed in a ComponentWindow before those buttons are used.
     */
    private ComponentWindow componentWindow;

    // Set the result (true/false).
    private boolean canceled;

    /**
     * Create the interface.
     */
    public ServerLoginPanel()
    {
        // These actions get a null listener, so choosing a type never reaches actionPerformed; the
        // choice is only read later through getSelectedServerType.
        wmsTypeAction = ToolActionFactory.create("", "uif.resourcebrowser.connection.typewms", "WMS", "", "", null);
        wfsTypeAction = ToolActionFactory.create("", "uif.resourcebrowser.connection.typewfs", "WFS", "", "", null);
        wmtsTypeAction = ToolActionFactory.create("", "uif.resourcebrowser.connection.typewmts", "WMTS", "", "", null);

        // These three actions pass this panel as listener, so their buttons route to
        // actionPerformed.
        testAction = ToolActionFactory.create("", "uif.resourcebrowser.connection.test", "Test Connection", "", "", this);
        okAction = ToolActionFactory.create("", "uif.buttonwindow.ok", this);
        cancelAction = ToolActionFactory.create("", "uif.buttonwindow.cancel", this);

        // Initialize fields
        serverLocationField = OrbitComponents.createTextField(35);
        serverNameField = OrbitComponents.createTextField(15);
        userNameField = OrbitComponents.createTextField(15);
        passwordField = new JPasswordField(15);

        //Radio buttons
        ButtonGroup group = new ButtonGroup();
        // The shared ButtonGroup keeps at most one button selected, and WMS starts out selected.
        boolean defaultChecked = true;
        wmsButton = wmsTypeAction.createRadioButton(defaultChecked, group);
        defaultChecked = false;
        wfsButton = wfsTypeAction.createRadioButton(defaultChecked, group);
        wmtsButton = wmtsTypeAction.createRadioButton(defaultChecked, group);


        JPanel typePanel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.0f));
        typePanel.add(wmsButton);
        typePanel.add(wfsButton);
        typePanel.add(wmtsButton);

        // Initialize the connection panel
        JPanel connectionPanel = OrbitComponents.createPanel(new TableLayout(2));
        connectionPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.resourcebrowser.connection.servername", "Name")));
        connectionPanel.add(serverNameField);

        connectionPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.resourcebrowser.connection.servertype", "Type")));
        connectionPanel.add(typePanel);

        connectionPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.resourcebrowser.connection.serverlocation", "Location")));
        connectionPanel.add(serverLocationField);
        connectionPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.resourcebrowser.connection.username", "Username")));
        connectionPanel.add(userNameField);
        connectionPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.resourcebrowser.connection.password", "Password")));
        connectionPanel.add(passwordField);
        // An empty label fills the left cell so the test button lands in the right column under
        // the password field.
        connectionPanel.add(OrbitComponents.createLabel());
        //test action
        connectionPanel.add(testAction.createButton());

        JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.0f));
        buttonPanel.add(okAction.createButton());
        buttonPanel.add(cancelAction.createButton());

        // Initialize the main window panel
        windowPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
        windowPanel.add(connectionPanel);
        windowPanel.add(buttonPanel);
        windowPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Reset.
     */
    public void reset()
    {
        // Canceled is assumed until okAction clears it, so closing the window in any way other
        // than OK counts as a cancel.
        canceled = true;
    }

    /**
     * Determines if the changes are canceled.
     * @return true if canceled, false otherwise.
     */
    public boolean isCanceled()
    {
        return canceled;
    }

    /**
     * Gets the content of the server type field.
     * @return The content of the server type field.
     */
    private String getSelectedServerType()
    {
        // Buttons are checked in display order and the first selected one wins; null is returned
        // only when none is selected.
        if (wmsButton.isSelected())
            return ("WMS");
        if (wfsButton.isSelected())
            return ("WFS");
        if (wmtsButton.isSelected())
            return ("WMTS");

        return null;
    }

    /**
     * Set the fields.
     * @param properties The properties.
     * @param enabled If true, the fields are enabled.
     */
    final void populateFields(Properties properties, boolean enabled)
    {
        String serverLocation;

        // The empty default means a missing key yields an empty field rather than null.
        String serverName = properties.getProperty("ServerName", "");
        if (serverName == null)
            serverName = "";
        serverNameField.setText(serverName);
        serverNameField.setEnabled(enabled);

        serverLocation = properties.getProperty("ServerLocation", "");
        serverLocationField.setText(serverLocation);
        serverLocationField.setEnabled(enabled);

        // The variable is reused here to hold the server type. A type other than the three known
        // ones leaves whichever button was selected before, which can be the choice left from an
        // earlier use of this panel.
        serverLocation = properties.getProperty("ServerType", "");
        if (serverLocation.equals("WMS"))
            wmsButton.setSelected(true);
        else if (serverLocation.equals("WFS"))
            wfsButton.setSelected(true);
        else if (serverLocation.equals("WMTS"))
            wmtsButton.setSelected(true);

        String userName = properties.getProperty("UserName", "");
        if (userName == null)
            userName = "";
        userNameField.setText(userName);
        userNameField.setEnabled(enabled);

        String password = properties.getProperty("Password", "");
        if (password == null)
            password = "";
        passwordField.setText(password);
        passwordField.setEnabled(enabled);
    }

    /**
     * Store the field values in the given properties.
     * @param properties The properties.
     */
    final void storeFields(Properties properties)
    {
        // Despite its name, this holds the text of the name field, which becomes the stored
        // ServerName.
        String locatorText = serverNameField.getText();
        String serverLocation = serverLocationField.getText();

        // Try to guess a local name from the server locator
        try
        {
            // A blank name is replaced by the host of the location URL: a location whose host part
            // is H yields the name H. A malformed location makes the URL constructor throw, the
            // warning is logged, and the blank name is kept.
            if (locatorText.trim().equals(""))
            {
                URL url = new URL(serverLocation);
                locatorText = url.getHost();
            }
        }
        catch (Exception exception)
        {
            Message.printWarning("ServerLoginPanel", "Error extracting hostname from locator.");
        }

        // The name is stored as typed, while the other text values below are trimmed first.
        properties.setProperty("ServerName", locatorText);
        properties.setProperty("ServerLocation", serverLocation.trim());
        properties.setProperty("ServerType", getSelectedServerType());
        properties.setProperty("UserName", userNameField.getText().trim());
        // The password characters are turned into a String and trimmed, so leading or trailing
        // spaces in a password are dropped.
        properties.setProperty("Password", new String(passwordField.getPassword()).trim());
    }

    /**
     * Actions for this panel.
     * @param action The action.
     */
    public void actionPerformed(ToolAction action)
    {
        if (action == cancelAction)
        {
            // Canceled keeps the true value set by reset, so the caller discards the edits.
            componentWindow.getWindow().setVisible(false);
        }
        else if (action == okAction)
        {
            // The flag is set before hiding, so it is already false when the caller resumes after
            // the window closes and reads isCanceled.
            canceled = false;
            componentWindow.getWindow().setVisible(false);
        }
        else if (action == testAction)
        {
            Message.print("ServerLoginPanel", "Testing connectivity to a remote server.");
            I_OrbitClient client = null;
            try
            {
                // Open a client.
                client = OrbitClientFactory.create();
                // The client must be open before openDataSetServer is called on it below.
                client.open();
                // Get the server information.
                String serverType = getSelectedServerType();
                String serverLocation = serverLocationField.getText();
                String serverName = serverNameField.getText();
                // The location is built from the current, unsaved field values, so the test checks
                // what is typed, not what is stored in the properties.
                DataSetLocation dataSetLocation = new DataSetLocation(serverType, serverLocation, serverName);

                // Logon
                String userName = userNameField.getText();
                String password = new String(passwordField.getPassword());
                // Any failure here, whether from the values or the network, throws and is reported
                // by the error dialog in the catch block.
                client.openDataSetServer(dataSetLocation, userName, password, null);
                // Display success
                Window componentWindow = null;
                // Without a window yet, the dialog gets a null parent.
                if (this.componentWindow != null)
                    componentWindow = this.componentWindow.getWindow();
                String testTitle = Settings.getLanguage("orbitx.server.logon.test.title", "Test");
                MessageDialog.showInfoDialog(componentWindow, Settings.getLanguage("orbitx.server.logon.test.success", "The test was successful."), testTitle);
            }
            catch (Exception exception)
            {
                Window componentWindow = null;
                if (this.componentWindow != null)
                    componentWindow = this.componentWindow.getWindow();
                String testTitle = Settings.getLanguage("orbitx.server.logon.test.title", "Test");
                MessageDialog.showErrorDialog(componentWindow, Settings.getLanguage("orbitx.server.login.test.fail", "The login failed."), testTitle);
            }
            finally
            {
                // The client is closed whether the test passed or failed; an error while closing
                // is only printed and does not reach the caller.
                try
                {
                    client.close();
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }

    // Specified by ComponentWindow.Content.
    public void addedToWindow(ComponentWindow componentWindow)
    {
        // Keeps the window so the OK and Cancel handlers can hide it.
        this.componentWindow = componentWindow;
    }

    public ComponentWindow getComponentWindow()
    {
        return componentWindow;
    }

    public JComponent getWindowComponent()
    {
        return windowPanel;
    }

    public Cursor getWindowCursor()
    {
        return null;
    }

    /**
     * Null here; ServerLoginDialog sets the title on the window directly.
     */
    public String getWindowTitle()
    {
        return null;
    }
}
