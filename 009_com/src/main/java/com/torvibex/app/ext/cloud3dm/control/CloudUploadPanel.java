/*
 * Builds and drives a sidebar for signing in to a mapping cloud account and choosing an action
 * (new upload, update, download or delete), a resource type, and cloud or local resources, then
 * turns that choice into a job file that is either started at once or saved as a delegated
 * "CloudJob" task. A successful sign-in stores a Mapping3DRequest in mappingRequest, and almost
 * every fill, refresh and prepare method checks hasMappingData() first, so signing out empties the
 * lists and disables the dependent controls. Enabled state is kept in boolean flags that
 * updateComponentsEnabled applies, while updateBusyState disables everything whenever a job or a
 * file verification is running. The action selected in actionCombo decides which lists are filled,
 * which panels are visible and which prepare method writes the job file held in pendingResource.
 * init() creates every component, so it must run after the constructor and before any other method
 * that touches the UI.
 */
package com.torvibex.app.ext.cloud3dm.control;

import com.torvibex.app.ext.cloud3dm.Cloud3DMExtension;
import com.torvibex.app.ext.cloud3dm.model.CloudResource;
import com.torvibex.app.ext.cloud3dm.model.CloudResourceComparator;
import com.torvibex.app.ext.cloud3dm.model.ListCloudRenderer;
import com.torvibex.app.ext.cloud3dm.model.ListLocalRenderer;
import com.torvibex.app.ext.cloud3dm.model.LocalResource;
import com.torvibex.app.ext.cloud3dm.model.LocalResourceComparator;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DRequest;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DResource;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DSymbol;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DUser;
import com.torvibex.app.ext.cloud3dm.tab.CloudUploadTab;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.cloud_upload.manager.ICloudUploadRefreshListener;
import com.torvibex.orbitx.uif.cloud_upload.manager.UploadResource;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.setting.StringEncoder;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.border.RoundLineBorder;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Sidebar panel for selection of uploading/downloading mapping resources
 */
public final class CloudUploadPanel 
implements SideBarAreaListener, ICloudUploadRefreshListener, IDelegateJobListener, ITaskListener,
ToolAction.Listener, DropTextField.TargetListener, ActionListener, ItemListener, KeyListener, MouseListener, ListSelectionListener {
        private Cloud3DMExtension extension; //Main class
		private CloudUploadTab uploadTab; //Tab showing the cloud resources
		/**
		 * Runs the file verification started when a local resource is selected; while its verify()
		 * flag is true the panel counts as busy and verifyPanel shows a progress bar instead of
		 * the name field.
		 */
		private VerifyResourceFiles verifier;
		/**
		 * Created lazily by getPluginPanelSidebar; changedVisiblePanel compares against it by
		 * identity, so the same instance must be reused.
		 */
		private PluginPanel sidebarPanel;
		/**
		 * Wraps the CloudUploadTab component; it is added to the tab area when this sidebar
		 * panel's visibility changes and removed when another panel's does.
		 */
		private PluginPanel tabPanel;
        private JPanel sidebarContent;
        /**
         * Directory from CloudUploadControl.createUserDataPath, passed to every read and write of
         * the login file and the job configuration files.
         */
        private File userDataPath;
		private ToolAction sidebarAction;
		private ToolAction tabAction;
		private ToolAction browseAction;
        private JTextField emailField;
        private JTextField passwordField;
        private JTextField cloudSearchField;
        private JTextField localSearchField;
    	/**
    	 * Name used when registering a new resource or renaming an updated one; editable for new
    	 * and update selections and read-only for delete and download.
    	 */
    	private JTextField resourceNameField;
    	/**
    	 * Not editable by typing; it is filled only through the browse action or a drop, both of
    	 * which accept existing directories only.
    	 */
    	private JTextField downloadDirField;
    	private JComboBox<ItemHolder> dataCenterCombo;
    	private JComboBox<ItemHolder> actionCombo;
    	private JRadioButton referenceRadio;
    	private JRadioButton mappingRunRadio;
    	private JList<ItemHolder> cloudList;
		/**
		 * Full sorted list for the current action and type; cloudList shows only the entries from
		 * it that pass the search filter.
		 */
		private ArrayList<CloudResource> cloudResources;
    	private JList<ItemHolder> localList;
		/**
		 * Full sorted list of local candidates; localList shows only the filtered subset built by
		 * doLocalSearch.
		 */
		private ArrayList<LocalResource> localResources;
        private JTextArea loginFeedbackArea;
    	private JTextArea jobFeedbackArea;
    	private JLabel emailLabel;
    	private JLabel passwordLabel;
    	private JLabel welcomeLabel;
    	private JLabel userNameLabel;
    	private JLabel loginStatusLabel;
    	private JLabel environmentLabel;
    	private JLabel accountInfoLabel;
    	private JLabel typeLabel;
    	private JLabel filesLabel;
    	private JLabel volumeLabel;
    	private JLabel datacenterLabel;
    	private JLabel resourceTypeValue;
    	private JLabel resourceFilesValue;
    	private JLabel resourceBytesValue;
    	private JLabel storageSpaceValue;
    	private JLabel acceptLabel;
    	private JLabel overwriteWarningLabel;
    	private JButton signInButton;
    	private JButton openLocationButton;
    	private JButton openConsoleButton;
    	private JCheckBox acceptCheckBox;
    	private JCheckBox modelCheckBox;
    	private JCheckBox overwriteCheckBox;
		/**
		 * Its monitor is handed to ProcessJob and the delegate job panel; the finished, cancelled
		 * and failed callbacks finish and reset it.
		 */
		private ToolProgressBar cloudProgressBar;
		/**
		 * Holds a single indeterminate task created in init; it is only shown, never advanced,
		 * while files are verified.
		 */
		private ToolProgressBar verifyProgressBar;
		private ProcessJob processJob;
		private JPanel signInContentPanel;
		private JPanel signInPanel; 
		private JPanel actionPanel;
		private JPanel dataCenterPanel; 
		private JPanel resourceTypePanel; 
		private JPanel cloudResourcesPanel; 
		private JPanel localResourcesPanel; 
		private JPanel resourceDetailsPanel;
		private JPanel targetDirPanel;
		private JPanel uploadPanel;
		private JPanel openLocationPanel;
		private JPanel verifyPanel;
		/**
		 * These flags record what sign-in and selection allow; updateComponentsEnabled reapplies
		 * them on every call, so change the flag and call it rather than enabling a component
		 * directly, or the next call undoes the change.
		 */
		private boolean actionEnabled;
		private boolean dataCenterEnabled;
		private boolean resourceTypesEnabled;
		private boolean cloudListEnabled;
		private boolean localListEnabled;
		/**
		 * True only when the selection is complete for the current action; an update needs both a
		 * cloud and a local resource selected.
		 */
		private boolean resourceSelected;
		/**
		 * Set only by updateReadyState; combined with the accept checkbox it decides whether the
		 * task manager's job controls are enabled.
		 */
		private boolean jobReady; 
		/**
		 * Non-null exactly while signed in; hasMappingData tests this field.
		 */
		private Mapping3DRequest mappingRequest;
		/**
		 * Resource whose job file was just written by a register or prepare method; it is cleared
		 * at the start of each of those, on every list selection and in refreshAll, and delegateTo
		 * and startPreparedJob refuse to run without it.
		 */
		private Mapping3DResource pendingResource;
		/**
		 * Raised by selectAction around a programmatic combo change so itemStateChanged does not
		 * trigger refreshAll in the middle of another update.
		 */
		private boolean ignoreItemEvents;
		
		/**
         * Constructor of {@link CloudUploadPanel}
         * @param extension The extension owning this panel
         */
        public CloudUploadPanel(Cloud3DMExtension extension) {
            this.extension = extension;           
        	cloudResources = new ArrayList<>();
        	localResources = new ArrayList<>();
    		// Registering here, before init, means refreshUploadResources can be called while
    		// components are still null; that method guards by checking processJob, verifier and
    		// sidebarContent first.
    		CloudUploadManager cum = desktop().getCloudUploadManager();
        	cum.addRefreshListener(this);
        	verifier = new VerifyResourceFiles(this);
			// The environment name defaults to "live" and is lower-cased; after sign-in any other
			// environment is shown upper-cased in red.
			CloudUploadControl.setEnvironment(Settings.get(
					"3dmappingcloud.upload.environment", "live").toLowerCase());             
        }

          
        private Workspace workspace() {
            return extension.getApplication().getWorkspace();
        } 
            
        private UIFDesktop desktop() {
            return (extension.getApplication().getDesktop());
        } 

        /**
		 * Initialize the panel
		 */	
        public void init() {
        	// Must come before the login file is read further down, which needs this path.
        	userDataPath = CloudUploadControl.createUserDataPath();
			sidebarAction = ToolActionFactory.create("", "cloud_upload.action.sidebar", "3D Mapping Cloud Upload", null, null);
			tabAction = ToolActionFactory.create("", "cloud_upload.action.tab", "3D Mapping Cloud Upload", null, null);
			// Registers this panel as listener, so the browse button ends up in
			// actionPerformed(ToolAction).
			browseAction = ToolActionFactory.create("", "uif.browse", "", "", this);
			emailLabel = OrbitComponents.createLabel(
					Settings.getLanguage("cloud_upload.label.email", "Business Email Address")+" : ");
       		passwordLabel = OrbitComponents.createLabel(
       				Settings.getLanguage("cloud_upload.label.password", "Password")+" : ");
        	welcomeLabel = OrbitComponents.createLabel(Settings.getLanguage("cloud_upload.label.welcome", "Welcome"));
        	userNameLabel = OrbitComponents.createLabel(" ");
        	loginFeedbackArea = OrbitComponents.createTextArea();
        	loginFeedbackArea.setEditable(false);
        	loginStatusLabel = OrbitComponents.createLabel(" ");
        	environmentLabel = OrbitComponents.createLabel("");
	    	// The environment label is bold red so a non-live environment stands out next to the
	    	// login status.
	    	Font font = environmentLabel.getFont();
	    	font = font.deriveFont(Font.BOLD);
	    	environmentLabel.setFont(font);
	    	environmentLabel.setForeground(Color.RED);
        	accountInfoLabel = OrbitComponents.createLabel(" ");
        	signInButton = OrbitComponents.createButton(Settings.getLanguage("cloud_upload.button.sign_in", "Sign In"));
        	signInButton.addActionListener(this);
        	openLocationButton = ManageProjectUtils.getOpenFileLocationButton(this);
        	Components.setPreferredHeight(openLocationButton, 18);
        	openConsoleButton = OrbitComponents.createButton(Settings.getLanguage("cloud_upload.button.open_console", "Open Console"));
        	openConsoleButton.addActionListener(this);
        	emailField = OrbitComponents.createTextField();
        	OrbitLookAndFeel.setFixedWideWidth(emailField);
            // keyReleased clears the password whenever the email field is edited.
            emailField.addKeyListener(this);
        	passwordField = OrbitComponents.createPasswordField(0);
        	OrbitLookAndFeel.setFixedWideWidth(passwordField);
            cloudProgressBar = new ToolProgressBar();
            verifyProgressBar = new ToolProgressBar();
            // The verify bar only ever shows this indeterminate task; it is swapped into
            // verifyPanel while verifying.
            verifyProgressBar.getMonitor().newIndeterminateTask(
        			Settings.getLanguage("cloud_upload.progress.verify", "Verifying resource files"));
            // Registers getLabel, processTask and removeTask as handlers for tasks; each ignores
            // task types other than "CloudJob".
            desktop().getTaskManager().addTaskListener(this);
        	// The ids "new", "update", "download" and "delete" are what selectAction matches and
        	// what the CloudUploadControl action tests receive; the first entry is selected by
        	// default, so selectedAction never sees an empty combo after init.
        	DefaultComboBoxModel<ItemHolder> actionModel = new DefaultComboBoxModel<>();        	
        	actionModel.addElement(new ItemHolder("new", 
        			Settings.getLanguage("cloud_upload.action.new", "New Upload")));
        	actionModel.addElement(new ItemHolder("update",
        			Settings.getLanguage("cloud_upload.action.update", "Update")));
        	actionModel.addElement(new ItemHolder("download",
        			Settings.getLanguage("cloud_upload.action.download", "Download")));
        	actionModel.addElement(new ItemHolder("delete",
        			Settings.getLanguage("cloud_upload.action.delete", "Delete")));
        	actionCombo = OrbitComponents.createComboBox(actionModel);
        	actionCombo.addItemListener(this);
        	referenceRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
        			"cloud_upload.radiobutton.reference", "Reference Resources"));
        	referenceRadio.addActionListener(this);
        	mappingRunRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
        			"cloud_upload.radiobutton.run", "Mapping Runs"));
        	mappingRunRadio.addActionListener(this);
			// The group makes the two type radios mutually exclusive.
			ButtonGroup group = new ButtonGroup();
			group.add(referenceRadio);
			group.add(mappingRunRadio);
			modelCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
					"cloud_upload.checkbox.models", "3D Models"));
			// Indented to sit under the reference radio; updateComponentsEnabled enables it only
			// while reference resources are selected.
			modelCheckBox.setBorder(new EmptyBorder(0, 15, 0, 0));
			modelCheckBox.addActionListener(this);
			jobFeedbackArea = OrbitComponents.createTextArea();
			jobFeedbackArea.setEditable(false);
        	typeLabel = OrbitComponents.createLabel(Settings.getLanguage("cloud_upload.properties.type", "Type")+" : ");
        	filesLabel = OrbitComponents.createLabel(Settings.getLanguage("cloud_upload.properties.nr_files", "Files")+" : ");
        	volumeLabel = OrbitComponents.createLabel(Settings.getLanguage("cloud_upload.properties.volume", "Volume")+" : ");
        	datacenterLabel = OrbitComponents.createLabel(Settings.getLanguage("cloud_upload.properties.datacenter", "Datacenter")+" : ");
        	resourceTypeValue = OrbitComponents.createLabel(" ");
        	resourceFilesValue = OrbitComponents.createLabel(" ");
        	resourceBytesValue = OrbitComponents.createLabel(" ");
        	storageSpaceValue = OrbitComponents.createLabel(" ");
			cloudList = OrbitComponents.createList();
			cloudList.addListSelectionListener(this);
			// Single selection lets selectedCloudResource rely on getSelectedValue returning the
			// one chosen item.
			cloudList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			cloudList.setCellRenderer(new ListCloudRenderer());
			JScrollPane cloudScroll = OrbitComponents.createScrollPane(cloudList);
        	Components.setPreferredHeight(cloudScroll, 120);
            cloudSearchField = OrbitComponents.createSearchTextField(0);
            OrbitLookAndFeel.setFixedWideWidth(cloudSearchField);
            cloudSearchField.addKeyListener(new CloudSearchKeyAdapter(this));
            localList = OrbitComponents.createList();
			localList.addListSelectionListener(this);
			localList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			localList.setCellRenderer(new ListLocalRenderer());
			JScrollPane localScroll = OrbitComponents.createScrollPane(localList);
        	Components.setPreferredHeight(localScroll, 120);
            localSearchField = OrbitComponents.createSearchTextField(0);
            OrbitLookAndFeel.setFixedWideWidth(localSearchField);
            localSearchField.addKeyListener(new LocalSearchKeyAdapter(this));
        	resourceNameField = OrbitComponents.createTextField();
            OrbitLookAndFeel.setFixedWideWidth(resourceNameField);
        	downloadDirField = OrbitComponents.createTextFieldNotEditable();
            // The drop handler is this panel's dropText, which only accepts existing directories.
            new DropTextField(downloadDirField, this);
            overwriteCheckBox = ManageProjectUtils.getCheckBoxOverwriteExisting(this);
        	// Checked by default, so a download is ready without the existing-file check until the
        	// user unchecks it.
        	overwriteCheckBox.setSelected(true);
	        overwriteWarningLabel = ManageProjectUtils.getRedDotLabelOverwriteExisting();
	        JPanel warningPanel = OrbitComponents.createPanel(new HorizontalLayout());
	        warningPanel.add(overwriteCheckBox, HorizontalLayout.place(0));
	        warningPanel.add(overwriteWarningLabel, HorizontalLayout.place(0));
			dataCenterCombo = OrbitComponents.createComboBox();
			acceptCheckBox = OrbitComponents.createCheckBox();
			acceptCheckBox.addActionListener(this);
			acceptLabel = OrbitComponents.createLabel(Settings.getLanguage(
					"cloud_upload.checkbox.accept", "Accept Terms & Conditions"));
			// Clicking the label opens the terms document through mouseClicked.
			acceptLabel.addMouseListener(this);
			JPanel acceptPanel1 = OrbitComponents.createPanel(new HorizontalLayout());
			acceptPanel1.add(acceptCheckBox, HorizontalLayout.place(0));
			acceptPanel1.add(acceptLabel, HorizontalLayout.place(4));
			JPanel acceptPanel2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			acceptPanel2.add(acceptPanel1);
			signInContentPanel = OrbitComponents.createPanel(new VerticalLayout());
			JPanel signInSidebar = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
			signInSidebar.add(signInContentPanel, VerticalLayout.place(0, true));
			JPanel actionSidebar = OrbitLookAndFeel.createSideBarPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			actionSidebar.add(actionCombo);
			JPanel dataCenterSidebar = OrbitLookAndFeel.createSideBarPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			dataCenterSidebar.add(dataCenterCombo);
			JPanel resourceTypeRadioPanel = OrbitComponents.createPanel(new VerticalLayout());
			resourceTypeRadioPanel.add(referenceRadio, VerticalLayout.place(0, true));
			JPanel resourceTypeSidebar = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
			resourceTypeSidebar.add(resourceTypeRadioPanel, VerticalLayout.place(0));
			resourceTypeSidebar.add(mappingRunRadio, VerticalLayout.place(2));
			JPanel cloudSearchPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			cloudSearchPanel.add(cloudSearchField);  
			JPanel cloudResourcesSidebar = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
			cloudResourcesSidebar.add(cloudSearchPanel, VerticalLayout.place(0, true));
			cloudResourcesSidebar.add(cloudScroll, VerticalLayout.place(5, true));
			JPanel localSearchPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			localSearchPanel.add(localSearchField);  
			JPanel localResourcesSidebar = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
			localResourcesSidebar.add(localSearchPanel, VerticalLayout.place(0, true));
			localResourcesSidebar.add(localScroll, VerticalLayout.place(5, true));
			verifyPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			Components.setPreferredHeight(verifyPanel, 25);
        	// The details grid holds four label and value pairs: type, files, volume and
        	// datacenter.
        	JPanel detailsPanel = OrbitComponents.createPanel(new TableLayout(2, 2));
			detailsPanel.add(typeLabel);
			detailsPanel.add(resourceTypeValue);
			detailsPanel.add(filesLabel);
			detailsPanel.add(resourceFilesValue);
			detailsPanel.add(volumeLabel);
			detailsPanel.add(resourceBytesValue);
			detailsPanel.add(datacenterLabel);
			detailsPanel.add(storageSpaceValue);
        	openLocationPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			openLocationPanel.add(openLocationButton);
			JPanel resourceDetailsSidebar = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
			resourceDetailsSidebar.add(verifyPanel, VerticalLayout.place(0, true));
			resourceDetailsSidebar.add(detailsPanel, VerticalLayout.place(2));
			resourceDetailsSidebar.add(openLocationPanel, VerticalLayout.place(2, true));
			JPanel selectPanel = ManageProjectUtils.fileSelectionPanel(downloadDirField, browseAction);
			JPanel targetDirSidebar = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
			targetDirSidebar.add(selectPanel, VerticalLayout.place(0, true));
			JPanel jobPanel = OrbitComponents.createPanel(new VerticalLayout());
			jobPanel.add(jobFeedbackArea, VerticalLayout.place(0, true));
			String buttonText = Settings.getLanguage("cloud_upload.button.pause", "Pause"); 
			// The task manager builds the job controls around cloudProgressBar and embeds the
			// accept row and the feedback area; enabledComponents(this, ...) later toggles those
			// controls.
			JPanel jobSidebar = desktop().getTaskManager().getDelegateJobPanel(this, 
					cloudProgressBar, true, acceptPanel2, jobPanel, buttonText, true, false);   
			signInPanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("cloud_upload.label.sign_in", "Sign In"), new JComponent[]{signInSidebar});
			actionPanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("cloud_upload.label.action", "Action"), new JComponent[]{actionSidebar});
			dataCenterPanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("cloud_upload.label.datacenter", "Datacenter"), new JComponent[]{dataCenterSidebar});
			resourceTypePanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("cloud_upload.label.resource_type", "Resource Type"), new JComponent[]{resourceTypeSidebar});
			cloudResourcesPanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("cloud_upload.label.resource_cloud", "Cloud Resources"), new JComponent[]{cloudResourcesSidebar});
			localResourcesPanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("cloud_upload.label.resource_local", "Local Resources"), new JComponent[]{localResourcesSidebar});
			resourceDetailsPanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("cloud_upload.label.resource_details", "Resource Details"), new JComponent[]{resourceDetailsSidebar});
			targetDirPanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("cloud_upload.label.target_dir", "Target Directory"), new JComponent[]{targetDirSidebar});
			uploadPanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("cloud_upload.label.upload", "Upload"), new JComponent[]{jobSidebar});
			// The order of these adds is the top-to-bottom order of the sidebar sections.
			sidebarContent = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f)); 
			sidebarContent.add(signInPanel, VerticalLayout.place(0, true));
			sidebarContent.add(actionPanel, VerticalLayout.place(2, true));
			sidebarContent.add(dataCenterPanel, VerticalLayout.place(2, true));
			sidebarContent.add(resourceTypePanel, VerticalLayout.place(2, true));
			sidebarContent.add(cloudResourcesPanel, VerticalLayout.place(2, true));
			sidebarContent.add(localResourcesPanel, VerticalLayout.place(2, true));
			sidebarContent.add(resourceDetailsPanel, VerticalLayout.place(2, true));
			sidebarContent.add(targetDirPanel, VerticalLayout.place(2, true));
			sidebarContent.add(uploadPanel, VerticalLayout.place(2, true));
			// Besides building the sign-in section, this resets the action to "new" and the type
			// to reference before any flags are set.
			updateSignInPanel();
			updateUploadTitle();
			emailField.setText("");
			passwordField.setText("");
    		// If a login file exists, email and password are prefilled; signing in still needs a
    		// button press.
    		String[] loginData = CloudUploadControl.readLoginFile(userDataPath);
    		if (loginData != null) {
	    		emailField.setText(loginData[0]);
	    		passwordField.setText(StringEncoder.decode(loginData[1]));
    		}
			// With every flag still false this leaves only the sign-in controls enabled, and it
			// already calls the task manager for the delegate panel built above.
			updateComponentsEnabled();
			// Created after the progress bar because the job reports through its monitor.
			processJob = new ProcessJob(this, cloudProgressBar.getMonitor());
			// Must exist before any refresh, since resetResourceDetails and the refresh methods
			// call into uploadTab.
			uploadTab = new CloudUploadTab(this);
    		tabPanel = new PluginPanel(extension, uploadTab.getComponent()).
            		copyFromAction(tabAction).
        			setShortLabel(Settings.getLanguage("cloud_upload.tab.title", "3D Mapping Cloud Resources")); 
    		tabPanel.setInternName("cloud3dm_upload");
            // Sidebar visibility events add or remove the resources tab in changedVisiblePanel.
            workspace().getSidebarArea().addListener(this); 
            setVisibleResourcePanels();
			updateActionVisibility();            
        }
        
		/**
		 * @return The action panel
		 */
		public PluginPanel getPluginPanelSidebar() {
			// Built on the first call and then reused; sidebarContent must already exist, so init
			// has to run before this.
			if (sidebarPanel == null) {         		
	    		sidebarPanel = new PluginPanel(extension, sidebarContent).
	            		copyFromAction(sidebarAction).
	        			setShortLabel(Settings.getLanguage("cloud_upload.sidebar.title", "3D Mapping Cloud Upload")); 
	    		sidebarPanel.setInternName("upload_cloud_3dm");
			}
			return sidebarPanel;
		}
		
		
		/**
		 * Returns the selected action
		 * @return
		 */
		private String selectedAction() {
    		// Assumes a selected item whose object is one of the four action ids; the model is
    		// never emptied, so a selection is present after init.
    		ItemHolder fboa = (ItemHolder)actionCombo.getSelectedItem();
    		Object obj = fboa.getObject(); 
    		String action = (String)obj;
    		return action;
		}

		
		/**
		 * Select the action
		 * @param resourceAction
		 */
		private void selectAction(String resourceAction) {
    		// Linear search over the four ids; an unknown id leaves the current selection
    		// unchanged.
    		DefaultComboBoxModel<?> model = (DefaultComboBoxModel<?>)actionCombo.getModel(); 
    		for (int i=0; i<model.getSize(); i++) {
        		ItemHolder ih = (ItemHolder)model.getElementAt(i);
        		String action = (String)ih.getObject();
        		if (action.equals(resourceAction)) {
        			// Swing fires item events synchronously inside setSelectedIndex, so raising
        			// the flag around it stops itemStateChanged from running refreshAll; callers
        			// must refresh themselves afterwards.
        			ignoreItemEvents = true;
            		actionCombo.setSelectedIndex(i);
        			ignoreItemEvents = false;
        			break;
        		}
    		}
		}
		
		
		/**
		 * Returns the selected cloud resource
		 * @return
		 */
        private CloudResource selectedCloudResource() {
    		// Returns null when nothing is selected or the holder carries no object.
    		ItemHolder ih = cloudList.getSelectedValue();
    		if (ih == null) return null;
    		Object obj = ih.getObject();
    		if (obj == null) return null;
    		CloudResource fbor = (CloudResource)obj;
    		return fbor;
        }

        
		/**
		 * Returns the selected local resource
		 * @return
		 */
        private LocalResource selectedLocalResource() {
    		ItemHolder ih = localList.getSelectedValue();
    		if (ih == null) return null;
    		Object obj = ih.getObject();
    		if (obj == null) return null;
    		LocalResource fbor = (LocalResource)obj;
    		// Every call, including each enable and readiness update, passes the upload file to
    		// SymbolLibraryManager.checkOslFile before returning the resource.
    		SymbolLibraryManager.checkOslFile(fbor.getUploadFile());
    		return fbor;
        }
        
        
        /**
         * Rebuilds the visible model with a case-insensitive substring match on resource names; an
         * empty filter keeps everything. For example the text " Bridge " becomes "bridge" and
         * keeps "Old Bridge 2". Replacing the model drops the current selection.
         */
        protected void doCloudSearch() {
        	String text = cloudSearchField.getText().trim();
        	text = text.toLowerCase();
        	DefaultListModel<ItemHolder> model = new DefaultListModel<ItemHolder>();
        	for (int i=0; i<cloudResources.size(); i++) {
        		CloudResource cr = cloudResources.get(i);
        		String name = cr.getResourceName();
        		name = name.toLowerCase();
        		if ((text.length() == 0) || name.contains(text)) {
            		model.addElement(new ItemHolder(cr, cr.getLabel()));
        		}
        	}
        	cloudList.setModel(model);
        }
        
        
        /**
         * Same filtering as doCloudSearch, but list entries are labelled with the resource name
         * instead of getLabel.
         */
        protected void doLocalSearch() {
        	String text = localSearchField.getText().trim();
        	text = text.toLowerCase();
        	DefaultListModel<ItemHolder> model = new DefaultListModel<ItemHolder>();
        	for (int i=0; i<localResources.size(); i++) {
        		LocalResource lr = localResources.get(i);
        		String name = lr.getResourceName();
        		name = name.toLowerCase();
        		if ((text.length() == 0) || name.contains(text)) {
            		model.addElement(new ItemHolder(lr, lr.getResourceName()));
        		}
        	}
        	localList.setModel(model);
        }
		
        
	    /**
	     * Returns true if data retrieved from Mapping Portal
	     * @return
	     */
	    public boolean hasMappingData() {
	        if (mappingRequest != null) return true;
	        return false;
	    }
	    
	    
		/**
		 * Updates data centers combobox box when other actions were executed
		 */
		private void updateDataCenters() {
			// Rebuilds the datacenter combo from the signed-in request and selects the default
			// storage space index that the request computes; when signed out the combo gets an
			// empty model.
			if (hasMappingData()) {
				DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<>();
				ItemHolder[] ih = mappingRequest.getDataCenters();
    			for (int i=0; i<ih.length; i++) {
    				model.addElement(ih[i]);
    			}
	    		dataCenterCombo.setModel(model); 
        		int select = mappingRequest.indexDefaultStorageSpace(ih);
        		Message.print("CloudUploadPanel", "Index datacenter : " + select);
    			dataCenterCombo.setSelectedIndex(select);
			}
			else {
	    		dataCenterCombo.setModel(new DefaultComboBoxModel<>());  
			}
		}
		
		
		/**
		 * Updates the enabled status of the upload resource types, depending on what is retrieved from Mapping Portal
		 */
		private void updateResourceTypesEnabled() {
			// Only sets the flag; the radios change when updateComponentsEnabled next runs.
			resourceTypesEnabled = false;
			if (hasMappingData()) {
				resourceTypesEnabled = true;
			}
		}
		
		
	    /**
	     * Fill resource list with cloud resources
	     * @param ignore Do not select same resource if true
	     * @param clearText Clear the search text if true
	     */
	    private void fillCloudResources(boolean ignore, boolean clearText) {
    	      // Builds cloudResources from mappingRequest for the current action: "new" adds
    	      // nothing, since uploads use the local list; update and delete use symbols when
    	      // reference and 3D models are both selected, otherwise the "Reference" or "Mapping
    	      // Run" resources; download ignores the model checkbox. The list is then sorted,
    	      // filtered and, unless ignore is true, the previously selected name is reselected.
    	      try {    	    	  
	    		if (clearText) cloudSearchField.setText("");    	    	  
    			cloudResources.clear();
    			cloudListEnabled = false;
    			CloudResource lastSelected = null;
    			if (hasMappingData()) {
    				cloudListEnabled = true;    				
    				// Read before the model is replaced, because doCloudSearch installs a new
    				// model and the old selection is lost.
    				lastSelected = selectedCloudResource();
    				if (ignore) lastSelected = null;
    				String action = selectedAction();
    				if (CloudUploadControl.isNewAction(action)) {
    					//do nothing
    				}
    				else if (CloudUploadControl.isDeleteAction(action)) {
						if (referenceRadio.isSelected()) {
							if (!modelCheckBox.isSelected()) {
		    					Mapping3DResource[] mres = mappingRequest.getMapping3DResources(
		    							"Reference",
		    							"delete");
		    					for (int i=0; i<mres.length; i++) {
		    						Mapping3DResource mres2 = mres[i];
		    						String name = mres2.getResourceName();
		    						CloudResource fbor = new CloudResource(name, mres2.getStorageSpaceId(), 
		    								name, "delete");
		    						fbor.setResourceInfo(mres2);
		    						cloudResources.add(fbor);
		    					}
							}
							else {
								Mapping3DSymbol[] msyms = mappingRequest.getMapping3DSymbols();
								for (int i=0; i<msyms.length; i++) {
									Mapping3DSymbol sym = msyms[i];
									String name = sym.getResourceName();
		    						CloudResource fbor = new CloudResource(name, sym.getStorageSpaceId(), 
		    								name, "delete");
		    						fbor.setResourceInfo(sym.getMapping3DResource());
		    						cloudResources.add(fbor);
								}
							}
						}
						else if (mappingRunRadio.isSelected()) {
	    					Mapping3DResource[] mres = mappingRequest.getMapping3DResources(
	    							"Mapping Run",
	    							"delete");
	    					for (int i=0; i<mres.length; i++) {
	    						Mapping3DResource mres2 = mres[i];
	    						String name = mres2.getResourceName();
	    						CloudResource fbor = new CloudResource(name, mres2.getStorageSpaceId(), 
	    								name, "delete");
	    						fbor.setResourceInfo(mres2);
	    						cloudResources.add(fbor);
	    					}							
						}
    				}
    				else if (CloudUploadControl.isUpdateAction(action)) {
						if (referenceRadio.isSelected()) {
							if (!modelCheckBox.isSelected()) {
		    					Mapping3DResource[] mres = mappingRequest.getMapping3DResources(
		    							"Reference",
		    							"update");
		    					for (int i=0; i<mres.length; i++) {
		    						Mapping3DResource mres2 = mres[i];
		    						String name = mres2.getResourceName();
		    						CloudResource fbor = new CloudResource(name, mres2.getStorageSpaceId(), 
		    								name, "update");
		    						fbor.setResourceInfo(mres2);
		    						cloudResources.add(fbor);
		    					}
							}
							else { 
								Mapping3DSymbol[] msyms = mappingRequest.getMapping3DSymbols();
								for (int i=0; i<msyms.length; i++) {
									Mapping3DSymbol sym = msyms[i];
									String name = sym.getResourceName();
		    						CloudResource fbor = new CloudResource(name, sym.getStorageSpaceId(), 
		    								name, "update");
		    						fbor.setResourceInfo(sym.getMapping3DResource());
		    						cloudResources.add(fbor);
								}
							}
						}
						else if (mappingRunRadio.isSelected()) {
	    					Mapping3DResource[] mres = mappingRequest.getMapping3DResources(
	    							"Mapping Run",
	    							"update");
	    					for (int i=0; i<mres.length; i++) {
	    						Mapping3DResource mres2 = mres[i];
	    						String name = mres2.getResourceName();
	    						CloudResource fbor = new CloudResource(name, mres2.getStorageSpaceId(), 
	    								name, "update");
	    						fbor.setResourceInfo(mres2);
	    						cloudResources.add(fbor);
	    					}							
						}
    				}
    				else if (CloudUploadControl.isDownloadAction(action)) {
						if (referenceRadio.isSelected()) {
	    					Mapping3DResource[] mres = mappingRequest.getMapping3DResources(
	    							"Reference",
	    							"download");
	    					for (int i=0; i<mres.length; i++) {
	    						Mapping3DResource mres2 = mres[i];
	    						String name = mres2.getResourceName();
	    						CloudResource fbor = new CloudResource(name, mres2.getStorageSpaceId(), 
	    								name, "download");
	    						fbor.setResourceInfo(mres2);
	    						cloudResources.add(fbor);
	    					}
						}
						else if (mappingRunRadio.isSelected()) {
	    					Mapping3DResource[] mres = mappingRequest.getMapping3DResources(
	    							"Mapping Run",
	    							"download");
	    					for (int i=0; i<mres.length; i++) {
	    						Mapping3DResource mres2 = mres[i];
	    						String name = mres2.getResourceName();
	    						CloudResource fbor = new CloudResource(name, mres2.getStorageSpaceId(), 
	    								name, "download");
	    						fbor.setResourceInfo(mres2);
	    						cloudResources.add(fbor);
	    					}							
						}
    				}
    			}			
    			// Sorting before filtering keeps the visible list in comparator order.
    			Collections.sort(cloudResources, new CloudResourceComparator());
    			doCloudSearch();
    			// Reselects the first visible entry with the same resource name; the selection
    			// fires valueChanged, which refreshes the details and readiness.
    			if (lastSelected != null) {
    				String name = lastSelected.getResourceName();
    				if (name != null) {
        				int size = cloudList.getModel().getSize();
        				for (int i=0; i<size; i++) {
        					ItemHolder ih = cloudList.getModel().getElementAt(i);
        					if (ih.getObject() != null) {
            					CloudResource fbor = (CloudResource)ih.getObject();
            					if (name.equals(fbor.getResourceName())) {
            		        		cloudList.setSelectedIndex(i);
            		        		break;
            					}
        					}
        				}
				}  	    				
			}
    	}  	    
    	catch (Exception ex) {
    		// Any exception ends the fill early, so the list may hold only part of the resources.
    		Message.printError("CloudUploadPanel", ex, "Error while set list with cloud resources");
    	}
    }
    
	    
	    /**
	     * Fill resource list with local resources
	     * @param ignore Do not select the same resource if true
	     * @param clearText Clear the search text if true
	     */
	    private void fillLocalResources(boolean ignore, boolean clearText) {
    	      // Builds localResources from the cloud upload manager: new and update list
    	      // "Reference" resources (with the 3D model flag) or "Mapping Run" resources, while
    	      // delete and download leave the list empty. After sorting and filtering it reselects
    	      // the previous entry by upload file path unless ignore is true.
    	      try {    	    	  
	    		if (clearText) localSearchField.setText("");    	    	  
				localResources.clear();
				localListEnabled = false;
				LocalResource lastSelected = null;
				if (hasMappingData()) {
					localListEnabled = true;    				
    				lastSelected = selectedLocalResource();
    				if (ignore) lastSelected = null;
    				String action = selectedAction();
    				if (CloudUploadControl.isNewAction(action)) {
    					if (referenceRadio.isSelected()) {
    						UploadResource[] ures = desktop().getCloudUploadManager().
    								getUploadResources("Reference", modelCheckBox.isSelected());
    						if (ures != null) {
    							for (int i=0; i<ures.length; i++) {
    								UploadResource ures2 = ures[i];
    								String resName = ures2.getUploadUsername();
    								String file = ures2.getUploadFile();
        							LocalResource fbor = new LocalResource("Reference", 
        									resName, file, ures2.getDefaultContentType(), false);
        							localResources.add(fbor);
    							}    							
    						}
    					}
    					else if (mappingRunRadio.isSelected()) {
    						UploadResource[] ures = desktop().getCloudUploadManager().
    								getUploadResources("Mapping Run", false);
    						if (ures != null) {
    							// For new mapping runs each local run is marked uploaded if
    							// alreadyUploaded matches the id of any cloud "Mapping Run"
    							// resource; ids that are null are skipped. With cloud ids 10 and
    							// 11, a run for which alreadyUploaded(11) is true gets uploaded =
    							// true and the inner loop stops there.
    							Mapping3DResource[] mres = mappingRequest.getMapping3DResources(
    									"Mapping Run",
    									"new");
    							for (int i=0; i<ures.length; i++) {
    								UploadResource ures2 = ures[i];
    								String resName = ures2.getUploadUsername();
    								String file = ures2.getUploadFile();
    								boolean uploaded = false;
    								for (int j=0; j<mres.length; j++) {
    									Mapping3DResource mres2 = mres[j];
    									Long uploadId = mres2.getResourceId();
    									if (uploadId != null) {
    										if (ures2.alreadyUploaded(uploadId)) {
        										uploaded = true;
        										break;
    										}
    									}
    								}    
        							LocalResource fbor = new LocalResource("Mapping Run", 
        									resName, file, ures2.getDefaultContentType(), uploaded);
        							localResources.add(fbor);
    							}    							
    						}						
    					}    					
    				}
    				else if (CloudUploadControl.isDeleteAction(action)) {
    					//do nothing
    				}
    				else if (CloudUploadControl.isUpdateAction(action)) {
    					if (referenceRadio.isSelected()) {
    						UploadResource[] ures = desktop().getCloudUploadManager().
    								getUploadResources("Reference", modelCheckBox.isSelected());
    						if (ures != null) {
    							for (int i=0; i<ures.length; i++) {
    								UploadResource ures2 = ures[i];
    								String resName = ures2.getUploadUsername();
    								String file = ures2.getUploadFile();
        							LocalResource fbor = new LocalResource("Reference", 
        									resName, file, ures2.getDefaultContentType(), false);
        							localResources.add(fbor);
    							}
    						}
    					}
    					else if (mappingRunRadio.isSelected()) {
    						// The update branch for mapping runs does not check the cloud ids, so
    						// every run is created with uploaded set to false.
    						UploadResource[] ures = desktop().getCloudUploadManager().
    								getUploadResources("Mapping Run", false);
    						if (ures != null) {
    							for (int i=0; i<ures.length; i++) {
    								UploadResource ures2 = ures[i];
    								String resName = ures2.getUploadUsername();
    								String file = ures2.getUploadFile();
        							LocalResource fbor = new LocalResource("Mapping Run", 
        									resName, file, ures2.getDefaultContentType(), false);
        							localResources.add(fbor);
    							}    							
   							
    						}						
    					}    					 					
    				}
    				else if (CloudUploadControl.isDownloadAction(action)) {
    					//do nothing
    				}
				}			
    			Collections.sort(localResources, new LocalResourceComparator());
    			doLocalSearch();
    			// Matches on the upload file path, not the name, because local names need not be
    			// unique.
    			if (lastSelected != null) {
    				String file = lastSelected.getUploadFile();
    				if (file != null) {
    					int size = localList.getModel().getSize();
    					for (int i=0; i<size; i++) {
    						ItemHolder ih = localList.getModel().getElementAt(i);
    						if (ih.getObject() != null) {
    							LocalResource fbor = (LocalResource)ih.getObject();
    							if (file.equals(fbor.getUploadFile())) {
    		    		    		localList.setSelectedIndex(i);
    		    		    		break;
    							}
    						}
    					}
    				}
    			}
    	}  	    
    	catch (Exception ex) {
    		Message.printError("CloudUploadPanel", ex, "Error while set list with local resources");
    	}
    }

	    
	    /**
	     * Returns true if the verify task is busy or processing task is busy 
	     * @return
	     */
	    private boolean isBusy() {
	    	// A running job or a running verification each count as busy.
	    	if (processJob.processing()) return true;
	    	if (verifier.verify()) return true;
	    	return false;
	    }
	    
	    
	    /**
	     * Disables all components as the verify task is busy or processing task is busy.
	     * Otherwise enables the components.
	     */
	    private void updateBusyState() {
	        // While busy every control is disabled; otherwise the enable flags are reapplied
	        // through updateComponentsEnabled.
	        if (isBusy()) {
	        	emailLabel.setEnabled(false);
	        	passwordLabel.setEnabled(false);
	        	welcomeLabel.setEnabled(false);
	        	userNameLabel.setEnabled(false);
	        	emailField.setEnabled(false);
	        	passwordField.setEnabled(false);
	        	signInButton.setEnabled(false);
	        	loginFeedbackArea.setEnabled(false);
		        loginStatusLabel.setEnabled(false);
		        environmentLabel.setEnabled(false);
	        	accountInfoLabel.setEnabled(false);
		        dataCenterCombo.setEnabled(false);
		        actionCombo.setEnabled(false);
		        referenceRadio.setEnabled(false);
		        mappingRunRadio.setEnabled(false);
		        modelCheckBox.setEnabled(false);
		        cloudSearchField.setEnabled(false);
	    		cloudList.setEnabled(false);
		        localSearchField.setEnabled(false);
		        localList.setEnabled(false);
		        downloadDirField.setEnabled(false);
		        browseAction.setEnabled(false);
		        overwriteCheckBox.setEnabled(false);
		        resourceNameField.setEnabled(false);
		        typeLabel.setEnabled(false);
		        filesLabel.setEnabled(false);
				volumeLabel.setEnabled(false);
				datacenterLabel.setEnabled(false);
				resourceTypeValue.setEnabled(false);
				resourceFilesValue.setEnabled(false);
				resourceBytesValue.setEnabled(false);
				storageSpaceValue.setEnabled(false);
		        openLocationButton.setEnabled(false);
	        	acceptCheckBox.setEnabled(false);
	        	acceptLabel.setEnabled(false);
	        	// Only the verification case also disables the task manager's job controls here.
	        	if (verifier.verify()) {
		    		desktop().getTaskManager().enabledComponents(this, false);
	        	}
	        }
	        else {
		        updateComponentsEnabled();
	        }
	    }
    
	    
	    /**
		 * Updates the sign in panel
		 */
		private void updateSignInPanel() {
			// Rebuilds the sign-in section for the signed-out or signed-in state and also resets
			// the action to "new" and the type to reference; radio setSelected fires no
			// ActionEvent and selectAction suppresses item events, so the caller must refresh
			// afterwards.
			signInContentPanel.removeAll();
			selectAction("new");
			referenceRadio.setSelected(true);
			if (!hasMappingData()) {
				signInContentPanel.add(emailLabel, VerticalLayout.place(0));
				signInContentPanel.add(emailField, VerticalLayout.place(0));
				signInContentPanel.add(passwordLabel, VerticalLayout.place(5));
				signInContentPanel.add(passwordField, VerticalLayout.place(0));
				signInButton.setText(Settings.getLanguage("cloud_upload.button.sign_in", "Sign In"));
				JPanel panel1 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
				panel1.add(signInButton);
				signInContentPanel.add(panel1, VerticalLayout.place(5, true));
				// A blank environment label, as on live or after sign-out where it is set to " ",
				// shows the feedback area; any other text shows the status and environment labels
				// instead.
				if (environmentLabel.getText().trim().length() == 0) {
					signInContentPanel.add(loginFeedbackArea, VerticalLayout.place(5, true)); 
				}
				else {
					JPanel panel2 = OrbitComponents.createPanel(new HorizontalLayout());
					panel2.add(loginStatusLabel, HorizontalLayout.place(0));
					panel2.add(environmentLabel, HorizontalLayout.place(5));
					signInContentPanel.add(panel2, VerticalLayout.place(5, true)); 
				}
			}
			else {
				// The signed-in layout adds the user name, the sign-out button text, the account
				// usage line and the console button.
				JPanel panel1 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
				panel1.add(welcomeLabel);
				signInContentPanel.add(panel1, VerticalLayout.place(0, true));
				userNameLabel.setText(mappingRequest.getUserName());
				JPanel panel2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
				panel2.add(userNameLabel);
				signInContentPanel.add(panel2, VerticalLayout.place(0, true));
				signInButton.setText(Settings.getLanguage("cloud_upload.button.sign_out", "Sign Out"));
				JPanel panel3 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
				panel3.add(signInButton);
				signInContentPanel.add(panel3, VerticalLayout.place(5, true));
				if (environmentLabel.getText().trim().length() == 0) {
					signInContentPanel.add(loginFeedbackArea, VerticalLayout.place(5, true)); 
				}
				else {
					JPanel panel4 = OrbitComponents.createPanel(new HorizontalLayout());						
					panel4.add(loginStatusLabel, HorizontalLayout.place(0));
					panel4.add(environmentLabel, HorizontalLayout.place(5));
					signInContentPanel.add(panel4, VerticalLayout.place(5, true)); 
				}
				signInContentPanel.add(accountInfoLabel, VerticalLayout.place(0, true));				
				JPanel panel5 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
				panel5.add(openConsoleButton);
				signInContentPanel.add(panel5, VerticalLayout.place(5, true));				
			}
			signInContentPanel.revalidate();
			signInContentPanel.repaint(); 
		}

		
	    /**
         * Set the title of the uploadPanel depending on the action
         */        
		private void updateUploadTitle() {
			// The title is changed only when the upload section's border is a RoundLineBorder;
			// unknown actions fall back to a "Process" title.
			if (uploadPanel.getBorder() instanceof RoundLineBorder) {
				RoundLineBorder bi = (RoundLineBorder)uploadPanel.getBorder();
				String action = selectedAction();
				if (CloudUploadControl.isNewAction(action)) {
		    		bi.setTitle(Settings.getLanguage("cloud_upload.label.upload", "Upload"));
				}
				else if (CloudUploadControl.isDeleteAction(action)) {
		    		bi.setTitle(Settings.getLanguage("cloud_upload.label.delete", "Delete"));
				}
				else if (CloudUploadControl.isUpdateAction(action)) {
		    		bi.setTitle(Settings.getLanguage("cloud_upload.label.update", "Update"));
				}
				else if (CloudUploadControl.isDownloadAction(action)) {
		    		bi.setTitle(Settings.getLanguage("cloud_upload.label.download", "Download"));
				}
				else {
		    		bi.setTitle(Settings.getLanguage("cloud_upload.label.Process", "Process"));
				}
		    	uploadPanel.repaint();
			}
	    }		
		
	    
	    /**
		 * Enable or disable the components
		 */
		private void updateComponentsEnabled() {
			// The sign-in controls are always enabled here; the rest follow the flags and the
			// current action.
			emailLabel.setEnabled(true);
        	passwordLabel.setEnabled(true);
        	welcomeLabel.setEnabled(true);
        	userNameLabel.setEnabled(true);
	    	emailField.setEnabled(true);
			passwordField.setEnabled(true);
			signInButton.setEnabled(true);
	        loginFeedbackArea.setEnabled(true);
	        loginStatusLabel.setEnabled(true);
	        environmentLabel.setEnabled(true);
        	accountInfoLabel.setEnabled(true);
			dataCenterCombo.setEnabled(dataCenterEnabled);
	        actionCombo.setEnabled(actionEnabled);
	        referenceRadio.setEnabled(resourceTypesEnabled);
	        mappingRunRadio.setEnabled(resourceTypesEnabled);
	        // 3D models can only be chosen for reference resources, so the checkbox needs both the
	        // types flag and the reference radio.
	        modelCheckBox.setEnabled(resourceTypesEnabled && referenceRadio.isSelected());
	        cloudSearchField.setEnabled(cloudListEnabled);
	        cloudList.setEnabled(cloudListEnabled);
	        localSearchField.setEnabled(localListEnabled);
	        localList.setEnabled(localListEnabled);
	        String action = selectedAction();
	        // The target directory controls only make sense for a download with a selected
	        // resource.
	        downloadDirField.setEnabled(resourceSelected && CloudUploadControl.isDownloadAction(action));
	        browseAction.setEnabled(resourceSelected && CloudUploadControl.isDownloadAction(action));
		    overwriteCheckBox.setEnabled(resourceSelected && CloudUploadControl.isDownloadAction(action));
	        resourceNameField.setEnabled(resourceSelected);
	        typeLabel.setEnabled(resourceSelected);
	        filesLabel.setEnabled(resourceSelected);
			volumeLabel.setEnabled(resourceSelected);
			datacenterLabel.setEnabled(resourceSelected);
			resourceTypeValue.setEnabled(resourceSelected);
			resourceFilesValue.setEnabled(resourceSelected);		
			resourceBytesValue.setEnabled(resourceSelected);
			storageSpaceValue.setEnabled(resourceSelected);
	        openLocationButton.setEnabled(resourceSelected);
			acceptCheckBox.setEnabled(jobReady);
		    acceptLabel.setEnabled(jobReady);
		    // The job controls need both jobReady and an accepted terms checkbox; with jobReady
		    // true but the box unchecked they stay disabled.
		    boolean ready = acceptCheckBox.isSelected() && jobReady;
		    desktop().getTaskManager().enabledComponents(this, ready);
		}
		
		
		/**
		 * Updates visibility of the resource panels according to the selected action 
		 */
		private void updateActionVisibility() {
			String action = selectedAction();
			// New uploads choose a datacenter and can open the file location, so those are shown
			// only for "new"; for existing resources the details show the datacenter instead.
			if (CloudUploadControl.isNewAction(action)) {
				dataCenterPanel.setVisible(true);  
				datacenterLabel.setVisible(false);
				storageSpaceValue.setVisible(false);
				openLocationPanel.setVisible(true);
			}
			else {
				dataCenterPanel.setVisible(false);  
				datacenterLabel.setVisible(true);
				storageSpaceValue.setVisible(true);
				openLocationPanel.setVisible(false);
			}
			// All three list panels are hidden first, then shown per action: new shows local,
			// update shows cloud and local, delete shows cloud, download shows cloud plus target
			// directory.
			localResourcesPanel.setVisible(false);
			cloudResourcesPanel.setVisible(false);
			targetDirPanel.setVisible(false);
			if (CloudUploadControl.isNewAction(action)) {
				localResourcesPanel.setVisible(true);
			}
			else if (CloudUploadControl.isUpdateAction(action)) {
				localResourcesPanel.setVisible(true);
				cloudResourcesPanel.setVisible(true);
			}
			else if (CloudUploadControl.isDeleteAction(action)) {
				cloudResourcesPanel.setVisible(true);
			}
			else if (CloudUploadControl.isDownloadAction(action)) {
				cloudResourcesPanel.setVisible(true);
				targetDirPanel.setVisible(true);
			}
		}
		
		
		/**
		 * Updates the enabled status of the datacenter
		 */
		private void updateDataCenterEnabled() {
			// Unlike updateResourceTypesEnabled, this and updateActionEnabled apply the flag
			// immediately.
			dataCenterEnabled = false;
			if (hasMappingData()) {
				dataCenterEnabled = true;
			}
			updateComponentsEnabled();			
		}

		
		/**
		 * Updates the enabled status of the actions
		 */
		private void updateActionEnabled() {
			actionEnabled = false;
			if (hasMappingData()) {
				actionEnabled = true;
			}
			updateComponentsEnabled();
		}


		/**
		 * Sets the panel to show the name of selected resource, 
	     * or a progress bar while verifying the resource files
		 */
		protected void setVisibleResourcePanels() {
	        // Swaps the name field and the verify progress bar according to the verifier state,
	        // then recomputes the busy state so controls follow.
	        verifyPanel.removeAll();
	    	if (verifier.verify()) {
	    		verifyPanel.add(verifyProgressBar.getComponent());	
	    	}
	    	else {
				verifyPanel.add(resourceNameField); 
	    	}
	        verifyPanel.revalidate();
	        verifyPanel.repaint();	   
	        updateBusyState();        
		}
		
		
		/**
		 * Set the details of the selected resource
		 * @param type
		 * @param files
		 * @param units
		 */
		protected void setResourceDetails(String type, String files, String units) {
			// Fills type, file count and volume; the datacenter value is set separately on cloud
			// selection.
			resourceTypeValue.setText(type);
			resourceFilesValue.setText(files);
			resourceBytesValue.setText(units);
		}
		
		
		/**
		 * Resets the details of the resources
		 */
		private void resetResourceDetails() {
			// Also clears the row selected in the resources tab, then reapplies the enable flags
			// with resourceSelected false.
			uploadTab.selectRow(null);
			resourceSelected = false;
			resourceNameField.setText(""); 
			resourceTypeValue.setText(" ");
			resourceFilesValue.setText(" ");		
			resourceBytesValue.setText(" "); 
			storageSpaceValue.setText(" ");  
			updateComponentsEnabled();
		}
	    
		
		/**
		 * Updates whether upload is ready or not
		 */
		private void updateReadyState() {
			// Recomputes jobReady from scratch: new needs a local selection, update needs both
			// selections and a local file that sameFile matches against the cloud file, delete
			// needs a cloud selection, and download also needs an existing target directory.
			// Feedback text and the progress message are cleared on every call.
			jobReady = false;
			overwriteWarningLabel.setVisible(false);
			jobFeedbackArea.setText("");
			cloudProgressBar.getMonitor().setMessage("");
			String action = selectedAction();
			if (CloudUploadControl.isNewAction(action)) {				
	    		LocalResource fbor = selectedLocalResource();
	    		if (fbor != null) { 
		    		jobReady = true;
	    		}
			}				
			else if (CloudUploadControl.isUpdateAction(action)) {
	    		CloudResource cr = selectedCloudResource();
	    		LocalResource fbor = selectedLocalResource();
	    		if ((cr != null) && (fbor != null)) { 
		    		jobReady = fbor.sameFile(cr.getResourceFile());
				Message.print("CloudUploadPanel", "Same file? " + jobReady);
	    		}
			}				
			else if ((CloudUploadControl.isDeleteAction(action)) || (CloudUploadControl.isDownloadAction(action))) {
	    		CloudResource cr = selectedCloudResource();
	    		if (cr != null) {
	    			if (CloudUploadControl.isDownloadAction(action)) {
	    				String text = downloadDirField.getText();
	    	       		if ((text != null) && (text.trim().length() > 0)) {
		    	            File outputDir = new File(text);
		    	            if (outputDir.isDirectory()) {
		    	            	// Without overwrite, a file named after the resource in the target
		    	            	// directory blocks the job. For target /data, resource "Site A"
		    	            	// and an existing /data/Site A, the warning dot is shown and
		    	            	// jobReady stays false.
		    	            	if (!overwriteCheckBox.isSelected()) {
		    	                	File file = new File(new File(text), cr.getResourceName());
		    	        	        if (file.exists()) {
                        	    		overwriteWarningLabel.setVisible(true);
			       	            	}
		    	            		else {
			    	                	jobReady = true;
		    	            		}
		    	            	}
		    	            	else {
		    	                	jobReady = true;
		    	            	}
		    	            }
	    	       		}
	    			}
	    			else {
	                	jobReady = true;
	    			}
	    		}
			}
			updateComponentsEnabled();
		}
		

		/**
		 * Returns the total amount of used storage volume
		 * @return
		 */
		public static Long getTotalUsedStorage(Mapping3DUser mapping3dUser) {
			return CloudUploadControl.getTotalUsedStorage(mapping3dUser);
		}
	    
	    
	    /**
	     * Update account information
	     * @param m3du
	     */
	    private void updateAccountInfo(Mapping3DUser m3du) {
	   		// Builds "used of limit used"; either part falls back to the localized "Unknown" when
	   		// its value is null. If the representations are "2 GB" and "10 GB" the label reads "2
	   		// GB of 10 GB used", and a null storage amount gives "2 GB of Unknown used".
	   		String limit = null;
	   		Long v1 = m3du.getStorageAmount();
	   		if (v1 != null) limit = CloudUploadManager.getFileSizeRepresentation(v1);
    		if (limit == null) {
    			limit = Settings.getLanguage("cloud_upload.label.unknown", "Unknown"); 
    		}
    		String value = null;
    		Long v2 = getTotalUsedStorage(m3du);
    		if (v2 != null) value = CloudUploadManager.getFileSizeRepresentation(v2);
    		if (value == null) {
    			value = Settings.getLanguage("cloud_upload.label.unknown", "Unknown"); 
    		}
  			String text = value + " of " + limit + " used";
  			accountInfoLabel.setText(text);	    			
	    }
	    
	    
	    /**
	     * Register a new resource for upload
	     */
	    private void registerNewResource() {  
	    	// Validates the name, collects the files next to the selected local file, attaches
	    	// metadata and sizes, checks the storage space and quota, then registers the resource
	    	// and writes its job configuration. pendingResource stays null on every failure path,
	    	// which delegateTo and startNow detect.
	    	Message.print("CloudUploadPanel", "REGISTER RESOURCE");
	    	pendingResource = null;
			jobFeedbackArea.setText("");
	    	if (hasMappingData()) { 
	    		String name = resourceNameField.getText();
	    		// A name of only spaces counts as empty.
	    		if (name.trim().length() == 0) {
	    			String error = CloudUploadControl.getFeedbackResourceEmpty();
	    			jobFeedbackArea.setText(error);
	    			return;
	    		}
	    		LocalResource fbor = selectedLocalResource();
	    		if (fbor != null) {
		    		String uploadType = fbor.getUploadType();
		    		String file = fbor.getUploadFile();
		    		String contentType = fbor.getDefaultContentType();
		    		String dir = new File(file).getParent();
		    		ArrayList<String> filters = CloudUploadControl.getFilterFiles(dir, file);
		    		// A null filter list stops registration with the register error feedback.
		    		if (filters == null) {
		    			String error = CloudUploadControl.getFeedbackRegisterResourceError();
			    		Message.printError("CloudUploadPanel", "Feedback : " + error);
						jobFeedbackArea.setText(error);
		    			return;
		    		}
		    		ArrayList<String> fileEntries = new ArrayList<String>();
		    		for (int i=0; i<filters.size(); i++) {
		    			String filter = filters.get(i);
		    			// Entries are joined with "/": for /data/run1/run.xml and the filter
		    			// "run.xml" the entry is /data/run1/run.xml.
		    			fileEntries.add(dir+"/"+filter);  
		    		}
    	    		CloudUploadManager cum = desktop().getCloudUploadManager();
		    		Properties prop = cum.getMetaData(uploadType, file, contentType);
		    		if (prop != null) {
		    			CloudUploadControl.setResourceCreatedBy(desktop().isImportUpload(), prop);
		    			Message.print("CloudUploadPanel", "Print metadata : " + prop.toString());				
		    		}
	    			fbor.setResourceInfo(fileEntries, prop);
	    			Long numberOfBytes = fbor.getNumberOfBytes();
	    			Message.print("CloudUploadPanel", "Number of bytes (local) : " + numberOfBytes);
					Long storageSpaceId = mappingRequest.getSelectedStorageSpaceId(dataCenterCombo);
					Message.print("CloudUploadPanel", "Selected Storage Space Id : " + storageSpaceId);
					// A missing storage space is reported before the quota is checked, so the
					// quota test only runs with a selected datacenter.
					if (storageSpaceId == null) {
		    			String error = CloudUploadControl.getFeedbackStorageSpace();
			    		Message.printError("CloudUploadPanel", "Feedback : " + error);
						jobFeedbackArea.setText(error);
					}
					else if (mappingRequest.storageExceeded(numberOfBytes)) {
		    			String error = CloudUploadControl.getFeedbackResourceStorage();
			    		Message.printError("CloudUploadPanel", "Feedback : " + error);
						jobFeedbackArea.setText(error);
					}
					else {
			    		boolean model = false;
			    		// A resource counts as a 3D model only when the reference radio and the
			    		// model checkbox are both selected.
			    		if (referenceRadio.isSelected() && modelCheckBox.isSelected()) {
				    		model = true;
			    		}
			    		Message.print("CloudUploadPanel", "Is new resource a 3D model? " + model);
						pendingResource = CloudUploadControl.registerResource(mappingRequest, 
								storageSpaceId, fbor, name, model);
						if (pendingResource != null) {
			    			String createOK = CloudUploadControl.getFeedbackRegisterResourceCreateOK();
			    			jobFeedbackArea.setText(createOK);
			    			String id = ""+pendingResource.getResourceId();
			    			// After the cloud accepts the registration, the upload manager is told
			    			// the new id and name, the job file is written and attached, and the
			    			// resource is added to the tab.
			    			cum.resourceRegistered(uploadType, file, id, pendingResource.getResourceName());
			    			File jobFile = CloudUploadControl.writeNewResourceConfiguration(userDataPath, pendingResource);
			    			pendingResource.setJobFile(jobFile);   
			    			uploadTab.addResourceToTab(pendingResource);
						}
						else {
			    			String error = CloudUploadControl.getFeedbackRegisterResourceCreateNOK();
			    			Message.printError("CloudUploadPanel", "Feedback : " + error);
							jobFeedbackArea.setText(error);
						}
					}
	    		}	
	    		else {
		    		Message.printError("CloudUploadPanel", "No local resource");
	    		}
	    	}
	    	else {
	    		Message.printError("CloudUploadPanel", "Already mapping resource");
	    	}
	    }
	    
	    
	    /**
	     * Refreshes the cloud and local resources
	     */
	    public void refresh() {
	    	// Chooses the full refresh, or the busy variant that leaves the panel's state
	    	// untouched.
	    	if (!isBusy()) {
	    		refreshResourcesSymbols();
	    	}
	    	else {
	    		refreshResourcesSymbolsWhenBusy();
	    	}
	    }
	    
	    
	    /**
	     * Sets the sidebar with the information of the selected resource
	     * @param id
	     * @param is3DModel True if resource is 3D model, false otherwise
	     */
  		public void setSidebarIfSelectInTab(long id, boolean is3DModel) {
			// Ignored while signed out or busy. Otherwise switches to "update", sets the type
			// radios from the resource's upload type or the 3D model flag, refreshes everything,
			// then selects the cloud row with the same id, which fires valueChanged, and brings
			// this sidebar panel to the front.
			if (mappingRequest == null) {
				return;
			}
  			if (isBusy()) {
  				return;
  			}
    		Message.print("CloudUploadPanel", "Set sidebar (Resume) with resource id = " + 
    				id + " (Is 3D model? " + is3DModel +")");
			selectAction("update");
			if (!is3DModel) {
				String uploadType = mappingRequest.getUploadType(id);
	    		Message.print("CloudUploadPanel", "Set upload type = " + uploadType);
				if (uploadType.equals("Mapping Run")) {
					this.mappingRunRadio.setSelected(true);
				}
				else {
					this.referenceRadio.setSelected(true);
				}
				this.modelCheckBox.setSelected(false); 
			}
			else {
				this.referenceRadio.setSelected(true);
				this.modelCheckBox.setSelected(true);
			}
			// Needed because selectAction suppresses item events and setSelected on the radios
			// fires no action events, so nothing else refills the lists.
			refreshAll();			
			updateUploadTitle();
			int size = cloudList.getModel().getSize();
			for (int i=0; i<size; i++) {
				ItemHolder ih = cloudList.getModel().getElementAt(i);
				if (ih.getObject() == null) {
					continue;
				}
				CloudResource fbor = (CloudResource)ih.getObject();
				if (id == fbor.getResourceID()) {
		    		cloudList.setSelectedIndex(i);
		    		break;
				}
			}
  			Workspace w = workspace();
			SideBarArea sba = w.getSidebarArea();
			sba.showPanel(getPluginPanelSidebar()); 
  		}
  		
  		
  		/**
	     * Refreshes the cloud resources and symbols
	     */
	    public void refreshResourcesSymbols() {
	    	// Re-queries resources and symbols into mappingRequest, refreshes the tab, refills
	    	// both lists without restoring the selection but keeping the search text, and updates
	    	// the usage line.
	    	boolean mappingData = hasMappingData();
	    	Message.print("CloudUploadPanel", "Can refresh resources and symbols? " + mappingData);
	    	if (mappingData) {
				CloudUploadControl.refreshMapping3DResources(userDataPath, mappingRequest);
				CloudUploadControl.refreshMapping3DSymbols(userDataPath, mappingRequest);
				uploadTab.refreshTab(mappingRequest);
	   	        updateResourceTypesEnabled();
		    	fillCloudResources(true, false);
		    	fillLocalResources(true, false);
				updateAccountInfo(mappingRequest.getMapping3DUser());
	    	}
	    }
  		
  		
  		/**
  		 *  Refreshes the cloud resources and symbols, while uploading a resource
  		 */
	    public void refreshResourcesSymbolsWhenBusy() {
	    	// Works on a temporary request built from the same user, so mappingRequest and the
	    	// lists used by the running job stay unchanged; only the tab shows the fresh data.
	    	boolean mappingData = hasMappingData();
	    	Message.print("CloudUploadPanel", "Can refresh resources and symbols (busy)? " + mappingData);
	    	if (mappingData) {
	    		Mapping3DRequest mappingRequestTmp = new Mapping3DRequest(mappingRequest.getMapping3DUser());
				CloudUploadControl.refreshMapping3DResources(userDataPath, mappingRequestTmp);
				CloudUploadControl.refreshMapping3DSymbols(userDataPath, mappingRequestTmp);
				uploadTab.refreshTab(mappingRequestTmp);
	    	}
	    }
		
                
	    /**
	     * Prepare a resource for deletion
	     */        
	    private void prepareDeleteResource() {
	    	// Writes a delete configuration for the selected cloud resource id; on success
	    	// pendingResource becomes that resource with the job file attached.
	    	pendingResource = null;
			jobFeedbackArea.setText("");
	    	if (!hasMappingData()) {
	    		return;
	    	}
	    	CloudResource fbor = selectedCloudResource();
	    	if (fbor == null) {
	    		return;
	    	}													
	    	Long resourceID =fbor.getResourceID();
    		File jobFile = CloudUploadControl.writeDeleteResourceConfiguration(userDataPath, resourceID);
    		if (jobFile != null) { 
		    	pendingResource = fbor.getMapping3DResource();
	    		pendingResource.setJobFile(jobFile);
    			String deleteOK = CloudUploadControl.getFeedbackRegisterResourceDeleteOK();
    			jobFeedbackArea.setText(deleteOK);
    		}
    		else {
    			String deleteNOK = CloudUploadControl.getFeedbackRegisterResourceDeleteNOK();
    			jobFeedbackArea.setText(deleteNOK);
    		}
	    }


	    /**
	     * Prepare a resource for updating
	     */
	    private void prepareUpdateResource() {  
	    	// Validates the name and the local files, attaches the file entries without metadata,
	    	// renames the cloud resource, checks the volume using the local and current cloud
	    	// sizes, then writes the update configuration.
	    	pendingResource = null;
			jobFeedbackArea.setText("");
	    	if (hasMappingData()) { 
	    		String name = resourceNameField.getText();
	    		if (name.trim().length() == 0) {
	    			String error = CloudUploadControl.getFeedbackResourceEmpty();
	    			jobFeedbackArea.setText(error);
	    			return;
	    		}
	    		LocalResource fbor = selectedLocalResource();
	    		if (fbor != null) {
		    		String file = fbor.getUploadFile();
		    		String dir = new File(file).getParent();
		    		ArrayList<String> filters = CloudUploadControl.getFilterFiles(dir, file);
		    		if (filters != null) {
		    			ArrayList<String> fileEntries = new ArrayList<String>();
		    			for (int i=0; i<filters.size(); i++) {
		    				String filter = filters.get(i);
		    				fileEntries.add(dir+"/"+filter);
		    			}
		    			fbor.setResourceInfo(fileEntries, null);
		    			Long numberOfBytes = fbor.getNumberOfBytes();
		    			Message.print("CloudUploadPanel", "Number of bytes (local) : " + numberOfBytes); 			
				    	CloudResource fborCloud = selectedCloudResource(); //cloud resource
				    	if (fborCloud != null) { 				    		
			    			Long resourceID = fborCloud.getResourceID();
							//Update name in cloud
			    			String accessToken = mappingRequest.getAccessToken();
							// The cloud name is updated before the volume check, so a failed check
							// does not undo the rename.
							boolean updated = CloudUploadControl.updateMetaDataResource(desktop().isImportUpload(), 
									accessToken, resourceID, name);
							if (updated) {
								Long numberOfBytes2 = fborCloud.getNumberOfBytes();
				    			Message.print("CloudUploadPanel", "Number of bytes (cloud) : " + numberOfBytes2);
				    			boolean available = mappingRequest.checkAvailableStorageVolume(numberOfBytes, numberOfBytes2);
				    			if (!available) {
					    			String error = CloudUploadControl.getFeedbackResourceStorage();
						    		Message.printError("CloudUploadPanel", "Feedback : " + error);
									jobFeedbackArea.setText(error);
				    			}
				    			else {
						    		File jobFile = CloudUploadControl.writeUpdateResourceConfiguration(userDataPath, resourceID, file); 
						    		if (jobFile != null) {
						    			pendingResource = fborCloud.getMapping3DResource();
						    			pendingResource.setJobFile(jobFile);  
						    			String updateOK = CloudUploadControl.getFeedbackRegisterResourceUpdateOK();
						    			jobFeedbackArea.setText(updateOK);
						    		}
									else {
						    			String error = CloudUploadControl.getFeedbackUpdateResourceNOK();
										jobFeedbackArea.setText(error);
									}
				    			}
							}
							else {
				    			String error = CloudUploadControl.getFeedbackUpdateMetaDataNOK();
								jobFeedbackArea.setText(error);
							}
				    	}
				    	else {
				    		Message.printError("CloudUploadPanel", "No cloud resource");
				    	}
					}
					else {
						String error = CloudUploadControl.getFeedbackRegisterResourceError();
						Message.printError("CloudUploadPanel", "Feedback : " + error);
						jobFeedbackArea.setText(error);
					}						
				}
	    		else {
		    		Message.printError("CloudUploadPanel", "No local resource");
	    		}
	    	}	    	
	    }

 
	    /**
	     * Prepare a resource for downloading
	     */ 
	    private void prepareDownloadResource() {  
	    	// Writes a download configuration with the resource id, its name and the target
	    	// directory; updateReadyState has already required an existing directory before the
	    	// job controls enable.
	    	pendingResource = null;
			jobFeedbackArea.setText("");
	    	if (hasMappingData()) { 
		    	CloudResource fborCloud = selectedCloudResource(); //cloud resource
		    	if (fborCloud != null) { 				    		
	    			Long resourceID = fborCloud.getResourceID();
	    			String name = fborCloud.getResourceName();
	    			String dir = new File(downloadDirField.getText()).getPath();
					//Write download file
		    		File jobFile = CloudUploadControl.writeDownloadResourceConfiguration(userDataPath, resourceID, name, dir); 
		    		if (jobFile != null) {
		    			pendingResource = fborCloud.getMapping3DResource();
		    			pendingResource.setJobFile(jobFile);
		    			String deleteOK = CloudUploadControl.getFeedbackRegisterResourceDeleteOK();
		    			jobFeedbackArea.setText(deleteOK);
		    		}	
					else {
		    			String deleteNOK = CloudUploadControl.getFeedbackRegisterResourceDeleteNOK();
		    			jobFeedbackArea.setText(deleteNOK);
					}						
		    	}
	    	}	    	
	    }

	    
	    /**
	      * Update the upload resources when upload to the resource folder
	      */
	    public void refreshUploadResources() {
	        // Returns early while init has not run or a job or verification is busy; otherwise
	        // refills both lists keeping the previous selections and clearing the search texts.
	        if (processJob == null) { 
	            return;
	        }
	        if (verifier == null) {
	            return;
	        }
	        if (isBusy()) {
	        	Message.print("CloudUploadPanel", "Busy with processing a job or verify resource files!");
	        	return;
	        }
	        if (sidebarContent != null) {
	            updateResourceTypesEnabled();
	    		fillCloudResources(false, true);
	    		fillLocalResources(false, true);
	        }
	    }
	    	    		    
		
	    /**
	     * Refresh (all) the resources
	     */
	    private void refreshAll() {
	    	// Order matters: the lists are refilled without restoring selections, then panel
	    	// visibility, then the details are cleared, and readiness is computed last because it
	    	// reads the new selections.
	    	pendingResource = null;
	    	updateResourceTypesEnabled();
			fillCloudResources(true, true);
			fillLocalResources(true, true);
			updateActionVisibility();
			resetResourceDetails();
			updateReadyState();
	    }

		
	    /**
	     * Action events
	     */	    
		@Override
		public void actionPerformed(ActionEvent evt) {	
			// Sign-in runs a chain: login, user, administrator permission, mapping user, then the
			// resource request; each failure writes its own feedback and clears the status labels,
			// and mappingRequestTmp stays null unless every step succeeds.
			if (signInButton == evt.getSource()) {
				if (!hasMappingData()) {
		    		Message.print("CloudUploadPanel", "SIGN IN");
					Mapping3DRequest mappingRequestTmp = null;
		    		//Verify the connection
		    		Message.print("CloudUploadPanel", "VERIFY CONNECTION");
					String email = emailField.getText();
					String password = passwordField.getText();
		    		Login login = CloudUploadControl.createLogin(desktop().isImportUpload(), email, password);
		    		if (login == null) {
		    			String loginNOK = CloudUploadControl.getFeedbackLoginNOK();
		    			loginFeedbackArea.setText(loginNOK);
						loginStatusLabel.setText(""); 
						environmentLabel.setText(""); 
						accountInfoLabel.setText(""); 
		    		}
					else {
						// The login file is written as soon as a login object is obtained, before
						// the user and permission checks.
						CloudUploadControl.writeLoginFile(userDataPath, email, password);
						//Get User
						User user = CloudUploadControl.getUser(login);
						if (user == null) {
			    			String userNOK = CloudUploadControl.getFeedbackUserNOK();
			    			loginFeedbackArea.setText(userNOK);
		    				loginStatusLabel.setText(""); 
			    			environmentLabel.setText("");
			    			accountInfoLabel.setText("");
						}
						else {
							boolean admin = CloudUploadControl.checkPermissions(user);
							if (!admin) {
					    		String adminNOK = CloudUploadControl.getFeedbackAdministratorNOK();
				    			loginFeedbackArea.setText(adminNOK);
			    				loginStatusLabel.setText(""); 
				    			environmentLabel.setText("");
				    			accountInfoLabel.setText("");
							}
							else {
								//Get Mapping3DUser
								Mapping3DUser mapping3dUser = CloudUploadControl.getMapping3DUser(login, user);
								if (mapping3dUser == null) {
									String mappingNOK = CloudUploadControl.getFeedbackMapping3dUserNOK();
					    			loginFeedbackArea.setText(mappingNOK);
				    				loginStatusLabel.setText(""); 
					    			environmentLabel.setText("");
				    				accountInfoLabel.setText("");
								}
								else {
									//Get Mapping3DResources
									mappingRequestTmp = CloudUploadControl.getMapping3DResources(userDataPath, mapping3dUser, login);
									// A non-null response is error text from the request, so the
									// request is dropped and sign-in fails.
									if (mappingRequestTmp.getResponse() != null) {
										loginFeedbackArea.setText(mappingRequestTmp.getResponse());
										loginStatusLabel.setText(""); 
										environmentLabel.setText(""); 
										accountInfoLabel.setText(""); 
										mappingRequestTmp = null;
									}
									else {
										loginFeedbackArea.setText("");
										String loginOK = CloudUploadControl.getFeedbackLoginOK();
										loginStatusLabel.setText(loginOK); 
										String env = CloudUploadControl.getEnvironment();
										String envText = "";
										// A non-live environment such as "test" is shown as
										// "TEST"; live shows nothing.
										if (!env.equalsIgnoreCase("live")) {
											envText = env.toUpperCase();
										}
										environmentLabel.setText(envText); 
										updateAccountInfo(mapping3dUser);
										Message.print("CloudUploadPanel", 
												"Number of resources : "+mappingRequestTmp.size() + " (user-id = " + mapping3dUser.getUserId() +")");
										for (int i=0; i<mappingRequestTmp.size(); i++) {
											Mapping3DResource resource = mappingRequestTmp.getMapping3DResource(i);
											Message.print("CloudUploadPanel", " - Resource name : "
													+resource.getResourceName()
													+ " ("+resource.getResourceId()+")");
										}										
									}
								}
							}
						}
					}
					// Assigned only after the chain, so a failed sign-in leaves the panel signed
					// out; the sections are then rebuilt in dependency order and the resources tab
					// is shown whether or not sign-in succeeded.
					mappingRequest = mappingRequestTmp;
					if (mappingRequest != null) {
						desktop().getCloudUploadManager().informSignInOutListeners(true);
					}
					updateSignInPanel(); 
					uploadTab.refreshTab(mappingRequest);
					updateDataCenters();
					updateDataCenterEnabled();
					updateActionEnabled();
					refreshAll();
					showTab(); //Show tab with resources
				}
				else {
		    		Message.print("CloudUploadPanel", "SIGN OUT");   		
		    		// Sign-out clears the request, informs listeners, deletes the login file,
		    		// empties the credentials and unchecks the terms, then rebuilds the same
		    		// sections as sign-in without showing the tab.
		    		mappingRequest = null;
					desktop().getCloudUploadManager().informSignInOutListeners(false);
		    		loginFeedbackArea.setText(" ");
					loginStatusLabel.setText(" ");
					environmentLabel.setText(" ");
					CloudUploadControl.clearLoginFile(userDataPath);
					emailField.setText("");
					passwordField.setText("");
					acceptCheckBox.setSelected(false);
					updateSignInPanel();
					uploadTab.refreshTab(mappingRequest);
					updateDataCenters();
					updateDataCenterEnabled();
					updateActionEnabled();
					refreshAll();
				}
			}
			else if (referenceRadio == evt.getSource()) {
				// A type change invalidates both lists and any pending job, so everything is
				// rebuilt.
				refreshAll();
			}
			else if (mappingRunRadio == evt.getSource()) {
				refreshAll();
			}
			else if (modelCheckBox == evt.getSource()) {
				refreshAll();
			}
			else if (openLocationButton == evt.getSource()) {
				// Opens the folder that holds the selected local file; the busy cursor is cleared
				// on both paths and any failure shows a warning that the file does not exist.
				try {
					LocalResource fbor = selectedLocalResource();
					if (fbor != null) {
			    		String file = fbor.getUploadFile();
			    		if (file != null) {
			    			CursorManager.setBusyCursor();
			    			Desktop desktop = Desktop.getDesktop();
			    			desktop.open(new File(file).getParentFile());
			    			CursorManager.clearBusyCursor();
			    		}
					}
				} 
				catch (Exception ex) {
		    		CursorManager.clearBusyCursor();
		    		Message.printError("CloudUploadPanel", ex, "Error while open location");
					String title = Settings.getLanguage("cloud_upload.open_location.dialog.title", "Open location"); 
					String message = Settings.getLanguage("cloud_upload.open_location.dialog.message", "The file doesn't exist!");  
					MessageDialog.showWarningDialog(null, message, title);
				}				
			}
			else if (openConsoleButton == evt.getSource()) {
				try {	    			
	    			// A null console URL leaves the browser closed.
	    			String url = CloudUploadControl.getConsoleResourcesUrl();
	            	Message.print("CloudUploadPanel", "Open console with resources : " + url);
	    			if (url != null) {
		    			Desktop desktop = Desktop.getDesktop();
		    			desktop.browse(new URI(url));
	    			}
				} 
				catch (Exception ex) {
		    		Message.printError("CloudUploadPanel", ex, "Error while open console");
				}				
			}
			else if (acceptCheckBox == evt.getSource()) {
		        // Ticking the terms only changes whether the job controls are enabled.
		        updateComponentsEnabled();
			}
			else if (overwriteCheckBox == evt.getSource()) {
				// Overwrite only affects download readiness through the existing-file check.
				updateReadyState();
			}
		}
		
		
		@Override
		public void itemStateChanged(ItemEvent evt) {
			// Skips programmatic changes from selectAction, and skips DESELECTED because a combo
			// change also fires one for the old item, so refreshAll runs once per change.
			if (ignoreItemEvents) {
				return;
			}
    		if (evt.getStateChange()==ItemEvent.DESELECTED) {
    			return;
    		}
			if (actionCombo == evt.getSource()) {
				refreshAll();
				updateUploadTitle();
			}
		}
	 
	    
		/**
		 * Selection (Listener)
		 */		
		@Override
		public void valueChanged(ListSelectionEvent event) {
			// Adjusting events are skipped so each selection is handled once, when it settles.
			if (event.getValueIsAdjusting()) {
				return;
			}
			if (cloudList == event.getSource()) {
		    	pendingResource = null;
				String action = selectedAction();
				if (CloudUploadControl.isNewAction(action)) {
					//do nothing
				}
				else if (CloudUploadControl.isUpdateAction(action)) {
					uploadTab.selectRow(null);
					resourceSelected = false;
			    	resourceNameField.setText(""); 
		    		LocalResource fbor = selectedLocalResource();				    		
		    		if (fbor != null) {
				    	resourceNameField.setText(fbor.getResourceName());
		    		}
		    		storageSpaceValue.setText(" ");  
		    		CloudResource fborCloud = selectedCloudResource();
		    		if (fborCloud != null) {
		    			showTab();
				    	uploadTab.selectRow(fborCloud.getResourceID());
			    		if (fbor != null) {
			    			resourceSelected = true;
						}
				    	resourceNameField.setText(fborCloud.getResourceName());
				    	Message.print("CloudUploadPanel", "-Selected cloud resource : " + fborCloud.getResourceID());
				    	resourceNameField.setEditable(true);
				    	resourceNameField.setCaretPosition(0);
			    		storageSpaceValue.setText(mappingRequest.getStorageSpaceName(fborCloud.geStorageSpaceId()));
		    		}
				}
				else if ((CloudUploadControl.isDeleteAction(action)) || (CloudUploadControl.isDownloadAction(action))) {
					uploadTab.selectRow(null);
					resourceSelected = false;					
			    	resourceNameField.setText("");
			    	resourceTypeValue.setText(" ");
			    	resourceFilesValue.setText(" ");		
			    	resourceBytesValue.setText(" "); 
			    	storageSpaceValue.setText(" ");
		    		CloudResource fborCloud = selectedCloudResource();
		    		if (fborCloud != null) {
		    			showTab();
		    			uploadTab.selectRow(fborCloud.getResourceID());
		    			resourceSelected = true;
				    	resourceNameField.setText(fborCloud.getResourceName());
				    	Message.print("CloudUploadPanel", "-Selected cloud resource : " + fborCloud.getResourceID());
				    	resourceNameField.setEditable(false);
				    	resourceNameField.setCaretPosition(0);
						resourceTypeValue.setText(""+fborCloud.getResourceType());
						resourceFilesValue.setText(""+fborCloud.getNumberOfFiles());		
						resourceBytesValue.setText(CloudUploadManager.getFileSizeRepresentation(
								fborCloud.getNumberOfBytes()));	
				    	storageSpaceValue.setText(mappingRequest.getStorageSpaceName(
				    			fborCloud.geStorageSpaceId()));
							
		    		}
				}
		        updateComponentsEnabled();
		        updateReadyState();
			}
			if (localList == event.getSource()) {
				pendingResource = null;
				String action = selectedAction();
				// For a new upload the local resource is shown in the upload manager and
				// verification starts; the content type label is passed with a " - " prefix, so
				// "Point Cloud" becomes " - Point Cloud" while an empty label stays empty.
				if (CloudUploadControl.isNewAction(action)) {
					resourceSelected = false;
					resourceNameField.setText("");
					resourceTypeValue.setText(" ");
					resourceFilesValue.setText(" ");		
					resourceBytesValue.setText(" ");
					LocalResource fbor = selectedLocalResource();
					if (fbor == null) {
						//No selected resource
					}
					else {
						CloudUploadManager cum = desktop().getCloudUploadManager();
						cum.showResource(false, fbor.getUploadType(), fbor.getUploadFile());
						resourceSelected = true;
						resourceNameField.setText(fbor.getResourceName());
						String file = fbor.getUploadFile();
						Message.print("CloudUploadPanel", "-Selected cloud resource : " + file);
						String contentType = fbor.getDefaultContentType();
						Message.print("CloudUploadPanel", "-Default content type : " + contentType);
						String label = CloudUploadManager.getLabelFromDefaultContentType(contentType);
		    	   		if (label.trim().length() != 0) {
		    	   			label = " - " + label;
		    	   		}
				    	resourceNameField.setEditable(true);
				    	resourceNameField.setCaretPosition(0);
						verifier.startVerify(file, label);
					}
				}
				else if (CloudUploadControl.isUpdateAction(action)) {
					resourceSelected = false;
			    	resourceNameField.setText(""); 
		    		CloudResource fborCloud = selectedCloudResource();
		    		if (fborCloud != null) {
				    	resourceNameField.setText(fborCloud.getResourceName());
		    		}
					resourceTypeValue.setText(" ");
					resourceFilesValue.setText(" ");		
					resourceBytesValue.setText(" ");
					LocalResource fbor = selectedLocalResource();
					if (fbor == null) {
						//No selected resource
					}
					else {
						CloudUploadManager cum = desktop().getCloudUploadManager();
						cum.showResource(false, fbor.getUploadType(), fbor.getUploadFile());
						if (fborCloud != null) {
							resourceSelected = true;
							resourceNameField.setText(fborCloud.getResourceName());							
						}
						else {
							resourceNameField.setText(fbor.getResourceName());
						}
						String file = fbor.getUploadFile();
						Message.print("CloudUploadPanel", "-Selected cloud resource : " + file);
						String contentType = fbor.getDefaultContentType();
						Message.print("CloudUploadPanel", "-Default content type : " + contentType);
						String label = CloudUploadManager.getLabelFromDefaultContentType(contentType);
		    	   		if (label.trim().length() != 0) {
		    	   			label = " - " + label;
		    	   		}
						verifier.startVerify(file, label);
					}
				}
				else if (CloudUploadControl.isDeleteAction(action)) {
					//Do nothing					
				}
				else if (CloudUploadControl.isDownloadAction(action)) {
					//Do nothing
				}
		        updateComponentsEnabled();
		        updateReadyState();
			}		
		}		


		/**
		 * Job Process (Listener)
		 */
	    @Override
	    public String getLabel(ProcessTask processTask) {
	      // Returns null for other task types so other listeners can label them; for a CloudJob it
	      // picks one of two task messages depending on whether the job file still exists.
	      try {
	    	  String type = processTask.getTaskType();
	    		if (!type.equals("CloudJob")) {
					return null;
				}
			  	ImportTask importTask = processTask.getImportTask();
			  	File jobFile = importTask.getLocationFile();
			  	String fileName = jobFile.getAbsolutePath();
		    	boolean exists = FileSystem.exists(fileName);
		    	if (!exists) {
			        return TaskSeriesManager.MESSAGE_5;
		    	}
				return TaskSeriesManager.MESSAGE_6;
			}
			catch (Exception ex) {
				Message.printError("CloudUploadPanel", ex, "Error while get label 'CloudJob'");
			    return null;
			}
	    }

	    
	    @Override
	    public void processTask(ProcessTask processTask) {
	    	// Runs the job file synchronously with the task's own monitor; a missing file or
	    	// action fails the task, cancellation is checked before the result so a cancelled job
	    	// reports cancelled, and exceptions report an error.
	    	String type = processTask.getTaskType();
			if (!type.equals("CloudJob")) {
				return;
			}
			Message.print("CloudUploadPanel", "Process Task : " + type);
	      try {
		  	ImportTask importTask = processTask.getImportTask();
		  	File jobFile = importTask.getLocationFile();
		  	String fileName = jobFile.getAbsolutePath();
	    	boolean exists = FileSystem.exists(fileName);
	    	if (!exists) {
		       	Message.print("CloudUploadPanel", "Cloud Job failed, no job file found");
		       	processTask.setProgress(TaskSeriesManager.PROGRESS_FAILED);
		        return;
	    	}
		  	String jobAction = importTask.getAction();
		  	if (jobAction == null) {
		    		Message.print("CloudUploadPanel", "Cloud Job failed, no job action found");
		    		processTask.setProgress(TaskSeriesManager.PROGRESS_FAILED);
		        return;
		  	}
	    	Message.print("CloudUploadPanel", "The job action is : " + jobAction);
	    	ProgressMonitor pm = processTask.getProgressMonitor();
	    	// The job id is the file path, matching the id saved in delegateTo.
	    	String id = jobFile.getPath();
	    	boolean successfull = ProcessJob.doJob(id, pm);   	   
	    	if (pm.shouldCancel()) {
	    		Message.print("CloudUploadPanel", "Cancelled the Cloud Job");
	    		processTask.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
		        return;
	    	}
		    if (successfull) {
		    	Message.print("CloudUploadPanel", "Successfully Cloud Job");
		        processTask.setProgress(TaskSeriesManager.PROGRESS_READY);
		    }  
		    else {
		    	Message.print("CloudUploadPanel", "Cloud Job failed");
		        processTask.setProgress(TaskSeriesManager.PROGRESS_FAILED);
		    }
		}
		catch (Exception ex) {
			Message.printError("CloudUploadPanel", ex, "Error while process task 'CloudJob'");
	        processTask.setProgress(TaskSeriesManager.PROGRESS_ERROR);
		}
	}    

	    
	    @Override
	    public void removeTask(ProcessTask processTask) {
	    	// Deletes the job file of a removed CloudJob if it still exists; other task types are
	    	// ignored.
	    	String type = processTask.getTaskType();
			if (!type.equals("CloudJob")) {
				return;
			}
			Message.print("CloudUploadPanel", "Process Task : " + type);
	      	try {
		  		ImportTask importTask = processTask.getImportTask();
			  	File jobFile = importTask.getLocationFile();
			  	String fileName = jobFile.getAbsolutePath();
		    	boolean exists = FileSystem.exists(fileName);
		    	if (exists) {
		    		CloudUploadControl.deleteJobFile(jobFile);
		    	}
			}
			catch (Exception ex) {
				Message.printError("CloudUploadPanel", ex, "Error while remove task 'CloudJob'");
			}
	    }
	    
	    
	    /**
	     * Finish the monitor
	     */
	    protected void finishedMonitor() {
	    	// Finishes and resets the monitor, tells the task manager the process ended and shows
	    	// the done text for the currently selected action before re-enabling controls.
	    	cloudProgressBar.getMonitor().finishTask();
	        cloudProgressBar.getMonitor().resetCancel();
	        desktop().getTaskManager().cancelProcess(this);
	        String action = selectedAction();
	        if (CloudUploadControl.isNewAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_CREATE_DONE);
	        }
	        else if (CloudUploadControl.isDeleteAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_DELETE_DONE);
	        }
	        else if (CloudUploadControl.isUpdateAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_UPDATE_DONE);
	        }
	        else if (CloudUploadControl.isDownloadAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_DOWNLOAD_DONE);
	        }
	        updateBusyState();
	    } 

	    
	    /**
	     * Cancelled the monitor
	     */
	    protected void cancelledMonitor() {
	    	// Cancelling clears the feedback text and shows the cancelled message on the progress
	    	// bar instead.
	    	cloudProgressBar.getMonitor().finishTask();
	        cloudProgressBar.getMonitor().resetCancel();
	        cloudProgressBar.getMonitor().setMessage(OrbitNaming.getCancelledText());
	        desktop().getTaskManager().cancelProcess(this);
	        jobFeedbackArea.setText("");
	        updateBusyState();
	    }

	    
	    /**
	     * Failed the monitor
	     */
	    protected void failedMonitor() {
	    	// Shows the failed message on the bar and the failure text for the current action.
	    	cloudProgressBar.getMonitor().finishTask();
	        cloudProgressBar.getMonitor().resetCancel();
	        cloudProgressBar.getMonitor().setMessage(OrbitNaming.getFailedText());
	        desktop().getTaskManager().cancelProcess(this);
	        String action = selectedAction();
	        if (CloudUploadControl.isNewAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_CREATE_FAILED);
	        }
	        else if (CloudUploadControl.isDeleteAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_DELETE_FAILED);
	        }
	        else if (CloudUploadControl.isUpdateAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_UPDATE_FAILED);
	        }
	        else if (CloudUploadControl.isDownloadAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_DOWNLOAD_FAILED);
	        }
	        updateBusyState();
	    } 

	    
	    /**
	     * Start the monitor
	     */
	    protected void startMonitor() {
			// Clears the previous bar message, shows the busy text for the action, and
			// updateBusyState disables the controls while the job runs.
			cloudProgressBar.getMonitor().setMessage("");
	        String action = selectedAction();
	        if (CloudUploadControl.isNewAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_CREATE_BUSY);
	        }
	        else if (CloudUploadControl.isDeleteAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_DELETE_BUSY);
	        }
	        else if (CloudUploadControl.isUpdateAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_UPDATE_BUSY);
	        }
	        else if (CloudUploadControl.isDownloadAction(action)) {
	        	jobFeedbackArea.setText(CloudUploadControl.JOB_FEEDBACK_DOWNLOAD_BUSY);
	        }
	        updateBusyState();
	    }

	    
		/**
		 * Job (Delegate)
		 */	    
        @Override
        public boolean delegateTo() {
          // Needs a fully licensed product. It prepares the job for the current action, then saves
          // a "CloudJob" task whose id is the job file path and whose elements are the resource
          // name and the action, for example "Site A" and "delete", and finally refreshes the
          // lists.
          try {
            if (!Resources.checkFullLicensedProduct(true)) {
                Message.printWarning("CloudUploadPanel", "There is a demo/trial/academic licensed product.");
                return false;
            }

    	    Message.print("CloudUploadPanel", "Save Cloud Job");
    	    
            String action = selectedAction();
            if (CloudUploadControl.isNewAction(action)) {
            	registerNewResource();
            }
            else if (CloudUploadControl.isDeleteAction(action)) {
            	prepareDeleteResource();
            } 
            else if (CloudUploadControl.isUpdateAction(action)) {
            	prepareUpdateResource();
            } 
            else if (CloudUploadControl.isDownloadAction(action)) {
            	prepareDownloadResource();
            } 
            
            // A failed prepare leaves pendingResource null, so nothing is saved.
            if (pendingResource == null) {
        		Message.printError("CloudUploadPanel", "Save task : no mapping resource");
            	return false;
            }
            File jobFile = pendingResource.getJobFile();
            if (jobFile == null) { 
        		Message.printError("CloudUploadPanel", "Save task : no job file");
        		return false;
            }
            String resourceName = pendingResource.getResourceName();
            String action2 = selectedAction();
			String[] elements = new String[]{resourceName, action2};
			String id = jobFile.getPath();
			desktop().getTaskManager().saveTask("cloud_upload", "CloudJob", 
					id, elements, new Date());
			refreshResourcesSymbols();
        	return true;
          }
          catch (Exception ex) {
        		Message.printError("CloudUploadPanel", ex, "Error while delegate to.");
        		return false;
          }
        }
		
        
	    /**
	     * Start the job with current arguments of process
	     */        
        private boolean startPreparedJob() {
			// Starts the job prepared by the register or prepare step through processJob,
			// identified by its job file path.
			try {			
		    	if (pendingResource == null) {
	        		Message.printError("CloudUploadPanel", "Start job : no mapping resource");
	            	return false;
		    	}
		        File jobFile = pendingResource.getJobFile();
				if (jobFile == null) {
	        		Message.printError("CloudUploadPanel", "Start job : no job file");
		    		return false;
				}
		        processJob.startJob(jobFile.getPath());
		        return true;
			}
			catch (Exception ex) {
				Message.printError("CloudUploadPanel", ex, "Error while start job");
				return false;
			}
        }
        

        /**
         * Prepare and start the job
         */
        public boolean startNow() {
          // Same license check and preparation as delegateTo, but the job starts at once instead
          // of being saved.
          try {
            if (!Resources.checkFullLicensedProduct(true)) {
                Message.printWarning("CloudUploadPanel", "There is a demo/trial/academic licensed product.");
                return false;
            }
            
            Message.print("CloudUploadPanel", "- Start Cloud Job -");  
            
            String action = selectedAction();
            if (CloudUploadControl.isNewAction(action)) {
            	registerNewResource();
            }
            else if (CloudUploadControl.isDeleteAction(action)) {
            	prepareDeleteResource();
            } 
            else if (CloudUploadControl.isUpdateAction(action)) {
            	prepareUpdateResource();
            } 
            else if (CloudUploadControl.isDownloadAction(action)) {
            	prepareDownloadResource();
            }
        	return startPreparedJob(); 
          }
          catch (Exception ex) {
				Message.printError("CloudUploadPanel", ex, "Error while start now job.");
				return false;
          }
        }        
		      
        
        /**
         * Cancel the job
         */
        private boolean cancelJob() {
          try {
        	  // Only requests cancellation on the monitor; the cancelled callback does the
        	  // cleanup.
        	  cloudProgressBar.getMonitor().requestCancel();
        	  return true;
          }
          catch (Exception ex) {
      		Message.printError("CloudUploadPanel", ex, "Error while cancelling cloud job");
        	  return false;
          }
        }

        
        @Override
        public boolean cancelNow() {        	
    		Message.print("CloudUploadPanel", "Cancel Cloud Job");
        	return cancelJob();
        }


        @Override
        public boolean stopNow() {
            // Stopping is not offered for this job: the method returns false without doing
            // anything, while canDelegateToOrStartNow returns true.
            return false;
        }		
        

        @Override
        public boolean canDelegateToOrStartNow() {
            return true;
        }
        

        public static ImageIcon getIconStatus(Object status) {
        	return CloudUploadControl.getIconStatus(status);
        }
        

        public static String getDescriptionStatus(Object status) {
        	return CloudUploadControl.getDescriptionStatus(status);
        }
        
        
    	public static ImageIcon getIconThumbnail(boolean is3dModel) {
    		return CloudUploadControl.getIconThumbnail(is3dModel);    		
    	}

    	    	
	    /**
	     * Show Mapping3D resources tab in the main view area
	     */	    
    	public void showTab() {
	        workspace().getTabArea().showPanel(tabPanel);
		}
	    

	    @Override
	    public void changedVisiblePanel(SideBarArea sidebarArea, PluginPanel panel, boolean visible) {	    	
	    	// Any visibility event for this sidebar panel, shown or hidden, adds and shows the
	    	// resources tab; an event for any other panel removes it.
	    	if (panel == sidebarPanel) {
	    		workspace().getTabArea().addPanel(tabPanel); //Show Mapping3D resource tab
	    		workspace().getTabArea().showPanel(tabPanel);
	        }
	        else {
	    		workspace().getTabArea().removePanel(tabPanel); //Remove tab, if Mapping3D sidebar is not selected
	        }
	    }


	    // ******* Used for Listeners *********** //
	    
	    
        @Override
        public void keyTyped(KeyEvent event) { 
        }
        

	    @Override
		public void keyPressed(KeyEvent event) {
		}		
        

	    @Override
		public void keyReleased(KeyEvent event) {
			// Editing the email clears the password, so a remembered password is not kept with a
			// changed address.
			if (emailField == event.getSource()) {
	    		passwordField.setText("");
			}
		}        
	    
	    
	    @Override
	    public void mouseClicked(MouseEvent evt) {
			// Clicks on the disabled label are ignored; otherwise the terms document is opened
			// when CloudUploadControl supplies one.
			if (acceptLabel == evt.getSource()) {
				if (!acceptLabel.isEnabled()) {
					return;
				}
				String tcfile = CloudUploadControl.getAcceptTermsConditions();
				if (tcfile != null) {
					Document.openDocument(tcfile);
				}
        	}
        }


		@Override
		public void mouseEntered(MouseEvent arg0) {
        }


		@Override
		public void mouseExited(MouseEvent arg0) {        	
        }

        
		@Override
		public void mousePressed(MouseEvent arg0) {
        	
        }
		

        @Override
        public void mouseReleased(MouseEvent arg0) {
        	
        }		
		
		@Override
		public void actionPerformed(ToolAction action) {
			// Starts the directory chooser at the current download directory when one is set,
			// accepts only an existing directory, and recomputes readiness.
			if (action == browseAction) {
				String title = Settings.getLanguage("cloud_upload.select_dir.download.title", "Select download directory");
				String current = null;
	       		String text = downloadDirField.getText();
	       		if ((text != null) && (text.trim().length() > 0)) {
            		current = text;
       			}
	       		String dir = FileSelection.selectWriteDirectory(title, sidebarContent, current);
	       		if ((dir != null) && (dir.trim().length() > 0)) {
		            File outputDir = new File(dir);
		            if (outputDir.isDirectory()) {
				    	downloadDirField.setText(outputDir.getPath());
				    	downloadDirField.setToolTipText(outputDir.getPath());
				    	updateReadyState();
		            }
            	}
			}
		}


		@Override
		public boolean dropText(JTextField txt) {
        	// Refuses drops while busy or while the field is disabled, which is the case unless a
        	// download resource is selected; only an existing directory is accepted, and readiness
        	// is then recomputed.
        	if (isBusy()) {
       			return false; 
        	}
			if (txt == downloadDirField) {
				if (!downloadDirField.isEnabled()) {
					return false;
				}
                String text = txt.getText();
                if ((text == null) || (text.trim().length() == 0)) {
                	return false;
                }
            	File outputDir = new File(text);
        		if (outputDir.isDirectory()) {
        	    	downloadDirField.setText(outputDir.getPath());
        	    	downloadDirField.setToolTipText(outputDir.getPath());
        	    	updateReadyState();
                    return true;
        		}
			}
			return false;
		}
}
