/*
 * Validates a delivery before an export or run-creation option runs, in two stages that stop at
 * the first failing rule. The first pair of methods checks the open delivery from the
 * ControlCenter and collects one error Status per failure in a StatusList. The second pair checks
 * a saved task or its xml definition file; the task variant prints the error and marks the task
 * failed instead. Call firstCheck before secondCheck, because secondCheck and checkTarget use the
 * viewer and data type without testing them for null. Both secondCheck variants start with
 * checkTarget, then branch on the source type.
 */
package com.torvibex.app.ext.delivery2.process;

import com.torvibex.app.ext.delivery2.control.ControlCenter;
import com.torvibex.app.ext.delivery2.datatype.DeliveryDataType;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;

/**
 * Checks made before the options "Export to Run" and "Create Orbit Run" run or are saved as a task.
 */
final class OptionCheck {

	/**
	 * Only static methods are offered, so no instance is ever created.
	 */
	private OptionCheck() {
	}

	/**
	 * Create a new error status. Every status shares code 0, so only the message tells them apart.
	 */
	static Status getStatus(String message) {
		return new Status(new Code(0, ""), message);
	}

	/**
	 * Entry check: a structure panorama viewer and an open delivery.
	 */
	static boolean firstCheck(ControlCenter controlCenter, StatusList statusList) {
		// The viewer is tested before the data type, so when both are missing only the viewer
		// error is reported.
		if (controlCenter.getDeliveryExtension().getStructurePanoramaViewer() == null) {
			statusList.add(getStatus("No panorama viewer"));
			return false;
		}
		if (controlCenter.getDeliveryDataType() == null) {
			statusList.add(getStatus("No data type"));
			return false;
		}
		return true;
	}

	/**
	 * Entry check of a task: a structure panorama viewer and an existing delivery file; the task
	 * fails otherwise.
	 */
	static boolean firstCheck(ControlCenter controlCenter, ProcessTask task) {
		// Only the first problem found is kept, since each else-if runs only when the earlier
		// tests passed.
		String error = null;
		// The location is read before the viewer test, so the task must always carry an import
		// task.
		String location = task.getImportTask().getLocation();
		if (controlCenter.getDeliveryExtension().getStructurePanoramaViewer() == null) {
			error = "No panorama viewer available";
		} else if (location == null || location.trim().length() == 0) {
			error = "Location is empty";
		} else if (!new File(location).exists()) {
			error = "Location delivery file not exists";
		}
		if (error != null) {
			Message.printError("OptionCheck", error);
			// Marking the progress as failed is how a caller of this variant learns about the
			// error, besides the false result.
			task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
			return false;
		}
		return true;
	}

	/**
	 * Required fields of the open delivery: new run location and name, and its source.
	 */
	static boolean secondCheck(ControlCenter controlCenter, StatusList statusList) throws Exception {
		// Not null-checked here; firstCheck is what guarantees an open delivery.
		DeliveryDataType dataType = controlCenter.getDeliveryDataType();
		if (!checkTarget(controlCenter, dataType.getXMLFile(), statusList)) {
			return false;
		}
		// Any source type other than exactly "Segment", null included, is checked as a catalog
		// source.
		if ("Segment".equals(dataType.getSourceType())) {
			if (dataType.getSegmentRun() == null) {
				statusList.add(getStatus("No segment run"));
				return false;
			}
			if (ControlCenter.getTimeRange(dataType) == null) {
				statusList.add(getStatus("No time range"));
				return false;
			}
		} else {
			// At least one catalog run or group of runs must be selected.
			if (!dataType.hasCatalogRuns() && !dataType.hasCatalogRunGroups()) {
				statusList.add(getStatus("No catalog Runs or Groups of Runs selected"));
				return false;
			}
			// A null message from checkRuns means the declared runs passed; any other text becomes
			// the error.
			String message = ControlCenter.checkRuns(dataType.getRunDeclarations(controlCenter.getDeliveryExtension()));
			if (message != null) {
				statusList.add(getStatus(message));
				return false;
			}
		}
		return true;
	}

	/**
	 * Required fields of a task definition file.
	 */
	static boolean secondCheck(ControlCenter controlCenter, File file, StatusList statusList) throws Exception {
		if (!checkTarget(controlCenter, file, statusList)) {
			return false;
		}
		if ("Segment".equals(DeliveryDataType.getSourceType(file))) {
			// A stored start or stop time of exactly 0.0 counts as not set.
			if (DeliveryDataType.getSegmentStartTime(file) == 0.0 || DeliveryDataType.getSegmentStopTime(file) == 0.0) {
				statusList.add(getStatus("No time range"));
				return false;
			}
			// The segment run file must resolve to a run known to the delivery extension.
			if (controlCenter.getDeliveryExtension().getRun(DeliveryDataType.getSegmentRunFile(file)) == null) {
				statusList.add(getStatus("No segment run found"));
				return false;
			}
		} else {
			// Unlike the open-delivery variant, there is no separate test for empty selections
			// here; checkRuns alone judges the declarations.
			String message = ControlCenter.checkRuns(DeliveryDataType.getRunDeclarations(controlCenter.getDeliveryExtension(), file));
			if (message != null) {
				statusList.add(getStatus(message));
				return false;
			}
		}
		return true;
	}

	/**
	 * The location of the new run exists, its name is set and unused, and (without the area
	 * dataset) its directory does not exist yet.
	 */
	private static boolean checkTarget(ControlCenter controlCenter, File file, StatusList statusList) throws Exception {
		String location = DeliveryDataType.getTargetLocation(file);
		// A blank location and a path that is missing on disk give the same message.
		if (location.trim().length() == 0 || !new File(location).exists()) {
			statusList.add(getStatus("No location for new run"));
			return false;
		}
		String name = DeliveryDataType.getTargetName(file);
		if (name.trim().length() == 0) {
			statusList.add(getStatus("No name for new run"));
			return false;
		}
		IPanoramaViewer viewer = controlCenter.getDeliveryExtension().getStructurePanoramaViewer();
		// A non-null result means the name is taken.
		if (viewer.checkRunAlreadyInUse(name, true) != null) {
			statusList.add(getStatus("This name is already in use : " + name));
			return false;
		}
		// With the area dataset in use, an existing target directory is accepted.
		if (!DeliveryDataType.getUseDataset(file) && DeliveryDataType.getTargetDirectory(file).exists()) {
			statusList.add(getStatus("The new run directory already exists"));
			return false;
		}
		return true;
	}
}
