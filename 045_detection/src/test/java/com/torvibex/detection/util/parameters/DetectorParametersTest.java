/*
 * Writes a rail detector parameter file into <USERDATAPATH>/detectors and checks that
 * ParametersUtils reads both flags from it. It then checks that PropertiesUtils.changeParameter
 * rewrites one flag, and that getRequestParameters returns both saved values as text. The file
 * name comes from DetectorObject.getFileName, the same call the reading side is expected to
 * resolve to.
 */
package com.torvibex.detection.util.parameters;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.model.DetectorObject;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The parameters a user saves for a detector (the rail detector here) are written to its XML
 * parameter file in the user data, read back by the detection tools, and changed one by one.
 */
class DetectorParametersTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// The -systempath argument points the program at this class's temporary directory before
		// any setting is resolved.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	@Test
	void readsAndWritesDetectorParameterFile() {
		File parameterFile = new File(Settings.replaceMetaMappings("<USERDATAPATH>/detectors"),
			DetectorObject.getFileName(DetectorManager.FEATURETYPE_RAIL));
		// The detectors folder may not exist yet, and the file is written directly into it.
		parameterFile.getParentFile().mkdirs();
		TreeMap<String, Object> parameters = new TreeMap<String, Object>();
		parameters.put("raildetector.get_embedded_rail", true);
		parameters.put("raildetector.print_central_line", false);
		PropertiesUtils.createAndWritePropertiesFile(parameterFile.getPath(), parameters);

		// These flags come from the file written above, so they pass only when the writer and the
		// reader use the same path.
		assertTrue(ParametersUtils.checkEmbeddedRail());
		assertFalse(ParametersUtils.checkPrintCentralLine());

		TreeMap<String, Object> change = new TreeMap<String, Object>();
		change.put("raildetector.print_central_line", true);
		// The third argument names the parameter to change. The other saved value must survive,
		// which the size and value checks below confirm.
		PropertiesUtils.changeParameter(parameterFile, change, "raildetector.print_central_line");

		assertTrue(ParametersUtils.checkPrintCentralLine());
		TreeMap<String, Object> saved = PropertiesUtils.getRequestParameters(DetectorManager.FEATURETYPE_RAIL);
		assertEquals(2, saved.size());
		// Values come back as strings: the boolean true written above reads as "true".
		assertEquals("true", saved.get("raildetector.get_embedded_rail"));
	}
}
