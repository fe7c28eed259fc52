package com.torvibex.plugin.wms.orbit;

import com.torvibex.tool.image.BufferedImageFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/** This class handles the creation of XML exception and the generation of blank images.  */
public final class Exceptions {
  public static final String ERROR_InvalidFormat = "InvalidFormat";
  public static final String ERROR_InvalidSRS = "InvalidSRS";
  public static final String ERROR_LayerNotDefined = "LayerNotDefined";
  public static final String ERROR_StyleNotDefined = "StyleNotDefined";
  public static final String ERROR_LayerNotQueryable = "LayerNotQueryable";
  public static final String ERROR_CurrentUpdateSequence = "CurrentUpdateSequence";
  public static final String ERROR_InvalidUpdateSequence = "InvalidUpdateSequence";
  public static final String ERROR_MissingDimensionValue = "MissingDimensionValue";
  public static final String ERROR_InvalidDimensionValue = "InvalidDimensionValue";
  
  public static final String DEFAULT_FORMAT = "application/vnd.ogc.se_xml";
    
  /**
   * Maps the short names xml, inimage and blank, in any case, to their MIME types. Null gives the
   * XML format, and any other value is returned unchanged.
   */
  public static String getFormat(String exceptions) {
    if (exceptions == null) return DEFAULT_FORMAT;
    if (exceptions.equalsIgnoreCase("xml")) return DEFAULT_FORMAT;
    if (exceptions.equalsIgnoreCase("inimage")) return "application/vnd.ogc.se_inimage";
    if (exceptions.equalsIgnoreCase("blank")) return "application/vnd.ogc.se_blank";
    return exceptions;
  }
  
  /** Returns true if the given exception format is an on-map format
   *  (image, blank). */
  public static boolean isOnMap(String exceptions) {
    // The comparison is exact and case-sensitive, so pass values through getFormat first. A null
    // argument throws NullPointerException.
    if (exceptions.equals("application/vnd.ogc.se_inimage")) return true;
    if (exceptions.equals("application/vnd.ogc.se_blank")) return true;
    return false;
  }
    
  /** 
   * Returns the XML code of a error
   */
  public static byte[] getErrorReport(String format, String errorCode, String errorMessage) 
                       throws Exception {
	// Only the XML format produces a report; every other format gives an empty array. A null
	// format throws NullPointerException.
	if(format.equals("application/vnd.ogc.se_xml")){
      String encoding = "UTF-8";
      StringBuffer sb = new StringBuffer();
      // The encoding named in this declaration must match the charset passed to getBytes below.
      sb.append("<?xml version='1.0' encoding=\"" + encoding + "\" standalone=\"no\" ?>\r\n");
      sb.append("<!DOCTYPE ServiceExceptionReport SYSTEM \"http://www.digitalearth.gov/wmt/xml/exception_1_1_0.dtd\">\r\n");
      sb.append("<ServiceExceptionReport version=\"1.1.0\">\r\n");
      if (errorCode == null) sb.append("<ServiceException>\r\n");
      else sb.append("<ServiceException code=\"" + escapeXml(errorCode) + "\">\r\n");
      sb.append(escapeXml(errorMessage) + "\r\n");
      sb.append("</ServiceException>\r\n");
      sb.append("</ServiceExceptionReport>");
      return sb.toString().getBytes(encoding);
    }
    else {
      return new byte[0]; 
    }
  }

  /** Escapes the XML special characters of the given text (null stays null). */
  private static String escapeXml(String text) {
    // Each of the five special characters becomes its entity, e.g. a<b&c becomes a&lt;b&amp;c.
    if (text == null) return null;
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      switch (ch) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default:   sb.append(ch);
      }
    }
    return sb.toString();
  }


  /** Returns the given message on the map. The map is filled with bgColor for a blank image.
   *  The given pixel array is used as buffer. */
  public static void showErrorOnMap(String format, String errorCode, String errorMessage, 
                                    int[] buffer, int width, int height, Color bgColor)
                     throws Exception {
    // buffer must hold at least width*height pixels. Only the blank format clears it; otherwise
    // the text is drawn over the pixels already there.
    if (format.equals("application/vnd.ogc.se_blank")) {
      int intBg = bgColor.getRGB();
      int size = width*height;
      for (int i = 0; i < size; i++) {
        buffer[i] = intBg;
      }
    }
    // For example, code InvalidSRS and message x give "InvalidSRS : x". TextLayout rejects an
    // empty string.
    String text = errorCode==null ? errorMessage : errorCode + " : " + errorMessage;
    BufferedImage image = 
      BufferedImageFactory.createARGBInt(width, height, buffer, false);
    Graphics2D g2d = image.createGraphics();
    Font font = new Font(Font.SANS_SERIF, Font.BOLD, 12);
    TextLayout layout = new TextLayout(text, font, g2d.getFontRenderContext());
    Rectangle2D bounds = layout.getBounds();
    // Centres the text box. y is used as the baseline, e.g. width 200 and text width 80 give x =
    // 60.
    float x = (float)(0.5 * (width-bounds.getWidth()));
    float y = (float)(0.5 * (height-bounds.getHeight()));
    // Draw a rectangle behind the text
    double xSize = bounds.getWidth(),
           ySize = bounds.getHeight();
    // The box extends upward from the baseline and has a 3-pixel margin on every side.
    g2d.fill(new Rectangle2D.Double(x-3, y-ySize-3, xSize+6, ySize+6));
    // Draw the text in red
    g2d.setColor(Color.white);
    g2d.setColor(Color.red);
    layout.draw(g2d, x, y);
    g2d.dispose();
  }
}
