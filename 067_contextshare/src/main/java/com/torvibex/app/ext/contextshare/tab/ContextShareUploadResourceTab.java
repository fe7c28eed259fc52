/*
 * Builds the resource tab: a header with the connection status, a search field with a shown/total
 * count and a refresh button, and below it a sortable single-selection table of ContextShare
 * resources with a right-click SAS URL menu. refreshTab loads server resources into
 * realityDataResources, and fillTable filters them by the search text into the table model and
 * shownResources in matching order. A view row is mapped through the sorted model to a model row,
 * which indexes shownResources. Selecting a row pushes its ID to the panel's sidebar, while
 * selectRow lets the panel select a row by ID.
 */
package com.torvibex.app.ext.contextshare.tab;

import com.torvibex.app.ext.contextshare.control.ContextShareUploadPanel;
import com.torvibex.app.ext.contextshare.model.RealityDataRequest;
import com.torvibex.app.ext.contextshare.model.RealityDataResource;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.clipboard.ClipboardUtil;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The tab of the ContextShareUpload panel, which contains the
 * table with ContextShare resources.
 * 
 * 
 */
public final class ContextShareUploadResourceTab implements SortedTableModel.SortListener, ActionListener, KeyListener, MouseListener {

	/**
	 * The owner panel, which provides the data request, the connection, the SAS URL lookup and the
	 * sidebar updates.
	 */
	private ContextShareUploadPanel panel;
	
	private JPanel mainComponent;
	private JTextField searchField;
	private JLabel resultLabel;
	private JPanel tablePanel;
	private JLabel displayLabel;
	private JButton connectButton;
	private JButton refreshButton;
	
	private ContextShareUploadResourceTableModel tableModel;
	private SortedTableModel sortedModel;
	private ContextShareUploadResourceCellRenderer cellRenderer;
	private JTable table;
	private JMenuItem readSasItem;
	private JMenuItem writeSasItem;
	private JPopupMenu popupMenu;
	
	/**
	 * Every loaded resource, unfiltered; the search filter selects rows from this list on each
	 * fill.
	 */
	private ArrayList<RealityDataResource> realityDataResources;
	/** Resources shown in the table, in model row order. */
	private ArrayList<RealityDataResource> shownResources = new ArrayList<RealityDataResource>();
	
	/**
	 * True only while the panel's sidebar is being updated from a table selection. During that
	 * window selectRow returns false, so a sidebar callback cannot reselect a row.
	 */
	private boolean updatingSidebar;
	
	/**
	 * Creates the tab.
	 * @param panel
	 */
	public ContextShareUploadResourceTab(ContextShareUploadPanel panel) {
		this.panel = panel;
		realityDataResources = new ArrayList<RealityDataResource>();
		
		displayLabel = OrbitComponents.createLabel("");
		
		// Labels come from Settings.getLanguage, with the English text as the fallback.
		connectButton = OrbitComponents.createButton(Settings.getLanguage("contextshare_upload.button.connect", "Connect"));
		connectButton.addActionListener(this);
		
		searchField = OrbitComponents.createSearchTextFieldBig();
		searchField.addKeyListener(this);
		resultLabel = OrbitComponents.createLabel("");
		JPanel searchPanel = OrbitComponents.createPanel(new HorizontalLayout());
		searchPanel.add(searchField, HorizontalLayout.place(0));
		searchPanel.add(resultLabel, HorizontalLayout.place(10));
		
		refreshButton = OrbitLookAndFeel.createButtonRefresh(this);
		refreshButton.setToolTipText(Settings.getLanguage("contextshare_upload.tab.button.refresh", "Refresh table with reality data from ContextShare service"));

		tablePanel = OrbitComponents.createPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		
		tableModel = new ContextShareUploadResourceTableModel();
		sortedModel = new SortedTableModel(tableModel);		
		table = OrbitComponents.createTable();
		table.setModel(sortedModel);	
		sortedModel.setTable(table);
		sortedModel.addSortListener(this);
		table.setRowHeight(18);
		// The row handlers below act only when exactly one row is selected. With cell selection
		// on, the renderer still highlights the whole row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		table.setCellSelectionEnabled(true);
		table.getTableHeader().setReorderingAllowed(false);
		
		cellRenderer = new ContextShareUploadResourceCellRenderer(sortedModel);
		table.setDefaultRenderer(Object.class, cellRenderer);
		table.addKeyListener(this);
		table.addMouseListener(this);
		
		JScrollPane scrollPane = OrbitComponents.createScrollPane(table);
		tablePanel.add(scrollPane, BorderLayout.CENTER);
	
		// These items copy a read or a write SAS URL for the selected resource. Their enabled
		// state is reset each time the popup opens.
		readSasItem = OrbitComponents.createMenuItem(Settings.getLanguage("contextshare_upload.tab.menu_item.get_read_sas_url", "Get read blob container SAS URL"));
		readSasItem.addActionListener(this);
		writeSasItem = OrbitComponents.createMenuItem(Settings.getLanguage("contextshare_upload.tab.menu_item.get_write_sas_url", "Get write blob container SAS URL"));
		writeSasItem.addActionListener(this);
		popupMenu = OrbitComponents.createPopupMenu();
		popupMenu.add(readSasItem);
		popupMenu.add(writeSasItem);
		
		JPanel leftPanel = OrbitComponents.createPanel(new HorizontalLayout());
		leftPanel.add(displayLabel, HorizontalLayout.place(0));
		leftPanel.add(connectButton, HorizontalLayout.place(5));
		
		JPanel rightPanel = OrbitComponents.createPanel(new HorizontalLayout());
		rightPanel.add(searchPanel, HorizontalLayout.place(0));
		rightPanel.add(refreshButton, HorizontalLayout.place(10));
		
		JPanel headerPanel = OrbitComponents.createPanel(new BorderLayout());
		headerPanel.add(leftPanel, BorderLayout.WEST);
		headerPanel.add(rightPanel, BorderLayout.EAST);
		
		mainComponent = OrbitComponents.createPanel(new BorderLayout());
		mainComponent.add(headerPanel, BorderLayout.NORTH);
		mainComponent.add(tablePanel, BorderLayout.CENTER);	
	}
	
	public final JPanel getMainComponent() {
		return mainComponent;
	}
	
	private void repaintTable() {
		table.revalidate();
		table.repaint();
	}

	/**
	 * Sets the display, when we are connected and when a project has been selected in the list.
	 * @param connected
	 * @param projectID
	 */
	public final void setDisplayLabel(boolean connected, String projectID) {
		// The connect button is hidden first and shown again only when not connected.
		connectButton.setVisible(false);
		if (!connected) {
			connectButton.setVisible(true);
			displayLabel.setText(Settings.getLanguage("contextshare_upload.tab.display.label1", "You are not yet connected to ContextShare."));
		} else {
			// When connected without a project, the label asks the user to pick one; otherwise it
			// shows the project ID.
			if (projectID == null) displayLabel.setText(Settings.getLanguage("contextshare_upload.tab.display.label2", "Please select a ContextShare Project to list all available Reality Data."));
			else displayLabel.setText(Settings.getLanguage("contextshare_upload.tab.display.label3", "Project") + " : " + projectID);
		}
	}
	
	/**
	 * Return all the Reality Data resources of the tab.
	 * @return
	 */
	public final ArrayList<RealityDataResource> getRealityDataResources() {
		// Returns the field itself rather than a copy, so changes made by callers appear at the
		// next fill.
		return realityDataResources;
	}

	/**
	 * Refreshes the tab.
	 */
	public final void refreshTab() {		
		try {
			Message.print("ContextShareUploadResourceTab", "Refresh the Tab");
			CursorManager.setBusyCursor();
			// The list is cleared before reloading, so a null request leaves an empty table rather
			// than stale rows.
			realityDataResources.clear();
			RealityDataRequest request = panel.getRealityDataRequest();
			if (request != null) {
				// Each server Resource becomes one RealityDataResource, kept in the order the
				// request returns them.
				Resource[] resources = request.getResources();
				Message.print("ContextShareUploadResourceTab", "Number of resources for table : " + resources.length);
				for (int i = 0; i < resources.length; i++) {
					RealityDataResource resource = new RealityDataResource(resources[i]);
					realityDataResources.add(resource);
				}
			}
			// The table is rebuilt before the column widths are set. The busy cursor is cleared on
			// both the normal path and the error path.
			fillTable();	
			setColumnWidths();	
			CursorManager.clearBusyCursor();
		} catch (Exception ex) {
			Message.printError("ContextShareUploadResourceTab", ex, "Error while refresh Tab");
			CursorManager.clearBusyCursor();
		}
	}
	
	/**
	 * Fills the table.
	 */
	private void fillTable() {
		// The model rows and shownResources are cleared and filled together, so model row i
		// matches shownResources.get(i).
		clearTableModel(tableModel);	
		shownResources.clear();
		for (int i = 0; i < realityDataResources.size(); i++) {
			RealityDataResource resource = realityDataResources.get(i);
			if (resource.search(searchField.getText())) {
				tableModel.addRow(resource.getObjects());
				shownResources.add(resource);
			}
		}
		// Shows the count of shown rows over the total; for example, 3 of 10 resources passing the
		// filter gives "3 / 10".
		String text = tableModel.getRowCount() + " / " + realityDataResources.size();
		resultLabel.setText(text);
		repaintTable();
	}
	
	private static void clearTableModel(ContextShareUploadResourceTableModel tableModel) {
		int rows = tableModel.getRowCount();
		// Rows are removed from last to first, so each index still exists at the moment it is
		// removed.
		for (int r = rows - 1; r >= 0; r--) tableModel.removeRow(r);			
	}
	
	/**
	 * Select the row in function of the resource ID.
	 * @param selectedId
	 * @return
	 */
	public final boolean selectRow(String selectedId) {	
		// Skips selection while this tab is itself updating the sidebar.
		if (updatingSidebar) return false;
		if (selectedId == null) {
			table.clearSelection();
			repaintTable();
			return false;
		}
		// Only the filtered rows are searched, so a resource hidden by the search text returns
		// false without changing the selection.
		for (int i = 0; i < shownResources.size(); i++) {
			RealityDataResource resource = shownResources.get(i);
			String id = resource.getId();
			if (id.equals(selectedId)) {
				// The model row is converted to the sorted view row before selecting and
				// scrolling.
				int sortedRow = sortedModel.getSortedRowIndex(i);
				table.setRowSelectionInterval(sortedRow, sortedRow);
				repaintTable();
				table.scrollRectToVisible(new Rectangle(table.getCellRect(sortedRow, 0, true)));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds the resource to the tab.
	 * @param theResource
	 */
	public final void addResourceToTab(Resource theResource) {
		if (theResource == null) return;
		try {
			RealityDataResource resource = new RealityDataResource(theResource);
			// The new resource is appended to the full list, and the table is rebuilt with the
			// current search text. selectRow then finds the resource only if it passes that
			// filter.
			realityDataResources.add(resource);
			// Refresh the tab
			fillTable();	
			setColumnWidths();	
			selectRow(resource.getId());
		} catch (Exception ex) {
			Message.printError("ContextShareUploadResourceTab", ex, "Error while add resource to tab");
		}			
	}
	
	/**
	 * Sets the column widths.
	 */
	private void setColumnWidths() {
		
		// Columns 2 and 3 (content type and size, following the getObjects order) are fixed at 80
		// pixels, and columns 6 and 7 (created and modified) at 120. Each is fixed by giving it
		// the same preferred, minimum and maximum width.
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.getColumnModel().getColumn(2).setMinWidth(80);
		table.getColumnModel().getColumn(2).setMaxWidth(80);
		
		table.getColumnModel().getColumn(3).setPreferredWidth(80);
		table.getColumnModel().getColumn(3).setMinWidth(80);
		table.getColumnModel().getColumn(3).setMaxWidth(80);
		
		table.getColumnModel().getColumn(6).setPreferredWidth(120);
		table.getColumnModel().getColumn(6).setMinWidth(120);
		table.getColumnModel().getColumn(6).setMaxWidth(120);
		
		table.getColumnModel().getColumn(7).setPreferredWidth(120);
		table.getColumnModel().getColumn(7).setMinWidth(120);
		table.getColumnModel().getColumn(7).setMaxWidth(120);	
	}

	@Override
	public final void afterSort(int columnIndex) {
		// The selection is cleared rather than left on a view row that may now show a different
		// resource.
		table.clearSelection();
		repaintTable();
	}

	@Override
	public final void beforeSort(int columnIndex) {}

	@Override
	public final void afterOneClickOnHeaderColumn(int columnIndex) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {	
		// Events are dispatched by comparing the source with each owned button and menu item.
		if (connectButton == e.getSource()) {
			panel.doConnect();
		} else if (refreshButton == e.getSource()) {	
			// The table is reloaded before the panel refreshes its own list of reality data
			// resources.
			refreshTab();
			panel.refreshListRealityDataResources();	
		} else if (readSasItem == e.getSource()) {
			copySasUrl(false);
		} else if (writeSasItem == e.getSource()) {
			copySasUrl(true);
		}
	}
	
	/**
	 * Show the popup menu.
	 * @param component
	 * @param x
	 * @param y
	 */
	private void showPopup(Component component, int x, int y) {
		// Each item is enabled only if a SAS URL is found for the single selected row, so every
		// opening of the menu makes two lookups through the panel.
		readSasItem.setEnabled(hasSasUrl(false));
		writeSasItem.setEnabled(hasSasUrl(true));
		popupMenu.show(component, x, y);
	}
	
	/**
	 * Select the sidebar.
	 */
	private void selectSidebar() {
		// Acts only when exactly one row is selected. The view row is mapped to its model row,
		// which indexes shownResources.
		if (table.getSelectedRowCount() != 1) return;
		int row = table.getSelectedRow();
        int r = sortedModel.getUnsortedRowIndex(row);
        RealityDataResource resource = shownResources.get(r);
		String resourceID = resource.getId();
		if (resourceID == null) return;
		// The flag is set around the panel call so that selectRow ignores requests made during it,
		// and it is reset right after the call.
		updatingSidebar = true;
		panel.setSidebarIfSelectInTab(resourceID);
		updatingSidebar = false;
	}

	/**
	 * Return true if the Azure SAS URL exists.
	 * @param write
	 * @return
	 */
	private boolean hasSasUrl(boolean write) {
		// With no single selection the URL counts as missing, which leaves both menu items
		// disabled.
		if (table.getSelectedRowCount() != 1) return false;
		int row = table.getSelectedRow();
        int r = sortedModel.getUnsortedRowIndex(row);
        RealityDataResource resource = shownResources.get(r);
		String sasUrl = panel.getSAS_URL(resource.getId(), write);
		if (sasUrl != null) return true;
		return false;
	}
	
	/**
	 * Copy the SAS URL to the clipboard.
	 * @param write
	 */
	private void copySasUrl(boolean write) {
		if (table.getSelectedRowCount() != 1) return;
		int row = table.getSelectedRow();
        int r = sortedModel.getUnsortedRowIndex(row);
        // Uses the same selection check and row mapping as selectSidebar; a null ID stops before
        // any lookup.
        RealityDataResource resource = shownResources.get(r);
		String resourceID = resource.getId();
		if (resourceID == null) return;
		
		CursorManager.setBusyCursor();
		String sasUrl = panel.getSAS_URL(resourceID, write);
		CursorManager.clearBusyCursor();
		Message.print("ContextShareUploadResourceTab", "SAS URL found = " + (sasUrl != null));
		// A found URL is copied to the clipboard; a missing one shows an error dialog with no
		// parent window.
		if (sasUrl != null) {
			ClipboardUtil.setString(sasUrl);
		} else {
			String title = Settings.getLanguage("contextshare_upload.tab.dialog.title", "Get SAS URL");
			MessageDialog.showErrorDialog(null, Settings.getLanguage("contextshare_upload.tab.dialog.message", "No Azure SAS URL was found!"), title);
		}
	}
	
	@Override
	public final void keyPressed(KeyEvent e) {
		// Filtering happens only when Enter is pressed in the search field, not while typing.
		if (e.getSource() == searchField && e.getKeyChar() == '\n') {
			fillTable();
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		// A key release on the table, for example after the arrow keys move the selection, syncs
		// the sidebar with the new row.
		if (e.getSource() == table) {
			selectSidebar();
		}
	}

	@Override
	public final void keyTyped(KeyEvent e) {}

	@Override
	public final void mouseClicked(MouseEvent e) {
		
		if (e.getSource() == table) {
            
			if (!table.isEnabled()) return;
            
			// The popup is shown on a right-click here and also on a right-button release below,
			// in both cases only while the table is enabled.
			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e.getComponent(), e.getX(), e.getY());
			}
	        
		}
		
	}

	@Override
	public final void mouseEntered(MouseEvent e) {}

	@Override
	public final void mouseExited(MouseEvent e) {}

	@Override
	public final void mousePressed(MouseEvent e) {
		
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		
		if (e.getSource() == table) {
            
			if (!table.isEnabled()) return;
            
			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e.getComponent(), e.getX(), e.getY());	
			} else if (SwingUtilities.isLeftMouseButton(e)) {
				// A left-button release syncs the sidebar after the click has changed the
				// selection.
				selectSidebar();
			}
	        
		}
		
	}
	
}
