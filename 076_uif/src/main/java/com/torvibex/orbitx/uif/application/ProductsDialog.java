/*
 * Builds a modal dialog that lists up to eight entries defined only by numbered language settings.
 * Each entry shows a bold title, an optional HTML description and an optional underlined link. The
 * caller's check box sits at the top right. The dialog registers itself as mouse listener on each
 * link label, and pressing one opens the label text as a document. Closing the window only hides
 * it, so show can be called again.
 */
package com.torvibex.orbitx.uif.application;

import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Only mousePressed does any work; the other listener methods are empty.
 */
public final class ProductsDialog implements MouseListener {
	private JComponent contentPanel;
	private JDialog dialog;

	public ProductsDialog(String title, JCheckBox checkBoxShowAgain) {
		buildDialog(title, checkBoxShowAgain);
	}

	private void buildDialog(String title, JCheckBox checkBoxShowAgain) {
		contentPanel = OrbitComponents.createPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		JLabel label = OrbitComponents.createH3Label(Settings.getLanguage("uif.products.dialog.name", "Getting Started"));

		JPanel panelName = OrbitComponents.createPanel(new FlowLayout());
		panelName.add(label);

		final int PRODUCT_COUNT = 8;

		JPanel productsPanel = OrbitComponents.createPanel(new VerticalLayout());

		for (int i = 0; i < PRODUCT_COUNT; i++) {
			// Setting keys are numbered from 1, so i = 0 reads the keys ending in "title1",
			// "text1" and "url1".
			int index = i + 1;

			String name;
			JComponent component;

			// An entry without a title is skipped entirely, even when its description or url keys
			// are set.
			if ((name = Settings.getLanguage("uif.products.dialog.description.title" + index, null)) != null) {
				String description = Settings.getLanguage("uif.products.dialog.description.text" + index, null);
				String url = Settings.getLanguage("uif.products.dialog.description.url" + index, null);

				JPanel panel = OrbitComponents.createPanel(new VerticalLayout());

				// Always true here, since the branch is entered only with a non-null name.
				if (name != null) {
					JLabel labelName = OrbitComponents.createLabel(name);
					labelName.setFont(labelName.getFont().deriveFont(Font.BOLD));

					panel.add(labelName, VerticalLayout.place(5));
				}

				if (description != null) {
					// JLabel renders HTML, so line breaks must become tags; "a\nb" is shown as
					// "<html>a<br/>b</html>".
					description = description.replace("\n", "<br/>");
					JLabel labelDescription = OrbitComponents.createLabel("<html>" + description + "</html>");

					panel.add(labelDescription, VerticalLayout.place(5));
				}

				if (url != null) {
					JLabel labelUrl;
					labelUrl = OrbitComponents.createUnderlinedLabel(url, false);
					// The link is the only label given this listener, so mousePressed receives
					// only URL labels.
					labelUrl.addMouseListener(this);

					panel.add(labelUrl, VerticalLayout.place(3));
				}

				component = panel;
			} else {
				component = null;
			}

			if (component != null) {
				productsPanel.add(component, VerticalLayout.place(15));
			}
		}

		JScrollPane scrollPane = OrbitComponents.createScrollPane(productsPanel, 20, 30);

		JPanel panelButton = OrbitComponents.createPanel(new HorizontalLayout());
		// The caller's check box is added as is; this class never reads its state.
		panelButton.add(checkBoxShowAgain, HorizontalLayout.place(0));

		JPanel topPanel;

		(topPanel = OrbitComponents.createPanel(new BorderLayout())).setBorder(new EmptyBorder(0, 0, 10, 0));
		topPanel.add(panelName, BorderLayout.WEST);
		topPanel.add(panelButton, BorderLayout.EAST);

		contentPanel.add(topPanel, BorderLayout.NORTH);
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		// The dialog is modal and parented to the license desktop component, but it is centered on
		// the default frame below.
		dialog = MessageDialog.createDialog(LicenseManager.getDesktopContext().getLicenseParentComponent(), title,
				true,
				contentPanel);
		// With DO_NOTHING_ON_CLOSE, the window listener hides the dialog instead of disposing it,
		// so the same instance can be shown again.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setPreferredSize(new Dimension(500, 500));
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				dialog.setVisible(false);
			}
		});
		dialog.pack();

		Components.centerOn(MessageDialog.getDefaultFrame(), dialog);
	}

	public final void show() {
		try {
			// Since the dialog is modal, this blocks until it is hidden. Exceptions are logged and
			// not rethrown.
			dialog.setVisible(true);
		} catch (Exception t) {
			Message.printError("ProductsDialog", t, "Error show products dialog.");
		}
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
	}

	@Override
	public final void mouseEntered(MouseEvent event) {
	}

	@Override
	public final void mouseExited(MouseEvent event) {
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		Object source;

		if ((source = event.getSource()) instanceof JLabel) {
			JLabel label = (JLabel) source;

			// The label text is the raw url setting, passed unchanged to openDocument.
			Document.openDocument(label.getText());
		}
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
	}

}
