/*
 * Checks that a point layer over an in-memory data set hands back the modifier set it was built
 * with. The data set holds one empty 3D point model with id 1. The layer takes that model and a
 * single fill-visibility modifier.
 */
package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A point layer renders with the legend styling it is made with.
 */
class SpatialPointLayerTest {

	@Test
	void rendersWithTheStylingItIsMadeWith() throws Exception {
		DataSetDescription description = new DataSetDescription("points");
		description.setCRS("EPSG:32631");
		MemoryDataSet dataSet = new MemoryDataSet(description, DataSetPermissions.FULL_EDITING,
			new Model[] { Model.create(new ModelDefinition(1, "Points", CoordinateModel.CM_3D, SpatialPoint.TYPE, 0)) }, null);
		ModifierSet styling = new ModifierSet();
		styling.add(Modifier.createIntModifier(new PathRenderer().getParameterManager(), "Fill.Visibility", 1));
		// The 1 here matches the model definition's id above, and the styling set is the last
		// argument.
		SpatialPointLayer layer = new SpatialPointLayer("points", dataSet, 1, null, null, styling);
		// Every argument is null, so only the returned modifiers are checked.
		ModifierSet used = layer.prepareToRender(null, null, null, null, null).modifiers;
		// One modifier went in, so one is expected back.
		assertEquals(1, used.size());
		assertEquals("Fill.Visibility", used.get(0).getParameterName());
	}
}
