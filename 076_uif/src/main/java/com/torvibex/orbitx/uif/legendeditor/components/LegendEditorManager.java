package com.torvibex.orbitx.uif.legendeditor.components;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.display.LegendDisplayFactory;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.legendeditor.LegendEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.util.DataSetUtil;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is the object that is passed to all the components of the LegendEditor
 * that contains information about what is currently being edited. All the
 * components "talk" to the world through this object so the components of the
 * legend editor are not tied to each other. This class also notifies the legend
 * editor components when the status of the edited objects changes.
 * 
 */
public final class LegendEditorManager implements I_DataSetListener
{
    /**
     * The editor all the components that belong to this manager are part of.
     */
    private LegendEditor editor;
    // Data manipulated by this editor.
    /** The data set whose legend is edited. */
    private I_DataSet dataSet;
    /** The file name of the edited legend. */
    private String legendFileName;
    /** The edited legend. */
    private Legend legend;
    /** Only the legend for that model is edited. */
    private ModelDefinition modelDefinition;
    
    /**
     * List of the components that are notified whenever the data being edited
     * changes.
     */
    private ArrayList<I_LegendEditorComponent> editorComponents;
    
    /**
     * List of the editor listeners.
     */
    private ArrayList<LegendEditor.Listener> listeners;
    
    /** The editor context for the modifier set. */
    private EditorContext editorContext;
    
    /** True when a I_DataSetListener is registered to the client. */
    private boolean dataSetListenerRegistered;
    /** True when applying the legend. */
    private boolean applying;
    
    /** Names of the datasets that have unsaved changes. */
    private ArrayList<String> unsavedDataSetNames;
    
    /**
     * Creates a new LegendEditorManager with the given legend editor.
     * @param editor
     */
    public LegendEditorManager(LegendEditor editor)
    {
        this.editor = editor;
        this.editorComponents = new ArrayList<I_LegendEditorComponent>();
        this.listeners = new ArrayList<LegendEditor.Listener>();
        // The context is bound to this manager and to the viewport component present at
        // construction.
        this.editorContext = new EditorContext(this, 
                editor.getDesktop().getViewportComponent());
        this.unsavedDataSetNames = new ArrayList<String>();
    }
    
    /**
     * Returns the desktop of the editor.
     * @return
     */
    public final UIFDesktop getDesktop()
    {
        return this.editor.getDesktop();
    }
    
    /**
     * This method returns the window that acts as parent to this editor
     * and can be used to open new windows such as modal dialogs.
     * @return
     */
    public final Window getParentWindow()
    {
        // Falls back to the default frame when the editor component is not inside a window.
        Window w = Components.getParentWindow(getParentComponent());
        if (w == null)
        {
            w = MessageDialog.getDefaultFrame();
        }
        return w;
    }
    
    /**
     * This returns the component that is managed by this manager.
     * @return
     */
    public final Component getParentComponent()
    {
        return editor.getComponent();
    }
    
    /**
     * Adds an editor component to be notified whenever the legend changes.
     * @param legendEditorComponent
     */
    public final void addEditorComponent(I_LegendEditorComponent legendEditorComponent)
    {
        this.editorComponents.add(legendEditorComponent);
    }
    
    /**
     * Removes an editor component to not be notified whenever the legend changes.
     * @param legendEditorComponent
     */
    public final void removeEditorComponent(
            I_LegendEditorComponent legendEditorComponent)
    {
        this.editorComponents.remove(legendEditorComponent);
    }
    
    /**
     * This method calls the appropriate method on the legend editor components.
     * @param eventType
     * @param sourceComponent
     */
    private void notifyEditorComponents(int eventType, Object object, 
            I_LegendEditorComponent sourceComponent)
    {
        I_LegendEditorComponent legendEditorComponent;
        
        // The size is read on every pass, so a component added during notification is reached in
        // the same pass.
        for (int i = 0; i < this.editorComponents.size(); i++)
        {
            legendEditorComponent = this.editorComponents.get(i);
            // Note : we don't notify the component that requested the change
            if (legendEditorComponent != sourceComponent)
            {
                // Event codes are 0 dataset, 1 model, 2 legend, 3 modifier set, 4 modifier (the
                // object is the modifier name) and 5 apply requested. Any other code notifies no
                // one.
                if (eventType == 0)
                {
                    legendEditorComponent.dataSetChanged();
                }
                else if (eventType == 1)
                {
                    legendEditorComponent.modelChanged();
                }
                else if (eventType == 2)
                {
                    legendEditorComponent.legendChanged();
                }
                else if (eventType == 3)
                {
                    legendEditorComponent.modifierSetChanged();
                }
                else if (eventType == 4)
                {
                    legendEditorComponent.modifierChanged((String) object);
                }
                else if (eventType == 5)
                {
                    legendEditorComponent.applyRequested();
                }
            }
        }
    }
    
    /**
     * Adds a listener.
     * @param l
     */
    public final void addListener(LegendEditor.Listener l)
    {
        if (l == null)
        {
            return;
        }
        listeners.add(l);
    }
    
    /**
     * Removes a listener.
     * @param l
     */
    public final void removeListener(LegendEditor.Listener l)
    {
        if (l == null)
        {
            return;
        }
        listeners.remove(l);
    }
    
    /**
     * Returns the dataset that is being edited.
     * @return
     */
    public final I_DataSet getDataSet()
    {
        // Side effect: a closed dataset is dropped here, so later calls see no dataset.
        if ((this.dataSet != null) && (this.dataSet.isClosed()))
        {
            this.dataSet = null;
        }
        return dataSet;
    }
    
    /**
     * Returns true when the dataset currently being edited has unsaved changes.
     * @return
     */
    public final boolean needSaving()
    {
        // Unsaved changes are looked up by dataset name, not by instance.
        if ((dataSet == null) || (dataSet.isClosed()))
        {
            return false;
        }
        return this.unsavedDataSetNames.contains(
                this.dataSet.getDataSetName());
    }
    
    /**
     * Returns the file name of the legend edited.
     * @return
     */
    public final String getLegendFileName()
    {
        return this.legendFileName;
    }
    
    /**
     * Sets the legend file name.
     * @param legendFileName
     */
    public final void setLegendFileName(String legendFileName)
    {
        this.legendFileName = legendFileName;
    }
    
    /**
     * Returns the legend being edited.
     * @return
     */
    public final Legend getLegend()
    {
        return this.legend;
    }
    
    public final I_Viewport getViewport()
    {
        return this.editor.getDesktop().getViewport();
    }
    
    /**
     * Returns the currently edited model or throws an exception if no dataset
     * is currently selected.
     * @return
     */
    public final ModelDefinition getModelDefinition()
    {
        // Only the dataset is checked, so with a dataset but no model this returns null.
        if (this.dataSet == null)
        {
            throw new RuntimeException("LegendEditorManager : " +
                    "No dataset has been selected");
        }
        return this.modelDefinition;
    }
    
    /**
     * Returns true if a model is selected.
     * @return
     */
    public final boolean hasModelDefinition()
    {
        if (this.modelDefinition != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the legend setup belonging to the currently edited model or
     * throws an exception if no dataset or no model is selected.
     * @return The legend setup the LegendEditorComponent are working
     * 		on. Can be null if there is no legend.
     */
    public final LegendSetup getLegendSetup()
    {
        if (this.dataSet == null)
        {
            throw new RuntimeException("LegendEditorManager : " +
                    "No dataset has been selected");
        }
        if (this.modelDefinition == null)
        {
            throw new RuntimeException("LegendEditorManager : " +
                    "No model has been selected");
        }
        if (this.legend == null)
        {
            return null;
        }
        // The setup is looked up in the legend by the id of the current model.
        return this.legend.getForModel(this.modelDefinition.getId());
    }
    
    /**
     * Returns the renderer used to render the current model.
     * @return
     */
    public final Renderer getRenderer()
    {
        // Callers need a legend with a setup for the current model, because getLegendSetup returns
        // null when there is no legend.
        return getLegendSetup().getRenderer();
    }
    
    /**
     * Returns the parameter manager of the renderer used to render the current 
     * model.
     * @return
     */
    public final ParameterManager getParameterManager()
    {
        return getRenderer().getParameterManager();
    }
    
    /**
     * This method gets the current modifier set, which may be null.
     * @return The current modifier set, or null if none exists
     */
    public final ModifierSet getModifierSet()
    {
        // Only a missing legend leads to null here. No dataset or no model still throws from
        // getLegendSetup.
        LegendSetup ls = getLegendSetup();
        if (ls == null)
        {
            Message.printError("LegendEditorManager",
                    "No modifier set found.  No model selected?");
            return null;
        }
        
        return ls.getModifierSet();
    }
    
    /**
     * Returns the editor context of a modifier set.
     * @return
     */
    public final EditorContext getModifierSetEditorContext()
    {
        return this.editorContext;
    }
    
    /**
     * This method notifies the editor components that the current dataset
     * changed.
     * @param sourceComponent
     */
    public final void fireDataSetChange(I_LegendEditorComponent sourceComponent)
    {
        notifyEditorComponents(0, null, sourceComponent);
    }
    
    /**
     * This method fires the model change event.
     * @param sourceComponent
     */
    public final void fireModelChange(I_LegendEditorComponent sourceComponent)
    {
        notifyEditorComponents(1, null, sourceComponent);
    }
    
    /**
     * This method fires the legend change event.
     * @param sourceComponent
     */
    public final void fireLegendChange(I_LegendEditorComponent sourceComponent)
    {
        notifyEditorComponents(2, null, sourceComponent);
    }
    
    /**
     * This method fires a modifier set change event.
     * @param sourceComponent
     */
    public final void fireModifierSetChange(I_LegendEditorComponent sourceComponent)
    {
        notifyEditorComponents(3, null, sourceComponent);
    }
    
    /**
     * This method fires a modifier change event, meaning that the modifier
     * specified changed some of its parameters.
     * @param modifierName The modifier that changed its parameters.
     * @param sourceComponent
     */
    public final void fireModifierChange(String modifierName, I_LegendEditorComponent sourceComponent)
    {
        notifyEditorComponents(4, modifierName, sourceComponent);
    }
    
    /**
     * This method fires the "apply" requested event.
     * @param sourceComponent
     */
    public final void fireApplyRequested(I_LegendEditorComponent sourceComponent)
    {
        notifyEditorComponents(5, null, sourceComponent);
    }    
    
    /**
     * This method applies the currently edited legend to the current
     * dataset. If a dataset is not currently being edited, or the current
     * dataset is not editable, nothing happens.
     * 
     * @param saved When true, the legend has been saved, so the dataset is
     * 		not marked as having unsaved changes.
     */
    public final void applyLegend(boolean saved)
    {
        if (this.dataSet == null)
        {
            return;
        }
        
        // A selected model is required here. Without one, getLegendSetup throws, and this call is
        // outside the try below.
        if (getLegendSetup() == null)
        {
            return;
        }
        
        if (!this.dataSet.isDisplayEditable())
        {
            return;
        }
        
        try
        {
            // The display is cleared before the components push their modifiers, and it is checked
            // again after the legend has been handed to the dataset.
            LegendSetup legendSetup = getLegendSetup();
            if (legendSetup != null)
            {
                // We reset the legend display
                legendSetup.setLegendDisplay(null);
            }
            
            // We request all the components to update their modifiers
            fireApplyRequested(null);
            
            Message.print("LegendEditorManager", "Applying legend '"
                    + this.legendFileName +
                    "' to the dataset");
            // While this flag is set, changedDataSet ignores the change events caused by the two
            // calls below. Otherwise the editor would reload the dataset over the legend being
            // applied.
            this.applying = true;
            try
            {
                this.dataSet.setLegendFileName(this.legendFileName);
                // A copy is handed over, so later edits in the editor reach the dataset only at the
                // next apply.
                this.dataSet.setLegend(this.legend.copy());
            }
            finally
            {
                this.applying = false;
            }
            
            if (!saved)
            {
                // Each name is stored once. Datasets are tracked by name, so two datasets sharing
                // a name share this mark.
                if (!this.unsavedDataSetNames.contains(this.dataSet.getDataSetName()))
                {
                    // It is so that we know this dataset contains unsaved changes
                    // Once the legend is saved, it is removed again
                    this.unsavedDataSetNames.add(this.dataSet.getDataSetName());
                }
            }
            else
            {
                // The legend is saved, so the dataset has no unsaved changes anymore
                if (this.unsavedDataSetNames.contains(this.dataSet.getDataSetName()))
                {
                    this.unsavedDataSetNames.remove(this.dataSet.getDataSetName());
                }
            }
            
            // Now we make sure the general panel is enabled
            this.editor.setGeneralEnabled();
            
            if (legendSetup != null)
            {
                // This checks the display cleared above, now that the dataset holds the applied
                // legend.
                LegendDisplayFactory.checkDisplay(getModelDefinition(), legendSetup);                
            }
            
            // Now notifying the listeners
            LegendEditor le = this.editor;
            Iterator<LegendEditor.Listener> it = this.listeners.iterator();
            LegendEditor.Listener listener;
            while (it.hasNext())
            {
                (listener = it.next()).appliedLegend(le);
            }
            
            this.editor.getDesktop().getDataSetList().setUpdating(false);
        }
        catch (Exception e)
        {
            // Errors are only logged. Steps after the failing one, including listener
            // notification, are skipped.
            Message.printError("LegendEditorManager", e,
                "Exception while applying legend");
        }
    }
    
    // ------------------------
    // ---- Setter methods ----
    // ------------------------
    
    /**
     * Clears out any existing dataset and sets the new dataset.
     * Fires dataset change events to the editor components.  Returns
     * true if the dataset was changed.
     * @param ds The new dataset to edit.
     * @return True if the dataset was updated with ds.
     */
    public final boolean setDataSet(I_DataSet ds)
    {
        // When ds is the same dataset as the current one, nothing is reset and false is returned.
        if (!DataSetUtil.same(this.dataSet, ds))
        {
            // First we unset the previous dataset and model
            // so that all the components update their display
            // to reflect the fact that no set is selected
            this.dataSet = null;
            this.modelDefinition = null;
            // Namely, we clear out the legend when we set the new dataset
            this.legend = null;
            this.legendFileName = null;
            fireDataSetChange(null);
            
            if (ds != null)
            {
                // We add a dataset listener, which enables to get
                // informed when the editor needs to get updated
                if (!this.dataSetListenerRegistered)
                {
                    ds.getOrbitClient().addDataSetListener(this);
                    this.dataSetListenerRegistered = true;
                }
                
                try
                {
                    ModelDefinition[] models = ds.getModelDefinitions();
                    // A dataset without models leaves no dataset selected, yet true is still
                    // returned.
                    if (models.length != 0)
                    {
                        // We first update the dataset and notify the components
                        this.dataSet = ds;
                        fireDataSetChange(null);
                    
                        // We pick the first model in the dataset
                        this.modelDefinition = this.dataSet.getModelDefinitions()[0];
                        this.editor.updateTabs();
                        // The legend is still null at this point. It is loaded only after the
                        // dataset and model events.
                        fireModelChange(null);
                        
                        // Now we update the legend
                        updateLegendFromDataset();
                    }
                }
                catch (Exception e)
                {
                    Message.printError("LegendEditorManager", e,
                            "Error while retrieving model definitions of " +
                            "dataset with name : " + ds.getDataSetName());
                    // Components are notified again so they reflect whatever state was reached
                    // before the error.
                    fireDataSetChange(null);
                }
            }

            // True whenever the dataset differed, including for null and for a dataset whose
            // models could not be read.
            return true;
        }
        
        return false;
    }
    
    /**
     * This method sets the model definition to edit the legend for that model.
     * @param modelDefinition
     */
    public final void setModel(ModelDefinition modelDefinition)
    {
        Message.printDebug("LegendEditorManager","setModel("+modelDefinition);
        // A null on either side always counts as a change and fires the model event.
        if ((this.modelDefinition == null) || (modelDefinition == null) ||
                (this.modelDefinition.getId() != modelDefinition.getId()))
        {
            try
            {
                this.modelDefinition = modelDefinition;
                this.editor.updateTabs();
                fireModelChange(null);
                Message.print("LegendEditorManager","The number of editor listeners is "+getModifierSetEditorContext().getListenerCount());
            }
            catch (Exception e)
            {
                // Even after an error, the tabs and components are refreshed for the model already
                // stored.
                Message.printError("LegendEditorManager", e,
                    "Error while setting model for legend editing.");
                this.editor.updateTabs();
                fireModelChange(null);
            }
        }
    }
    
    /**
     * This clears out any existing legend and then sets it.  An event is
     * fired to notify the listeners.  If ml is null, only the current legend
     * is cleared.
     * @param ml The legend to edit.
     */
    public final void setLegend(Legend ml)
    {
        this.legend = ml;
        if (this.legend == null)
        {
            Message.print("LegendEditorManager", "Legend cleared.");
        }
        else
        {
            Message.print("LegendEditorManager", "Legend set.");
        }
        // Tabs are updated before the components hear of the new legend.
        this.editor.updateTabs();
        fireLegendChange(null);
    }
    
    /**
     * This method reloads the models and the legend of the current dataset.
     */
    public final void updateDataSet()
    {
        if (this.dataSet == null)
        {
            return;
        }
        
        try
        {
            // Components refresh for the dataset before the model check below.
            fireDataSetChange(null);
            
            ModelDefinition[] models = this.dataSet.getModelDefinitions();
            boolean found = false;
            for (ModelDefinition m : models)
            {
                // Matching is by reference, so a definition reloaded as a new object counts as
                // gone and the first model is selected instead.
                if (m == this.modelDefinition)
                {
                    found = true;
                }
            }
            // An empty model array makes models[0] throw. The catch logs it and the legend is not
            // reloaded.
            if (!found)
            {
                // The currently selected model seems to have
                // disappeared from the dataset. We then select
                // the first model in the dataset and update all
                // the components.
                this.modelDefinition = models[0];
                fireModelChange(null);
            }
            
            // We get the legend from the dataset. This enables to take into
            // account the possible change that may have occurred to the
            // dataset
            updateLegendFromDataset();
        }
        catch (Exception e)
        {
            Message.printError("LegendEditorManager", e, "Error retrieving models.");
        }
    }
    
    /**
     * This retrieves the legend from the dataset.
     */
    public final void updateLegendFromDataset()
    {
        try
        {
            // The file name is set before the legend, so components handling the legend event see
            // the matching name. With no dataset, the error is logged and the legend is cleared.
            setLegendFileName(this.dataSet.getLegendFileName());
            setLegend(this.dataSet.getLegend());
        }
        catch (Exception e)
        {
            Message.printError("LegendEditorManager", e,
                "Error while getting the legend from dataset " + this.dataSet);
            setLegend(null);
        }
    }
    
    // Listener for any changes of the dataset being edited
    /**
     * This is called when a new dataset is opened.
     * Ignores the open event.
     * @param ds The opened dataset.
     */
    public final void openedDataSet(I_DataSet ds)
    {
        // If a new dataset is opened we do not do anything
        // The user can then select the dataset to edit.
    }
    
    /**
     * This is called when a dataset is about to be closed.
     * If it is the dataset being edited,
     * then we set the dataset to null.
     * @param ds The dataset that is about to be closed.
     */
    public final void closingDataSet(I_DataSet ds)
    {
        if (this.dataSet != null)
        {
            if (DataSetUtil.same(this.dataSet, ds))
            {
                // setDataSet(null) clears the dataset, model and legend and notifies the
                // components.
                setDataSet(null);
            }
        }
    }
    
    /**
     * This is called when a dataset is closed.  The dataset is no longer
     * marked as having unsaved changes.
     * @param ds
     */
    public final void closedDataSet(String ds)
    {
        // These are the names recorded by applyLegend through getDataSetName.
        if ((ds != null)&&this.unsavedDataSetNames.contains(ds))
        {
            this.unsavedDataSetNames.remove(ds);
        }
    }
    
    /**
     * This is called when a dataset is copied.  Ignores the event.
     * @param origDataset
     * @param newDataset
     */
    public final void copiedDataSet(I_DataSet origDataset,
            I_DataSet newDataset)
    {
        // Nothing to do when a dataset is copied.
    }
    
    /**
     * This is called when a dataset has changed.  If it is the dataset
     * being edited, it is updated, unless the change comes from applying
     * the legend.
     * @param ds
     */
    public final void changedDataSet(I_DataSet ds)
    {
        // Change events raised by applyLegend itself are ignored.
        if (this.applying)
        {
            return;
        }
        
        if (this.dataSet != null)
        {
            // Only changes to the edited dataset reload the editor.
            if (DataSetUtil.same(this.dataSet, ds))
            {
                // The dataset has changed so we update the data set,
                // otherwise the list model is not updated.
                updateDataSet();
            }
        }
    }
}
