/*
 * Reads a glTF camera as a Node, then checks its projection block: the type field, compared
 * case-insensitively, selects the perspective child or the orthographic child. Each projection
 * number is parsed with a default when the field is absent, so a malformed value makes initialize
 * throw NumberFormatException.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;

/******************************************************************************\
|*                                  Camera                                    *|
\******************************************************************************/

public class Camera extends Node
  {
  public Camera(Model model,DataKey key,int index)
    {
    super(model,key,index);
    }

  @Override
  final String getType()        
    {
    return("camera");
    }

  /**
   * initialize the camera and parse its projection settings
   */
  
  @Override
  public void initialize()
    {
    // initialize
  
    super.initialize();
    
    // camera type: perspective or orthographic projection
    
    String type;
    
    // A type other than perspective or orthographic, including a missing one, skips both blocks.
    type = getConfiguration().getChildValue("type","");
    if (Strings.equalsIgnoreCase(type,"perspective"))
      {
      DataKey setup = getConfiguration().getChild("perspective");
      
      Double.parseDouble(setup.getChildValue("aspectRatio","1.0"));
        
      Double.parseDouble(setup.getChildValue("yfov","0.7"));
        
      Double.parseDouble(setup.getChildValue("zfar","100.0"));
        
      Double.parseDouble(setup.getChildValue("znear","0.01"));
      }

    if (Strings.equalsIgnoreCase(type,"orthographic"))
      {
      DataKey setup = getConfiguration().getChild("orthographic");
      
      Double.parseDouble(setup.getChildValue("xmag","1.0"));

      Double.parseDouble(setup.getChildValue("ymag","1.0"));

      Double.parseDouble(setup.getChildValue("zfar","100.0"));

      Double.parseDouble(setup.getChildValue("znear","0.01"));
      }
    }
    
  }
