/*
 * Builds the license activation panel: a product table on top, an inspector under it, and three
 * notice panels for license expiry, updates and maintenance. The table reports both selection and
 * model changes to licenseSelectionChanged, which hands the selected product to the editor panel
 * and asks it which notice panels to show. The editor reports edits back through productChanged,
 * which forwards them to the table. The request button sends every product in the table through
 * LicenseRequestUtilActivation.send. All fields must be assigned before the constructor's last
 * call, because that call can already trigger the first refresh.
 */
package com.torvibex.toolx.license.ui.activation;

import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.engine.ProductStoreEntry;
import com.torvibex.toolx.license.ui.I_LicenseDisplay;
import com.torvibex.toolx.license.ui.I_LicenseDisplayListener;
import com.torvibex.toolx.license.ui.I_LicenseEditorListener;
import com.torvibex.toolx.license.ui.LicenseUIDescription;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Listens to four sources: the request action, the table's selection events, the editor's product
 * edits and clicks on the link label.
 */
public class LicensePanelActivation implements ToolAction.Listener, I_LicenseDisplayListener, I_LicenseEditorListener, MouseListener{




    /**
     * Packed after each selection refresh, so the window resizes when notice panels appear or
     * disappear.
     */
    private Window window;
    private ToolAction requestAction;
    private ProductLicenseTableActivation productTable;
    private LicenseEditorPanelActivation editorPanel;
    private JPanel rootPanel;
    private JLabel linkLabel;
    /**
     * Hidden or shown on each refresh, using the result of the editor panel's setWarningPanel.
     */
    private JPanel warningPanel;
    private JPanel updateNotificationPanel;
    private JPanel maintenanceNotificationPanel;

    public LicensePanelActivation(Window window, LicenseRequest licenseRequest) throws Exception {

        this.window = window;

        // Registers this object as the listener, and actionPerformed matches the action by
        // identity against this field.
        requestAction = ToolActionFactory.create("", "license.request.activation",
                "Request Activation", "", this);

        this.productTable = new ProductLicenseTableActivation(this, licenseRequest);

        JButton button;

        button = requestAction.createButton();
        // The button is not added to any panel here; it is handed to the editor panel together
        // with the request.
        button.setBackground(LicenseUIDescription.COLOR.darker());

        this.editorPanel = new LicenseEditorPanelActivation (this, button, licenseRequest);

        Components.setPreferredWidth(productTable.getComponent(), 800);

        JPanel overviewPanel = new JPanel(new VerticalLayout());

        overviewPanel.add(productTable.getComponent(), VerticalLayout.place(3, true, true));

        Components.setTitledBorder(overviewPanel, Settings.getLanguage("license.panel.label.overview", "Overview"));

        // Applied after the table is wrapped, which is fine because the setting lives on the
        // JTable itself rather than on the scroll pane.
        productTable.getTable().setRowHeight(30);

        JPanel linkPanel = OrbitComponents.createPanel(new BorderLayout());

        this.linkLabel = OrbitComponents.createLabel(Settings.getLanguage("license.panel.label.link", "my.vendor.example"));

        // Clicks are handled in mouseClicked, which opens the link only when this label is the
        // source.
        linkLabel.addMouseListener(this);

        linkPanel.add(linkLabel, BorderLayout.EAST);

        JPanel overviewPanel2 = new JPanel(new BorderLayout());

        overviewPanel2.add(overviewPanel, BorderLayout.CENTER);
        
        JPanel topPanel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.0F));

        topPanel.add(overviewPanel2, HorizontalLayout.place(0, true, true));

        // Fixes the height of the product overview, so extra vertical space goes to the lower
        // panels instead.
        Components.setPreferredHeight(topPanel,150);

        JPanel inspectorPanel = new JPanel(new BorderLayout());

        inspectorPanel.add(editorPanel.getComponent(), BorderLayout.CENTER);

        Components.setTitledBorder(inspectorPanel, Settings.getLanguage("license.panel.label.inspector", "Inspector"));

        JComponent warningComponent = editorPanel.getWarningComponent();

        this.warningPanel = new JPanel(new BorderLayout());

        warningPanel.add(warningComponent, BorderLayout.CENTER);

        Components.setTitledBorder(warningPanel, Settings.getLanguage("license.panel.label.warning", "License Expiry Warning"));

        JComponent updateNotificationComponent = editorPanel.getUpdateNotificationComponent();

        this.updateNotificationPanel = new JPanel(new BorderLayout());

        updateNotificationPanel.add(updateNotificationComponent, BorderLayout.CENTER);

        Components.setTitledBorder(updateNotificationPanel, Settings.getLanguage("license.panel.label.update_notification", "Update Notification"));

        JComponent maintenanceNotificationComponent = editorPanel.getMaintenanceNotificationComponent();

        this.maintenanceNotificationPanel = new JPanel(new BorderLayout());

        maintenanceNotificationPanel.add(maintenanceNotificationComponent, BorderLayout.CENTER);

        Components.setTitledBorder(maintenanceNotificationPanel, Settings.getLanguage("license.panel.label.maintenance_notification", "Maintenance Notification"));

        this.rootPanel = new JPanel(new VerticalLayout());

        // The link panel is added only when the branding equals "orbit", ignoring case. Otherwise
        // the label is still built and listened to, but it is never shown.
        if (Start.isBrandingOrbit().equalsIgnoreCase("orbit")) {
            rootPanel.add(linkPanel, VerticalLayout.place(0, true, true));
        }
        rootPanel.add(topPanel, VerticalLayout.place(0, true, true));
        rootPanel.add(inspectorPanel, VerticalLayout.place(5, true, false));
        rootPanel.add(warningPanel, VerticalLayout.place(5, true, false));
        rootPanel.add(updateNotificationPanel, VerticalLayout.place(5, true, false));
        rootPanel.add(maintenanceNotificationPanel, VerticalLayout.place(5, true, false));

        // When the table has rows, selecting row 0 fires the table's selection listener and so
        // runs licenseSelectionChanged once. If the table is empty, nothing is selected and the
        // three notice panels keep their default visibility.
        productTable.setFirstProduct();
    }

    /**
     * Also runs on every table model event, not only on selection changes. When no row is
     * selected, the product passed to the editor is null.
     */
    public void licenseSelectionChanged(I_LicenseDisplay source) {

        ProductStoreEntry product = source.getSelectedProduct();

        editorPanel.setProduct(product);

        boolean showWarning = this.editorPanel.setWarningPanel(this.productTable);

        warningPanel.setVisible(showWarning);

        boolean showNotification = this.editorPanel.setUpdateNotificationPanel(this.productTable);

        updateNotificationPanel.setVisible(showNotification);

        boolean showMtnNotification = this.editorPanel.setMaintenanceNotificationPanel(this.productTable);

        maintenanceNotificationPanel.setVisible(showMtnNotification);

        // Re-lays out the window, because the three setVisible calls above may have changed how
        // much height the content needs.
        window.pack();
    }

    public JComponent getComponent() {
        return rootPanel;
    }

    /**
     * Collects the marked rows in table order and returns them as a License array. The result is
     * empty when nothing is marked.
     */
    public License[] getMarkedLicenses() {
        List<Object> licenses = new ArrayList<Object>();

        licenses.addAll(productTable.getMarkedProducts());

        return licenses.toArray(new License[0]);
    }

    /**
     * Called for edits made in the editor panel, so the table model can update the product's row.
     */
    public void productChanged(ProductStoreEntry product) {
        productTable.setLicenseChanged(product);
    }

    public void actionPerformed(ToolAction action) {
        if (action == requestAction) {
            // Sends every product in the table, not just the marked ones.
            List<ProductStoreEntry> productList = productTable.getAllProducts();

            LicenseRequestUtilActivation.send(productList);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == linkLabel) {
            Document.openDocument(Settings.getLanguage("license.panel.label.my_link", "http://my.vendor.example"));
        }
    }

    /**
     * The remaining MouseListener methods must exist to satisfy the interface, and they are left
     * empty because only clicks matter here.
     */
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }


}
