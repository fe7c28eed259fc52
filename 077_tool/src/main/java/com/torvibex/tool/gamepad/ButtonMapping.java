/*
 * Classifies a gamepad by searching its id string, then turns that classification into the button
 * and axis indices used to read it. Callers call getType once on the gamepad and pass the returned
 * int to each getter. Every getter is a switch whose unknown values fall into the default branch,
 * so any int is accepted and gets the standard index. Only the left stick axes, the right vertical
 * axis and the vertical inversion flags vary by type; every other index is the same for all four
 * types.
 */
package com.torvibex.tool.gamepad;

import com.torvibex.tool.Strings;

/**
 * Functions to return the buttons for the different types of controllers returned by w3c gamepad API
 */
public final class ButtonMapping {
  /**
   * The default mapping, used when no other type is recognised.
   */
  public static final int TYPE_STANDARD = 0;
  /**
   * Mappings for the Nintendo switch pro controller. 
   */
  public static final int TYPE_NINTENDO_SWITCH = 1;
  /**
   * Mappings for the Nimbus gamepad.
   */
  public static final int TYPE_NIMBUS = 2;
  /**
   * Mappings for gamepads whose id starts with "Wireless Gamepad".
   */
  public static final int TYPE_JINPUT = 3;

  /**
   * Private so the class cannot be instantiated; every member is static.
   */
  private ButtonMapping() {}

  /**
   * Get the button mapping type for the passed gamepad.
   * 
   * @param g The gamepad to check.
   * @return Returns one of the TYPE enumerations. If not determinable returns TYPE_STANDARD
   */
  public static int getType(AGamepad g) {
    // A null id becomes the empty string, so the searches below run without a null check and fall
    // through to TYPE_STANDARD.
    String id = g.id();
    if (id == null) id = "";
    // Lowercasing makes the vendor and product checks case-insensitive, so "Vendor: 057E" matches
    // the same as "vendor: 057e".
    String idLower = Strings.toLowerCase(id);
    // Checks run in order and the first match wins, so an id matching both the Nintendo and Nimbus
    // patterns is classed as TYPE_NINTENDO_SWITCH.
    if (
      Strings.indexOf(idLower, "vendor: 057e") >= 0 
      || Strings.indexOf(idLower, "57e-2009-pro controller") >= 0
    ) {
      return TYPE_NINTENDO_SWITCH;
    } else if (
      Strings.indexOf(idLower, "vendor: 0111") >= 0 
      || Strings.indexOf(idLower, "111-1420-nimbus") >= 0
    ) {
      return TYPE_NIMBUS;
    } else if (id.indexOf("Wireless Gamepad") == 0) {
      return TYPE_JINPUT;
    } else {
      return TYPE_STANDARD;
    }
  }
  
// LEFT STICK
  
  public static int getLeftHorizontalAxis(int type) {
    int result;
    switch (type) {
    // For TYPE_JINPUT the left stick reads axes 4 (horizontal) and 3 (vertical) and the right
    // vertical reads axis 1; the other types use 0, 1 and 3.
    case TYPE_JINPUT: result = 4; break;
    case TYPE_STANDARD: 
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 0; break;
    }
    return result;
  }
  
  
  public static int getLeftVerticalAxis(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT: result = 3; break;
    case TYPE_STANDARD: 
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 1; break;
    }
    return result;
  }
  
  
  /**
   * Returns true only for TYPE_NIMBUS; every other type, including unknown values, returns false.
   */
  public static boolean getLeftVerticalAxisInversed(int type) {
    boolean result;
    switch (type) {
    case TYPE_NIMBUS:  result = true; break;
    case TYPE_JINPUT:
    case TYPE_STANDARD: 
    case TYPE_NINTENDO_SWITCH:
    default: result = false; break;
    }
    return result;
  }
  
  
  /**
   * All types share button index 10. The listed cases fall through to the default, so listing them
   * has no effect on the result.
   */
  public static int getLeftStick(int type) {
    int result;
    switch (type) {
    case TYPE_STANDARD: 
    case TYPE_NIMBUS:
    case TYPE_JINPUT:
    case TYPE_NINTENDO_SWITCH:
    default: result = 10; break;
    }
    return result;
  }

// RIGHT STICK

  public static int getRightHorizontalAxis(int type ) {
    int result;
    switch (type) {
    case TYPE_JINPUT: result = 2; break;
    case TYPE_STANDARD: 
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    // Both branches give 2, so the right horizontal axis index is 2 for every type.
    default: result = 2; break;
    }
    return result;
  }
  
  
  public static int getRightVerticalAxis(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT: result = 1; break;
    case TYPE_STANDARD: 
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 3; break;
    }
    return result;
  }
  
  
  /**
   * Has the same rule as the left inversion flag: true only for TYPE_NIMBUS.
   */
  public static boolean getRightVerticalAxisInversed(int type) {
    boolean result;
    switch (type) {
    case TYPE_NIMBUS:  result = true; break;
    case TYPE_JINPUT:
    case TYPE_STANDARD: 
    case TYPE_NINTENDO_SWITCH:
    default: result = false; break;
    }
    return result;
  }
  
  
  public static int getRightStick(int type) {
    int result;
    switch (type) {
    case TYPE_STANDARD: 
    case TYPE_NIMBUS:
    case TYPE_JINPUT:
    case TYPE_NINTENDO_SWITCH:
    default: result = 11; break;
    }
    return result;
  }

// FRONT SHOULDER BUTTON

  public static int getLeftFrontTop(int type) {
    // Shoulder indices are fixed for every type: left top 4, left bottom 6, right top 5, right
    // bottom 7.
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD: 
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 4; break;
    }
    return result;
  }
  
   
  public static int getLeftFrontBottom(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 6; break;
    }
    return result;
  }
  
  
  public static int getRightFrontTop(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 5; break;
    }
    return result;
  }
   
  
  public static int getRightFrontBottom(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT:
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 7; break;
    }
    return result;
  }
  
// RIGHT SHAPE CROSS
  
  public static int getRightCrossDown(int type) {
    // The right button cluster uses 0 down, 1 right, 2 left and 3 up for every type.
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 0; break;
    }
    return result;
  }
  
  
  public static int getRightCrossRight(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 1; break;
    }
    return result;
  }

  
  public static int getRightCrossLeft(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 2; break;
    }
    return result;
  }

  
  public static int getRightCrossUp(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 3; break;
    }
    return result;
  }

// MENU BUTTONS
  
  public static int getSelect(int type)  {
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 8; break;
    }
    return result;
  }
  
  
  public static int getStart(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 9; break;
    }
    return result;
  }
  
  /**
   * Index 13 is returned for every type, just as select is 8 and start is 9 for all types.
   */
  public static int getSync(int type) {
    int result;
    switch (type) {
    case TYPE_JINPUT: 
    case TYPE_STANDARD:
    case TYPE_NIMBUS:
    case TYPE_NINTENDO_SWITCH:
    default: result = 13; break;
    }
    return result;
  }
}
