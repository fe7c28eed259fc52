/*
 * Shows the Java version and operating system name at the top, a sorted table of runtime
 * properties in a titled scroll pane in the middle, and an open-logfile link at the bottom right.
 * The link works only when the system.logall setting is on. Otherwise the label is disabled and
 * carries a tooltip explaining how to enable logging.
 */
package com.torvibex.orbitx.uif.about;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class RuntimePropertiesPanel extends JPanel {

	private JTable table;
	private SortedTableModel tableModel;

	public RuntimePropertiesPanel() {
		JPanel infoPanel = OrbitComponents.createPanel(new VerticalLayout(2, 0.0f));
		infoPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
				"uif.about.runtimeproperties.info.jre", "Java Runtime")
				+ " : " + System.getProperty("java.version")));
		infoPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
				"uif.about.runtimeproperties.info.os", "Operating System")
				+ " : " + System.getProperty("os.name")));
		final JLabel openLogLabel = OrbitComponents.createLabel(Settings
				.getLanguage("uif.about.runtimeproperties.info.openlogfile",
						"Open logfile"));
		boolean logAll = Numbers.getBoolean(Settings.get("system.logall"), true);
		if (logAll) {
			// Blue text marks the label as a link; the listener below supplies the hover and press
			// behavior.
			openLogLabel.setForeground(Color.blue);
			// link-like label: underlined on hover, opens the log file on press
			openLogLabel.addMouseListener(new MouseListener() {
				// The label's text is read once here, so both HTML forms are built from the text
				// at registration, and any later change to the label text is overwritten on the
				// next hover.
				private String text = openLogLabel.getText();
				private String underlinedText = "<html><u>" + text + "</u></html>";
				private String plainText = "<html>" + text + "</html>";

				@Override
				public void mouseClicked(MouseEvent e) {
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					// The hand cursor is set on the whole panel, not the label, and mouseExited
					// restores the default cursor.
					RuntimePropertiesPanel.this.setCursor(Cursor
							.getPredefinedCursor(Cursor.HAND_CURSOR));
					openLogLabel.setText(underlinedText);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					RuntimePropertiesPanel.this.setCursor(Cursor
							.getDefaultCursor());
					openLogLabel.setText(plainText);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					// The log opens on mouse press rather than on click, and nothing happens when
					// no log file name is known.
					String logfileFileName = Start.getLogFileName();
					if (logfileFileName != null) {
						Document.openDocument(logfileFileName);
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
				}
			});
		} else {
			openLogLabel.setEnabled(false);
			// File.separator makes the path in the tooltip match the platform: a backslash between
			// config and the file name on Windows, a slash elsewhere.
			openLogLabel
					.setToolTipText("Logging is disabled. To enable logging set the 'system.logall' property to true in the config"
							+ File.separator + "torvibex.ini file.");
		}

		JPanel footerPanel = OrbitComponents.createPanel(new BorderLayout());
		footerPanel.setBorder(new EmptyBorder(2, 0, 0, 0));
		// EAST places the link at the right end of the footer.
		footerPanel.add(openLogLabel, BorderLayout.EAST);

		tableModel = new SortedTableModel(new RuntimePropertiesTableModel());
		// The rows are sorted by the first column.
		tableModel.sortByColumn(0);

		table = OrbitComponents.createTable();
		table.setModel(tableModel);
		tableModel.setTable(table);
		table.doLayout();

		JScrollPane scrollPane = OrbitComponents.createScrollPane(table);
		scrollPane
				.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage(
						"uif.about.runtimeproperties.info.torvibex", "Application Runtime Properties")));

		/* Graphical part */
		setOpaque(false);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(infoPanel, BorderLayout.NORTH);
		add(footerPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(8, 8, 8, 8));

	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(200, 200);
	}

}
