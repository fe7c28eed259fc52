/*
 * Renders every block a ModelIterator hands out with ObjectRenderer.renderModel, drawing on its
 * own copy of the view graphics, and adds each block's rendered count to a shared counter under
 * that counter's lock. The graphics copy is closed once the iterator returns null.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.task.Task;

/**
 * A task used to render some objects from a dataset model.
 */
final class RenderTask implements Task {

	private RenderManager renderManager;
	private DataSet dataSet;
	private ModelIterator modelIterator;
	private LegendSetup legendSetup;
	private boolean flagOne;
	private boolean flagTwo;
	private CoordinateTransform coordinateTransform;
	private ZModel zModel;
	private ViewGraphics viewGraphics;
	private MInteger renderedCount;

	RenderTask(RenderManager renderManager, DataSet dataSet, ModelIterator modelIterator, LegendSetup legendSetup, boolean flagOne, boolean flagTwo, CoordinateTransform coordinateTransform, ZModel zModel, ViewGraphics viewGraphics, MInteger renderedCount) {
		this.renderManager = renderManager;
		this.dataSet = dataSet;
		this.modelIterator = modelIterator;
		this.legendSetup = legendSetup;
		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
		this.coordinateTransform = coordinateTransform;
		this.zModel = zModel;
		this.viewGraphics = viewGraphics;
		this.renderedCount = renderedCount;
	}

	/**
	 * An exception from one block is logged and the outer loop resumes on the same iterator, so
	 * the remaining blocks still render; the method returns only when nextBlock yields null.
	 */
	public void runTask() {
		ViewGraphics graphics = this.viewGraphics.createCopy();
		while (true) {
			try {
				Model model;
				while ((model = modelIterator.nextBlock()) != null) {
					int count = ObjectRenderer.renderModel(renderManager, dataSet, model, legendSetup, flagOne, flagTwo, coordinateTransform, zModel, graphics);
					// Locking on the counter keeps the read-add-write atomic against other tasks
					// doing the same; counts of 40 and 25 from two blocks give 65.
					synchronized (renderedCount) {
						renderedCount.set(count + renderedCount.get());
					}
				}
			} catch (Exception e) {
				// on error, go on with the next blocks
				Message.printError("RenderTask", e, "Error while rendering model");
				continue;
			}
			graphics.close();
			return;
		}
	}

}
