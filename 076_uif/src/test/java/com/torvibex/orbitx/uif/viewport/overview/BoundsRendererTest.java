/*
 * Builds an overview view and a main view on one client, draws the overlay for the main view's
 * bounds onto an image the size of the overview, then checks pixels on the outline and inside it.
 */
package com.torvibex.orbitx.uif.viewport.overview;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * The bounds overlay of the overview (run under a display: xvfb-run).
 */
class BoundsRendererTest {

	/**
	 * Static, so the directory exists before the test and can be passed to Start.init as the
	 * system path.
	 */
	@TempDir
	static File directory;

	/** A main view over the middle half (5..15, 2.5..7.5) of an overview of 20 by 10 is outlined there. */
	@Test
	void boundsRendererOutlinesTheMainViewInTheOverview() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ViewDefinition overview = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		overview.setBoxSystemArea(0, 0, 20, 10, 0.0);
		// Uses the same size and arguments as the overview, so both views map units to pixels the
		// same way.
		ViewDefinition main = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		// The overview maps 200 by 100 pixels onto 20 by 10 units, which is 10 pixels per unit. So
		// this box covers pixels 50..150 across and 25..75 down.
		main.setBoxSystemArea(5, 2.5, 15, 7.5, 0.0);
		BoundsRenderer renderer = new BoundsRenderer(new ViewportComponent(client.openViewport("overview", overview), true, true),
			new ViewportComponent(client.openViewport("main", main), true, true));
		// Matches the overview size, so each image pixel is an overview pixel.
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		renderer.renderViewportOverlay(image.createGraphics(), overview, new TreeMap<String, Object>());
		// (100, 25) lies on the top or bottom edge of the box.
		assertEquals(Color.BLUE.getRGB(), image.getRGB(100, 25));
		// (50, 50) lies on the left edge, since x = 5 maps to pixel 50.
		assertEquals(Color.BLUE.getRGB(), image.getRGB(50, 50));
		// The centre of the box is not filled, only outlined.
		assertNotEquals(Color.BLUE.getRGB(), image.getRGB(100, 50));
	}
}
