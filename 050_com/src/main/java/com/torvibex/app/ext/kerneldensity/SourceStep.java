package com.torvibex.app.ext.kerneldensity;

import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.orbitx.uif.util.selection.DataSetModelSelectionBox;
import com.torvibex.orbitx.uif.viewport.overview.OverviewComponent;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * OrbitWizard step which allows selection of a source model and its
 * associated dataset, plus an optional weighting attribute.
 *
 */

public class SourceStep implements AttributeSelectionBox.Listener,
        DataSetModelSelectionBox.Listener, I_WizardStep2 {

    // state

    private boolean active = false;
    private boolean completed = false;

    // translation

    private String userName = Settings.getLanguage("kerneldensity.wizard.step1.username",
            "Source");
    private String description = Settings.getLanguage("kerneldensity.wizard.step1.description",
            "Choose source");

    // resource object

    private int state = SOURCE_NOTSET; // current user choice

    private ArrayList<Listener> listeners;
    /**
     * Indicate that no source has been selected yet.
     */
    public static final int SOURCE_NOTSET = 1;
    /**
     * Indicate that the user already selected a source.
     */
    public static final int SOURCE_SELECT = 2;
    // UIF

    private JPanel panel; // panel with all UIF for selecting the source
    private JLabel sourceLabel;
    private JLabel attributeLabel;
    private JPanel modelPanel;
    private DataSetModelSelectionBox modelBox;
    // content

    private I_Wizard wizard;
    private DataSetList dataSetList; // all datasets (and models) in application
    private Application application;
    /**
     * searchRadius and cellSize keep their last computed values when the source is cleared, and
     * are still passed to listeners.
     */
    private double searchRadius;
	private double cellSize;

	private JPanel attributePanel;
	private AttributeSelectionBox attributeBox;
	/**
	 * This array defines which AttributeType are allowed to appear in the attribute selection box.
	 */
	 private int[] attributeTypes = new int[]{
			 2, 3, 4, 5, 6, 7 };

    // BUILD

    /**
     * Start construction of the source selection step.
     *
     * @param wizard
     * @param dataSetList
     */
    public SourceStep(I_Wizard wizard, DataSetList dataSetList, Application application) {
        this.wizard = wizard;
        this.dataSetList = dataSetList;
        this.application = application;
    }
    
    /**
	 * Add a new listener for selection
	 * 
	 * @param listener
	 */
	public void addListener(Listener listener) {
		if (listeners == null)
			listeners = new ArrayList<Listener>();
		listeners.add(listener);
	}

	/**
	 * Remove a listener for selection events.
	 * 
	 * @param listener
	 */
	public void removeListener(Listener listener) {
		if (listeners != null)
			listeners.remove(listener);
	}
        
        public AttributeDefinition getSelectedAttributeDefinition() {
            return attributeBox.getAttributeDefinition();
        }
        
        public AttributeSetDefinition getSelectedAttributeSetDefinition() {
            return attributeBox.getAttributeSetDefinition();
        }
        
         /**
         * Retrieve the user's model choice - may be null if no model chosen.
         *
         * @return model definition
         */
        public ModelDefinition getSelectModelDefinition() {
            return modelBox.getModel();
        }

        /**
         * Retrieve the user's dataset choice.
         *
         * @return dataset
         */
        public I_DataSet getSelectedDataset() {
            return modelBox.getDataSet();
        }
    
    /**
     * The source counts as selected only while the step is active and a weighting attribute is
     * chosen. Defaults then come from the current viewport's view definition.
     */
    private void updateSource() {
        AttributeDefinition ad = getSelectedAttributeDefinition();
        if (active && ad != null) {
            final SourceStep step = this;
            I_DataSet set = getSelectedDataset();
            long id = step.getSelectModelDefinition().getId();
            OverviewComponent comp = application.getOverviewComponent();
            application.getDesktop().setOverviewComponent(comp);
            I_Viewport vp = application.getDesktop().getViewport();
            ViewDefinition vd = vp.getViewDefinition();
        	searchRadius = KernelDensity.getDefaultSearchRadius(vd,set, id);
        	cellSize = KernelDensity.getDefaultCellSize(vd);
        	state = SOURCE_SELECT;
        } else {
        	state = SOURCE_NOTSET;
        }
        final SourceStep step = this;
		// Expects addListener to have been called first, since the list is created there and read
		// here directly.
		for (int i = 0; i < step.listeners.size(); i++) {
			// Listeners receive searchRadius as reso and cellSize as area. The model definition
			// may be null when no model is chosen.
			step.listeners.get(i).sourceSet(state, searchRadius, cellSize, step.getSelectModelDefinition());
		}
        // completed follows state before the wizard is told, so the bullet matches what the
        // listeners were sent.
        completed = state != SOURCE_NOTSET;
        wizard.getEventManager().fireStepStatesChange();
    }
    
    

    /**
     * Returns the UI for this step. It's a content panel with a model
     * selection box and a weighting attribute selection box.
     *
     * @return step ui as component
     */
    @Override
    public JComponent getComponent() {
        // Built once on first call; later calls return the same panel.
        if (panel == null) {

            final SourceStep step = this;

            panel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(panel);
            WizardStyle.stepTitle(panel, description);


			// create both panels
			
			// model panel
            if (dataSetList != null) {
            	
            	// source box
                modelBox = new DataSetModelSelectionBox(step, true);
                // Both boxes are built only when dataSetList was given, but the model box is
                // filled from application.getDataSetList().
                modelBox.setDataSets(application.getDataSetList());
                modelBox.setTypeWhitelist(new int[] {
                    1
                });
                sourceLabel = OrbitComponents.createLabel(Settings.getLanguage("kerneldensity.wizard.step1.model.label",
                        "Select a model : "));
                WizardStyle.component(panel, sourceLabel);
                modelPanel = WizardStyle.getPanel();
                WizardStyle.addIndentation(modelPanel, 1);
                WizardStyle.component(modelPanel, modelBox.getComponent());
                WizardStyle.component(panel, modelPanel);
                
                // attribute box
                attributeBox = new AttributeSelectionBox(step, attributeTypes);
                attributeLabel = OrbitComponents.createLabel(Settings.getLanguage("kerneldensity.wizard.step1.attribute.label",
                        "Use weighting : "));
                attributePanel = WizardStyle.getPanel();
                WizardStyle.addIndentation(attributePanel, 1);
                
                // add component
                WizardStyle.component(attributePanel, attributeLabel);
                WizardStyle.component(attributePanel, attributeBox.getComponent());
                WizardStyle.component(panel, attributePanel);
                // The attribute box stays disabled until modelSelected reports a model.
                attributeBox.getComponent().setEnabled(false);
            }
        }

        return panel;
    }

    // BUILD (INFORMATIONS)

    /**
     * Get user-friendly name of this step.
     *
     * @return user friendly name
     */
    @Override
    public String getUserName() {
        return userName;
    }

    /**
     * Get description of the step.
     *
     * @return step description
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Get optional help information.
     *
     * @return help information as component or null for none.
     */
    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    // BUILD (MANAGEMENT)

    /**
     * Check if this panel is enabled.
     *
     * @return enabled state of this step
     */
    @Override
    public boolean isEnabled() {
        return active;
    }

    /**
     * Check if this step's bullet is shown as completed.
     *
     * @return completed state of this step
     */
    @Override
    public boolean isCompleted() {
        return completed;
    }

    /**
     * This method is called when this step is set as the new working step.
     */
    @Override
    public void activatedStep() {
        // active is set first so that this update can reach SOURCE_SELECT.
        active = true;
        updateSource();
    }

    /**
     * Check whether the selected dataset is visible; shows a warning if not.
     *
     * @return true if the wizard may proceed
     */
    public boolean canProceed() {

        // Requires a selected dataset that is present in the application's dataset list.
        // Proceeding also needs that dataset to be visible; otherwise a warning is shown.
        boolean selected = false;
        
        I_DataSet set =  getSelectedDataset();
        DataSetList dataSets = application.getDataSetList();
        
        DataSetItem si = set == null ? null : dataSets.find(set.getDataSetName()); // find in dlist
        selected = si != null && si.isVisible();		
		if (!selected) {
			MessageDialog.showWarningDialog(panel, "No dataset selected.", getUserName());
		}
        if (selected) {
            return true;
        } else {
            return false;
        }
    }

    // NOTIFICATION

    /**
     * Unused.
     *
     * @param type event type
     * @param element element
     */
    @Override
    public void processEvent(String type, Object element) {
        // not used
    }

    /**
     * A null model disables and clears the attribute box. The source state is recomputed in either
     * case.
     */
    @Override
    public void modelSelected(DataSetModelSelectionBox box, I_DataSet set,
            ModelDefinition modelDefinition) {
        // if no model was chosen, gray out the attributes.
        if (modelDefinition != null) {
        	attributeBox.getComponent().setEnabled(true);
            attributeBox.setModel(set, modelDefinition);
        } else {
        	attributeBox.getComponent().setEnabled(false);
            attributeBox.clearModel();
        }
        
        // update everything
        updateSource();
    }

    @Override
    public void attributeSelected(AttributeSelectionBox box, I_DataSet set,
            ModelDefinition modelDefinition,
            AttributeSetDefinition attributeSetDefinition,
            AttributeDefinition attributeDefinition) {
        // Any attribute change recomputes the source state and the default radius and cell size.
        updateSource();
    }



	/**
	 * Listener interface to track source selection states.
	 * 
	 */
	public static interface Listener {

		/**
		 * Called when the source selection changes.
		 * 
		 * @param type
		 * @param reso
		 * @param area
		 * @param selected
		 */
		public void sourceSet(int type,
				double reso, double area, ModelDefinition selected);
	}

}
