/*
 * Runs a one-step wizard around a DeleteStep for removing an inventory object. start builds the
 * step, flags it to finish on completion, creates the keystroke wizard and selects index 0. cancel
 * and finish fire their event to the step, then closeWizard clears the selection, unregisters the
 * wizard from the workspace and removes the keystrokes. Measure, theme, snapshot, next-object,
 * geometry and property accessors return null or false, or do nothing, because this wizard holds
 * no such state.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.stappen.DeleteStep;
import com.torvibex.app.ext.inventory_suite.stappen.EditPropertiesStep;
import com.torvibex.app.ext.inventory_suite.stappen.GeometryStep;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Wizard to delete an inventory object with a single delete step.
 *
 */
public class InventoryItemDeleteWizard implements I_InventoryItemWizard {

	private InventorySuiteClient client;
	private WizardStepList stepList;
    private WizardEventManager eventManager;

    /**
     * Created by start, like keystrokeWizard, so getComponent, cancel and finish all need start to
     * have run.
     */
    private DeleteStep deleteStep;

    private NavigationKeystrokeWizard keystrokeWizard;
    
	/**
	 * Constructor for the Delete Inventory Item Wizard.
	 * 
	 */
	public InventoryItemDeleteWizard(InventorySuiteClient client){
		this.client = client;
        this.stepList = new WizardStepList(this);
        this.eventManager = new WizardEventManager();
	}

	/**
	 * Start the wizard
	 */
	@Override
	public void start(){
		String selectionName = Settings.getLanguage("inventarisatie_suite.procedure.delete.step.delete.name", "Verwijder");
		String selectionToolTip =  Settings.getLanguage("inventarisatie_suite.procedure.delete.step.delete.tooltip", "Verwijder een inventaris");
        this.deleteStep = new DeleteStep(client, this, selectionName, selectionToolTip);

        // Clearing first means a repeated start still leaves exactly one step, at index 0.
        stepList.clear();
        stepList.add(deleteStep);

        // The single step is flagged to finish on completion, while fireCanFinish(false) below
        // keeps Finish disabled at the outset.
        this.deleteStep.setFinishOnCompletion(true);
        
        this.keystrokeWizard = new NavigationKeystrokeWizard(this.client.getKeyboardManager(), this);
        
        getEventManager().fireCanCancel(true);
        getEventManager().fireCanFinish(false);
        getStepList().setStepIndex(0);
        
        this.keystrokeWizard.addKeystrokes();
	}
	
	/**
	 * Cancel the wizard
	 */
	@Override
	public void cancel(){
        // Cancel removes nothing itself: it only informs the step and then closes.
        getStepList().fireEvent("cancelledWizard", null);
        closeWizard();    
	}

	/**
	 * Finish the wizard
	 */
	@Override
	public void finish(){
	    getStepList().fireEvent("stoppedWizard", null);
        this.closeWizard();
	}

	/**
	 * Touches only the selection, the workspace, the map and the keystrokes, because start changes
	 * no detail-panel or measure state.
	 */
	private void closeWizard() {
 		this.client.getClientManager().getSelectedObjectList().clear();
        this.client.getWorkspace().setWizard(null);
        this.client.repaintMap();
		this.keystrokeWizard.removeKeystrokes();
	}
	
	
	@Override
	public String getInternalName() {
		return "InventoryItemDeleteWizard";
	}
	
	@Override
	public String getUserName() {
		return Settings.getLanguage("inventarisatie_suite.procedure.delete.user.name", "Verwijder inventaris");
	}

	@Override
	public WizardStepList getStepList() {
		return stepList;
	}

	@Override
	public JComponent getComponent() {
		return keystrokeWizard.getWizardComponent();
	}

	@Override
	public JComponent getHelpComponent() {
		return null;
	}

    @Override
    public WizardEventManager getEventManager() {
        return this.eventManager;
    }

	@Override
	public void nextComponent() {
		// Advances by setting the index to the current one plus one, for example from 0 to 1,
		// instead of calling nextStep.
		getStepList().setStepIndex(getStepList().getStepIndex() + 1);
	}

	@Override
	public SpatialObject getMeasureObject() {
		return null;
	}

	@Override
	public String getMeasureCRS() {
		return null;
	}

	@Override
	public void clearMeasuredObject() {}

	@Override
	public IPanoramaViewer getAddPanoramaSnapshots() {
		return null;
	}

	@Override
	public void clearAddPanoramaSnapshots() {}

	@Override
	public String getTheme() {
		return null;
	}
	@Override
	public void clearTheme() {}

	@Override
	public boolean getAddPhotoSnapshot() {
		return false; 
	}
	@Override
	public void clearAddPhotoSnapshot() {}


	@Override
	public ToolAction getNextObjectAction() {
		return null;
	}


	@Override
	public GeometryStep getGeometryStep() {
		return null;
	}


	@Override
	public EditPropertiesStep getEditPropertiesStep() {
		return null;
	}
	@Override
	public void previousStep() {}

	@Override
	public void completedFalse() {}
	
}
