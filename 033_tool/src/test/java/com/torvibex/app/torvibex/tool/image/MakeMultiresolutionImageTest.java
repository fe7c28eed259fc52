/*
 * Writes a blank 16 by 16 PNG and its OID file into a temporary directory, fills the
 * MakeMultiresolutionImage window by finding its controls in component order, and runs makeOMI. It
 * then checks that the .omi file exists and that the OID file is still there.
 */
package com.torvibex.app.torvibex.tool.image;

import com.torvibex.app.orbit.oid.OIDMaker;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The multiresolution image of the image tools, made from an image that already has its OID
 * database beside it: the OID is used and kept, since this run did not create it.
 */
class MakeMultiresolutionImageTest {

	@TempDir
	static File directory;

	@Test
	void keepsAnOidDatabaseItDidNotCreate() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		File image = new File(directory, "photo.png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", image);
		File oid = new File(directory, "photo.oid");
		// The OID exists before the tool runs, which is the case under test.
		OIDMaker.make(image.getPath(), oid.getPath());

		MakeMultiresolutionImage tool = new MakeMultiresolutionImage();
		List<Component> all = components(tool.getWindowComponent());
		((JRadioButton) all.stream().filter(c -> c instanceof JRadioButton).toList().get(2)).setSelected(true);
		List<Component> fields = all.stream().filter(c -> c instanceof JTextField).toList();
		((JTextField) fields.get(2)).setText(image.getPath());
		((JTextField) fields.get(3)).setText(new File(directory, "photo.omi").getPath());
		// The checks follow at once, so the test relies on makeOMI having written the file before
		// it returns.
		tool.makeOMI();

		assertTrue(new File(directory, "photo.omi").exists());
		assertTrue(oid.exists());
	}

	/**
	 * Depth-first walk that lists every descendant, each container before its children.
	 */
	private static List<Component> components(Container container) {
		List<Component> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			found.add(c);
			if (c instanceof Container) {
				found.addAll(components((Container) c));
			}
		}
		return found;
	}
}
