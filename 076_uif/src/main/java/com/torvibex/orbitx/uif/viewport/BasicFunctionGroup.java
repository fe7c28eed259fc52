package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Simple default implementation of ViewportFunctionGroup.
 */
public final class BasicFunctionGroup
implements ViewportFunctionGroup {

    /**
     * The manager and name are fixed at construction. dataSetEditor stays null until
     * setDataSetEditor is called.
     */
    private ViewportFunctionManager manager;
    private DataSetEditor dataSetEditor;
    private String name;
    /**
     * Keeps insertion order and allows duplicates. getFunctions and setEnabled follow this order.
     */
    private ArrayList<ViewportFunction> functions;

    /**
     * Creates a new BasicFunctionGroup instance using the specified manager
     * and name.
     *
     * @param manager the parent manager.
     * @param name function group name.
     */
    public BasicFunctionGroup(
            final ViewportFunctionManager manager,
            final String name) {
        this.manager = manager;
        this.name = name;
        this.functions = new ArrayList<>();
    }
    
    /**
     * Adds a new function.
     *
     * @param function ViewportFunction instance.
     */
    public final void addFunction(
            final ViewportFunction function) {
        // There is no duplicate check, so adding the same function twice lists it, and enables it,
        // twice.
        functions.add(function);
    }
    
    /**
     * Removes a function.
     *
     * @param function ViewportFunction instance.
     */
    public final void removeFunction(
            final ViewportFunction function) {
        // Removes only the first equal entry, so a function added twice stays listed once.
        functions.remove(function);
    }

    /**
     * Finds the first function with a class equal to the specified class, or
     * null.
     *
     * @param functionClass target function class.
     *
     * @return ViewportFunction instance, or null.
     */
    public final ViewportFunction findFunction(final Class functionClass) {
        ViewportFunction function;
        for (ViewportFunction function_ : functions) {
            // Matches the exact runtime class only, so subclasses of functionClass are not found.
            // A null class matches nothing.
            if ((function = function_).getClass().equals(functionClass)) {
                return function;
            }
        }
        return null;
    }

    /* GETTER / SETTER */
    
    /**
     * @inheritDoc
     */
    @Override
    public final ViewportFunctionManager getManager() {
        return manager;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final ViewportFunction[] getFunctions() {
        // Returns a fresh array on each call, so changing it does not change the group.
        return functions.toArray(new ViewportFunction[0]);
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void setEnabled(
            final boolean enabled) {
        ViewportFunction function;
        for (ViewportFunction function_ : functions) {
            (function = function_).setEnabled(enabled);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public final DataSetEditor getDataSetEditor() {
        return dataSetEditor;
    }

    /**
     * Sets the reference to the DataSetEditor instance associated with this
     * function group.
     *
     * @param dse DataSetEditor instance.
     */
    public final void setDataSetEditor(
            final DataSetEditor dse) {
        this.dataSetEditor = dse;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final HandleBoxManager getHandleBoxManager() {
        // Always null, as is getToolBar, so callers must handle both.
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final ChildWindow getToolBar() {
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void close() {
    }

    /**
     * @inheritDoc
     */
    @Override
    public final boolean hasDisplayHotspot() {
        // With no hotspot reported, findDisplayHotspot and doClickDisplayHotspot have nothing to
        // act on and do nothing.
        return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void findDisplayHotspot(
            final MouseEvent event) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void doClickDisplayHotspot() {
    }

}
