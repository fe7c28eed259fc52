package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.task.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Buffers a list of objects for a single ring. The result holds either one merged path or one path
 * per buffer that was created.
 */
public class BufferTask implements Task {

	/**
	 * Creates a buffer with a distance based on an attribute value.
	 */
	public static final int DISTANCE_ATTRIBUTE = 10;

	/**
	 * Creates a buffer with a fixed distance.
	 */
	public static final int DISTANCE_FIXED = 20;

	/**
	 * The mode of creating buffer spathes.
	 */
	private int distanceMode;

	/**
	 * The coordinate model to use when creating the buffers.
	 */
	private CoordinateModel coordinateModel;

	/**
	 * The objects to buffer.
	 */
	private List<SpatialInformationObject> objects;

	/**
	 * The progress monitor.
	 */
	private ProgressMonitor monitor;

	/**
	 * The current buffering ring. Zero based.
	 */
	private int ringIndex;

	/**
	 * The model definition.
	 */
	private ModelDefinition modelDefinition;

	/**
	 * The name of the attribute set we use.
	 */
	private String attributeSetName;

	/**
	 * The name of the attribute we use.
	 */
	private String attributeName;

	/**
	 * The fixed distance value used in the buffering.
	 */
	private double fixedDistance;

	/**
	 * Client thread flag to figure out if he was successful.
	 */
	private boolean success;

	/**
	 * The buffer spathes.
	 */
	private List<SPath> result;

	/**
	 * Whether or not to merge all results in one.
	 */
	private boolean mergeResults = false;

	/**
	 * Error on upper level. Set only if we have an error.
	 */
	private Exception error;

	/**
	 * Default constructor.
	 */
	private BufferTask() {
		// Both public constructors chain here, so getResult never returns null.
		result = new ArrayList<>();
	}

	/**
	 * Creates the task.
	 * <p/>
	 * 
	 * @param coordinateModel
	 *            The coordinate mode to use when creating the buffers.
	 * @param modelDefinition
	 *            The model definition.
	 * @param attributeSetName
	 *            The name of the attribute set we use.
	 * @param attributeName
	 *            The name of the attribute we use.
	 * @param objects
	 *            A list of spatial information object we create buffers for.
	 * @param mergeResults
	 *            Whether or not to join all the buffer areas to one.
	 * @param ringIndex
	 *            The ring we're busy with. Zero based.
	 * @param monitor
	 *            The progress monitor we use.
	 */
	public BufferTask(CoordinateModel coordinateModel,
			ModelDefinition modelDefinition, String attributeSetName,
			String attributeName, List<SpatialInformationObject> objects,
			boolean mergeResults, int ringIndex, ProgressMonitor monitor) {

		this();
		this.distanceMode = DISTANCE_ATTRIBUTE;
		this.coordinateModel = coordinateModel;
		this.modelDefinition = modelDefinition;
		this.attributeSetName = attributeSetName;
		this.attributeName = attributeName;
		this.objects = objects;
		this.ringIndex = ringIndex;
		this.mergeResults = mergeResults;
		this.monitor = monitor;
	}

	/**
	 * Creates the task.
	 * <p/>
	 * 
	 * @param coordinateModel
	 *            The coordinate mode to use when creating the buffers.
	 * @param objects
	 *            A list of spatial information object we create buffers for.
	 * @param mergeResults
	 *            Whether or not to join all the buffer areas to one.
	 * @param fixedDistance
	 *            The distance to use on the buffer operation.
	 * @param ringIndex
	 *            The ring we're busy with. Zero based.
	 * @param monitor
	 *            The progress monitor we use.
	 */
	public BufferTask(CoordinateModel coordinateModel,
			List<SpatialInformationObject> objects, boolean mergeResults,
			double fixedDistance, int ringIndex, ProgressMonitor monitor) {

		this();
		this.distanceMode = DISTANCE_FIXED;
		this.coordinateModel = coordinateModel;
		this.objects = objects;
		this.ringIndex = ringIndex;
		this.mergeResults = mergeResults;
		this.fixedDistance = fixedDistance;
		this.monitor = monitor;
	}

	/**
	 * @return Returns the success.
	 */
	public boolean getSuccess() {
		return success;
	}

	/**
	 * @return Returns the result if any.
	 */
	public List<SPath> getResult() {
		return result;
	}

	/**
	 * @return The exception.
	 */
	public Throwable getError() {
		return error;
	}

	/**
	 * Runs the buffer job.
	 */
	public void runTask() {

		Message.printDebug("BufferTask",
				"Buffering " + objects.size() + " objects.");

		// This logs the distance before a zero is replaced. In attribute mode the field is unset
		// and so is always replaced by 1.0 but never used.
		Message.printDebug("BufferTask", "Distance : " + fixedDistance);
		if (fixedDistance == 0.0)
			fixedDistance = 1.0;

		List bufferResults = new ArrayList();

		// We print our status.
		try {

			// Then we create a new task.
			if (monitor != null) {
				monitor.newTask(Settings.getLanguage(
						"torvibex_tools.create_buffer.task.buffer_ring",
						"Buffering ring")
						+ " " + (ringIndex + 1) + "...", 0.0, objects.size());
			}

			// We go through the object list and create the buffers.
			for (int index = 0; index < objects.size(); index++) {
				SpatialInformationObject object = objects
						.get(index);

				// Get the distance value for this object.
				double bufferValue;
				// A fixed distance scales with the ring; for example 5.0 in ring index 2 gives
				// 15.0.
				if (distanceMode == DISTANCE_FIXED) {
					bufferValue = fixedDistance * (ringIndex + 1);
				} else {
					// The attribute must hold a Number; a null value or another type throws and is
					// caught below. Zero is treated as 1, so attribute 0 in ring index 1 gives
					// 2.0.
					bufferValue = ((Number) object.getAttribute(modelDefinition,
							attributeSetName, attributeName)).doubleValue();
					if (bufferValue == 0)
						bufferValue = 1.0;
					bufferValue *= (ringIndex + 1);
				}

				// Finally we create the buffer.
				Message.print("BufferTask", "Create buffer with distance '"
						+ bufferValue + "'");
				SPath buffer = Creator.create(coordinateModel,
						object.getSpatialObject(), bufferValue);
				// A null buffer is only logged and skipped; it does not mark the task as failed.
				if (buffer == null) {
					Message.print("BufferTask",
							"Failed to create buffer for object "
									+ object.getObjectId());
				} else {
					Message.print("BufferTask", "We have a buffer...");
				}
				if (buffer != null)
					bufferResults.add(buffer);

				// We print status if a monitor is available.
				if (monitor != null) {
					// A true return stops the loop, but the buffers made so far are still merged
					// or kept, and success is set.
					if (monitor.position(index)) {
						break;
					}
				}
			}

			// Now we're almoste there. We do as we should from here. Either
			// join the results in one if we
			// said so or keep them all.
			if (mergeResults) {
				Message.printDebug("BufferTask",
						"Merging " + bufferResults.size() + " paths.");
				// When merging, the result always holds exactly one entry for this ring.
				result.add(Areas.join((SPath[]) bufferResults
						.toArray(new SPath[0])));
			} else {
				for (Iterator b = bufferResults.iterator(); b.hasNext();) {
					result.add((SPath) b.next());
				}
			}

			// We finish the task.
			if (monitor != null) {
				monitor.finishTask();
			}

			// All fine.
			success = true;

		}

		// We do some pretty general error handling here.
		catch (Exception e) {
			// On failure the exception is kept for getError. The monitor is left on an error task
			// rather than finished, and the result holds only what was added before the exception.
			success = false;
			error = e;

			// We finish the task.
			if (monitor != null) {
				monitor.newTask(Settings.getLanguage(
						"torvibex_tools.create_buffer.task.error", "Error..."),
						0.0, objects.size());
			}
		}
	}
}
