/*
 * Represents a glTF animation entry as a plain Node: construction and initialization are inherited
 * unchanged, and only getType differs, reporting "animation".
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.datakey.DataKey;

/******************************************************************************\
|*                                Animation                                   *|
\******************************************************************************/

/**
 * an animation node, only the generic node configuration is handled
 *
 */
public class Animation extends Node
  {
  public Animation(Model model, DataKey key, int index)
    {
    super(model,key,index);
    }

  @Override
  final String getType()        
    {
    return("animation");
    }
  }
