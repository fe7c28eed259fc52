package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.Fonts;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Draws the view-info properties as a translucent table at the top right. Only 3D views get the
 * table. 2D views draw nothing after the listeners run.
 */
public final class ViewInfoOverlay implements I_ViewportOverlay {

    private ViewingManager viewingManager;

    // We store the Component of the ViewSystem
    // which has created this overlay instance.

    private Component viewComponent;
    /**
     * This single ViewInfo is reused on every render and handed to the listeners each time.
     */
    private ViewInfo info;


    public ViewInfoOverlay(ViewingManager viewingManager, Component viewComponent) {

        //  We set the reference to the ViewingManager from which
        // we will obtain the ViewInfo object.

        this.viewingManager = viewingManager;

        this.viewComponent = viewComponent;

        //  We create the instance of ViewInfo which will be used to
        // store the view information to display.

        info = new ViewInfo(this.viewComponent);

    }

    /**
     * Width is the widest label and height is the sum of the label heights. Values are measured
     * separately. Labels of 40x14 and 60x14 give 60x28.
     */
    private static Dimension measureProperties(Graphics2D g2d, ViewInfo viewInfo, Font font) {

        int totalWidth = 0;
        int totalHeight = 0;

        // This context has no transform, no antialiasing and no fractional metrics, so the results
        // do not depend on g2d's current hints.
        FontRenderContext ffrc = new FontRenderContext(null, false, false);

        LinkedHashMap<String, Object> properties = viewInfo.getProperties();
        for (Object key : properties.keySet()) {
            String label = key.toString();
            Rectangle2D r2dLabel = Fonts.getStringBounds(label, font, ffrc, g2d);
            int labelWidth = (int) r2dLabel.getWidth();
            int labelHeight = (int) r2dLabel.getHeight();
            if (totalWidth < labelWidth)
                totalWidth = labelWidth;
            totalHeight += labelHeight;
        }

        return new Dimension(totalWidth, totalHeight);

    }

    /**
     * Null and empty values count as zero width.
     */
    private static int maxValueWidth(Graphics2D g2d, ViewInfo viewInfo, Font font) {

        int maxValueWidth = 0;

        FontRenderContext ffrc = new FontRenderContext(null, false, false);

        LinkedHashMap<String, Object> properties = viewInfo.getProperties();
        for (Object key : properties.keySet()) {
            String label = key.toString();
            Object value = properties.get(label);
            if (null == value)
                value = "";
            String svalue = value.toString();
            if (svalue.length() > 0) {
                Rectangle2D r2dValue = Fonts.getStringBounds(svalue, font, ffrc, g2d);
                int valueWidth = (int) r2dValue.getWidth();
                if (maxValueWidth < valueWidth) {
                    maxValueWidth = valueWidth;
                }
            }
        }

        return maxValueWidth;

    }

    @Override
    public final void renderViewportOverlay(Graphics2D g2d, ViewDefinition viewDefinition,
                                            TreeMap<String, Object> properties) {

        //  We verify if the system area is defined. If it isn't
        // defined, then the transformation between viewport
        // coordinates and reference coordinates is not defined, and
        // we cannot draw anything.

        if (!viewDefinition.hasSystemArea()) {
            return;
        }

        //  We get the CRS from the view definition. If it isn't specified,
        // then we cannot draw anything.

        String crs = viewDefinition.getCRS();
        if (crs == null)
            return;

        //  We fire all the listeners of type ViewInfoListener so that
        // they fill the ViewInfo object. If it has no properties, then
        // we have no view information to display.

        viewingManager.fireViewInfoListeners(info);

        // The listeners run before the viewer checks below, so they are called even when nothing
        // ends up drawn.
        if (!info.hasProperties())
            return;

        //  Without the viewer linked to the current viewport, nothing
        // is drawn. When printing, the viewer must be visible on the
        // snapshot.

        if (properties.get("VIEWER") == null)
            return;

        // The VIEWER property must hold a ViewerComponent, or this cast throws ClassCastException.
        ViewerComponent viewerComponent = (ViewerComponent) properties.get("VIEWER");
        Boolean forPrint = Boolean.FALSE;
        if (properties.get("ForPrint") != null)
            forPrint = (Boolean) properties.get("ForPrint");
        // When printing, the info is drawn only if the viewer is marked visible on the snapshot.
        // Ordinary rendering skips this check.
        if (forPrint == Boolean.TRUE && !viewingManager.isVisibleOnSnapshotWithViewerName(properties, viewerComponent.getViewer().getName()))
            return;

        final ViewInfo viewInfo = info;
        ViewDefinition viewDefinition2 = viewDefinition;

        //  We get the old rendering hints and the old composite, ensure
        // that old rendering hints are set to RenderingHints.VALUE_ANTIALIAS_ON
        // and that old composite refer a AlphaComposite instance
        // during all the function and set it back to the Graphics2D
        // instance in the end of the method. For that usage, we use
        // a finally clause.

        RenderingHints oldRenderingHints = g2d.getRenderingHints();
        Composite oldComposite = g2d.getComposite();
        Stroke oldStroke = g2d.getStroke();
        Color oldColor = g2d.getColor();
        Font oldFont = g2d.getFont();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        try {

            if (viewDefinition2.is3D()) {

                int width = viewDefinition2.getViewWidth();

                Font font = new Font("Courier", Font.PLAIN, 12);
                Font boldFont = font.deriveFont(Font.BOLD);

                String separator = " | ";

                Dimension propertiesSize = measureProperties(g2d, viewInfo, font);
                int propertiesWidth = propertiesSize.width;
                int propertiesHeight = propertiesSize.height;
                int valueWidth = maxValueWidth(g2d, viewInfo, font);

                FontRenderContext ffrc = new FontRenderContext(null, false, false);
                Rectangle2D r2dSeparator = Fonts.getStringBounds(separator, font, ffrc, g2d);
                int separatorWidth = (int) r2dSeparator.getWidth();

                // The box is the widest label plus the widest value plus the separator, placed
                // against the right edge. In an 800-pixel view, a 60-pixel label, 90-pixel value
                // and 20-pixel separator give a 170-pixel box at x 630. The height adds 5 pixels
                // below the text.
                int rectWidth = propertiesWidth + valueWidth + separatorWidth;
                int rectHeight = propertiesHeight + 5;
                int rectX = width - rectWidth;
                int rectY = 0;

                // The background is half-transparent black, and the text is green.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                g2d.setColor(Color.BLACK);
                g2d.fillRect(rectX, rectY, rectWidth, rectHeight);
                g2d.setColor(Color.GREEN);

                ffrc = new FontRenderContext(null, false, false);

                int y = 0;

                LinkedHashMap<String, Object> properties3DMap = viewInfo.getProperties();

                ArrayList<String> list = new ArrayList<String>(properties3DMap.keySet());

                for (int i = 0; i < list.size(); i++) {

                    String label = list.get(i);

                    Object value = properties3DMap.get(label);
                    if (null == value)
                        value = "";
                    String svalue = value.toString();

                    String text = label + separator + svalue;

                    Rectangle2D r2dLabel = Fonts.getStringBounds(label, font, ffrc, g2d);
                    int labelWidth = (int) r2dLabel.getWidth();
                    int labelHeight = (int) r2dLabel.getHeight();

                    // Each label is right-aligned in the label column so every separator starts at
                    // the same x. A 40-pixel label in a 60-pixel column starts 20 pixels in.
                    int x = rectX + (propertiesWidth - labelWidth);
                    // y is advanced before drawing because drawString places text on its baseline.
                    y += labelHeight;

                    if (i == 0) {
                        g2d.setFont(boldFont);
                    } else {
                        g2d.setFont(font);
                    }

                    // The text composite is reset to opaque on every row because the separator
                    // line below changes it.
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                    g2d.drawString(text, x, rectY + y);

                    // A line follows every row except the last, 3 pixels below the baseline and
                    // running to the right edge. The first line is stronger (alpha 0.5, 1 pixel)
                    // than the rest (alpha 0.3, 0.5 pixel).
                    if (i < list.size() - 1) {
                        if (i == 0) {
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                            g2d.setStroke(new BasicStroke(1.0f));
                        } else {
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
                            g2d.setStroke(new BasicStroke(0.5f));
                        }
                        int lineY = rectY + y + 3;
                        g2d.drawLine(rectX, lineY, width, lineY);
                    }

                }

            }

        } finally {

            //  We put back the old rendering hints and the old composite
            // and terminates the method. This instruction is placed in
            // a finally clause to ensure that it is executed when you
            // are trying to exit the method. In this way, the graphics
            // rendering hints and composite is reset back to its old state.

            g2d.setRenderingHints(oldRenderingHints);
            g2d.setComposite(oldComposite);
            // Stroke, color and font are also restored, because the table changes all three.
            g2d.setStroke(oldStroke);
            g2d.setColor(oldColor);
            g2d.setFont(oldFont);

        }

    }


}
