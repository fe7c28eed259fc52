package com.torvibex.app.ext.blur_registration;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;

/**
 * A square or rectangle box, of one of 2 predefined sizes or a free size.
 */
final class BlurBoxTypes {
    /**
     * The supported box shapes.
     */
    static final int[]
        shapeCodes = { 101, 102 };

    /**
     * The supported box sizes.
     */
    static final int[]
        sizeCodes = { 201, 202, 203 };

    /**
     * Set only in the constructor and fixed for the life of the object.
     */
    private Dimension
        squareSmallSize,
        squareBigSize,
        rectangleSmallSize,
        rectangleBigSize;

    /**
     * Create a new box types object.
     * @param configuration The configuration, to read box dimensions from.
     */
    BlurBoxTypes(DataKey configuration) {
        // The second argument is the fallback when no value is configured. The defaults are
        // squares 25x25 and 50x50, rectangles 100x25 and 200x50.
        int w = Numbers.getInteger(configuration.getChildValue("SquareSmallWidth", null), 25);
        int h = Numbers.getInteger(configuration.getChildValue("SquareSmallHeight", null), 25);
        this.squareSmallSize = new Dimension(w, h);
        w = Numbers.getInteger(configuration.getChildValue("SquareBigWidth", null), 50);
        h = Numbers.getInteger(configuration.getChildValue("SquareBigHeight", null), 50);
        this.squareBigSize = new Dimension(w, h);
        w = Numbers.getInteger(configuration.getChildValue("RectangleSmallWidth", null), 100);
        h = Numbers.getInteger(configuration.getChildValue("RectangleSmallHeight", null), 25);
        this.rectangleSmallSize = new Dimension(w, h);
        w = Numbers.getInteger(configuration.getChildValue("RectangleBigWidth", null), 200);
        h = Numbers.getInteger(configuration.getChildValue("RectangleBigHeight", null), 50);
        this.rectangleBigSize = new Dimension(w, h);
        Message.print("BlurBoxTypes", "Square small size " + this.squareSmallSize);
        Message.print("BlurBoxTypes", "Square big size " + this.squareBigSize);
        Message.print("BlurBoxTypes", "Rectangle small size " + this.rectangleSmallSize);
        Message.print("BlurBoxTypes", "Rectangle big size " + this.rectangleBigSize);
    }

    /**
     * Get the name of the given box shape code, as a text description.
     * @param code The shape code (one of shapeCodes).
     * @return The name of the given shape.
     * If it isn't one of our defined codes, return the code as text.
     */
    static String shapeName(int code) {
        if (code == 101) {
            return "rectangle";
        }
        if (code == 102) {
            return "square";
        }
        // An unknown code is returned as its digits, so 105 gives "105".
        return code + "";
    }

    /**
     * Get the name of the given box size code, as a text description.
     * @param code The size code (one of sizeCodes).
     * @return The name of the given size.
     * If it isn't one of our defined codes, return the code as text.
     */
    static String sizeName(int code) {
        if (code == 201) {
            return "small";
        }
        if (code == 202) {
            return "big";
        }
        if (code == 203) {
            return "free";
        }
        return code + "";
    }

    /**
     * Toggle one shape to the other, as directed by the given input event.
     * @param preferred The shape we currently want.
     * @param event An input event that may ask to switch between square and rectangle.
     * @return The selected shape, maybe the preferred one, maybe the new one.
     */
    static int toggleShape(int preferred, InputEvent event) {
        // Alt wins over Shift and always gives a rectangle. Shift swaps only 101 and 102; any
        // other code passes through unchanged.
        if (event.isAltDown()) {
            return 101;
        }
        if (event.isShiftDown()) {
            if (preferred == 101) {
                return 102;
            }
            if (preferred == 102) {
                return 101;
            }
        }
        return preferred;
    }

    /**
     * Toggle one size to the other, as directed by the given input event.
     * @param preferred The size we currently want.
     * @param event An input event that may ask to switch between small and big.
     * @return The selected size, maybe the preferred one, maybe the new one.
     */
    static int toggleSize(int preferred, InputEvent event) {
        // Alt wins over Control and always gives free size. Control swaps only small and big, so
        // free size stays free.
        if (event.isAltDown()) {
            return 203;
        }
        if (event.isControlDown()) {
            if (preferred == 201) {
                return 202;
            }
            if (preferred == 202) {
                return 201;
            }
        }
        return preferred;
    }

    /**
     * Draw a box, of one of the supported shapes and sizes.
     * @param shape The shape to paint.
     * @param size The size to paint.
     * @param g2 The graphics object to draw with.
     * @param centerX The horizontal paint centre point.
     * @param centerY The vertical paint centre point.
     */
    final void drawBox(int shape, int size, Graphics2D g2, int centerX, int centerY) {
        // Any size other than 202 uses the small size, including unknown codes. Example: small
        // rectangle 100x25 centred on (100,100) gives drawRect(50, 88, 100, 25).
        if (shape == 101) {
            // Rectangle shape.
            if (size == 203) {
                // Free-size shape, just draw 2 little corner lines.
                g2.drawLine(centerX - 20, centerY + 20, centerX - 5, centerY + 5);
                // The free-size marker is two diagonal strokes, 15 pixels each, leaving a gap
                // within 5 pixels of the centre.
                g2.drawLine(centerX + 5, centerY - 5, centerX + 20, centerY - 20);
                return;
            }
            int w = this.rectangleSmallSize.width;
            int h = this.rectangleSmallSize.height;
            if (size == 202) {
                w = this.rectangleBigSize.width;
                h = this.rectangleBigSize.height;
            }
            // Integer division: with an odd width or height, the extra pixel falls right of or
            // below the centre.
            g2.drawRect(centerX - w / 2, centerY - h / 2, w, h);
        } // of rectangle.
        else if (shape == 102) {
            // Square shape.
            int w = this.squareSmallSize.width;
            int h = this.squareSmallSize.height;
            if (size == 202) {
                w = this.squareBigSize.width;
                h = this.squareBigSize.height;
            }
            g2.drawRect(centerX - w / 2, centerY - h / 2, w, h);
        } // of square.
        else {
            Message.print("BlurBoxTypes", "Cannot draw box shape " + shape + " size " + size);
        }
    } // of drawBox().

    /**
     * Get the bounds of a box.
     * Does the same size calculations as drawBox(), but does not draw anything.
     * @param shape Shape of box to create. One of shapeCodes.
     * @param size Size of box to create. One of sizeCodes.
     * @param transformedX The horizontal mid-point.
     * @param transformedY The vertical mid-point.
     * @return The box that the above describe.
     * Or null for a free-size rectangle or if the given shape is not supported.
     */
    final Rectangle getBoxBounds(int shape, int size, int transformedX, int transformedY) {
        // Must choose sizes exactly as drawBox() does, so these bounds match the outline drawn.
        // Callers must handle null, which is returned for a free-size rectangle or an unknown
        // shape.
        if (shape == 101) {
            // Rectangle shape.
            if (size == 203) {
                return null;
            }
            int w = this.rectangleSmallSize.width;
            int h = this.rectangleSmallSize.height;
            if (size == 202) {
                w = this.rectangleBigSize.width;
                h = this.rectangleBigSize.height;
            }
            return new Rectangle(transformedX - w / 2, transformedY - h / 2, w, h);
        } // of rectangle.
        // A square has no free size: 203, like any code other than 202, gives the small square.
        if (shape == 102) {
                // Square shape.
                int w = this.squareSmallSize.width;
                int h = this.squareSmallSize.height;
                if (size == 202) {
                    w = this.squareBigSize.width;
                    h = this.squareBigSize.height;
                }
            return new Rectangle(transformedX - w / 2, transformedY - h / 2, w, h);
        } // of square.
        Message.print("BlurBoxTypes", "Cannot create box shape " + shape + " size " + size);
        return null;
    }
}
