package com.torvibex.orbitx.uif.resourcebrowser.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The cell renderer used to show whether a given resource exists or not. A resource
 * that does not exist is shown grayed.
 */
public class ResourceCellRenderer extends DefaultTableCellRenderer {

    private ResourceTable table;

    /**
     * Creates a new ResourceCellRenderer
     *
     * @param table the table associated to this cell renderer
     */
    public ResourceCellRenderer(ResourceTable table) {
        this.table = table;
    }


    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object o, boolean b, boolean b1, int row, int i1) {
        // The superclass returns one shared component for every cell, so the enabled state is set
        // on each call. Otherwise a grayed state would carry over to the next cell. row is a view
        // index, and getResourceAt maps it through the sort.
        Component c = super.getTableCellRendererComponent(jTable, o, b, b1, row, i1);
        // Shows the resource as grayed if the resource does not exist
        c.setEnabled(table.getResourceAt(row).isExistant());
        return c;
    }
}
