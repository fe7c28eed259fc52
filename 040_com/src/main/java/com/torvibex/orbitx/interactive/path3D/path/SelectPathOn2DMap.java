package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.tool.message.Message;

/**
 * Selection of trajectory-areas for the path.
 * Selection must be started with the Select-Function from Orbit.
 * This class will react on activation and deactivation of the 
 * select function.<br/>
 * On selecting, the selected objects are passed to the path.
 */
public final class SelectPathOn2DMap
  implements ObjectListListener, ViewportFunctionManager.FunctionListener {

  ///////////////////////////////////////////////////////
  // instance variables
  
  private ControlManager controlManager;
  
  private ViewportFunctionGroup functionGroup;

  private I_ViewportComponent viewportComponent;
  
  private SelectFunction selectFunction;
  
  private boolean activated;
  
  ///////////////////////////////////////////////////////
  // construction
  
  public SelectPathOn2DMap(ControlManager controlManager) 
    throws Exception 
  {
    this.controlManager=controlManager;
    functionGroup=this.controlManager.getStandardFunctionGroup();
    viewportComponent=this.controlManager.getViewportComponent();
    selectFunction=this.controlManager.getStandardFunctionGroup().getSelectFunction();
  }
    
  /**
   * activate select function to path
   * it is assumed, that this is called in case
   * of switching to select function
   */
  public final void activate() {
    Message.print("SelectPathOn2DMap", "Activate Function");
    activated=true;
    // The select function is made active before this object listens to the 2D manager. From then
    // on, any other function becoming active ends this selection mode through activatedFunction.
    controlManager.getViewportFunctionManager2D().setActiveFunction(selectFunction);
    // add listener to the object list
    controlManager.getObjectList().addListener(this);
    // add listener to function manager
    controlManager.getViewportFunctionManager2D().addListener(this);
    // repaint is needed
    viewportComponent.getComponent().repaint();
  } // end_of_activate
  
  /**
   * deactivate select function
   */
  public final void deactivate()
  {
    // Repeated calls do nothing, so listeners are removed and buttons reset only once.
    if (!activated) return;

    Message.print("SelectPathOn2DMap", "Deactivate Function");
    activated=false;
    // remove listener to the object list
    controlManager.getObjectList().removeListener(this);
    // remove listener from functionManager
    controlManager.getViewportFunctionManager2D().removeListener(this);
    // undo toggle
    controlManager.getPathComponent().clearAllToggleButtons
      (false,false,true,false,false,false,false,false,false,false,
       false,false,false,false,false,false,false);
    // be sure, that button is released
    controlManager.getPathComponent().setToggleButtonSelectOn2DMap();
    // repaint
    viewportComponent.getComponent().repaint();
  } // end_of_deactivate
  
  /**
   * get, if function is activated or not
   * @return true, if active
   */
  public final boolean isActivated() {
    return activated;
  }
  
  ///////////////////////////////////////////////////////
  // operations
  
  /**
   * Active object was changed
   */
  public final void changedActiveObject(ObjectList objectList) {
    
  } // end changedActiveObject

  /**
   * One or more elements from object list have changed
   * The object list is passed to the path controller.
   */
  public final void changedObjects(ObjectList objectList) {    
    // Every change of the object list is forwarded whole to the path controller.
    controlManager.getPathController().addObjectFromObjectList(
        objectList);
  }
  
  /**
   * new function was activated
   */
  public final void activatedFunction(ViewportFunctionManager functionManager)
    throws Exception
  {
    // if select function is still active, nothing to do
    
    if (functionGroup.getManager().isActiveFunction(selectFunction))
    {
      return;
    }
    // Another function took over, so the listeners are removed and the toggle is released. The
    // activated guard in deactivate keeps repeated events harmless.
    if (activated)
      deactivate();
  }

  public final void deactivatingFunction(ViewportFunctionManager functionManager)
    throws Exception 
  {

  }
  
  public final void triggeringFunction(ViewportFunctionManager functionManager)
    throws Exception 
  {

  }

}
