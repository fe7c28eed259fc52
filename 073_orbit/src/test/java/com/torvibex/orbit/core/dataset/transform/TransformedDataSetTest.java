/*
 * Wraps a memory model of ten diagonal points in a TransformedDataSet with an affine shift. It
 * asks for the model under a view restriction and then counts the objects over all returned
 * blocks.
 */
package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TransformedDataSetTest {

	/** Ten points on the diagonal moved by 100: a view restriction of 99.5..102.5 keeps the first three. */
	@Test
	void restrictsTheObjectsInViewCoordinates() throws Exception {
		ModelDefinition definition = new ModelDefinition(1, "Poles", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		Model model = Model.create(definition);
		for (int i = 0; i < 10; i++) {
			model.addObject(new SpatialInformationObject(i + 1, SpatialPoint.create(CoordinateModel.CM_2D, new Coord2dDouble(i, i)), null), true);
		}
		TransformedDataSet transformed = new TransformedDataSet(
			new MemoryDataSet(new DataSetDescription("poles"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null),
			new AffineTransform2D(1, 0, 100, 0, 1, 100, null));

		// The restriction is the third argument here; tested on the stored coordinates 0..9, no
		// point would fall in 99.5..102.5 and the count would be zero.
		ModelIterator iterator = transformed.getModel(1, null,
			new ViewRestriction(ViewDefinition.createForBounds(SpatialBounds.fromXY(99.5, 99.5, 102.5, 102.5), null)), null, true, true, null);
		int count = 0;
		// All blocks are summed until nextBlock returns null.
		for (Model block; (block = iterator.nextBlock()) != null; ) {
			count += block.getObjectCount();
		}
		iterator.close();
		assertEquals(3, count);
	}
}
