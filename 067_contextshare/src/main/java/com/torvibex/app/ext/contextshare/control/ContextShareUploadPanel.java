/*
 * Drives the whole upload flow on the Swing thread. Connect lists the projects, choosing a project
 * logs in and lists its reality data, and every listing rebuilds the local resources from the
 * upload manager and marks those already present. The action combo switches between upload, where
 * the details show file counts and the upload button is offered, and compare, where selecting a
 * local resource selects its reality data in the tab. Uploads run on a background thread and
 * report back with invokeLater, and updateComponentsEnabled follows each state change.
 */
package com.torvibex.app.ext.contextshare.control;

import com.torvibex.app.ext.contextshare.ContextShareExtension;
import com.torvibex.app.ext.contextshare.model.ListLocalRenderer;
import com.torvibex.app.ext.contextshare.model.LocalResource;
import com.torvibex.app.ext.contextshare.model.LocalResourceComparator;
import com.torvibex.app.ext.contextshare.model.RealityDataRequest;
import com.torvibex.app.ext.contextshare.model.RealityDataResource;
import com.torvibex.app.ext.contextshare.tab.ContextShareUploadResourceTab;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.mapping3d.account.ContextShareLogin;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.cloud_upload.manager.ICloudUploadRefreshListener;
import com.torvibex.orbitx.uif.cloud_upload.manager.UploadResource;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Sidebar panel of the ContextShare upload: connect through the connection client, select a
 * project, compare the local resources with its reality data, or upload a local resource as a
 * new reality data. The reality data of the project are listed in the tab.
 */
public final class ContextShareUploadPanel
implements SideBarAreaListener, ICloudUploadRefreshListener, ActionListener, ItemListener, ListSelectionListener {

	private ContextShareExtension extension;
	private ContextShareUploadResourceTab uploadTab;
	private PluginPanel sidebarPanel;
	private PluginPanel tabPanel;
	private JPanel sidebarContent;
	private ToolAction sidebarAction;
	private ToolAction tabAction;
	private JButton connectButton;
	private JButton uploadButton;
	private JComboBox<ItemHolder> projectCombo;
	private JComboBox<ItemHolder> actionCombo;
	private JList<ItemHolder> localList;
	/**
	 * Rebuilt and sorted by fillLocalResources; the list model holds the same objects.
	 */
	private ArrayList<LocalResource> localResources;
	private JLabel typeValue;
	private JLabel filesValue;
	private JLabel volumeValue;
	private JTextArea feedbackArea;
	/**
	 * Its monitor is handed to the upload thread, which reports each uploaded file to it as a
	 * position.
	 */
	private ToolProgressBar progressBar;
	/**
	 * True once the connection client gave the projects; the login and the request belong to the
	 * selected project.
	 */
	private boolean connected;
	/**
	 * Login of the selected project; it is closed and replaced when another project is selected,
	 * and null when none is selected or the login failed.
	 */
	private ContextShareLogin login;
	/**
	 * Reality data of the login's project; null without a login or when the last listing failed.
	 */
	private RealityDataRequest realityDataRequest;
	/**
	 * True while a background upload runs; it disables the project, action, list and upload
	 * controls and keeps upload manager refreshes from rebuilding the list.
	 */
	private boolean uploading;

	/**
	 * Constructor of {@link ContextShareUploadPanel}
	 * @param extension The extension owning this panel
	 */
	public ContextShareUploadPanel(ContextShareExtension extension) {
		this.extension = extension;
		localResources = new ArrayList<>();
		// Registered before init builds any component, so refreshUploadResources must cope with a
		// null list.
		desktop().getCloudUploadManager().addRefreshListener(this);
	}

	private Workspace workspace() {
		return extension.getApplication().getWorkspace();
	}

	private UIFDesktop desktop() {
		return extension.getApplication().getDesktop();
	}

	/**
	 * Initialize the panel
	 */
	public void init() {
		// The other methods use everything built here, and the listeners are only attached here,
		// so init must run before getPluginPanelSidebar.
		sidebarAction = ToolActionFactory.create("", "contextshare_upload.action.sidebar", "ContextShare Upload", null, null);
		tabAction = ToolActionFactory.create("", "contextshare_upload.action.tab", "ContextShare Reality Data", null, null);
		connectButton = OrbitComponents.createButton(Settings.getLanguage("contextshare_upload.button.connect", "Connect"));
		connectButton.addActionListener(this);
		projectCombo = OrbitComponents.createComboBox();
		projectCombo.addItemListener(this);
		// A DefaultComboBoxModel selects its first element, so upload is the initial action and
		// selectedAction always finds a selected item.
		DefaultComboBoxModel<ItemHolder> actionModel = new DefaultComboBoxModel<>();
		actionModel.addElement(new ItemHolder(ContextShareUploadControl.ACTION_UPLOAD,
			Settings.getLanguage("contextshare_upload.action.upload", "Upload")));
		actionModel.addElement(new ItemHolder(ContextShareUploadControl.ACTION_COMPARE,
			Settings.getLanguage("contextshare_upload.action.compare", "Compare")));
		actionCombo = OrbitComponents.createComboBox(actionModel);
		actionCombo.addItemListener(this);
		localList = OrbitComponents.createList();
		// Single selection: the details, the upload and the tab row all follow one local resource.
		localList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		localList.setCellRenderer(new ListLocalRenderer());
		localList.addListSelectionListener(this);
		typeValue = OrbitComponents.createLabel(" ");
		filesValue = OrbitComponents.createLabel(" ");
		volumeValue = OrbitComponents.createLabel(" ");
		JPanel detailsPanel = OrbitComponents.createPanel(new TableLayout(2, 2));
		detailsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("contextshare_upload.properties.type", "Type") + " : "));
		detailsPanel.add(typeValue);
		detailsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("contextshare_upload.properties.nr_files", "Files") + " : "));
		detailsPanel.add(filesValue);
		detailsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("contextshare_upload.properties.volume", "Volume") + " : "));
		detailsPanel.add(volumeValue);
		uploadButton = OrbitComponents.createButton(Settings.getLanguage("contextshare_upload.button.upload", "Upload"));
		uploadButton.addActionListener(this);
		feedbackArea = OrbitComponents.createTextArea();
		feedbackArea.setEditable(false);
		progressBar = new ToolProgressBar();

		JPanel connectSidebar = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
		JPanel connectButtonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		connectButtonPanel.add(connectButton);
		connectSidebar.add(connectButtonPanel, VerticalLayout.place(0, true));
		connectSidebar.add(projectCombo, VerticalLayout.place(5, true));
		JPanel actionSidebar = OrbitLookAndFeel.createSideBarPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		actionSidebar.add(actionCombo);
		JPanel localSidebar = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
		localSidebar.add(OrbitComponents.createScrollPane(localList), VerticalLayout.place(0, true));
		localSidebar.add(detailsPanel, VerticalLayout.place(5));
		JPanel uploadSidebar = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
		JPanel uploadButtonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		uploadButtonPanel.add(uploadButton);
		uploadSidebar.add(uploadButtonPanel, VerticalLayout.place(0, true));
		uploadSidebar.add(progressBar.getComponent(), VerticalLayout.place(5, true));
		uploadSidebar.add(feedbackArea, VerticalLayout.place(5, true));
		sidebarContent = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
		sidebarContent.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("contextshare_upload.label.project", "Project"),
			new JComponent[] { connectSidebar }), VerticalLayout.place(0, true));
		sidebarContent.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("contextshare_upload.label.action", "Action"),
			new JComponent[] { actionSidebar }), VerticalLayout.place(2, true));
		sidebarContent.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("contextshare_upload.label.resource_local", "Local Resources"),
			new JComponent[] { localSidebar }), VerticalLayout.place(2, true));
		sidebarContent.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("contextshare_upload.label.upload", "Upload"),
			new JComponent[] { uploadSidebar }), VerticalLayout.place(2, true));

		uploadTab = new ContextShareUploadResourceTab(this);
		tabPanel = new PluginPanel(extension, uploadTab.getMainComponent()).copyFromAction(tabAction)
			.setShortLabel(Settings.getLanguage("contextshare_upload.tab.title", "ContextShare Reality Data"));
		tabPanel.setInternName("contextshare_upload_tab");
		// From here on the panel hears which sidebar panel becomes visible and adds or removes the
		// tab.
		workspace().getSidebarArea().addListener(this);
		uploadTab.setDisplayLabel(false, null);
		// Called last, once every component it touches exists; before connecting, the project
		// combo and the upload button are disabled.
		updateComponentsEnabled();
	}

	/**
	 * @return The sidebar panel
	 */
	public PluginPanel getPluginPanelSidebar() {
		// Built once from the content init made; later calls return the same instance, which
		// changedVisiblePanel compares by identity.
		if (sidebarPanel == null) {
			sidebarPanel = new PluginPanel(extension, sidebarContent).copyFromAction(sidebarAction)
				.setShortLabel(Settings.getLanguage("contextshare_upload.sidebar.title", "ContextShare Upload"));
			sidebarPanel.setInternName("contextshare_upload");
		}
		return sidebarPanel;
	}

	/**
	 * @return The reality data of the selected project, or null.
	 */
	public RealityDataRequest getRealityDataRequest() {
		return realityDataRequest;
	}

	private String selectedAction() {
		// Every action item holds one of the ACTION_ strings.
		return (String) ((ItemHolder) actionCombo.getSelectedItem()).getObject();
	}

	private LocalResource selectedLocalResource() {
		ItemHolder ih = localList.getSelectedValue();
		return (ih == null) ? null : (LocalResource) ih.getObject();
	}

	private void updateComponentsEnabled() {
		// The connect button stays disabled once connected.
		connectButton.setEnabled(!connected);
		projectCombo.setEnabled(connected && !uploading);
		actionCombo.setEnabled(!uploading);
		localList.setEnabled(!uploading);
		// Upload needs a login, no running upload, a selected local resource and the upload
		// action.
		uploadButton.setEnabled((login != null) && !uploading && (selectedLocalResource() != null)
			&& !ContextShareUploadControl.isCompareAction(selectedAction()));
	}

	/**
	 * Connects to ContextShare through the connection client and lists its projects.
	 */
	public void doConnect() {
		try {
			List<ItemHolder> projects = ContextShareLogin.getProjects();
			DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<>();
			// The first item holds no project id; choosing it logs out and clears the reality
			// data.
			model.addElement(new ItemHolder(null, Settings.getLanguage("contextshare_upload.label.select_project", "Select a project")));
			for (ItemHolder project : projects) model.addElement(project);
			// Set only after the projects were read, so a failed connect leaves the connect button
			// enabled for another try.
			connected = true;
			feedbackArea.setText("");
			projectCombo.setModel(model);
		} catch (Throwable ex) {
			// The connection client is a component of Windows; without it there is no connection.
			Message.printError("ContextShareUploadPanel", ex, "Error while connecting to ContextShare");
			connected = false;
			feedbackArea.setText(Settings.getLanguage("contextshare_upload.feedback.connect.nok", "Can't connect to ContextShare."));
		}
		uploadTab.setDisplayLabel(connected, null);
		updateComponentsEnabled();
	}

	/**
	 * Logs in to the selected project and lists its reality data.
	 */
	private void selectProject() {
		// The previous login is closed before a new one is made, also when the first item without
		// a project is chosen.
		if (login != null) login.close();
		login = null;
		realityDataRequest = null;
		ItemHolder project = (ItemHolder) projectCombo.getSelectedItem();
		String projectId = (project == null) ? null : (String) project.getObject();
		if (projectId != null) {
			try {
				login = ContextShareUploadControl.login(projectId);
			} catch (Throwable ex) {
				Message.printError("ContextShareUploadPanel", ex, "Error while logging in to project '" + projectId + "'");
				feedbackArea.setText(Settings.getLanguage("contextshare_upload.feedback.login.nok", "Can't open the project."));
			}
		}
		// The tab shows the project id only when the login succeeded.
		uploadTab.setDisplayLabel(connected, (login == null) ? null : projectId);
		refreshListRealityDataResources();
	}

	/**
	 * Lists the reality data of the project again, then the tab and the local resources.
	 */
	public void refreshListRealityDataResources() {
		// Reset first, so a failed listing leaves null rather than the previous project's reality
		// data.
		realityDataRequest = null;
		if (login != null) {
			try {
				realityDataRequest = ContextShareUploadControl.getRealityDataRequest(login);
			} catch (Exception ex) {
				Message.printError("ContextShareUploadPanel", ex, "Error while listing the reality data");
				feedbackArea.setText(Settings.getLanguage("contextshare_upload.feedback.list.nok", "The reality data couldn't be listed."));
			}
		}
		uploadTab.refreshTab();
		// The local resources are rebuilt after every listing, since their uploaded marks depend
		// on it.
		fillLocalResources();
	}

	/**
	 * Lists the local resources (the references the upload manager offers); those of which the
	 * project has a reality data with the same data type and main file are marked as uploaded.
	 */
	private void fillLocalResources() {
		localResources.clear();
		UploadResource[] uploadResources = desktop().getCloudUploadManager().getUploadResources("Reference", false);
		// Without reality data every local resource stays unmarked.
		Resource[] resources = (realityDataRequest == null) ? new Resource[0] : realityDataRequest.getResources();
		for (UploadResource upload : uploadResources) {
			LocalResource local = new LocalResource("Reference", upload.getUploadUsername(), upload.getUploadFile(), upload.getDefaultContentType(), false);
			local.setResourceInfo(ContextShareUploadControl.ACTION_COMPARE);
			for (Resource resource : resources) {
				// A match replaces the unmarked resource with a marked one; break keeps the first
				// match.
				if (local.sameFile(new RealityDataResource(resource))) {
					local = new LocalResource("Reference", upload.getUploadUsername(), upload.getUploadFile(), upload.getDefaultContentType(), true);
					local.setResourceInfo(ContextShareUploadControl.ACTION_COMPARE);
					break;
				}
			}
			localResources.add(local);
		}
		Collections.sort(localResources, new LocalResourceComparator());
		DefaultListModel<ItemHolder> model = new DefaultListModel<ItemHolder>();
		for (LocalResource local : localResources) model.addElement(new ItemHolder(local, local.getResourceName()));
		// Setting a new model drops the list selection, so the details are cleared below.
		localList.setModel(model);
		showDetails(null);
	}

	private void showDetails(LocalResource local) {
		// The resource info follows the current action before its description is read.
		if (local != null) local.setResourceInfo(selectedAction());
		typeValue.setText((local == null) ? " " : local.getDescription());
		// The file count and volume are shown only for the upload action; compare leaves them
		// blank.
		boolean counted = (local != null) && !ContextShareUploadControl.isCompareAction(selectedAction());
		filesValue.setText(counted ? "" + local.getNumberOfFiles() : " ");
		volumeValue.setText(counted ? CloudUploadManager.getFileSizeRepresentation(local.getNumberOfBytes()) : " ");
		updateComponentsEnabled();
	}

	/**
	 * Selects in the sidebar the local resource of the reality data selected in the tab.
	 * @param resourceId
	 */
	public void setSidebarIfSelectInTab(String resourceId) {
		Resource resource = (realityDataRequest == null) ? null : realityDataRequest.findResource(resourceId);
		// Nothing changes when the id is unknown or no reality data are listed.
		if (resource == null) return;
		RealityDataResource realityData = new RealityDataResource(resource);
		for (int i = 0; i < localList.getModel().getSize(); i++) {
			LocalResource local = (LocalResource) localList.getModel().getElementAt(i).getObject();
			if (local.sameFile(realityData)) {
				// Selecting fires valueChanged, which updates the details and, in compare mode,
				// selects the tab row again.
				localList.setSelectedIndex(i);
				return;
			}
		}
		// No local resource has that file, so the sidebar selection is cleared.
		localList.clearSelection();
	}

	/**
	 * The container url (with shared access signature) of a reality data of the project.
	 * @param resourceId
	 * @param write
	 * @return
	 */
	public String getSAS_URL(String resourceId, boolean write) {
		return (login == null) ? null : ContextShareUploadControl.getSasUrl(login, resourceId, write);
	}

	/**
	 * Uploads the selected local resource as a new reality data, in the background.
	 */
	private void startUpload() {
		final LocalResource local = selectedLocalResource();
		// The resource and the login are captured now, so the thread works with what was selected
		// at the click.
		final ContextShareLogin uploadLogin = login;
		// Set before the thread starts, so the controls are disabled and refreshes are skipped
		// during the upload.
		uploading = true;
		feedbackArea.setText(Settings.getLanguage("contextshare_upload.feedback.upload.busy", "Resource upload ongoing."));
		updateComponentsEnabled();
		new Thread(() -> {
			Resource uploaded = null;
			try {
				uploaded = ContextShareUploadControl.uploadResource(uploadLogin, local, progressBar.getMonitor());
			} catch (Exception ex) {
				Message.printError("ContextShareUploadPanel", ex, "Error while uploading '" + local.getUploadPath() + "'");
				// Ends the monitor's task on failure, since uploadResource only finishes it after
				// the last file.
				progressBar.getMonitor().finishTask();
			}
			final Resource resource = uploaded;
			// Swing components are touched only on the event thread, so the result is posted
			// there.
			SwingUtilities.invokeLater(() -> {
				// Cleared before the refresh, so the showDetails at the end of fillLocalResources
				// enables the controls again.
				uploading = false;
				feedbackArea.setText((resource != null)
					? Settings.getLanguage("contextshare_upload.feedback.upload.done", "Resource uploaded.")
					: Settings.getLanguage("contextshare_upload.feedback.upload.failed", "Error during resource uploading."));
				refreshListRealityDataResources();
				// The new resource's id2 selects its row in the tab after the refresh has listed
				// it.
				if (resource != null) uploadTab.selectRow(resource.id2);
			});
		}, "ContextShareUpload").start();
	}

	@Override
	public void refreshUploadResources() {
		// Called by the upload manager, possibly before init
		if (localList != null && !uploading) fillLocalResources();
	}

	@Override
	public void changedVisiblePanel(SideBarArea sidebarArea, PluginPanel panel, boolean visible) {
		// The reality data tab is there while this sidebar panel is
		if (panel == sidebarPanel) {
			workspace().getTabArea().addPanel(tabPanel);
			workspace().getTabArea().showPanel(tabPanel);
		} else {
			workspace().getTabArea().removePanel(tabPanel);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (connectButton == evt.getSource()) {
			doConnect();
		} else if (uploadButton == evt.getSource()) {
			startUpload();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		// A selection change fires DESELECTED for the old item and SELECTED for the new one; only
		// the latter is handled, so selectProject runs once.
		if (evt.getStateChange() != ItemEvent.SELECTED) return;
		if (projectCombo == evt.getSource()) {
			selectProject();
		} else if (actionCombo == evt.getSource()) {
			// A new action changes the resource info and whether counts are shown.
			showDetails(selectedLocalResource());
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Intermediate events, such as those of a drag, are skipped.
		if (event.getValueIsAdjusting()) return;
		LocalResource local = selectedLocalResource();
		// The details follow every settled selection, including a cleared one.
		showDetails(local);
		if (local != null && ContextShareUploadControl.isCompareAction(selectedAction())) {
			// Show the reality data of the same file in the tab
			String id = null;
			for (Resource resource : (realityDataRequest == null) ? new Resource[0] : realityDataRequest.getResources()) {
				// There is no break, so the last matching reality data wins; with none, id stays
				// null.
				if (local.sameFile(new RealityDataResource(resource))) id = resource.id2;
			}
			// selectRow gets null when nothing matched.
			uploadTab.selectRow(id);
		}
	}

}
