package com.torvibex.orbitx.uif.dataseteditor;

import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.viewport.SnapManager;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

/**
 * Describes a dataset editor used to edit, create, delete objects that belongs to the
 * TorviBex framework. There are four components in a data set editor which are
 * :
 * <ul>
 * <li>=> a viewport function manager (typically the viewport associated to it)</li>
 * <li>=> an orbit client</li>
 * <li>=> the UI manager</li>
 * <li>=> the undo manager</li>
 * </ul>
 * 
 * @see ViewportFunctionManager
 * @see I_OrbitClient
 * @see UIManager
 * @see UndoManager
 */
public final class DataSetEditor {

    /**
     * The name of the group of functions in the menus and tool bars.
     */
    public static final String NAME_EDIT_FUNCTION_GROUP = "EditFunctionGroup";


    /**
     * The client and the selected objects stay null with the one-argument constructor; their
     * getters then fall back to the viewport and the selection manager.
     */
    private I_OrbitClient orbitClient;
    private ObjectChangeManager objectChangeManager;
    private UIManager uiManager;
    private UndoManager undoManager;
    private boolean active;
    private ObjectList selectedObjects;
    private ViewportFunctionManager functionManager;

    /**
     * Create a new data set editor.
     * 
     * @param functionManager
     *            Function manager to use. The function manager can be used to
     *            get the associated viewport using
     *            ViewportFunctionManager.getViewport().
     */
    public DataSetEditor(ViewportFunctionManager functionManager) {
        if (functionManager == null)
            throw new IllegalArgumentException("DataSetEditor : The function manager is null");
        // Assigned before the managers are built, so it is already set when they receive this.
        this.functionManager = functionManager;
        // Create the three other managers
        objectChangeManager = new ObjectChangeManager(this);
        uiManager = new UIManager(this);
        undoManager = new UndoManager(this);
    }

	/**
	 * Create a new data set editor.
	 * 
	 * @param functionManager
	 *            The function manager of this data set editor
	 * @param orbitClient
	 *            The OrbitClient to use with this editor
	 * @param selectedObjects
	 *            The list of selected objects that contains all the library
	 *            objects that the user wants to edit with this editor
	 */
    public DataSetEditor(ViewportFunctionManager functionManager,I_OrbitClient orbitClient, ObjectList selectedObjects) {
        if (functionManager == null)
            throw new IllegalArgumentException("DataSetEditor : The function manager is null");
        if (orbitClient == null)
            throw new IllegalArgumentException("DataSetEditor : The orbit client is null");
        if (selectedObjects == null)
            throw new IllegalArgumentException("DataSetEditor : The list of selected objects is null");
        // All fields are set before the managers are built, so each manager gets an editor whose
        // inputs are complete.
        this.functionManager = functionManager;
        this.orbitClient = orbitClient;
        this.selectedObjects = selectedObjects;
        // Create the three other managers
        objectChangeManager = new ObjectChangeManager(this);
        uiManager = new UIManager(this);
        undoManager = new UndoManager(this);
    }

    public final ViewportFunctionManager getFunctionManager() {
	    return functionManager;
	}
    
    /**
     * Gets the orbit client used by this dataset editor.
     * 
     * @return OrbitClient object
     */
    public final I_OrbitClient getOrbitClient() {
	// Without a client given at construction, the client is read from the viewport on every call,
	// so it follows whatever client the viewport holds at that moment.
	if (orbitClient == null)
	    return getFunctionManager().getViewport().getOrbitClient();
	else
	    return orbitClient;
    }

    /**
     * Gets the list of selected objects in the viewport.
     * 
     * @return ObjectList object
     */
    public final ObjectList getSelectedObjects() {
	// A list given to the three-argument constructor takes precedence. Otherwise the current
	// selection of the UI manager's selection manager is returned on each call.
	if (selectedObjects == null)
	    return getUIManager().getSelectionManager().getSelectedObjects();
	else
	    return selectedObjects;
    }

    /**
     * Gets the object change manager to this dataset editor.
     * 
     * @return ObjectChangeManager object
     */
    public final ObjectChangeManager getObjectChangeManager() {
	return objectChangeManager;
    }

    /**
     * Gets the UIManager associated to this dataset editor.
     * 
     * @return UIManager
     */
    public final UIManager getUIManager() {
	return uiManager;
    }

    /**
     * Gets the undo manager associated to this dataset editor.
     * 
     * @return UndoManager
     */
    public final UndoManager getUndoManager() {
	return undoManager;
    }

    /**
     * Gets the transform manager associated to this dataset editor.
     * 
     * @return TransformManager
     */
    public final TransformManager getTransformManager() {
	// Not held by the editor; always taken from the function manager.
	return functionManager.getTransformManager();
    }

    /**
     * Gets the snap manager associated to this dataset editor.
     * 
     * @return SnapManager
     */
    public final SnapManager getSnapManager() {
	return functionManager.getSnapManager();
    }

    /**
     * Activates the dataset editor. If the DataSetEditor is already actived, a warning is
     * printed.
     * 
     * @deprecated
     */
    @Deprecated
    public final void activate() {
	// Only toggles the flag; a repeated call logs a warning and changes nothing.
	if (active) {
	    Message.printWarning("DataSetEditor", "The dataset editor was already actived");
	    return;
	}
	active = true;
    }

    /**
     * Deactivates the dataset editor. If the dataset editor is not activated, a
     * warning is printed.
     * 
     * @deprecated 
     */
    @Deprecated
    public final void deactivate() {
	if (!active) {
	    Message.printWarning("DataSetEditor", "The dataset editor was already deactivated");
	    return;
	}
	active = false;
    }

    /**
     * Check if this dataset editor is active.
     * 
     * @return true if the dataset editor is active, false otherwise
     * @deprecated
     */
	@Deprecated
    public final boolean isActive() {
	return active;
    }
    
    
    /**
     * Lets any object provide the editor it works with.
     */
    public interface Holder{
    	DataSetEditor getDataSetEditor();
    }
}
