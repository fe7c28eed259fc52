/*
 * Gates the tasks of the obliques extension on a license held in static, process-wide state.
 * setLicenseRequest replaces the request and both flags together. canDo first requires a valid
 * request that yields a license key, then answers PROCESS_IMAGERY from processingAllowed and every
 * other task from restrictedProjects.
 */
package com.torvibex.app.ext.oblique;

import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.license.LicenseRequest;

/**
 * Check the tasks of the obliques extension against the license it found.
 */
public final class LicenseRestriction {

	/**
	 * Process-wide state, set by setLicenseRequest; without it every task is refused.
	 */
	private static LicenseRequest licenseRequest;
	private static boolean restrictedProjects;
	private static boolean processingAllowed;

	private LicenseRestriction() {
	}

	/**
	 * The tasks a license may restrict. restrictedProjects refuses IMPORT_PROJECT and
	 * EDIT_PROJECT; PROCESS_IMAGERY needs processingAllowed.
	 */
	public enum Task {
		IMPORT_PROJECT,
		EDIT_PROJECT,
		PROCESS_IMAGERY
	}

	/**
	 * Set the license of the obliques extension.
	 *
	 * @param request The license request (null clears it).
	 * @param restrictedProjects True when projects may only be opened, not imported or edited.
	 * @param processingAllowed True when the imagery may be processed.
	 */
	public static void setLicenseRequest(LicenseRequest request, boolean restrictedProjects, boolean processingAllowed) {
		licenseRequest = request;
		LicenseRestriction.restrictedProjects = restrictedProjects;
		LicenseRestriction.processingAllowed = processingAllowed;
		Message.print("LicenseRestriction", "License request " + (request != null ? "set" : "cleared"));
	}

	/**
	 * @param task The task to check.
	 * @return True if the license allows the task.
	 */
	public static boolean canDo(Task task) {
		// isValid is asked on every check, not once when the request is set.
		if (licenseRequest == null || !licenseRequest.isValid()) {
			return false;
		}
		LicenseKey licenseKey = licenseRequest.getLicenseKey();
		if (licenseKey == null) {
			Message.print("LicenseRestriction", "Failed to find the obliques license key");
			return false;
		}
		// Example: with restrictedProjects true and processingAllowed true, PROCESS_IMAGERY is
		// allowed while IMPORT_PROJECT and EDIT_PROJECT are refused.
		if (task == Task.PROCESS_IMAGERY) {
			return processingAllowed;
		}
		return !restrictedProjects;
	}
}
