package com.torvibex.orbitx.interactive.path3D.fence;

import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.tool.message.Message;

/**
 * This function selects an object on the 2D map and adds it as fence.
 */
public final class SelectFenceOn2DMap implements ObjectListListener, ViewportFunctionManager.FunctionListener {
    /** A pointer on the ControlManager object */
    private ControlManager controlManager;

    /** True if the function is activated */
    private boolean activated;

    /** The standard function group */
    private ViewportFunctionGroup viewportFunctionGroup;

    /** The viewport component */
    private I_ViewportComponent viewportComponent;

    /** The SelectFunction for 2D maps. */
    private SelectFunction selectFunction;

    /**
     * 
     * @param controlManager The ControlManager object
     * @throws Exception
     */
    public SelectFenceOn2DMap(ControlManager controlManager) throws Exception {
        // Looks up the standard function group and its select function once; activate reuses this
        // same instance each time.
        this.controlManager = controlManager;

        // The standard function group, used to access its function manager
        this.viewportFunctionGroup = this.controlManager.getStandardFunctionGroup();

        this.viewportComponent = this.controlManager.getViewportComponent();

        // The select function
        this.selectFunction=this.controlManager.getStandardFunctionGroup().getSelectFunction();
    }

    /**
     * Activates the function.
     */
    public final void activate() {
        // While active, this object listens to both the object list and the 2D function manager;
        // deactivate removes both.
        Message.print("SelectFenceOn2DMap", "Activate Function");

        // The function is activated
        this.activated=true;

        // Activate the select function
        this.controlManager.getViewportFunctionManager2D().setActiveFunction(this.selectFunction);

        // Add object and function listener
        this.controlManager.getObjectList().addListener(this);
        this.controlManager.getViewportFunctionManager2D().addListener(this);

        // Repaint the viewport
        this.viewportComponent.getComponent().repaint();
    }

    /**
     * Deactivates the currently active function.
     */
    public final void deactivate() {

        // Returns early when already inactive, so deactivate can be called again from
        // activatedFunction or from outside without removing listeners twice or resetting the
        // buttons.
        if (this.activated == false) {
            return;
        }

        Message.print("SelectFenceOn2DMap", "Deactivate Function");

        // The function is deactivated
        this.activated=false;

        // Remove the object and the function listener
        this.controlManager.getObjectList().removeListener(this);
        this.controlManager.getViewportFunctionManager2D().removeListener(this);

        // Clear the toggle buttons
        this.controlManager.getFenceComponent().clearAllToggleButtons(false, false, true, false);

        // Update the toggle button for selecting on the 2D map
        this.controlManager.getFenceComponent().setToggleButtonSelectOn2DMap();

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
        if (this.viewportFunctionGroup.getManager().isActiveFunction(this.selectFunction)) {
            // Activating any function other than the select function ends this mode. The check
            // uses the standard group's manager.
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
