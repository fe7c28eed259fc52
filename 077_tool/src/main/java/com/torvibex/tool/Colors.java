/*
 * Builds, adjusts, prints, parses and mixes colors held as java.awt.Color or as packed ARGB ints,
 * with alpha in the top byte and blue in the lowest. The Color methods unpack to ints and call the
 * int helpers. Those helpers walk the channels in 8-bit shifts and clamp each result to 0..255.
 * intToString writes the dotted form that parseColor reads back.
 */
package com.torvibex.tool;

import java.awt.Color;

/**
 * Static methods on colors, as java.awt.Color or as packed ARGB int. The text form of a color
 * is "R.G.B" for an opaque color and "A.R.G.B" otherwise; "#RRGGBB" and "#AARRGGBB" are read
 * too.
 */
public final class Colors {

  /* An opaque color. */
  public static Color fromRGB(int red, int green, int blue) {
    return new Color(red, green, blue);
  }

  /* A color with alpha. */
  public static Color fromRGBA(int red, int green, int blue, int alpha) {
    return new Color(red, green, blue, alpha);
  }

  /* The color with another alpha (clamped to 0..255). */
  public static Color adjustAlpha(Color color, int alpha) {
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), clamp(alpha));
  }

  /* The color with a transparency (0 opaque, 1 invisible) applied as alpha. */
  public static Color makeTransparentF(Color color, double transparency) {
    // A transparency of 0.25 gives round(255 * 0.75) = 191. Values outside 0..1 are clamped by
    // adjustAlpha.
    return adjustAlpha(color, (int) Math.round(255.0 * (1.0 - transparency)));
  }

  // ---------------------------------------------------------------------------
  // Text

  /* Text of a color. */
  public static String toString(Color color) {
    return intToString(color.getRGB());
  }

  /* Text of a packed ARGB color. */
  public static String toString(int argb) {
    return intToString(argb);
  }

  /* Text of a packed ARGB color: "R.G.B" when opaque, else "A.R.G.B". */
  public static String intToString(int argb) {
    // The unsigned shift gives alpha as 0..255; a signed shift would make any alpha above 127
    // negative.
    int alpha = (argb >>> 24);
    String rgb = ((argb >> 16) & 0xFF) + "." + ((argb >> 8) & 0xFF) + "." + (argb & 0xFF);
    return (alpha == 255) ? rgb : alpha + "." + rgb;
  }

  /* Reads a color text ("R.G.B", "A.R.G.B", "#RRGGBB", "#AARRGGBB", commas also separate), giving the default when it is not a color. */
  public static Color parseColor(String text, Color defaultColor) {
    if (text == null) return defaultColor;
    String t = text.trim();
    try {
      if (t.startsWith("#")) {
        // Parsing as long accepts "#FFFFFFFF", which overflows int. The cast keeps its low 32 bits
        // as the ARGB value.
        long value = Long.parseLong(t.substring(1), 16);
        // Length 7 is "#" plus six digits. Color(int) ignores the top byte, so the result is
        // opaque.
        if (t.length() == 7) return new Color((int) value);
        if (t.length() == 9) return new Color((int) value, true);
        return defaultColor;
      }
      // An empty part, as in "1..2", makes Integer.parseInt throw, so the catch below gives the
      // default.
      String[] parts = t.split("[.,]");
      int[] v = new int[parts.length];
      for (int i = 0; i < parts.length; i++) {
        v[i] = Integer.parseInt(parts[i].trim());
        if ((v[i] < 0) || (v[i] > 255)) return defaultColor;
      }
      if (v.length == 3) return new Color(v[0], v[1], v[2]);
      // With four parts, alpha comes first in the text but last in the Color constructor.
      if (v.length == 4) return new Color(v[1], v[2], v[3], v[0]);
    } catch (NumberFormatException e) {
      // Not a color: the default
    }
    return defaultColor;
  }

  // ---------------------------------------------------------------------------
  // Mixing

  /* The color between two colors (t 0 gives the first, 1 the second), alpha included. */
  public static Color interpolate(Color color0, Color color1, double t) {
    // The true flag keeps the mixed alpha; without it the new Color would be opaque.
    return new Color(interpolate(color0.getRGB(), color1.getRGB(), t), true);
  }

  /* The packed ARGB color between two colors (t 0 gives the first, 1 the second). */
  public static int interpolate(int argb0, int argb1, double t) {
    return combine(argb0, argb1, 1.0 - t, t);
  }

  /* Weighted sum of two packed ARGB colors, per channel (clamped to 0..255). */
  public static int combine(int argb0, int argb1, double weight0, double weight1) {
    int result = 0;
    for (int shift = 0; shift < 32; shift += 8) {
      double v = ((argb0 >>> shift) & 0xFF) * weight0 + ((argb1 >>> shift) & 0xFF) * weight1;
      // The weights need not sum to 1. For example, 200 * 0.8 + 100 * 0.5 = 210, while weights of
      // 1 and 1 give 300, which clamps to 255.
      result |= clamp((int) Math.round(v)) << shift;
    }
    return result;
  }

  /*
   * Tints by the brightness of a point color: the tint color is scaled from minimum (black point)
   * to maximum (white point) by the brightness of the point color, then mixed with the point
   * color by the weight of the original (0 keeps only the tinted color). Alpha of the point.
   */
  public static int modulateBrightness(int tint, int pointColor, double minimum, double maximum, double original) {
    // Brightness is the plain mean of red, green and blue over 255, so grey 0x808080 gives 128 /
    // 255, about 0.502.
    double brightness = (((pointColor >> 16) & 0xFF) + ((pointColor >> 8) & 0xFF) + (pointColor & 0xFF)) / (3.0 * 255.0);
    double factor = minimum + (maximum - minimum) * brightness;
    // Alpha is copied from the point color; the loop below covers only the three color bytes.
    int result = pointColor & 0xFF000000;
    for (int shift = 0; shift < 24; shift += 8) {
      // Take minimum 0.2, maximum 1, brightness 0.5 and original 0.25. The factor is 0.6, and a
      // tint channel of 200 over a point channel of 100 gives 200 * 0.6 * 0.75 + 100 * 0.25 = 115.
      double v = ((tint >>> shift) & 0xFF) * factor * (1.0 - original) + ((pointColor >>> shift) & 0xFF) * original;
      result |= clamp((int) Math.round(v)) << shift;
    }
    return result;
  }

  /* Per channel minimum of two packed ARGB colors. */
  public static int getMinimum(int argb0, int argb1) {
    int result = 0;
    for (int shift = 0; shift < 32; shift += 8)
      result |= Math.min((argb0 >>> shift) & 0xFF, (argb1 >>> shift) & 0xFF) << shift;
    return result;
  }

  /* Per channel maximum of two packed ARGB colors. */
  public static int getMaximum(int argb0, int argb1) {
    int result = 0;
    for (int shift = 0; shift < 32; shift += 8)
      result |= Math.max((argb0 >>> shift) & 0xFF, (argb1 >>> shift) & 0xFF) << shift;
    return result;
  }

  /* Distance between two colors: the sum of the red, green and blue differences (0..765). */
  public static int distance(Color color0, Color color1) {
    return Math.abs(color0.getRed() - color1.getRed()) + Math.abs(color0.getGreen() - color1.getGreen())
      + Math.abs(color0.getBlue() - color1.getBlue());
  }

  /* Value clamped to 0..255. */
  private static int clamp(int value) {
    return Math.max(0, Math.min(255, value));
  }

  /** Static methods only. */
  private Colors() {}
}
