/*
 * Drives a six-step wizard that creates one inventory object: theme selection (index 0), geometry
 * (1), properties (2), photos (3), documents (4) and point clouds (5). Every later step requires
 * the theme step, and the steps from index 2 on also require the geometry step. start rebuilds the
 * steps, marks the client as creating a new item and installs keystrokes. finish keeps the object
 * while cancel asks the client to remove it, and both end in closeWizard, which reverses start.
 * The next-object action resets the shared measure, theme and snapshot state and returns to theme
 * selection, so several objects can be created in one session.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.stappen.EditDocumentStep;
import com.torvibex.app.ext.inventory_suite.stappen.EditPhotoStep;
import com.torvibex.app.ext.inventory_suite.stappen.EditPointCloudStep;
import com.torvibex.app.ext.inventory_suite.stappen.EditPropertiesStep;
import com.torvibex.app.ext.inventory_suite.stappen.GeometryStep;
import com.torvibex.app.ext.inventory_suite.stappen.SelectThemeStep;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Wizard to create a new inventory object via a number of steps :
 *  0) Select theme
 *  1) Edit position
 *  2) Edit Properties
 *  3) Photos
 *  4) Documents
 *  5) Point clouds
 *  
 * Object has to be saved using Finish
 * Pressing Cancel removes the object
 *
 */
public class InventoryItemCreateWizard implements I_InventoryItemWizard, ToolAction.Listener {

	private InventorySuiteClient client;
	private WizardStepList stepList;
    private WizardEventManager eventManager;

    private SelectThemeStep selectThemeStep;
	/**
	 * Shared per-object state that the steps write through the setters and read back through the
	 * interface getters; resetState clears all of it between objects.
	 */
	private SpatialObject measureObject;
	private String measureCRS;
	private String theme;
	private IPanoramaViewer addPanoramaSnapshots;
	private boolean addPhotoSnapshot;
	/**
	 * Created once in the constructor with this wizard as its listener, so actionPerformed can
	 * recognise it by identity.
	 */
	private ToolAction nextObjectAction;
	private GeometryStep geometryStep;
	private EditPhotoStep editPhotoStep;
	private EditPointCloudStep editPointCloudStep;
	private EditPropertiesStep editPropertiesStep;
	
	/**
	 * Only created in initSteps, so getComponent and the keystroke calls need start to have run
	 * first.
	 */
	private NavigationKeystrokeWizard keystrokeWizard;
	

	
	/**
	 * Constructor for the Create Inventory Item Wizard.
	 * 
	 */
	public InventoryItemCreateWizard(InventorySuiteClient client){
		this.client = client;
        this.stepList = new WizardStepList(this);
        this.eventManager = new WizardEventManager();
        this.nextObjectAction = ToolActionFactory.create("", "inventarisatie_suite.procedure.new.step.nextobject", "Next Object", "", this);
	}

	
	/**
	 * Builds every step anew and wires their order and dependencies; start calls it on both of its
	 * paths, so each run gets fresh steps and a fresh keystroke wizard.
	 */
	private void initSteps(){
		String selectionName = Settings.getLanguage("inventarisatie_suite.procedure.new.step.select.name", "Selecteer");
		String selectionToolTip =  Settings.getLanguage("inventarisatie_suite.procedure.new.step.select.tooltip", "Selecteer een type voor het object");
		this.selectThemeStep = new SelectThemeStep(client, this, selectionName, selectionToolTip, false);
        
        selectionName = Settings.getLanguage("inventarisatie_suite.procedure.new.step.photo.name", "Foto's"); 
		selectionToolTip = Settings.getLanguage("inventarisatie_suite.procedure.new.step.photo.tooltip", "Toevoegen van de foto's,panorama's of annotaties");    
        this.editPhotoStep = new EditPhotoStep(client, this, selectionName, selectionToolTip);

        selectionName = Settings.getLanguage("inventarisatie_suite.procedure.new.step.data.name", "Invullen");
		selectionToolTip =  Settings.getLanguage("inventarisatie_suite.procedure.new.step.data.tooltip", "Invullen van de object gegevens");
        this.editPropertiesStep = new EditPropertiesStep(client, this, selectionName, selectionToolTip);
        
        selectionName = Settings.getLanguage("inventarisatie_suite.procedure.new.step.doc.name", "Documenten");
		selectionToolTip =  Settings.getLanguage("inventarisatie_suite.procedure.new.step.doc.tooltip", "Toevoegen van de documenten");
        // Kept only as a local variable: once it is in the step list, nothing else in the wizard
        // refers to it.
        EditDocumentStep editDocumentStep= new EditDocumentStep(client, this, selectionName, selectionToolTip);
        
        selectionName = Settings.getLanguage("inventarisatie_suite.procedure.new.step.point_cloud.name", "Point Cloud");
		selectionToolTip =  Settings.getLanguage("inventarisatie_suite.procedure.new.step.point_cloud.tooltip", "Add and remove Point Clouds");
        this.editPointCloudStep= new EditPointCloudStep(client, this, selectionName, selectionToolTip);
        
        PanoramaExtensionUtils.mappingTabToFront(this.client.getApplication());
         
        selectionName = Settings.getLanguage("inventarisatie_suite.procedure.new.step.position.name", "Editeer positie");
		selectionToolTip =  Settings.getLanguage("inventarisatie_suite.procedure.new.step.position.tooltip", "Editeer positie/area/lijn van het object");
        this.geometryStep = new GeometryStep(client, this, selectionName, selectionToolTip, false);

        // The add order fixes the indices used elsewhere: previousStep tests against index 1, and
        // the next-object action looks up the theme step, which is at index 0.
        stepList.clear();
        stepList.add(selectThemeStep);
        stepList.add(geometryStep);
        stepList.add(editPropertiesStep);
        stepList.add(editPhotoStep);
        stepList.add(editDocumentStep);
        stepList.add(editPointCloudStep);

        // The geometry step is flagged to finish on completion, and completedFalse resets it.
        this.geometryStep.setFinishOnCompletion(true);
        // The theme step gates all five later steps, and the geometry step gates properties,
        // photos, documents and point clouds, but not the theme step before it.
        this.geometryStep.addRequiredStep(selectThemeStep);
        editPropertiesStep.addRequiredStep(selectThemeStep);
        editPhotoStep.addRequiredStep(selectThemeStep);
        editDocumentStep.addRequiredStep(selectThemeStep);
        editPointCloudStep.addRequiredStep(selectThemeStep);
        editPropertiesStep.addRequiredStep(geometryStep);
        editPhotoStep.addRequiredStep(geometryStep);
        editDocumentStep.addRequiredStep(geometryStep);
        editPointCloudStep.addRequiredStep(geometryStep);
        
        this.keystrokeWizard = new NavigationKeystrokeWizard(this.client.getKeyboardManager(), this);
        
        // Listeners are told of the new step set only after all steps and dependencies exist.
        getEventManager().fireStepConfigurationChange();
	}
	
	@Override
	public ToolAction getNextObjectAction() {
		return nextObjectAction;
	}
	
	@Override 
	public void nextComponent() {
		getStepList().nextStep();
	}

	public void changeActivatedStep() {}
	
	/* Reset state for next object to be created */
	private void resetState(){	
        // Clears the client's object id and the shared per-object state. It leaves the client's
        // object theme alone; closeWizard and the untyped start path clear that separately, so the
        // next-object path keeps it.
        this.client.setObjectId(null, true);
        this.theme = null;

        this.measureObject = null;
        this.measureCRS = null;
        this.addPanoramaSnapshots = null;
        this.addPhotoSnapshot = false;
	}
	
	/**
	 * Start the wizard
	 */
	@Override
	public void start(){
		// Set here and cleared in closeWizard, so the client is marked as creating a new item for
		// the whole run.
		this.client.setNewItemInventory(true);
		// A type preset on the client selects the first branch, which keeps the current state.
		// With no type, the second branch also resets the shared state, both steps and the
		// client's object theme and id. In either case setTypeInventory(null) below consumes the
		// preset, so it applies to one start only.
		String type = this.client.getTypeInventory();
		Message.print(InventoryItemCreateWizard.class.getSimpleName(), "Type inventory : "+type);
		if(type!= null){
			initSteps();
			this.client.getDetailPanel().setListenToSelection(false);
            this.client.getDetailPanel().setMemorizeToolbarVisible(true);
            getEventManager().fireCanCancel(true);
            getEventManager().fireCanFinish(false);
            getStepList().setStepIndex(0);
		}else{
			initSteps();
		    resetState();
			selectThemeStep.reset();
			geometryStep.reset();
			this.client.setObjectTheme(null);
			this.client.setObjectId(null, true);
			this.client.getDetailPanel().setListenToSelection(false);
			this.client.getDetailPanel().setMemorizeToolbarVisible(true);
			getEventManager().fireCanCancel(true);
			getEventManager().fireCanFinish(false);
			getStepList().setStepIndex(0);
		}
        // Editing of existing features is switched off while the wizard runs and switched back on
        // in closeWizard.
        geometryStep.setPossibilityToEditingFeatures(false);
		this.client.getMeasureManager().refresh(false);
		this.client.getClientManager().getSelectedObjectList().clear();
		this.client.setTypeInventory(null);

		this.keystrokeWizard.addKeystrokes();
	}
	
	
	/**
	 * Cancel the wizard
	 */
	@Override
	public void cancel(){
		// Removes the object identified by the client's current dataset name and object id, so an
		// abandoned creation is undone; the removal result is only logged. An exception skips
		// closeWizard and is only logged.
		try {
			String datasetName = this.client.getDataSetName();
            String objId = this.client.getObjId();
            boolean removeObject  = this.client.removeInventoryObject(datasetName, objId);
			Message.print(InventoryItemCreateWizard.class.getSimpleName(), "Remove inventory-object : "+removeObject);
            getStepList().fireEvent("cancelledWizard", null);
            closeWizard();    
		}
		catch(Exception e){
            Message.printError(InventoryItemCreateWizard.class.getSimpleName(), e, "Error while cancel Inventory Item Create Wizard");
		}
	}

	
	/**
	 * Finish the wizard
	 */
	@Override
	public void finish(){
	    // Keeps the object, and differs from cancel only in the event name fired to the steps
	    // before teardown.
	    getStepList().fireEvent("stoppedWizard", null);
        this.closeWizard();
	}

	/**
	 * Reverses start. It clears the new-item flag, re-enables feature editing, turns selection
	 * tracking back on and hides the memorize toolbar. It then clears annotations, wizard state,
	 * object theme and selection, stops the measure manager, unregisters the wizard from the
	 * workspace, repaints the map and removes the keystrokes.
	 */
	private void closeWizard() {
		this.client.setNewItemInventory(false);
		geometryStep.setPossibilityToEditingFeatures(true);
        this.client.getInventarisatiePanel().getZoekPanel().refreshZoekPanel();
        this.client.getDetailPanel().setListenToSelection(true);
        this.client.getDetailPanel().setMemorizeToolbarVisible(false);
        this.client.getDetailPanel().clearAnnotationDataSet();
        resetState();
        this.client.setObjectTheme(null);
		this.client.getMeasureManager().stop();
        this.client.getClientManager().getSelectedObjectList().clear();
        this.client.getWorkspace().setWizard(null);
        this.client.repaintMap();
		this.keystrokeWizard.removeKeystrokes();
	}
	
	
	@Override
	public String getInternalName() {
		return "InventoryItemCreateWizard";
	}
	
	@Override
	public String getUserName() {
		return Settings.getLanguage("inventarisatie_suite.procedure.new.user.name", "Nieuwe inventaris");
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
	public void actionPerformed(ToolAction source) {
		// Only the next-object action is handled: the shared state and the geometry step are reset
		// and the wizard jumps back to the theme step at index 0, without clearing the client's
		// object theme.
		if(source==nextObjectAction){
			resetState();
			geometryStep.reset();
			getStepList().setStepIndex(stepList.find(selectThemeStep));
		}
	}

	public void setMeasureObject(SpatialObject measureObject) {
		this.measureObject = measureObject;
	}

	public void setMeasureCRS(String measureCRS) {
		this.measureCRS = measureCRS;
	}

	public void setAddPanoramaSnapshots(IPanoramaViewer addPanoramaSnapshots){
		this.addPanoramaSnapshots = addPanoramaSnapshots;
	}

	@Override
	public SpatialObject getMeasureObject() {
		return measureObject;
	}

	@Override
	public String getMeasureCRS() {
		return measureCRS;
	}

	@Override
	public void clearMeasuredObject() {
		this.measureObject = null;
        this.measureCRS = null;
	}

	@Override
	public IPanoramaViewer getAddPanoramaSnapshots() {
		return this.addPanoramaSnapshots;
	}

	@Override
	public void clearAddPanoramaSnapshots() {
		this.addPanoramaSnapshots = null;
	}

	@Override
	public String getTheme() {
		return this.theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
	@Override
	public void clearTheme() {
		this.theme = null;
	}
	
	@Override
	public boolean getAddPhotoSnapshot() {
		return addPhotoSnapshot; 
	}
	@Override
	public void clearAddPhotoSnapshot() {
		addPhotoSnapshot = false; 
	}

	public void setAddPhotoSnapshot(boolean value) {
		addPhotoSnapshot = value; 
	}


	@Override
	public GeometryStep getGeometryStep() {
		return geometryStep;
	}

	@Override
	public EditPropertiesStep getEditPropertiesStep() {
		return editPropertiesStep;
	}
	@Override
	public void previousStep() { 
		// Never goes below index 1: from properties (2) it moves to geometry (1), while at
		// geometry (1) or theme selection (0) it stays put, so going back never reopens theme
		// selection.
		if(getStepList().getStepIndex()>1){
			getStepList().setStepIndex(getStepList().getStepIndex()-1);
		}
	}
	@Override
	public void completedFalse() {
		geometryStep.reset();
	}
}
