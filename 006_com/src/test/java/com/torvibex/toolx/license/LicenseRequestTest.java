/*
 * Starts the program once on a temporary system path where no activation server is set. It then
 * makes license requests for two modules. For a module with no license at all, creating the
 * request throws. For a module covered only by an activation key, the request is created but not
 * valid and fails with NO_LICENSE_SERVICE, and its listener never sees a grant.
 */
package com.torvibex.toolx.license;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.engine.Publics;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * License requests as a module makes them, on a system with no installed products or licenses
 * and no activation server configured.
 */
class LicenseRequestTest {

	@TempDir
	static File systemPath;

	/**
	 * Runs once before the tests, after JUnit has filled the static directory.
	 */
	@BeforeAll
	static void init() {
		Start.init(new Arguments(new String[]{"-automated", "-systempath", systemPath.getPath()}));
	}

	@Test
	void refusesARequestForAProductWithoutLicense() throws Exception {
		boolean[] granted = {false};
		// The one-element array lets the lambda record the state, since a captured local variable
		// cannot be reassigned.
		LicenseRequest.Listener listener = (request, state) -> granted[0] = state;

		// No license covers the module: the request is refused.
		assertThrows(RuntimeException.class, () -> new LicenseRequest("test.module", "Test", listener));
		// The refused request leaves no license behind for the module.
		assertNull(LicenseManager.getLicenseForModule("test.module", null, true));

		// Only an activation key that was never activated: the license is not granted.
		LicenseManager.addLicense(Publics.createLicense(LicenseManager.getLocalLicenseContext(),
		        "test.activated", "activation:ABCDE-FGHIJ-KLMNO-PQRS", false));
		LicenseRequest request = new LicenseRequest("test.activated", "Test", listener);
		assertFalse(request.isValid());
		// With no server setting, the activation request gets a response without status, which the
		// activation type reports as NO_LICENSE_SERVICE.
		assertEquals(LicenseFailure.NO_LICENSE_SERVICE, request.isGranted().getCode());
		// The listener was never called with a granted state.
		assertFalse(granted[0]);
	}
}
