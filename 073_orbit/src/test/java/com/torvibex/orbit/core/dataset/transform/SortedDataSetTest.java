/*
 * Checks that a SortedDataSet forwards the view it is asked for to the data set it wraps. The
 * inner ViewDataSet filters by that view through RestrictedModel, on top of a memory data set of
 * ten diagonal points. The test then sums the object counts of every block the sorted iterator
 * returns.
 */
package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.WrapperDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SortedDataSetTest {

	/** A data set that gives only the objects in the view it is asked for. */
	private static final class ViewDataSet extends WrapperDataSet {
		/**
		 * The wrapped data set, which getWrappedDataSet hands to WrapperDataSet and getModel
		 * queries directly.
		 */
		private final DataSet dataSet;
		ViewDataSet(DataSet dataSet) { this.dataSet = dataSet; }
		@Override
		protected DataSet getWrappedDataSet() { return dataSet; }
		@Override
		public ModelIterator getModel(long modelId, ViewDefinition view, boolean objects, boolean attributes, AttributeNameList names) throws Exception {
			ModelIterator iterator = dataSet.getModel(modelId, view, objects, attributes, names);
			// With no view, the inner iterator is returned unchanged; otherwise a ViewRestriction
			// on that view filters it, so only a view that really reaches here can cut the count.
			return view == null ? iterator : new RestrictedModel(this, iterator, null, new ViewRestriction(view), null);
		}
	}

	/** Of ten points on the diagonal, a view of 0..2.5 gives the first three. */
	@Test
	void givesOnlyTheObjectsInTheView() throws Exception {
		ModelDefinition definition = new ModelDefinition(1, "Poles", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		Model model = Model.create(definition);
		for (int i = 0; i < 10; i++) {
			// Point i sits at (i, i) with id i + 1, so only (0,0), (1,1) and (2,2) fall inside the
			// 0..2.5 box.
			model.addObject(new SpatialInformationObject(i + 1, SpatialPoint.create(CoordinateModel.CM_2D, new Coord2dDouble(i, i)), null), true);
		}
		SortedDataSet sorted = new SortedDataSet(new ViewDataSet(
			new MemoryDataSet(new DataSetDescription("poles"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null)));

		// Because ViewDataSet filters only when it receives a view, a count of three shows the
		// sorted wrapper passed the view through rather than null.
		ModelIterator iterator = sorted.getModel(1, ViewDefinition.createForBounds(SpatialBounds.fromXY(0, 0, 2.5, 2.5), null), true, true, null);
		int count = 0;
		// Blocks are read until nextBlock returns null, so objects split over several blocks are
		// all counted.
		for (Model block; (block = iterator.nextBlock()) != null; ) {
			count += block.getObjectCount();
		}
		iterator.close();
		assertEquals(3, count);
	}
}
