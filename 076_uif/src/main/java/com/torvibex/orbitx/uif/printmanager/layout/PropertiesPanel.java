package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.uif.annotation.function.PasteFormatObjectFunction;
import com.torvibex.orbitx.uif.printlayout.content.AnnotationPrintBlock;
import com.torvibex.tool.message.Message;

import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Panel to be shown for the properties of a selected layout component.
 *
 */
public abstract class PropertiesPanel {


    /**
     * Our Center
     */
    private LayoutViewportComponent viewport;

    /**
     * Repaint all views
     */
    final void repaintViewport() {
        // Depends on the viewport assigned in create. A panel constructed any other way leaves it
        // null.
        this.viewport.getLayoutComponent().getPageDisplayComponent().repaint();
    }

    /**
     * Get the component (GUI) that shall be shown
     *
     * @return The main component
     */
    public abstract JComponent getComponent();

    /**
     * Update the properties to show
     *
     * @param component The component tied to the founding type
     */
    public abstract void showProperties(DynamicComponent component);

    /**
     * Get the template to be updated
     *
     * @return The template component
     */
    public abstract DynamicComponent getTemplateComponent();

    /**
     * Find or create (and store) a properties panel
     *
     * @param comp    The tag name is checked
     * @param cache   Panels to reuse, by type
     * @param outside Container for the viewport
     * @return The panel with the properties , or null
     */
    public static PropertiesPanel create(DynamicComponent comp,
                                         HashMap<String, PropertiesPanel> cache, LayoutViewportComponent outside) {
        // Tags are matched exactly and case-sensitively against the names below.
        String tag = comp.getType();
        if (tag == null) {
            return null;
        }
        // One panel per type tag is cached and reused. showProperties rebinds it to each new
        // component.
        PropertiesPanel pp = cache.get(tag);
        if (pp == null) {
            if (tag.equals("Image")) {
                pp = new PropertiesImage(outside);
            }
            if (tag.equals("Text")) {
                pp = new PropertiesText(outside);
            }
            if (tag.equals("Map")) {
                pp = new PropertiesMap(outside);
            }
            if (tag.equals("Line")) {
                pp = new PropertiesLine(outside);
            }
            // Several tags share the PropertiesRuntime class, but each tag gets its own cached
            // instance.
            if (tag.equals("ObjectProperties")) {
                pp = new PropertiesRuntime(outside);
            }
            if (tag.equals("Information1")) {
                pp = new PropertiesRuntime(outside);
            }
            if (tag.equals("Information2")) {
                pp = new PropertiesRuntime(outside);
            }
            if (tag.equals("Information3")) {
                pp = new PropertiesRuntime(outside);
            }
            if (tag.equals("Scale")) {
                pp = new PropertiesRuntime(outside);
            }
            if (tag.equals("Date")) {
                pp = new PropertiesRuntime(outside);
            }
            if (tag.equals("ScaleBar")) {
                pp = new PropertiesScaleBar(outside);
            }
            if (tag.equals("Legend")) {
                pp = new PropertiesLegend(outside);
            }
            // Unknown tags return null and are not cached, so they are checked again on every
            // call.
            if (pp == null) {
                return null;
            }
            // This sets the base-class field. Subclasses keep a separate viewport field of their
            // own.
            pp.viewport = outside;
            cache.put(tag, pp);
        }
        pp.showProperties(comp);
        return pp;
    }

    /**
     * Copy the format from an object to another
     *
     * @param from Copy this
     * @param to   Set that
     */
    static void copyFormat(DynamicComponent from, DynamicComponent to) {
        try {
            String f = from.getType();
            if (f == null) {
                return;
            }
            String t = to.getType();
            if (t == null) {
                return;
            }
            // The source type is compared case-sensitively and the target type ignoring case.
            if (f.equals("Text") && t.equalsIgnoreCase("Text")) {
                AnnotationPrintBlock first = (AnnotationPrintBlock) from
                        .getBlock(true);
                AnnotationPrintBlock second = (AnnotationPrintBlock) to
                        .getBlock(true);
                // Copies only onto the shown block's annotation. The template block of the target
                // is not touched.
                PasteFormatObjectFunction.pasteFormat(first.getDataSet(),
                        first.getAnnotation(), new SpatialInformationObject[]{second.getAnnotation()});
                return;
            }
            Message.print("PropertiesPanel", "Copying format from '" + f
                    + "' to '" + t + "' not yet implemented");
        } catch (Exception e) {
            // Any failure is reported and not thrown, so callers always continue.
            Message.printError("PropertiesPanel", e,
                    "Error while copying format");
        }
    }
}
