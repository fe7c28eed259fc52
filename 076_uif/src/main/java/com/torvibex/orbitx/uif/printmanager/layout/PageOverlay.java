/*
 * Draws a light-grey dashed outline over the viewport for every component in the layout template,
 * but only while the page display has margin drawing switched on. Each component's bounds are read
 * as x, y, width and height. Both corners are shifted by the page manager's left and top offsets,
 * mapped through the work set's system-to-render transform, and then flipped vertically against
 * the view height before the rectangle is drawn.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.printsystem.PageManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.TreeMap;

/**
 * The PageOverlay class
 * show a dashed rectangle for each components.
 */
final class PageOverlay implements I_ViewportOverlay {
    /**
     * Source of the page display flag, the page manager offsets and the template components; it is
     * read again on every render.
     */
    private LayoutComponent layoutComponent;

    PageOverlay(LayoutComponent layoutComponent) {
        this.layoutComponent = layoutComponent;
    }

    @Override
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition viewDefinition, TreeMap<String, Object> treeMap) {
        if (!layoutComponent.getPageDisplay().isDrawMargins()) {
            return;
        }
        g.setPaint(Color.LIGHT_GRAY);
        // The stroke is a 0.25-wide line with a dash pattern of 1 unit drawn and 4 units skipped,
        // starting at the pattern's beginning.
        g.setStroke(new BasicStroke(0.25f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]{1f, 4f}, 0.0f));

        PageManager pageManager = layoutComponent.getPageManager();
        for (DynamicComponent component : layoutComponent.getTemplate().getComponents()) {
            Point2D.Double rectTopLeft = new Point2D.Double(component.getBounds()[0], component.getBounds()[1]);
            // This is the same Point2D object as rectTopLeft, not a copy. The x offset below and
            // the y offset on the next line therefore both land on one point.
            Point2D.Double topLeft = rectTopLeft;
            rectTopLeft.x += pageManager.getLeft();
            topLeft.y += pageManager.getTop();
            viewDefinition.getWorkSet().getSystemToRenderTransform().transform(topLeft, topLeft);
            // Flips y so that it is measured from the top of the view. For example, with a view
            // height of 600, a transformed y of 100 becomes 500.
            topLeft.y = viewDefinition.getViewHeight() - topLeft.y;
            // The opposite corner is x + width and y + height. For example, bounds {10, 20, 30,
            // 40} give (40, 60) before the offsets are added.
            Point2D.Double rectBottomRight = new Point2D.Double(
                    component.getBounds()[0] + component.getBounds()[2],
                    component.getBounds()[1] + component.getBounds()[3]);
            Point2D.Double bottomRight = rectBottomRight;
            rectBottomRight.x += pageManager.getLeft();
            bottomRight.y += pageManager.getTop();
            viewDefinition.getWorkSet().getSystemToRenderTransform().transform(bottomRight, bottomRight);
            bottomRight.y = viewDefinition.getViewHeight() - bottomRight.y;

            g.draw(new Rectangle2D.Double(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y));

        }

    }
}
