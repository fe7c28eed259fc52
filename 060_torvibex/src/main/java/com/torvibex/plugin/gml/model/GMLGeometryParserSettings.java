package com.torvibex.plugin.gml.model;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.plugin.wms.model.WMSVersion;
import com.torvibex.plugin.wsc.util.CRSPreferences;

/**
 * Provides operational settings of {@linkplain GMLGeometryParser}.
 */
public final class GMLGeometryParserSettings {
  /**
   * Model of coordinates.
   */
  public CoordinateModel targetModel = null;
  
  /**
   * Target c.r.s. of parsed coordinates.
   * Optional, when <code>null</code> is given the default c.r.s.
   * of parsed entity must be used.
   */
  public String targetCRS = null;
  
  /**
   * Version of web service that has produced the parsed GML document.
   * Optional, although necessary to proper evaluate the axis order
   * reversation (see {@linkplain #axisReversalAllowed} attribute).
   */
  public WMSVersion wmsVersion = null;
  
  /**
   * The optional preferences of c.r.s. codes.
   */
  public CRSPreferences crsPreferences = null;
  
  /**
   * Indicate whether axis reversal should be performed when
   * web service version and c.r.s. does not fit on the same axis
   * order. For example: WMS version 1.3.0 and c.r.s. EPSG:4326.
   */
  public boolean axisReversalAllowed = true;
}
