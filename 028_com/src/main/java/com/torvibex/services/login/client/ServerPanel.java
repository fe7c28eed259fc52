/*
 * Edits the server half of the login properties: a protocol, host and port that make up the server
 * location, plus a display name. The protocol choices are collected from every agent factory known
 * to Network when the panel is built. load fills the fields from the "ServerName" and
 * "ServerLocation" properties, and save writes them back under the same keys that Login reads.
 * getLocation rebuilds the location from protocol, "://", host, an optional ":" and port, and the
 * fixed "/agent" suffix.
 */
package com.torvibex.services.login.client;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_AgentFactory;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Server panel to edit the server properties.
 */
final class ServerPanel
{
    /** Box to select the protocol. */
    private JComboBox<String> protocolBox;

    /** Field to edit the host name. */
    private JTextField hostField;

    /** Field to edit the port number. */
    private JTextField portField;

    /** Field to edit the display name of the server. */
    private JTextField nameField;

    /** The panel itself. */
    private JPanel panel;

    /**
     * <code>ServerPanel</code> constructor. Creates a panel to edit the
     * protocol for the OrbitX server URLs, the host name, the port number and
     * the display name of the server.
     */
    ServerPanel()
    {
        // The protocol list is read once here. Factories registered later do not appear until a
        // new panel is built.
        String[] protocolsArray = getProtocols();

        // The combo box is always created and used by getLocation and load, even when it is not
        // the component that appears in the panel.
        protocolBox = OrbitComponents.createComboBox(protocolsArray);
        hostField = OrbitComponents.createTextField(13);
        portField = OrbitComponents.createTextField(5);

        // -- We need a panel to hold the protocol field, the host text
        // field and the port text field
        JPanel prefixPanel = OrbitComponents.createPanel(new HorizontalLayout());

        // -- If there is just one protocol, show it in a non-editable field
        // instead of the combo box.
        if (protocolsArray.length == 1)
        {
            // With exactly one protocol, a read-only text field is shown in place of the combo
            // box. Selection still comes from the hidden combo box, which selects that single item
            // by default.
            prefixPanel.add(OrbitComponents
                .createTextFieldNotEditable(protocolsArray[0]), HorizontalLayout
                .place(2, 0.5f));
        }
        else
        {
            prefixPanel.add(protocolBox, HorizontalLayout.place(
                2, 0.5f));
        }
        
        // These labels make the row look like the location that getLocation builds, including the
        // fixed "/agent" suffix.
        prefixPanel.add(OrbitComponents.createLabel(" :// "), HorizontalLayout
            .place(0, 0.5f));
        prefixPanel.add(hostField, HorizontalLayout.place(0,
            0.5f));
        prefixPanel.add(OrbitComponents.createLabel(" : "), HorizontalLayout
            .place(0, 0.5f));
        prefixPanel.add(portField, HorizontalLayout.place(0, 0.5f));
        prefixPanel.add(OrbitComponents.createLabel(" /agent "), 
            HorizontalLayout.place(0, 0.5f));
        // -- Display name field
        nameField = OrbitComponents.createTextField(20);
        // -- Now, the panel with the location fields, the name field and
        // labels.
        panel = OrbitComponents.createPanel(new TableLayout(2));
        // -- The display name line
        panel.add(OrbitComponents.createLabel
            (Settings.getLanguage("orbitx.server.logon.server.username.label", "Name :")));
        panel.add(nameField);
        // -- The server locator line. We don't need a tool tip for the label.
        panel.add(OrbitComponents.createLabel
            (Settings.getLanguage("orbitx.server.logon.server.locator.label", "Locator :")));
        panel.add(prefixPanel);
        // -- Title the panel, using "Server" in this language.
        panel.setBorder(OrbitBorders.createTitledBorder
            (Settings.getLanguage("orbitx.server.logon.server.title", "Server")));
    }

    /**
     * Returns the protocols supported by all agent factories.
     * 
     * @return a string array
     */
    private static String[] getProtocols()
    {
        // Protocols are appended in factory order with no duplicate removal. Two factories that
        // support the same protocol therefore put it in the list twice.
        ArrayList<String> list = new ArrayList<String>();
        try
        {
            // If listing the factories throws, the error is logged and the protocols gathered so
            // far are kept. This may leave an empty list and an empty combo box.
            I_AgentFactory[] factories = Network.getAllFactories();
            for(int i = 0; i < factories.length; i++)
            {
                I_AgentFactory factory = factories[i];
                String[] protocols = factory.getSupportedProtocols();
                for(int k = 0; k < protocols.length; k++)
                {
                    list.add(protocols[k]);
                }
            }
        }
        catch(Exception exception)
        {
            Message.printError("ServerPanel", exception,
                "Error while getting protocol list");
        }
        // An empty list gives an empty array. The constructor then shows an empty combo box, and
        // getLocation returns null.
        return list.toArray(new String[0]);
    }

    /**
     * Returns the panel.
     * 
     * @return a component
     */
    final JComponent getPanel()
    {
        return panel;
    }

    /**
     * Gets the URL location of the server straight from the entered data.
     * 
     * @return a string, or null if no protocol or host is given
     */
    final String getLocation()
    {
        // With no selected protocol, which happens when the combo box is empty, no location can be
        // built.
        if(protocolBox.getSelectedItem() == null)
            return null;
        // An empty host gives null. save then keeps any existing "ServerLocation" instead of
        // writing a partial one.
        if(hostField.getText().length() == 0)
            return null;
        // The port is optional. When it is empty, the ":" and port are left out, giving protocol,
        // "://", host and "/agent".
        if(portField.getText().length() == 0)
        {
            return protocolBox.getSelectedItem() + "://"
                + hostField.getText() + "/agent";
        }
        else
        {
            return protocolBox.getSelectedItem() + "://"
                + hostField.getText() + ":" + portField.getText() + "/agent";
        }
    }

    /**
     * Loads the server properties into the dialog elements. The arguments are
     * the properties to load into this panel and a flag for enabling editing
     * states of the components.
     * 
     * @param properties
     *            a properties file
     * @param enabled
     *            true if editing, false otherwise
     */
    final void load(Properties properties, boolean enabled)
    {
        // A missing display name shows as an empty field. It is saved back as an empty string.
        String displayName = properties.getProperty(
            "ServerName");
        if(displayName == null)
            displayName = "";
        nameField.setText(displayName);
        nameField.setEnabled(enabled);

        String URLString = properties.getProperty(
            "ServerLocation");
        // The location is split by Network.parse. Index 0 is used as the protocol, 1 as the host
        // and 2 as the port, and a null result is treated as unparsable.
        String[] parts = URLString == null ? null : Network.parse(URLString);

        // -- No or unparsable location: reset the location fields
        if(parts == null)
        {
            // With no usable location, the first protocol is selected. The guard avoids
            // setSelectedIndex(0) on an empty combo box.
            if(protocolBox.getItemCount() > 0)
                protocolBox.setSelectedIndex(0);
            hostField.setText("");
            portField.setText("");
        }
        else
        {
            // A parsed protocol that is not in the list leaves the combo box selection unchanged,
            // as a non-editable JComboBox ignores unknown items.
            protocolBox.setSelectedItem(parts[0]);
            hostField.setText(parts[1]);
            portField.setText(parts[2]);
        }
        
        protocolBox.setEnabled(enabled);
        hostField.setEnabled(enabled);
        portField.setEnabled(enabled);
    }

    /**
     * Save the current server properties from the dialog elements into the
     * properties specified in the argument.
     * 
     * @param properties
     *            a properties file
     */
    final void save(Properties properties)
    {
        // The location is written only when getLocation can build one. Otherwise the key keeps its
        // previous value.
        String location = getLocation();
        if(location != null)
            properties.setProperty("ServerLocation", 
                location);
        // The display name is always written, even when empty.
        properties.setProperty("ServerName", nameField.getText());
    }

    /**
     * Returns the location of the current server as a String, given the
     * properties.
     * 
     * @param properties
     *            properties from which to retrieve this information
     * @return server location
     */
    public static String getServiceLocation(Properties properties)
    {
        // Uses the same "ServerLocation" key as Login.PROPERTY_SERVERLOCATION. Returns null when
        // the key is missing.
        return properties.getProperty("ServerLocation");
    }
}
