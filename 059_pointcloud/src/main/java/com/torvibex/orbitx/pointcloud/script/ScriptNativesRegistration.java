/*
 * Plugs the point cloud script natives into the extension mechanism: register adds the native
 * class that serves script calls, and unregister does nothing.
 */
package com.torvibex.orbitx.pointcloud.script;

import com.torvibex.orbitx.pointcloud.script.natives.orbit.pointcloud.opc.NativeOPCFile;
import com.torvibex.script.natives.NativeFunctions;
import com.torvibex.tool.extension.Extension;

/**
 * Registration of the point cloud script natives.
 */

public final class ScriptNativesRegistration implements Extension
  {
  public final String getDescription()
    {
    return "The 'pointcloid' script natives";
    }

  /**
   * The native class is passed by its class name string, so renaming or moving NativeOPCFile
   * changes what gets registered.
   */
  public final void register() throws Exception
    {
    // register 'OPCFile' native class
    NativeFunctions.addNativeClass(NativeOPCFile.class.getName());
    }

  public final void unregister() throws Exception
    {
    }
  }
