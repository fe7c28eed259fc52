package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.event.MouseEvent;

/**
 *  Set of utility functions for the viewer navigation actions.
 */
public class GestureNavigation {

  
  /**  MapViewer property name of the action associated with the left-drag mouse action. */
  public static final String PROPERTY_NAVIGATION_LEFT_DRAG_ACTION = "NavLeftDrag";
  
  /**  MapViewer property name of the action associated with the middle-drag mouse action. */
  public static final String PROPERTY_NAVIGATION_MIDDLE_DRAG_ACTION = "NavMiddleDrag";
  
  /**  MapViewer property name of the action associated with the right-drag mouse action. */
  public static final String PROPERTY_NAVIGATION_RIGHT_DRAG_ACTION = "NavRightDrag";
  
  
  /**  Navigation action. */
  public static final String ACTION_PAN_AND_HEIGHT = "ActionPan";
  
  /**  Navigation action. */
  public static final String ACTION_PAN_ONLY = "ActionPanOnly";
  
  /**  Navigation action. */
  public static final String ACTION_ZOOM = "ActionZoom";
  
  /**  Navigation action. */
  public static final String ACTION_ZOOM_CONTINUOUS = "ActionZoomContinuous";
  
  /**  Navigation action. */
  public static final String ACTION_ROTATE = "ActionRotate";
  
  /**  Navigation action. */
  public static final String ACTION_ROTATE_CENTER = "ActionRotateAroundCenter";
  
  /**  Default left action. */
  public static final String DEFAULT_LEFT_ACTION = ACTION_ROTATE;

  /**  Default middle action. */
  public static final String DEFAULT_MIDDLE_ACTION = ACTION_ZOOM_CONTINUOUS;
  
  /**  Default right action. */
  public static final String DEFAULT_RIGHT_ACTION = ACTION_PAN_AND_HEIGHT;
    
  
  // ==========================================================
  /**
   *  Verifies if an action is valid.
   *  @param action Action value.
   *  @return The action value or <code>null</code> if the action is not valid.
   */
  private static String validateAction(String action) {
      // A null action is passed through without a warning, so callers can clear a button;
      // isActionButton then falls back to that button's default.
      if (action == null) {
          return action;
      } else if (Strings.equals(action, ACTION_PAN_AND_HEIGHT)) {
          return action;
      } else if (Strings.equals(action, ACTION_PAN_ONLY)) {
          return action;
      } else if (Strings.equals(action, ACTION_ZOOM)) {
          return action;
      } else if (Strings.equals(action, ACTION_ZOOM_CONTINUOUS)) {
          return action;
      } else if (Strings.equals(action, ACTION_ROTATE)) {
          return action;
      } else if (Strings.equals(action, ACTION_ROTATE_CENTER)) {
          return action;
      } else {
          // An unknown name is reported and replaced by null, so the button reverts to its default
          // action instead of holding a name that matches nothing.
          Message.printWarning(
              "GestureNavigation",
              "Action '" + action + "' is not valid.");
          return null;
      }

  }

  // ==========================================================
  /**
   *  Sets the mouse-action (left, middle & right) of the MapViewer.
   */
  public static void setMapViewerActions(
      MapViewer viewer,
      String leftAction,
      String middleAction,
      String rightAction) {
      // Each button is validated on its own: one invalid name resets only that button.
      leftAction = validateAction(leftAction);
      middleAction = validateAction(middleAction);
      rightAction = validateAction(rightAction);
      // All three properties are always written, so passing null here clears any earlier choice
      // for that button.
      viewer.setProperty(PROPERTY_NAVIGATION_LEFT_DRAG_ACTION, leftAction);
      viewer.setProperty(PROPERTY_NAVIGATION_MIDDLE_DRAG_ACTION, middleAction);
      viewer.setProperty(PROPERTY_NAVIGATION_RIGHT_DRAG_ACTION, rightAction);
  }


  // ==========================================================
  /**
   *  Return true if the mouse event @param event is associated with the action type 'ACTION_*'
   *  described in @param action.
   */
  public static boolean isActionButton(MapViewer mapViewer, MouseEvent event, String action) {    
    
    // left button action (rotate by default):
    String leftAction = (String) mapViewer.getProperty(PROPERTY_NAVIGATION_LEFT_DRAG_ACTION);
    // An unset (null) property means the default action, rotate for the left button.
    if (leftAction == null)
        leftAction = GestureNavigation.DEFAULT_LEFT_ACTION;
    // Both the pressed button and its configured action must match; an action mapped to another
    // button does not count.
    if (event.getButton() == MouseEvent.BUTTON1 && Strings.equals(leftAction, action))
        return true;
    
    // middle button action (continuous zoom by default):
    String middleAction = (String) mapViewer.getProperty(PROPERTY_NAVIGATION_MIDDLE_DRAG_ACTION);
    if (middleAction == null)
        middleAction = GestureNavigation.DEFAULT_MIDDLE_ACTION;
    if (event.getButton() == MouseEvent.BUTTON2 && Strings.equals(middleAction, action))
        return true;
    
    // right button action (pan by default):
    String rightAction = (String) mapViewer.getProperty(PROPERTY_NAVIGATION_RIGHT_DRAG_ACTION);
    if (rightAction == null)
        rightAction = GestureNavigation.DEFAULT_RIGHT_ACTION;
    if (event.getButton() == MouseEvent.BUTTON3 && Strings.equals(rightAction, action))
        return true;
    
    // Reached when the event's button is not one of the three or its action differs from the
    // requested one.
    return false;
  }
  
  
}
