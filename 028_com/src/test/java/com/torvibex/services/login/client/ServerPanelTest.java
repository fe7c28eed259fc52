/*
 * Builds the login dialog's server panel without a window. It walks the panel's component tree,
 * collecting the texts it offers, and checks that every protocol of every network agent factory is
 * among them. For each protocol it also loads a server location with that protocol and expects the
 * panel to return the same location.
 */
package com.torvibex.services.login.client;

import com.torvibex.tool.network.I_AgentFactory;
import com.torvibex.tool.network.Network;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server panel of the login dialog offers the protocols of the network agent factories (the
 * panel is built as LoginDialog builds it, without showing a window).
 */
class ServerPanelTest {

	@Test
	void listsTheNetworkProtocols() {
		ServerPanel serverPanel = new ServerPanel();
		List<String> shown = new ArrayList<String>();
		// Gathers every combo box item and read-only text field text of the panel, at any depth.
		collect(serverPanel.getPanel(), shown);
		for (I_AgentFactory factory : Network.getAllFactories())
			for (String protocol : factory.getSupportedProtocols()) {
				assertTrue(shown.contains(protocol), protocol + " in " + shown);
				Properties properties = new Properties();
				// The host, port and path are fixed; only the protocol changes, so a mismatch
				// points at protocol handling.
				properties.setProperty("ServerLocation", protocol + "://server.example:1100/agent");
				serverPanel.load(properties, true);
				assertEquals(protocol + "://server.example:1100/agent", serverPanel.getLocation());
			}
	}

	/**
	 * Recurses through every Container, and a JComboBox is one too, so its inner components are
	 * visited as well.
	 */
	private static void collect(Component component, List<String> shown) {
		if (component instanceof JComboBox)
			for (int i = 0; i < ((JComboBox<?>)component).getItemCount(); i++)
				shown.add(String.valueOf(((JComboBox<?>)component).getItemAt(i)));
		else if (component instanceof JTextField && !((JTextField)component).isEditable())
			shown.add(((JTextField)component).getText());
		if (component instanceof Container)
			for (Component child : ((Container)component).getComponents())
				collect(child, shown);
	}
}
