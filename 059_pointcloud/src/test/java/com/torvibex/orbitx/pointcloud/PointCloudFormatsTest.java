/*
 * Exercises the point cloud formats end to end: a grid of 1200 synthetic points is written as LAS,
 * converted to OPC, written as E57 and read back through the module's readers and providers. The
 * same points then feed a DEM, thinning, a data set, a 2D rendering and intensity coloring. init
 * runs once, pointing the system path at the shared temporary folder and building the point list,
 * and source wraps that list in a new provider for each writer. writeOPC converts only when
 * scan.opc is missing, so tests can run in any order and share one conversion. Most checks follow
 * point index 207, whose values are traced where it is used.
 */
package com.torvibex.orbitx.pointcloud;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.ResourceDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudViewRenderer;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudRenderer;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.pointcloud.format.e57.E57PointCloudProvider;
import com.torvibex.orbitx.pointcloud.format.e57.E57Writer;
import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.opc.LAS2OPC;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.formula.ColorCalculator;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.tool.classification.ListClassifications;
import com.torvibex.orbitx.pointcloud.tool.tin.CreateTIN;
import com.torvibex.orbitx.pointcloud.util.CloudPointListProvider;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.orbitx.pointcloud.util.TextFileProvider;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.DoubleRaster;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Point cloud files written and read back through the readers and writers of the module, and
 * an OPC file opened as a data set through the resource driver registered from extensions.ini.
 */
class PointCloudFormatsTest {

	@TempDir
	static File directory;

	/** 40 x 30 points 0.5 m apart, 1 m apart in height per row, with colors and intensities. */
	private static ArrayList<CloudPoint> points;

	@BeforeAll
	static void init() {
		// The system path is the temporary folder, which is where the classification test later
		// looks for its file.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		points = new ArrayList<CloudPoint>();
		for (int i = 0; i < 1200; i++) {
			// Index i maps to column i % 40 and row i / 40; for i = 207 that is column 7, row 5,
			// so x = 150003.5, y = 170002.5, z = 20.5, color (42 << 16) | (40 << 8) | 0x40 and
			// intensity 507.
			int column = i % 40;
			int row = i / 40;
			// Column times 6 and row times 8 stay below 256 (at most 234 and 232), so each fits
			// its own color byte; intensity 100 * row + column differs for every point because
			// column is under 100.
			points.add(CloudPoint.create(i, 150000.0 + 0.5 * column, 170000.0 + 0.5 * row, 20.0 + 0.1 * row,
				(column * 6) << 16 | (row * 8) << 8 | 0x40, 100 * row + column));
		}
	}

	private static PointCloudProvider source() throws Exception {
		// Each call makes a new provider over the shared list, so every writer starts from the
		// first point.
		return new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY }, points);
	}

	private static String path(String name) {
		return new File(directory, name).getPath();
	}

	/** Write the LAS file and convert it to OPC as the LAS2OPC tool does. */
	private static String writeOPC() throws Exception {
		String las = path("scan.las");
		String opc = path("scan.opc");
		// Skipping the work when scan.opc already exists lets every test call writeOPC without
		// converting twice.
		if (!new File(opc).exists()) {
			// The test expects null from writeFile when the LAS file is written.
			assertNull(LASWriter.writeFile(las, "31370", source(), null, null));
			LAS2OPC.las2opc(las, opc, "31370", null, 4.0, false);
		}
		return opc;
	}

	@Test
	void convertsLasToOpc() throws Exception {
		String opc = writeOPC();
		assertEquals(3, OPCFile.getVersion(opc));
		PointCloudReader reader = OPCFile.createReader(opc);
		assertEquals(1200, reader.getPointCount());
		SpatialBounds bounds = reader.getPointBounds();
		assertEquals(150000.0, bounds.getMinX(), 0.002);
		// The extremes follow from the grid: column 39 gives 150019.5, row 29 gives 170014.5 and
		// 20 + 0.1 * 29 = 22.9; the 0.002 tolerance allows for the precision of the coordinates
		// stored in the file.
		assertEquals(150019.5, bounds.getMaxX(), 0.002);
		assertEquals(170014.5, bounds.getMaxY(), 0.002);
		assertEquals(22.9, bounds.getMaxZ(), 0.002);

		// Point 7 of row 5, found by its position
		PointCloudProvider provider = StandardProvider.create(reader, true, ReadRequest.getGeometryAndAttributes());
		CloudPoint found = null;
		CloudPoint point;
		int count = 0;
		while ((point = provider.nextPoint()) != null) {
			count++;
			// The point is matched by position within 0.01 and a copy of it is kept for the checks
			// after the loop.
			if (Math.abs(point.getX() - 150003.5) < 0.01 && Math.abs(point.getY() - 170002.5) < 0.01) found = point.copy();
		}
		provider.close();
		assertEquals(1200, count);
		assertNotNull(found);
		assertEquals(20.5, found.getZ(), 0.002);
		// Only the low 24 bits of the color are compared, so any value in its top byte is ignored.
		assertEquals((42 << 16) | (40 << 8) | 0x40, found.getColor() & 0xffffff);
		assertEquals(507, found.getIntensity());
	}

	/** A DEM of 0.7 m cells from the top down: the second row of cells holds point row 27 alone. */
	@Test
	void gridsTheTopPointOfEachCell() throws Exception {
		// With 0.7 m cells taken from the top at y = 170014.5, the first cell row spans down to
		// 170013.8 and holds point rows 29 and 28, and the second spans to 170013.1 and holds only
		// row 27 at y = 170013.5; the 14.5 m height gives ceil(14.5 / 0.7) = 21 rows.
		RasterImage dem = CreateTIN.createRaster(OPCFile.createReader(writeOPC()), "31370", null, null, "31370", 0.7, true, -9999.0, 1.0, false, null);
		assertEquals(21, dem.getHeight());
		// Index getWidth() is the first cell of the second row, whose top point has z = 20 + 0.1 *
		// 27 = 22.7.
		assertEquals(22.7, ((DoubleRaster) dem.getRaster()).getDoubleBuffer()[dem.getWidth()], 0.002);
	}

	@Test
	void writesAndReadsE57() throws Exception {
		String e57 = path("scan.e57");
		E57Writer.writeFile(e57, "scan", source(), null, null);
		E57PointCloudProvider provider = new E57PointCloudProvider(e57);
		assertEquals(1200, provider.getPointCountEstimate());
		assertTrue(provider.hasPointData(StandardAttributes.COLOR.getName()));
		// Skipping 207 points makes the next one index 207, provided the E57 file keeps the
		// written order.
		provider.skipPoints(207);
		CloudPoint point = provider.nextPoint();
		assertEquals(150003.5, point.getX(), 1e-9);
		assertEquals(170002.5, point.getY(), 1e-9);
		assertEquals((42 << 16) | (40 << 8) | 0x40, point.getColor());
		assertEquals(507, point.getIntensity());
		// The count starts at 208 for the 207 skipped points and the one just read.
		int count = 208;
		while (provider.nextPoint() != null) count++;
		provider.close();
		assertEquals(1200, count);
	}

	/** An OPC read with a thinning of 4 keeps every fourth point. */
	@Test
	void thinsOpcPoints() throws Exception {
		// Reading with a thinning of 4 over 1200 points gives the 300 points expected.
		PointCloudProvider provider = StandardProvider.create(OPCFile.createReader(writeOPC()), true, ReadRequest.create(false, false, false, 4));
		int count = 0;
		while (provider.nextPoint() != null) count++;
		provider.close();
		assertEquals(300, count);
	}

	/** A boolean attribute is written to E57 one bit per point, over more than one data packet. */
	@Test
	void writesE57WithABooleanAttribute() throws Exception {
		PointAttribute[] flag = { new PointAttribute("Flag", 1, "flag") };
		ArrayList<CloudPoint> flagged = new ArrayList<CloudPoint>();
		for (int i = 0; i < 3000; i++) {
			// Each point lies at x = i so the 3000 points stay distinct, and every third one, from
			// index 0, carries true.
			CloudPoint point = CloudPoint.create(i, i, 0.0, 0.0, 0, 0);
			point.setAttributes(flag, new AttributeValue[] { AttributeValue.createBoolean(i % 3 == 0) });
			flagged.add(point);
		}
		String e57 = path("flags.e57");
		Properties options = new Properties();
		// This option names the Flag attribute for the writer to include.
		options.setProperty(StandardWriters.OPTION_WRITE_ATTRIBUTE + "Flag", "true");
		E57Writer.writeFile(e57, "flags", new CloudPointListProvider(flag, flagged), options, null);
		E57PointCloudProvider provider = new E57PointCloudProvider(e57);
		int count = 0;
		CloudPoint point;
		while ((point = provider.nextPoint()) != null) assertEquals(count++ % 3 == 0, point.getNamedAttributeValue("Flag").getBoolean());
		provider.close();
		assertEquals(3000, count);
	}

	@Test
	void readsTextFiles() throws Exception {
		String xyz = path("scan.xyz");
		// Three lines of x y z values, so the provider yields three points and then null.
		Files.write(new File(xyz).toPath(), "1.5 2.5 3.5\n4 5 6\n7 8 9\n".getBytes());
		TextFileProvider provider = TextFileProvider.open(xyz);
		CloudPoint point = provider.nextPoint();
		assertEquals(1.5, point.getX(), 1e-9);
		assertEquals(3.5, point.getZ(), 1e-9);
		assertNotNull(provider.nextPoint());
		assertEquals(9.0, provider.nextPoint().getZ(), 1e-9);
		assertNull(provider.nextPoint());
		provider.close();
		// findProvider, given only the path and an empty request, must return a TextFileProvider
		// for this file.
		assertTrue(StandardReaders.findProvider(xyz, new ReadRequest()) instanceof TextFileProvider);
	}

	@Test
	void opensThePointCloudDataSet() throws Exception {
		String opc = writeOPC();
		// The OPC path serves as both the description and the resource of the data set; the other
		// arguments are left null.
		DataSet dataSet = new ResourceDataSet(new DataSetDescription(opc), null, null, opc, null, null, null);
		assertEquals(1200, dataSet.getObjectCount());
		// The CRS 31370 given to las2opc is reported by the data set description.
		assertEquals("31370", dataSet.getDataSetDescription().getCRS());
		ModelDefinition model = dataSet.getModelDefinitions()[0];
		ModelIterator iterator = dataSet.getModel(model.getId(), null, true, true, null);
		int count = 0;
		boolean found = false;
		Model block;
		while ((block = iterator.nextBlock()) != null) {
			for (int i = 0; i < block.getObjectCount(); i++) {
				SpatialInformationObject object = block.getObject(i);
				count++;
				// Intensity 507 belongs to point 207 alone, since intensities are distinct, so the
				// color check runs for exactly that point.
				if (PointCloudViewRenderer.getPointIntensity(object, -1) == 507) {
					found = true;
					assertEquals((42 << 16) | (40 << 8) | 0x40, PointCloudViewRenderer.getPointColor(object, 0) & 0xffffff);
				}
			}
		}
		iterator.close();
		dataSet.close();
		assertEquals(1200, count);
		assertTrue(found);
	}

	/** GPS time 0 is the GPS epoch, 6 January 1980 at midnight UTC, in any default time zone. */
	@Test
	void convertsGPSTime() {
		TimeZone zone = TimeZone.getDefault();
		// A zone away from UTC makes the test fail if the conversion uses the default time zone;
		// the finally block restores the previous default for the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels"));
		try {
			assertEquals(315964800000L, StandardAttributes.getJavaTimeFromGPSTime(0.0));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * The classification colors of the legend editor and of the classification coloring: the
	 * standard LAS classes, read from the system data folder.
	 */
	@Test
	void readsTheClassificationColors() {
		TreeMap<Integer, Integer> colors = ListClassifications.getColorMap();
		assertNotNull(colors);
		// The map holds 19 classes, and the file is expected under the system path set in init.
		assertEquals(19, colors.size());
		assertTrue(new File(directory, "system/pointcloud/classification.txt").isFile());
	}

	/**
	 * The 2D map renders its layers on plain graphics without a view buffer: an OPC opened
	 * through the client draws its points there with the point cloud renderer of its legend.
	 */
	@Test
	void drawsThePointCloudInA2DView() throws Exception {
		String opc = writeOPC();
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		// The legend of the opened data set must use the point cloud renderer for the drawing to
		// come from it.
		assertTrue(client.openDataSet(opc).getLegend().get(0).getRenderer() instanceof PointCloudRenderer);
		// 0.1 m pixels over the 20 x 15 m of the points
		ViewDefinition view = new ViewDefinition(200, 150, 0, 10.0);
		view.setCRS("31370");
		// Taking (150010, 170007.5) as the image centre (100, 75) at 0.1 m per pixel, point 207
		// lies 6.5 m left of it and 5 m below it, so at pixel x = 100 - 65 = 35 and y = 75 + 50 =
		// 125.
		view.setPointSystemArea(150010.0, 170007.5, 1.0, 0.0);
		LayerList layers = new LayerList();
		layers.add(new DataSetLayer(opc));
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_ARGB);
		ViewGraphics graphics = new ViewGraphics(image);
		client.openViewport("map", view).render(graphics, view, layers);
		graphics.dispose();
		client.close();
		// Point 7 of row 5 (150003.5, 170002.5) in its color, on the white background between
		int color = 0xff000000 | (42 << 16) | (40 << 8) | 0x40;
		// Row 124 is also accepted, allowing the point to fall one pixel higher; the message shows
		// the color found at row 125.
		assertTrue(color == image.getRGB(35, 125) || color == image.getRGB(35, 124), Integer.toHexString(image.getRGB(35, 125)));
		// Pixel (37, 127) is 0.2 m from point 207 in each direction while points are 0.5 m (5
		// pixels) apart, so it is expected to stay background white.
		assertEquals(0xffffffff, image.getRGB(37, 127));
	}

	/** Colors made from a legend by intensity in a fixed intensity range follow the intensity of each point. */
	@Test
	void colorsPointsByTheirIntensityInAFixedRange() throws Exception {
		// Separate LAS and OPC files keep this test's changes out of scan.opc, which the other
		// tests share.
		String las = path("lit.las");
		String opc = path("lit.opc");
		assertNull(LASWriter.writeFile(las, "31370", source(), null, null));
		LAS2OPC.las2opc(las, opc, "31370", null, 4.0, false);
		PointCloudLayer.RenderParameters parameters = new PointCloudLayer.RenderParameters();
		parameters.setColorType(2);
		parameters.setFixedStaticIntensityRange(true);
		// The fixed range 0 to 3000 covers every intensity of the grid, 0 to 2939.
		parameters.setStaticIntensityRange(0.0, 3000.0);
		ModifierSet modifiers = new ModifierSet();
		PointCloudStyle.addModifiers(parameters, modifiers, PointCloudRenderer.PREFIX_POINTCLOUD_STYLE);
		// The legend is saved as lit.olg beside lit.opc before the colors are computed.
		LegendStore.writeLegend(path("lit.olg"), "lit",
			new Legend(Legend.DEFAULT_LEGEND_NAME, false, new LegendSetup[] { new LegendSetup(1, new PointCloudRenderer(), modifiers) }), false);
		assertNotNull(ColorCalculator.createColorAttributeFileByCurrentLegend(opc, false, null));

		// The first point of the first row has intensity 0, the last of the last row 2939
		PointCloudProvider provider = StandardProvider.create(OPCFile.createReader(opc), true, ReadRequest.getGeometryAndAttributes());
		TreeMap<Integer, Integer> colors = new TreeMap<Integer, Integer>();
		CloudPoint point;
		while ((point = provider.nextPoint()) != null) colors.put(point.getIntensity(), point.getColor() & 0xffffff);
		provider.close();
		assertEquals(1200, colors.size());
		// The two ends of the intensity range must give different colors; the message shows the
		// color of intensity 0.
		assertTrue(!colors.get(0).equals(colors.get(2939)), Integer.toHexString(colors.get(0)));
	}
}
