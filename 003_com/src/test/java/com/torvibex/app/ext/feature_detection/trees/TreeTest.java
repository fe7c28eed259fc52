/*
 * Creates a failed tree and checks that its attributes-model feature stores 0 in the detected
 * attribute.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A tree as the multiple tree detector writes it, in the attributes model.
 */
class TreeTest {

	@Test
	void failedTreeGetsItsAttributesFeature() {
		Tree tree = Tree.createFailedTree(new Coord3dDouble(150000, 170000, 10), null, null);
		DetectedFeature feature = tree.getFeature("31370", "31370", DetectionFeature.MODEL_TYPE_ATTRIBUTES);
		// The attribute's column is found by name in the model's first attribute set, not by a
		// fixed position.
		int detected = feature.getModel().getAttributeSet(0).indexOf(FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE.getName());
		assertEquals(0, ((Number) feature.getObject().getAttributeSetAt(0).getRawObject(detected)).intValue());
	}
}
