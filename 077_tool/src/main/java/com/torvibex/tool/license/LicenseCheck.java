/*
 * Tells which type the running application's license key has. Each call fetches the key through
 * Start.getApplication and passes it to a LicenseTags type test; nothing is cached here.
 */
package com.torvibex.tool.license;

import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.start.Start;

/**
 * Type checks of the license key of the running application. Without an application or a license
 * key every check is false.
 */
final class LicenseCheck {

	private static LicenseKey getLicenseKey() {
		ToolApplication application = Start.getApplication();
		// A missing application is treated like a missing key, so the checks below only have to
		// test for null once.
		return (application == null) ? null : application.getLicenseKey();
	}

	static boolean isFullLicense() {
		LicenseKey key = getLicenseKey();
		return key != null && LicenseTags.isTypeFull(key);
	}

	static boolean isAcademicLicense() {
		LicenseKey key = getLicenseKey();
		return key != null && LicenseTags.isTypeAcademic(key);
	}

	static boolean isDemoLicense() {
		LicenseKey key = getLicenseKey();
		return key != null && LicenseTags.isTypeDemo(key);
	}

	static boolean isTrialLicense() {
		LicenseKey key = getLicenseKey();
		return key != null && LicenseTags.isTypeTrial(key);
	}

	/**
	 * Static use only.
	 */
	private LicenseCheck() {
	}
}
