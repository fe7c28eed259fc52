package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.util.FenceTool;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;

import java.util.ArrayList;

import javax.swing.AbstractButton;

/**
 * Provides the information about a fence, defined by a DataSetEditor, to the fence tool.
 */
public final class FenceToolProvider extends FenceTool
    implements FenceFunctionGroup.FenceListener {


    /**
     * fence group of the tool, it can be created by this class
     * or retrieved from the input dataset editor
     */
    private FenceFunctionGroup fenceFunctionGroup;


    /**
     * Listeners registered on the fence tool
     */
    private ArrayList<Listener> listeners = new ArrayList<Listener>();

    /**
     * Empty constructor
     */
    public FenceToolProvider() {
    }

    /**
     * Creates the fence tool provider and links it to a FenceFunctionGroup
     *
     * @param fenceFunctionGroup fence function group holding the fence graphical information.
     */
    public FenceToolProvider(FenceFunctionGroup fenceFunctionGroup) {
        // A group passed in here is not registered with, so changedFence reaches this provider
        // only if the caller adds it as a fence listener. Because the group is already set, open
        // and create skip both lookup and registration.
        this();
        this.fenceFunctionGroup = fenceFunctionGroup;
    }


    /**
     * Binds only when no group is held yet, so repeated calls, or calls after the group-taking
     * constructor, keep the current group and never register this provider twice.
     */
    public final void open(DataSetEditor dataSetEditor) {
        if (fenceFunctionGroup == null) {
            //find the fence group
            fenceFunctionGroup =
                (FenceFunctionGroup) dataSetEditor.getFunctionManager().findFunctionGroup("FenceFunctionGroup");
            //add myself as a listener
            fenceFunctionGroup.addFenceListener(this);
        }
    }

    /**
     * Same guard as open. The insertion start action runs before this provider registers, so a
     * change reported while it runs does not reach this provider's listeners.
     */
    public final void create(DataSetEditor dataSetEditor, boolean remote, boolean pathEditor) {
        if (fenceFunctionGroup == null) {
            //create the fence group
            fenceFunctionGroup = new FenceFunctionGroup(dataSetEditor, FenceFunctionGroup.PATH_EDITOR, pathEditor);
            //launch the fence insertion
            fenceFunctionGroup.getAddRemovePart().getStartAction().doAction();
            //add myself as a listener
            fenceFunctionGroup.addFenceListener(this);
        }
    }

    public final ViewportFunctionGroup getFunctionGroup() {
        return fenceFunctionGroup;
    }

    public final AbstractButton[] getButtonsEditor() {
        return fenceFunctionGroup.getButtonsEditor();
    }

    public final ToolAction getExitAction() {
        return fenceFunctionGroup.getExitAction();
    }

    public final ToolAction getMovePointAction() {
        return fenceFunctionGroup.getMovePointAction();
    }

    public final ToolAction getRemoveFenceAction() {
        return fenceFunctionGroup.getRemoveFenceAction();
    }

    public final ModelDefinition getModelDefinition() {
        return fenceFunctionGroup.getDataSet().getModelDefinition();
    }

    public final SpatialInformationObject getObject() {
        FenceDataSet dataSet = fenceFunctionGroup.getDataSet();
        return dataSet.getObject(0);
    }

    /**
     * The fence is always object 0 of the data set, and its spatial object must be a SpatialPath
     * or the cast fails.
     */
    public final SPath getPath() {
        FenceDataSet dataSet = fenceFunctionGroup.getDataSet();

        SpatialInformationObject object = dataSet.getObject(0);
        SpatialPath path = (SpatialPath) object.getSpatialObject();

        return path.getPath();
    }

    public final void setPath(SPath newValue) {
        // A null path empties the parts of the existing path instead of replacing the path object.
        if (newValue == null) {
            clearPath();
            return;
        }
        FenceDataSet dataSet = fenceFunctionGroup.getDataSet();
        dataSet.setPath(newValue);
    }

    public final void clearPath() {
        FenceDataSet dataSet = fenceFunctionGroup.getDataSet();

        SpatialInformationObject object = dataSet.getObject(0);
        SpatialPath path = (SpatialPath) object.getSpatialObject();

        path.getPath().clearParts();
    }

    /**
     * Safe to call repeatedly. Afterwards the group is null, so open or create must run again
     * before the other accessors are used.
     */
    public final void close() {
        //remove any references, so the object can be garbage collected
        if (fenceFunctionGroup != null) {
            fenceFunctionGroup.removeFenceListener(this);
            fenceFunctionGroup.close();
        }
        fenceFunctionGroup = null;
        listeners.clear();
    }


    public final void addListener(Listener newListener) {
        if (newListener != null) {
            listeners.add(newListener);
        }
    }

    public final void removeListener(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public final void changedFence(FenceFunctionGroup addRemoveFenceFunctionGroup, FenceDataSet dataSet) {
        //tell the listeners that the fence has been modified.
        Listener[] ls = listeners.toArray(new Listener[0]);
        // Iterates over a copy so a listener may add or remove listeners while being notified.
        for (int i = 0; i < ls.length; i++) {
            ls[i].changedFence(this);
        }
    }

}
