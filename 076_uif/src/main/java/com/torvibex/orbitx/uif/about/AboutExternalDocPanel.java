/*
 * Reads a text file through TrackedFileReader, joins its lines and shows the result as read-only
 * HTML in a transparent editor pane that fills the panel.
 */
package com.torvibex.orbitx.uif.about;

import com.torvibex.tool.io.TrackedFileReader;
import com.torvibex.tool.message.Message;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.html.HTMLEditorKit;

public class AboutExternalDocPanel extends JPanel {

	private final String componentName = "AboutExternalDocPanel";
	private JEditorPane editorPane = new JEditorPane();

	public AboutExternalDocPanel(String fileName) throws IOException {
		/* Graphical part */
		setLayout(new BorderLayout());
		add(editorPane, BorderLayout.CENTER);

		try {
			TrackedFileReader fileReader = new TrackedFileReader(fileName);
			BufferedReader br = new BufferedReader(fileReader);
			String strLine;
			StringBuffer sbTextLines = new StringBuffer();

			// readLine strips line endings and nothing is appended between lines, so the last word
			// of one line runs into the first word of the next.
			while ((strLine = br.readLine()) != null) {
				sbTextLines.append(strLine);
			}

			setOpaque(false);
			editorPane.setEditorKit(new HTMLEditorKit());
			editorPane.setEditable(false);
			editorPane.setOpaque(false);
			editorPane.setText("<html>" + sbTextLines.toString() + "</html>");

		} catch (FileNotFoundException e) {
			// Only a missing file is caught here: the error is logged and the pane stays empty.
			// The transparency settings above are skipped, so the panel stays opaque. Any other
			// IOException leaves the constructor.
			Message.printError(componentName, e, "Error while retrieving external file.");
		}

	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(200, 200);
	}
}
