/*
 * Tests the data conversion rules on a group of in-memory data sets. The first test defines a
 * three-point source, a target model with id 7 and a LABEL field, a creator that copies NAME to
 * LABEL, and a filter that keeps COUNT above 1. It writes all of this to a rules file, reads it
 * back with fromFile, and runs it, so the file format is exercised as well. The source and target
 * must both be opened in the group before the operation runs. The second test calls an attribute
 * set creator directly, without a group.
 */
package com.torvibex.orbitx.dataconversion;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.filter.ModelFilter;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.AttributeFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.engine.client.LocalDataSetGroup;
import com.torvibex.orbitx.dataconversion.ext.SimpleAttributeConversion;
import com.torvibex.orbitx.dataconversion.ext.SimpleAttributeSetConversion;
import com.torvibex.orbitx.dataconversion.ext.SimpleModelConversion;
import com.torvibex.orbitx.dataconversion.ext.SpatialObjectConversion;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * A conversion written to a rule file, read back and run on a data set group: the object filter
 * drops one source object and the model creator maps NAME of the source model to LABEL of a new
 * target model.
 */
class DataConversionTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// Runs once, before any test, with the temporary directory as system path.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	@Test
	void convertsByRules() throws Exception {
		AttributeSetDefinition set = new AttributeSetDefinition(1, "Attributes");
		set.add(new AttributeDefinition("NAME", null, 8, null));
		set.add(new AttributeDefinition("COUNT", null, 4, null));
		ModelDefinition definition = new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(set);
		Model points = Model.create(definition);
		CoordinateModel cm = CoordinateModel.CM_2D;
		// Point i lies at (i, i) with NAME "n"+i and COUNT i.
		for (int i = 1; i <= 3; i++) {
			points.addObject(SpatialInformationObject.create(i,
				new SpatialPoint(cm, new Coordinate[] { cm.createXY(i, i) }),
				new AttributeSet(1, 0, new Object[] { "n" + i, Integer.valueOf(i) })), true);
		}
		AttributeSetDefinition targetSet = new AttributeSetDefinition(1, "Target");
		targetSet.add(new AttributeDefinition("LABEL", null, 8, null));
		ModelDefinition target = new ModelDefinition(7, "Labels", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		target.addAttributeSet(targetSet);

		I_AttributeSetCreator labels = new SimpleAttributeSetConversion("Target",
			new I_AttributeCreator[] { new SimpleAttributeConversion("Attributes", "NAME", "LABEL", null) });
		I_ModelCreator creator = new SimpleModelConversion(target, new I_AttributeSetCreator[] { labels },
			new SpatialObjectConversion(false, false), null, null);
		// Keeps the objects of "source.memory" whose COUNT is larger than 1, so objects 2 and 3
		// pass and object 1 is dropped.
		ObjectFilter filter = new AttributeFilter("source.memory", 1, "Attributes", "COUNT", AttributeFilter.LARGER,
			new Object[] { Integer.valueOf(1) });
		String rules = new File(directory, "rules.ini").getPath();
		// Writes the conversion to the rules file; the group later runs the copy read back with
		// fromFile, not this object.
		DataConversion.toFile(rules, new DataConversion(new String[] { "source.memory" }, new ModelFilter[0],
			new ObjectFilter[] { filter }, "target.memory", false, new I_ModelCreator[] { creator }));

		LocalDataSetGroup group = new LocalDataSetGroup();
		((MemoryDataSet) group.openDataSet("source.memory")).setModels(new Model[] { points });
		MemoryDataSet result = (MemoryDataSet) group.openDataSet("target.memory");
		group.runOperation(DataConversion.fromFile(rules));

		assertEquals(1, result.getModelCount());
		Model model = result.getModelAtIndex(0);
		assertEquals(7, model.getId());
		assertEquals(2, model.getObjectCount());
		// Objects are taken by index, but LABEL is compared with "n" plus each object's own id, so
		// their order does not matter.
		for (int i = 0; i < 2; i++) {
			SpatialInformationObject object = model.getObject(i);
			AttributeSet attributes = object.getAttributeSetAt(0);
			assertEquals("n" + object.getObjectId(), String.valueOf(
				attributes.getObjectAt(object, targetSet, targetSet.get(0), 0, null)).trim());
		}
	}

	@Test
	void leavesTargetAttributesWithoutACreatorEmpty() throws Exception {
		AttributeSetDefinition set = new AttributeSetDefinition(1, "Attributes");
		set.add(new AttributeDefinition("NAME", null, 8, null));
		ModelDefinition definition = new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(set);
		Model points = Model.create(definition);
		CoordinateModel cm = CoordinateModel.CM_2D;
		SpatialInformationObject point = SpatialInformationObject.create(1,
			new SpatialPoint(cm, new Coordinate[] { cm.createXY(1, 1) }), new AttributeSet(1, 0, new Object[] { "n1" }));
		points.addObject(point, true);
		AttributeSetDefinition targetSet = new AttributeSetDefinition(1, "Target");
		targetSet.add(new AttributeDefinition("LABEL", null, 8, null));
		targetSet.add(new AttributeDefinition("NOTE", null, 8, null));
		ModelDefinition target = new ModelDefinition(7, "Labels", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		target.addAttributeSet(targetSet);

		// One creator for the two attributes of the target set
		I_AttributeSetCreator labels = new SimpleAttributeSetConversion("Target",
			new I_AttributeCreator[] { new SimpleAttributeConversion("Attributes", "NAME", "LABEL", null) });
		I_ModelCreator creator = new SimpleModelConversion(target, new I_AttributeSetCreator[] { labels },
			new SpatialObjectConversion(false, false), null, null);
		// Called directly, without a group, on the single source point.
		AttributeSet[] sets = labels.createAttributeSets(creator, "source.memory", points, point);
		assertEquals(1, sets.length);
		assertEquals("n1", String.valueOf(sets[0].getObjectAt(point, targetSet, targetSet.get(0), 0, null)).trim());
		// NOTE has no creator, so its raw value stays null, while LABEL still gets "n1".
		assertNull(sets[0].getRawObject(1));
	}
}
