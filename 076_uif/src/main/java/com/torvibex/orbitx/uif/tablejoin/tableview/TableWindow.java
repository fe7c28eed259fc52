/*
 * Wraps a viewer's panel in a resizable ChildWindow whose title comes from the language settings,
 * packs it and centers it on the parent's window. It also changes its cursor when CursorManager
 * asks for a busy state. The caller shows the window through getWindow.
 */
package com.torvibex.orbitx.uif.tablejoin.tableview;

import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.Components;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;

/**
 * Window to show the content of a table.
 *
 */
public final class TableWindow implements CursorManager.I_CursorSetter {

    private TableViewer tableViewer;
    private ChildWindow childWindow;

    public TableWindow( Component parent, TableViewer tab ) {
        this.tableViewer = tab;        
        String language = Settings.getLanguage("tableviewer.window.title", "Table Viewer");

        // Window building
        childWindow = new ChildWindow(Components.getParentWindow(parent), language);         
        childWindow.getContentPane().setLayout(new java.awt.BorderLayout());
        // The viewer's panel must already be built, since getComponent() is read only here.
        childWindow.getContentPane().add(tableViewer.getComponent(), BorderLayout.CENTER);
        childWindow.setResizable(true);
        
        CursorManager.addCursorSetter(this);
        // Packing after the panel is added lets the window take the panel's preferred size of 400
        // by 300.
        childWindow.getWindow().pack();
        Components.centerOn(Components.getParentWindow(parent), childWindow.getWindow());
    }

    /**
     * The same window for a TableViewerOld, whose getComponent() must also return its finished
     * panel. getTableViewer then returns null.
     */
    public TableWindow( Component parent, TableViewerOld tab ) {
        String language = Settings.getLanguage("tableviewer.window.title", "Table Viewer");

        childWindow = new ChildWindow(Components.getParentWindow(parent), language);
        childWindow.getContentPane().setLayout(new java.awt.BorderLayout());
        childWindow.getContentPane().add(tab.getComponent(), BorderLayout.CENTER);
        childWindow.setResizable(true);

        CursorManager.addCursorSetter(this);
        childWindow.getWindow().pack();
        Components.centerOn(Components.getParentWindow(parent), childWindow.getWindow());
    }

    /**
     * Returns null when the window was built from a TableViewerOld, since that constructor never
     * sets this field.
     */
    public final TableViewer getTableViewer() {
        return tableViewer;
    }

    public final ChildWindow getWindow() {
        return childWindow;
    }
    

    @Override
    public final void setBusyCursor() {
        // Makes a new wait cursor on each call; clearBusyCursor restores the default cursor.
        childWindow.getWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    @Override
    public final void clearBusyCursor() {
        childWindow.getWindow().setCursor(Cursor.getDefaultCursor());
    }
}
