/*
 * Reads a legend file and builds one display component per legend setup, each with a model
 * definition inferred from its renderer. All components are painted onto a white RGB image scaled
 * by the size factor, and the image is written next to the legend file with the given extension.
 * When a progress monitor is given, it is told of each phase and can cancel the rendering; in that
 * case nothing is written and null is returned.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.legend.display.DisplayComponent;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.renderer.AreaRenderer;
import com.torvibex.orbit.core.render.renderer.LineRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Makes an image of the legend display of a legend file (*.olg).
 */
public final class LegendDisplayImage {

	private LegendDisplayImage() {
	}

	/**
	 * Writes the legend display of the legend file to an image beside it, with the same name and
	 * the given extension.
	 * @param legendFile The legend file (*.olg).
	 * @param extension The extension of the image format.
	 * @param sizeFactor The size of the image relative to the display (1 for 72 dpi).
	 * @param monitor The progress monitor, or null.
	 * @return The image file written.
	 */
	public static String make(String legendFile, String extension, double sizeFactor, ProgressMonitor monitor) throws Exception {
		if (monitor != null) monitor.newIndeterminateTask("Reading legend");
		Legend legend = LegendStore.readLegend(legendFile);

		// One display component per model of the legend; the model is only known by its id and
		// the type of its renderer
		ArrayList<DisplayComponent> components = new ArrayList<DisplayComponent>();
		for (int i = 0; i < legend.size(); i++) {
			LegendSetup setup = legend.get(i);
			// A legend with a single setup uses the legend's own name when it has one; otherwise
			// each model is labelled "Model " followed by its id.
			String name = legend.size() == 1 && legend.getName() != null ? legend.getName() : "Model " + setup.getModelId();
			int type = getSpatialObjectType(setup.getRenderer());
			// The last constructor argument follows the renderer type: 2 for areas (type 6), 1 for
			// lines (type 5), and 0 for points and unknown renderers.
			ModelDefinition model = new ModelDefinition(setup.getModelId(), name, CoordinateModel.CM_2D, type, type == 6 ? 2 : type == 5 ? 1 : 0);
			components.add(new DisplayComponent(model, legend, setup));
		}
		DisplayComponent[] list = components.toArray(new DisplayComponent[0]);
		// size holds the width and height of the whole display, which are then multiplied by the
		// size factor and rounded up; e.g. a 200.3 x 90 display at factor 2 gives a 401 x 180
		// image.
		double[] size = DisplayComponent.getSize(list);
		// A zero or negative factor falls back to 1, the display's own size.
		if (sizeFactor <= 0) sizeFactor = 1.0;
		int width = Math.max(1, (int) Math.ceil(size[0] * sizeFactor));
		int height = Math.max(1, (int) Math.ceil(size[1] * sizeFactor));

		if (monitor != null) monitor.newIndeterminateTask("Rendering legend");
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.WHITE);
		// TYPE_INT_RGB has no alpha channel, so the whole image is filled white before anything is
		// drawn.
		g2.fillRect(0, 0, width, height);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Scaling the graphics lets the components render in display units while the pixel size
		// follows the factor.
		g2.scale(sizeFactor, sizeFactor);
		ViewGraphics vg = new ViewGraphics(g2);
		Point2D.Double origin = new Point2D.Double(0, 0);
		for (DisplayComponent component : list) {
			// Cancellation is checked before each component; after a break, the check below sees
			// it too and returns without writing.
			if (monitor != null && monitor.shouldCancel()) break;
			component.render(vg, origin, Color.BLACK);
		}
		g2.dispose();
		if (monitor != null && monitor.shouldCancel()) {
			monitor.finishTaskWithMessage("Cancelled");
			return null;
		}

		String imageFile = Files.replaceExtension(legendFile, extension);
		Message.print("LegendDisplayImage", "Writing legend display image '" + imageFile + "' (" + width + "x" + height + ")");
		WriteStatus status = ImageWriteManager.write(imageFile, image, null, monitor);
		// A null status counts as success, and a nonzero error code becomes an exception that
		// carries the status text.
		if (status != null && status.getErrorCode() != 0) {
			throw new Exception("Error while writing '" + imageFile + "' : " + status);
		}
		if (monitor != null) monitor.finishTask();
		return imageFile;
	}

	/**
	 * The spatial object type (1 point, 5 line, 6 area) matching a renderer, 0 if unknown.
	 */
	private static int getSpatialObjectType(Renderer renderer) {
		// The numbers match those used for the model definitions in make: 1 point, 5 line, 6 area.
		if (renderer instanceof PointRenderer) return 1;
		if (renderer instanceof LineRenderer) return 5;
		if (renderer instanceof AreaRenderer) return 6;
		return 0;
	}

}
