/*
 * Builds a Swing workspace around one root BorderLayout panel, with an optional top bar (NORTH),
 * status bar (SOUTH), outer left and outer right panels (WEST, EAST) and a center area. The center
 * shows a vertical split of the center container over the bottom container, or just one of the two
 * inside a bordered slot, or a caller's panel that stands in for both. The center container in
 * turn holds a horizontal split of the left and right panels, or only the right panel when the
 * left side is hidden. Setters store a component or a visibility flag and then call one of the
 * private update methods. Those methods remove and re-add children of the root and then revalidate
 * it.
 */
package com.torvibex.app.torvibex.ui;

import com.torvibex.tool.Colors;
import com.torvibex.tool.Components;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.border.RoundLineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public final class WorkspaceLayout {

    /**
     * Each component is kept after it is added so that the next setter can remove it from its
     * parent before adding a replacement.
     */
    private Component centerLeftMenu, centerLeftComponent, centerRightMenu, centerRightComponent;
    private Component outerLeftComponent, outerRightComponent;
    private Component statusComponent;
    private Component bottomComponent;
    private Component topComponent;
    private JPanel rootPanel;
    private JPanel outerLeftContainer;
    private JPanel outerRightContainer;
    private JSplitPane horizontalSplit;
    private JPanel leftPanel, rightPanel;
    private JPanel bottomContainer;
    private JPanel centerContainer;
    private JSplitPane verticalSplit;
    private JPanel centerSlot;
    /**
     * Flags not assigned in the constructor start false, so the center, bottom and outer right
     * areas stay hidden until their setters are called.
     */
    private boolean statusPanelVisible;
    private boolean centerPanelVisible;
    private boolean bottomPanelVisible;
    private boolean centerLeftVisible;
    private boolean topPanelVisible;
    private boolean outerRightPanelVisible;

    /**
     * When non-null, this caller panel fills the root CENTER in place of the vertical split and
     * the center slot.
     */
    private JPanel currentCenterPanel;

    public WorkspaceLayout() {
        Color workspaceColor = OrbitComponents.WORKSPACE_BACKGROUND;
        // The default workspace color is kept when the startup flag is set. Otherwise the stored
        // setting is parsed, and the default is used as the fallback.
        if (!Start.isStartupWorkspacecolor()) {
            workspaceColor = Colors.parseColor(Settings.get("system.lookandfeel.workspacecolor", null), workspaceColor);
        }

        leftPanel = OrbitComponents.createPanel(new BorderLayout());
        rightPanel = OrbitComponents.createPanel(new BorderLayout());

        outerLeftContainer = OrbitComponents.createPanel(new BorderLayout());
        outerRightContainer = OrbitComponents.createPanel(new BorderLayout());
        bottomContainer = OrbitComponents.createPanel(new BorderLayout());
        centerContainer = OrbitComponents.createPanel(new BorderLayout());

        horizontalSplit = OrbitComponents.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, workspaceColor);
        horizontalSplit.setLeftComponent(leftPanel);
        horizontalSplit.setRightComponent(rightPanel);
        // A resize weight of 0 gives all extra width to the right panel, so the left panel keeps
        // its width when the window grows.
        horizontalSplit.setResizeWeight(0);
        horizontalSplit.setDividerLocation(.5);

        verticalSplit = OrbitComponents.createSplitPane(JSplitPane.VERTICAL_SPLIT, false, workspaceColor);
        // A resize weight of 1 gives extra height to the top (center) component, so the bottom
        // panel keeps its height when the window grows.
        verticalSplit.setResizeWeight(1);

        centerSlot = OrbitComponents.createPanel(new BorderLayout());

        rootPanel = OrbitComponents.createPanel(new BorderLayout());
        rootPanel.setBackground(workspaceColor);
        rootPanel.setOpaque(true);

        // Round border
        outerLeftContainer.setBorder(new RoundLineBorder(OrbitComponents.DefaultRounding, OrbitComponents.WORKSPACE_BACKGROUND_PANEL, workspaceColor, null, new Insets(4, 4, 4, 0)));
        outerRightContainer.setBorder(new RoundLineBorder(OrbitComponents.DefaultRounding, OrbitComponents.WORKSPACE_BACKGROUND_PANEL, workspaceColor, null, new Insets(4, 0, 4, 4)));
        bottomContainer.setBorder(new RoundLineBorder(OrbitComponents.DefaultRounding, OrbitComponents.WORKSPACE_BACKGROUND_PANEL, workspaceColor, null, new Insets(0, 0, 0, 0)));
        centerContainer.setBorder(new RoundLineBorder(OrbitComponents.DefaultRounding, OrbitComponents.WORKSPACE_BACKGROUND_PANEL, workspaceColor, null, new Insets(0, 0, 0, 0)));
        verticalSplit.setBorder(new LineBorder(workspaceColor, 4));

        centerSlot.setBorder(new LineBorder(workspaceColor, 4));
        // With the center and bottom flags still false, nothing is placed in the root CENTER yet.
        // The root is only revalidated.
        updateCenterLayout();

        // Lays out the left and right center panels
        updateLeftRightLayout();
        // The minimum width stops the split divider from shrinking the left panel below 200
        // pixels.
        Components.setMinimumWidth(leftPanel, 200);
        Components.setPreferredWidth(leftPanel, 200);

        statusPanelVisible = false;
        centerLeftVisible = true;
        topPanelVisible = true;
    }

    public final void setCenterRightPanel(Component panel) {
        if (centerRightComponent != null) {
            rightPanel.remove(centerRightComponent);
        }
        centerRightComponent = panel;
        rightPanel.add(panel, BorderLayout.CENTER);
        rightPanel.doLayout();
        if (panel != null) {
            panel.doLayout();
        }

        rightPanel.revalidate();
        rightPanel.repaint();
        // The right panel's parent is rebuilt here, and the left panel's current size is kept as
        // its preferred size.
        updateLeftRightLayout();

    }

    private void addToRoot(Component c, String constraints) {
        rootPanel.add(c, constraints);
    }

    private void removeFromRoot(Component c) {
        rootPanel.remove(c);
    }

    private void revalidateRoot() {
        rootPanel.revalidate();
        rootPanel.repaint();
    }

    /**
     * A non-null panel takes over the root CENTER. Passing null removes it and rebuilds the split
     * or slot from the current visibility flags.
     */
    public final void changeCenterPanel(JPanel panel) {
        if (panel != null) {
            currentCenterPanel = panel;

            // Either the split or the slot may be in the root, so both are removed before the
            // caller's panel goes into CENTER.
            removeFromRoot(verticalSplit);
            removeFromRoot(centerSlot);
            addToRoot(currentCenterPanel, BorderLayout.CENTER);

            currentCenterPanel.revalidate();
            currentCenterPanel.repaint();
        } else {

            if (currentCenterPanel != null) {
                removeFromRoot(currentCenterPanel);
                currentCenterPanel = null;
            }
            updateCenterLayout();
        }
        revalidateRoot();
    }

    public final Component getCenterRightPanel() {
        return centerRightComponent;
    }

    public final void setCenterRightMenu(final JComponent menu) {
        if (centerRightMenu != null) {
            rightPanel.remove(centerRightMenu);
        }
        centerRightMenu = menu;
        rightPanel.add(menu, BorderLayout.NORTH);
        revalidateRoot();
    }

    /**
     * Shows or hides the menu stored by the other overload without replacing it, so that overload
     * must have been called first.
     */
    public final void setCenterRightMenu(boolean visible) {
        if (!visible) {
            rightPanel.remove(centerRightMenu);
        } else {
            rightPanel.add(centerRightMenu, BorderLayout.NORTH);
        }
        revalidateRoot();
    }

    public final void setCenterPanelVisible(boolean visible) {
        this.centerPanelVisible = visible;
        updateCenterLayout();
    }

    public final void setBottomPanelVisible(boolean visible) {
        this.bottomPanelVisible = visible;
        updateCenterLayout();
    }

    public final boolean isBottomPanelVisible() {
        return bottomPanelVisible;
    }

    /**
     * Copies the bottom component's preferred size to its container. If the container is currently
     * shorter than that size, the center container's preferred size is set to zero so that the
     * split reset is driven by the bottom container's height.
     */
    public final void resetPreferredSizes() {
        // Reset the bottom component preferred height if needed
        if (bottomComponent != null) {
            bottomContainer.setPreferredSize(bottomComponent.getPreferredSize());
        }

        // In the case we need to take the preferred height of the bottom component
        if (bottomContainer.getSize().height < bottomContainer.getPreferredSize().height) {
            centerContainer.setPreferredSize(new Dimension(0, 0));
            // reset the center container AND the divider location of the verticalSplit
            resetSplitToPreferredLocation();
        }
    }
    
    /**
     * A value of -1 means the split has not yet been left while it was showing. Afterwards it
     * holds the last divider position and is never reset to -1.
     */
    private int savedDividerLocation = -1; // Initialized to -1 to indicate not set

    private void updateCenterLayout() {
        // This must be read before the removals below, because removing the split clears its
        // parent.
        final boolean splitWasActive = verticalSplit.getParent() == rootPanel;
        removeFromRoot(verticalSplit);
        removeFromRoot(centerSlot);

        if (centerPanelVisible && bottomPanelVisible) {
            // Both visible: use the split
            verticalSplit.setTopComponent(centerPanelVisible ? centerContainer : null);
            verticalSplit.setBottomComponent(bottomPanelVisible ? bottomContainer : null);
            addToRoot(verticalSplit, BorderLayout.CENTER);

            centerContainer.revalidate();
            centerContainer.repaint();
            bottomContainer.revalidate();
            bottomContainer.repaint();

            // The divider is placed later on the event queue, after the revalidation above has
            // run. A saved location is reused. On the first showing, the split is reset to
            // preferred sizes instead.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (savedDividerLocation != -1) {
                        verticalSplit.setDividerLocation(savedDividerLocation);
                    } else {
                        resetSplitToPreferredLocation();
                    }
                }
            });

        } else
        {
            // Example: the user drags the divider to 400 and then hides the bottom, so 400 is
            // saved and the center shows alone in the slot. Showing the bottom again restores the
            // split with its divider at 400. When both flags are false, nothing is added to
            // CENTER.
            if (centerPanelVisible) { // Single component visible
                if (splitWasActive) { // If split was active, save location
                    savedDividerLocation = verticalSplit.getDividerLocation();
                }
                // The slot may still hold the other container from an earlier state, so it is
                // emptied before one child is added.
                centerSlot.removeAll(); // Remove previous component
                centerSlot.add(centerContainer, BorderLayout.CENTER);
                addToRoot(centerSlot, BorderLayout.CENTER);
                centerSlot.revalidate();
                centerSlot.repaint();
            } else if (bottomPanelVisible) {
                if (splitWasActive) {
                    savedDividerLocation = verticalSplit.getDividerLocation();
                }
                centerSlot.removeAll();
                centerSlot.add(bottomContainer, BorderLayout.CENTER);
                addToRoot(centerSlot, BorderLayout.CENTER);
                centerSlot.revalidate();
                centerSlot.repaint();
            }
        }

        revalidateRoot();
    }

    /**
     * Set a component in the center left panel component. This part can be
     * closed using the setCenterLeftVisible method.
     *
     * @param component the component to show
     */
    public final void setCenterLeftPanel(JComponent component) {
        // Only the center container is revalidated here, not the root.
        if (centerLeftComponent != null) {
            leftPanel.remove(centerLeftComponent);
        }
        centerLeftComponent = component;
        leftPanel.add(component, BorderLayout.CENTER);

        centerContainer.revalidate();
        centerContainer.repaint();
    }

    public final boolean isCenterLeftVisible() {
        return centerLeftVisible;
    }

    public final void setCenterLeftVisible(boolean visible) {
        this.centerLeftVisible = visible;
        updateLeftRightLayout();
    }

    /**
     * Rebuilds the center container from centerLeftVisible. The left panel's size is read before
     * the rebuild and set as its preferred size afterwards, so its width carries over when the
     * split is shown again.
     */
    private void updateLeftRightLayout() {
        centerContainer.removeAll();

        final Dimension pipelineDim = leftPanel.getSize();

        if (!centerLeftVisible) {
            // Adding the right panel here takes it out of the horizontal split, because a
            // component has only one parent.
            centerContainer.add(rightPanel, BorderLayout.CENTER);

            rightPanel.revalidate();
            rightPanel.repaint();
        } else {
            // Both sides are set again because hiding the left side pulled the right panel out of
            // the split.
            horizontalSplit.setLeftComponent(leftPanel);
            horizontalSplit.setRightComponent(rightPanel);

            centerContainer.add(horizontalSplit, BorderLayout.CENTER);
        }
        centerContainer.revalidate();
        centerContainer.repaint();
        leftPanel.setPreferredSize(pipelineDim);
    }

    public final void setCenterLeftMenu(JComponent menu) {
        if (centerLeftMenu != null) {
            leftPanel.remove(centerLeftMenu);
        }
        centerLeftMenu = menu;
        leftPanel.add(menu, BorderLayout.NORTH);
        revalidateRoot();
    }

    /**
     * A null panel leaves the bottom container empty, but the container itself stays in the
     * layout.
     */
    public final void setBottomPanel(JComponent panel) {
        if (bottomComponent != null) {
            bottomContainer.remove(bottomComponent);
        }
        bottomComponent = panel;
        if (panel != null) {
            bottomContainer.add(panel, BorderLayout.CENTER);
        }
        verticalSplit.revalidate();
        verticalSplit.repaint();
    }

    public final Component getOuterLeftPanel() {
        return outerLeftComponent;
    }

    /**
     * A panel adds the container at WEST with a fixed preferred width of 200. Null removes the
     * container and sets its width to 0.
     */
    public final void setOuterLeftPanel(JComponent panel) {
        if (outerLeftComponent != null) {
            outerLeftContainer.remove(outerLeftComponent);
        }
        outerLeftComponent = panel;
        if (panel != null) {
            addToRoot(outerLeftContainer, BorderLayout.WEST);
            outerLeftContainer.add(panel, BorderLayout.CENTER);
            Components.setPreferredWidth(outerLeftContainer, 200);
        } else {
            removeFromRoot(outerLeftContainer);
            Components.setPreferredWidth(outerLeftContainer, 0);
        }
        outerLeftContainer.revalidate();
        revalidateRoot();
        outerLeftContainer.repaint();
    }

    public final Component getOuterRightPanel() {
        return outerRightComponent;
    }

    public final boolean getOuterRightPanelVisible() {
        return outerRightPanelVisible;
    }

    public final void setOuterRightPanelVisible(boolean visible) {
        this.outerRightPanelVisible = visible;
        updateOuterRightLayout();
    }

    /**
     * The width becomes the container's preferred width. The panel appears only when
     * outerRightPanelVisible is also true.
     */
    public final void setOuterRightPanel(Component panel, int width) {
        if (this.outerRightComponent != null) {
            outerRightContainer.remove(outerRightComponent);
            this.outerRightComponent = null;
        }
        if (panel != null) {
            this.outerRightComponent = panel;
            outerRightContainer.add(panel, BorderLayout.CENTER);
            Components.setPreferredWidth(outerRightContainer, width);

            this.outerRightComponent.revalidate();
            this.outerRightComponent.repaint();
        }
        updateOuterRightLayout();
    }

    private void updateOuterRightLayout() {
        // The container is shown only when both the flag is set and a component is present.
        // Otherwise it is removed from the root.
        if (outerRightPanelVisible && outerRightComponent != null) {
            addToRoot(outerRightContainer, BorderLayout.EAST);
        } else {
            removeFromRoot(outerRightContainer);
        }

        outerRightContainer.revalidate();
        outerRightContainer.repaint();
        revalidateRoot();
    }

    public final boolean isTopPanelVisible() {
        return topPanelVisible;
    }

    public final Component getTopPanel() {
        return topComponent;
    }

    /**
     * The visibility flag follows whether a panel is given, because there is no separate setter
     * for it.
     */
    public final void setTopPanel(JComponent panel) {
        if (topComponent != null) {
            removeFromRoot(topComponent);
            this.topComponent = null;
        }
        if (panel != null) {
            topPanelVisible = true;
            topComponent = panel;
            addToRoot(panel, BorderLayout.NORTH);

        } else {
            topPanelVisible = false;
        }
        revalidateRoot();
    }

    /**
     * A new status panel is shown only once statusPanelVisible is true, and that flag starts
     * false.
     */
    public final void setStatusPanel(JComponent panel) {
        if (statusComponent != null) {
            removeFromRoot(statusComponent);
        }
        statusComponent = panel;
        updateStatusLayout();
    }

    public final boolean isStatusPanelVisible() {
        return statusPanelVisible;
    }

    public final void setStatusPanelVisible(boolean visible) {
        this.statusPanelVisible = visible;
        updateStatusLayout();
    }

    /**
     * The component is always removed first, so showing it never adds it twice and hiding it only
     * needs to skip the add.
     */
    private void updateStatusLayout() {
        if (statusComponent != null) {
            removeFromRoot(statusComponent);
        }
        if (statusComponent != null && statusPanelVisible) {
            addToRoot(statusComponent, BorderLayout.SOUTH);
        }
        revalidateRoot();
    }

    public final JComponent getComponent() {
        return rootPanel;
    }

    public final JPanel getRightPanel() {
        return rightPanel;
    }

    /**
     * Asks the split pane to lay out its two components at their preferred sizes. Both
     * resetPreferredSizes and the deferred divider placement rely on this.
     */
    public final void resetSplitToPreferredLocation() {
        verticalSplit.resetToPreferredSizes();
    }

}
