/*
 * A properties panel for legend components that holds only the shared lock, border and background
 * check boxes. showProperties stores the component and then refreshes the boxes from it. The
 * component must be stored first, because the boxes read it through getTemplateComponent.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The PropertiesLegend class
 * show the global properties for a legend component.
 */
public final class PropertiesLegend extends PropertiesPanel {
    private PropertiesGlobal globalProperties;
    private JPanel panel;
    private DynamicComponent component;
    private LayoutViewportComponent viewport;

    PropertiesLegend(LayoutViewportComponent viewport) {
        this.viewport = viewport;
        panel = OrbitComponents.createPanel(new VerticalLayout());
        panel.setOpaque(false);
        globalProperties = new PropertiesGlobal(this);
        globalProperties.addCheckBoxes(panel);
    }

    @Override
    public final JComponent getComponent() {
        return panel;
    }

    @Override
    public final void showProperties(DynamicComponent component) {
        this.component = component;
        globalProperties.updateCheckBoxes();
    }

    @Override
    public final DynamicComponent getTemplateComponent() {
        return component;
    }
}
