package com.torvibex.tool.gamepad.jinput;

import com.torvibex.tool.Times;
import com.torvibex.tool.gamepad.AGamepad;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * Wraps one JInput Controller. Button and axis indices refer to the filtered lists built in the
 * constructor, in component order.
 */
public final class JInputGamepad extends AGamepad {
  
  
  private Controller controller;
  private Component[] components;
  
  private Component[] buttons;
  private Component[] axes;
  private double lastPollTime;
  
  public static AGamepad[] getGamepads()  {
    ArrayList<AGamepad> result = new ArrayList<AGamepad>();
    ControllerEnvironment env = ControllerEnvironment.getDefaultEnvironment();
    Controller[] arr = env.getControllers();
    Message.print("JInputGamepad", "Found " + arr.length + " jinput controllers");
    for (int i = 0; i < arr.length; i++) {
      Controller c = arr[i];
      Message.print("JInputGamepad", "Controller[" + i + "] name '" + c.getName() + "' type " + c.getType());
    }
    // Check gamepads first, sticks are only used when no gamepad was found.
    for (int pass = 0; pass < 2; pass++) {
      // Pass 0 collects GAMEPAD controllers and pass 1 collects STICK controllers. If pass 0 finds
      // any, sticks are skipped even when present. If neither is found, an empty array is
      // returned.
      Controller.Type checking = Controller.Type.GAMEPAD;
      if (pass == 1) checking = Controller.Type.STICK;
      for (int i = 0; i < arr.length; i++) {
        Controller c = arr[i];
        if (c.getType() == checking) {
          Message.print("JInputGamepad", "Found gamepad at index " + i);
          result.add(new JInputGamepad(c));
        }
      }
      if (result.size() > 0) break;
    }    
    return result.toArray(new AGamepad[result.size()]);
  }
  
  public JInputGamepad(Controller g) {
    controller = g;
    components = controller.getComponents();
    // A component is sorted by its identifier kind. A component that is neither a button nor an
    // axis ends up in neither list.
    ArrayList<Component> countedButtons = new ArrayList<Component>();
    ArrayList<Component> countedAxes = new ArrayList<Component>();
    for (Component c : components) {
      if (c.getIdentifier() instanceof Component.Identifier.Button) {
        countedButtons.add(c);
      }
      if (c.getIdentifier() instanceof Component.Identifier.Axis) {
        countedAxes.add(c);
      }
    }
    this.buttons = countedButtons.toArray(new Component[0]);
    this.axes = countedAxes.toArray(new Component[0]);
    // Starting at 0 lets the first pollController call actually poll once the current time exceeds
    // 0.01.
    lastPollTime = 0;
    pollController();
    Message.print("JInputGamepad", "Created jinput gamepad controller '" + controller.getName() + "'");
    Message.print("JInputGamepad", "Type is " + g.getType());
    Message.print("JInputGamepad", "Component count is " + components.length);
    Message.print("JInputGamepad", "Button count is " + countedButtons.size());
    Message.print("JInputGamepad", "Axis count is " + countedAxes.size());
  }

  // Polls the controller at most once per 0.01 time units.
  private void pollController()  {
    double ms = Times.currentTime();
    // The comparison is strict. Reads within the window reuse the values from the previous poll.
    if ((ms - lastPollTime) > 0.01) {
      controller.poll();
      lastPollTime = ms;
    }
  }
  
  /**
   * An identifying string. Must be unique.
   */
  @Override
  public final String id()  {
    return controller.getName();
  }
  
  /**
   * The port number of the controller.
   */
  @Override
  public final int index()  {
    return controller.getPortNumber();
  }
  
  /**
   * The controller mapping in use if any. It is possible for this value not to be set in which case analysis of the id and comparison to known values is left up to the application.
   */
  @Override
  public final String mapping()  {
    // Always "standard", whatever the controller.
    return "standard";
  }
  
  /**
   * Indicates whether the gamepad is still connected.
   */
  @Override
  public final boolean connected()   {
    // A successful poll means the controller is still available.
    return controller.poll();
  }

  /**
   * The number of buttons on the controller.
   */
  @Override
  public final int buttonCount() {
    return buttons.length;
  }
  
  /**
   * Indicates the pressed state of each button currently pressed. If this button is pressed True else False.
   * @param buttonIndex The index of the button to check.
   * @return Returns if the button is currently being pressed.
   */
  @Override
  public final boolean buttonPressed(int buttonIndex)  {
    pollController();
    // There is no range check. An index outside 0..buttonCount()-1 throws
    // ArrayIndexOutOfBoundsException.
    float v = buttons[buttonIndex].getPollData();
    // A value of exactly 0.5 counts as not pressed.
    if (v > 0.5f) return true;
    return false;
  }

  /**
   * Returns the polled value of the button.
   * @param buttonIndex The index of the button to check.
   * @return Returns the polled value of the button.
   */
  @Override
  public final double buttonValue(int buttonIndex)   {
    pollController();
    float v = buttons[buttonIndex].getPollData();
    return v;
  }
  
  /**
   * The number of axes on the controller.
   */
  @Override
  public final int axesCount()  {
    return axes.length;
  }

  /**
   * Returns the polled value of the axis.
   * @param axisIndex The index of the axis to return.
   * @return The polled value of the passed index axis.
   */
  @Override
  public final double axesValue(int axisIndex)   {
    pollController();
    float v = axes[axisIndex].getPollData();
    return v;
  }
  
  /**
   * A timestamp representing the most recent time the controller was polled.
   */
  @Override
  public final double timestamp()  {
    // In Times.currentTime units. It changes only on throttled polls, not on connected().
    return lastPollTime;
  }
}
