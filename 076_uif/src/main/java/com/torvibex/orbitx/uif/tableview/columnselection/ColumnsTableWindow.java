package com.torvibex.orbitx.uif.tableview.columnselection;

import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.Components;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;

/**
 * Selection Table Viewer window.
 *
 */
public final class ColumnsTableWindow implements CursorManager.I_CursorSetter {

    /** Viewer. */
    private ColumnsTableViewer tableViewer;

    /** Viewer window. */
    private ChildWindow window;

    /**
     * Creates a new ColumnsTableWindow with the given table viewer.
     *
     * @param parentComponent Window parent component.
     * @param tableViewer Table viewer to use.
     */
    public ColumnsTableWindow(Component parentComponent,
            ColumnsTableViewer tableViewer) {
        // The viewer's panel must already exist, since getComponent is called just below.
        this.tableViewer = tableViewer;
        String title = Settings.getLanguage(
                "tableviewer.window.title", "Table Viewer");
        window = new ChildWindow(Components.getParentWindow(parentComponent), title);
        window.getContentPane().setLayout(new BorderLayout());
        window.getContentPane().add(this.tableViewer.getComponent(),
                BorderLayout.CENTER);
        window.setResizable(true);
        // Registering here lets busy and default cursor requests through CursorManager reach this
        // window.
        CursorManager.addCursorSetter(ColumnsTableWindow.this);
        // Packing first gives the window its size, which centerOn needs to place it over the
        // parent window.
        window.getWindow().pack();
        Components.centerOn(Components.getParentWindow(parentComponent),
                window.getWindow());
    }

    /**
     * Gets table viewer.
     *
     * @return the table viewer.
     */
    public final ColumnsTableViewer getTableViewer() {
        return tableViewer;
    }

    /**
     * Gets window.
     *
     * @return the window.
     */
    public final ChildWindow getWindow() {
        return window;
    }

    /**
     * Sets a busy cursor.
     */
    public final void setBusyCursor() {
        window.getWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Sets a default cursor.
     */
    public final void clearBusyCursor() {
        // Resets to the default cursor whether or not a busy cursor was set.
        window.getWindow().setCursor(Cursor.getDefaultCursor());
    }
}
