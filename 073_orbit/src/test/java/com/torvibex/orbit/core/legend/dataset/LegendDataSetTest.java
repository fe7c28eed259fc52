/*
 * Wraps a memory data set that has its own legend in a LegendDataSet, replaces the wrapper's
 * legend, and checks by identity which legend each of the two returns.
 */
package com.torvibex.orbit.core.legend.dataset;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class LegendDataSetTest {

	/** A legend set on the wrapper is its own: the wrapped data set keeps its legend. */
	@Test
	void setLegendLeavesTheWrappedLegend() throws Exception {
		Legend own = new Legend("own", false, new LegendSetup[0]);
		MemoryDataSet dataSet = new MemoryDataSet(new DataSetDescription("poles"), DataSetPermissions.FULL_EDITING, new Model[0], own);
		// The wrapper starts with a legend of its own that differs from the wrapped one.
		LegendDataSet wrapper = new LegendDataSet(dataSet, new Legend("first", false, new LegendSetup[0]));
		Legend changed = new Legend("changed", false, new LegendSetup[0]);
		wrapper.setLegend(changed);
		assertSame(changed, wrapper.getLegend());
		// assertSame compares identity, so the wrapped data set must still return the exact legend
		// object it was built with.
		assertSame(own, dataSet.getLegend());
	}
}
