package com.torvibex.tool.wizard2;

import com.torvibex.tool.ui.OrbitColor;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Parameters for the wizard UI.
 *
 */
public class WizardParameters
{
  // Names for "name" parameter of containers
  
  public static final String NAME_WIZARD_PANEL = "WizardPanel";
  /**
   * Each value is used as the name of one kind of wizard container.
   */
  public static final String NAME_WIZARD_PANEL_TITLE = "WizardPanelTitle";
  public static final String NAME_WIZARD_PANEL_NAVIGATION = "WizardPanelNavigation";
  public static final String NAME_WIZARD_PANEL_OVERVIEW = "WizardPanelOverview";
  
  // -------------------------------------------------------------------------
  // Sizes
  // -------------------------------------------------------------------------
  
  /**
   * The size in screen pixels of an extent UI
   */
  public static final Dimension SIZE_EXTENT = new Dimension(500,450);

  /**
   * The size in screen pixels of a standard UI
   */
  public static final Dimension SIZE_STANDARD = new Dimension(400,350);
  
  /**
   * The size in screen pixels of a small UI
   */
  public static final Dimension SIZE_COMPACT = new Dimension(330,180);

  /**
   * The size in screen pixels of a menu or dialog window.
   */
  public static final Dimension SIZE_WINDOW_UI = new Dimension(320,290);

  // -------------------------------------------------------------------------
  // Colors
  // -------------------------------------------------------------------------
  
  /**
   * Background of overview panels, and bar panels
   */
  public static final Color BACKGROUND_OVERVIEW = OrbitColor.GRAY_6;

  /**
   * Foreground of overview panels, and bar panels
   */
  public static final Color FOREGROUND_OVERVIEW = OrbitColor.BLACK;

  /**
   * Background of card panels
   */
  public static final Color BACKGROUND_CARD = OrbitColor.GRAY_7;

  /**
   * Foreground of card panels
   */
  public static final Color FOREGROUND_CARD = OrbitColor.BLACK;

  // -------------------------------------------------------------------------
  // Spacing and alignment
  // -------------------------------------------------------------------------

  /**
   * The default distance between fields in a horizontal layout
   */
  public static final int DEFAULT_SPACING = 5;
  
  /**
   * The default alignment in a BoxLayout
   */
  public static final float DEFAULT_ALIGNMENTX = 0f;
  
  /**
   * The step in indent
   */
  public static final int INDENT_STEP = 20;

  // -------------------------------------------------------------------------
  // Property keys
  // -------------------------------------------------------------------------

  /**
   * Property key for automatically merging admin and operator procedures
   */
  public static final String MERGE_ADMIN_OPERATOR_PROCEDURES = "merge.admin.operator.procedures";
  
}
