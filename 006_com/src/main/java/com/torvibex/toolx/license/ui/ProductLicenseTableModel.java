/*
 * Lists every product from ProductStore as a table row and keeps, per product id, the request type
 * marked for it, starting at NO_REQUEST. Columns are picked by type constants, and each cell
 * method maps the column position through the columns array before switching on the type. Licenses
 * are read through a Cache that takes this model as its factory, and setLicenseChanged empties
 * that cache so the next read fetches fresh data. Only the request column can be edited.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.cache.Cache;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.engine.ProductStore;
import com.torvibex.toolx.license.engine.ProductStoreEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the stored products with their license information
 * and the request type marked for each of them.
 */
public class ProductLicenseTableModel 
extends AbstractTableModel
implements Cache.Factory<String, License> {

	/**
	 * These are column type identifiers, not positions; getColumnIndex turns one into its index in
	 * the active columns array.
	 */
	public final static int COLUMN_REQUEST_TYPE = 10;
	public final static int COLUMN_NAME = 20;
	public final static int COLUMN_VERSION = 30;
	public final static int COLUMN_LICENSE_LIFESPAN = 40; //< License expiry indicator
	public final static int COLUMN_LICENSE_BIND_ONLINE = 50; // True or false
	public final static int COLUMN_LICENSE_TYPE = 60;
	public final static int COLUMN_LICENSE_INFO = 70;
	public final static int COLUMN_LICENSE_INDICATOR = 80;
	public final static int COLUMN_LICENSE_MAINTENANCE = 90; //< Indicator shows license maintenance information
	/**
	 * The default columns
	 */
	public static int[] DEFAULT_COLUMNS = new int[] {
		COLUMN_NAME,
		COLUMN_VERSION,
		COLUMN_LICENSE_TYPE,
		COLUMN_LICENSE_LIFESPAN,
		COLUMN_LICENSE_INDICATOR,
		COLUMN_REQUEST_TYPE
	};
	
	private List<ProductStoreEntry> products;

	/**
	 * Column types in display order: table column i shows type columns[i].
	 */
	private int[] columns;
	
	/**
	 * Keyed by product id, so entries that share an id also share one mark.
	 */
	private Map<String, String> requestTypes;
	private Cache<String, License> licenseCache;
	private LicenseRequest request;
	
	public ProductLicenseTableModel (LicenseRequest request) {
		this (request, null);
	}
	
	public ProductLicenseTableModel (LicenseRequest request, int[] columns) {
		super ();
		this.request = request;
		// The model is its own cache factory, so a license missing from the cache is obtained
		// through createValue.
		this.licenseCache = new Cache<String, License> (this, 50);
		requestTypes = new HashMap<String, String> ();
		this.columns = columns != null ? columns : DEFAULT_COLUMNS;
		loadProducts (ProductStore.getEntries ());
	}
	
	public List<ProductStoreEntry> getProducts () {
		return products;
	}
	
	private void loadProducts (ProductStoreEntry[] entries) {
		// Reloading resets every mark, and each loaded product gets NO_REQUEST, so renderers and
		// editors never see a null request type for a loaded row.
		requestTypes.clear ();
		products = new ArrayList<ProductStoreEntry> ();
		products.addAll (Arrays.asList (entries));
		
		// If request is not null we find the matching product and
		// place this on top of the list.
		//
		ProductStoreEntry match = null;
		// The loop does not stop at the first match, so if several entries share the requested id,
		// the last one moves to the top. For entries A, B, C with a request for C, the rows become
		// C, A, B.
		for (ProductStoreEntry p : products) {
			if (request != null) {
				if (p.getProductId ().equals (request.getLicense ().getProductId ())) {
					match = p;
				}
			}
			requestTypes.put (p.getProductId (), LicenseRequestType.NO_REQUEST);
		}
		if (match != null) {
			products.remove (match);
			products.add (0, match);
		}
		fireTableDataChanged ();
	}

	public void setLicenseChanged (ProductStoreEntry product) {
		// The whole cache is dropped, but only this product's row is repainted. indexOf compares
		// with equals, and a product not in the list fires no event.
		licenseCache.clear ();
		int row;
		if ((row = products.indexOf (product)) != -1) {
			fireTableRowsUpdated (row, row);
		}
	}
	
	/**
	 * Returns the product associated with the row index
	 * 
	 * @param row 0..n-1 index
	 * @return The product in the requested row index
	 */
	public ProductStoreEntry getProductByIndex (int row) {
		if (products == null) {
			return null;
		}
		// Valid rows run from 0 to size-1; with 3 products, row 3 or row -1 throws.
		if (row < 0 || row > products.size () - 1) {
			throw new RuntimeException ("Invalid row index " + row + " of " + products.size () + ".");
		}
		return products.get (row);
	}
	
	/**
	 * Computes a column index against a column type
	 * 
	 * @param columnType E.g. COLUMN_REQUEST_TYPE
	 * @return -1 if the column doesn't exist otherwise 0..n-1 
	 */
	public int getColumnIndex (int columnType) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] == columnType) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns whether a request type other than no request is marked
	 * for the product.
	 * 
	 * @param product The product to check
	 * @return true if a request is marked for the product
	 */
	public boolean isProductSelected (ProductStoreEntry product) {
		// A product id that is not in the map counts as unmarked.
		String key = product.getProductId ();
		if (!requestTypes.containsKey (key)) {
			return false;
		}
		if (requestTypes.get (key) != LicenseRequestType.NO_REQUEST) {
			return true;
		}
		return false;
	}
	
	public String getProductRequestType (ProductStoreEntry product) {
		String key = product.getProductId ();
		// Returns null when the product id was never loaded.
		return requestTypes.get (key);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columns.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		if (products == null) {
			return 0;
		}
		return products.size ();
	}
	
	public License getLicense (String productId) {
		// Any failure in the cache or in the license lookup is swallowed and treated as no
		// license.
		try {
			return licenseCache.get (productId);
		} catch (Exception e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (products == null) {
			return null;
		}
		
		// The license, its key and its online flag are all worked out on every call, whatever the
		// column. Each one stays null if its lookup fails.
		ProductStoreEntry product = products.get (rowIndex);
		
		// Retrieve the license
		//
		License license = getLicense (product.getProductId ());
		LicenseKey key = null;
		if (license != null) {
			try {
				key = license.getLicenseKey ();
			} catch (Exception e) {
				Message.print ("LicenseTableModel", "Error retrieving license key.");
			}
		}
		
		// Fetch the license type
		//
		Boolean bindOnline = null;
		try {
			if (license != null) {
				bindOnline = license.getType ().isOnline ();
			}
		} catch (Exception e) {
			Message.printError ("LicenseTableModel", e, "Error while retrieving license bind type."); 
		}
		
		switch (columns[columnIndex]) {
		case COLUMN_REQUEST_TYPE: {
			return requestTypes.get (product.getProductId ());
		}
		case COLUMN_NAME: {
			return product.getName ();
		}
		case COLUMN_VERSION: {
				return LicenseUIDescription.describeLicenseVersion (key, product);
		}
		case COLUMN_LICENSE_LIFESPAN: {
			return LicenseUIDescription.getLicenseLicExpiryIndicator (license);
		}
		case COLUMN_LICENSE_MAINTENANCE : {
			return LicenseUIDescription.getLicenseMtnExpiryIndicator (license);
		}
		case COLUMN_LICENSE_BIND_ONLINE : {
			// A missing license, or a failed type lookup, shows as not online.
			return bindOnline == null ? false : bindOnline;
		}
		case COLUMN_LICENSE_TYPE : {
			// Without a key, for example when the license or its key could not be read, the type
			// column shows the localized no-license text.
			if (key != null) {
				return LicenseUIDescription.describeLicenseType (key);
			}
			return Settings.getLanguage ("license.type.installer", "No License");
		}
		case COLUMN_LICENSE_INFO : {
			return null;
		}
		case COLUMN_LICENSE_INDICATOR : {
			return LicenseUIDescription.getLicenseIndicator (license);
		}
		}

		// Reached for column types that have no case above.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (products == null) {
			return false;
		}
		
		// Only the request column is editable; every other type, known or not, is read-only.
		switch (columns[columnIndex]) {
		case COLUMN_REQUEST_TYPE : {
			return true;
		}
		default : {
			return false;
		}
		}		
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (products == null) {
			return;
		}
		
		ProductStoreEntry product = products.get (rowIndex);

		switch (columns[columnIndex]) {
		case COLUMN_REQUEST_TYPE: {
			String key = product.getProductId ();
			// The value arrives from the column editor as a request type string. The cell event
			// reaches the table listeners, and ProductLicenseTable forwards it as a selection
			// change.
			requestTypes.put (key, (String)aValue);
			fireTableCellUpdated (rowIndex, columnIndex);
		}
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int columnIndex) {
		switch (columns[columnIndex]) {
		case COLUMN_REQUEST_TYPE : {
			return Settings.getLanguage ("license.table.select.column", "Request");
		}
		case COLUMN_NAME : {
			return Settings.getLanguage ("license.table.productname.column", "Product");
		}
		case COLUMN_VERSION : {
			return Settings.getLanguage ("license.table.productversion.column", "Version");			
		}
		case COLUMN_LICENSE_LIFESPAN : {
			return Settings.getLanguage ("license.table.lifespan.column", "Lic. Expiry");
		}
		case COLUMN_LICENSE_MAINTENANCE : {
			return Settings.getLanguage ("license.table.maintenance.column", "Mnt. Expiry");
		}
		case COLUMN_LICENSE_BIND_ONLINE : {
			return Settings.getLanguage ("license.table.bindonline.column", "Online");
		}
		case COLUMN_LICENSE_TYPE : {
			return Settings.getLanguage ("license.table.type.column", "Type");
		}
		case COLUMN_LICENSE_INFO : {
			return Settings.getLanguage ("license.table.info.column", "Info");
		}
		case COLUMN_LICENSE_INDICATOR : {
			return Settings.getLanguage ("license.table.status.column", "Status");
		}
		}
		// Returns null for a column type that has no name case.
		return null;
	}

	@Override
	public void closeItem(String id, License license) {}

	@Override
	public License createValue(String productId) throws Exception {
		// Only ids of loaded products are looked up in LicenseManager; any other id yields null.
		for (ProductStoreEntry p : products) {
			if (p.getProductId ().equals (productId)) {
				return LicenseManager.getLicenseForProduct (p.getProductId ());
			}
		}
		return null;
	}
	
}
