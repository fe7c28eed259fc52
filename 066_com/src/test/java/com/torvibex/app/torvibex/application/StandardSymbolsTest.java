/*
 * Three tests share one program start: init copies the shipped symbol library into the temporary
 * system path and starts on that path. One test renders three points with the default legend into
 * an image and checks pixel colours. One opens the default library in the symbol picker. One wires
 * a client, viewport, editor and edit functions around a saved symbol data set, places a symbol
 * through Place Symbol and reads the written attribute back.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.object.NewSymbolFunction;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetproperties.create.SymbolPreparation;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.symbolpicker.SymbolPicker;
import com.torvibex.orbitx.uif.symbolpicker.SymbolPickerPanel;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JFrame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Points drawn with the default legend, whose symbols come from the symbol library shipped in the
 * program's system folder; the symbol picker opens that library as the default one, and Place
 * Symbol writes the picked symbol into a symbol data set (run under a display: xvfb-run).
 */
class StandardSymbolsTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() throws Exception {
		// The copy must exist before Start.init, so the library found under the system path is the
		// shipped one; the source path is relative to the working directory.
		new File(directory, "symbols").mkdirs();
		Files.copy(new File("system/symbols/StandardSymbols.osl").toPath(), new File(directory, "symbols/StandardSymbols.osl").toPath());
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	@Test
	void drawsPointsWithTheDefaultSymbol() throws Exception {
		// Points at x 5, 10 and 15, all at y 5, inside the 0..20 by 0..10 area the view shows.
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
		// The layer uses the same name as the DataSetUnit above.
		layers.add(new DataSetLayer("points"));
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		ViewGraphics graphics = new ViewGraphics(image);
		RenderManager.createForView(view).render(dataSet, layers, graphics);
		graphics.dispose();
		// SQUARE_FULL: filled with the default fill colour
		for (int i = 1; i <= 3; i++) {
			// The 20 by 10 area over 200 by 100 pixels gives 10 pixels per unit, so x 5, 10 and 15
			// fall on pixel columns 50, 100 and 150, and y 5 falls on row 50 whichever way y runs.
			assertEquals(Color.GREEN.getRGB(), image.getRGB(50 * i, 50));
		}
		// Column 75 is x 7.5, halfway between the first two points; an ARGB image starts with
		// every pixel 0, so 0 means nothing was drawn there.
		assertEquals(0, image.getRGB(75, 50));
	}

	/** Place Symbol's picker opens the library that legends name DefaultSymbols: the shipped one. */
	@Test
	void symbolPickerOpensTheDefaultLibrary() throws Exception {
		SymbolPicker picker = new SymbolPicker();
		// The call reports whether the default library was selected, and the panel must then show
		// a library that is not empty.
		assertTrue(picker.selectSymbolLibrary(SymbolLibraryManager.DEFAULT_LIBRARY));
		assertTrue(((SymbolPickerPanel) picker.getComponent()).getSelectedLibrary().getSymbols().length > 0);
	}

	/** Place Symbol puts a point whose symbol attribute, which the legend links to, names the picked symbol. */
	@Test
	void placeSymbolWritesThePickedSymbol() throws Exception {
		AttributeSetDefinition attributes = new AttributeSetDefinition(1, "Attributes");
		// The attribute set gets exactly the attributes SymbolPreparation defines, which the
		// symbol legend built below reads.
		for (AttributeDefinition attribute : SymbolPreparation.getAttributeDefinitions()) {
			attributes.add(attribute);
		}
		ModelDefinition definition = new ModelDefinition(1, "Symbols", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(attributes);
		String file = new File(directory, "symbols.oxf").getPath();
		new MemoryDataSet(new DataSetDescription("symbols"), DataSetPermissions.FULL_EDITING, new Model[] { Model.create(definition) },
			SymbolPreparation.getSymbolLegend("symbols", SymbolLibraryManager.getDefaultLibrary().getLibrary())).saveFile(file, true, true);

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		I_DataSet dataSet = client.openDataSet(file);
		DataSetList dataSetList = new DataSetList(client, true);
		ViewDefinition view = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		view.setBoxSystemArea(0, 0, 20, 10, 0.0);
		I_Viewport viewport = client.openViewport("edit", view);
		// The layer list comes from the data set list, so the viewport shows the opened data set.
		viewport.setLayerList(dataSetList.createLayerList(view));
		ViewportComponent component = new ViewportComponent(viewport, true, true);
		ViewportFunctionManager manager = new ViewportFunctionManager(component);
		DataSetEditor editor = new DataSetEditor(manager, client, ObjectList.forView("Selection", component, null, null));
		// The editor's UI manager gets a parent window and the data set list; creating the JFrame
		// needs a display.
		editor.getUIManager().setParentWindow(new JFrame(), (JComponent) component.getComponent());
		editor.getUIManager().setDataSetList(dataSetList);
		EditFunctionGroup group = new EditFunctionGroup(editor);
		manager.add(group);
		// The first model item of the opened data set is made recordable; the placed point is then
		// read back from the first model of that data set.
		dataSetList.find(dataSet).getModelItems()[0].setRecordable();

		NewSymbolFunction placeSymbol = group.getAddSymbolObject();
		Symbol circle = SymbolLibraryManager.getDefaultLibrary().getLibrary().getSymbols()[2];
		// The symbol is handed over as the picker would hand it, then finish places it at 10, 5,
		// the centre of the view area.
		placeSymbol.symbolSelected(circle);
		placeSymbol.finish(10, 5, 0, false, false);
		SpatialInformationObject placed = dataSet.getModels()[0].getObject(0);
		// The first attribute of the first set holds the symbol's name.
		assertEquals(circle.getName(), placed.getAttributeSetAt(0).getRawObject(0));
	}
}
