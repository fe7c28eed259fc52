/*
 * Builds a 2D point model with Name and Kind string attributes and wraps it in a GroupedDataSet
 * keyed on Kind. The grouped model is then read back through its iterator. The assertions check
 * the object count, that the grouped objects use the wrapper's own model definition, the Kind
 * copied into the Group set of one object, and how many Values sets that object holds.
 */
package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GroupedDataSetTest {

	/** Four points of two kinds give one grouped object per kind, holding the names of its points. */
	@Test
	void groupsTheObjectsByTheGroupAttribute() throws Exception {
		AttributeSetDefinition attributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
			AttributeSetDefinition.DEFAULT_ATTRIBUTESET_NAME);
		// Both attributes live in the one default attribute set that the model definition and
		// every object share.
		attributes.add(new AttributeDefinition("Name", null, AttributeTypes.STRING, null));
		attributes.add(new AttributeDefinition("Kind", null, AttributeTypes.STRING, null));
		ModelDefinition definition = ModelDefinition.create(1, "Poles", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0, attributes);
		Model model = Model.create(definition);
		// kinds[i] belongs to point i, so B falls at indices 0, 2 and 3 and A at index 1.
		String[] kinds = { "B", "A", "B", "B" };
		for (int i = 0; i < kinds.length; i++) {
			// Point i gets id i + 1, sits at (i, i) and is named "p" + i, from p0 to p3.
			model.addObject(SpatialInformationObject.create(i + 1, SpatialPoint.create(CoordinateModel.CM_2D, new Coord2dDouble(i, i)),
				AttributeSet.create(attributes, i + 1, new Object[] { "p" + i, kinds[i] }, true)), true);
		}
		MemoryDataSet source = new MemoryDataSet(new DataSetDescription("poles"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null);
		// Kind is the grouping attribute, and the Group and Values sets named here are the ones
		// the assertions below read Kind from and count.
		GroupedDataSet grouped = new GroupedDataSet(source, definition, attributes, "Kind",
			10, "Group", new String[] { "Kind" }, 11, "Values", new String[] { "Name" });

		// The arguments are model id 1, no view, objects and attributes both requested, and no
		// attribute name list.
		ModelIterator iterator = grouped.getModel(1, null, true, true, null);
		// Only the first block is read, so the test relies on both groups arriving in it.
		Model block = iterator.nextBlock();
		assertEquals(2, block.getObjectCount());
		ModelDefinition groupedDefinition = grouped.getModelDefinition(1);
		assertEquals(groupedDefinition, block.getDefinition());
		assertEquals("B", block.getObject(1).getAttribute(groupedDefinition, "Group", "Kind"));
		// The three Values sets match the three B points at indices 0, 2 and 3.
		assertEquals(3, block.getObject(1).getAttributeSets(grouped, groupedDefinition, groupedDefinition.findAttributeSet("Values")).length);
		// Closing releases the iterator once the checks are done.
		iterator.close();
	}
}
