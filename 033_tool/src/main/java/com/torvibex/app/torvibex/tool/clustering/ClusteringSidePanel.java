/*
 * Builds and drives a Swing side panel that collects a source vector file, a target .ovf file and
 * clustering options, then runs Clustering.clusteringData on a background thread. The constructor
 * creates the controls and registers this object as listener for actions, check boxes, combos, key
 * releases in the target field and drops on the source field. Each user change flows through a
 * listener method that refills the model, attribute-set and attribute combos from the source data
 * set and then calls updateEnabled, which validates the paths and switches controls on or off. The
 * clusteringThread field is shared state: it is non-null while a run is active and locks the
 * controls, and the worker clears it before it queues the final refresh on the event thread.
 */
package com.torvibex.app.torvibex.tool.clustering;

import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Side panel of the clustering. It defines all the controls of the side
 * panel, the event listeners and defines the clustering thread.
 */
public class ClusteringSidePanel implements ToolAction.Listener, DropTextField.TargetListener, ActionListener, ItemListener, KeyListener {

	/**
	 * Parallel to inputDescriptions, so entry i of each array names the same format. Both are
	 * handed together to the read-file dialog, and hasInputExtension checks typed, dropped and
	 * chosen paths against this list.
	 */
	private static final String[] inputExtensions = {"ovf", "ovt", "shp"};
	private static final String[] inputDescriptions = {"Orbit Vector File", "Orbit Vector Tiled", "ESRI Shape format"};
	/**
	 * There is only one output format. hasOutputExtension checks against it, and the target browse
	 * appends ".ovf" when a chosen name lacks it.
	 */
	private static final String[] outputExtensions = {"ovf"};
	private static final String[] outputDescriptions = {"Orbit Vector File"};

	private Application application = null;
	private JPanel mainPanel = null;
	/**
	 * Package-private so the worker Runnable in startClustering can close and add result data sets
	 * through it.
	 */
	UIFDesktop desktop = null;


	private JTextField sourceField;
	private JTextField targetField;
	/**
	 * Both browse actions come from the same factory call, and actionPerformed(ToolAction) tells
	 * them apart only by reference, so they must stay separate instances.
	 */
	private ToolAction sourceBrowseAction;
	private ToolAction targetBrowseAction;
	private ToolAction startAction;
	private ToolAction cancelAction;
	/**
	 * Shared with the worker thread, which passes its monitor to the clustering run. Cancel
	 * requests and status messages both travel through that monitor.
	 */
	ToolProgressBar progressBar;

	private JLabel distanceLabel;
	private JLabel unitLabel;
	private JLabel pointLabel;

	private ONumericTextField distanceField;

	private JComboBox inputModelCombo;
	private JComboBox inputAttributeSetCombo;
	private JComboBox inputAttributeCombo;
	private JPanel clusterPanel;

	private JComboBox distinctModelCombo;
	private JComboBox distinctAttributeSetCombo;
	private JComboBox distinctAttributeCombo;
	private JPanel distinctPanel;

	private JCheckBox overwriteCheckBox;
	/**
	 * Package-private because the worker thread reads it when it adds the result to the data set
	 * list.
	 */
	JCheckBox addResultCheckBox;
	private JCheckBox groupCheckBox;
	private JCheckBox distinctCheckBox;
	private JRadioButton averageRadio;
	private JRadioButton centerRadio;

	/**
	 * Busy flag for the panel. It is non-null from thread creation in startClustering until the
	 * worker's finally block clears it. updateEnabled and dropText read it to lock the inputs and
	 * refuse drops during a run.
	 */
	Thread clusteringThread;


	/**
	 * Creates a new clustering side panel of the class ClusteringSidePanel.
	 * 
	 * @param application Application
	 */
	public ClusteringSidePanel (Application application) {

		this.application = application;
		// Read here, before any worker can start, because the worker uses desktop to update the
		// data set list.
		desktop = this.application.getDesktop();

		ClusteringSidePanel self = this;

		startAction = ManageProjectUtils.getStartAction(self);
		cancelAction = ManageProjectUtils.getCancelAction(self);

		sourceBrowseAction = ManageProjectUtils.getBrowseAction(self);

		targetBrowseAction = ManageProjectUtils.getBrowseAction(self);

		sourceField = OrbitComponents.createTextFieldNotEditable();

		targetField = OrbitComponents.createTextField();

		targetField.addKeyListener(self);

		// The returned object is not kept. This panel is handed to it as the TargetListener, whose
		// dropText method validates dropped paths.
		new DropTextField(sourceField, self);

		// Disable the drop after just set the sourceField listener
		targetField.setDropTarget(null);

		JPanel sourceSidePanel = ManageProjectUtils.fileSelectionPanel(sourceField, sourceBrowseAction);
		JPanel targetSidePanel = ManageProjectUtils.fileSelectionPanel(targetField, targetBrowseAction);

		overwriteCheckBox = ManageProjectUtils.getCheckBoxOverwriteExisting(null);

		addResultCheckBox = ManageProjectUtils.getCheckBoxAddResultToDataSetList(null, true);

		// Cluster by attribute group
		groupCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("torvibex_tools.clustering.checkbox.group_attribute", "Group by attribute"));
		groupCheckBox.addActionListener(self);

		// Distinct
		distinctCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("torvibex_tools.clustering.checkbox.distinct_attribute", "Distinct attribute"));
		distinctCheckBox.addActionListener(self);

		averageRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex_tools.clustering.radiobutton.average", "Average"));
		// Average is preselected, so startClustering sends DEFAULT_POINT_OPTION unless the user
		// picks the center option.
		averageRadio.setSelected(true);
		centerRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex_tools.clustering.radiobutton.center", "Center of cluster"));

		// The ButtonGroup makes the two radios mutually exclusive, so startClustering only needs
		// to test centerRadio.
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(averageRadio);
		radioGroup.add(centerRadio);

		// Cluster by distance
		distanceLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.clustering.label.cluster_distance", "Cluster by distance")+" : ");
		unitLabel = OrbitComponents.createLabel("m");

		pointLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.clustering.label.cluster_point", "Cluster point")+" : ");

		// Starts at ClusteringParameters.DEFAULT_CLUSTER_DISTANCE. startClustering reads it with
		// getDouble, and unitLabel shows it in metres.
		distanceField = OrbitComponents.createNumericTextField(ClusteringParameters.DEFAULT_CLUSTER_DISTANCE, 5, 6);

		// Input combos
		inputModelCombo = OrbitComponents.createComboBox();
		Components.setPreferredWidth(inputModelCombo, 135);
		// Item listeners sit on the model and attribute-set combos, not on the attribute combos.
		// They drive the cascade in itemStateChanged: choosing a model refills the sets and
		// attributes, and choosing a set refills the attributes.
		inputModelCombo.addItemListener(self);
		inputAttributeSetCombo = OrbitComponents.createComboBox();
		Components.setPreferredWidth(inputAttributeSetCombo, 135);
		inputAttributeSetCombo.addItemListener(self);
		inputAttributeCombo = OrbitComponents.createComboBox();
		Components.setPreferredWidth(inputAttributeCombo, 135);

		// Distinct combos
		distinctModelCombo = OrbitComponents.createComboBox();
		Components.setPreferredWidth(distinctModelCombo, 135);
		distinctModelCombo.addItemListener(self);
		distinctAttributeSetCombo = OrbitComponents.createComboBox();
		Components.setPreferredWidth(distinctAttributeSetCombo, 135);
		distinctAttributeSetCombo.addItemListener(self);
		distinctAttributeCombo = OrbitComponents.createComboBox();
		Components.setPreferredWidth(distinctAttributeCombo, 135);

		progressBar = new ToolProgressBar();

		JPanel sourceSidePanel2 = OrbitLookAndFeel.createSideBarPanel();
		sourceSidePanel2.add(sourceSidePanel, VerticalLayout.place(0, true, false));

		JPanel sourcePanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
		sourcePanel.add(ManageProjectUtils.getHeadingSource(), VerticalLayout.place(0, true));
		sourcePanel.add(sourceSidePanel2, VerticalLayout.place(5, true));

		JPanel targetSidePanel2 = OrbitLookAndFeel.createSideBarPanel();
		targetSidePanel2.add(targetSidePanel, VerticalLayout.place(0, true, false));

		targetSidePanel2.add(overwriteCheckBox, VerticalLayout.place(2, true, false));
		targetSidePanel2.add(addResultCheckBox, VerticalLayout.place(0, true, false));

		JPanel targetPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
		targetPanel.add(ManageProjectUtils.getHeadingTarget(), VerticalLayout.place(0, true));
		targetPanel.add(targetSidePanel2, VerticalLayout.place(5, true));

		// Distance row
		JPanel distRow = OrbitComponents.createPanel(new HorizontalLayout());
		distRow.setBorder(new EmptyBorder(0, 5, 0, 0));
		distRow.add(distanceField, HorizontalLayout.place(0));
		distRow.add(unitLabel, HorizontalLayout.place(5));

		// Radios
		JPanel radioPanel = OrbitComponents.createPanel(new VerticalLayout());
		radioPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
		radioPanel.add(averageRadio, VerticalLayout.place(0));
		radioPanel.add(centerRadio, VerticalLayout.place(0));

		// Source cluster panel
		clusterPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
		// clusterPanel and distinctPanel start empty. refreshClusterPanel and refreshDistinctPanel
		// decide which combos each one holds.
		clusterPanel.setBorder(new EmptyBorder(0, 5, 0, 0));

		// Source distinct panel
		distinctPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
		distinctPanel.setBorder(new EmptyBorder(0, 5, 0, 0));

		JPanel optionsSidePanel2 = OrbitLookAndFeel.createSideBarPanel();
		optionsSidePanel2.add(distanceLabel, VerticalLayout.place(0, true, false));
		optionsSidePanel2.add(distRow, VerticalLayout.place(2, true, false));
		optionsSidePanel2.add(pointLabel, VerticalLayout.place(10, true, false));
		optionsSidePanel2.add(radioPanel, VerticalLayout.place(2, true, false));
		optionsSidePanel2.add(groupCheckBox, VerticalLayout.place(10, true, false));
		optionsSidePanel2.add(clusterPanel, VerticalLayout.place(2, true, false));
		optionsSidePanel2.add(distinctCheckBox, VerticalLayout.place(10, true, false));
		optionsSidePanel2.add(distinctPanel, VerticalLayout.place(2, true, false));

		JPanel optionsPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
		optionsPanel.add(ManageProjectUtils.getHeadingOptions(), VerticalLayout.place(0, true));
		optionsPanel.add(optionsSidePanel2, VerticalLayout.place(5, true));

		JPanel bottomPanel = ManageProjectUtils.actionPanel(OrbitNaming.getProcessText(), startAction.createButton(), cancelAction.createButton(), progressBar.getComponent());

		mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
		mainPanel.add(sourcePanel, VerticalLayout.place(0, 0.5f, true, false));
		mainPanel.add(targetPanel, VerticalLayout.place(5, 0.5f, true, false));
		mainPanel.add(optionsPanel, VerticalLayout.place(5, 0.5f, true, true));
		mainPanel.add(bottomPanel, VerticalLayout.place(5, 0.5f, true, false));

		// Must run after every field is assigned, because it reads the check boxes, fields and
		// combos and calls updateEnabled, which touches every control.
		refreshOptions();
	}


	/**
	 * Returns the main clustering side panel.
	 * 
	 * @return mainPanel A clustering side panel
	 */
	public JPanel getPanel() {
		return mainPanel;
	}


	/**
	 * Enables or disables the components of the side panel.
	 * 
	 * @param resetProgress
	 * 			True to reset the progress bar task when no clustering is running.
	 */
	protected void updateEnabled(boolean resetProgress) {

		// While a run is active, every input and the start action are disabled and only cancel is
		// enabled, so settings cannot change underneath the worker.
		if (clusteringThread!=null) {
			sourceBrowseAction.setEnabled(false);
			sourceField.setEnabled(false);
			targetBrowseAction.setEnabled(false);
			targetField.setEnabled(false);

			distanceLabel.setEnabled(false);
			unitLabel.setEnabled(false);
			distanceField.setEnabled(false);
			pointLabel.setEnabled(false);
			averageRadio.setEnabled(false);
			centerRadio.setEnabled(false);

			overwriteCheckBox.setEnabled(false);
			addResultCheckBox.setEnabled(false);
			groupCheckBox.setEnabled(false);
			distinctCheckBox.setEnabled(false);

			inputModelCombo.setEnabled(false);
			inputAttributeSetCombo.setEnabled(false);
			inputAttributeCombo.setEnabled(false);
			distinctModelCombo.setEnabled(false);
			distinctAttributeSetCombo.setEnabled(false);
			distinctAttributeCombo.setEnabled(false);

			startAction.setEnabled(false);
			cancelAction.setEnabled(true);
		} else {

			// Source and target can be disabled
			boolean input = ManageProjectUtils.hasInput(sourceField);
			sourceBrowseAction.setEnabled(true);
			sourceField.setEnabled(true);
			targetBrowseAction.setEnabled(input);
			targetField.setEnabled(input);

			boolean enabled = true;

			// Check extensions 
			String source = sourceField.getText();
			String target = targetField.getText();
			// For example, source "roads.shp" with target "roads_cluster.ovf" passes, but target
			// "out.txt" fails hasOutputExtension and disables every option and the start action.
			if (!hasInputExtension(source) || !hasOutputExtension(target)) {
				enabled = false;
			}

			// File exists?
			if (enabled) {
				File sourceFile = new File(source);
				File targetFile = new File(target);
				// The source must exist, the target's parent folder must exist, and the two paths
				// must differ. A bare name such as "out.ovf" has no parent, so getParentFile()
				// returns null and start stays off. The equality test matters only when both paths
				// end in .ovf, which the input list also accepts.
				if (sourceFile.exists() == false || targetFile.getParentFile() == null || targetFile.getParentFile().exists() == false ||
						sourceFile.getPath().equals(targetFile.getPath())) {
					enabled = false;
				}
			}

			distanceLabel.setEnabled(enabled);
			unitLabel.setEnabled(enabled);
			distanceField.setEnabled(enabled);
			pointLabel.setEnabled(enabled);
			averageRadio.setEnabled(enabled);
			centerRadio.setEnabled(enabled);

			// Check boxes
			overwriteCheckBox.setEnabled(enabled);
			addResultCheckBox.setEnabled(enabled);
			groupCheckBox.setEnabled(enabled);
			distinctCheckBox.setEnabled(enabled);

			// Options for cluster
			boolean groupEnabled = groupCheckBox.isSelected();
			// Each group of three combos needs both valid paths and its own check box. When the
			// box is unchecked they are disabled, and refreshClusterOptions has already emptied
			// them.
			inputModelCombo.setEnabled(enabled && groupEnabled);
			inputAttributeSetCombo.setEnabled(enabled && groupEnabled);
			inputAttributeCombo.setEnabled(enabled && groupEnabled);

			// Options for distinct
			boolean distinctEnabled = distinctCheckBox.isSelected();
			distinctModelCombo.setEnabled(enabled && distinctEnabled);
			distinctAttributeSetCombo.setEnabled(enabled && distinctEnabled);
			distinctAttributeCombo.setEnabled(enabled && distinctEnabled);

			startAction.setEnabled(enabled);
			cancelAction.setEnabled(false);

			// Progress bar
			if (resetProgress) {
				progressBar.resetTask();
			}
		}
	}


	/**
	 * Refreshes the clustering panel.
	 */
	private void refreshClusterPanel() {

		// Rebuilt from scratch on each call, because which combos are shown depends on how many
		// items they now hold.
		clusterPanel.removeAll();

		int numberOfModels = inputModelCombo.getItemCount();
		int numberOfAttributeSets = inputAttributeSetCombo.getItemCount();

		// With at most one model and at most one attribute set, those choices are implied, so only
		// the attribute combo is shown. For example, 1 model with 3 attribute sets shows all three
		// combos. Empty combos, as when grouping is unchecked, count as 0 and also give the
		// single-combo layout.
		if( numberOfModels <=1 && numberOfAttributeSets<=1) {
			clusterPanel.add(inputAttributeCombo, VerticalLayout.place(0, true, false));
		} else {
			clusterPanel.add(inputModelCombo, VerticalLayout.place(0, true, false));
			clusterPanel.add(inputAttributeSetCombo, VerticalLayout.place(2, true, false));
			clusterPanel.add(inputAttributeCombo, VerticalLayout.place(2, true, false));
		}

		// revalidate then repaint, so the swapped children are laid out and drawn while the panel
		// is already on screen.
		clusterPanel.revalidate();
		clusterPanel.repaint();
	}


	/**
	 * Refreshes the distinct panel.
	 */
	private void refreshDistinctPanel () {

		// Uses the same layout rule as refreshClusterPanel, applied to the distinct combos.
		distinctPanel.removeAll();


		int numberOfModels = distinctModelCombo.getItemCount();
		int numberOfAttributeSets = distinctAttributeSetCombo.getItemCount();

		if (numberOfModels<=1 && numberOfAttributeSets<=1) {
			distinctPanel.add(distinctAttributeCombo, VerticalLayout.place(0, true, false));
		} else {
			distinctPanel.add(distinctModelCombo, VerticalLayout.place(0, true, false));
			distinctPanel.add(distinctAttributeSetCombo, VerticalLayout.place(2, true, false));
			distinctPanel.add(distinctAttributeCombo, VerticalLayout.place(2, true, false));
		}

		distinctPanel.revalidate();
		distinctPanel.repaint();
	}


	/**
	 * Refreshes the options of the side panel and the components.
	 */
	private void refreshOptions() {

		// Options are refilled before the panels are rebuilt, since the layout depends on the new
		// item counts. The target name is set before updateEnabled because the enable check reads
		// the target field.
		refreshClusterOptions();
		refreshClusterPanel();

		refreshDistinctOptions();
		refreshDistinctPanel();

		updateTargetName();

		updateEnabled(true);
	}


	/**
	 * Returns true if the name has one of the extensions of the inputExtensions, false in other case.
	 * 
	 * @param name Name of a file
	 * @return True if the name has one of the extensions
	 */
	private static boolean hasInputExtension (String name) {
		// Linear scan that stops at the first match. Files.hasExtension does each per-extension
		// test.
		for (int i=0;i<inputExtensions.length;i++) {
			if (Files.hasExtension(name, inputExtensions[i])) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns true if the name has one of the extensions of the outputExtensions, false in other case.
	 * 
	 * @param name Name of a file
	 * @return True if the name has one of the extensions
	 */
	private static boolean hasOutputExtension (String name) {
		// Same scan as hasInputExtension, over the single output extension.
		for (int i=0;i<outputExtensions.length;i++) {
			if (Files.hasExtension(name, outputExtensions[i])) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Update the name of the target file with the name of the source file, removing the extension.
	 */
	private void updateTargetName () {

		String source = sourceField.getText();
		// A blank or whitespace-only source puts the bare ".ovf" placeholder in the target field.
		if (source.trim().length()==0) {
			targetField.setText(".ovf");
		} else if (hasInputExtension(source)) {
			// Keeps the first two parts returned by Files.split3, drops the third, and appends
			// "_cluster.ovf" to form the suggested output name.
			String[] splits = Files.split3(source);
			String p = splits[0]+splits[1] + "_cluster.ovf";
			targetField.setText(p);
		} else {
			// A source without a recognised input extension just gets ".ovf" appended, so "roads"
			// becomes "roads.ovf".
			String p = source + ".ovf";
			targetField.setText(p);
		}
	}


	/**
	 * Returns the model definition selected or null if not is selected.
	 * 
	 * @return mod Model definition of the selected Item or null if not exists
	 */
	private ModelDefinition getSelectedModelDefinition() {

		// Returns null when the combo is empty, for example before a source is loaded or while
		// grouping is off. The cast relies on every item this class puts into the combos being an
		// ItemHolder wrapping the matching definition type.
		Object object = inputModelCombo.getSelectedItem();
		if (object==null) {
			return null;
		}

		ItemHolder holder = (ItemHolder)object;
		ModelDefinition mod = (ModelDefinition)holder.getObject();
		return mod;
	}


	/**
	 * Returns the attribute set definition selected or null if not is selected.
	 * 
	 * @return mod AttributeSetDefinition of the selected Item or null if not exists
	 */
	private AttributeSetDefinition getSelectedAttributeSetDefinition () {
		// Same pattern as getSelectedModelDefinition, for the input attribute-set combo.
		Object object = inputAttributeSetCombo.getSelectedItem();
		if (object==null) {
			return null;
		}

		ItemHolder holder = (ItemHolder)object;
		AttributeSetDefinition mod = (AttributeSetDefinition)holder.getObject();
		return mod;
	}


	/**
	 * Returns the model definition selected for distinct or null if not is selected.
	 * 
	 * @return mod Model definition of the selected Item or null if not exists
	 */
	private ModelDefinition getSelectedDistinctModelDefinition() {

		// Same as getSelectedModelDefinition, but reads the distinct model combo.
		Object object = distinctModelCombo.getSelectedItem();
		if (object==null) {
			return null;
		}

		ItemHolder holder = (ItemHolder)object;
		ModelDefinition mod = (ModelDefinition)holder.getObject();
		return mod;
	}


	/**
	 * Returns the attribute set definition selected for distinct or null if not is selected.
	 * 
	 * @return mod AttributeSetDefinition of the selected Item or null if not exists
	 */
	private AttributeSetDefinition getSelectedDistinctAttributeSetDefinition () {
		Object object = distinctAttributeSetCombo.getSelectedItem();
		if (object==null) {
			return null;
		}

		ItemHolder holder = (ItemHolder)object;
		AttributeSetDefinition mod = (AttributeSetDefinition)holder.getObject();
		return mod;
	}


	/**
	 * Refresh the models and the attribute set of cluster.
	 */
	private void refreshClusterOptions() {

		try {
			// Fresh empty models are installed first, so entries from a previous source are
			// cleared even when one of the early returns below is taken.
			DefaultComboBoxModel modelListModel = new DefaultComboBoxModel();
			DefaultComboBoxModel attSetListModel = new DefaultComboBoxModel();
			DefaultComboBoxModel attListModel = new DefaultComboBoxModel();
			inputModelCombo.setModel(modelListModel);
			inputAttributeSetCombo.setModel(attSetListModel);
			inputAttributeCombo.setModel(attListModel);

			// Nothing to do
			if (!groupCheckBox.isSelected()) {
				return;
			}

			String path = sourceField.getText();
			if (path == null || path.trim().length() == 0) {
				return;
			}

			File file = new File(path);
			if (file.exists() == false) {
				return;
			}

			// A new client is opened for each refresh and closed at the end. The data set is
			// opened and closed by the same absolute path.
			I_OrbitClient client = OrbitClientFactory.create();
			client.open();

			I_DataSet dataSet = client.openDataSet(file.getAbsolutePath());
			if (dataSet != null) {

				// Model definitions
				ModelDefinition[] modArray = dataSet.getModelDefinitions();
				for (int i=0;i<modArray.length;i++) {
					ModelDefinition mod = modArray[i];
					String text = "Model "+mod.getId()+" : "+mod.getName();
					// On the first addElement, DefaultComboBoxModel selects that element. Because
					// the model is already installed, the combo fires a SELECTED item event, and
					// itemStateChanged refills the attribute-set and attribute combos for that
					// model with models of its own.
					modelListModel.addElement(new ItemHolder(mod, text));
				}

				// Attribute sets
				if(modArray.length>0) {
					ModelDefinition mod = modArray[0];
					int attSetCount = mod.getAttributeSetCount();
					for (int j=0;j<attSetCount;j++) {
						AttributeSetDefinition attSet = mod.getAttributeSet(j);
						String text = "Attribute Set "+attSet.getId()+" : "+attSet.getName();
						attSetListModel.addElement(new ItemHolder(attSet, text));
					}

					// Fill the first attribute set
					if(attSetCount>0) {
						AttributeSetDefinition attSet = mod.getAttributeSet(0);
						// Default list of attributes
						int attCount = attSet.size();
						for (int k=0;k<attCount;k++) {
							AttributeDefinition att = attSet.get(k);
							String text = att.getName()+" ("+AttributeTypes.getTypeDescription(att.getType())+")";
							attListModel.addElement(new ItemHolder(att, text));
						}
					}
				}

				client.closeDataSet(file.getAbsolutePath());
			}

			client.close();

		} catch (Exception e) {
			// Any failure, such as a data set that cannot be read, is logged through
			// Message.printError and the panel carries on with whatever the combos hold.
			Message.printError("ClusteringSidePanel", e, "Error while update options for cluster.");
		}
	}


	/**
	 * Refresh the models and the attribute set of distinct.
	 */
	private void refreshDistinctOptions() {

		// Mirrors refreshClusterOptions for the distinct combos and is gated by the distinct check
		// box instead of the group one.
		try {
			DefaultComboBoxModel modelListModel = new DefaultComboBoxModel();
			DefaultComboBoxModel attSetListModel = new DefaultComboBoxModel();
			DefaultComboBoxModel attListModel = new DefaultComboBoxModel();
			distinctModelCombo.setModel(modelListModel);
			distinctAttributeSetCombo.setModel(attSetListModel);
			distinctAttributeCombo.setModel(attListModel);

			// Nothing to do
			if (!distinctCheckBox.isSelected()) {
				return;
			}

			String path = sourceField.getText();
			if (path == null || path.trim().length() == 0) {
				return;
			}

			File file = new File(path);
			if (file.exists() == false) {
				return;
			}

			// Opens its own client, separate from the one used by the cluster refresh.
			I_OrbitClient client = OrbitClientFactory.create();
			client.open();

			I_DataSet dataSet = client.openDataSet(file.getAbsolutePath());
			if (dataSet != null) {

				// Model definitions
				ModelDefinition[] modArray = dataSet.getModelDefinitions();
				for (int i=0;i<modArray.length;i++) {
					ModelDefinition mod = modArray[i];
					String text = "Model "+mod.getId()+" : "+mod.getName();
					// The same auto-selection cascade applies: selecting the first model fires an
					// item event that itemStateChanged routes to populateDistinctAttributeSets.
					modelListModel.addElement(new ItemHolder(mod, text));
				}

				// Attribute sets
				if(modArray.length>0) {
					ModelDefinition mod = modArray[0];
					int attSetCount = mod.getAttributeSetCount();
					for (int j=0;j<attSetCount;j++) {
						AttributeSetDefinition attSet = mod.getAttributeSet(j);
						String text = "Attribute Set "+attSet.getId()+" : "+attSet.getName();
						attSetListModel.addElement(new ItemHolder(attSet, text));
					}

					// Fill the first attribute set
					if(attSetCount>0) {
						AttributeSetDefinition attSet = mod.getAttributeSet(0);
						// Default list of attributes
						int attCount = attSet.size();
						for (int k=0;k<attCount;k++) {
							AttributeDefinition att = attSet.get(k);
							String text = att.getName()+" ("+AttributeTypes.getTypeDescription(att.getType())+")";
							attListModel.addElement(new ItemHolder(att, text));
						}
					}
				}

				client.closeDataSet(file.getAbsolutePath());
			}

			client.close();

		} catch (Exception e) {
			Message.printError("ClusteringSidePanel", e, "Error while update options for distinct.");
		}
	}


	/**
	 * Populates the corresponding distinct attribute set definitions.
	 */
	private void populateDistinctAttributeSets() {

		// Called from itemStateChanged when a distinct model is selected. It replaces both lower
		// combos, so no attributes of a previous set remain.
		try {
			DefaultComboBoxModel attSetListModel = new DefaultComboBoxModel();
			DefaultComboBoxModel attListModel = new DefaultComboBoxModel();
			distinctAttributeSetCombo.setModel(attSetListModel);
			distinctAttributeCombo.setModel(attListModel);

			ModelDefinition mod = getSelectedDistinctModelDefinition();
			// A null model leaves both lower combos empty.
			if(mod==null) {
				return;
			}

			// Attribute sets
			int attSetCount = mod.getAttributeSetCount();

			// Adding the first set selects it and fires an item event on
			// distinctAttributeSetCombo, which itemStateChanged routes to
			// populateDistinctAttributes.
			for (int j=0; j<attSetCount; j++) {
				AttributeSetDefinition attSet = mod.getAttributeSet(j);
				String text = "Attribute Set "+attSet.getId()+" : "+attSet.getName();
				attSetListModel.addElement(new ItemHolder(attSet, text));
			}

			// Fill the first attribute set
			if(attSetCount>0) {
				AttributeSetDefinition attSet = mod.getAttributeSet(0);
				// Default list of attributes
				int attCount = attSet.size();
				for (int k=0;k<attCount;k++) {
					AttributeDefinition att = attSet.get(k);
					String text = att.getName()+" ("+AttributeTypes.getTypeDescription(att.getType())+")";
					attListModel.addElement(new ItemHolder(att, text));
				}
			}

		} catch (Exception e) {
			Message.printError("ClusteringSidePanel", e, "Error while update options for distinct " + "when select model definition.");
		}
	}


	/**
	 * Populates the corresponding cluster attribute definitions.
	 */
	private void populateClusterAttributes() {

		// Called when an input attribute set is chosen; only the attribute combo is replaced.
		try {
			DefaultComboBoxModel attListModel = new DefaultComboBoxModel();
			inputAttributeCombo.setModel(attListModel);

			AttributeSetDefinition attSet = getSelectedAttributeSetDefinition();
			if(attSet==null) {
				return;
			}

			// Default list of attributes
			int attCount = attSet.size();
			for (int k=0; k<attCount; k++) {
				AttributeDefinition att = attSet.get(k);
				String text = att.getName()+" ("+AttributeTypes.getTypeDescription(att.getType())+")";
				attListModel.addElement(new ItemHolder(att, text));
			}

		} catch (Exception e) {
			Message.printError("ClusteringSidePanel", e, "Error while update options for cluster " + "when select attribute set definition.");
		}
	}


	/**
	 * Populates the corresponding distinct attribute definitions.
	 */
	private void populateDistinctAttributes() {

		// Distinct counterpart of populateClusterAttributes, driven by distinctAttributeSetCombo.
		try {
			DefaultComboBoxModel attListModel = new DefaultComboBoxModel();
			distinctAttributeCombo.setModel(attListModel);

			AttributeSetDefinition attSet = getSelectedDistinctAttributeSetDefinition();
			if(attSet==null) {
				return;
			}

			// Default list of attributes
			int attCount = attSet.size();
			for (int k=0; k<attCount; k++) {
				AttributeDefinition att = attSet.get(k);
				String text = att.getName()+" ("+AttributeTypes.getTypeDescription(att.getType())+")";
				attListModel.addElement(new ItemHolder(att, text));
			}

		} catch (Exception e) {
			Message.printError("ClusteringSidePanel", e, "Error while update options for distinct " + "when select attribute set definition.");
		}
	}


	/**
	 * Starts the clustering tool and defines the clusteringThread.
	 */
	private void startClustering() {

		// Each check below writes a message to the progress monitor and returns without starting a
		// thread. The checks run in order: source, target, grouping selections, distinct
		// selections, same-attribute clash, then overwrite confirmation.
		String path = sourceField.getText();
		if (path == null || path.trim().length() == 0) {
			progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.source_file", "No source file."));
			return;
		}

		final File sourceFile = new File(path);
		Message.print("ClusteringSidePanel", "Source file = "+sourceFile.getAbsolutePath());
		// File.exists is the only test here, so it also passes for directories, unlike the isFile
		// test in dropText.
		if (sourceFile.exists() == false) {
			progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.incorrect_source_file", "Incorrect source file."));
			return;
		}

		path = targetField.getText();
		if (path == null || path.trim().length() == 0) {
			progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.target_file", "No target file."));
			return;
		}

		// The target's existence is not tested here; overwriteExisting makes that decision further
		// down.
		final File targetFile = new File(path);
		Message.print("ClusteringSidePanel", "Target file = "+targetFile.getAbsolutePath());

		// A second file derived from the target by ClusteringParameters. Both files are closed in
		// the data set list before the run and offered for adding afterwards.
		final File targetFileChildren = ClusteringParameters.getTargetFileChildren(targetFile);
		Message.print("ClusteringSidePanel", "Target file children = "+targetFileChildren.getAbsolutePath());

		// A TreeMap, so the parameter log prints keys in sorted order. Values mix strings
		// (distance and point option) with definition objects.
		final Map<String, Object> map = new TreeMap<String, Object>();

		// Distance
		double dist = distanceField.getDouble();
		// The distance is stored as text, so 25 in the field becomes "25.0".
		map.put(ClusteringParameters.CLUSTER_DISTANCE, dist+"");

		// Cluster point
		int clusterPoint = ClusteringParameters.DEFAULT_POINT_OPTION;
		// DEFAULT_POINT_OPTION stands for the average radio and DEFAULT_CLUSTER_N for the center
		// radio. Either is stored as text.
		if (centerRadio.isSelected()) {
			clusterPoint = ClusteringParameters.DEFAULT_CLUSTER_N;
		}
		map.put(ClusteringParameters.CLUSTER_REF_POINT, clusterPoint+"");

		// Cluster attribute
		ModelDefinition mod = null;
		AttributeSetDefinition attSet = null;
		AttributeDefinition att = null;

		if(groupCheckBox.isSelected()) {
			mod = getSelectedModelDefinition();
			if(mod==null) {
				progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.no_model", "No model selected"));
				return;
			}

			attSet = getSelectedAttributeSetDefinition();
			if(attSet==null) {
				progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.no_attribute_set", "No attribute set selected"));
				return;
			}

			// Attribute
			Object object = inputAttributeCombo.getSelectedItem();
			ItemHolder holder = null;
			if (object == null) {
				att = null;
			} else {
				holder = (ItemHolder)object;
				att = (AttributeDefinition)holder.getObject();
			}
			if(att==null) {
				progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.no_attribute", "No attribute selected"));
				return;
			}

			// The three grouping keys are put only when the group box is checked; otherwise they
			// are absent from the map.
			map.put(ClusteringParameters.MODEL_DEFINITION, mod);
			map.put(ClusteringParameters.ATTRIBUTE_SET_DEFINITION, attSet);
			map.put(ClusteringParameters.ATTRIBUTE_DEFINITION, att);
		}

		// Distinct attribute
		if(distinctCheckBox.isSelected()) {
			ModelDefinition distinctMod = getSelectedDistinctModelDefinition();
			if(distinctMod==null) {
				progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.no_model", "No model selected"));
				return;
			}

			AttributeSetDefinition distinctAttSet = getSelectedDistinctAttributeSetDefinition();
			if(distinctAttSet==null) {
				progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.no_attribute_set", "No attribute set selected"));
				return;
			}

			// Attribute
			Object object = distinctAttributeCombo.getSelectedItem();
			ItemHolder holder = null;
			AttributeDefinition distinctAtt = null;
			if (object == null) {
				distinctAtt = null;
			} else {
				holder = (ItemHolder)object;
				distinctAtt = (AttributeDefinition)holder.getObject();
			}
			if(distinctAtt==null) {
				progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.no_attribute", "No attribute selected"));
				return;
			}

			// Both attributes cannot be the same
			if(mod!=null && attSet!=null && att!=null) {
				if(mod.getId() == distinctMod.getId() && attSet.getId() == distinctAttSet.getId() && att.getName().equals(distinctAtt.getName())) {
					progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.clustering.same_attribute", "Attributes cannot be the same"));
					return;
				}
			}

			map.put(ClusteringParameters.DISTINCT_MODEL_DEFINITION, distinctMod);
			map.put(ClusteringParameters.DISTINCT_ATTRIBUTE_SET_DEFINITION, distinctAttSet);
			map.put(ClusteringParameters.DISTINCT_ATTRIBUTE_DEFINITION, distinctAtt);
		}

		// Print parameters
		for (String key : map.keySet()) {
			Message.print("ClusteringSidePanel", "  - "+key+" --> "+map.get(key));
		}

		// Overwrite file?
		boolean ans = ManageProjectUtils.overwriteExisting(overwriteCheckBox, targetFile);
		Message.print("ClusteringSidePanel", "Overwrite existing? "+ans);
		if (!ans) {
			ManageProjectUtils.setProgressMonitorOverwriteExists(progressBar.getMonitor());
			return;
		}

		// Start the thread that makes the clustering
		if(clusteringThread==null) {
			clusteringThread = new Thread(new Runnable(){

				@Override
				public void run() {

					try {

						// The worker uses its own client, separate from the ones opened by the
						// combo refreshes.
						I_OrbitClient client = OrbitClientFactory.create();
						client.open();

						// Closes possible dataSets in the dataSet list
						ManageProjectUtils.closeTargetResultInDataSetList(desktop, new File[]{targetFile, targetFileChildren});

						// Runs on the worker thread, with progress and cancel requests exchanged
						// through the monitor.
						Clustering.clusteringData(client, sourceFile, targetFile, map, progressBar.getMonitor());

						// Adds the target file to the dataSet list
						ManageProjectUtils.addTargetResultToDataSetList(desktop, addResultCheckBox, new File[]{targetFile, targetFileChildren}, false);

						client.close();

					} catch(Exception e) {

						// A failure is logged and reported in an error dialog, and the finally
						// block still runs.
						Message.printError("ClusteringSidePanel", e, "Error clustering data.");
						String title = Settings.getLanguage("torvibex_tools.clustering.dialog.error.title", "Clustering");
						MessageDialog.showErrorDialog(null, Settings.getLanguage("torvibex_tools.clustering.dialog.error.import.message",
								"Error while clustering data."), title);

					} finally {

						// Cleared before the refresh is queued, so updateEnabled sees no active
						// run and re-enables the controls.
						clusteringThread = null;

						// Finishes the task on the event thread and refreshes the controls
						SwingUtilities.invokeLater (new Runnable() {

							public void run() {
								progressBar.finishTask(null);
								// If cancel was requested, the message is replaced with
								// "Canceled...". resetCancel clears the request for the next run,
								// and updateEnabled(false) keeps that message on the bar.
								if (progressBar.getMonitor().shouldCancel()) {
									progressBar.getMonitor().setMessage("Canceled...");
								}

								progressBar.getMonitor().resetCancel();
								updateEnabled(false);
							}
						});
					}
				}
			});

			// The thread field is already non-null when updateEnabled(true) runs, so it locks the
			// inputs and enables cancel.
			clusteringThread.start();
			updateEnabled(true);
		}
	}


	@Override
	public void actionPerformed(ToolAction action) {

		// Dispatches by reference against the four actions created in the constructor.
		if (action == sourceBrowseAction) {

			// Select a file using a dialog
			String type = Settings.getLanguage("torvibex_tools.clustering.select.file.title", "Select File");
			String fileName = sourceField.getText();

			// A null result means the dialog was closed without a choice, and the source field is
			// left as it was.
			fileName = DataLicenseTypeRestrictions.selectReadFile(type, mainPanel, fileName, inputExtensions, inputDescriptions);

			if (fileName != null) {
				// A chosen name without an input extension empties the source field.
				// updateTargetName then writes the ".ovf" placeholder, and start stays disabled.
				if (!hasInputExtension(fileName)) {
					fileName = "";
				}
				sourceField.setText(fileName);

				// Uses the same refresh order as refreshOptions: options before panels, then the
				// target name.
				refreshClusterOptions();
				refreshClusterPanel();
				refreshDistinctOptions();
				refreshDistinctPanel();

				updateTargetName();
			}
			// Runs even when the dialog was closed, so the controls match the current fields.
			updateEnabled(true);

		} else if (action == targetBrowseAction) {

			String fileName = targetField.getText();
			// An empty target field opens the dialog with ".ovf" as the starting name.
			if (fileName.equals("")) {
				fileName = ".ovf";
			}

			// Select a file using a dialog
			String type = Settings.getLanguage("torvibex_tools.clustering.save.file.title", "Save File");
			// The overwrite flag goes into the dialog through Properties and is read back on
			// confirmation, so the check box reflects the dialog's final choice.
			Properties props = new Properties();
			props.put("overwrite", overwriteCheckBox.isSelected());
			fileName = FileSelection.selectWriteFile(type, mainPanel, fileName, outputExtensions, outputDescriptions, props);

			if (fileName!=null) {
				boolean ret = (Boolean)props.get("overwrite");
				overwriteCheckBox.setSelected(ret);

				if (!hasOutputExtension(fileName)) {
					// For example, "out" becomes "out.ovf".
					fileName+=".ovf";
				}

				targetField.setText(fileName);
			}
			updateEnabled(true);

		} else if (action == startAction) {

			startClustering();

		} else if(action == cancelAction) {

			// Cancel is disabled at once so it cannot be pressed twice. The worker sees the
			// request through the monitor, and its final refresh shows "Canceled...".
			cancelAction.setEnabled(false);
			progressBar.getMonitor().requestCancel();
		}
	}


	@Override
	public void actionPerformed(ActionEvent event) {

		// Toggling either box refills that group's combos, which are emptied when unchecked, and
		// redoes its layout before re-enabling.
		if (event.getSource()==groupCheckBox) {

			// Group attribute by
			refreshClusterOptions();
			refreshClusterPanel();
			updateEnabled(true);

		} else if (event.getSource()==distinctCheckBox) {

			// Distinct attribute
			refreshDistinctOptions();
			refreshDistinctPanel();
			updateEnabled(true);
		}
	}


	@Override
	public void keyPressed(KeyEvent event) {}

	@Override
	public void keyReleased(KeyEvent event) {
		// Only the target field has this listener. Each key release re-validates, so start follows
		// the typed path.
		if (event.getSource()==targetField) {
			updateEnabled(true);
		}
	}

	@Override
	public void keyTyped(KeyEvent event) {}


	@Override
	public boolean dropText(JTextField field) {

		// The clustering thread is running
		if(clusteringThread!=null) {
			return false;
		}

		if (sourceField==field) {
			String path = field.getText();
			// The dropped path must pass the license check, be a regular file (directories fail
			// isFile) and carry an input extension. Only then does refreshOptions rebuild the
			// combos and the target name.
			if (!DataLicenseTypeRestrictions.checkFileName(path)) {
				return false;
			}
			File testFile = new File(path);
			if (!testFile.isFile()) {
				return false;
			}

			if (!hasInputExtension(path)) {
				return false;
			}

			refreshOptions();
			return true;
		}
		// Drops onto any other field are refused.
		return false;
	}


	@Override
	public void itemStateChanged(ItemEvent event) {

		// A Swing combo fires DESELECTED for the old item and SELECTED for the new one on each
		// change. Handling only SELECTED avoids rebuilding the lower combos twice.
		if (event.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}

		if(event.getSource() == inputModelCombo) {
			// Populate attribute sets when a model definition is selected (INPUT DATA)

			try {
				// Same steps as populateDistinctAttributeSets, applied to the input combos.
				// Installing the new models before filling them means the first added set becomes
				// selected and triggers the inputAttributeSetCombo branch below.
				DefaultComboBoxModel attSetListModel = new DefaultComboBoxModel();
				DefaultComboBoxModel attListModel = new DefaultComboBoxModel();
				inputAttributeSetCombo.setModel(attSetListModel);
				inputAttributeCombo.setModel(attListModel);

				// Null when the model combo has just been emptied, which leaves both lower combos
				// empty.
				ModelDefinition mod = getSelectedModelDefinition();
				if(mod==null) {
					return;
				}

				// Attribute sets
				int attSetCount = mod.getAttributeSetCount();

				for (int j=0; j<attSetCount; j++) {
					AttributeSetDefinition attSet = mod.getAttributeSet(j);
					String text = "Attribute Set "+attSet.getId()+" : "+attSet.getName();
					attSetListModel.addElement(new ItemHolder(attSet, text));
				}

				// Fill the first attribute set
				if(attSetCount>0) {
					AttributeSetDefinition attSet = mod.getAttributeSet(0);
					// Default list of attributes
					int attCount = attSet.size();
					for (int k=0; k<attCount; k++) {
						AttributeDefinition att = attSet.get(k);
						String text = att.getName()+" ("+AttributeTypes.getTypeDescription(att.getType())+")";
						attListModel.addElement(new ItemHolder(att, text));
					}
				}

			} catch (Exception e) {
				Message.printError("ClusteringSidePanel", e, "Error while update options for cluster " +
				"when select model definition.");
			}

		} else if(event.getSource() == inputAttributeSetCombo) {
			// Populate attributes when an attribute set definition is selected (INPUT DATA)

			populateClusterAttributes();

		} else if(event.getSource() == distinctModelCombo) {
			// Populate attribute sets when a model definition is selected (DISTINCT DATA)

			populateDistinctAttributeSets();

		} else if(event.getSource() == distinctAttributeSetCombo) {
			// Populate attributes when an attribute set definition is selected (DISTINCT DATA)

			populateDistinctAttributes();
		}
	}
}
