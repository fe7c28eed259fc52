/*
 * Shows one document file. show reads the file as an image and, when that works, builds a
 * scrollable non-modal dialog once and reuses it on later calls. Otherwise it passes the file to
 * the system's open action and keeps no dialog. hide and isVisible act only on that dialog.
 */
package com.torvibex.app.ext.orbit.publics;

import com.torvibex.tool.message.Message;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * A view of one document of a module: an image is shown in a window of its own, any other file
 * is handed to the program the system opens it with.
 */
public final class DocumentView {

	private final String title;

	private final byte fileType;

	private final File file;

	private final String groupName;

	private JDialog dialog;

	DocumentView(String title, byte fileType, File file, String groupName) {
		this.title = title;
		this.fileType = fileType;
		this.file = file;
		this.groupName = groupName;
	}

	public String getTitle() {
		return title;
	}

	public byte getFileType() {
		return fileType;
	}

	public File getFile() {
		return file;
	}

	public String getGroupName() {
		return groupName;
	}

	public void show() throws Exception {
		if (dialog == null) {
			BufferedImage image = ImageIO.read(file);
			// ImageIO.read gives null for a file no installed reader understands; such a file is
			// opened by the system again on every show, and isVisible stays false.
			if (image == null) {
				if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
					Message.printWarning("DocumentView", "Cannot open '" + file + "': no system program");
					return;
				}
				Desktop.getDesktop().open(file);
				return;
			}
			dialog = new JDialog((Frame) null, title, false);
			JScrollPane pane = new JScrollPane(new JLabel(new ImageIcon(image)));
			// This leaves 20 pixels around the image, capped at 1000 by 800: a 600 by 900 image
			// gives a 620 by 800 pane that scrolls vertically.
			pane.setPreferredSize(new Dimension(Math.min(image.getWidth() + 20, 1000), Math.min(image.getHeight() + 20, 800)));
			dialog.getContentPane().add(pane);
			dialog.pack();
			dialog.setLocationRelativeTo(null);
		}
		dialog.setVisible(true);
	}

	public void hide() {
		if (dialog != null) {
			dialog.setVisible(false);
		}
	}

	public boolean isVisible() {
		return dialog != null && dialog.isVisible();
	}
}
