/*
 * Assembles the 2D construction side bar once, in the constructor, from function groups looked up
 * by name in the 2D viewport function manager. Each construction button is made from the start
 * action of one function, so pressing it starts that function. The distance field stays in step
 * with the construction group's distance: it is filled from the group and written back on each key
 * release. getComponent hands out the finished panel. switchedMapCanvas must be called whenever
 * the map canvas changes, so the tools follow the desktop's 2D or 3D state.
 */
package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds the constructions side bar: the construction point and line tools of the construction
 * function group of the 2D map, the distance used by the distance-based tools, and the fence
 * editor tools.
 */
class ToolsConstructions {

    /**
     * Kept so that switchedMapCanvas can ask whether the 3D view is shown.
     */
    private UIFDesktop desktop;

    /**
     * Shared by the tool buttons, the distance listener and switchedMapCanvas. It is used without
     * a null check, so the 2D function manager must hold this group.
     */
    private ConstructionFunctionGroup constructionGroup;

    /**
     * A field rather than a local because switchedMapCanvas enables and disables it together with
     * the group.
     */
    private ONumericTextField distanceField;

    /**
     * Built once in the constructor and returned unchanged by getComponent.
     */
    private JPanel sideBarPanel;

    /**
     * Create the Constructions tool component.
     * @param application The TorviBex application.
     */
    public ToolsConstructions(TorviBexApplication application) {
        desktop = application.getDesktop();

        // Both groups come from the 2D manager, which is why the tools only apply to the 2D map.
        ViewportFunctionManager viewportFunctionManager2D = desktop.getViewportFunctionManager2D();
        constructionGroup = (ConstructionFunctionGroup) viewportFunctionManager2D.findFunctionGroup(ConstructionFunctionGroup.NAME);
        // Unlike the construction group, the fence group may be absent; it is checked for null
        // before its panel is built.
        FenceFunctionGroup fenceGroup = (FenceFunctionGroup) viewportFunctionManager2D.findFunctionGroup(FenceFunctionGroup.NAME);

        // This bar holds the selection and deletion tools and is placed above the two titled
        // panels.
        OToolBar toolBar = OrbitComponents.createToolBar();
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getSelectConstructionFunction().getStartAction()));
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getDeleteConstructionPoint().getStartAction()));
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getDeleteAllConstructionPoints().getStartAction()));
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getDeleteConstructionLine().getStartAction()));
        toolBar.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getDeleteAllConstructionLines().getStartAction()));

        // The point tools are split over two horizontal rows inside a vertical panel, so the rows
        // stack.
        JPanel pointsPanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
        JPanel row1 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getNewPoint().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getNewPointOnVertex().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getXyPoint().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getXyViewPoint().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getPointsOfVertex().getStartAction()));
        row1.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getFollowVertex().getStartAction()));
        pointsPanel.add(row1);
        JPanel row2 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getParallelPoint().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getPerpendicularPoint().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getFootPoint().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getIntersectionCLNPoint().getStartAction()));
        row2.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getIntersectionObjPoint().getStartAction()));
        pointsPanel.add(row2);

        // Created before the line rows because row4 places it right after the parallel-distance
        // button.
        distanceField = OrbitComponents.createNumericTextField(1.0, 6, 4);
        // Filled from the group so the field shows the current distance when the side bar opens.
        distanceField.setValue(constructionGroup.getDistance());
        distanceField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent keyEvent) {
                // Runs on every key release, so each keystroke pushes the parsed value to the
                // group at once, not only on Enter or loss of focus.
                constructionGroup.setDistance(distanceField.getDouble());
            }
        });

        JPanel linesPanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
        JPanel row3 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row3.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getNewLine2Points().getStartAction()));
        row3.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getNewLineVertical().getStartAction()));
        row3.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getNewLineHorizontal().getStartAction()));
        row3.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getObjectLine().getStartAction()));
        row3.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getNewCircle().getStartAction()));
        linesPanel.add(row3);
        JPanel row4 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        row4.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getPerpendicularLine().getStartAction()));
        row4.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getBisectorsLine().getStartAction()));
        row4.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getParallelVisualLine().getStartAction()));
        row4.add(OrbitLookAndFeel.createSideBarPanelButton(constructionGroup.getParallelDistanceLine().getStartAction()));
        // The distance field sits next to the parallel-distance button, like in the edit tools.
        row4.add(distanceField);
        linesPanel.add(row4);

        // The tool bar is added first and the titled panels after it, so the order of the add
        // calls is the order on screen.
        sideBarPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0f));
        sideBarPanel.add(toolBar, VerticalLayout.place(0, true));
        sideBarPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.constructions.points.title", "Construction Points"),
                new JComponent[]{pointsPanel}),
                VerticalLayout.place(2, true));
        sideBarPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.constructions.lines.title", "Construction Lines"),
                new JComponent[]{linesPanel}),
                VerticalLayout.place(2, true));

        // The fence group is registered next to the construction group; its editor tools are
        // shown here too, so navigating to the fence opens this panel.
        if (fenceGroup != null) {
            JPanel fencePanel = OrbitLookAndFeel.createSideBarPanel(new HorizontalLayout(0, 0.5f));
            // The fence buttons come ready-made from the fence group, unlike the construction
            // buttons, which are built here from start actions.
            for (AbstractButton button : fenceGroup.getButtonsEditor()) {
                fencePanel.add(button);
            }
            sideBarPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.constructions.fence.title", "Fence"),
                    new JComponent[]{fencePanel}),
                    VerticalLayout.place(2, true));
        }
    }

    /**
     * Returns the same panel on every call; the caller places it in the side bar.
     */
    public JComponent getComponent() {
        return sideBarPanel;
    }

    /**
     * The construction tools work on the 2D map only: in the 3D view they are disabled.
     */
    final void switchedMapCanvas() {
        // Read from the desktop's current state on every call, so one call per canvas switch keeps
        // the field and the group in step. The fence buttons are not changed here.
        boolean enabled = !desktop.isView3D();
        distanceField.setEnabled(enabled);
        constructionGroup.setEnabled(enabled);
    }
}
