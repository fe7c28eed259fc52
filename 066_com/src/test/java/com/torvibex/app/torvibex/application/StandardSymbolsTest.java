package com.torvibex.app.torvibex.application;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Points drawn with the default legend, whose symbols come from the symbol library shipped in the
 * program's system folder.
 */
class StandardSymbolsTest {

	@TempDir
	static File directory;

	@Test
	void drawsPointsWithTheDefaultSymbol() throws Exception {
		new File(directory, "symbols").mkdirs();
		Files.copy(new File("system/symbols/StandardSymbols.osl").toPath(), new File(directory, "symbols/StandardSymbols.osl").toPath());
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		Model model = Model.create(new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0));
		for (int i = 1; i <= 3; i++) {
			model.addObject(SpatialInformationObject.create(i, new SpatialPoint(CoordinateModel.CM_2D,
				new Coordinate[] { CoordinateModel.CM_2D.createXY(5 * i, 5) }), null), true);
		}
		DataSetDescription description = new DataSetDescription("points");
		DataSetUnit dataSet = new DataSetUnit("points", new Model[] { model },
			LegendFactory.createDefaultModelsLegend(description, new Model[] { model }));
		ViewDefinition view = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		view.setBoxSystemArea(0, 0, 20, 10, 0.0);
		LayerList layers = new LayerList();
		layers.add(new DataSetLayer("points"));
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		ViewGraphics graphics = new ViewGraphics(image);
		RenderManager.createForView(view).render(dataSet, layers, graphics);
		graphics.dispose();
		// SQUARE_FULL: filled with the default fill colour
		for (int i = 1; i <= 3; i++) {
			assertEquals(Color.GREEN.getRGB(), image.getRGB(50 * i, 50));
		}
		assertEquals(0, image.getRGB(75, 50));
	}
}
