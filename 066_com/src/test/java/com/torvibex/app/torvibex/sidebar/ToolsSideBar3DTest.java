/*
 * Starts the desktop program with a product setting written to a temporary ini file. On the event
 * thread, it clicks two entries of the 3D tools side bar's popup menu and, after each click,
 * gathers every label text in the side bar to check which panel shows. The labels helper walks the
 * component tree depth first, so labels nested at any level are found.
 */
package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.torvibex.application.MainModule;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The tools side bar of the 3D map in the explorer product (run under a display: xvfb-run).
 */
class ToolsSideBar3DTest {

	@TempDir
	static File directory;

	@Test
	void explorerShowsTheClippingAndSelectionPickedFromThePopupMenu() throws Exception {
		// The ini file goes into the directory passed as -systempath below, while -config names it
		// without a path.
		Files.writeString(new File(directory, "explorer.ini").toPath(), "product=269\n");
		MainModule mainModule = MainModule.start(new String[] { "-automated", "-systempath", directory.getPath(), "-config", "explorer.ini" });
		// invokeAndWait blocks until the block ends and rethrows a failed assertion wrapped in an
		// InvocationTargetException, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			ToolsSideBar3D tools = mainModule.getActionCenter().getTools3D();
			((JMenuItem) tools.getPopupMenu().getComponent(1)).doClick();
			List<String> texts = new ArrayList<>();
			labels(tools.getComponent(), texts);
			assertTrue(texts.contains("Point Cloud Clipping"), texts.toString());
			((JMenuItem) tools.getPopupMenu().getComponent(0)).doClick();
			// Clearing the list makes the second check see only the labels present after the
			// second click.
			texts.clear();
			labels(tools.getComponent(), texts);
			assertTrue(texts.contains("Point Cloud Selection"), texts.toString());
		});
	}

	/* The texts of the labels below a container */
	private static void labels(Container container, List<String> texts) {
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel) {
				texts.add(((JLabel) component).getText());
			}
			// A JLabel is also a Container, so it is searched too, which adds texts only if it
			// holds child components.
			if (component instanceof Container) {
				labels((Container) component, texts);
			}
		}
	}
}
