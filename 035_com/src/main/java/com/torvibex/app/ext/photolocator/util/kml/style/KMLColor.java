/*
 * Converts between java.awt.Color and KML hex color text, whose byte order is alpha, blue, green,
 * red rather than red first. Parsing accepts eight-digit text with alpha, or six-digit text that
 * is given full opacity, and falls back to a caller-supplied default otherwise.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.tool.message.Message;

import java.awt.Color;

public class KMLColor {
    
    public static final String MODULE = "KMLColor";
    
    // aabbggrr, two hex digits per component
    public static String toString (final Color c){
        // Example: new Color(255, 128, 0, 200) gives alpha c8, blue 00, green 80, red ff, so
        // c80080ff.
        return String.format("%02x%02x%02x%02x",
                c.getAlpha(),
                c.getBlue(),
                c.getGreen(),
                c.getRed());
    }
    
    /**
     * adbgr must not be null, since trim is called on it directly.
     */
    public static Color parse (final String adbgr, final Color defaultColor){
        if (adbgr.trim().length() == 8){
            try {
                int alpha = Integer.parseInt(adbgr.substring(0, 2), 16);
                int blue = Integer.parseInt(adbgr.substring(2, 4), 16);
                int green = Integer.parseInt(adbgr.substring(4, 6), 16);
                int red = Integer.parseInt(adbgr.substring(6, 8), 16);
                
                // Two hex digits fit 0 to 255, but a sign such as "-1" parses to a negative
                // number; failing this check falls through to the warning below.
                if (alpha >= 0 && alpha <= 255 && 
                    red >= 0 && red <= 255 &&
                    green >= 0 && green <= 255 &&
                    blue >= 0 && blue <= 255)
                    return new Color(red, green, blue, alpha);
                
            } catch (NumberFormatException ex) {
                // Bad hex digits return the default at once, without the warning.
                return defaultColor;
            }            
        } else if (adbgr.trim().length() == 6){
            try {
                // Six-digit text has no alpha, so 0000ff parses to opaque red.
                int blue = Integer.parseInt(adbgr.substring(0, 2), 16);
                int green = Integer.parseInt(adbgr.substring(2, 4), 16);
                int red = Integer.parseInt(adbgr.substring(4, 6), 16);
                
                if (red >= 0 && red <= 255 &&
                    green >= 0 && green <= 255 &&
                    blue >= 0 && blue <= 255)
                    return new Color(red, green, blue, 255);
                
            } catch (NumberFormatException ex) {
                return defaultColor;
            }            
        }
        
        Message.printWarning(MODULE, "Unable to parse color '" + adbgr + "'");
        return defaultColor;
    }
    
}
