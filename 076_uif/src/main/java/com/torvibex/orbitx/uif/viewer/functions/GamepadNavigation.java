package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.tool.gamepad.AGamepad;

/**
 * The GamepadNavigation is set to a viewer.
 * The GamepadNavigation interface is called for every Gamepad input event.
 * The events are also used to query if the navigation logic wants to move the viewer or not (in every frame after the gamepad events).
 */
public interface GamepadNavigation
{
    /**
     * This method receives a button press event.
     * @param gamepadHandler Gamepad handler.
     * @param gamepad Gamepad that provided the button event.
     * @param buttonIndex Index of the button.
     * @param type Mapping type.
     */
    void buttonPressed(GamepadHandler gamepadHandler, AGamepad gamepad, int buttonIndex, int type);

    /**
     * This method receives a button release event.
     * @param gamepadHandler Gamepad handler.
     * @param gamepad Gamepad that provided the button event.
     * @param buttonIndex Index of the button.
     * @param type Mapping type.
     */
    void buttonReleased(GamepadHandler gamepadHandler, AGamepad gamepad, int buttonIndex, int type);

    /**
     * This method is called in every frame to move the viewer using the Gamepad.
     * @param gamepadHandler Gamepad handler.
     * @param gamepad Gamepad that provided the button event.
     * @param buttons State of all buttons of the gamepad.
     * @param type Mapping type.
     * @param time Current frame time.
     * @return true if the viewer was moved.
     */
    boolean moveViewer(GamepadHandler gamepadHandler, AGamepad gamepad, boolean buttons[], int type, double time);


}
