/*
 * Runs a two-step wizard that imports data into an inventory theme: the import step sits at index
 * 0, and the add step at index 1 is given the import step. start builds both steps fresh on every
 * run, stops the detail panel from following the selection and installs navigation keystrokes.
 * cancel and finish fire a wizard event to the steps, then closeWizard undoes all of that and
 * unregisters the wizard from the workspace. The steps write the measure object, CRS, theme and
 * photo-snapshot flag through the setters and read them back through the I_InventoryItemWizard
 * getters. Panorama snapshots, geometry and property steps are not offered here and return null.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.stappen.EditPropertiesStep;
import com.torvibex.app.ext.inventory_suite.stappen.GeometryStep;
import com.torvibex.app.ext.inventory_suite.thema.AddImportStap;
import com.torvibex.app.ext.inventory_suite.thema.ImportStep;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Wizard for importing into a theme or adding a new theme to the inventory suite.
 *
 */
public class ImportWizard implements I_InventoryItemWizard{
	/**
	 * Client whose panels, keyboard manager, themes and workspace the wizard drives; it is never
	 * replaced after construction.
	 */
	private InventorySuiteClient inventorySuiteClient;
	private WizardStepList stepList;
    private WizardEventManager eventManager;
	private SpatialObject measureObject;
    private String measureCRS;
    private String theme;
    private boolean addPhotoSnapshot;

    /**
     * Both steps are created anew by start, so closeWizard and setNewResourceFile work on the
     * steps of the latest run, and setNewResourceFile ignores the call while importStep is still
     * null.
     */
    private ImportStep importStep;
    private AddImportStap addImportStep;
    
    /**
     * Built in the constructor, so getComponent works even before start; start adds its keystrokes
     * and closeWizard removes them, so the two calls stay paired.
     */
    private NavigationKeystrokeWizard keystrokeWizard;
    
	/**
	 * Constructor for the Import Wizard.
	 * 
	 */
	public ImportWizard(InventorySuiteClient inventorySuiteClient){
		this.inventorySuiteClient = inventorySuiteClient;
		this.stepList = new WizardStepList(this);
		this.eventManager = new WizardEventManager();
		this.keystrokeWizard = new NavigationKeystrokeWizard(this.inventorySuiteClient.getKeyboardManager(), this);
	}

	
	@Override
	public ToolAction getNextObjectAction() {
		//Next object action is not used for this wizard
		return null;
	}

	@Override
	public void nextComponent() {
		getStepList().nextStep();
	}

	public void previousComponent() {
		getStepList().previousStep();
	}
	
	/**
	 * Clears the client's current object id and theme together with the shared measure, theme and
	 * photo-snapshot state, so a later run starts empty; only closeWizard calls it.
	 */
	private void resetState(){	
		this.inventorySuiteClient.setObjectId(null, true);
		this.inventorySuiteClient.setObjectTheme(null);
		this.measureCRS = null;
        this.measureObject = null;
        this.theme = null;
        this.addPhotoSnapshot = false;
	}

	@Override
	public void start() {
		String selectionName = Settings.getLanguage("inventarisatie_suite.procedure.step.import.to.theme.name", "Import");
		String selectionToolTip =  Settings.getLanguage("inventarisatie_suite.procedure.step.import.to.theme.tooltip", "Import to a theme");
		this.importStep = new ImportStep(this.inventorySuiteClient, this, selectionName, selectionToolTip);      
        
        selectionName = Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.name", "Add");
		selectionToolTip =  Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.tooltip", "Add a theme to the inventory suite");
        this.addImportStep = new AddImportStap(this.inventorySuiteClient, this, selectionName, selectionToolTip, importStep);

        // Clearing before adding keeps a repeated start from appending a second pair of steps, and
        // it puts the import step at index 0 and the add step at index 1.
        stepList.clear();
        stepList.add(importStep);
        stepList.add(addImportStep);

        // Listeners learn of the new step set before Cancel is enabled, Finish is disabled and
        // index 0 is selected.
        getEventManager().fireStepConfigurationChange();
        this.inventorySuiteClient.getDetailPanel().setListenToSelection(false);
        this.inventorySuiteClient.getDetailPanel().setMemorizeToolbarVisible(true);
        getEventManager().fireCanCancel(true);
        getEventManager().fireCanFinish(false);
        getStepList().setStepIndex(0);
        this.keystrokeWizard.addKeystrokes();
	}

	@Override
	public void cancel() {	
		// Any exception on the way is only logged and skips closeWizard, so in that case the
		// wizard stays registered and its keystrokes stay installed.
		try {
            // A non-null name means the add step created a theme during this run; it is rolled
            // back by removing the theme's data first, then the theme itself.
            String themeName = addImportStep.getNewTheme();
            if (themeName != null) {
                // Looked up before the theme is removed, so the same dataset name serves both
                // removeAllDataTheme and the later removeDataSet.
                String dataSetName = this.inventorySuiteClient.getDataSetNameByTheme(themeName);
                this.inventorySuiteClient.removeAllDataTheme(themeName, dataSetName);
                boolean removeTheme = this.inventorySuiteClient.removeTheme(themeName);

                Message.print(ImportWizard.class.getSimpleName(), "Remove theme (" + themeName + ") : " + removeTheme);
                // The search panel, dataset, theme list and data folder are touched only when
                // removeTheme reports success; otherwise the false result is just logged.
                if (removeTheme) {
                     this.inventorySuiteClient.getInventarisatiePanel().getZoekPanel().setDefaultTheme();
                     this.inventorySuiteClient.removeDataSet(dataSetName);
                     this.inventorySuiteClient.setThemes();
                     this.inventorySuiteClient.removeDataFolder(themeName);
                }
            }

            // The steps receive the event while the wizard is still in place, before closeWizard
            // tears the state down.
            getStepList().fireEvent("cancelledWizard", null);
            closeWizard();    
		}
		catch(Exception e){
            Message.printError(ImportWizard.class.getSimpleName(), e, "Error while cancel Import Wizard");
		}
	}

	@Override
	public void finish() {
		getStepList().fireEvent("stoppedWizard", null);
        closeWizard();
	}

	/**
	 * Shared teardown for cancel and finish. It turns selection tracking back on and hides the
	 * memorize toolbar, reversing start, then clears annotations, wizard state and the selected
	 * objects. It also reactivates the select function, unregisters the wizard from the workspace
	 * and removes the keystrokes. importStep must exist here, so this relies on start having run.
	 */
	private void closeWizard() {
        importStep.clear();
        this.inventorySuiteClient.getInventarisatiePanel().getZoekPanel().refreshZoekPanel();
        this.inventorySuiteClient.getDetailPanel().setListenToSelection(true);
        this.inventorySuiteClient.getDetailPanel().setMemorizeToolbarVisible(false);
        this.inventorySuiteClient.getDetailPanel().clearAnnotationDataSet();
        resetState();
        this.inventorySuiteClient.getClientManager().getSelectedObjectList().clear();
        this.inventorySuiteClient.activatedSelectFunction();
        this.inventorySuiteClient.getWorkspace().setWizard(null);
        this.inventorySuiteClient.repaintMap();
        this.keystrokeWizard.removeKeystrokes();
	}

	@Override
	public String getInternalName() {	
		return "ImportWizard";
	}

	@Override
	public String getUserName() {	
		return Settings.getLanguage("inventarisatie_suite.import.to.theme.user.name", "Import To Theme");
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

	public void setMeasureObject(SpatialObject measureObject) {
		this.measureObject = measureObject;
	}

	public void setMeasureCRS(String measureCRS) {
		this.measureCRS = measureCRS;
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
		return null;
	}

	@Override
	public void clearAddPanoramaSnapshots() {}

	@Override
	public String getTheme() {
		return theme;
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
		return null;
	}

	@Override
	public EditPropertiesStep getEditPropertiesStep() {
		return null;
	}
	
	/**
	 * Forwards a chosen resource path to the import step of the current run; a path given before
	 * start has built that step is dropped.
	 */
	public void setNewResourceFile(String path) {
		if (importStep != null) importStep.setNewResourceFile(path);
	}
	
	@Override
	public void completedFalse() {}
	
	@Override
	public void previousStep(){}
}
