/*
 * Runs two LAS to OPC conversions on a generated scan. The first writes a JSON job and starts the
 * service's main in a child JVM, then checks its exit code and the point count of the result. The
 * second calls JobLAStoOPC directly with a task key whose output path has no trailing separator.
 */
package com.torvibex.app.torvibex.service;

import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.CloudPointListProvider;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * JOBS D19: the transformation service runs a LAStoOPC job from its JSON configuration and
 * converts the LAS files of the input folder to OPC files in the output folder. Its main ends the
 * process, so it runs in a JVM of its own.
 */
class TransformationServiceTest {

	@TempDir
	static File directory;

	@Test
	void convertsLasToOpc() throws Exception {
		File input = writeScan("input");
		File output = new File(directory, "output");
		output.mkdirs();

		File job = new File(directory, "job.json");
		// Here the output path ends with a separator; the second test leaves it off, so both forms
		// are covered.
		String outputPath = output.getPath() + File.separator;
		Files.write(job.toPath(), ("{\"TaskDefinition\":{\"Type\":\"LAStoOPC\",\"InputPath\":\"" + input.getPath()
			+ "\",\"OutputPath\":\"" + outputPath + "\"}}").getBytes(StandardCharsets.UTF_8));

		// The child uses this JVM's java executable and class path, runs headless, and shares the
		// test's standard streams through inheritIO.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), TransformationService.class.getName(),
			"-automated", "-systempath", directory.getPath(), job.getPath()).inheritIO().start();
		// waitFor returns false if the process is still running after 120 seconds.
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());

		File opc = new File(output, "scan.opc");
		assertTrue(opc.exists());
		PointCloudReader reader = OPCFile.createReader(opc.getPath());
		// All 100 points of the scan must be in the OPC file.
		assertEquals(100, reader.getPointCount());
		reader.close();
	}

	@Test
	void writesIntoOutputPathWithoutSeparator() throws Exception {
		File input = writeScan("input2");
		File output = new File(directory, "output2");
		output.mkdirs();
		DataKey task = new DataKey("TaskDefinition", "");
		task.setChildValue("InputPath", input.getPath());
		task.setChildValue("OutputPath", output.getPath());
		// The job returns 0 here, the value the first test expects as the service's exit code.
		assertEquals(0, new JobLAStoOPC().run(task));
		assertTrue(new File(output, "scan.opc").exists());
	}

	/** Writes scan.las, a 10 by 10 grid of 100 points, into a new input folder of the given name. */
	private static File writeScan(String name) throws Exception {
		// Each caller initialises the runtime on the temporary system path before the LAS file is
		// written.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		File input = new File(directory, name);
		input.mkdirs();
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i < 100; i++) {
			// i % 10 gives the x offset and i / 10 the y offset, so i = 23 lies at 150003, 170002;
			// the 100 points fill a 10 by 10 grid with spacing 1.
			points.add(CloudPoint.create(i, 150000.0 + i % 10, 170000.0 + i / 10, 20.0, 0x808080, i));
		}
		LASWriter.writeFile(new File(input, "scan.las").getPath(), "31370",
			new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY }, points), null, null);
		return input;
	}
}
