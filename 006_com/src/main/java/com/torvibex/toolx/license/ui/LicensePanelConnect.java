package com.torvibex.toolx.license.ui;

import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.engine.ProductStoreEntry;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Special license panel that only shows whether a valid entitlement was found.
 */
public class LicensePanelConnect implements I_LicenseDisplayListener, I_LicenseEditorListener {

    /** Window that will own temporary dialogs. */
    private Window ownerWindow;

    /** Message label. */
    private JLabel messageLabel;

    /** The visual component of this panel. */
    private JPanel component;

    /**
     * Create a new panel.
     * 
     * @param ownerWindow
     *            The owning window.
     * @param licenseContext
     *            The license request whose validity is shown.
     */
    public LicensePanelConnect(Window ownerWindow, LicenseRequest licenseContext) throws Exception {

        this.ownerWindow = ownerWindow;

        // Create a text label that indicates what is going on.
        this.messageLabel = new JLabel("");
        // The message is chosen once, from the request's validity at construction. Later changes
        // in validity do not update the label.
        if (licenseContext.isValid() == true) {
        	this.messageLabel.setText(Settings.getLanguage("license.editor.connect.ok",
        	        "A valid entitlement has been found to run this product."));
        } else {
        	this.messageLabel.setText(Settings.getLanguage("license.editor.connect.shutdown",
        	        "A valid entitlement is required to run this product. No entitlement could be found, so the product will be shut down."));
        }
        
        // Assemble all the component together.
        this.component = new JPanel(new VerticalLayout());
        this.component.add(this.messageLabel, VerticalLayout.place(15, true, false));

    }

    /**
     * A different license has been selected in the displayer.
     * 
     * @param display
     *            The display that was changed.
     */
    @Override
    public void licenseSelectionChanged(I_LicenseDisplay display) {
        // This panel has no table or editor, so a selection change has nothing to update.
        return;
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
        // Product changes are ignored too, which keeps the shown message fixed at what the
        // constructor chose.
        return;
    }

}
