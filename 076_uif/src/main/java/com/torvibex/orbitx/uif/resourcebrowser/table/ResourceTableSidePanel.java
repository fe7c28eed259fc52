package com.torvibex.orbitx.uif.resourcebrowser.table;

import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.tablemodel.SortedTableModel;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * ResourceTableSidePanel displays the resources of the BrowserSidePanel. It
 * uses a ResourceTableModel wrapped in a SortedTableModel, and
 * ResourceCellRendererSidePanel to render cells in the table.
 * 
 */
public class ResourceTableSidePanel extends JTable implements ResourceList.Listener {

	/** The Browser Panel that runs this table */
	private BrowserSidePanel browserPanel;

	/** The underlying table model */
	private ResourceTableModel resourceModel;

	/** The top level table models */
	private SortedTableModel sortedModel;

	/** The right click pop-up menu */
	private JPopupMenu popupMenu;

	/** Cell renderer */
	private TableCellRenderer cellRenderer;

	/**
	 * Constructor
	 * 
	 * @param browserPanel
	 *            The browser panel that holds the table
	 */
	public ResourceTableSidePanel(BrowserSidePanel browserPanel) {
		// The casts below rely on this nesting: the table's model is always a SortedTableModel
		// around a ResourceTableModel.
		super(new SortedTableModel(new ResourceTableModel()));
		sortedModel = (SortedTableModel) getModel();
		resourceModel = (ResourceTableModel) sortedModel
				.getUnderlyingTableModel();
		sortedModel.setTable(this);
		this.browserPanel = browserPanel;
		cellRenderer = new ResourceCellRendererSidePanel(this);
		setDefaultRenderer(Object.class, cellRenderer);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

	/**
	 * Returns the underlying Resource table model
	 * 
	 * @return ResourceTableModel
	 */
	public ResourceTableModel getResourceTableModel() {
		return resourceModel;
	}

	/**
	 * Returns a Resource at the specified row
	 * 
	 * @param row
	 *            The row to find the resource in the table
	 * @return The resource at the specified row, or null if there is none
	 */
	public Resource getResourceAt(int row) {
		// With sorting, view rows and model rows differ, so the view row is mapped to the model
		// row first. A negative mapped index gives null.
		int r = sortedModel.getUnsortedRowIndex(row);
		if (r < 0) {
			return null;
		}
		return resourceModel.getResource(r);
	}

	/**
	 * Returns an array of selected Resources
	 * 
	 * @return The resources selected at the table
	 */
	public Resource[] getSelectedResources() {
		int[] selectedRows = getSelectedRows();
		Resource[] r = new Resource[selectedRows.length];

		for (int i = 0; i < selectedRows.length; i++) {
			// Each selected view row is mapped to its model row. The array follows selection order
			// and is empty when nothing is selected.
			int row = sortedModel.getUnsortedRowIndex(selectedRows[i]);
			r[i] = resourceModel.getResource(row);
		}
		return r;
	}

	/**
	 * Sets the popup menu for the table
	 * 
	 * @param menu
	 *            Pop-up menu
	 */
	public void setPopupMenu(JPopupMenu menu) {
		popupMenu = menu;
	}

	/**
	 * Shows the pop-up menu on a popup trigger and handles double-clicks on a
	 * resource
	 * 
	 * @param e
	 *            The mouse event
	 */
	@Override
	public void processMouseEvent(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// With no menu set, popup triggers are consumed here and never reach JTable.
			if (popupMenu == null) {
				return;
			}
			int x = e.getX();
			int y = e.getY();
			browserPanel.getResourceActions().setComponents();
			popupMenu.show(this, x, y);
		} else if (e.getID() == MouseEvent.MOUSE_CLICKED
				&& e.getClickCount() == 2) { // double-click
			//double-clicking on a resource adds it to the Workspace
			int row = rowAtPoint(e.getPoint());
			if (row < 0) {
				return;
			}
			int modelRow = sortedModel.getUnsortedRowIndex(row);
			Resource r = getResourceTableModel().getResource(modelRow);
			resourceModel.fireTableRowsUpdated(row, row);
			// A resource that does not exist only gets its row repainted. It is not added to the
			// workspace or to the recently used list.
			if (!r.isExistant()) {
				return;
			}
			boolean isInWorkspace = browserPanel.getRegistry()
					.getWorkspaceList().contains(r);
			boolean addOk = false;
			// A resource already in the workspace skips the add but is still reselected and
			// recorded as recently used. A failed add stops everything after this point.
			if (!isInWorkspace) {
				addOk = browserPanel.addToWorkspace(r);
				if (!addOk) {
					return;
				}
			}
			browserPanel.reloadTable();
			// The first call selects column 0 and clears the previous selection. The second call
			// extends the selection to column 3, so the row is reselected after the reload.
			changeSelection(row, 0, false, false);
			changeSelection(row, 3, true, true);
			boolean recentlyUsed = browserPanel.getRegistry()
					.getRecentlyUsedList().contains(r);
			if (!recentlyUsed) {
				browserPanel.getRegistry().getRecentlyUsedList().add(r);
			}
		} else {
			// Popup triggers and double-click MOUSE_CLICKED events are handled above and never
			// reach JTable's default handling.
			super.processMouseEvent(e);
		}
	}

	@Override
	public boolean canClear(ResourceList list) {
		return true;
	}

	@Override
	public boolean canAdd(ResourceList list, Resource r) {
		return true;
	}

	@Override
	public boolean canRemove(ResourceList list, Resource r) {
		return true;
	}

	@Override
	public void cleared(ResourceList list) {
	}

	@Override
	public void added(ResourceList list, Resource r) {
	}

	@Override
	public void removed(ResourceList list, Resource r) {
            try{
                // The selected row is read before reloadTable so the same index can be reselected
                // afterwards. Any failure is logged instead of being thrown into the list.
                int sr = getSelectedRow();
		browserPanel.reloadTable();
                getResourceTableModel().getResource(sr);
                changeSelection(sr, 0, false, false); 
		changeSelection(sr, 3, true, true);
            }catch(Exception e){
                Message.printError("ResourceTableSidePanel", e, "Error while removing resource");
            }
	}

	@Override
	public void changed(ResourceList list, Resource r) {
		getResourceTableModel().changed(list, r);
	}
}
