/*
 * Writes a one-line shapefile, opens it through the client, moves a vertex of the line with the
 * edit group's move point function, saves, and reads the file back with a new ResourceDataSet to
 * find the moved vertex. The viewport, selection, editor and group are set up the way the desktop
 * sets them up. The static view is set here before mouse sends events to it. Pixels map to
 * coordinates at 10 pixels a unit with y counted down from the top, so pixel (80,30) is (8,7).
 */
package com.torvibex.orbitx.interactive.edit.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.ResourceDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFrame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A shapefile opened as the desktop opens it (a resource data set of the client, read by the shp
 * driver) is edited by the edit group and saved; the file then holds the change (run under a
 * display: xvfb-run).
 */
class EditShapefileTest {

	@TempDir
	static File directory;

	/**
	 * Set in the test before mouse is first called, since mouse dispatches its events on it.
	 */
	private static Component view;

	private static void mouse(int id, int x, int y) {
		view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
			false, MouseEvent.BUTTON1));
	}

	/** Line (2,5)-(8,5)-(8,2) in a view of 200x100 pixels over (0,0)-(20,10). */
	@Test
	void movedVertexIsSavedToTheFile() throws Exception {
		// Starts the application in automated mode, with its system path in the temporary
		// directory.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		Model lines = Model.create(new ModelDefinition(1, "Lines", CoordinateModel.CM_2D, SpatialLine.TYPE, 0));
		SPath line = new SPath(CoordinateModel.CM_2D);
		line.moveTo(CoordinateModel.CM_2D.createXY(2, 5));
		line.lineTo(CoordinateModel.CM_2D.createXY(8, 5));
		line.lineTo(CoordinateModel.CM_2D.createXY(8, 2));
		lines.addObject(new SpatialInformationObject(1, new SpatialLine(line), null), true);
		String shp = new File(directory, "lines.shp").getPath();
		// The in-memory data set with the single line model is written to lines.shp, the file
		// opened below.
		new MemoryDataSet(new DataSetDescription("lines"), null, new Model[] { lines }, null).saveFile(shp, false, false);

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		// Opened by path, the way the desktop opens a file.
		I_DataSet dataSet = client.openDataSet(shp);
		// Asked before anything is drawn, as the desktop does on opening: the shp driver's data set
		// has no permissions of its own.
		assertTrue(ResourceUtils.canApplyChanges(dataSet));

		DataSetList dataSetList = new DataSetList(client, true);
		ViewDefinition definition = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		definition.setBoxSystemArea(0, 0, 20, 10, 0.0);
		I_Viewport viewport = client.openViewport("edit", definition);
		viewport.setLayerList(dataSetList.createLayerList(definition));
		ViewportComponent component = new ViewportComponent(viewport, true, true);
		// Sized to the 200x100 pixels of the view definition, because no window lays it out.
		component.setSize(200, 100);
		view = component.getComponent();
		ObjectList selection = ObjectList.forView("Selection", component, null, null);
		ViewportFunctionManager manager = new ViewportFunctionManager(component);
		DataSetEditor editor = new DataSetEditor(manager, client, selection);
		editor.getUIManager().setParentWindow(new JFrame(), (JComponent) view);
		editor.getUIManager().setDataSetList(dataSetList);
		EditFunctionGroup group = new EditFunctionGroup(editor);
		manager.add(group);

		Model model = dataSet.getModels()[0];
		// Selects object 0 of the opened model, the line written above.
		selection.replace(new ObjectWrapper(dataSet, model.getDefinition(), model.getObject(0)));
		group.getMovePoint().getStartAction().doAction();
		// Press on the middle vertex at (8,5), drag 20 pixels up to (8,7), then release.
		mouse(MouseEvent.MOUSE_PRESSED, 80, 50);
		mouse(MouseEvent.MOUSE_DRAGGED, 80, 30);
		mouse(MouseEvent.MOUSE_RELEASED, 80, 30);
		// The move has to mark the opened data set as changed before it is saved.
		assertTrue(dataSet.hasChanged());
		dataSet.save();
		// Closing the client ends this session before the file is read back.
		client.close();

		// A new resource data set on the same path, without editing permissions, reads what the
		// save wrote.
		DataSet saved = new ResourceDataSet(new DataSetDescription(shp), null, DataSetPermissions.NO_EDITING, shp,
			null, null, null);
		// Model id 1, first object, coordinate 1: the middle vertex, which should now be at (8,7).
		Coordinate vertex = saved.getObjects(1, (ObjectIdRestriction) null, null, null)[0].getSpatialObject()
			.listCoordinates()[1];
		assertEquals(8.0, vertex.getX(), 1e-6);
		assertEquals(7.0, vertex.getY(), 1e-6);
	}
}
