package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationRenderer;
import com.torvibex.orbitx.uif.annotation.AnnotationStorage;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Annotation function context for annotations edited inside a data set editor. It holds one data
 * set, one renderer and six editing functions. No toolbar is built here; one is given through
 * setToolBar.
 */
public final class EmbeddedAnnotationFunctions implements AnnotationFunctionContext {

    /** The parent manager. */
    private ViewportFunctionManager manager;

    /** The name. */
    private String name;

    /** The renderer. */
    private AnnotationRenderer renderer;

    /** The handle box manager. */
    private HandleBoxManager handleBoxManager;

    /** The data set editor. */
    private DataSetEditor dataSetEditor;

    /** The change manager. */
    private ChangeManager changeManager;

    /** The toolbar. */
    private ChildWindow toolBar;

    /** The enabled state flag. */
    private boolean enabled;

    /** The default annotation type. */
    private int annotationType;

    /** The current data set of annotation objects. */
    private AnnotationDataSet dataSet;

    /** The currently selected object. */
    private SelectedAnnotation selectedObject;

    /** The mouse tracking flag. */
    private boolean mouseTracking;

    /** The horizontal or vertical mode flag. */
    private boolean horizontalOrVerticalMode;

    /** The object create function. */
    private NewObjectFunction newFunction;

    /** The select object function. */
    private SelectObjectFunction selectFunction;

    /** The move object function. */
    private MoveObjectFunction moveObjectFunction;

    /** The function to delete an object. */
    private DeleteObjectFunction deleteFunction;

    /** The function to move a vertex of a line or polygon. */
    private MoveVertexFunction moveVertexFunction;

    /** The function to rotate an area. */
    private RotateObjectFunction rotateObjectFunction;

    /** Handle Editing Overrides properties saved between calls. */
    private Properties handleEditingOverrides;

    /** A list of selection listeners. */
    private ArrayList<AnnotationFunctionGroup.SelectionListener> selectionListeners;

    /**
     * Creates a new EmbeddedAnnotationFunctions object.
     */
    public EmbeddedAnnotationFunctions(ViewportFunctionManager parentManager, String name, DataSetEditor dataSetEditor,
                                       boolean overlayMode) {
        this.manager = parentManager;
        this.name = name;
        this.dataSetEditor = dataSetEditor;
        handleEditingOverrides = new Properties();
        selectionListeners = new ArrayList<AnnotationFunctionGroup.SelectionListener>();

        // Create data set and renderer
        dataSet = new AnnotationDataSet(AnnotationStorage.linkToFile("annotations.ovf"));
        renderer = new AnnotationRenderer(this);
        renderer.setCalloutIfTooSmall(false);
        // The renderer is added to the viewport only when overlayMode is true.
        if (overlayMode) {
            manager.getViewportComponent().addOverlay(renderer);
        }

        // Create handle box manager and functions
        handleBoxManager = new HandleBoxManager(this);
        newFunction = new NewObjectFunction(this);
        selectFunction = new SelectObjectFunction(this);
        moveObjectFunction = new MoveObjectFunction(this);
        deleteFunction = new DeleteObjectFunction(this);
        // MoveVertexFunction registers itself as a selection listener in its constructor, so it is
        // notified by the clearSelectedObject call below.
        moveVertexFunction = new MoveVertexFunction(this);
        rotateObjectFunction = new RotateObjectFunction(this);
        changeManager = new ChangeManager(this);

        // Initialize state
        clearSelectedObject();
        setEnabled(true);
    }

    /*
     * Public Methods
     */

    /**
     * Returns the data set.
     */
    public final AnnotationDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Sets the data set.
     */
    public final void setDataSet(AnnotationDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Returns the parent manager.
     */
    @Override
    public final ViewportFunctionManager getManager() {
        return manager;
    }

    /**
     * Returns the name.
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * Returns the list of functions.
     */
    @Override
    public final ViewportFunction[] getFunctions() {
        // Returns a new array on each call, always in this order. changeManager is not included.
        return new ViewportFunction[] {newFunction, selectFunction, moveObjectFunction,
                deleteFunction, moveVertexFunction, rotateObjectFunction};
    }

    /**
     * Sets the enabled state.
     */
    @Override
    public final void setEnabled(boolean flag) {
        // Passes the flag to every function. MoveObjectFunction ignores it, and MoveVertexFunction
        // also requires a selection with vertex lists.
        enabled = flag;
        ViewportFunction[] functions = getFunctions();
        for (int i = 0; i < functions.length; i++) {
            functions[i].setEnabled(enabled);
        }
    }

    /*
     * Annotation Function Context Implementation
     */

    /**
     * Returns the data set editor.
     */
    @Override
    public final DataSetEditor getDataSetEditor() {
        return dataSetEditor;
    }

    /**
     * Sets the data set editor.
     */
    public final void setDataSetEditor(DataSetEditor dataSetEditor) {
        this.dataSetEditor = dataSetEditor;
    }

    /**
     * Returns the handle box manager.
     */
    @Override
    public final HandleBoxManager getHandleBoxManager() {
        return handleBoxManager;
    }

    /**
     * Sets the handle box manager.
     */
    public final void setHandleBoxManager(HandleBoxManager handleBoxManager) {
        this.handleBoxManager = handleBoxManager;
    }

    /**
     * Returns the the toolbar.
     */
    @Override
    public final ChildWindow getToolBar() {
        return toolBar;
    }

    /**
     * Sets the toolbar.
     */
    public final void setToolBar(ChildWindow toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * Perform any close operations. There are no close operations required for this function group.
     */
    @Override
    public final void close() {
    }

    /**
     * Returns TRUE if a hotspot (like the icon of the reference layer) is being displayed.
     */
    @Override
    public final boolean hasDisplayHotspot() {
        return false;
    }

    /**
     * Checks if the mouse position is over the hotspot.  This method is called when the mouse is moved within the
     * viewport. The hotspot should be tested and redrawn if hit.
     */
    @Override
    public final void findDisplayHotspot(MouseEvent e) {
    }

    /**
     * Activates the hotspot. This method is called when the user clicks the hot spot.
     */
    @Override
    public final void doClickDisplayHotspot() {
    }

    /**
     * Returns the current data set.
     */
    @Override
    public final AnnotationDataSet getCurrentDataSet() {
        return dataSet;
    }

    /**
     * Returns all of the data sets.
     */
    @Override
    public final AnnotationDataSet[] getAllDataSets() {
        // Returns an empty array, never null, when there is no data set; otherwise one element.
        if (dataSet == null) {
            return new AnnotationDataSet[0];
        }
        return new AnnotationDataSet[] {getCurrentDataSet()};
    }

    /**
     * Returns the renderer.
     */
    @Override
    public final AnnotationRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns TRUE if overlay mode is enabled.
     */
    @Override
    public final boolean isOverlayMode() {
        return false;
    }

    /**
     * Returns the selected text type.
     */
    @Override
    public final int getAnnotationType() {
        return annotationType;
    }

    /**
     * Sets the selected text type.
     */
    public final void setAnnotationType(int type) {
        annotationType = type;
    }

    /**
     * Returns the new object Function.
     */
    public final NewObjectFunction getNewFunction() {
        return newFunction;
    }

    /**
     * Returns the delete object function.
     */
    public final DeleteObjectFunction getDeleteFunction() {
        return deleteFunction;
    }

    /**
     * Returns the move object function.
     */
    public final MoveObjectFunction getMoveObjectFunction() {
        return moveObjectFunction;
    }

    /**
     * Returns the move vertex function.
     */
    public final MoveVertexFunction getMoveVertexFunction() {
        return moveVertexFunction;
    }

    /**
     * Returns the rotate object function.
     */
    public final RotateObjectFunction getRotateObjectFunction() {
        return rotateObjectFunction;
    }

    /**
     * Returns the select function.
     */
    @Override
    public final SelectObjectFunction getSelectFunction() {
        return selectFunction;
    }

    /**
     * Clears the selected object.
     */
    @Override
    public final void clearSelectedObject() {
        // The cast picks the SelectedAnnotation overload. The SpatialInformationObject overload
        // ignores null, so it cannot clear the selection.
        setSelectedObject((SelectedAnnotation) null);
    }

    /**
     * Returns the selected object.
     *
     * @return Null if no object is selected.
     */
    @Override
    public final SelectedAnnotation getSelectedObject() {
        // Without a data set no selection is reported, even if selectedObject still holds one.
        if (getCurrentDataSet() == null) {
            return null;
        }
        return selectedObject;
    }

    /**
     * Sets the selected object.
     */
    @Override
    public final void setSelectedObject(SelectedAnnotation selection) {
        selectedObject = selection;
        handleBoxManager.setHandledObject(selection);
        // Listeners are copied to an array first, so a listener may add or remove listeners while
        // being notified. Listeners are called on every set, including null and unchanged
        // selections.
        AnnotationFunctionGroup.SelectionListener[] listeners = selectionListeners.toArray(
                new AnnotationFunctionGroup.SelectionListener[0]);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].selectedObject(this);
        }
    }

    /**
     * Sets the selected object.
     */
    @Override
    public final void setSelectedObject(SpatialInformationObject object) {
        // Null is ignored here; clearing the selection goes through clearSelectedObject.
        if (object != null) {
            setSelectedObject(new SelectedAnnotation(this, object));
        }
    }

    /**
     * Adds a selection listener.
     */
    @Override
    public final void addSelectionListener(AnnotationFunctionGroup.SelectionListener listener) {
        // Duplicates are not filtered. A listener added twice is notified twice, and remove takes
        // out only one occurrence.
        selectionListeners.add(listener);
    }

    /**
     * Removes a selection listener.
     */
    @Override
    public final void removeSelectionListener(AnnotationFunctionGroup.SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    /*
     * Properties
     */

    /**
     * Returns the change manager.
     */
    @Override
    public final ChangeManager getChangeManager() {
        return changeManager;
    }

    /**
     * Returns the mouse tracking flag.
     */
    @Override
    public final boolean isMouseTracking() {
        return mouseTracking;
    }

    /**
     * Sets the mouse tracking flag.
     */
    public final void setMouseTracking(boolean flag) {
        mouseTracking = flag;
    }

    /**
     * Returns zero.
     */
    @Override
    public final double getFixedCircleRadius() {
        return 0;
    }

    /**
     * Returns the horizontal or vertical mode.
     */
    @Override
    public final boolean getHorizontalOrVerticalMode() {
        return horizontalOrVerticalMode;
    }

    /**
     * Sets the horizontal or vertical mode.
     */
    public final void setHorizontalOrVerticalMode(boolean flag) {
        horizontalOrVerticalMode = flag;
    }

    /**
     * Does nothing.
     */
    @Override
    public final void editNote(SpatialInformationObject note) {
    }

    /**
     * Resets object and contained area.
     *
     * @param resetBoxes reset handle boxes
     */
    @Override
    public final void reset(SpatialInformationObject object, boolean resetBoxes) {
        // Make sure data set is selected
        AnnotationDataSet im = getCurrentDataSet();
        // Without a data set, neither the handle boxes nor the object's bounds are touched.
        if (im == null) {
            return;
        }

        // Reset boxes
        if (resetBoxes) {
            getHandleBoxManager().resetHandleBoxes();
        }

        // Reset bounds
        object.getSpatialObject().clearBounds();
        getRenderer().getRenderBounds(im, object);
    }

    /**
     * Returns the handle editing override properties.
     */
    @Override
    public final Properties getHandleEditingOverrides() {
        return handleEditingOverrides;
    }
}
