/*
 * A static-only helper: editCRS builds a panel around a CRSFilter, adds a combo box of the
 * desktop's recent CRSs when there are any, and shows it in an OK/Cancel option dialog. Picking a
 * recent code only moves the filter to it; the result is read from the filter once OK is pressed.
 */
package com.torvibex.orbitx.uif.crschooser;

import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog to choose a CRS: by country or datum and projection, or among the CRSs chosen before
 * on the desktop.
 */
public final class CRSChooser {

	private CRSChooser() {
	}

	/**
	 * Lets the user choose a CRS, starting from the given one. Returns the chosen CRS code, null
	 * for "no projection", or the given CRS when the dialog is cancelled. A chosen CRS is kept in
	 * the desktop's list of recent CRSs.
	 */
	public static String editCRS(UIFDesktop desktop, Component parent, String crs) {
		final CRSFilter filter = new CRSFilter(false);
		// The filter starts on the given CRS, so OK without changes returns whatever the filter
		// then holds for it.
		filter.select(crs);

		JPanel panel = OrbitComponents.createPanel(new VerticalLayout());
		CRSItemsManager recent = desktop == null ? null : desktop.getCRSItemsManager();
		if (recent != null && !recent.getAll().isEmpty()) {
			ArrayList<String> codes = recent.getAll();
			final JComboBox<String> recentBox = OrbitComponents.createComboBox(codes.toArray(new String[0]));
			// Cleared before the listener is added, so the combo starts blank and does not replace
			// the given CRS in the filter.
			recentBox.setSelectedItem(null);
			recentBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (recentBox.getSelectedItem() != null) {
						filter.select((String) recentBox.getSelectedItem());
					}
				}
			});
			panel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.crschooser.recent", "Recently used")), VerticalLayout.place(0, true, false));
			panel.add(recentBox, VerticalLayout.place(3, true, false));
		}
		panel.add(filter.getComponent(), VerticalLayout.place(6, true, false));

		int answer = JOptionPane.showConfirmDialog(parent, panel,
				Settings.getLanguage("uif.crschooser.title", "Choose a Coordinate Reference System"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Cancel and closing the window both land here and return the input unchanged.
		if (answer != JOptionPane.OK_OPTION) {
			return crs;
		}
		String chosen = filter.getSelected();
		// Codes already listed and null, the no-projection choice, are not added to the recent
		// list.
		if (chosen != null && recent != null && !recent.getAll().contains(chosen)) {
			recent.add(chosen);
		}
		return chosen;
	}
}
