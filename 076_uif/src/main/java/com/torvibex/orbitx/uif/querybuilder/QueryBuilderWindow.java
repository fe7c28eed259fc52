/*
 * Wraps a QueryBuilder's component in an owned child window and packs it. The window's default
 * button is the panel's run button, so pressing Enter runs the query. The constructor builds
 * everything, and showWindow is what makes it visible.
 */
package com.torvibex.orbitx.uif.querybuilder;

import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinder;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.border.EmptyBorder;

/**
 * The QueryBuilder window.
 *
 */
public class QueryBuilderWindow {

    private Window window;

    private QueryBuilder queryBuilder;

    private JComponent component;

    /**
     * Build the window holding the query builder component.
     *
     * @param a_owner
     * @param a_orbitClient
     * @param a_objectFinder
     */
    public QueryBuilderWindow(Window a_owner, I_OrbitClient a_orbitClient,
                ObjectFinder a_objectFinder) {
        queryBuilder= new QueryBuilder(a_orbitClient, a_objectFinder);
        component= queryBuilder.getComponent();
        ChildWindow childWindow= new ChildWindow(a_owner,
                Settings.getLanguage("uif.querybuilder.dialog.title",
                        "Query Builder"));
        childWindow.getContentPane().setLayout(new BorderLayout());
        childWindow.getContentPane().add(component, BorderLayout.CENTER);
        window= childWindow.getWindow();
        window.pack();
        // Both casts assume the component is a QueryBuilderPanel and the child window is a
        // JDialog; otherwise a ClassCastException is thrown here.
        JButton button= ((QueryBuilderPanel) component).getRunButton();
        ((JDialog) childWindow.getWindow()).getRootPane().setDefaultButton(
                button);
        // The border is added after the first pack, so the 5-pixel margins only count toward the
        // size once showWindow packs again.
        component.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Get the query builder.
     *
     * @return
     */
    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    /**
     * Get the window.
     *
     * @return
     */
    public Window getWindow() {
        return window;
    }

    /**
     * Resize and show the window.
     */
    public void showWindow() {
        // Packing again picks up size changes made since construction, such as the border and any
        // conditions added.
        window.pack();
        window.setVisible(true);
    }
}
