package com.torvibex.orbitx.uif.resourcebrowser.table;

import com.torvibex.orbitx.uif.resourcebrowser.browser.Browser;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.tablemodel.SortedTableModel;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * <p/>
 * It is a special JTable giving the possibility to handle resources ({@link Resource}).
 * This table sorts and filters the resources, if needed.
 * <p/>
 * It shows a popup menu on the resources and adds double-clicked resources to the workspace.
 */
public final class ResourceTable extends JTable implements ResourceList.Listener {

    // Reference to the browser
    private Browser browser;

    //Stores the resources set
    private ResourceTableModel tableModel;
    /**
     * Field initialisers run after super(...) returns, so getModel() here already yields the
     * SortedTableModel passed to the constructor. The constructor body reads tableModel through
     * it.
     */
    private SortedTableModel sortedModel = (SortedTableModel) getModel();

    //The popup menu, if null nothing will be shown
    private JPopupMenu popupMenu;

    // Stores the model row index of the last selected resource
    private int lastModelRow;

    private TableCellRenderer cellRenderer;

    /**
     * Creates a new table
     */
    public ResourceTable(Browser browser) {
        super(new SortedTableModel(new ResourceTableModel()));
        this.tableModel = (ResourceTableModel) sortedModel.getUnderlyingTableModel();
        sortedModel.setTable(this);

        this.browser = browser;

        cellRenderer = new ResourceCellRenderer(this);
        // Registered for Object.class, so every column whose class resolves to Object is drawn
        // through it, and rows of missing resources are grayed.
        setDefaultRenderer(Object.class, cellRenderer);
    }

    /**
     * Returns the table model of the table.
     *
     * @return the table model of the table
     */
    public final ResourceTableModel getResourceTableModel() {
        return tableModel;
    }

    /**
     * Gets the current selected resource. If no resource is
     * selected then null is returned
     *
     * @return the current selected resource
     */
    public final Resource getSelectedResource() {
        int selectedRow = getSelectedRow();
        if (selectedRow < 0) {
            return null;
        }

        // getSelectedRow is a view index and is mapped to the model row. That model row is also
        // stored in lastModelRow for removed().
        lastModelRow = sortedModel.getUnsortedRowIndex(selectedRow);
        if (lastModelRow < 0) {
            return null;
        }

        return tableModel.getResource(lastModelRow);
    }

    /**
     * Returns the resource in the table at the given row index.
     *
     * @param rowIndex the row index.
     * @return the resource in the table at the given row index.
     */
    public final Resource getResourceAt(int rowIndex) {
        rowIndex = sortedModel.getUnsortedRowIndex(rowIndex);
        if (rowIndex < 0) {
            return null;
        } else {
            return tableModel.getResource(rowIndex);
        }
    }

    /**
     * Gets the selected resources. It is not null.
     * The table can handle multiple selection.
     *
     * @return the selected resources
     */
    public final Resource[] getSelectedResources() {
        // An empty selection yields an empty array and leaves lastModelRow unchanged. Otherwise
        // lastModelRow becomes the model row of the first selected entry.
        int[] rows = getSelectedRows();

        Resource[] resources = new Resource[rows.length];

        for (int i = 0; i < rows.length; i++) {
            int modelRow = sortedModel.getUnsortedRowIndex(rows[i]);
            resources[i] = tableModel.getResource(modelRow);

            if (i == 0) {
                lastModelRow = modelRow;
            }
        }

        return resources;
    }

    /**
     * Sets the popup menu shown on the table.
     *
     * @param popupMenu the popup menu
     */
    public final void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    /**
     * Shows the popup menu on a popup trigger and handles double clicks on a resource;
     * other events are processed as usual.
     */
    @Override
    public final void processMouseEvent(MouseEvent e) {
        // This is checked on every event type and before the double-click branch. With no popup
        // menu the trigger is dropped and not passed to super.
        if (e.isPopupTrigger()) {
            if (popupMenu == null) {
                return;
            }

            int x = e.getX();
            int y = e.getY();

            int row = rowAtPoint(e.getPoint());
            lastModelRow = sortedModel.getUnsortedRowIndex(row);

            // the selection
            changeSelection(row, 0, false, false);
            // The first call selects the row's first cell. The second applies the anchor's state
            // up to column 3, so the whole row is highlighted before the popup shows.
            changeSelection(row, 3, true, true);
            Resource selectedResource = getSelectedResource();
            browser.setSelectedResource(selectedResource);

            // shows the popup menu
            popupMenu.show(this, x, y);

            return;
        }

        // Double clicks are handled here and never reach super.processMouseEvent.
        if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2) {
            int row = rowAtPoint(e.getPoint());
            if (row < 0) {
                return;
            }
            lastModelRow = sortedModel.getUnsortedRowIndex(row);

            Resource resource = getResourceTableModel().getResource(lastModelRow);
            // The clicked row is repainted before the existence check, so even the row of a
            // missing resource is refreshed.
            tableModel.fireTableRowsUpdated(row, row);

            // do nothing if there is no resource or it does not exist
            if (resource == null || !resource.isExistant()) {
                return;
            }

            // add the resource to the workspace if it is not there yet
            if (!browser.getWorkspace().getResourceList().contains(resource)) {
                browser.addToWorkspace(resource);
            }

            // The reload rebuilds the rows, so the clicked row is selected again afterwards.
            browser.reloadTable();
            changeSelection(row, 0, false, false);
            changeSelection(row, 3, true, true);
            browser.setSelectedResource(resource);

            // add the resource to the recently used resources if it is not there yet
            if (!browser.getRecentlyUsed().getResourceList().contains(resource)) {
                browser.getRecentlyUsed().getResourceList().add(resource);
            }


            return;
        }

        super.processMouseEvent(e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canClear(ResourceList list) {
        // The table never vetoes changes to a list.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canAdd(ResourceList list, Resource r) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canRemove(ResourceList list, Resource r) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cleared(ResourceList list) {
        // nothing to do here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void added(ResourceList list, Resource r) {
        // nothing to do here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void removed(ResourceList list, Resource r) {
        try {
            // retrieves the last model row index and restore the selection
            int index = lastModelRow;
            browser.reloadTable();

            Resource resource = getResourceTableModel().getResource(index);
            int row = sortedModel.getSortedRowIndex(index);
            if (row < 0) {
                row = index;
            }
            changeSelection(row, 0, false, false);
            changeSelection(row, 3, true, true);
            browser.setSelectedResource(resource);
        } catch (Exception ex) {
            Message.printError("ResourceTable", ex, "Error while removing resource");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void changed(ResourceList list, Resource r) {
        getResourceTableModel().changed(list, r);
    }


}
