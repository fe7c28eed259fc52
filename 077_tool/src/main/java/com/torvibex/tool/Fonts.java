package com.torvibex.tool;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * Static methods on fonts.
 */
public final class Fonts {

  /* Bounds of a text in the font, for the render context (that of the graphics when null). */
  public static Rectangle2D getStringBounds(String text, Font font, FontRenderContext context, Graphics2D g) {
    if (context == null) context = g.getFontRenderContext();
    return font.getStringBounds(text, context);
  }

  /** Static methods only. */
  private Fonts() {}
}
