package com.torvibex.orbitx.interactive.path3D.fence;

import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

/**
 * This function selects an object on the 3D map and adds it as fence.
 */
public final class SelectFenceOn3DMap implements ObjectListListener, ViewportFunctionManager.FunctionListener {
    /** A pointer on the ControlManager object */
    private ControlManager controlManager;

    /** True if the function is activated */
    private boolean activated;

    /** The ViewportFunctionManager */
    private ViewportFunctionManager viewportFunctionManager;

    /** The viewport component */
    private I_ViewportComponent viewportComponent;

    /** The SelectFunction for 3D maps. */
    private SelectFunction3D selectFunction;

    /**
     * 
     * @param controlManager The ControlManager object
     * @throws Exception
     */
    public SelectFenceOn3DMap(ControlManager controlManager) throws Exception {
        this.controlManager = controlManager;


        // The 3D viewport function manager
        this.viewportFunctionManager = this.controlManager.getViewportFunctionManager3D();

        // The viewport component and the select function both come from the 3D function manager,
        // so repaints go to the 3D view. The select function is looked up by class.
        this.viewportComponent = this.viewportFunctionManager.getViewportComponent();

        // The functions
        this.selectFunction=(SelectFunction3D) this.viewportFunctionManager.findFunction(SelectFunction3D.class);
    }

    /**
     * Activates the function.
     */
    public final void activate() {
        // While active, this object listens to both the object list and the 3D function manager;
        // deactivate removes both.
        Message.print("SelectFenceOn3DMap", "Activate Function");

        // The function is activated
        this.activated=true;

        // Activate the select function
        this.viewportFunctionManager.setActiveFunction(this.selectFunction);

        // Add object and function listener
        this.controlManager.getObjectList().addListener(this);
        this.viewportFunctionManager.addListener(this);

        // Repaint the viewport
        this.viewportComponent.getComponent().repaint();
    }

    /**
     * Deactivates the currently active function.
     */
    public final void deactivate() {

        // Returns early when already inactive, so repeated calls, including the one from
        // activatedFunction, do not remove listeners twice or reset the buttons.
        if (this.activated == false) {
            return;
        }

        Message.print("SelectFenceOn3DMap", "Deactivate Function");

        // The function is deactivated
        this.activated=false;

        // Remove the object and the function listener
        this.controlManager.getObjectList().removeListener(this);
        this.viewportFunctionManager.removeListener(this);

        // Clear the toggle buttons
        this.controlManager.getFenceComponent().clearAllToggleButtons(false, false, false, true);

        // Update the toggle button for selecting on the 3D map
        this.controlManager.getFenceComponent().setToggleButtonSelectOn3DMap();

        // Repaint the viewport
        this.viewportComponent.getComponent().repaint();

    }

    /**
     * Is the function activated?
     * @return True if the function is activated.
     */
    public final boolean isActivated() {
        return this.activated;
    }

    /*****************************************************************************/
    /**************** ObjectListListener methods back **********************/
    /***************************************************************************/
    @Override
    public final void changedActiveObject(ObjectList objectList) {
        // Ignore
    }

    /**
     * Every change to the selection tries to add it as the fence. The returned message is ignored,
     * so a rejected selection has no visible effect here.
     */
    @Override
    public final void changedObjects(ObjectList objectList) {
        // Add the selected object as fence to the fence dataset
        this.controlManager.getFenceController().addObjectFromObjectList(objectList);
    }

    /***************************************************************************************/
    /**************** FunctionListener methods when we change the active function **********/
    /*************************************************************************************/
    @Override
    public final void activatedFunction(ViewportFunctionManager functionManager) throws Exception {
        // Return if the select function is still active
        if (this.viewportFunctionManager.isActiveFunction(this.selectFunction)) {
            // Activating any function other than the 3D select function in this manager ends this
            // mode.
            return;
        }
        // Deactivates this function
        if (this.activated) {
            this.deactivate();
        }
    }

    @Override
    public final void deactivatingFunction(ViewportFunctionManager functionManager) throws Exception {
        // Ignore
    }

    @Override
    public final void triggeringFunction(ViewportFunctionManager functionManager) throws Exception {
        // Ignore
    }

}
