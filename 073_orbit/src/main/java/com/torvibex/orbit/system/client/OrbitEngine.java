/*
 * Records in a static flag whether init has run; later calls to init see the flag and return
 * without doing anything.
 */
package com.torvibex.orbit.system.client;

public final class OrbitEngine
{

  private static boolean initialized = false;

  /**
   * Initialize the TorviBex Engine
   */
  public static void init()
  {
    if (initialized)
    {
      return;
    }
    initialized = true;
  }

  /**
   * Private constructor
   */
  private OrbitEngine()
  {
  }

}
