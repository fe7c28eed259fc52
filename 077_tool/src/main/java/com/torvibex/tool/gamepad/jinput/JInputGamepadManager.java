package com.torvibex.tool.gamepad.jinput;

import com.torvibex.tool.gamepad.AGamepad;
import com.torvibex.tool.gamepad.AGamepadManager;
import com.torvibex.tool.message.Message;

/**
 * Gamepad manager that lists gamepads using the jInput library.
 */
public final class JInputGamepadManager extends AGamepadManager  {
  // This is used to make sure that if initialize is called more than once that the gamepads are not loaded twice.
  public static void initialize() {
    // INSTANCE is created once. Later calls do nothing, so the gamepad list is fixed at the first
    // call.
    if (INSTANCE == null) {
      Message.print("JInputGamepadManager", "Creating the jinput gamepad manager");
      INSTANCE = new JInputGamepadManager();
      Message.print("JInputGamepadManager", "Created the jinput gamepad manager");
    }
  }
  
  private AGamepad[] gamepads;
  private JInputGamepadManager() {
    gamepads = JInputGamepadManager.loadGamepads();
  }
  
  /**
   * Any Exception or Error while listing gives an empty array, so creating the manager does not
   * fail on it.
   */
  private static AGamepad[] loadGamepads() {
    try {
      AGamepad[] g = JInputGamepad.getGamepads();
      Message.print("JInputGamepadManager", "Found " + g.length + " gamepads");
      return g;
    } catch (Exception ex) {
      Message.printError("JInputGamepadManager", ex, "Exception when listing jinput gamepads");
      return new AGamepad[]{};
    } catch (Error err) {
      Message.printError("JInputGamepadManager", err, "Error when listing jinput gamepads");
      return new AGamepad[]{};
    }
  }

  /**
   * Returns the gamepads found through the jInput library.
   */
  @Override
  public final AGamepad[] getGamepads() {
    // Returns the stored array itself, not a copy.
    return gamepads;
  }
}
