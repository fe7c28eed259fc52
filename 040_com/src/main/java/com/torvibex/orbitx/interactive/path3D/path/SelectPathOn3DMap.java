/*
 * Selects paths in the 3D viewport. It makes the 3D manager's select function active and forwards
 * each change of the object list to the path controller, which reads the selection from there. It
 * has no overlay or mouse handling of its own. When another 3D function becomes active,
 * activatedFunction calls deactivate, which unregisters both listeners and resets the path panel's
 * toggle buttons.
 */
package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

public final class SelectPathOn3DMap implements ObjectListListener, ViewportFunctionManager.FunctionListener {

    private ControlManager controlManager;
    private ViewportFunctionManager viewportFunctionManager;
    private I_ViewportComponent viewportComponent;
    private SelectFunction3D selectFunction;
    private boolean activated;

    public SelectPathOn3DMap(ControlManager controlManager) throws Exception {
        this.controlManager = controlManager;
        this.viewportFunctionManager = this.controlManager.getViewportFunctionManager3D();
        this.viewportComponent = this.viewportFunctionManager.getViewportComponent();
        // The select function is looked up by class in the 3D manager and cast, so the manager
        // must hold a SelectFunction3D.
        this.selectFunction = (SelectFunction3D) this.viewportFunctionManager.findFunction(SelectFunction3D.class);
    }

    public void activate() {
        Message.print("SelectPathOn3DMap", "Activate Function");
        activated = true;
        this.viewportFunctionManager.setActiveFunction(this.selectFunction);
        controlManager.getObjectList().addListener(this);
        this.viewportFunctionManager.addListener(this);
        this.viewportComponent.getComponent().repaint();
    }

    /**
     * Returns early when already inactive, so repeated calls do not unregister listeners twice.
     */
    public void deactivate() {
        if (!activated) {
            return;
        }
        Message.print("SelectPathOn3DMap", "Deactivate Function");
        activated = false;
        controlManager.getObjectList().removeListener(this);
        this.viewportFunctionManager.removeListener(this);
        controlManager.getPathComponent().clearAllToggleButtons(false,
                false, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false);
        controlManager.getPathComponent().setToggleButtonSelectOn3DMap();
        this.viewportComponent.getComponent().repaint();
    }

    public boolean isActivated() {
        return activated;
    }

    @Override
    public void changedActiveObject(ObjectList list) {

    }

    /**
     * The whole list is passed on unfiltered; deciding which objects become path parts is left to
     * the path controller.
     */
    @Override
    public void changedObjects(ObjectList list) {
        controlManager.getPathController().addObjectFromObjectList(list);
    }

    /**
     * Stays active while the select function remains active; any other function's activation ends
     * the tool.
     */
    @Override
    public void activatedFunction(ViewportFunctionManager viewportFunctionManager) throws Exception {
        if (this.viewportFunctionManager.isActiveFunction(this.selectFunction)) {
            return;
        }
        if (activated) {
            deactivate();
        }
    }

    @Override
    public void deactivatingFunction(ViewportFunctionManager viewportFunctionManager) throws Exception {

    }

    @Override
    public void triggeringFunction(ViewportFunctionManager viewportFunctionManager) throws Exception {

    }

}
