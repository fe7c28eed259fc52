/*
 * Renders one part, partIndex out of partCount, of a single model through
 * ObjectRenderer.renderModelPart on a private copy of the view graphics, then adds the number of
 * rendered objects to a shared counter. Errors are logged rather than thrown.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.task.Task;

/**
 * A task used to render a part of a model.
 */
final class RenderTask2 implements Task {

	private RenderManager renderManager;
	private DataSet dataSet;
	private Model model;
	private int partIndex;
	private int partCount;
	private LegendSetup legendSetup;
	private boolean flagOne;
	private boolean flagTwo;
	private CoordinateTransform coordinateTransform;
	private ZModel zModel;
	private ViewGraphics viewGraphics;
	private MInteger renderedCount;

	RenderTask2(RenderManager renderManager, DataSet dataSet, Model model, int partIndex, int partCount, LegendSetup legendSetup, boolean flagOne, boolean flagTwo, CoordinateTransform coordinateTransform, ZModel zModel, ViewGraphics viewGraphics, MInteger renderedCount) {
		this.renderManager = renderManager;
		this.dataSet = dataSet;
		this.model = model;
		this.partIndex = partIndex;
		this.partCount = partCount;
		this.legendSetup = legendSetup;
		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
		this.coordinateTransform = coordinateTransform;
		this.zModel = zModel;
		this.viewGraphics = viewGraphics;
		this.renderedCount = renderedCount;
	}

	/**
	 * A failure is logged and adds nothing to the counter; the graphics copy is closed on both the
	 * normal and the error path.
	 */
	public void runTask() {
		ViewGraphics graphics = viewGraphics.createCopy();
		try {
			int count = ObjectRenderer.renderModelPart(renderManager, dataSet, model, this.partIndex, this.partCount, legendSetup, flagOne, flagTwo, coordinateTransform, zModel, graphics);
			// Locking on the counter keeps the read-add-write atomic against other tasks updating
			// it the same way, so no part's count is lost.
			synchronized (renderedCount) {
				renderedCount.set(count + renderedCount.get());
			}
		} catch (Exception e) {
			Message.printError("RenderTask2", e, "Error while rendering model");
		}
		graphics.close();
	}

}
