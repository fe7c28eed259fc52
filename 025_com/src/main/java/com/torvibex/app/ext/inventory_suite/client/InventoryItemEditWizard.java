/*
 * Runs an edit session on an existing inventory object as a six-step wizard. start() builds the
 * steps, puts selection first and makes each later step require it, then switches the client into
 * edit mode and opens step 0. cancel() and finish() each fire their own step-list event and then
 * share tearDown(), which undoes what start() changed on the client and detaches the wizard from
 * the workspace. The next-object action returns to the select step so another object can be edited
 * in the same session. The steps and keystrokeWizard exist only after start(), so getComponent,
 * tearDown and actionPerformed need start() to have run first.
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
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * An inventory wizard that enables editing of inventory items
 *
 */
public class InventoryItemEditWizard implements I_InventoryItemWizard, ToolAction.Listener {

    private InventorySuiteClient client;
    /**
     * Owns the ordered steps; start() clears and refills it, so repeated starts do not stack
     * duplicates.
     */
    private WizardStepList stepList;
    private WizardEventManager eventManager;

    private SpatialObject measureObject;
    private String measureCRS;

    /**
     * Built once in the constructor with this wizard as listener, so its trigger arrives in
     * actionPerformed.
     */
    private ToolAction nextObjectAction;

    /**
     * These stay null until start() creates them.
     */
    private EditPhotoStep photoStep;
    private SelectThemeStep selectStep;
    private GeometryStep geometryStep;
    private EditPropertiesStep propertiesStep;
    private EditPointCloudStep pointCloudStep;

    /**
     * Created in start(); getComponent() and tearDown() dereference it.
     */
    private NavigationKeystrokeWizard keystrokeWizard;

    /**
     * Create a new InventoryItemEditWizard
     *
     * @param client the inventory suite client this wizard operates on
     */
    public InventoryItemEditWizard(InventorySuiteClient client) {
        this.client = client;
        stepList = new WizardStepList(this);
        eventManager = new WizardEventManager();
        // The key doubles as the language key of the start() strings, and "Next Object" is the
        // label passed with it.
        nextObjectAction = ToolActionFactory.create("", "inventarisatie_suite.procedure.edit.step.nextobject",
                "Next Object", "", this);
    }

    @Override
    public ToolAction getNextObjectAction() {
        return nextObjectAction;
    }

    /**
     * Passes a null id with the true flag; start(), tearDown() and the next-object action all use
     * it to drop the current object.
     */
    private void clearObjectId() {
        client.setObjectId(null, true);
    }

    @Override
    public void start() {
        // Paired with setEditItemInventory(false) in tearDown(), so the flag is on only between
        // start and cancel or finish.
        client.setEditItemInventory(true);
        photoStep = new EditPhotoStep(client, this,
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.photo.name", "Foto's"),
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.photo.tooltip", "Toevoegen of verwijderen van de foto's,panorama's of annotaties"));

        propertiesStep = new EditPropertiesStep(client, this,
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.data.name", "Invullen"),
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.data.tooltip", "Invullen van de object gegevens"));

        EditDocumentStep editDocumentStep = new EditDocumentStep(client, this,
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.doc.name", "Documenten"),
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.doc.tooltip", "Toevoegen of verwijderen van de documenten"));

        pointCloudStep = new EditPointCloudStep(client, this,
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.point_cloud.name", "Point Cloud"),
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.point_cloud.tooltip", "Add and remove Point Clouds"));
        PanoramaExtensionUtils.mappingTabToFront(client.getApplication());

        geometryStep = new GeometryStep(client, this,
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.position.name", "Editeer"),
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.position.tooltip", "Editeer positie/area/lijn van het object"),
                true);

        // Select an object from the theme on the map
        selectStep = new SelectThemeStep(client, this,
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.select.name", "Selecteer"),
                Settings.getLanguage("inventarisatie_suite.procedure.edit.step.select.tooltip", "Selecteren van een object op kaart"),
                true);

        // Clearing first matters because start() can run again on the same instance.
        stepList.clear();
        stepList.add(selectStep); //always at first
        stepList.add(geometryStep);
        stepList.add(propertiesStep);
        stepList.add(photoStep);
        stepList.add(editDocumentStep);
        stepList.add(pointCloudStep);

        // The select step is the only step given finish-on-completion.
        selectStep.setFinishOnCompletion(true);
        // Every later step depends on selectStep, so none of them can be entered before an object
        // is picked.
        geometryStep.addRequiredStep(selectStep); //waaraan moet voldaan worden voor deze stap
        propertiesStep.addRequiredStep(selectStep);
        photoStep.addRequiredStep(selectStep);
        editDocumentStep.addRequiredStep(selectStep);
        pointCloudStep.addRequiredStep(selectStep);

        keystrokeWizard = new NavigationKeystrokeWizard(client.getKeyboardManager(), this);
        // Fired only after the list and its dependencies are complete, so listeners see the final
        // configuration.
        getEventManager().fireStepConfigurationChange();
        clearObjectId();
        selectStep.reset();
        geometryStep.reset();
        // The detail panel stops following map selection and feature editing is switched off;
        // tearDown() reverses both.
        client.getDetailPanel().setListenToSelection(false);
        client.getDetailPanel().setMemorizeToolbarVisible(true);
        geometryStep.setPossibilityToEditingFeatures(false);
        client.getMeasureManager().refresh(false);
        // The wizard starts cancellable but not finishable.
        getEventManager().fireCanCancel(true);
        getEventManager().fireCanFinish(false);
        // Index 0 is selectStep, added first above.
        getStepList().setStepIndex(0);
        keystrokeWizard.addKeystrokes();
    }

    @Override
    public void cancel() {
        // The event is fired before tearDown() so that the steps still receive it.
        getStepList().fireEvent("cancelledWizard", null);
        tearDown();
    }

    @Override
    public void finish() {
        // Finishing differs from cancelling only in the event name; both then run the same
        // tearDown().
        getStepList().fireEvent("stoppedWizard", null);
        tearDown();
    }

    /**
     * Reverses start(): restores the edit flag, feature editing and detail-panel listening, clears
     * the object and theme, stops measuring, empties the selection, and removes the wizard and its
     * keystrokes.
     */
    private void tearDown() {
        client.setEditItemInventory(false);
        geometryStep.setPossibilityToEditingFeatures(true);
        client.getInventarisatiePanel().getZoekPanel().refreshZoekPanel();
        clearObjectId();
        client.setObjectTheme(null);
        client.getDetailPanel().setListenToSelection(true);
        client.getDetailPanel().setMemorizeToolbarVisible(false);
        client.getDetailPanel().clearAnnotationDataSet();
        client.getMeasureManager().stop();
        client.getClientManager().getSelectedObjectList().clear();
        client.getWorkspace().setWizard(null);
        client.repaintMap();

        keystrokeWizard.removeKeystrokes();
    }

    @Override
    public void previousStep() {
        // Going back stops at index 1, so this never returns to the select step: from 3 it moves
        // to 2, and at 1 nothing changes. Only the next-object action reopens selection.
        if (getStepList().getStepIndex() > 1) {
            getStepList().setStepIndex(getStepList().getStepIndex() - 1);
        }
    }

    @Override
    public void completedFalse() {
    }

    @Override
    public String getInternalName() {
        return "InventoryItemEditWizard";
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
    public void clearMeasuredObject() {
        measureObject = null;
        measureCRS = null;
    }

    @Override
    public IPanoramaViewer getAddPanoramaSnapshots() {
        return null;
    }

    @Override
    public void clearAddPanoramaSnapshots() {

    }

    @Override
    public String getTheme() {
        return null;
    }

    @Override
    public void clearTheme() {
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("inventarisatie_suite.procedure.edit.user.name", "Bewerk inventaris");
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
        return eventManager;
    }

    @Override
    public boolean getAddPhotoSnapshot() {
        return false;
    }

    @Override
    public void clearAddPhotoSnapshot() {
    }

    @Override
    public GeometryStep getGeometryStep() {
        return geometryStep;
    }

    @Override
    public EditPropertiesStep getEditPropertiesStep() {
        return propertiesStep;
    }

    @Override
    public void actionPerformed(ToolAction action) {
        // The action is compared by identity, so only the action created in the constructor is
        // handled.
        if (action == nextObjectAction) {
            // Emptying the desktop selection together with the object id keeps the old object from
            // being picked up again.
            client.getDesktop().getSelectedObjectList().clear();
            clearObjectId();
            selectStep.reset();
            // The index is looked up rather than hard-coded, so this still works if the step order
            // changes.
            getStepList().setStepIndex(stepList.find(selectStep));
        }
    }
}
