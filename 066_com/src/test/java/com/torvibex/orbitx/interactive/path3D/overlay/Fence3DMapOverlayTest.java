/*
 * Saves a closed five-point fence around a ground-level eye to a temporary data set file and loads
 * it into a fence component shown as an overlay. The overlay for a perspective view is then drawn
 * into an ARGB image. The pixel helper projects ground points with the same projection, so the
 * checks fall exactly where fence edges would land. The checks expect the edges in front of the
 * eye to appear, while the stretch passing behind the eye is not drawn as a straight line across
 * the view.
 */
package com.torvibex.orbitx.interactive.path3D.overlay;

import com.torvibex.app.torvibex.application.MainModule;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * The fence drawn over the 3D map of the running desktop program (run under a display: xvfb-run).
 */
class Fence3DMapOverlayTest {

	@TempDir
	static File directory;

	@Test
	void fenceAroundTheEyeIsNotJoinedAcrossThePointsBehindIt() throws Exception {
		MainModule mainModule = MainModule.start(new String[] { "-automated", "-systempath", directory.getPath() });
		// Around an eye 2 m above (0,0): (0,20), (10,10) and (-10,10) ahead, (10,-10) and (-10,-10) behind
		SPath fence = new SPath(CoordinateModel.CM_3D);
		// These are x,y pairs: the first pair starts the path, each later pair adds a line, and
		// close() adds the last edge from (0,20) back to (-10,10).
		double[] xy = { -10, 10, -10, -10, 10, -10, 10, 10, 0, 20 };
		fence.moveTo(CoordinateModel.CM_3D.createXYZ(xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			fence.lineTo(CoordinateModel.CM_3D.createXYZ(xy[i], xy[i + 1], 0));
		}
		fence.close();
		Model model = Model.create(new ModelDefinition(1, "Model", CoordinateModel.CM_3D, SpatialArea.TYPE, 2));
		model.addObject(new SpatialInformationObject(1, new SpatialArea(fence), null), true);
		DataSetDescription description = new DataSetDescription("fence");
		// This is the same CRS code the projection below is given.
		description.setCRS("32631");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null)
			.saveFile(new File(directory, "fence.oxf").getPath(), true, false);
		// The 200 by 100 raster matches the image size, so projected pixel coordinates index the
		// image directly.
		ViewProjection projection = new ViewProjection(new OPoint3D(0, 0, 2, false), "32631", 0.0, 0.0, 0.0,
			ViewRasterPerspective.createFOV(1.0, 200, 100, 120));
		// A new TYPE_INT_ARGB image is fully transparent, so getRGB returns 0 wherever the overlay
		// drew nothing.
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> {
			FenceComponent fenceComponent = new FenceComponent(mainModule.getApplication(), "Fence", true, true, false, false,
				false, false, false, false);
			fenceComponent.setFenceDirectory(directory, "fence.oxf");
			fenceComponent.setShowFenceAsOverlay(true);
			JFrame frame = new JFrame();
			frame.add(fenceComponent.getComponent());
			frame.pack();
			frame.setVisible(true);
			// The overlay is handed the running 3D viewer under the VIEWER key of this property
			// map.
			TreeMap<String, Object> properties = new TreeMap<>();
			properties.put("VIEWER", mainModule.getApplication().getDesktop().getViewerComponent3D());
			new Fence3DMapOverlay(fenceComponent).renderViewportOverlay(image.createGraphics(),
				ViewDefinition.createFromProjection(projection), properties);
		});
		// The edges ahead are drawn, up to the closing one, and no line joins (-10,10) to (10,10)
		assertNotEquals(0, pixel(image, projection, 5, 15));
		// (5,15) is the middle of the edge from (10,10) to (0,20), and (-5,15) is the middle of
		// the closing edge from (0,20) to (-10,10).
		assertNotEquals(0, pixel(image, projection, -5, 15));
		// (0,10) lies on no fence edge, so any colour there would come from a line joining the
		// projections of points behind the eye.
		assertEquals(0, pixel(image, projection, 0, 10));
	}

	/* The colour of the image where a ground point projects */
	private static int pixel(BufferedImage image, ViewProjection projection, double x, double y) {
		OPoint3D pixel = OPoint3D.create();
		projection.worldToPixel(new OPoint3D(x, y, 0, false), pixel);
		// The cast truncates toward zero, and a point projecting outside 0..199 by 0..99 makes
		// getRGB throw an ArrayIndexOutOfBoundsException.
		return image.getRGB((int) pixel.getX(), (int) pixel.getY());
	}
}
