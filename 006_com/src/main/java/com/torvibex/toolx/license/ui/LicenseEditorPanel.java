/*
 * Edits one product's license as a string bound to the network adapters. setProduct fills the
 * name, the license field and the status from the product's current license, or clears and
 * disables everything for null. Apply adds the network adapter type to the text and checks the
 * result with LicenseUIDescription. Only if that check passes does it set the configuration on the
 * product's license, notify the listener and show the product again with its new status.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Components;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout2;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.engine.LicenseTypes;
import com.torvibex.toolx.license.engine.ProductStoreEntry;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Inspector of LicensePanel: shows the license string of the selected product and applies a
 * license string the user pastes, as a license bound to the network adapters. It is the
 * counterpart of activation.LicenseEditorPanelActivation, which applies an activation key.
 */
public class LicenseEditorPanel implements ToolAction.Listener {

	private ToolAction applyAction;
	private I_LicenseEditorListener listener;
	/**
	 * The product shown, or null when the panel is empty and disabled.
	 */
	private ProductStoreEntry product;
	private JPanel mainPanel;
	private JLabel productNameLabel;
	private JTextField licenseField;
	private JLabel statusLabel;

	public LicenseEditorPanel(I_LicenseEditorListener listener) {
		this.listener = listener;
		// The panel listens to its own action; actionPerformed checks which action fired.
		this.applyAction = ToolActionFactory.create("", "license.detail.apply", "Apply", "", this);

		this.productNameLabel = OrbitComponents.createLabel();
		this.statusLabel = OrbitComponents.createLabel();
		this.licenseField = OrbitComponents.createTextField();
		Components.setPreferredWidth(this.licenseField, 300);

		JPanel licensePanel = OrbitComponents.createPanel(new HorizontalLayout());
		licensePanel.add(this.licenseField, HorizontalLayout.place(0));
		licensePanel.add(this.applyAction.createButton(), HorizontalLayout.place(10));

		// The table has two columns, labels on the left and values on the right, so components
		// must be added in pairs.
		this.mainPanel = OrbitComponents.createPanel(new TableLayout2(2, new Insets(0, 0, 0, 0), 5, 5));
		this.mainPanel.add(new JLabel(Settings.getLanguage("license.editor.label.product_name", "Product Name") + " : "));
		this.mainPanel.add(this.productNameLabel);
		this.mainPanel.add(new JLabel(Settings.getLanguage("license.editor.label.license", "License") + " : "));
		this.mainPanel.add(licensePanel);
		// The empty label fills the left cell, so the status appears under the license field.
		this.mainPanel.add(new JLabel(""));
		this.mainPanel.add(this.statusLabel);

		// The panel starts empty and disabled until a product is set.
		setProduct(null);
	}

	public JComponent getComponent() {
		return this.mainPanel;
	}

	/**
	 * Shows the license of the product; with null the panel is cleared and disabled.
	 */
	public void setProduct(ProductStoreEntry product) {
		this.product = product;
		// Disabling the whole panel also keeps Apply from being used while no product is shown.
		Components.setEnabled(this.mainPanel, product != null);
		this.productNameLabel.setText(product == null ? "" : product.getName());
		// The field and the status are cleared first, so nothing from the previous product is left
		// when a branch returns early.
		this.licenseField.setText("");
		this.statusLabel.setText("");
		if (product == null) {
			return;
		}

		License license = LicenseManager.getLicenseForProduct(product.getProductId());
		if (license == null) {
			this.statusLabel.setText(Settings.getLanguage("license.detail.nolicense", "No license."));
			return;
		}
		// The license's configuration is shown after LicenseTypes.stripType; on Apply the field's
		// text gets the network adapter type in front of it again.
		this.licenseField.setText(LicenseTypes.stripType(license.getConfiguration()));
		// The caret is put at 0, so the start of a long license string is what shows in the field.
		this.licenseField.setCaretPosition(0);
		// isGranted returns null for a granted license, and otherwise the reason it is not
		// granted.
		LicenseFailure failure = license.isGranted();
		if (failure == null) {
			this.statusLabel.setText(Settings.getLanguage("license.detail.valid", "Valid"));
		} else {
			this.statusLabel.setText(Settings.getLanguage("license.detail.invalid", "Invalid") + " : "
			        + failure.getCodeDescription(license.getLicenseKey()));
		}
	}

	/**
	 * Applies the license string to the product's license. A string that is not a valid license
	 * of the product here is refused with a message and not applied.
	 */
	@Override
	public void actionPerformed(ToolAction action) {
		// Other actions, and clicks while no product is shown, are ignored.
		if (action != this.applyAction || this.product == null) {
			return;
		}
		// The configuration is the NETWORK_ADAPTER type name, ":" and the trimmed text. For
		// example, the text "  XYZ " becomes NETWORK_ADAPTER + ":XYZ".
		String configuration = LicenseTypes.NETWORK_ADAPTER + ":" + Strings.trim(this.licenseField.getText());
		String error = LicenseUIDescription.describeLicenseError(this.product.getProductId(), configuration);
		// On an error the dialog is shown and nothing is applied; the listener is not told either.
		if (error != null) {
			MessageDialog.showErrorDialog(this.mainPanel, error, Settings.getLanguage("license.popup.title", "License"));
			return;
		}
		try {
			LicenseManager.getLicenseForProduct(this.product.getProductId()).setConfiguration(configuration);
		} catch (Exception e) {
			Message.printError("LicenseEditorPanel", e, "Failed to apply settings to license.");
		}
		this.listener.productChanged(this.product);
		// The product is shown again to pick up the status and text of the newly set
		// configuration.
		setProduct(this.product);
	}
}
