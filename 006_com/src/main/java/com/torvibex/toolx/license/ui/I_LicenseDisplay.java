/*
 * Declares what license views provide: the selected product, a way to clear the selection and to
 * redraw a product whose license changed, and the products marked for a request together with the
 * request type marked for each.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.toolx.license.engine.ProductStoreEntry;

import java.util.List;

/**
 * A view of the licensable products in which one product can be selected and several can be
 * marked for a license request.
 */
public interface I_LicenseDisplay {

	/**
	 * Return the selected product, or null when none is selected.
	 */
	ProductStoreEntry getSelectedProduct();

	/**
	 * The license of the given product has changed; its row is shown again.
	 */
	void setLicenseChanged(ProductStoreEntry product);

	/**
	 * Leaves the display with no selected product.
	 */
	void clearSelection();

	/**
	 * Return the products marked for a license request, in display order.
	 */
	List<ProductStoreEntry> getMarkedProducts();

	/**
	 * Return the license request type (see LicenseRequestType) marked for the given product.
	 */
	String getMarkedLicenseType(ProductStoreEntry product);

}
