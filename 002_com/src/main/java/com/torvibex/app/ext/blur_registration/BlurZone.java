/*
 * Holds one blur zone of a photo: the photo's size, its bounds in top-left image coordinates, and
 * its free-form properties. The static helpers convert between top-left and bottom-left vertical
 * coordinates and build a rectangle from two corners. The shared timeFormat stamps creation times.
 */
package com.torvibex.app.ext.blur_registration;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 *  Container object to maintain information about one blur zone of a photo.
 */

final class BlurZone
{
    //  Fixed values
        //  Value format
    static final SimpleDateFormat timeFormat;
    
    /////////////////////////////////////////////////////////////////////
    
    static
        {
        timeFormat = new SimpleDateFormat (
            "yyyy/MM/dd HH:mm:ss"   );
        }
    
    //  Image size - to pass to conversion methods
    Dimension           imageSize;
    //  Zone bounds in image coordinates
    Rectangle           bounds;
    //  Other zone properties
    Properties          properties;
        
    /////////////////////////////////////////////////////////////////////
    //  Constructor
    
    BlurZone (
        Dimension       imageSize,
        Rectangle       bounds,
        Properties      properties
        )
        {
        this.imageSize = imageSize;
        this.bounds = bounds;
        this.properties = properties;
        }

    /////////////////////////////////////////////////////////////////////
    //  Flipping

    static Rectangle toFlippedBounds (
        Dimension       size,
        Rectangle       roi
        )
        {
        // Mirrors the rectangle across the image height. For example, height 100 and y=10, height
        // 20 gives y = 100 - 30 = 70. Applying it twice gives back the original rectangle.
        return new Rectangle (
            roi.x,
            size.height - (roi.y + roi.height),
            roi.width,
            roi.height  );
        }
    
    static Rectangle fromCorners (
        int             x1,
        int             y1,
        int             x2,
        int             y2
        )
        {
        int             minX, maxX;
        int             minY, maxY;
        minX = Math.min ( x1, x2 );
        maxX = Math.max ( x1, x2 );
        minY = Math.min ( y1, y2 );
        maxY = Math.max ( y1, y2 );
        // Corners can be given in any order. For example, (30,40) and (10,5) give
        // Rectangle(10,5,20,35). Equal corners give zero width or height, which Rectangle.isEmpty
        // reports as empty.
        return new Rectangle (
            minX,
            minY,
            maxX - minX,
            maxY - minY   );
        }
    
}
