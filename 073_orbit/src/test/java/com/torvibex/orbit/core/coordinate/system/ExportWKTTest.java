/*
 * Runs ExportWKT as a separate Java process, then reads one projection file it wrote back into a
 * CRS and checks that it transforms a known point.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The ExportWKT tool run from its command line; the projection file it writes is read back as a CRS.
 */
class ExportWKTTest {

	@TempDir
	File directory;

	@Test
	void exportsProjectionFilesThatReadBack() throws Exception {
		File output = new File(directory, "wkt");
		output.mkdirs();
		// A child JVM with this test's class path runs the tool's own main, so its exit status can
		// be checked; inheritIO shows its output here.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), ExportWKT.class.getName(), "-automated",
			"-systempath", directory.getPath(), "-dir", output.getPath(), "-crsList", "4326,32631")
			.inheritIO().start();
		assertEquals(0, process.waitFor());
		assertTrue(new File(output, "4326.prj").exists());

		// This JVM is initialised only after the child has finished, and before any CRS is read.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		CRS utm = WellKnownTextFile.readFile(new File(output, "32631.prj").getPath());
		assertTrue(utm.isProjected());
		Coord3dDouble point = CRSTransform.create(CRSFactory.getCRS("4326"), utm).transform(new Coord3dDouble(3.5, 51.0, 0.0));
		// Same expected UTM values as in CRSTransformTest.
		assertEquals(535084.707, point.getX(), 0.01);
		assertEquals(5649943.860, point.getY(), 0.01);
	}
}
