/*
 * Shows a name and read-only texts in a scrollable vertical column for each overlay object
 * selected in the control center. setPanel must be called again whenever the selection changes. It
 * clears the column and adds one block per selected object, whose texts depend on whether the
 * object is a run, a group of runs or another resource. It then asks the control center to
 * repaint.
 */
package com.torvibex.app.ext.catalog.control;

import com.torvibex.app.ext.catalog.component.CatalogUtil;
import com.torvibex.app.ext.catalog.overlay.MapOverlayObject;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * The catalog sidebar panel (inspector): for each selected run, group of runs or resource it
 * shows the name, the status, the consolidation and export history and the runs of a group.
 */
public final class DetailPanel {

    private ControlCenter controlCenter;
    private JPanel panel;
    /**
     * The column that setPanel empties and refills; the outer panel wraps it in a scroll pane.
     */
    private JPanel content;

    public DetailPanel(ControlCenter controlCenter) {
        this.controlCenter = controlCenter;
        content = OrbitComponents.createPanel(new VerticalLayout());
        content.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel = OrbitComponents.createPanel(new BorderLayout());
        panel.add(OrbitComponents.createScrollPane(content), BorderLayout.CENTER);
    }

    public final JComponent getComponent() {
        return panel;
    }

    /**
     * Rebuilds the panel from the overlay objects selected now.
     */
    public final void setPanel() {
        content.removeAll();
        // The selection is requested only when overlay objects exist; having no overlay objects
        // counts as an empty selection.
        ArrayList<MapOverlayObject> selected = controlCenter.getOverlayObjects() == null ? null : controlCenter.getSelectedOverlayObjects();
        if (selected == null || selected.size() == 0) {
            content.add(CatalogUtil.createLabel(Settings.getLanguage("catalog.panel.inspector.none", "Nothing selected")), VerticalLayout.place(0));
        } else {
            for (int i = 0; i < selected.size(); i++) {
                MapOverlayObject object = selected.get(i);
                content.add(CatalogUtil.createLabel(object.getName()), VerticalLayout.place(i == 0 ? 0 : 15));
                if (object.isMappingRun()) {
                    addText(Settings.getLanguage("catalog.panel.inspector.status", "Status") + " : " + object.getStatus());
                    addText(object.getConsolidateLabel() + "\n" + object.getConsolidateTexts());
                    addText(object.getExportLabel() + "\n" + object.getExportTexts());
                } else if (object.isMappingRunGroup()) {
                    addText(object.getLabelRuns());
                } else {
                    addText(object.getProjectFile());
                }
            }
        }
        // Removing and adding Swing components does not redraw them by itself, so the repaint
        // through the control center is needed to show the new content.
        controlCenter.repaintDetailPanel();
    }

    private void addText(String text) {
        JTextArea textArea = CatalogUtil.createTextArea();
        textArea.setEditable(false);
        // Trimmed so that a label followed by an empty history shows without a trailing blank
        // line.
        textArea.setText(text.trim());
        content.add(textArea, VerticalLayout.place(5));
    }
}
