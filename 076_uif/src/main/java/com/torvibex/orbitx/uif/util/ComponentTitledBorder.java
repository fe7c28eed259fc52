/*
 * Draws a Swing titled border whose title is any component, painted over the wrapped border's line
 * instead of text. getBorderInsets reserves room for the title component's preferred height
 * according to titlePosition. getComponentRect places that component inside those insets by
 * position and justification. paintBorder moves the line rectangle so it runs behind the title,
 * paints the line, clears the title area with the host's background and paints the title into it;
 * with no title component only the line is drawn.
 */
package com.torvibex.orbitx.uif.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A custom titled border which allows to display any component (a label, a JPanel,...) as border title.
 */
public class ComponentTitledBorder  extends TitledBorder{
    /**
     * Never added to a container: paintBorder sets its size and location on each paint and calls
     * paint on it directly.
     */
    private JComponent titleComponent;

    /**
     * Install the border.
     *
     * @param component panel
     * @param description description of the title
     */
    public static void installBorder(JComponent component, JComponent description){
        // Not opaque, so the component does not paint its own background over the fill that
        // paintBorder lays down behind it.
        description.setOpaque(false);
        description.setForeground(new Color(60, 60, 60));
        description.setFont(new Font("SansSerif", Font.PLAIN, 11));
        ComponentTitledBorder componentTitledBorder = new ComponentTitledBorder(component);
        componentTitledBorder.setTitleComponent(description);
        componentTitledBorder.setTitleJustification(TitledBorder.TRAILING);
        componentTitledBorder.setTitlePosition(TitledBorder.TOP);
        component.setBorder(componentTitledBorder);
    }

    /**
     * Constructor.
     * The justification is set to LEFT and the position TOP.
     *
     * @param component The component on which the border should be added.
     */
    public ComponentTitledBorder(JComponent component) {
        this(null, component, LEFT, TOP);
    }

    public ComponentTitledBorder(Border border) {
        this(border, null, LEFT, TOP);
    }

    public ComponentTitledBorder(Border border, JComponent component) {
        this(border, component, LEFT, TOP);
    }

    public ComponentTitledBorder(Border border, JComponent titleComponent, int titleJustification, int titlePosition){
        // The empty string gives TitledBorder no text of its own to draw, since the component
        // takes the title's place.
        super(border, "", titleJustification, titlePosition);
        this.titleComponent = titleComponent;
        // With no border given, super.getBorder() supplies the look-and-feel default line, so
        // paintBorder and getBorderInsets have a border to use.
        if(border==null)
            this.border = super.getBorder();
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height){
        // Starts 2 pixels inside the full area on every side, before it is shifted for the title
        // position.
        Rectangle borderRect = new Rectangle(x+2,y+2,width-4, height-4);

        Insets borderInsets;
        if(border!=null)
            borderInsets = border.getBorderInsets(c);
        else
            borderInsets = new Insets(0,0,0,0);

        Rectangle origRect = new Rectangle(x, y, width, height);
        Insets insets = getBorderInsets(c);
        // An empty rectangle when there is no title, so the ABOVE_TOP and BELOW_BOTTOM shifts
        // below reduce to 2 pixels.
        Rectangle compRect = titleComponent != null ? getComponentRect(origRect, insets) : new Rectangle();

        switch(titlePosition)
        {
            case DEFAULT_POSITION:
            case TOP:
                // Moves the line down to the middle of the top inset; with a wrapped top inset of
                // 1 and a title 14 high, insets.top is 18, the shift is 18/2-1-2 = 6, and the line
                // starts at y+8, crossing the title.
                borderRect.y += (insets.top/2-borderInsets.top-2);
                borderRect.height -= (insets.top/2-borderInsets.top-2);
                break;
            case ABOVE_TOP:
                borderRect.y += (compRect.height+2);
                borderRect.height -= (compRect.height+2);
                break;
            case BOTTOM:
                borderRect.height -= (insets.bottom/2-borderInsets.bottom-2);
                break;
            case BELOW_BOTTOM:
                borderRect.height -= (compRect.height+2);
                break;
        }

        // Paint border
        border.paintBorder(c, g, borderRect.x, borderRect.y, borderRect.width, borderRect.height);
        if (titleComponent == null)
            return;

        // Prepare component rectangle
        Color col = g.getColor();
        // Filling with the host's background hides the line where the title sits, so the title
        // looks like it breaks the line.
        g.setColor(c.getBackground());
        g.fillRect(compRect.x, compRect.y, compRect.width, compRect.height);
        g.setColor(col);

        // Render component
        titleComponent.setLocation(compRect.x, compRect.y);
        titleComponent.setSize(compRect.width, compRect.height);
        // paint draws from the graphics origin, so the origin is moved to the title's corner and
        // moved back afterwards so later painting is not offset.
        g.translate(compRect.x, compRect.y);
        titleComponent.paint(g);
        g.translate(-compRect.x, -compRect.y);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        Insets borderInsets;
        if(border!=null)
            borderInsets = border.getBorderInsets(c);
        else
            borderInsets = new Insets(0,0,0,0);

        // A 4 pixel margin is added on each side to the wrapped border's own insets.
        insets.top = 4 + borderInsets.top;
        insets.right = 4 + borderInsets.right;
        insets.bottom = 4 + borderInsets.bottom;
        insets.left = 4 + borderInsets.left;

        // The insets grow for the title only when a host component is given and a title component
        // is set.
        if(c!=null && titleComponent!=null){
            // Calculate label size
            int h = 0;
            if (titleComponent != null)
                h = titleComponent.getPreferredSize().height;
            switch(titlePosition)
            {
                case DEFAULT_POSITION:
                case TOP:
                    // On the line the title overlaps the border's own inset, so only its extra
                    // height is added: a title 14 high over a top inset of 1 adds 13.
                    insets.top += Math.max(h, borderInsets.top) - borderInsets.top;
                    break;
                case ABOVE_TOP:
                    // Above or below the line the title needs its full height plus a 2 pixel gap.
                    insets.top += h+2;
                    break;
                case BELOW_TOP:
                    insets.top += h+2;
                    break;
                case ABOVE_BOTTOM:
                    insets.bottom += h+2;
                    break;
                case BOTTOM:
                    insets.bottom += Math.max(h, borderInsets.bottom) - borderInsets.bottom;
                    break;
                case BELOW_BOTTOM:
                    insets.bottom += h+2;
                    break;
            }
        }
        return insets;
    }
    public JComponent getTitleComponent() {
        return titleComponent;
    }

    public void setTitleComponent(JComponent titleComponent) {
        this.titleComponent = titleComponent;
    }

    /**
     * Positions are computed from the rectangle's width and height only, relative to its top-left
     * corner.
     */
    public Rectangle getComponentRect(Rectangle borderRect, Insets insets) {
        Dimension titleSize = titleComponent.getPreferredSize();
        Rectangle compRect = new Rectangle(0, 0, titleSize.width, titleSize.height);
        switch (titlePosition) {
            case DEFAULT_POSITION:
            case TOP:
                // Centers the title vertically in the top inset less 2 pixel margins: insets.top
                // 18 and height 14 give (18-2-2-14)/2+2 = 2.
                compRect.y = ((insets.top -2 - 2 - titleSize.height) / 2) + 2;
                break;
            case BOTTOM:
                compRect.y = borderRect.height - insets.bottom + 2 + ((insets.bottom - 2 - 2 - titleSize.height) / 2);
                break;
            case BELOW_BOTTOM:
                compRect.y = borderRect.height - titleSize.height - 2;
                break;
            case ABOVE_TOP:
                compRect.y = 2;
                break;
            case BELOW_TOP:
                compRect.y = insets.top - titleSize.height - 2;
                break;
            case ABOVE_BOTTOM:
                compRect.y = borderRect.height - insets.bottom  + 2;
                break;
        }
        switch (titleJustification)
        {
            case CENTER:
                // Centered across the whole width, ignoring the side insets.
                compRect.x = (borderRect.width - compRect.width) / 2;
                break;

            case RIGHT:
                // Right edge is kept TEXT_INSET_H pixels inside the right inset.
                compRect.x = borderRect.width - insets.right - TEXT_INSET_H - compRect.width;
                break;

            case LEFT:
            case TRAILING:
            case DEFAULT_JUSTIFICATION:
                // Starts TEXT_INSET_H pixels past the left inset.
                compRect.x = TEXT_INSET_H + insets.left;
                break;
        }
        return compRect;
    }
}
