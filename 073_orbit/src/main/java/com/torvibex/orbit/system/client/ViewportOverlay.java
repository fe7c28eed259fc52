package com.torvibex.orbit.system.client;

/**
 * String values equal the I_ViewportOverlay keys, so either set of constants works in the same
 * parameter map.
 */
public final class ViewportOverlay
{

  /**
   * Print view rendering
   */
  public static final String FOR_PRINT = "ForPrint";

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
   * Upper-case values, unlike the mixed-case keys above.
   */
  public static final String STATIC = "STATIC";
  public static final String VIEWER = "VIEWER";
  public static final String DIMENSION = "DIMENSION";
  public static final String HIDDEN_MAP_2D = "HIDDEN_MAP_2D";

  /**
   * Private constructor
   */
  private ViewportOverlay()
  {
  }

}
