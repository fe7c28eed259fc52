package com.torvibex.orbitx.uif.printlayout.border;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Line border
 */
public class LineBorder extends Border {
    /**
     * Line color
     */
    private Color color;
    /**
     * Line width
     */
    private double width;
    /**
     * Bounds of border
     */
    private Rectangle2D.Double bounds;

    /**
     * Default constructor (black, line width 1, not visible)
     */
    public LineBorder() {
        // Black, line width 1, and hidden until made visible.
        this(Color.black, 1.0);
    }

    /**
     * Constructor
     *
     * @param color Line color
     * @param width Line width
     */
    public LineBorder(Color color, double width) {
        this(color, width, false);
    }

    /**
     * Constructor
     *
     * @param color   Line color
     * @param width   Line width
     * @param visible Visible or not
     */
    public LineBorder(Color color, double width, boolean visible) {
        this.color = color;
        this.width = width;
        // Visibility is set through the overridable setter, since the field is private to Border.
        setVisible(visible);
    }

    /**
     * Copy constructor
     *
     * @param sourceBorder Border to copy
     */
    public LineBorder(LineBorder sourceBorder) {
        super(sourceBorder);
        this.color = sourceBorder.color;
        // Bounds are not copied; the copy allocates its own on first render.
        this.width = sourceBorder.width;
    }

    /**
     * Line color
     *
     * @return Line color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Line color
     *
     * @param color Line color
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Line width
     *
     * @return Line width
     */
    public double getWidth() {
        return width;
    }

    /**
     * Line width
     *
     * @param width Line width
     */
    public void setWidth(double width) {
        this.width = width;
    }

    @Override
    public void render(PrintBlock parent, RenderManager rm, Graphics2D g2, double tx, double ty) {
        if (!isVisible()) {
            return;
        }
        final double availableWidth = parent.getAvailableWidth();
        final double availableHeight = parent.getAvailableHeight();
        // Worked example: width 2 on a 100 x 50 area at (0,0) gives the rectangle (1,1,98,48). The
        // centred stroke then spans exactly 0 to 100 and 0 to 50.
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        // Inset by half the line width so the stroke stays inside the block
        bounds.setRect(tx + width * 0.5, ty + width * 0.5, availableWidth - width, availableHeight - width);
        // Stroke and paint are left set on g2 after drawing; any later drawing that needs other
        // values must set them itself.
        g2.setStroke(new BasicStroke((float) width));
        g2.setPaint(color);
        g2.draw(bounds);
    }

    @Override
    public Border copy() {
        // The copy keeps the color, width and visibility.
        return new LineBorder(this);
    }
}
