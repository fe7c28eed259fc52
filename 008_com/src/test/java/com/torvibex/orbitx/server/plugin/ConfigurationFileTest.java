/*
 * Writes a version 1 eos.ini, reads it through ConfigurationFile.readConfiguration and checks the
 * data set declaration found under the name points.
 */
package com.torvibex.orbitx.server.plugin;

import com.torvibex.orbitx.server.config.LocalDataSetDeclaration;
import com.torvibex.orbitx.server.config.ServerConfiguration;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The EOS server reads the data sets of a version 1 eos.ini; a resource without a Name is named
 * after the resource itself.
 */
class ConfigurationFileTest {

	@TempDir
	File home;

	@Test
	void namesAVersion1ResourceWithoutNameAfterTheResource() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", home.getPath() }));
		// The csv file is never written, because only its path goes into RESOURCE and comes back
		// from getResourceName.
		File data = new File(home, "points.csv");
		File eos = new File(home, "eos.ini");
		// Unlike the eos.ini in OrbitServerTest, the Resource=points entry here has no nested Name
		// line.
		Files.writeString(eos.toPath(), String.join("\n",
			"OrbitServer=", " Resources=", "  Resource=points",
			"DataSetServer=", " DataManager=", "  DataSet=", "   DATASETNAME=points", "   DATAPROVIDER=",
			"    RESOURCE=" + data.getPath(), "    LEGENDFILE=", "#<EOF>#", ""));
		ServerConfiguration configuration = new ConfigurationFile(eos.getPath()).readConfiguration();
		LocalDataSetDeclaration points = configuration.getDataSets().find("points");
		assertEquals("points", points.getUserName());
		assertEquals(data.getPath(), points.getResourceName());
	}
}
