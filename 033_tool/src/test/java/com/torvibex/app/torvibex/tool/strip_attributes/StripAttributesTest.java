/*
 * Saves one point with two attribute sets, each holding a kept attribute and a Drop-prefixed one,
 * as poles.ovf. StripAttributes then runs over the whole temporary directory in remove mode with a
 * starts-with filter, and the new file it writes is reloaded. Both sets must keep exactly their
 * first attribute.
 */
package com.torvibex.app.torvibex.tool.strip_attributes;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Strip attributes of the processing tools side bar on a folder, into new files: the attributes
 * whose names start with the filter value are removed from every attribute set of a data set.
 */
class StripAttributesTest {

	@TempDir
	static File directory;

	@Test
	void removesTheMatchingAttributesOfEveryAttributeSet() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// Each set pairs an attribute to keep with one whose name starts with Drop.
		AttributeSetDefinition names = set(1, "Names", "Name", "DropName");
		AttributeSetDefinition sizes = set(2, "Sizes", "Height", "DropHeight");
		Model model = Model.create(ModelDefinition.create(1, "Poles", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0, names, sizes));
		// One object, id 1, with a row in each set; the values are strings because set makes every
		// attribute STRING, Height included.
		model.addObject(new SpatialInformationObject(1, new SpatialPoint(CoordinateModel.CM_2D,
			new Coordinate[] { CoordinateModel.CM_2D.createXY(0, 0) }), new AttributeSet[] {
			AttributeSet.create(names, 1, new Object[] { "a", "b" }, true), AttributeSet.create(sizes, 1, new Object[] { "c", "d" }, true) }), true);
		new MemoryDataSet(new DataSetDescription("poles.ovf"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null)
			.saveFile(new File(directory, "poles.ovf").getPath(), true, false);

		HashMap<String, Object> options = new HashMap<String, Object>();
		// false selects removal of the matching attributes, as the checks below show.
		options.put(StripAttributes.OPTION_RETAIN_OR_REMOVE, false);
		// Without overwriting, the result goes to a new file with _filter_attributes after the
		// source name.
		options.put(StripAttributes.OPTION_OVERWRITE_FILE, false);
		options.put(StripAttributes.OPTION_FILTER_TYPE, StripAttributes.FILTER_TYPE_STARTS_WITH);
		options.put(StripAttributes.OPTION_FILTER_VALUE, "Drop");
		// Works on the files of the whole directory rather than on one named file.
		StripAttributes.filterAttributesInSourceDirectory(directory, options);

		ModelDefinition stripped = MemoryDataSet.loadFile(new File(directory, "poles_filter_attributes.ovf").getPath())
			.getFirstModel().getDefinition();
		// Name remains and DropName is gone, leaving one attribute in Names.
		assertEquals("Name", stripped.findAttributeSet("Names").get(0).getName());
		assertEquals(1, stripped.findAttributeSet("Names").size());
		// Likewise, Sizes keeps only Height.
		assertEquals("Height", stripped.findAttributeSet("Sizes").get(0).getName());
		assertEquals(1, stripped.findAttributeSet("Sizes").size());
	}

	/**
	 * Builds a set with the given id and one STRING attribute per name, in the order given.
	 */
	private static AttributeSetDefinition set(long id, String name, String... attributes) {
		AttributeSetDefinition set = new AttributeSetDefinition(id, name);
		for (String attribute : attributes) {
			set.add(new AttributeDefinition(attribute, null, AttributeTypes.STRING, null));
		}
		return set;
	}
}
