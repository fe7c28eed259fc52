/*
 * Builds a perimeter tool group around a single annotation data set: the constructor links the
 * data set to a file, adds its renderer to the viewport as an overlay, and builds a floating
 * toolbar window with a clear button, a radius field and new, select and delete buttons. Pressing
 * a toolbar button reaches actionPerformed, which either empties the data set or forwards a click
 * to the matching viewport function's own button. The radius typed in the field is read back as a
 * number through getFixedCircleRadius. Selection changes pass to the handle box manager and then
 * to every registered selection listener. The constructor's order matters, because later steps use
 * objects that earlier steps create.
 */
package com.torvibex.orbitx.uif.util.perimeter;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationRenderer;
import com.torvibex.orbitx.uif.annotation.AnnotationStorage;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionContext;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.annotation.function.ChangeManager;
import com.torvibex.orbitx.uif.annotation.function.DeleteObjectFunction;
import com.torvibex.orbitx.uif.annotation.function.NewObjectFunction;
import com.torvibex.orbitx.uif.annotation.function.SelectObjectFunction;
import com.torvibex.orbitx.uif.annotation.function.SelectedAnnotation;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Function group for placing, selecting and deleting perimeter circles on the
 * viewport. It creates its own toolbar window with a radius input field.
 */
public final class PerimeterFunctionGroup implements AnnotationFunctionContext, ToolAction.Listener{
    private AnnotationDataSet annotationDataSet;
    private AnnotationRenderer annotationRenderer;
    private HandleBoxManager handleBoxManager;
    private ChangeManager changeManager;
    public static final String NAME="PerimeterFunctionGroup";
    private SelectedAnnotation selectedAnnotation;
    /**
     * Every listener here is called on each selection change, including a change to no selection.
     */
    private ArrayList<AnnotationFunctionGroup.SelectionListener> selectionListeners;
    private DataSetEditor dataSetEditor;
    private ChildWindow childWindow; // Child window containing the toolbar for these functions
    private OToolBar toolBar;
    private NewObjectFunction newFunction;
    private DeleteObjectFunction deleteFunction;
    private SelectObjectFunction selectFunction;
    private boolean enabled;
    private ToolAction newAction,deleteAction,selectAction;
    private ToolAction clearAction; // Allows user to remove all cutout objects from the map
    private JTextField sizeField;
    private JLabel sizeLabel;
    private ToolAction extraAction;
    /**
     * Created empty in the constructor and handed out as-is by getHandleEditingOverrides; this
     * class never adds entries.
     */
    private Properties handleEditingOverrides;

    public static final String TOOLBAR_NAME = "Perimeter Tools";

    /**
     * Create the perimeter function group, which allows adding, selecting
     * and deleting of perimeters.
     * @param dataSetEditor The dataset editor that created and manages this group
     * @param extraAction Optional action added at the end of the toolbar, may be null
     */
    public PerimeterFunctionGroup(DataSetEditor dataSetEditor, ToolAction extraAction) {
        this.dataSetEditor = dataSetEditor;
        this.extraAction = extraAction;
        // The listener list must exist before clearSelectedObject runs at the end of the
        // constructor, because setSelectedObject notifies listeners.
        this.selectionListeners = new ArrayList<>();

        // Create the data set holding the placed perimeters
        annotationDataSet = new AnnotationDataSet(AnnotationStorage.linkToFile("circles.ovf"));
        annotationRenderer = new AnnotationRenderer(this);
        annotationRenderer.setCalloutIfTooSmall(false);
        this.dataSetEditor.getUIManager().getViewportComponent().addOverlay(annotationRenderer);

        // The handle box manager has to exist before clearSelectedObject, since setSelectedObject
        // passes the selection to it.
        handleBoxManager = new HandleBoxManager(this);
        changeManager = new ChangeManager(this);

        // createToolBar also creates the new, select and delete functions, so it must run before
        // setEnabled; otherwise getFunctions would return null entries and the enable loop would
        // fail.
        createToolBar();

        handleEditingOverrides = new Properties();
        clearSelectedObject();
        setEnabled(true);
    }
    
    public final NewObjectFunction getNewFunction() {
        return newFunction;
    }
    
    public final DeleteObjectFunction getDeleteFunction() {
        return deleteFunction;
    }

    // Inherited
    public final ViewportFunctionManager getManager() {
        return dataSetEditor.getUIManager().getViewportFunctionManager();
    }

    // Inherited
    public final String getName() {
        return NAME;
    }

    // Inherited
    public final ViewportFunction[] getFunctions() {
        // Returns a new array on each call, in the order new, select, delete; the clear action is
        // not a viewport function, so setEnabled does not touch it.
        return new ViewportFunction[]{
            newFunction,
            selectFunction,
            deleteFunction
        };
    }

    // Inherited
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (ViewportFunction fn : getFunctions()) fn.setEnabled(enabled);
    }

    // Inherited
    public final DataSetEditor getDataSetEditor() {
        return dataSetEditor;
    }

    // Inherited
    public HandleBoxManager getHandleBoxManager() {
        return handleBoxManager;
    }

    // Inherited
    public ChildWindow getToolBar() {
        return childWindow;
    }

    // Inherited
    // Not used by this group
    public void close(){}

    // Inherited
    // Not used by this group
    public boolean hasDisplayHotspot() {
        return false;
    }

    // Inherited
    // Not used by this group
    public void findDisplayHotspot(MouseEvent e) {}

    // Inherited
    // Not used by this group
    public void doClickDisplayHotspot() {}

    // Inherited
    public AnnotationDataSet getCurrentDataSet() {
        return annotationDataSet;
    }
    
    public final JTextField getTextFieldSize() {
        return sizeField;
    }
    
    public final JLabel getLabelSize() {
        return sizeLabel;
    }
    
    public final SpatialInformationObject[] getPlacedObjects() {
        
        AnnotationDataSet cds = getCurrentDataSet();
        if (cds==null) return null;
        
        // The field is read directly, but it is the same object getCurrentDataSet returned, so the
        // null check above covers it.
        Model model = annotationDataSet.getAreaModel();
        if (model==null) return null;
        
        return model.getObjects();
    }
    
    public final void setFixedCircleRadius(String size) {
        // Only the text changes; getFixedCircleRadius parses it again on each call.
        sizeField.setText(size);
    }
    
    public final void clearDataSet() {
        // Unlike the clear toolbar action, this does not clear the current selection first; the
        // repaint makes the overlay redraw the emptied data set.
        annotationDataSet.createNew();
        dataSetEditor.getUIManager().getViewportComponent().getComponent().repaint();
    }

    @Override
    public AnnotationDataSet[] getAllDataSets() {
        if (annotationDataSet==null){
            // Callers get an empty array rather than null when there is no data set.
            return new AnnotationDataSet[]{};
        } else {
            return new AnnotationDataSet[]{getCurrentDataSet()};
        }
        
    }

    @Override
    public AnnotationRenderer getRenderer(){
        return this.annotationRenderer;
    }
    
    @Override
    public boolean isOverlayMode() {
        return false;
    }

    @Override
    public int getAnnotationType() {
        return 303;
    }

    public SelectObjectFunction getSelectFunction() {
        return this.selectFunction;
    }

    public void clearSelectedObject() {
        setSelectedObject((SelectedAnnotation)null);
    }

    public SelectedAnnotation getSelectedObject() {
        // With no data set this reports no selection, even if a selection is still stored.
        AnnotationDataSet cds = getCurrentDataSet();
        if (cds==null) return null;
        return selectedAnnotation;
    }

    // Inherited
    public void setSelectedObject(SelectedAnnotation annotation) {
        selectedAnnotation = annotation;
        handleBoxManager.setHandledObject(selectedAnnotation);

        // Iterating over a snapshot lets a listener add or remove listeners during notification
        // without disturbing the loop.
        AnnotationFunctionGroup.SelectionListener[] listeners = selectionListeners.toArray(new AnnotationFunctionGroup.SelectionListener[0]);
        for (AnnotationFunctionGroup.SelectionListener l : listeners) l.selectedObject(this);
    }
    
    // Inherited
    public void setSelectedObject(SpatialInformationObject obj) {
        // A null object is ignored, so the current selection stays; use clearSelectedObject to
        // deselect.
        if(obj != null) setSelectedObject(new SelectedAnnotation(this, obj));
    }

    public void addSelectionListener(AnnotationFunctionGroup.SelectionListener l){
        selectionListeners.add(l);
    }

    public void removeSelectionListener(AnnotationFunctionGroup.SelectionListener l){
        selectionListeners.remove(l);
    }

    // Inherited
    public ChangeManager getChangeManager() {
        return changeManager;
    }

    @Override
    public boolean isMouseTracking() {
        return false;
    }

    @Override
    public double getFixedCircleRadius() {
        // Passes 0 as the fallback to Numbers.getDouble for text such as an empty field; a valid
        // entry like "12.5" yields 12.5.
        return Numbers.getDouble(sizeField.getText(), 0d);
    }

    @Override
    public boolean getHorizontalOrVerticalMode() {
        return false;
    }

    @Override
    public void editNote(SpatialInformationObject obj) {
        
    }

    @Override
    public void reset(SpatialInformationObject obj, boolean resetBoxes){
        AnnotationDataSet cds = getCurrentDataSet();
        if (cds==null) return;
        // Reset boxes and rebuild geometries list
        if (resetBoxes) getHandleBoxManager().resetHandleBoxes();
        // obj must not be null. The old bounds are cleared first so that the renderer call below
        // rebuilds them, for example after the radius has changed.
        obj.getSpatialObject().clearBounds();
        // Rebuild the bounds geometry for the new size
        getRenderer().getRenderBounds(cds, obj);
    }
    
    private void createToolBar() {
        // Toolbar order is: clear, spacer, radius label, radius field, new, spacer, select,
        // delete, then the optional extra action.
        toolBar = OrbitComponents.createToolBar();
        // Add clear all button
        clearAction = ToolAction.create(
            "", "uif.perimeter.clear", "Clear", "Clear all perimeters", this);
        toolBar.add(clearAction.createButton());
        toolBar.add(OrbitComponents.createLabel(" "));
        // Add cutout radius input text field
        sizeLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.perimeter.radius.label", "Radius:")+" ");
        sizeLabel.setToolTipText(Settings.getLanguage("uif.perimeter.radius.tooltip", "Enter Radius"));
        // The field is created with 4 columns; the value it holds is what getFixedCircleRadius
        // returns.
        sizeField = OrbitComponents.createTextField(4);
        sizeField.setToolTipText(Settings.getLanguage("uif.perimeter.radius.tooltip", "Enter Radius"));
        
        toolBar.add(sizeLabel);
        toolBar.add(sizeField);
        newAction = ToolAction.create(
            "", "uif.perimeter.new", "New", "Create a new perimeter", this);
        // Each function has its own button, separate from the toolbar button built from newAction;
        // actionPerformed links the two by clicking the function's button.
        newFunction = new NewObjectFunction(this);
        toolBar.add(newAction.createButton());
        toolBar.add(OrbitComponents.createLabel(" "));
        selectAction = ToolAction.create(
            "", "uif.perimeter.select", "Select", "Select a perimeter", this);
        selectFunction = new SelectObjectFunction(this);
        toolBar.add(selectAction.createButton());
        deleteAction = ToolAction.create(
            "", "uif.perimeter.delete", "Delete", "Delete a perimeter", this);
        deleteFunction = new DeleteObjectFunction(this);
        toolBar.add(deleteAction.createButton());
        // Add an extra tool on the end of the toolbar, if one was supplied
        if (extraAction!=null){
            toolBar.add(extraAction.createButton());
        }

        String title = Settings.getLanguage("uif.perimeter.toolbar.name", "Perimeter Tools");

        childWindow = new ChildWindow(
                dataSetEditor.getUIManager().getParentWindow(), title
        );
        // The toolbar is registered under the fixed TOOLBAR_NAME, while the window title above is
        // the localised text.
        dataSetEditor.getUIManager().addToolBar(TOOLBAR_NAME, childWindow);
        childWindow.getContentPane().setLayout(new BorderLayout());
        childWindow.getContentPane().add(toolBar, BorderLayout.NORTH);
        // The window is packed to fit the toolbar before resizing is turned off; the cast requires
        // the child window to be a Dialog.
        childWindow.getWindow().pack();
        ((Dialog) childWindow.getWindow()).setResizable(false);
    }
    
    // Inherited
    public Properties getHandleEditingOverrides() {
        return handleEditingOverrides;
    }
    
    @Override
    public void actionPerformed(ToolAction action) {
        if (action == clearAction){
            // Clear the selected object and its handle boxes
            clearSelectedObject();
            // Clear the annotation data set
            annotationDataSet.createNew();
            dataSetEditor.getUIManager().getViewportComponent().getComponent().repaint();
        }
        // Clicking the function's own button sends the request through that function's normal
        // activation path instead of setting state here.
        if (action == newAction) getNewFunction().getButton().doClick();
        if (action == selectAction) getSelectFunction().getButton().doClick();
        if (action == deleteAction) getDeleteFunction().getButton().doClick();
    }
}
