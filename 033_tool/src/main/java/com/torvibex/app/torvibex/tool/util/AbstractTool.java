package com.torvibex.app.torvibex.tool.util;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * An abstract tool - it relays on {@link ToolAction} to provides the basic
 * functionalities.
 *
 * An abstract tool:
 *
 * - has a name - belongs to some categories - has a main panel composed of: +
 * title panel (using tool name) + control panel (using tool ToolAction) + panel
 * (all added sub-panels)
 *
 */
public abstract class AbstractTool implements I_Tool, ToolAction.Listener {

    /**
     * Tool name
     */
    private String name;
    /**
     * Tool categories
     */
    private Object[] category;
    /**
     * Main component
     */
    private JPanel component, panels;
    /**
     * Tool manager
     */
    protected I_ToolManager manager;
    /**
     * Tool action
     */
    private ToolAction goAction;
    /**
     * Panel indent
     */
    private int panelIndent = 9;

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(Object[] category) {
        this.category = category;
    }

    public ToolAction getGoAction() {
        return goAction;
    }

    /**
     * Sub-panels are stacked vertically in one container, created on first use. Each
     * sub-panel gets a titled wrapper and a left indent of panelIndent (9) pixels. Nothing here
     * removes a panel once it has been added.
     */
    public void addPanel(String literal, JPanel panel) {

        if (panels == null) {
            panels = OrbitComponents.createPanel(new VerticalLayout());
        }

        JPanel tp = OrbitComponents.createPanel(new BorderLayout());
        tp.add(panel, BorderLayout.CENTER);
        panel.setBorder(new EmptyBorder(0, panelIndent, 0, 0));
        tp.setBorder(OrbitComponents.createTitledBorder(literal));
        panels.add(tp, VerticalLayout.place(2, true));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object[] getCategory() {
        return category;
    }

    @Override
    public JComponent getComponent() {

        // The component is built once and cached. goAction stays null until this first runs, so
        // getGoAction() returns null before the component has been requested.
        if (component == null) {

            AbstractTool t = this;

            t.component = OrbitComponents.createPanel(new BorderLayout());

            component.add(new TitlePanel(name), BorderLayout.NORTH);

            ProcessControlPanel c = new ProcessControlPanel();
            goAction = c.getGoAction();
            // This tool is registered as a listener on the control panel's go action, which exists
            // only after this build.
            goAction.addListener(this);
            c.setBorder(OrbitComponents.createTitledBorder("Control"));
            component.add(c, BorderLayout.SOUTH);

            if (panels == null) {
                panels = OrbitComponents.createPanel(new VerticalLayout());
            }
            component.add(panels, BorderLayout.CENTER);

        }

        return component;

    }

    @Override
    public void setManager(I_ToolManager manager) {
        this.manager = manager;
    }

}
