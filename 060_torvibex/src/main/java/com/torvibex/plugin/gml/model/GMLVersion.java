package com.torvibex.plugin.gml.model;

import com.torvibex.plugin.wsc.model.WSCVersion;

/**
 * Versions of Geography Markup Language.
 */
public class GMLVersion {
  /**
   * Designate GML "3.1.1" version.
   */
  public static final WSCVersion  V311 = new WSCVersion(3, 1, 1);
  
  /**
   * Designate GML "2.1.2" version.
   */
  public static final WSCVersion  V212 = new WSCVersion(2, 1, 2);
}
