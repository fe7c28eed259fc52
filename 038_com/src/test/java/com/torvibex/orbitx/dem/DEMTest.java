/*
 * Builds a DEM from scratch in a temporary system path, so that DataTypeRegistry can find the DEM
 * type. It opens the file through the registry and checks its CRS, bounds, one height sample, a
 * vertical ray hit and layer creation. It then reads the same file as a stream with
 * DEMUtil.readFile and repeats the height and ray checks.
 */
package com.torvibex.orbitx.dem;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.datatype.DataTypeRegistry;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbitx.dem.datatype.DEM;
import com.torvibex.orbitx.dem.datatype.DEMDataType;
import com.torvibex.orbitx.dem.datatype.DEMLayer;
import com.torvibex.orbitx.dem.datatype.DEMUtil;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A .dem file over a sloping height raster, opened as the DEM data type registered from the
 * module's extensions.ini, and read both buffered and as a stream.
 */
class DEMTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// Start.init runs in automated mode with the temporary directory as system path.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	/** 40 x 30 pixels of 1 m from (1000, 2030) down to (1040, 2000); the height is 100 + x - 1000. */
	private static String writeDEM() throws Exception {
		int width = 40;
		int height = 30;
		float[] samples = new float[width * height];
		for (int i = 0; i < samples.length; i++) {
			// Each sample is 100 plus the column plus 0.5, the value at the pixel centre. Column
			// 10 holds 110.5, and every row is the same.
			samples[i] = 100f + (i % width) + 0.5f;
		}
		// Pixel size 1 with y flipped and the top-left corner at (1000, 2030), so the 40 columns
		// reach x 1040 and the 30 rows reach down to y 2000.
		AffineTransform transform = new AffineTransform(1.0, 0.0, 0.0, -1.0, 1000.0, 2030.0);
		ImageWriteManager.writeRasterFloat32(new File(directory, "height.omi").getPath(), width, height, samples,
			-9999.0, transform, null);
		File dem = new File(directory, "terrain.dem");
		// The .dem file is plain key=value text naming the CRS, the raster file relative to the
		// .dem, and a height.ground of 100.
		Files.write(dem.toPath(), ("crs=31370\nheight.raster.file=height.omi\nheight.ground=100\n")
			.getBytes(StandardCharsets.ISO_8859_1));
		return dem.getPath();
	}

	private static void check(DEM dem) {
		MDouble height = new MDouble(0);
		assertTrue(dem.getHeightValue(new CRSCoordinate("31370", CoordinateModel.CM_2D.createXY(1010.5, 2015.5)),
			height, true));
		// (1010.5, 2015.5) lies in column 10, whose sample is 110.5, within the 0.51 tolerance of
		// 111.
		assertEquals(111.0, height.get(), 0.51);
		// A ray straight down from z 500 to 0 over column 20, whose sample is 120.5.
		OLine3D ray = new OLine3D(new OPoint3D(1020.5, 2010.5, 500, false), new OPoint3D(1020.5, 2010.5, 0, false), false);
		OPoint3D hit = dem.getRayIntersectionPoint("31370", ray, true);
		assertEquals(120.5, hit.getZ(), 0.6);
	}

	@Test
	void opensDEMFiles() throws Exception {
		String path = writeDEM();
		assertTrue(DataTypeRegistry.canOpen(path));
		DEMDataType dataType = (DEMDataType) DataTypeRegistry.open(path, new Properties(), null, null, null, null);
		assertEquals("31370", dataType.getCRS());
		SpatialBounds bounds = dataType.getSpatialBounds();
		// The bounds follow the transform: minimum x 1000 and maximum y 2030.
		assertEquals(1000, bounds.getMinX(), 1e-9);
		assertEquals(2030, bounds.getMaxY(), 1e-9);
		check(dataType.getDEM());
		Layer[] layers = dataType.createLayers(null);
		assertTrue(layers[0] instanceof DEMLayer);
		// The data type must report the layer it just made as its own.
		assertTrue(dataType.hasCreatedLayer(layers[0]));
		// The group is closed before the same path is opened again as a stream.
		dataType.closeGroup();

		// The stream read must give the same height and ray results as the registry path.
		DEM stream = DEMUtil.readFile(path, null, true);
		check(stream);
		stream.close();
	}
}
