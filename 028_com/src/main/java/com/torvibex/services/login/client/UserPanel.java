package com.torvibex.services.login.client;

import com.torvibex.services.workspace.request.ListWorkspacesReply;
import com.torvibex.services.workspace.request.ListWorkspacesRequest;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 
 * Creates the user panel (username, password, workspace)
 *
 */
final class UserPanel implements FocusListener, ItemListener{

	/** The server panel that holds this panel */
	private ServerPanel serverPanel;


	/** The user name text field */
	private JTextField userNameField;

	/** The password field */
	private JPasswordField passwordField;

	/** The workspace combo box */
	private JComboBox<ItemHolder> workspaceComboBox;

	/** Check box to login as guest */
	private JCheckBox guestCheckBox;

	/** The main panel */
	private JPanel mainPanel;

	/** True if the user panel is editable */
	private boolean editable;

	/**
	 * Constructor
	 */
	UserPanel(final ServerPanel serverPanel){
		
		this.serverPanel = serverPanel;
		
		userNameField = OrbitComponents.createTextField(15);
		userNameField.addFocusListener(this);
		passwordField = OrbitComponents.createPasswordField(15);
		workspaceComboBox = OrbitComponents.createComboBox();

		guestCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("orbitx.server.logon.user.guest.name", "Guest Login"));
		guestCheckBox.setToolTipText(Settings.getLanguage("orbitx.server.logon.user.guest.tooltip", ""));
		guestCheckBox.addItemListener(this);

		final JPanel upper = OrbitComponents.createPanel(new TableLayout(2));
		upper.add(OrbitComponents.createLabel(Settings.getLanguage("orbitx.server.logon.user.name.label","Name :")));
		upper.add(userNameField);
		upper.add(OrbitComponents.createLabel(Settings.getLanguage("orbitx.server.logon.user.password.label","Password :")));
		upper.add(passwordField);
		upper.add(OrbitComponents.createLabel(Settings.getLanguage("orbitx.server.logon.user.workspace.label","Workspace :")));
		upper.add(workspaceComboBox);

		mainPanel = OrbitComponents.createPanel(new VerticalLayout());
		mainPanel.add(upper);
		mainPanel.add(guestCheckBox);

		mainPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage(
				"orbitx.server.logon.user.title", "User")
				));
	}

	
	/**
	 * Get the main panel of this class
	 *
	 * @return the main panel
	 */
	final JComponent getPanel(){
		return mainPanel;
	}


	/**
	 * Get all available workspace for a specified user.
	 * @param location
	 * @param userName
	 * @return A list of workspace, or null if any error occurs
	 */
	private static ItemHolder[] fetchWorkspaces(final String location, final String userName){
		try{
			I_Service workspaceService = Network.openService(location, "WorkspaceService");
			if (workspaceService == null){
				return null;
			}

			ListWorkspacesRequest aRequest = new ListWorkspacesRequest(userName);
			ListWorkspacesReply aResult = (ListWorkspacesReply)workspaceService.process(aRequest);
			workspaceService.close();

			String names[] = aResult.getWorkspaceNames();
			if (names == null){
				return null;
			}
			String displayNames[] = aResult.getWorkspaceDisplayNames();
			if (displayNames == null){
				return null;
			}

			ItemHolder[] holders = new ItemHolder[names.length];
			for (int i = 0; i < holders.length; i++) {
				holders[i] = new ItemHolder(names[i], displayNames[i]);
			}

			return holders;

		}catch(Exception e){
			Message.printError("UserPanel", e, "Error while getting workspaces for user '" + userName + "'");
			return null;
		}
	}




	/**
	 * Load server settings and fill the panel with them
	 *
	 * Warning : do not edit the properties object
	 *
	 * @param settings
	 * @param editable
	 */
	final void loadSettings(final Properties settings, final boolean editable){

		String userName = settings.getProperty("UserName");
		if (userName == null){
			userName = "";
		}
		userNameField.setText(userName);
		userNameField.setEnabled(editable);

		String password = settings.getProperty("Password");
		if (password == null){
			password = "";
		}
		passwordField.setText(password);
		passwordField.setEnabled(editable);
		
		String groupName = settings.getProperty("GroupName", "");
		if(groupName.length()>0){
		}
		
		// Get workspace(s) available for this user 
		String workspaceName = settings.getProperty("WorkspaceName");
		this.refreshWorkspaces();

		// Get last selected workspace 
		int index;
		if ((index = Components.findItemHolder(workspaceComboBox.getModel(), false, workspaceName)) >= 0){
			workspaceComboBox.setSelectedIndex(index);
		}
		workspaceComboBox.setEnabled(editable);

		guestCheckBox.setSelected(settings.getProperty("Guest", "false").equalsIgnoreCase("true"));
		guestCheckBox.setEnabled(editable);

		this.editable = editable;
	}



	/**
	 * Save settings to the specified properties object
	 *
	 * @param settings
	 */
	final void saveSettings(final Properties settings){
		settings.setProperty("UserName", userNameField.getText());
		settings.setProperty("Password", new String(passwordField.getPassword()));

		ItemHolder aHolder = (ItemHolder)workspaceComboBox.getSelectedItem();
		String workspaceName = null;
		if (aHolder != null){
			workspaceName = (String)aHolder.getObject();
		}
		// Properties does not accept null values
		if (workspaceName != null){
			settings.setProperty("WorkspaceName", workspaceName);
		}
		else {
			settings.remove("WorkspaceName");
		}
		settings.setProperty("Guest", "" + guestCheckBox.isSelected());
	}



	@Override
	public final void itemStateChanged(final ItemEvent event) {

		final boolean v = !guestCheckBox.isSelected() && editable;
		userNameField.setEnabled(v);
		passwordField.setEnabled(v);
		workspaceComboBox.setEnabled(v);
	}




	/**
	 * Refresh the workspace list for the specified username
	 */
	private void refreshWorkspaces(){
		
		String userName = userNameField.getText();
		workspaceComboBox.setModel(new DefaultComboBoxModel<ItemHolder>());
		if (userName.length() == 0){
			return;
		}
		
		final ItemHolder[] holders = fetchWorkspaces(serverPanel.getLocation(), userName);
		if (holders == null){
			return;
		}
		workspaceComboBox.setModel(new DefaultComboBoxModel<>(holders));
	}





	@Override
	public final void focusGained(final FocusEvent event) {}


	@Override
	public final void focusLost(final FocusEvent event) {
		if (event.getSource() == userNameField){
			this.refreshWorkspaces();
		}
	}


}
