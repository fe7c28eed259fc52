package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationRenderer;
import com.torvibex.orbitx.uif.annotation.AnnotationStorage;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.annotation.UnscaledTexts;
import com.torvibex.orbitx.uif.annotation.preferences.AnnotationPreferences;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Container for all annotation related tools
 */
public final class AnnotationFunctionGroup implements AnnotationFunctionContext, ViewportFunctionGroup,
        ToolAction.Listener {

    /**
     * Name of this group
     */
    public static final String NAME = "AnnotationFunctionGroup";
    /**
     * Parent dataset editor
     */
    private DataSetEditor dataSetEditor;
    /**
     * Renderer
     */
    private AnnotationRenderer renderer;
    /**
     * Handles box manager
     */
    private HandleBoxManager handleBoxManager;
    /**
     * Text editor
     */
    private TextEditor textEditor;
    /**
     * Changes manager
     */
    private ChangeManager changeManager;

    /**
     * Is this function group enabled
     */
    private boolean enabled;
    /**
     * Current dataset
     */
    private AnnotationDataSet currentDataSet;
    /**
     * Currently selected object
     */
    private SelectedAnnotation selectedObject;

    /**
     * New object function
     */
    private NewObjectFunction newObjectFunction;
    /**
     * Select an objet
     */
    private SelectObjectFunction selectObjectFunction;
    /**
     * Move an object function
     */
    private MoveObjectFunction moveObjectFunction;
    /**
     * Move a vertex function
     */
    private MoveVertexFunction moveVertexFunction;
    /**
     * Rotate object function
     */
    private RotateObjectFunction rotateFunction;
    /**
     * Nudge object function
     */
    private NudgeObjectFunction nudgeFunction;
    /**
     * Delete object function
     */
    private DeleteObjectFunction deleteFunction;
    /**
     * Show object properties function
     */
    private ShowPropertiesFunction showPropertiesFunction;
    /**
     * Copy object function
     */
    private CopyObjectFunction copyFunction;
    /**
     * Reset size selected object function
     */
    private ResetSizeFunction resetSizeFunction;
    /**
     * Paste format function
     */
    private PasteFormatObjectFunction pasteFormatFunction;

    /**
     * New dataset action (or reset current dataset)
     */
    private ToolAction newDataSetAction;
    /**
     * Open an existing dataset
     */
    private ToolAction openDataSetAction;
    /**
     * Close the current dataset action
     */
    private ToolAction closeDataSetAction;
    /**
     * Save dataset action
     */
    private ToolAction saveDataSetAction;
    /**
     * Save dataset as action
     */
    private ToolAction saveDataSetAsAction;
    /**
     * Zoom to extent action
     */
    private ToolAction zoomToExtentAction;
    /**
     * Toggle overlay mode action
     */
    private ToolAction toggleOverlayModeAction;
    /**
     * Toggle scaled or unscaled action
     */
    private ToolAction scaledOrUnscaledAction;
    /**
     * Edit annotation text action
     */
    private ToolAction editTextAction;

    /**
     * New rectangle action
     */
    private ToolAction newRectangleAction;
    /**
     * New circle action
     */
    private ToolAction newCircleAction;
    /**
     * New area action
     */
    private ToolAction newAreaAction;
    /**
     * New line action
     */
    private ToolAction newLineAction;
    /**
     * New free hand line action
     */
    private ToolAction newFreehandAction;
    /**
     * New arrow action
     */
    private ToolAction newArrowAction;
    /**
     * New dimension action
     */
    private ToolAction newDimensionAction;
    /**
     * New point action
     */
    private ToolAction newPointAction;
    /**
     * New note action
     */
    private ToolAction newNoteAction;
    /**
     * New scaled or unscaled text action
     */
    private ToolAction newTextAction;
    /**
     * New scaled or unscaled textbox action
     */
    private ToolAction newTextboxAction;
    /**
     * New scaled or unscaled rounded textbox action
     */
    private ToolAction newTextboxRndAction;
    /**
     * New scaled or unscaled text callout action
     */
    private ToolAction newTextcalloutAction;
    /**
     * New scaled or unscaled rounded text callout action
     */
    private ToolAction newTextcalloutRndAction;
    /**
     * List of tools
     */
    private List<ToolAction> toolActions;
    /**
     * Selection listeners
     */
    private ArrayList<SelectionListener> selectionListeners;
    /**
     * Handle editing overrides
     */
    private Properties handleEditingOverrides;
    /**
     * State listeners
     */
    private List<StateListener> stateListeners;
    /**
     * Current annotation type
     */
    private int annotationType;
    /**
     * Is the mouse in tracking mode
     */
    private boolean mouseTracking;
    /**
     * horizontal or vertical mode
     */
    private boolean horizontalOrVerticalMode;
    /**
     * Is the ui updating
     */
    protected boolean isUpdating;
    /**
     * Is the new annotation mode scaled
     */
    private boolean scaledMode;
    /**
     * Is the overlay mode enabled ?
     */
    private boolean overlayMode;

    /**
     * Shows the annotation tools when requested
     * @param visible
     */
    public final void setToolsVisible(boolean visible) {
        // Only ever shows the annotation tools; passing false leaves the workspace unchanged.
        if (visible) {
            dataSetEditor.getFunctionManager().getApplication().
                    getToolWorkspace().setElementVisible("torvibex_tools_annotation");
        }
    }

    /**
     * Add a class listening state changes
     * @param l
     */
    public final void addListener(StateListener l) {
        // Null is ignored and the list is created on first use; a listener added twice is notified
        // twice.
        if (l == null) {
            return;
        }
        if (stateListeners == null) {
            stateListeners = new ArrayList<StateListener>();
        }
        stateListeners.add(l);
    }

    /**
     * Remove a given state listener
     * @param l
     */
    public final void removeListener(StateListener l) {
        // Removing a listener that was never added does nothing.
        if (stateListeners != null) {
            stateListeners.remove(l);
        }
    }

    /**
     * Create the AnnotationFunctionGroup with a data set editor
     * @param dataSetEditor
     */
    public AnnotationFunctionGroup(DataSetEditor dataSetEditor) {
        this.dataSetEditor = dataSetEditor;

        // Created before clearSelectedObject below, because setSelectedObject notifies every
        // selection listener; without the list the first clear would fail.
        this.selectionListeners = new ArrayList<SelectionListener>();

        renderer = new AnnotationRenderer(this);
        this.dataSetEditor.getUIManager().getViewportComponent().addOverlay(renderer);

        // Also needed before the first clearSelectedObject, which passes the null selection to the
        // handle box manager.
        handleBoxManager = new HandleBoxManager(this);
        handleEditingOverrides = new Properties();

        // initialize text editor
        textEditor = new TextEditor(this, this.dataSetEditor.getUIManager().getViewportComponent());

        // selected object
        clearSelectedObject();

        // initialize change manager
        changeManager = new ChangeManager(this);

        // functions
        newObjectFunction = new NewObjectFunction(this);
        selectObjectFunction = new SelectObjectFunction(this);
        moveObjectFunction = new MoveObjectFunction(this);
        moveVertexFunction = new MoveVertexFunction(this);
        rotateFunction = new RotateObjectFunction(this);
        nudgeFunction = new NudgeObjectFunction(this);

        copyFunction = new CopyObjectFunction(this);
        pasteFormatFunction = new PasteFormatObjectFunction(this);
        showPropertiesFunction = new ShowPropertiesFunction(this);
        deleteFunction = new DeleteObjectFunction(this);
        resetSizeFunction = new ResetSizeFunction(this);

        // actions
        newDataSetAction = ToolActionFactory.create("", "uif.annotationeditor.dataset.new", this);
        openDataSetAction = ToolActionFactory.create("", "uif.annotationeditor.dataset.open", this);
        saveDataSetAction = ToolActionFactory.create("", "uif.annotationeditor.dataset.save", this);
        saveDataSetAsAction = ToolActionFactory.create("", "uif.annotationeditor.dataset.saveas", this);
        closeDataSetAction = ToolActionFactory.create("", "uif.annotationeditor.dataset.close", this);
        zoomToExtentAction = ToolActionFactory.create("", "uif.annotationeditor.zoomto.extent", this);
        toggleOverlayModeAction = ToolActionFactory.create("", "uif.annotationeditor.overlay.mode", this);
        editTextAction = ToolActionFactory.create("", "uif.annotationeditor.edit.text", this);

        scaledOrUnscaledAction = ToolActionFactory.create("", "uif.annotationeditor.scaled.mode", this);
        editTextAction = ToolActionFactory.create("", "uif.annotationeditor.edit.text", this);

        newRectangleAction = ToolActionFactory.create("", "uif.annotationeditor.new.rectangle", this);
        newCircleAction = ToolActionFactory.create("", "uif.annotationeditor.new.circle", this);

        newAreaAction = ToolActionFactory.create("", "uif.annotationeditor.new.area", this);
        newLineAction = ToolActionFactory.create("", "uif.annotationeditor.new.line", this);
        newFreehandAction = ToolActionFactory.create("", "uif.annotationeditor.new.freehand", this);
        newArrowAction = ToolActionFactory.create("", "uif.annotationeditor.new.arrow", this);
        newDimensionAction = ToolActionFactory.create("", "uif.annotationeditor.new.dimension", this);

        newPointAction = ToolActionFactory.create("", "uif.annotationeditor.new.point", this);
        newNoteAction = ToolActionFactory.create("", "uif.annotationeditor.new.note", this);
        newTextAction = ToolActionFactory.create("", "uif.annotationeditor.new.text", this);
        newTextboxAction = ToolActionFactory.create("", "uif.annotationeditor.new.textbox", this);
        newTextboxRndAction = ToolActionFactory.create("", "uif.annotationeditor.new.textboxrnd", this);
        newTextcalloutAction = ToolActionFactory.create("", "uif.annotationeditor.new.textcallout", this);
        newTextcalloutRndAction = ToolActionFactory.create("", "uif.annotationeditor.new.textcalloutrnd", this);

        toolActions = new ArrayList<ToolAction>();
        toolActions.add(newRectangleAction);
        toolActions.add(newCircleAction);

        toolActions.add(newAreaAction);
        toolActions.add(newLineAction);
        toolActions.add(newFreehandAction);
        toolActions.add(newArrowAction);
        toolActions.add(newDimensionAction);

        toolActions.add(newPointAction);
        toolActions.add(newNoteAction);
        toolActions.add(newTextAction);
        toolActions.add(newTextboxAction);
        toolActions.add(newTextboxRndAction);
        toolActions.add(newTextcalloutAction);
        toolActions.add(newTextcalloutRndAction);

        // Every action and function must exist by now: setEnabled runs updateEnabledState, which
        // enables or disables each action and each entry of getFunctions.
        this.setEnabled(true);
        updateEnabledState();
        // With currentDataSet still null no selection is cleared, but the enabled state is
        // refreshed, the viewport repainted and the name sent to state listeners; none are
        // registered yet, so nobody is notified.
        setCurrentDataSet(null);

        // default new annotations settings (point)
        this.annotationType = 101;
        this.mouseTracking = false;
    }

    /**
     * Returns the current dataset
     * @return current dataset
     */
    @Override
    public final AnnotationDataSet getCurrentDataSet() {
        return currentDataSet;
    }

    /**
     * Returns the new dataset action
     * @return new dataset action
     */
    public final ToolAction getNewDataSetAction() {
        return newDataSetAction;
    }

    /**
     * Returns the open dataset action
     * @return open dataset action
     */
    public final ToolAction getOpenDataSetAction() {
        return openDataSetAction;
    }

    /**
     * Returns the close dataset action
     * @return close dataset action
     */
    public final ToolAction getCloseDataSetAction() {
        return closeDataSetAction;
    }

    /**
     * Returns the save dataset action
     * @return save dataset action
     */
    public final ToolAction getSaveDataSetAction() {
        return saveDataSetAction;
    }

    /**
     * Returns the save dataset as action
     * @return save dataset as action
     */
    public final ToolAction getSaveDataSetAsAction() {
        return saveDataSetAsAction;
    }

    /**
     * Set the current dataset and update the enable state of all function
     * groups
     * @param dataSet
     */
    private void setCurrentDataSet(AnnotationDataSet dataSet) {

        // The selection belongs to one dataset, so it is dropped only when the dataset really
        // changes; setting the same dataset again keeps it.
        if (dataSet != this.currentDataSet) {
            clearSelectedObject();
        }

        // set new data set
        this.currentDataSet = dataSet;

        // update enabled state
        updateEnabledState();
        getManager().getViewportComponent().getComponent().repaint();

        // update name
        setNameChanged();
    }

    public final void closeDataSet(AnnotationDataSet dataSet) {
        // Any other dataset is ignored; only the current one is ever held.
        if (dataSet == currentDataSet) {
            setCurrentDataSet(null);
        }
    }

    /**
     * Returns the current dataset if available
     * @return
     */
    @Override
    public final AnnotationDataSet[] getAllDataSets() {
        // Never null: empty without a dataset, otherwise holding just the current one.
        if (currentDataSet == null) {
            return new AnnotationDataSet[0];
        } else {
            return new AnnotationDataSet[]{currentDataSet};
        }
    }

    /**
     * Returns the renderer
     * @return the renderer
     */
    @Override
    public final AnnotationRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns the new object function
     * @return the new object function
     */
    public final NewObjectFunction getNewFunction() {
        return newObjectFunction;
    }

    /**
     * Returns the select object function
     * @return the select object function
     */
    @Override
    public final SelectObjectFunction getSelectFunction() {
        return selectObjectFunction;
    }

    /**
     * Returns the move object function
     * @return the move object function
     */
    public final MoveObjectFunction getMoveObjectFunction() {
        return moveObjectFunction;
    }

    /**
     * Returns the move vertex function
     * @return the move vertex function
     */
    public final MoveVertexFunction getMoveVertexFunction() {
        return moveVertexFunction;
    }

    /**
     * Returns the rotate function
     * @return the rotate function
     */
    public final RotateObjectFunction getRotateFunction() {
        return rotateFunction;
    }

    /**
     *  Returns the nudge object function
     * @return the nudge object function
     */
    public final NudgeObjectFunction getNudgeFunction() {
        return nudgeFunction;
    }

    /**
     * Returns the delete object function
     * @return the delete object function
     */
    public final DeleteObjectFunction getDeleteFunction() {
        return deleteFunction;
    }

    /**
     * Returns the show properties function 
     * @return
     */
    public final ShowPropertiesFunction getShowPropertiesFunction() {
        return showPropertiesFunction;
    }

    /**
     * Returns the copy function
     * @return
     */
    public final CopyObjectFunction getCopyFunction() {
        return copyFunction;
    }

    /**
     * Return the reset size function
     * @return
     */
    public final ResetSizeFunction getResetSizeFunction() {
        return resetSizeFunction;
    }

    /**
     * Return the paste format function
     * @return
     */
    public final PasteFormatObjectFunction getPasteFormatFunction() {
        return pasteFormatFunction;
    }

    /**
     * Adds a selection listener to this context
     * @param listener
     */
    @Override
    public final void addSelectionListener(SelectionListener listener) {
        // Duplicates are kept and each registration is notified separately.
        selectionListeners.add(listener);
    }

    /**
     * Removes a selection listener from this context
     * @param listener
     */
    @Override
    public final void removeSelectionListener(SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Returns all changes
     * @return changes manager
     */
    @Override
    public final ChangeManager getChangeManager() {
        return changeManager;
    }

    /**
     * Returns the handle editing overrides
     * @return handle editing overrides
     */
    @Override
    public final Properties getHandleEditingOverrides() {
        return handleEditingOverrides;
    }

    /**
     * Clears the currently selected object
     */
    @Override
    public final void clearSelectedObject() {
        setSelectedObject((SelectedAnnotation) null);
    }

    /**
     * Returns the currently selected object
     * @return the currently selected object
     */
    @Override
    public final SelectedAnnotation getSelectedObject() {
        // Without a dataset no selection is reported, even if the field still holds one.
        if (getCurrentDataSet() == null) {
            return null;
        }
        return selectedObject;
    }

    /**
     * Sets the currently selected object
     * @param selectedObject the currently selected object
     */
    @Override
    public final void setSelectedObject(SelectedAnnotation selectedObject) {
        this.selectedObject = selectedObject;

        // get scaled or unscaled value
        Boolean scaledOrUnscaledToggle;
        // A null toggle leaves scaledMode as it is; otherwise the mode follows the selected
        // object, which also notifies state listeners, so the scaled toggle tracks the selection.
        if (this.selectedObject != null
                && (scaledOrUnscaledToggle = this.selectedObject.getScaledOrUnscaledToggle()) != null) {
            setSelectionScaled(scaledOrUnscaledToggle);
        }

        handleBoxManager.setHandledObject(selectedObject);
        AnnotationFunctionGroup ffc = this;

        // Iterates a snapshot so a listener may add or remove listeners while being notified.
        SelectionListener[] l_list = selectionListeners.toArray(new SelectionListener[0]);
        for (int i = 0; i < l_list.length; i++) {
            l_list[i].selectedObject(ffc);
        }
    }

    /**
     * Sets the currently selected object
     * @param selectedObject selectedObject the currently selected object
     */
    @Override
    public final void setSelectedObject(SpatialInformationObject selectedObject) {
        // A null object leaves the current selection in place; clearSelectedObject is the way to
        // deselect.
        if (selectedObject != null) {
            setSelectedObject(new SelectedAnnotation(this, selectedObject));
        }
    }

    public final void setSelectedObject(ObjectReference rObject) {
        // Needs a current dataset; there is no null check here.
        setSelectedObject(getCurrentDataSet().getObject(rObject));
    }

    /**
     * Returns the viewport function manager used by this function group
     * @return the viewport function manager used by this function group
     */
    @Override
    public final ViewportFunctionManager getManager() {
        return dataSetEditor.getUIManager().getViewportFunctionManager();
    }

    /**
     * Returns the name
     * @return the name
     */
    @Override
    public final String getName() {
        return NAME;
    }

    /**
     * Returns reference of all functions of this group
     * @return reference of all functions of this group
     */
    @Override
    public final ViewportFunction[] getFunctions() {
        // A new array on each call; updateEnabledState enables or disables every entry.
        return new ViewportFunction[]{
                    newObjectFunction,
                    selectObjectFunction,
                    moveObjectFunction,
                    moveVertexFunction,
                    rotateFunction,
                    nudgeFunction,
                    deleteFunction,
                    showPropertiesFunction,
                    copyFunction,
                    pasteFormatFunction,
                    resetSizeFunction,
                };
    }

    /**
     * Sets the enable state of this function
     * @param enable the enable state
     */
    @Override
    public final void setEnabled(boolean enable) {
        this.enabled = enable;
        updateEnabledState();
    }

    /**
     * Returns the data set editor
     * @return the data set editor
     */
    @Override
    public final DataSetEditor getDataSetEditor() {
        return dataSetEditor;
    }

    /**
     * Return the handle box manager
     * @return the handle box manager
     */
    @Override
    public final HandleBoxManager getHandleBoxManager() {
        return handleBoxManager;
    }

    /**
     * Returns the tool bar (none in this case)
     * @return tool bar component
     */
    @Override
    public final ChildWindow getToolBar() {
        // Always null.
        return null;
    }

    /**
     * Closes the group (nothing to do)
     */
    @Override
    public final void close() {
    }

    /**
     * Is there a display hotspot
     * @return the has display hotspot flag (no hotspot by default)
     */
    @Override
    public final boolean hasDisplayHotspot() {
        return false;
    }

    /**
     * Does a hotspot exists at specified mouse event
     * @param e
     */
    @Override
    public final void findDisplayHotspot(MouseEvent e) {
    }

    /**
     * Do action of current hotspot (nothing to do)
     */
    @Override
    public final void doClickDisplayHotspot() {
    }

    /**
     * Create new dataset
     */
    public final void newDataSet() {
        // Unsaved changes are resolved first; if the user cancels or saving fails, nothing else
        // happens.
        if (!canCloseDataSet()) {
            return;
        }
        if (currentDataSet != null) {
            // For this storage type the existing dataset is emptied in place and kept, so its
            // storage and label stay and no name change is sent.
            if (currentDataSet.getStorage().getType() == 1) {
                clearSelectedObject();
                currentDataSet.clear();
                getManager().getViewportComponent().getComponent().repaint();
                return;
            }
        }
        clearSelectedObject();
        // The new dataset has no file name yet; saving it goes through saveDataSetToFile or the
        // file prompt in canCloseDataSet.
        setCurrentDataSet(new AnnotationDataSet(AnnotationStorage.linkToFile(null)));
        getManager().getViewportComponent().getComponent().repaint();
    }

    /**
     * Opens a dataset
     */
    public final void openDataSet() {
        if (currentDataSet != null) {
            if (currentDataSet.getStorage().getType() == 0) {
                currentDataSet.getStorage().getFileName();
            }
        }
        AnnotationPreferences preferences = new AnnotationPreferences();
        preferences.loadPreferences();
        // The dialog opens in the folder stored in the annotation preferences, proposing a file
        // named "annotations".
        File initialFile = new File(preferences.getAnnotationPath(true), "annotations");

        String fileName = FileSelection.selectReadFile(null, dataSetEditor.getUIManager().getParentWindow(),
                initialFile.getPath(), new String[]{"oaf"}, new String[]{"Orbit Annotation File"});
        // Null means the user cancelled the selection.
        if (fileName == null) {
            return;
        }

        openDataSet(fileName);
    }

    /**
     * Opens a dataset
     * @param annotations opened annotations
     */
    public final void openDataSet(AnnotationDataSet annotations) {
        if (!canCloseDataSet()) {
            return;
        }
        setCurrentDataSet(annotations);
    }

    /**
     * Opens a dataset
     * @param fileName dataset to open
     */
    public final void openDataSet(String fileName) {
        // A missing file is ignored without a message.
        if (!new File(fileName).exists()) {
            return;
        }
        try {
            AnnotationDataSet annotations = new AnnotationDataSet(AnnotationStorage.linkToFile(fileName));
            // Loading happens before the current dataset is touched, so a failure leaves it and
            // the selection as they were.
            annotations.load(this);
            if (currentDataSet != null) {
                // For this storage type the loaded annotations are added to the current dataset,
                // which stays current, and the selection is kept.
                if (currentDataSet.getStorage().getType() == 1) {
                    currentDataSet.add(annotations);
                    getManager().getViewportComponent().getComponent().repaint();
                    return;
                }
            }
            if (!canCloseDataSet()) {
                return;
            }
            clearSelectedObject();
            // Replaces the current dataset after the same unsaved-changes prompt that
            // openDataSet(AnnotationDataSet) shows.
            setCurrentDataSet(annotations);
            getManager().getViewportComponent().getComponent().repaint();
        } catch (Exception e) {
            Message.printError("AnnotationFunctionGroup", e, "Error while opening annotation dataset");
            MessageDialog.showErrorDialog(null,
                    Settings.getLanguage("uif.annotationeditor.error.open.label", "Error while opening annotation dataset"),
                    Settings.getLanguage("uif.annotationeditor.error.open.title", "Open Annotation DataSet"));
        }
    }

    /**
     * True when the current dataset may be replaced or dropped: there is none, it has no unsaved
     * changes, the user discards them, or saving them succeeds.
     */
    private boolean canCloseDataSet() {
        AnnotationDataSet dataSet = getCurrentDataSet();
        if (dataSet == null) {
            return true;
        }

        if (dataSet.getHasChanged()) {
            int optionType = MessageDialog.showQuestionDialog(
                    null,
                    Settings.getLanguage("uif.annotationeditor.warning.close.changed.message", "The annotation dataset has been changed. Save before close?"),
                    Settings.getLanguage("uif.annotationeditor.warning.close.changed.title", "Close Annotation DataSet"),
                    3);
            // -1 keeps the dataset open.
            if (optionType == -1) {
                return false;
            } else {
                // 1 saves before closing, 0 discards the changes, and any other answer keeps the
                // dataset open.
                if (optionType == 1) {
                    try {
                        // Only storage of this type asks for a file when it has no name yet; a
                        // cancelled file dialog keeps the dataset open.
                        if (dataSet.getStorage().getType() == 0) {
                            if (dataSet.getStorage().getFileName() == null) {
                                String fileName = FileSelection.selectWriteFile(
                                        null, dataSetEditor.getUIManager().getParentWindow(),
                                    "", new String[]{"oaf"},
                                    "Orbit Annotation File");
                                if (fileName == null) {
                                    return false;
                                }

                                dataSet.getStorage().setFileName(fileName);
                            }
                        }
                        dataSet.save();
                        return true;
                    } catch (Exception e) {
                        Message.printError("AnnotationFunctionGroup", e, "Error while saving annotation dataset");
                        return false;
                    }
                } else if (optionType == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Expects a current dataset. Listeners get the name again only after a successful save; a
     * failure shows an error dialog instead.
     */
    private void saveCurrentDataSet() {
        try {
            currentDataSet.save();
            setNameChanged();
        } catch (Exception e) {
            Message.printError("AnnotationFunctionGroup", e, "Error while saving annotation dataset");
            MessageDialog.showErrorDialog(null,
                    Settings.getLanguage("uif.annotationeditor.error.save.label", "Error while saving annotation dataset"),
                    Settings.getLanguage("uif.annotationeditor.error.save.title", "Save Annotation DataSet"));
        }
    }

    private void saveDataSetToFile() {
        AnnotationPreferences preferences = new AnnotationPreferences();
        preferences.loadPreferences();

        String fileName = "";
        if (fileName.length() == 0) {
            fileName = "annotations.oaf";
        }
        File initialFile = new File(preferences.getAnnotationPath(true), fileName);

        fileName = FileSelection.selectWriteFile(null, dataSetEditor.getUIManager().getParentWindow(),
                initialFile.getPath(), new String[]{"oaf"},
                "Orbit Annotation File");
        if (fileName == null) {
            return;
        }

        // The chosen folder is stored in the preferences for the next open or save dialog; a bare
        // file name without a separator leaves the stored folder unchanged.
        int lastSep = fileName.lastIndexOf(File.separatorChar);
        if (lastSep != -1) {
            preferences.setAnnotationPath(fileName.substring(0, lastSep));
            preferences.savePreferences();
        }

        // The extension is added after the folder is stored. Example with '/' as separator:
        // "/data/plan" stores "/data" and saves to "/data/plan.oaf".
        if (!Files.hasExtension(fileName, "oaf")) {
            fileName += ".oaf";
        }
        if (currentDataSet != null) {
            // For this storage type the dataset is exported as a copy: its storage keeps its old
            // link, and errors are only logged.
            if (currentDataSet.getStorage().getType() == 1) {
                try {
                    AnnotationStorage.exportToFile(currentDataSet, fileName);
                } catch (Exception e) {
                    Message.printError("AnnotationFunctionGroup", e, "Error while saving annotation file");
                }
                return;
            }
        }
        // Otherwise the dataset is relinked to the chosen file and saved there, so later saves go
        // to that file.
        currentDataSet.getStorage().setFileName(fileName);
        setNameChanged();
        saveCurrentDataSet();
    }

    /**
     * Handles the actions of this group
     * @param action the performed action
     */
    public final void actionPerformed(ToolAction action) {
        // dataset actions
        if (action == newDataSetAction) {
            newDataSet();
            return;
        }
        if (action == openDataSetAction) {
            openDataSet();
            return;
        }
        // Unsaved changes are offered for saving first; cancelling keeps the dataset open.
        if (action == closeDataSetAction) {
            if (!canCloseDataSet()) {
                return;
            }
            setCurrentDataSet(null);

            ViewportFunctionManager manager
                    = getManager().getViewportComponent().getFunctionManager();
            // Without a function manager on the viewport only a repaint happens; otherwise the pan
            // function replaces the active function when a desktop exists.
            if (manager == null) {
                getManager().getViewportComponent().getComponent().repaint();
            } else {
                UIFDesktop dsk = manager.getApplication().getDesktop();
                if (dsk != null) {
                    PanFunction panFunction
                            = dsk.getStandardFunctionGroup().getPanFunction();
                    getManager().setActiveFunction(panFunction);
                }
                getManager().getViewportComponent().getComponent().repaint();
            }
            return;
        }

        if (action == saveDataSetAction) {
            // Storage that cannot save in place falls back to save-as with a file dialog. This
            // action is enabled only while a writable dataset is open, see updateEnabledState.
            if (currentDataSet.getStorage().canSave()) {
                saveCurrentDataSet();
            } else {
                saveDataSetToFile();
            }
            return;
        }
        if (action == saveDataSetAsAction) {
            saveDataSetToFile();
            return;
        }

        // view actions
        if (action == zoomToExtentAction) {
            // Errors while zooming are only logged.
            try {
                AnnotationDataSet annotations = getCurrentDataSet();
                if (annotations != null) {
                    renderer.zoomToDataSet(annotations);
                }
            } catch (Exception e) {
                Message.printError("AnnotationFunctionGroup", e, "Error while zooming to extent");
            }
            return;
        }
        if (action == toggleOverlayModeAction) {
            // While the UI is updating the toggle is ignored and the mode keeps its value.
            if (this.isUpdating) {
                return;
            }
            setOverlayMode(!this.overlayMode);
            return;
        }


        // scaled or unscaled action button
        if (action == scaledOrUnscaledAction) {
            if (this.isUpdating) {
                return;
            }
            // Flips the mode and converts the selected texts, see setSelectionScaled.
            setSelectionScaled(!this.scaledMode);
            return;
        }

        // edit the selected text
        if (action == editTextAction) {
            AnnotationDataSet annotations = getCurrentDataSet();
            if (annotations != null && this.selectedObject != null) {
                // Only the first selected object is edited.
                SpatialInformationObject object = this.selectedObject.getObjects()[0];
                int type = Annotations.getType(object);

                if (ScaledTexts.hasType(type)) {
                    String text = ScaledTexts.TEXT.getString(object);
                    text = showTextEditor(text);
                    ScaledTexts.TEXT.setString(object, text);
                } else if (UnscaledTexts.hasType(type)) {
                    String text = UnscaledTexts.TEXT.getString(object);
                    text = showTextEditor(text);
                    UnscaledTexts.TEXT.setString(object, text);
                } else {
                    // Objects that are not texts are left alone and the dataset is not marked
                    // changed.
                    return;
                }

                // refresh boxes and renderering
                this.getRenderer().getRenderBounds(annotations, object);
                // Bounds were just recomputed for the new text; the handle boxes are rebuilt from
                // them.
                this.getHandleBoxManager().resetHandleBoxes();
                this.getManager().getViewportComponent().getComponent().repaint();

                this.getCurrentDataSet().setHasChanged(true);
            }
            return;
        }

        // From here on, actions only choose the type of the next new object and start the new
        // object function; they are ignored while the UI is updating. Everything above this guard
        // runs even then.
        if (this.isUpdating) {
            return;
        }

        // new objects actions
        if (action == newRectangleAction) {
            setAnnotationType(302, false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newCircleAction) {
            setAnnotationType(303, false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newAreaAction) {
            setAnnotationType(301, false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newLineAction) {
            setAnnotationType(201, false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newFreehandAction) {
            // Freehand uses the same type as the line tool and differs only by turning mouse
            // tracking on.
            setAnnotationType(201, true);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newArrowAction) {
            setAnnotationType(203, false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newDimensionAction) {
            setAnnotationType(202, false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newPointAction) {
            setAnnotationType(101, false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newNoteAction) {
            setAnnotationType(102, false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newTextAction) {
            // Text types come in pairs chosen by scaledMode: 40x when scaled, 50x when not, with
            // the same last digit for the same shape. Example: the textbox tool gives 402 in
            // scaled mode and 502 otherwise.
            setAnnotationType(this.scaledMode ? 401 : 501,
                false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newTextboxAction) {
            setAnnotationType(this.scaledMode ? 402 : 502,
                false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newTextboxRndAction) {
            setAnnotationType(this.scaledMode ? 404 : 504,
                    false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newTextcalloutAction) {
            setAnnotationType(this.scaledMode ? 403 : 503,
                false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
        if (action == newTextcalloutRndAction) {
            setAnnotationType(this.scaledMode ? 405 : 505,
                false);
            newObjectFunction.getStartAction().doAction();
            return;
        }
    }

    /**
     * Update the current enabled state
     */
    private void updateEnabledState() {
        boolean hasDataSet = enabled && getCurrentDataSet() != null;
        boolean allowEdit = hasDataSet && !getCurrentDataSet().isReadOnly();

        // True only for a dataset whose storage type is 1.
        boolean newAllowed = hasDataSet && currentDataSet.getStorage().getType() == 1;

        // Example: when enabled, a read-only dataset with storage type 1 disables new and open;
        // with storage type 0 both follow enabled alone, read-only or not. Close, save-as and zoom
        // need only a dataset; save, text editing, the new object tools and all viewport functions
        // also need it writable.
        newDataSetAction.setEnabled(newAllowed ? allowEdit : enabled);
        openDataSetAction.setEnabled(newAllowed ? allowEdit : enabled);
        closeDataSetAction.setEnabled(hasDataSet);
        saveDataSetAction.setEnabled(allowEdit);
        saveDataSetAsAction.setEnabled(hasDataSet);

        editTextAction.setEnabled(allowEdit);

        for (ToolAction action : toolActions) {
            action.setEnabled(allowEdit);
        }

        zoomToExtentAction.setEnabled(hasDataSet);

        ViewportFunction[] function = getFunctions();
        for (int i = 0; i < function.length; i++) {
            function[i].setEnabled(allowEdit);
        }
    }

    /**
     * Returns whether new annotations are scaled
     * @return the scaled mode
     */
    public final boolean isScaledMode() {
        return this.scaledMode;
    }

    /**
     * Update the name on change
     */
    public final void setNameChanged() {
        // Each listener gets the storage label, or an empty string when there is no dataset or no
        // storage.
        if (stateListeners != null) {
            for (StateListener l : stateListeners) {
                String name = "";
                if (currentDataSet != null) {
                    AnnotationStorage stor = currentDataSet.getStorage();
                    if (stor != null) {
                        name = stor.getLabel();
                    }
                }
                l.annotationNameChanged(this, name);
            }
        }
    }

    /**
     * Set the selection scaled state
     * @param unscaled the new scaled state
     */
    public final void setSelectionScaled(boolean unscaled) {
        // The argument becomes scaledMode as is: true means scaled.
        this.scaledMode = unscaled;

        // apply change
        if (this.selectedObject != null) {
            SpatialInformationObject[] objects = this.selectedObject.getObjects();
            ViewDefinition viewDefinition = getManager().getViewDefinition();

            boolean hasChanged = false;
            for (int i = 0; i < objects.length; i++) {
                SpatialInformationObject object = objects[i];
                int type = Annotations.getType(object);

                // Converting to unscaled touches only scaled texts, and the reverse; other types
                // stay as they are. The current view definition is used for the conversion.
                if (!this.scaledMode) {
                    if (ScaledTexts.hasType(type)) {
                        if (ScaledTexts.toUnscaled(currentDataSet, object, viewDefinition)) {
                            hasChanged = true;
                        }
                    }
                } else {
                    if (UnscaledTexts.hasType(type)) {
                        if (UnscaledTexts.toScaled(currentDataSet, object, viewDefinition)) {
                            hasChanged = true;
                        }
                    }
                }
            }

            // refresh boxes and renderering
            if (hasChanged) {
                // Handles are rebuilt, the view repainted and the dataset marked changed only when
                // at least one conversion reported a change.
                this.getHandleBoxManager().resetHandleBoxes();
                this.getManager().getViewportComponent().getComponent().repaint();

                this.getCurrentDataSet().setHasChanged(true);
            }
        }


        // Listeners are told on every call, with or without a selection and even when the mode is
        // unchanged.
        if (stateListeners != null) {
            for (StateListener l : stateListeners) {
                l.annotationSelectionScaledChanged(this, unscaled);
            }
        }
    }

    /**
     * Returns the overlay state
     * @return the overlay state
     */
    @Override
    public final boolean isOverlayMode() {
        return this.overlayMode;
    }

    /**
     * Set the overlay state
     * @param overlayMode
     */
    public final void setOverlayMode(boolean overlayMode) {
        this.overlayMode = overlayMode;
        // Repaint and notification happen on every call, even when the value is the same.
        this.getManager().getViewportComponent().getComponent().repaint();

        if (stateListeners != null) {
            for (StateListener l : stateListeners) {
                l.annotationOverlayModeChanged(this, this.overlayMode);
            }
        }
    }

    /**
     * Set the annotation type
     * @param annotationType
     * @param mouseTracking
     */
    public final void setAnnotationType(int annotationType, boolean mouseTracking) {
        // The type is stored as given, without checks, and sent to every state listener.
        this.annotationType = annotationType;
        this.mouseTracking = mouseTracking;

        Message.printDebug("AnnotationFunctionGroup", "Set new object type : " +
                annotationType + " (" + mouseTracking + ")");

        if (stateListeners != null) {
            for (StateListener l : stateListeners) {
                l.annotationNewObjectTypeChanged(this, this.annotationType, mouseTracking);
            }
        }
    }

    /**
     * Returns the type of new annotations
     * @return the annotation type
     */
    @Override
    public final int getAnnotationType() {
        return this.annotationType;
    }

    /**
     * Returns whether the mouse is in tracking mode
     * @return the mouse tracking state
     */
    @Override
    public final boolean isMouseTracking() {
        return this.mouseTracking;
    }

    /**
     * Returns the fixed circle radius (none)
     * @return the fixed circle radius
     */
    @Override
    public final double getFixedCircleRadius() {
        // Always 0.
        return 0;
    }

    /**
     * Returns the horizontal or vertical mode
     * @return the horizontal or vertical mode
     */
    @Override
    public final boolean getHorizontalOrVerticalMode() {
        return this.horizontalOrVerticalMode;
    }

    /**
     * Sets the horizontal/vertical (true) or free (false) mode
     * @param horizontalOrVerticalMode
     */
    public final void setHorizontalOrVerticalMode(boolean horizontalOrVerticalMode) {
        this.horizontalOrVerticalMode = horizontalOrVerticalMode;
    }

    /**
     * Editi the note content
     * @param object note text
     */
    @Override
    public final void editNote(SpatialInformationObject object) {
        int type = Annotations.getType(object);

        // note annotation
        if (type == 102) {
            // Only the note type, the code the new note action sets, has its description edited;
            // other objects are left as they are.
            String note = Annotations.getDescription(object);
            note = showTextEditor(note);
            Annotations.setDescription(object, note);
        }
    }

    /**
     * Shows the text editor
     * @param defaultText
     * @return edited text
     */
    public final String showTextEditor(String defaultText) {
        // Returns whatever the text editor returns; callers store it directly.
        return textEditor.editText(defaultText);
    }

    /**
     * Resets the bounds of the given object
     * @param object the object to reset
     * @param resetBoxes whether the handle boxes are reset too
     */
    @Override
    public final void reset(SpatialInformationObject object,
            boolean resetBoxes) {

        // clear spatial object 
        AnnotationDataSet dataSet = getCurrentDataSet();
        // No-op without a current dataset.
        if (dataSet == null) {
            return;
        }

        if (resetBoxes) {
            getHandleBoxManager().resetHandleBoxes();
        }

        // Bounds are cleared first so getRenderBounds computes them anew from the object.
        object.getSpatialObject().clearBounds();
        getRenderer().getRenderBounds(dataSet, object);
    }

    /**
     * State listener class
     */
    public interface StateListener {

        /**
         * Called when the new annotation object type has changed
         * @param context 
         * @param annnotationObjectType
         * @param mouseTracking
         */
        void annotationNewObjectTypeChanged(AnnotationFunctionGroup context,
                int annnotationObjectType, boolean mouseTracking);

        /**
         * Called when the new annotation selection scaled mode has changed
         * @param context 
         * @param annotationSelectionScaled
         */
        void annotationSelectionScaledChanged(AnnotationFunctionGroup context,
                boolean annotationSelectionScaled);

        /**
         * Called when the new annotation overlay mode has changed
         * @param context 
         * @param annotationOverlayMode
         */
        void annotationOverlayModeChanged(AnnotationFunctionGroup context,
                boolean annotationOverlayMode);

        /**
         * Called when the new annotation dataset name has changed
         * @param context 
         * @param annotationDataSetName
         */
        void annotationNameChanged(AnnotationFunctionGroup context,
                String annotationDataSetName);
    }

    /*
     * Returns the new object function
     * @return the new object function
     */
    public final NewObjectFunction getNewObjectFunction() {
        return newObjectFunction;
    }

    /**
     * Returns the zoom to extent action
     * @return zoom to extent action
     */
    public final ToolAction getZoomToExtentAction() {
        return zoomToExtentAction;
    }

    /**
     * Returns the toggle overlay mode action
     * @return toggle overlay mode action
     */
    public final ToolAction getToggleOverlayModeAction() {
        return toggleOverlayModeAction;
    }

    /**
     * Returns the scaled or unscaled action
     * @return scaled or unscaled action
     */
    public final ToolAction getScaledOrUnscaledAction() {
        return scaledOrUnscaledAction;
    }

    /**
     * Returns the new rectangle action
     * @return new rectangle action
     */
    public final ToolAction getNewRectangleAction() {
        return newRectangleAction;
    }

    /**
     * Returns the new circle action
     * @return new circle action
     */
    public final ToolAction getNewCircleAction() {
        return newCircleAction;
    }

    /**
     * Returns the new area action
     * @return new area action
     */
    public final ToolAction getNewAreaAction() {
        return newAreaAction;
    }

    /**
     * Returns the new line action
     * @return new line action
     */
    public final ToolAction getNewLineAction() {
        return newLineAction;
    }

    /**
     * Returns the new free hand action
     * @return new free hand action
     */
    public final ToolAction getNewFreehandAction() {
        return newFreehandAction;
    }

    /**
     * Returns the new arrow action
     * @return new arrow action
     */
    public final ToolAction getNewArrowAction() {
        return newArrowAction;
    }

    /**
     * Returns the new dimension action
     * @return new dimension action
     */
    public final ToolAction getNewDimensionAction() {
        return newDimensionAction;
    }

    /**
     * Returns the new point action
     * @return new point action
     */
    public final ToolAction getNewPointAction() {
        return newPointAction;
    }

    /**
     * Returns the new note action
     * @return new note action
     */
    public final ToolAction getNewNoteAction() {
        return newNoteAction;
    }

    /**
     * Returns the new text action
     * @return new text action
     */
    public final ToolAction getNewTextAction() {
        return newTextAction;
    }

    /**
     * Returns the new text box action
     * @return new text box action
     */
    public final ToolAction getNewTextboxAction() {
        return newTextboxAction;
    }

    /**
     * Returns the new text box rounded action
     * @return new text box rounded action
     */
    public final ToolAction getNewTextboxRndAction() {
        return newTextboxRndAction;
    }

    /**
     * Returns the new text callout action
     * @return new text callout action
     */
    public final ToolAction getNewTextcalloutAction() {
        return newTextcalloutAction;
    }

    /**
     * Returns the new text callout rounded action
     * @return new text callout rounded action
     */
    public final ToolAction getNewTextcalloutRndAction() {
        return newTextcalloutRndAction;
    }

    /**
     * Return the edit text action
     * @return edit text action
     */
    public final ToolAction getEditTextAction() {
        return editTextAction;
    }

    public final NewObjectFunction getNewObject() {
        return newObjectFunction;
    }

    public final MoveVertexFunction getMoveVertex() {
        return moveVertexFunction;
    }

    public final DeleteObjectFunction getDeleteObject() {
        return deleteFunction;
    }

    public final CopyObjectFunction getCopyObject() {
        return copyFunction;
    }

    public final ResetSizeFunction getResetSize() {
        return resetSizeFunction;
    }
    
    /**
     * Events interface for selecting an annotation
     */
    public interface SelectionListener {

        /**
         * Called when the selected object has changed
         * @param ffc the annotation context
         */
        void selectedObject( AnnotationFunctionContext ffc );
    }

}
