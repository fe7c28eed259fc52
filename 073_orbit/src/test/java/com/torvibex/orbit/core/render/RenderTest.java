/*
 * Renders small in-memory data sets through RenderManager into ARGB images and samples single
 * pixels: an area in a flat view and a line in a perspective view. It also checks a panorama pixel
 * ray round trip, transparent pixel blending into a view buffer, and the light direction for light
 * from straight above. Start.init runs once for the class, with an automated flag and the
 * temporary system path. In each render test, the legend pairs a PathRenderer with modifiers, so
 * the colours checked come from that legend.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.buffer.PixelStream;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A data set drawn into an image by the render manager, styled by its legend.
 */
class RenderTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// JUnit fills the static @TempDir field before this @BeforeAll method runs once for the
		// whole class.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	@Test
	void rendersAreaWithLegendColors() throws Exception {
		ModelDefinition definition = new ModelDefinition(1, "Parcels", CoordinateModel.CM_2D, SpatialArea.TYPE, 2);
		Model model = Model.create(definition);
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(new Coord2dDouble(5, 2.5));
		path.lineTo(new Coord2dDouble(15, 2.5));
		path.lineTo(new Coord2dDouble(15, 7.5));
		path.lineTo(new Coord2dDouble(5, 7.5));
		// The closed rectangle spans x 5..15 and y 2.5..7.5.
		path.close();
		model.addObject(new SpatialInformationObject(1, new SpatialArea(path), null), true);
		PathRenderer renderer = new PathRenderer();
		ModifierSet modifiers = new ModifierSet();
		modifiers.add(Modifier.createIntModifier(renderer.getParameterManager(), "Outline.Visibility", 0));
		modifiers.add(Modifier.createIntModifier(renderer.getParameterManager(), "Fill.Visibility", 1));
		// These modifiers set parameters on the renderer's parameter manager, and the assertions
		// below expect a red fill with nothing around it.
		modifiers.add(Modifier.createColorModifier(renderer.getParameterManager(), "Fill.Color", Color.RED));
		Legend legend = Legend.create();
		legend.add(new LegendSetup(1, renderer, modifiers));
		DataSetUnit dataSet = new DataSetUnit("parcels", new Model[] { model }, legend);

		ViewDefinition view = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		// A 20 by 10 box shown on 200 by 100 pixels gives 10 pixels per unit on both axes.
		view.setBoxSystemArea(0, 0, 20, 10, 0.0);
		LayerList layers = new LayerList();
		layers.add(new DataSetLayer("parcels"));
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		ViewGraphics graphics = new ViewGraphics(image);
		RenderManager.createForView(view).render(dataSet, layers, graphics);
		graphics.dispose();
		// Pixel (100,50) maps to world (10,5), the centre of the rectangle, which is filled red.
		assertEquals(Color.RED.getRGB(), image.getRGB(100, 50));
		// Column 20 maps to x = 2, left of the rectangle's edge at x = 5, so the pixel stays
		// transparent.
		assertEquals(0, image.getRGB(20, 50));
		// Row 10 is 1 unit from a top or bottom edge of the box, which is outside 2.5..7.5
		// whichever way y runs.
		assertEquals(0, image.getRGB(100, 10));
	}

	@Test
	void rendersLineInPerspectiveView() throws Exception {
		ModelDefinition definition = new ModelDefinition(1, "Roads", CoordinateModel.CM_3D, SpatialLine.TYPE, 2);
		Model model = Model.create(definition);
		SPath path = new SPath(CoordinateModel.CM_3D);
		path.moveTo(new Coord3dDouble(5, 5, 0));
		path.lineTo(new Coord3dDouble(15, 5, 0));
		model.addObject(new SpatialInformationObject(1, new SpatialLine(path), null), true);
		PathRenderer renderer = new PathRenderer();
		ModifierSet modifiers = new ModifierSet();
		modifiers.add(Modifier.createColorModifier(renderer.getParameterManager(), "Outline.Color", Color.RED));
		Legend legend = Legend.create();
		legend.add(new LegendSetup(1, renderer, modifiers));
		DataSetUnit dataSet = new DataSetUnit("roads", new Model[] { model }, legend);

		// Looking straight down from 20 m above the middle of the line, 30 m wide at the ground
		ViewProjection projection = new ViewProjection(new OPoint3D(10, 5, 20, false), null, 0.0, -90.0, 0.0,
				ViewRasterPerspective.createFOV(1.0, 200, 100, 73.74));
		ViewDefinition view = ViewDefinition.createFromProjection(projection);
		LayerList layers = new LayerList();
		layers.add(new DataSetLayer("roads"));
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		ViewGraphics graphics = new ViewGraphics(image);
		RenderManager.createForView(view).render(dataSet, layers, graphics);
		graphics.dispose();
		// The centre pixel looks straight down at (10,5), the middle of the line; with 30 m over
		// 200 columns, a pixel spans 0.15 m, so the 10 m line covers about 67 columns.
		assertEquals(Color.RED.getRGB(), image.getRGB(100, 50));
		// Row 20 is 30 rows from the centre, about 4.5 m off the line if pixels are square, so
		// nothing is drawn there.
		assertEquals(0, image.getRGB(100, 20));
	}

	@Test
	void pointsOnThePanoramaPixelRayProjectBackToThePixel() {
		ViewRaster raster = ViewRasterPanorama.create(360, 180);
		OPoint3D origin = OPoint3D.create();
		OPoint3D direction = OPoint3D.create();
		OPoint3D pixel = OPoint3D.create();
		raster.pixelToView(150, 30, origin, direction);
		// The point is the ray direction scaled by 5, so the check shows that the distance along
		// the ray does not change the pixel it projects to.
		raster.viewToPixel(new OPoint3D(5 * direction.getX(), 5 * direction.getY(), 5 * direction.getZ(), false), pixel);
		// The 0.01 tolerance allows for floating-point rounding through the forward and back
		// projection.
		assertEquals(150, pixel.getX(), 0.01);
		assertEquals(30, pixel.getY(), 0.01);
	}

	@Test
	void blendsTransparentPixelsPastAnEmptyEntry() {
		// A two-pixel buffer with one entry per pixel lets each blended entry be checked on its
		// own.
		ViewBuffer buffer = new ViewBuffer(new ViewDefinition(2, 1, 0, 3779.5275590551178));
		// The second entry has depth 0: it is empty and is not drawn
		PixelStream stream = new PixelStream(new int[] { 0, 1 }, new float[] { 1f, 0f },
				new int[] { Color.RED.getRGB(), Color.BLUE.getRGB() }, 2, 2, 1);
		stream.addTransparentPixels(buffer, true, 0, true);
		// Pixel 0 receives the red entry, which has a nonzero depth.
		assertEquals(Color.RED.getRGB(), buffer.getColorBuffer().getBuffer()[0]);
		// Pixel 1 stays 0 because the blue entry there is skipped.
		assertEquals(0, buffer.getColorBuffer().getBuffer()[1]);
	}

	@Test
	void lightFromStraightAboveShinesDownTheWorldZAxis() {
		OPoint3D direction = ViewProjection.createLightDirection(0, 90);
		// The expected vector (0, 0, 1) has unit length and no horizontal part; the 1e-9 tolerance
		// absorbs floating-point rounding in the computed components.
		assertEquals(0, direction.getX(), 1e-9);
		assertEquals(0, direction.getY(), 1e-9);
		assertEquals(1, direction.getZ(), 1e-9);
	}
}
