/*
 * Puts a ProductLicenseTableModel into a single-selection JTable inside a scroll pane, and serves
 * it through I_LicenseDisplay. Row selection changes and every model change, such as marking a
 * request type or refreshing a license, reach the one listener as licenseSelectionChanged. The
 * listener then reads state back through getSelectedProduct, getMarkedProducts and
 * getMarkedLicenseType. getComponent returns the scroll pane that holds the table.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.engine.ProductStoreEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Displays a license table in a scroll pane and reports selection and
 * model changes to its listener.
 */
public class ProductLicenseTable implements I_LicenseDisplay,
ListSelectionListener,
TableModelListener {

	private JTable table;
	private ProductLicenseTableModel tableModel;
	private JScrollPane scrollPane;
	
	/**
	 * Null until setListener is called; while it is null, both event handlers do nothing.
	 */
	private I_LicenseDisplayListener listener;
	
	
	public ProductLicenseTable (I_LicenseDisplayListener listener, LicenseRequest request) {
		super ();
		
		final LicenseRequest r = request;
		final ProductLicenseTable self = this;
		
		// The model loads its products in its own constructor, before this object registers as a
		// listener, so that first data event reaches no one here.
		tableModel = new ProductLicenseTableModel (r);
		table = OrbitComponents.createTable (tableModel);
		table.getTableHeader ().setReorderingAllowed (false);
		tableModel.addTableModelListener (self);
		table.getSelectionModel ().addListSelectionListener (self);
		table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		scrollPane = OrbitComponents.createScrollPane (table);

		// Set UI preferences
		//
		int colIdx;
		if ((colIdx = tableModel.getColumnIndex (ProductLicenseTableModel.COLUMN_NAME)) >= 0) {
			table.getColumnModel ().getColumn (colIdx).setPreferredWidth (200);
		}
		if ((colIdx = tableModel.getColumnIndex (ProductLicenseTableModel.COLUMN_LICENSE_TYPE)) >= 0) {
			table.getColumnModel ().getColumn (colIdx).setPreferredWidth (40);
		}
		if ((colIdx = tableModel.getColumnIndex (ProductLicenseTableModel.COLUMN_LICENSE_LIFESPAN)) >= 0) {
			table.getColumnModel ().getColumn (colIdx).setCellRenderer (new ProductLicenseLicExpiryIndicatorRenderer ());
			table.getColumnModel ().getColumn (colIdx).setPreferredWidth (80);
		}
		if ((colIdx = tableModel.getColumnIndex (ProductLicenseTableModel.COLUMN_VERSION)) >= 0) {
			table.getColumnModel ().getColumn (colIdx).setPreferredWidth (40);
		}
		// The request column gets a check box renderer and editor; it is the only column the model
		// allows editing.
		if ((colIdx = tableModel.getColumnIndex (ProductLicenseTableModel.COLUMN_REQUEST_TYPE)) >= 0) {
			table.getColumnModel ().getColumn (colIdx).setCellRenderer (new ProductRequestTypeCheckBoxRenderer ());
			table.getColumnModel ().getColumn (colIdx).setCellEditor (new ProductRequestTypeCheckBoxEditor ());
			table.getColumnModel ().getColumn (colIdx).setPreferredWidth (40);
		}
		if ((colIdx = tableModel.getColumnIndex (ProductLicenseTableModel.COLUMN_LICENSE_INDICATOR)) >= 0) {
			table.getColumnModel ().getColumn (colIdx).setCellRenderer (new ProductLicenseIndicatorRenderer ());
			table.getColumnModel ().getColumn (colIdx).setPreferredWidth (60);
		}
		if ((colIdx = tableModel.getColumnIndex (ProductLicenseTableModel.COLUMN_LICENSE_BIND_ONLINE)) >= 0) {
			table.getColumnModel ().getColumn (colIdx).setCellRenderer (new ProductLicenseCheckBoxRenderer ());
			table.getColumnModel ().getColumn (colIdx).setPreferredWidth (40);			
		}
		
		setListener (listener);
	}
	
	public void setListener (I_LicenseDisplayListener listener) {
		this.listener = listener;
	}
	
	@Override
	public ProductStoreEntry getSelectedProduct() {
		// No selection gives null; otherwise the selected view row is passed straight to the model
		// as its row index.
		if (table.getSelectedRow () == -1) {
			return null;
		}
		
		return tableModel.getProductByIndex (table.getSelectedRow ());
	}

	@Override
	public void setLicenseChanged(ProductStoreEntry product) {
		tableModel.setLicenseChanged (product);
	}

	@Override
	public void clearSelection() {
		// Marking the change as adjusting makes valueChanged skip the intermediate event. The
		// listener hears of the cleared selection only when adjusting is switched off again.
		table.getSelectionModel ().setValueIsAdjusting (true);
		table.clearSelection ();
		table.getSelectionModel ().setValueIsAdjusting (false);
	}
	
	public JTable getTable () {
		return table;
	}

	public JComponent getComponent() {
		return scrollPane;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Selection changes still in progress are ignored; only the settled selection is reported.
		if (e.getValueIsAdjusting ()) {
			return;
		}
		
		if (listener != null) {
			listener.licenseSelectionChanged (this);
		}
	}

	@Override
	public List<ProductStoreEntry> getMarkedProducts() {
		// Collects the products, in table row order, whose request type is anything but no
		// request. The result is an empty list, not null, when nothing is marked.
		List<ProductStoreEntry> result = new ArrayList<ProductStoreEntry> ();
		
		if (tableModel.getProducts () != null) {
			for (ProductStoreEntry p : tableModel.getProducts ()) {
				if (tableModel.isProductSelected (p)) {
					result.add (p);
				}
			}
		}
		
		return result;
	}
	
	@Override
	public String getMarkedLicenseType (ProductStoreEntry product) {
		return tableModel.getProductRequestType (product);
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// Runs for every model event, including edits to the request column and row refreshes from
		// setLicenseChanged.
		if (listener != null) {
			listener.licenseSelectionChanged (this);
		}		
	} 

}
