/*
 * Shows a ProductLicenseTableModel in a single-selection JTable inside a scroll pane. It sets
 * widths, renderers and an editor for the column ids it knows. Both selection events and model
 * events are forwarded to a single listener as licenseSelectionChanged. Other methods answer
 * queries through the model: the selected product, all products, the marked products and each
 * product's request type. setFirstProduct and clearSelection drive the selection from outside.
 */
package com.torvibex.toolx.license.ui.activation;

import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.engine.ProductStoreEntry;
import com.torvibex.toolx.license.ui.I_LicenseDisplay;
import com.torvibex.toolx.license.ui.I_LicenseDisplayListener;
import com.torvibex.toolx.license.ui.ProductLicenseCheckBoxRenderer;
import com.torvibex.toolx.license.ui.ProductLicenseIndicatorRenderer;
import com.torvibex.toolx.license.ui.ProductLicenseLicExpiryIndicatorRenderer;
import com.torvibex.toolx.license.ui.ProductLicenseMtnExpiryIndicatorRenderer;
import com.torvibex.toolx.license.ui.ProductLicenseTableModel;
import com.torvibex.toolx.license.ui.ProductRequestTypeCheckBoxEditor;
import com.torvibex.toolx.license.ui.ProductRequestTypeCheckBoxRenderer;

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

public class ProductLicenseTableActivation implements I_LicenseDisplay, ListSelectionListener, TableModelListener {



    private JTable table;
    private ProductLicenseTableModel tableModel;
    private JScrollPane scrollPane;
    /**
     * Holds a single listener; setListener replaces it rather than adding another one.
     */
    private I_LicenseDisplayListener listener;

    public ProductLicenseTableActivation(I_LicenseDisplayListener listener, LicenseRequest licenseRequest) {

        // These ids choose which columns the model shows. Ids 10 and 50 are configured below but
        // are not in this list, and each block only runs when getColumnIndex returns 0 or more.
        int[] columnIds = new int[]{20, 30, 60, 40, 90, 80};

        this.tableModel = new ProductLicenseTableModel(licenseRequest, columnIds);

        table = OrbitComponents.createTable(tableModel);

        // Reordering is disabled because the blocks below pass a model column index straight to
        // getColumnModel().getColumn, which takes a view index. The two only match while columns
        // stay in model order.
        table.getTableHeader().setReorderingAllowed(false);

        // Registered before any selection exists. Every model event then reaches the listener
        // through tableChanged.
        tableModel.addTableModelListener(this);

        table.getSelectionModel().addListSelectionListener(this);

        // With single selection, getSelectedRow identifies the only selected product.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        scrollPane = OrbitComponents.createScrollPane(table);

        int index1 = tableModel.getColumnIndex(20);
        if (index1 >= 0) {
            table.getColumnModel().getColumn(index1).setPreferredWidth(180);
        }

        int index5 = tableModel.getColumnIndex(60);
        if (index5 >= 0) {
            table.getColumnModel().getColumn(index5).setPreferredWidth(40);
        }

        int index4 = tableModel.getColumnIndex(40);
        if (index4 >= 0) {
            table.getColumnModel().getColumn(index4).setCellRenderer(new ProductLicenseLicExpiryIndicatorRenderer());
            table.getColumnModel().getColumn(index4).setPreferredWidth(80);
        }

        int index2 = tableModel.getColumnIndex(30);
        if (index2 >= 0) {
            table.getColumnModel().getColumn(index2).setPreferredWidth(40);
        }

        int index0 = tableModel.getColumnIndex(10);
        if (index0 >= 0) {
            table.getColumnModel().getColumn(index0).setCellRenderer(new ProductRequestTypeCheckBoxRenderer());
            table.getColumnModel().getColumn(index0).setCellEditor(new ProductRequestTypeCheckBoxEditor());
            table.getColumnModel().getColumn(index0).setPreferredWidth(40);
        }

        int index6 = tableModel.getColumnIndex(80);
        if (index6 >= 0) {
            table.getColumnModel().getColumn(index6).setCellRenderer(new ProductLicenseIndicatorRenderer());
            table.getColumnModel().getColumn(index6).setPreferredWidth(60);
        }

        int index3 = tableModel.getColumnIndex(50);
        if (index3 >= 0) {
            table.getColumnModel().getColumn(index3).setCellRenderer(new ProductLicenseCheckBoxRenderer());
            table.getColumnModel().getColumn(index3).setPreferredWidth(40);
        }

        int index7 = tableModel.getColumnIndex(90);
        if (index7 >= 0) {
            table.getColumnModel().getColumn(index7).setCellRenderer(new ProductLicenseMtnExpiryIndicatorRenderer());
            table.getColumnModel().getColumn(index7).setPreferredWidth(60);
        }

        setListener(listener);
    }

    public void setListener(I_LicenseDisplayListener listener) {
        this.listener = listener;
    }

    public ProductStoreEntry getSelectedProduct() {
        // Returns null when nothing is selected, so the listener must accept a null product.
        if (table.getSelectedRow() == -1) {
            return null;
        } else {
            // The view row is passed straight to the model, so this relies on the view and model
            // rows being in the same order.
            return tableModel.getProductByIndex(table.getSelectedRow());
        }
    }

    public License getLicense(String licenseId) {
        return tableModel.getLicense(licenseId);
    }

    /**
     * Does nothing on an empty table. Otherwise selecting row 0 fires valueChanged with adjusting
     * false, which notifies the listener.
     */
    public void setFirstProduct() {
        if (tableModel.getRowCount() == 0) {
            return;
        }

        table.getSelectionModel().setSelectionInterval(0, 0);
    }

    public void setLicenseChanged(ProductStoreEntry product) {
        this.tableModel.setLicenseChanged(product);
    }

    /**
     * Clearing while the selection is marked as adjusting means the events fired during the clear
     * are ignored by valueChanged. Setting adjusting back to false then sends one final
     * non-adjusting event if the selection actually changed, so the listener runs once.
     */
    public void clearSelection() {
        table.getSelectionModel().setValueIsAdjusting(true);

        table.clearSelection();

        table.getSelectionModel().setValueIsAdjusting(false);
    }
    
    public JTable getTable() {
        return table;
    }
    
    public JComponent getComponent() {
        return this.scrollPane;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events, for example during a mouse drag or inside clearSelection, so
        // the listener only sees settled selections.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // the selected row has changed
        if (listener != null) {
            listener.licenseSelectionChanged(this);
        }
    }

    /**
     * Returns a new list, so callers can change it without affecting the model's own product list.
     */
    public List<ProductStoreEntry> getAllProducts() {
        List<ProductStoreEntry> products = new ArrayList<ProductStoreEntry>();

        products.addAll(tableModel.getProducts());

        return products;
    }

    /**
     * Keeps the model's order and returns an empty list when the model has no products.
     */
    public List<ProductStoreEntry> getMarkedProducts() {
        List<ProductStoreEntry> products = new ArrayList<ProductStoreEntry>();

        if (tableModel.getProducts() != null) {
            for (ProductStoreEntry product : tableModel.getProducts()) {
                if (tableModel.isProductSelected(product)) {
                    products.add(product);
                }
            }
        }

        return products;
    }

    public String getMarkedLicenseType(ProductStoreEntry product) {
        return tableModel.getProductRequestType(product);
    }

    /**
     * Any model change, such as a cell edit or a license update, is reported with the same
     * callback as a selection change, so the panel rebuilds its view for the current row.
     */
    public void tableChanged(TableModelEvent e) {
        if (listener != null) {
            listener.licenseSelectionChanged(this);
        }
    }

}
