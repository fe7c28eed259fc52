package com.torvibex.orbit.system.client;

import com.torvibex.orbit.core.render.ViewDefinition;

import java.awt.Graphics2D;
import java.util.TreeMap;

/**
 * Parameter keys are plain strings, and the same values appear in ViewportOverlay, so constants
 * from either class address the same map entries. IGNORE_VISIBLE_CHECK is defined only here.
 */
public interface I_ViewportOverlay
{

  /**
   * Print view rendering
   */
  public static final String FOR_PRINT = "ForPrint";

  /**
   * If true, render regardless of visibility
   */
  public static final String IGNORE_VISIBLE_CHECK = "IgnoreVisibleCheck";

  /**
   * Print preview view rendering
   */
  public static final String FOR_PRINT_PREVIEW = "ForPrintPreview";

  /**
   * Export view rendering
   */
  public static final String FOR_EXPORT = "ForExport";

  /**
   * Exporting a band inside a page
   */
  public static final String BANDED_EXPORT = "BandedExport";

  /**
   * Indicate that can not move or zoom the view
   */
  public static final String STATIC_OVERLAY = "StaticOverlay";

  /**
   * Render an overlay to the viewport
   * @param viewGraphics Viewport rendering
   * @param viewMapping Mapping from real world to device rendering
   * @param parameters TreeMap&lt;String, Object&gt; optional parameters :<br>
   *        <ul>
   *        <li>FOR_PRINT, Boolean (print)</li>
   *        <li>IGNORE_VISIBLE_CHECK, Boolean (true to render anyway)</li>
   *        <li>FOR_PRINT_PREVIEW, Boolean (print preview)</li>
   *        <li>FOR_EXPORT, Boolean (export)</li>
   *        <li>BANDED_EXPORT, Boolean (export band)</li>
   *        </ul>
   */
  public void renderViewportOverlay(Graphics2D viewGraphics,
      ViewDefinition viewMapping, TreeMap<String, Object> parameters);

}
