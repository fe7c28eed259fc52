package com.torvibex.app.torvibex.tool.join;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

/**
 * Side panel with the necessary elements for the spatial overlap join tool.
 */
public class SpatialJoinSidePanel implements ToolAction.Listener {
	private final String logName = this.getClass().getSimpleName();
	private I_OrbitClient orbitClient;
	private JPanel panel;
	private DatasetAndModelSelectionPanel sourceDatasetPanel;
	private DatasetModelAttributesetAndAttributeSelectionPanel joinDatasetPanel;
	protected JTextField targetDatasetLocationTextfield;
	protected ToolAction browseSaveLocationAction;
	protected JTextField targetDatasetFileNameTextfield;
	
	private JLabel attributeSetLabel;
	private JRadioButton newAttributeSetButton;
	private JRadioButton existingAttributeSetButton;
	private final String defaultAttributeSetText = Settings.getLanguage("torvibex_tools.attributes.add_to_existing_set.default_combobox_value", "Select attribute set");
	private JComboBox attributeSetComboBox;
	private JLabel duplicatesLabel;
	private JRadioButton duplicateAttributesButton;
	private JRadioButton duplicateObjectsButton;
	private JLabel overlapRatioLabel;
	private JRadioButton completelyOverlapsButton;
	private JRadioButton partlyOverlapsButton;
	private JCheckBox calculateOverlapRatioCheckBox;
	
	private JButton startButton;
	private JButton cancelButton;
	
	private ToolProgressBar progressBar;
		
	/**
	 * Every component in these groups is enabled only while both dataset panels are ready.
	 * Afterwards the combo and check-box groups are narrowed further by their radio buttons.
	 */
	private List<List<JComponent>> componentGroups;
	private List<JComponent> attributeSetGroup;
	private List<JComponent> attributeSetComboGroup;
	private List<JComponent> duplicatesGroup;
	private List<JComponent> overlapGroup;
	private List<JComponent> overlapCheckGroup;
	private List<JComponent> actionGroup;
	
	/**
	 * Map to access each attributeset from the source dataset by its title.
	 */
	private Map<String, AttributeSetDefinition> attributeSetsByName;
	
	
	/**
	 * Default constructor for creating a spatial overlap join side panel.
	 */
	@SuppressWarnings("unchecked")
	public SpatialJoinSidePanel() {
		// Any exception during construction is logged by the catch below, not only one from client
		// creation. Fields assigned after the failing step stay null, including the panel returned
		// by getPanel().
		try {
			
			this.componentGroups = new ArrayList<List<JComponent>>();
			this.attributeSetGroup = new ArrayList<JComponent>();	attributeSetComboGroup = new ArrayList<JComponent>();
			this.duplicatesGroup = new ArrayList<JComponent>();
			this.overlapGroup = new ArrayList<JComponent>();	overlapCheckGroup = new ArrayList<JComponent>();
			this.actionGroup = new ArrayList<JComponent>();
			
			componentGroups.add(attributeSetGroup);	componentGroups.add(attributeSetComboGroup);
			componentGroups.add(duplicatesGroup);
			componentGroups.add(overlapGroup);	componentGroups.add(overlapCheckGroup);
			componentGroups.add(actionGroup);
			
			
			// A TreeMap keeps names sorted, so the combo box lists source attributesets
			// alphabetically and preselects the first. If names are duplicated, the last
			// definition wins.
			attributeSetsByName = new TreeMap<String, AttributeSetDefinition>();
			
			orbitClient = OrbitClientFactory.create();
			orbitClient.open();
			
			Message.print(logName, "orbit client is "+ (orbitClient==null?"":"not ") +"NULL");
					
			
			final SpatialJoinSidePanel self = this;

			
			/*
			 * Top level main panel
			 */
			
			panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
			
			/*
			 * The various panels in the side panel - They are place based on a vertical layout
			 */
			
			ActionListener panelsListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Called on every event from either dataset panel. Once both are ready, this
					// also refills the target location and filename with defaults, replacing
					// whatever the user typed.
					self.enableOrDisableComponentsBasedOnState();
				}
			};
			
			/* Source dataset */
			
			sourceDatasetPanel = new DatasetAndModelSelectionPanel(orbitClient, Settings.getLanguage("torvibex_tools.source_dataset.title", "Source dataset"));
			sourceDatasetPanel.addActionListener(panelsListener);
			
			/* Join dataset, Model and Attribute Selection */
			
			joinDatasetPanel = new DatasetModelAttributesetAndAttributeSelectionPanel(orbitClient, Settings.getLanguage("torvibex_tools.join_dataset.title", "Join dataset"));
			joinDatasetPanel.addActionListener(panelsListener);
			
			/* Target dataset */
			
			targetDatasetLocationTextfield = OrbitComponents.createTextFieldNotEditable(Settings.getLanguage("torvibex_tools.select.dataset.no_location_selected_yet", "Select location"));
			browseSaveLocationAction = ManageProjectUtils.getBrowseAction(this);
			targetDatasetFileNameTextfield = OrbitComponents.createTextField(Settings.getLanguage("torvibex_tools.select.dataset.no_dataset_filename_provided_yet", "Provide a dataset filename"));
			targetDatasetFileNameTextfield.addKeyListener(new KeyListener() {
				@Override public void keyTyped(KeyEvent e) {}
				@Override public void keyPressed(KeyEvent e) {}
				// Re-checked after each key release, so typing a name ending in ".shp" at once
				// forces the existing-set option.
				@Override public void keyReleased(KeyEvent e) {
					self.setShpRestriction();
				}
			});
			Components.setPreferredHeight(targetDatasetFileNameTextfield, 22);
			JPanel locationPanel = ManageProjectUtils.fileSelectionPanel(targetDatasetLocationTextfield, browseSaveLocationAction);
			JLabel targetDatasetTitleLabel = OrbitLookAndFeel.createSideBarHeadingForTools(Settings.getLanguage("torvibex_tools.target_dataset_location.title", "Target dataset"));
			JPanel targetDatasetPanel = OrbitLookAndFeel.createSideBarPanel();
			targetDatasetPanel.add(locationPanel, VerticalLayout.place(5, 0.5f, true, false));
			targetDatasetPanel.add(targetDatasetFileNameTextfield, VerticalLayout.place(5, 0.5f, true, false));
			
			JPanel targetDatasetFullPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
			targetDatasetFullPanel.setLayout(new VerticalLayout(5, 0.0f));
			targetDatasetFullPanel.add(targetDatasetTitleLabel, VerticalLayout.place(0, 0.0f, true, false));
			targetDatasetFullPanel.add(targetDatasetPanel, VerticalLayout.place(5, 0.5f, true, false));
			
			
			/* Options (everything except source/join dataset panels, target dataset and action panels) */
			
			JPanel optionsPanel = OrbitLookAndFeel.createSideBarPanel();
			
			String attributesetLabelText = Settings.getLanguage("torvibex_tools.attribute_set.title", "Add joined attributes to:");
			String newAttributesetRadioButtonText = Settings.getLanguage("torvibex_tools.attributes.create_new_attribute_set", "New set");
			String existingAttributesetRadioButtonText = Settings.getLanguage("torvibex_tools.attributes.add_to_existing_set", "Existing set");
			
			String duplicatesLabelText = Settings.getLanguage("torvibex_tools.multiple_joins.title", "Overlapping objects create:");
			String duplicateAttributesRadioButtonText = Settings.getLanguage("torvibex_tools.multiple_joins.add_duplicate_attributes", "Duplicate attributes");
			String duplicateObjectsRadioButtonText = Settings.getLanguage("torvibex_tools.multiple_joins.add_duplicate_spatial_information_object", "Duplicate objects");
			
			String overlapLabelText = Settings.getLanguage("torvibex_tools.spatial_overlap.title", "Overlap ratio criterium:");
			String completelyOverlapRadioButtonText = Settings.getLanguage("torvibex_tools.spatial_overlap.source_overlaps_join_completely", "Completely");
			String partlyOverlapRadioButtonText = Settings.getLanguage("torvibex_tools.spatial_overlap.source_overlaps_join_partly", "Also partly");
			String partlyOverlapCalculateOverlapRadioButtonText = Settings.getLanguage("torvibex_tools.spatial_overlap.calculate_spatial_overlap_ratio", "Calculate overlap ratio");
			
			attributeSetLabel = OrbitComponents.createLabel(attributesetLabelText);
			
			/*  User can create a new AttributeSet to which the joined attributes can be added or add the joined
				attributes to an existing Attributeset of the SOURCE dataset */
			
			ActionListener attributeSetRadiosActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The combo box is usable only when the existing-set option is both enabled
					// and chosen.
					attributeSetComboBox.setEnabled(existingAttributeSetButton.isEnabled() && existingAttributeSetButton.isSelected());
				}
			};
			
			newAttributeSetButton = OrbitComponents.createRadioButton(newAttributesetRadioButtonText);
			newAttributeSetButton.setBorder(new EmptyBorder(0, 10, 0, 0));
			newAttributeSetButton.addActionListener(attributeSetRadiosActionListener);
			
			existingAttributeSetButton = OrbitComponents.createRadioButton(existingAttributesetRadioButtonText);
			existingAttributeSetButton.setBorder(new EmptyBorder(0, 10, 0, 0));
			existingAttributeSetButton.addActionListener(attributeSetRadiosActionListener);
			
			ButtonGroup attributeSetButtons = new ButtonGroup();
			attributeSetButtons.add(newAttributeSetButton);
			attributeSetButtons.add(existingAttributeSetButton);

			// Default choice. setSelected fires no ActionEvent, so the combo box's initial enabled
			// state comes from enableOrDisableComponentsBasedOnState() and not from the listener.
			newAttributeSetButton.setSelected(true);
			
			attributeSetComboBox = OrbitComponents.createComboBox(new String[] {defaultAttributeSetText});	// Default value
			attributeSetComboBox.setBorder(new EmptyBorder(0, 20, 0, 0));
			
			attributeSetGroup.add(attributeSetLabel);
			attributeSetGroup.add(newAttributeSetButton);
			attributeSetGroup.add(existingAttributeSetButton);
			attributeSetComboGroup.add(attributeSetComboBox);
			
			
			/*  When multiple spatial objects of the JOIN dataset overlap with a single spatial object of the
				SOURCE dataset, either the attributes or the spatial information object is duplicated */
			
			duplicatesLabel = OrbitComponents.createLabel(duplicatesLabelText);
			
			duplicateAttributesButton = OrbitComponents.createRadioButton(duplicateAttributesRadioButtonText);
			duplicateAttributesButton.setBorder(new EmptyBorder(0, 10, 0, 0));
			duplicateObjectsButton = OrbitComponents.createRadioButton(duplicateObjectsRadioButtonText);
			duplicateObjectsButton.setBorder(new EmptyBorder(0, 10, 0, 0));
			ButtonGroup duplicateButtons = new ButtonGroup();
			duplicateButtons.add(duplicateAttributesButton);
			duplicateButtons.add(duplicateObjectsButton);
			duplicateAttributesButton.setSelected(true);	// Default
			
			duplicatesGroup.add(duplicatesLabel);
			duplicatesGroup.add(duplicateAttributesButton);
			duplicatesGroup.add(duplicateObjectsButton);
			
			
			/*  Geoprocessing parameters */
			
			overlapRatioLabel = OrbitComponents.createLabel(overlapLabelText);
			
			/*  If any of the source dataset's spatial information object overlap partly with the join dataset, the user
				can make a distinction between spatial join on the basis of complete overlap or partly overlap */
			
			ActionListener overlapRadiosActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The check box is usable only when the partial-overlap option is both enabled
					// and chosen.
					calculateOverlapRatioCheckBox.setEnabled(partlyOverlapsButton.isEnabled() && partlyOverlapsButton.isSelected());
				}
			};
			
			completelyOverlapsButton = OrbitComponents.createRadioButton(completelyOverlapRadioButtonText);
			completelyOverlapsButton.setBorder(new EmptyBorder(0, 10, 0, 0));
			completelyOverlapsButton.addActionListener(overlapRadiosActionListener);
			
			partlyOverlapsButton = OrbitComponents.createRadioButton(partlyOverlapRadioButtonText);
			partlyOverlapsButton.setBorder(new EmptyBorder(0, 10, 0, 0));
			partlyOverlapsButton.addActionListener(overlapRadiosActionListener);
			
			ButtonGroup overlapButtons = new ButtonGroup();
			overlapButtons.add(completelyOverlapsButton);
			overlapButtons.add(partlyOverlapsButton);
			
			completelyOverlapsButton.setSelected(true);
			
			calculateOverlapRatioCheckBox = OrbitComponents.createCheckBox(partlyOverlapCalculateOverlapRadioButtonText);
			calculateOverlapRatioCheckBox.setBorder(new EmptyBorder(0, 20, 0, 0));
			
			overlapGroup.add(overlapRatioLabel);
			overlapGroup.add(completelyOverlapsButton);
			overlapGroup.add(partlyOverlapsButton);
			overlapCheckGroup.add(calculateOverlapRatioCheckBox);
			
			
			optionsPanel.add(attributeSetLabel, VerticalLayout.place(5, 0.5f, true, false));	// Add to attributeset
			optionsPanel.add(newAttributeSetButton, VerticalLayout.place(0, 0.5f, true, false));
			optionsPanel.add(existingAttributeSetButton, VerticalLayout.place(0, 0.5f, true, false));
			optionsPanel.add(attributeSetComboBox, VerticalLayout.place(2, 0.5f, true, false));
			
			optionsPanel.add(duplicatesLabel, VerticalLayout.place(10, 0.5f, true, false));	// Multiple interactions with same source object
			optionsPanel.add(duplicateAttributesButton, VerticalLayout.place(0, 0.5f, true, false));
			optionsPanel.add(duplicateObjectsButton, VerticalLayout.place(0, 0.5f, true, false));
			
			optionsPanel.add(overlapRatioLabel, VerticalLayout.place(10, 0.5f, true, false));	// Deal with (partly) overlap
			optionsPanel.add(completelyOverlapsButton, VerticalLayout.place(0, 0.5f, true, false));
			optionsPanel.add(partlyOverlapsButton, VerticalLayout.place(0, 0.5f, true, false));
			optionsPanel.add(calculateOverlapRatioCheckBox, VerticalLayout.place(2, 0.5f, true, false));
			
			JPanel optionPanelsTotal = OrbitComponents.createPanel(new VerticalLayout(5, 0));
			optionPanelsTotal.add(ManageProjectUtils.getHeadingOptions(), VerticalLayout.place(0, 0, true, false));
			optionPanelsTotal.add(optionsPanel, VerticalLayout.place(5, 0.5f, true, false));
			
			
			/* Action panel - Handle worker thread */
			
			JLabel processLabel = OrbitLookAndFeel.createSideBarHeadingForTools(OrbitNaming.getProcessText());
			JPanel actionPanel = OrbitLookAndFeel.createSideBarPanel(new BorderLayout());
			
			String startButtonText = OrbitNaming.getStartText();
			String cancelButtonText = OrbitNaming.getCancelText();
			
			ActionListener actionListener = new ActionListener() {
				// Holds only the most recently started worker. Cancel pressed before any Start
				// finds null.
				private SwingWorker<Void, Integer> worker = null;
				
				@Override
				public void actionPerformed(ActionEvent event) {
					// The target path is the location, "/" and the filename. The combo box's
					// attributeset is looked up whichever radio button is chosen, and
					// existingAttributeSetButton.isSelected() is passed alongside it.
					if(event.getSource().equals(startButton)) {
						/* Start the Spatial Overlap Join worker thread */
						worker = new SpatialJoinWorker(
								targetDatasetLocationTextfield.getText() + "/" + targetDatasetFileNameTextfield.getText(),
								sourceDatasetPanel.getSelectedDataset(), sourceDatasetPanel.getSelectedModel(),
								joinDatasetPanel.getSelectedDataset(), joinDatasetPanel.getSelectedModel(),
								joinDatasetPanel.getSelectedAttributeSetDefinition(), joinDatasetPanel.getSelectedAttributeDefinitions(),
								sourceDatasetPanel.getSelectedModel().getDefinition().findAttributeSet((String) attributeSetComboBox.getSelectedItem()),
								existingAttributeSetButton.isSelected(),
								duplicateObjectsButton.isSelected(),
								completelyOverlapsButton.isSelected(), calculateOverlapRatioCheckBox.isSelected(),
								progressBar, new I_Waiting() {
									@Override
									public void done() {
										// Clears the busy cursor once the worker reports
										// completion.
										CursorManager.clearBusyCursor();
									}
								});
						worker.execute();
					} else if(event.getSource().equals(cancelButton)) {
						/* Stop/kill the Spatial Overlap Join worker thread */
						if(null != worker) {
							// cancel(true) interrupts the worker thread if it is running. It has
							// no effect on a worker that already finished.
							worker.cancel(true);
						}
					}
				}
			};
			
			startButton = OrbitComponents.createButton(startButtonText);
			startButton.addActionListener(actionListener);
			cancelButton = OrbitComponents.createButton(cancelButtonText);
			cancelButton.addActionListener(actionListener);
			progressBar = new ToolProgressBar();
			actionGroup.add(startButton);
			actionGroup.add(cancelButton);
			// The progress bar component is in the action group, so it is enabled and disabled
			// together with Start and Cancel.
			actionGroup.add(progressBar.getComponent());
			
			JPanel buttonPanel = OrbitComponents.createPanel(new FlowLayout());
			buttonPanel.add(startButton);
			buttonPanel.add(cancelButton);
			actionPanel.add(buttonPanel, BorderLayout.NORTH);
			actionPanel.add(progressBar.getComponent(), BorderLayout.CENTER);
			
			JPanel processFullPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
			processFullPanel.add(processLabel, VerticalLayout.place(0, true));
			processFullPanel.add(actionPanel, VerticalLayout.place(5, true));
			
			
			/*
			 * Add the various panels to the main side panel
			 */
			
			panel.add(sourceDatasetPanel, VerticalLayout.place(5, 0.5f, true, false));
			panel.add(joinDatasetPanel, VerticalLayout.place(5, 0.5f, true, false));
			panel.add(targetDatasetFullPanel, VerticalLayout.place(5, 0.5f, true, false));
			panel.add(optionPanelsTotal, VerticalLayout.place(5, 0.5f, true, true));
			panel.add(processFullPanel, VerticalLayout.place(5, 0.5f, true, false));
			
			// Fix initial enable/disable states of the various components
			enableOrDisableComponentsBasedOnState();
			
		} catch(Exception e) {
			Message.printError(logName, e, "Could not create anonymous OrbitClient that is used to read datasets from file.");
		}
	}
	
	/**
	 * Enable or disable all the side panel components based on whether the required datasets were
	 * selected or not. <br>If the required datasets were selected, also provide the user with defaults
	 * to get him started creating the spatial overlap join. <br>AttributeSets are also detected and stored
	 * beforehand in a map and distributed over the corresponding combo box.
	 */
	@SuppressWarnings("unchecked")
	protected void enableOrDisableComponentsBasedOnState() {
		
		// Enable the components only when both datasets are ready
		for(List<JComponent> componentGroup : componentGroups) {
			for(JComponent component : componentGroup) {
				// Both dataset panels must be ready before any grouped component is enabled.
				component.setEnabled(this.sourceDatasetPanel.isReady() && this.joinDatasetPanel.isReady());
			}
		}
		
		// Components that also depend on the selected radio button
		for(JComponent component : attributeSetComboGroup) {
			// Runs after the loop above, so isEnabled() already reflects the readiness just
			// applied.
			component.setEnabled(existingAttributeSetButton.isEnabled() && existingAttributeSetButton.isSelected());
		}
		for(JComponent component : overlapCheckGroup) {
			component.setEnabled(partlyOverlapsButton.isEnabled() && partlyOverlapsButton.isSelected());
		}
		
		// The source attributesets are enumerated again on each call, so a changed source model is
		// picked up.
		if(this.sourceDatasetPanel.isReady() && this.joinDatasetPanel.isReady()) {
			
			// Detect the source dataset attributesets
			attributeSetsByName.clear();
			for(AttributeSetDefinition attributeSetDefinition : sourceDatasetPanel.getSelectedModel().getDefinition().listAttributeSets()) {
				attributeSetsByName.put(attributeSetDefinition.getName(), attributeSetDefinition);
			}
			
			// Adapt the default comboBox values based on the source dataset attributesets
			attributeSetComboBox.setModel(new DefaultComboBoxModel(attributeSetsByName.keySet().toArray()));
			
			// Provide a default name for the new target dataset
			String source = sourceDatasetPanel.getSelectedDatasetName();
			// Only backslash separators are recognised. For example, "C:\data\Melbourne.shp" gives
			// "C:\data\". A name without a backslash gives an empty directory, and the whole
			// string becomes the filename.
			String sourceDirectory = source.substring(0, source.lastIndexOf("\\")+1);	// Set a target location
			
			String filename = source.substring(source.lastIndexOf("\\")+1);																// Set a filename for the target dataset
			int dotIndex = filename.lastIndexOf(".");
			String newFilename = dotIndex < 0 ? filename + "_joined" : filename.substring(0, dotIndex) + "_joined" + filename.substring(dotIndex);	// Melbourne.shp -> Melbourne_joined.shp
			
			// Fill in the panel's default values
			targetDatasetLocationTextfield.setText(sourceDirectory);
			targetDatasetFileNameTextfield.setText(newFilename);
			
			// Allow the user to overwrite these defaults
			targetDatasetFileNameTextfield.setEnabled(true);
			// Browsing and editing the filename stay disabled until both datasets are ready.
			browseSaveLocationAction.setEnabled(true);
		} else {
			// Disabled until source/join datasets are selected
			targetDatasetFileNameTextfield.setEnabled(false);
			browseSaveLocationAction.setEnabled(false);
			
		}
		
		// Impose restriction to the side panel components (SHAPEFILE)
		setShpRestriction();		
	}
	
	/**
	 * Restricts the attribute set options when the target dataset filename denotes a shapefile.
	 */
	protected void setShpRestriction() {
		// Provide some restrictions to the user based on the target dataset filename
		if(this.sourceDatasetPanel.isReady() && this.joinDatasetPanel.isReady()) {
			// Only acts while both panels are ready. Otherwise the states set by
			// enableOrDisableComponentsBasedOnState() stay as they are. The ".shp" match is
			// case-sensitive.
			String targetDatasetName = targetDatasetFileNameTextfield.getText();
			if(targetDatasetName.endsWith(".shp")) {
				// Restrict user to adding the joined attributes to an existing attribute set
				newAttributeSetButton.setEnabled(false);
				existingAttributeSetButton.setEnabled(true);
				// setSelected fires no ActionEvent on the radio button, so the combo box is
				// updated explicitly below.
				existingAttributeSetButton.setSelected(true);
				
				attributeSetComboBox.setEnabled(existingAttributeSetButton.isEnabled() && existingAttributeSetButton.isSelected());
			} else {
				newAttributeSetButton.setEnabled(true);
				existingAttributeSetButton.setEnabled(true);
				
				attributeSetComboBox.setEnabled(existingAttributeSetButton.isEnabled() && existingAttributeSetButton.isSelected());
			}
		}
	}
	
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Select the directory where the target dataset file should be located.
	 */
	@Override
	public void actionPerformed(ToolAction action) {
		// Only the browse action is handled. A null result, such as a cancelled dialog, keeps the
		// current location.
		if(action == browseSaveLocationAction) {
			String currentLocation = targetDatasetLocationTextfield.getText();
			String label = Settings.getLanguage("torvibex_tools.select.location.title", "Select location");
			String selectedLocation = null;
			if((selectedLocation = FileSelection.selectWriteDirectory(label, panel, currentLocation)) != null) {
				targetDatasetLocationTextfield.setText(selectedLocation);
			}
		}
	}
	
}
