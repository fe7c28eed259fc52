package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.engine.ProductStoreEntry;
import com.torvibex.toolx.license.util.LicenseRequestUtil;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel that shows an overview table of the licensable products, a button to
 * request licenses and an inspector for the selected product.
 */
public class LicensePanel implements ToolAction.Listener, I_LicenseDisplayListener, I_LicenseEditorListener {

    /** Window that will own temporary dialogs. */
    private Window ownerWindow;

    /** The visual component of this panel. */
    private JPanel component;

    /** Action to request a license for the marked products. */
    private ToolAction requestAction;

    /** Table of products that can be licensed. */
    private ProductLicenseTable productTable;

    /** Editor panel. */
    private LicenseEditorPanel editorPanel;

    /**
     * Create a new panel.
     * 
     * @param ownerWindow
     *            The owning window.
     * @param licenseContext
     *            The license context.
     */
    public LicensePanel(Window ownerWindow, LicenseRequest licenseContext) throws Exception {

        this.ownerWindow = ownerWindow;
        // This panel is the action's listener, so a click on the request button arrives in
        // actionPerformed below.
        this.requestAction = ToolActionFactory.create("", "license.requset",
                "Request License", "", this);

        // The table and the editor both report back to this panel, which passes selection and
        // product changes from one to the other.
        this.productTable = new ProductLicenseTable(this, licenseContext);
        this.editorPanel = new LicenseEditorPanel(this);

        Components.setPreferredWidth(this.productTable.getComponent(), 800);

        // Create the control panel.
        JPanel controllerPanel = OrbitComponents.createPanel(new VerticalLayout(0, 1.0F));
        JButton requestButton = this.requestAction.createButton();
        requestButton.setBackground(LicenseUIDescription.COLOR.darker());
        controllerPanel.add(requestButton);

        // Create the overview panel.
        JPanel overviewPanel = new JPanel(new VerticalLayout());
        overviewPanel.add(controllerPanel, VerticalLayout.place(0, true, true));
        overviewPanel.add(this.productTable.getComponent(), VerticalLayout.place(3, true, true));
        String overviewLabel = Settings.getLanguage("license.panel.label.overview", "Overview");
        Components.setTitledBorder(overviewPanel, overviewLabel);

        // The uniform height is set first because, on a JTable, it resets any per-row heights. Row
        // 0 therefore gets its taller height afterwards.
        this.productTable.getTable().setRowHeight(30);
        this.productTable.getTable().setRowHeight(0, 40);

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(overviewPanel, BorderLayout.CENTER);

        // Create the inspector panel.
        JPanel inspectorPanel = new JPanel(new BorderLayout());
        inspectorPanel.add(this.editorPanel.getComponent());
        String inspectorLabel = Settings.getLanguage("license.panel.label.inspector", "Inspector");
        Components.setTitledBorder(inspectorPanel, inspectorLabel);

        // Assemble everything.
        JPanel mainPanel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.0F));
        mainPanel.add(tablePanel, HorizontalLayout.place(0, true, true));
        Components.setPreferredHeight(mainPanel, 350);

        this.component = new JPanel(new VerticalLayout());
        this.component.add(mainPanel, VerticalLayout.place(0, true, true));
        this.component.add(inspectorPanel, VerticalLayout.place(5, true, false));

    }

    /**
     * A different license has been selected in the displayer.
     * 
     * @param display
     *            The display that was changed.
     */
    @Override
    public void licenseSelectionChanged(I_LicenseDisplay display) {

        // The editor follows the table: each selection change replaces the product it shows with
        // the one the display reports.
        this.editorPanel.setProduct(display.getSelectedProduct());

    }

    /**
     * Return the visual component.
     * 
     * @return The component.
     */
    public JComponent getComponent() {
        return this.component;
    }

    /**
     * Return the list of marked licenses.
     * 
     * @return An array of marked licenses.
     */
    public License[] getMarkedLicenses() {

        // Create a list of available licenses.
        List<License> toList = new ArrayList<License>();
        // The marked entries are copied into a fresh list, so the returned array does not share
        // the table's list. With no marks it is empty.
        List markList = this.productTable.getMarkedProducts();
        toList.addAll(markList);

        // Convert into a primitive array.
        return toList.toArray(new License[0]);

    }

    /**
     * A productchange has been performed.
     * 
     * @param entry
     *            The product entry that has changed.
     */
    @Override
    public void productChanged(ProductStoreEntry entry) {

        // Update the table display.
        this.productTable.setLicenseChanged(entry);

    }

    /**
     * A particular event has occured for this action.
     * 
     * @param action
     *            The action that was invoked.
     */
    public void actionPerformed(ToolAction action) {

        // Only the request action is handled here. Any other action passed in is ignored.
        if (action == this.requestAction) {

            // Find which components have been flagged for request.
            int flaggedCount = this.productTable.getMarkedProducts().size();
            // With nothing flagged, no request is sent. The user is told how to flag products
            // instead.
            if (flaggedCount > 0) {

                List selectedProducts = new ArrayList();
                List selectedTypes = new ArrayList();

                List markedProducts = this.productTable.getMarkedProducts();
                // Types are added in the same order as the products, so entry i of the type list
                // belongs to product i when both lists are sent.
                List markedRequestsTypes = new ArrayList(markedProducts.size());

                // Iterate through the marked products and add their type.
                Iterator iter = markedProducts.iterator();

                while (iter.hasNext()) {

                    ProductStoreEntry entry = (ProductStoreEntry) iter.next();
                    String type = this.productTable.getMarkedLicenseType(entry);

                    Message.print("LicensePanel", "License : " + entry.getName() + " --> Trial");

                    markedRequestsTypes.add(type);

                }

                selectedProducts.addAll(markedProducts);
                selectedTypes.addAll(markedRequestsTypes);

                // Send them to the server.
                try {
                    // A failed send is shown to the user and logged. The exception does not leave
                    // this method, so the panel stays usable for another try.
                    LicenseRequestUtil.send(selectedProducts, selectedTypes);
                } catch (Exception e) {
                    MessageDialog.showErrorDialog("An error occurred when sending license-request to website.");
                    Message.printError("LicensePanel", e, "Error sending license-request to website.");
                }

            } else {

                // Nothing is flagged, let the user know.
                String text1 = "Before you can request a license you must first flag at least one product.";
                String text2 = "You can do so by clicking in the 'Flag for Request' column.";
                // The language setting can replace the whole two-line text. The built-in text is
                // used only when no setting exists.
                String message = Settings.getLanguage("license.need-flagged-products.message", text1 + "\n" + text2);
                MessageDialog.showInfoDialog(message);

            }

        }

    }

}
