package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <b>Request to run an attribute buffering job.</b>
 */
public class AttributeBufferingJob extends BufferingJob implements Runnable {

	/**
	 * The given name to this job.
	 */
	private String jobName = "AttributeBufferingJob";

	/**
	 * The model definition that describes what attribute to use for the buffer.
	 */
	private AttributeDefinition attributeDefinition;

	/**
	 * The model definition that describes what attribute to use for the buffer.
	 */
	private AttributeSetDefinition attributeSetDefinition;

	/**
	 * The model that describes what attribute to use for the buffer.
	 */
	private ModelDefinition modelDefinition;

	/**
	 * The objects to be buffered.
	 */
	private SpatialInformationObject[] objects;

	/**
	 * The coordinate model to use to create the buffers..
	 */
	private CoordinateModel coordinateModel;

	/**
	 * The progress monitor.
	 */
	private ProgressMonitor monitor;

	/**
	 * The number of buffer rings.
	 */
	private int ringCount;

	/**
	 * Whether or not to merge all results in one.
	 */
	private boolean mergeResults = false;

	/**
	 * Creates the request object.
	 * <p/>
	 * 
	 * @param monitor
	 *            The progress monitor.
	 * @param coordinateModel
	 *            The coordinate model to use.
	 * @param objects
	 *            The objects to buffer.
	 * @param modelDefinition
	 *            The model that describes what attribute to use for the buffer.
	 * @param attributeSetDefinition
	 *            The model definition that describes what attribute to use for
	 *            the buffer.
	 * @param attributeDefinition
	 *            The model definition that describes what attribute to use for
	 *            the buffer.
	 * @param ringCount
	 *            The number of rings to buffer the objects with.
	 * @param mergeResults
	 *            Whether or not to merge all results in one.
	 */
	public AttributeBufferingJob(ProgressMonitor monitor,
			CoordinateModel coordinateModel,
			SpatialInformationObject[] objects, ModelDefinition modelDefinition,
			AttributeSetDefinition attributeSetDefinition,
			AttributeDefinition attributeDefinition, int ringCount,
			boolean mergeResults) {

		// Default settings.
		setSuccess(true);
		// Success starts as true, and this reason is what the listener receives unless it is
		// changed before run ends.
		setReason(Settings.getLanguage("uif.bufferwizard.error.unknown",
				"No further information."));

		this.monitor = monitor;
		this.coordinateModel = coordinateModel;
		this.objects = objects;
		this.modelDefinition = modelDefinition;
		this.attributeSetDefinition = attributeSetDefinition;
		this.attributeDefinition = attributeDefinition;
		this.ringCount = ringCount;
		this.mergeResults = mergeResults;

		// The thread is only created here and never started; running the job is left to whoever
		// holds it.
		thread = new Thread(this);
		thread.setPriority(Thread.NORM_PRIORITY);

	}

	/**
	 * Returns the number of buffering rings.
	 * <p/>
	 * 
	 * @return int
	 */
	public int getNumberOfRings() {
		return ringCount;
	}

	/**
	 * The thread run method. Does the buffering.
	 */
	public void run() {

		List bufferResults = new ArrayList();
		List ringResults = new ArrayList();

		// We print our status.
		try {
			if (monitor != null) {
				// Total progress is ringCount * objects.length; for example 3 rings over 4 objects
				// gives 12 steps.
				monitor.newTask(Settings.getLanguage(
						"uif.bufferwizard.create.fixed.status.busy",
						"Buffering (attribute).."), 0.0, ringCount
						* objects.length);
			}

			// Then we buffer the objects.
			for (int ringIndex = 0; ringIndex < ringCount; ringIndex++) {

				// Each distance is attribute * (ringIndex + 1) + 1; for example an attribute of 10
				// in the second ring (index 1) gives 21. The attribute must hold a Number, or the
				// cast throws.
				for (int objectIndex = 0; objectIndex < objects.length; objectIndex++) {

					// Then we get a spatial object that we use to create a
					// buffer.
					SpatialInformationObject object = objects[objectIndex];

					// Now get the attribute value. We create a buffer out of
					// that..
					double bufferValue = ((Number) object.getAttribute(
							modelDefinition, attributeSetDefinition.getName(),
							attributeDefinition.getName())).doubleValue()
							* (ringIndex + 1) + 1; // One unit is added.
					// Finally we create the buffer.
					SPath buffer = Creator.create(coordinateModel,
							object.getSpatialObject(), bufferValue);
					ringResults.add(buffer);

					// We print status if a monitor is available.
					if (monitor != null) {
						// The position for ring 1, object 2 of 4 objects is 1 * 4 + 2 = 6. A true
						// return only leaves the inner loop, and the partial ring is still stored
						// below.
						if (monitor.position(ringIndex * objects.length
								+ objectIndex))
							break;
					}
				}

				// We check if we should bail out.
				if (monitor != null) {
					// Cancellation is checked only between rings. Breaking here skips storing the
					// current ring's buffers.
					if (monitor.shouldCancel()) {
						break;
					}
				}

				// Now we're almoste there. We do as we should from here. Either
				// join the rings in on result
				// or keep them all.
				if (ringResults.size() > 0) {
					if (mergeResults) {
						// Merging produces one joined path per ring; without it there is one path
						// per object per ring.
						bufferResults.add(Areas.join((SPath[]) ringResults
								.toArray(new SPath[0])));
					} else {
						for (Iterator r = ringResults.iterator(); r.hasNext();) {
							bufferResults.add((SPath) r.next());
						}
					}
				}

				// We clear the ring results.
				ringResults.clear();
			}

			// Then we finalize.
			results = (SPath[]) bufferResults.toArray(new SPath[0]);
		} catch (RuntimeException e) {
			setSuccess(false);
			throw e;
		} finally {

			// We finish the task.
			if (monitor != null) {
				// This runs in finally, so the monitor is finished and the listener notified even
				// when buffering throws.
				monitor.finishTask();
			}

			// We notify our listener that the job is finished.
			notifyListener();
		}
	}

	/**
	 * Notifies the listener that the buffer job has finished.
	 * <p/>
	 */
	private void notifyListener() {
		// The listener is called unconditionally, so it must be set before the job runs.
		listener.ready(getSuccess(), getReason());
	}
}
