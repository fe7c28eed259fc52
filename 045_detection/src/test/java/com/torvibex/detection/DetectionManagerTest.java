/*
 * Checks that the first group DetectionManager hands its inventory listener creates the theme and
 * that the next one is added to it. Features added while no listener is set must not count as that
 * first time. The listener is static state in DetectionManager, so the test clears it before
 * setting its own and again in a finally block afterwards.
 */
package com.torvibex.detection;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The groups detected for a data set go to the inventory listener: into a new theme the first
 * time the listener gets one, added to that theme afterwards.
 */
class DetectionManagerTest {

	@Test
	void firstGroupSeenByTheListenerCreatesTheTheme() {
		ArrayList<DetectedFeature> features = new ArrayList<DetectedFeature>();
		features.add(new DetectedFeature(null, null, null, null, 1.0));
		final ArrayList<String> calls = new ArrayList<String>();

		// Detected while no inventory is listening
		DetectionManager.clearDetectionInventoryListener();
		// Added before any listener is set. The expected calls below show that this call does not
		// turn the later first call into an "add".
		DetectionManager.addDetectedFeatures("poles", features, "poles-theme");

		// The anonymous listener only records which method was called and with which theme, so the
		// order of calls can be compared as strings.
		DetectionManager.setDetectionInventoryListener(new DetectionInventoryListener() {
			public void createNewTheme(String themeName, ArrayList<DetectedGroup> detectedGroups) {
				calls.add("create " + themeName);
			}

			public void addToTheme(String themeName, ArrayList<DetectedGroup> detectedGroups) {
				calls.add("add " + themeName);
			}
		});
		try {
			DetectionManager.addDetectedFeatures("poles", features, "poles-theme");
			DetectionManager.addDetectedFeatures("poles", features, "poles-theme");
		} finally {
			// Cleared in finally so that the static listener does not leak into other tests, even
			// when a call throws.
			DetectionManager.clearDetectionInventoryListener();
		}
		assertEquals(Arrays.asList("create poles-theme", "add poles-theme"), calls);
	}
}
