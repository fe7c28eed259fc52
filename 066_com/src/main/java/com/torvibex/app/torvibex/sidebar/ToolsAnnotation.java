/*
 * Looks up the annotation function group of the 2D viewport and builds a side bar from its
 * actions. A toolbar at the top holds the data set actions (new, open, save, save as, close).
 * Below it, a titled panel holds two rows of buttons that start the group's object functions. The
 * desktop is kept so that switchedMapCanvas can enable or disable the whole group whenever the
 * view changes between 2D and 3D.
 */
package com.torvibex.app.torvibex.sidebar;

import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds the annotations side bar from the annotation function group of the 2D map: the
 * annotation data set actions and the tools that create and change annotation objects.
 */
class ToolsAnnotation {

    private UIFDesktop desktop;

    private AnnotationFunctionGroup annotationGroup;

    private JPanel sideBarPanel;

    /**
     * Create the Annotations tool component.
     * @param desktop The desktop holding the 2D map.
     */
    public ToolsAnnotation(UIFDesktop desktop) {
        this.desktop = desktop;

        // The lookup by name must yield an AnnotationFunctionGroup. Every button below takes its
        // action from this group, and switchedMapCanvas toggles the same instance.
        annotationGroup = (AnnotationFunctionGroup) desktop.getViewportFunctionManager2D().findFunctionGroup(AnnotationFunctionGroup.NAME);

        OToolBar toolBar = OrbitComponents.createToolBar();
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getNewDataSetAction()));
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getOpenDataSetAction()));
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getSaveDataSetAction()));
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getSaveDataSetAsAction()));
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getCloseDataSetAction()));

        JPanel objectPanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
        JPanel row1 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        // The first row holds the functions that create, select, reshape, rotate and delete
        // annotation objects.
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getNewFunction().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getSelectFunction().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getMoveVertexFunction().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getRotateFunction().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getDeleteFunction().getStartAction()));
        objectPanel.add(row1);
        JPanel row2 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        // The second row holds the functions for properties, copying, pasting a format and
        // resetting size.
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getShowPropertiesFunction().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getCopyFunction().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getPasteFormatFunction().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(annotationGroup.getResetSizeFunction().getStartAction()));
        objectPanel.add(row2);

        // The data set toolbar is stacked above the titled panel of object tools.
        sideBarPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0f));
        sideBarPanel.add(toolBar, VerticalLayout.place(0, true));
        sideBarPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.annotations.object.title", "Annotation Objects"),
                new JComponent[]{objectPanel}),
                VerticalLayout.place(2, true));
    }

    public JComponent getComponent() {
        return sideBarPanel;
    }

    /**
     * Annotations are drawn on the 2D map only: in the 3D view the tools are disabled.
     */
    final void switchedMapCanvas() {
        // The constructor sets no enabled state, so this must be called after each canvas switch
        // to keep the group's state in line with the current view.
        annotationGroup.setEnabled(!desktop.isView3D());
    }
}
