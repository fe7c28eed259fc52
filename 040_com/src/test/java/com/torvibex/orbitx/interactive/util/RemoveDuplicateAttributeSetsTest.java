/*
 * Builds a 2D point model whose one object carries three attribute sets holding "a", "a" and "b",
 * and writes it to a source OVF file. It then runs RemoveDuplicateAttributeSets as a separate Java
 * process on that source and a target file, and reads the target back. The assertions expect the
 * repeated "a" set to be dropped and the remaining sets to keep their source order.
 */
package com.torvibex.orbitx.interactive.util;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The command-line tool on an OVF file whose point has the attribute set "a" twice and "b" once.
 */
class RemoveDuplicateAttributeSetsTest {

	@TempDir
	File directory;

	@Test
	void writesTheObjectsWithoutRepeatedAttributeSets() throws Exception {
		// Start.init gets the temporary directory as system path, the same arguments that are
		// passed to the child process below.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		AttributeSetDefinition attributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
			AttributeSetDefinition.DEFAULT_ATTRIBUTESET_NAME);
		attributes.add(new AttributeDefinition("Name", null, AttributeTypes.STRING, null));
		ModelDefinition definition = ModelDefinition.create(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0, attributes);
		Model model = Model.create(definition);
		// The sets have distinct ids 1, 2 and 3, so the second set can count as repeated only by
		// its "Name" value, not by its id.
		model.addObject(new SpatialInformationObject(1, SpatialPoint.create(CoordinateModel.CM_2D, CoordinateModel.CM_2D.createXY(1, 2)),
			new AttributeSet[] { AttributeSet.create(attributes, 1, new Object[] { "a" }, true),
				AttributeSet.create(attributes, 2, new Object[] { "a" }, true),
				AttributeSet.create(attributes, 3, new Object[] { "b" }, true) }), true);
		String source = new File(directory, "source.ovf").getPath();
		String target = new File(directory, "target.ovf").getPath();
		OVFFile.writeFile(source, 1, false, false, false, new Model[] { model });
		// The target starts as an empty model of the same definition, so an object read back from
		// it can only have been written by the tool.
		OVFFile.writeFile(target, 1, false, false, false, new Model[] { Model.create(definition) });

		// The tool ends with System.exit, so it runs in its own JVM
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), RemoveDuplicateAttributeSets.class.getName(),
			"-automated", "-systempath", directory.getPath(), "-source", source, "-target", target)
			.redirectErrorStream(true).redirectOutput(new File(directory, "remove.log")).start();
		// Exit code 0 is required; the child's output and errors both go to remove.log in the
		// temporary directory, where they can be read when this fails.
		assertEquals(0, process.waitFor());

		SpatialInformationObject object = OVFFile.readFile(target)[0].getObject(0);
		assertEquals(2, object.getAttributeSetCount());
		// "a" at index 0 and "b" at index 1 show that one "a" set survives ahead of "b", in the
		// source order.
		assertEquals("a", object.getAttributeSetAt(0).getRawObject(0));
		assertEquals("b", object.getAttributeSetAt(1).getRawObject(0));
	}
}
