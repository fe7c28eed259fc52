/*
 * Holds the glTF asset block and derives the format version from its version field, defaulting to
 * 1; the constructor runs initialize, so getVersion is ready at once. Generator and up-axis are
 * read from the key on every call.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;

/******************************************************************************\
|*                                Asset                                       *|
\******************************************************************************/

/**
 * asset configuration information
 *
 */
public class Asset
  {
  private DataKey dataKey;
  private int version;

  /**
   * create default asset
   */

  public Asset(DataKey key)
    {
    dataKey = key;
    version = 1;
    initialize();
    }

  /**
   * initialize definition
   */

  public void initialize()
    {
    String minimumVersion;
    
    // get minimum version number
    
    minimumVersion = dataKey.getChildValue("version","1");
    // "2", "2.0" or any value starting with "2.", such as "2.1", selects version 2; anything else,
    // including "3.0", keeps 1.
    if (minimumVersion.equals("2")) version = 2;
    if (minimumVersion.equals("2.0")) version = 2;
    if (Strings.startsWith(minimumVersion,"2.")) version = 2;
    }

  public int getVersion()
    {
    return(version);
    }
    
  public String getGenerator()
    {
    return(dataKey.getChildValue("generator",null));
    }
  
  public String getUpAxis(String defValue)
    {
    return(dataKey.getChildValue("gltfUpAxis",defValue));
    }
  }
