/*
 * Runs geocode import tasks on two inputs: a semicolon-separated text file read through FileTable,
 * and an in-memory table built from dynamic proxies. The first test counts the objects made from
 * the data rows. The second checks that the first coordinate of a box's path holds the smallest x,
 * y and z of its two rows.
 */
package com.torvibex.app.torvibex.tool.geocode;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The geocode import: points from a text file, and boxes, one box from each pair of rows.
 */
class ImportTaskTest {

	@TempDir
	static File directory;

	@Test
	void importsEachRowOfATextFileAsAPoint() throws Exception {
		File file = new File(directory, "points.csv");
		// The header line names the columns. The second data row writes its x as 3,5 with a comma,
		// and the test still expects two objects.
		Files.write(file.toPath(), "name;x;y\nA;1;2\nB;3,5;4\n".getBytes());
		ImportTask task = new ImportTask(new FileTable(file), "points", null, ImportTask.TYPE_POINT, 1, 2, -1, -1, null, false, null);
		task.runTask();
		assertEquals(2, task.getGeneratedModel().getObjectCount());
	}

	@Test
	void buildsTheBoxFromTheLowestToTheHighestCorner() throws Exception {
		// Rows (0,0,5) and (10,10,1) should give a lowest corner of (0,0,1), because z is lowest
		// in the second row while x and y are lowest in the first.
		ImportTask task = new ImportTask(table(new Object[] { 0d, 0d, 5d }, new Object[] { 10d, 10d, 1d }), "boxes", null,
				ImportTask.TYPE_BOX, 0, 1, 2, -1, null, false, null);
		task.runTask();
		SpatialArea box = (SpatialArea) task.getGeneratedModel().listObjects().get(0).getSpatialObject();
		Coordinate min = box.getPath().getCoordinate(0);
		assertArrayEquals(new double[] { 0, 0, 1 }, new double[] { min.getX(), min.getY(), min.getZ() });
	}

	/** A table of double columns x, y and z; query type 2 gives the row count in column 1. */
	private static I_Table table(Object[]... rows) {
		ColumnDefinition[] columns = { new ColumnDefinition("x", 7), new ColumnDefinition("y", 7), new ColumnDefinition("z", 7) };
		return (I_Table) Proxy.newProxyInstance(I_Table.class.getClassLoader(), new Class<?>[] { I_Table.class }, (table, method, args) -> {
			if (method.getName().equals("getColumnDefinitions")) {
				return columns;
			}
			// Query type 2 yields one row whose column 1 holds the row count; any other query type
			// iterates the given rows.
			Iterator<Object[]> it = ((int) args[0] == 2 ? Arrays.asList(new Object[][] { { null, rows.length } }) : Arrays.asList(rows)).iterator();
			// The one-element array lets the result proxy keep the current row between calls to
			// next and the getters.
			Object[][] row = new Object[1][];
			return Proxy.newProxyInstance(I_QueryResult.class.getClassLoader(), new Class<?>[] { I_QueryResult.class }, (result, m, a) -> {
				switch (m.getName()) {
				case "next":
					row[0] = it.hasNext() ? it.next() : null;
					return row[0] != null;
				case "getObject":
					return row[0][(int) a[0]];
				case "getObjects":
					return row[0].clone();
				case "getColumnDefinitions":
					return columns;
				default:
					return null;
				}
			});
		});
	}
}
