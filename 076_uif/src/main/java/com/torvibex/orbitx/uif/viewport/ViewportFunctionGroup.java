package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;

import java.awt.event.MouseEvent;

/**
 * Stores a group of viewport functions and organizes them into a manager.
 *
 */
public interface ViewportFunctionGroup {

    /**
     * Returns the manager
     */
    public ViewportFunctionManager getManager();

    /**
     * Returns the name of this ViewportFunctionGroup.
     */
    public String getName();

    /**
     * Returns an array of all child ViewportFunctions
     */
    public ViewportFunction[] getFunctions();

    /**
     * Sets enabled on the ViewportFunctionGroup. MUST be called before
     * disposing, to clean up, and can also be used to temporarily remove the
     * functionality of the ViewportFunctionGroup.
     */
    public void setEnabled(boolean enabled);

    /**
     * If this tool helps the user edit DataSets, it should return the associated
     * DataSetEditor that contains this tool.
     */
    public DataSetEditor getDataSetEditor();

    /**
     * If any of the ModalTools or ToggleTools uses the HandleBoxManager, and
     * therefore requires the associated HandleBoxOverlay, it should be returned
     * here as it will be added to any overlay that needs it.
     */
    public HandleBoxManager getHandleBoxManager();

    /**
     * Returns the ToolBar to be used for this tool. It should be null if there
     * is no "childWindow".
     */
    public ChildWindow getToolBar();

    /**
     * This is called on the ViewportFunctionGroup to be destroyed, by removing
     * all ChildWindows, etc. It should be called to give the tool a chance to
     * clean up. Additionally, each ModalTool and ToggleTool will be called
     * 'close' allowing it to clean up listeners and similar.
     */
    public void close();

    /**
     * Returns true if the ViewportFunction intends to display a hotspot on the
     * frame Icon (when each ViewportFunction is open is "usually" when it has a
     * hotspot). This is used by the 'jumping icon' animation.
     */
    public boolean hasDisplayHotspot();

    /**
     * Asks the ViewportFunction to find the hotspot of the display Icon that
     * this is associated with. It will be called in order for
     * the ViewportFunction to determine whether to prepare the hotspot. One
     * reason they have it here is so that 1. we don't have to create another
     * mini-timer, and 2. it's so that we can use the cross with arrows cursor,
     * perhaps scanning a list of rectangles drawn on the stacked icon.
     */
    public void findDisplayHotspot(MouseEvent me);

    /**
     * Does the action associated with the hotspot. The simple "pop once then
     * wobble when moused over" behavior will be used if this is not added into
     * the tool (currently it's triggered when over the StackIcon on the icon
     * jump region).
     */
    public void doClickDisplayHotspot();
}
