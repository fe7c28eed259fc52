/*
 * Writes a segmentations.ini into a temporary folder, holding detectors poles at index 0 and signs
 * at index 1. It then asks SegmentationUtils for target files of an image in that folder. The new
 * detector trees must get index 2, the first free one, which shows in the _seg_2 file name. signs
 * must keep index 1 after that write, and the config must then list three detectors.
 */
package com.torvibex.detection.detector.segmentation;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A detector added to the segmentations config file of a folder takes the smallest free index,
 * and the detectors already there keep theirs, also after the file is written again.
 */
class SegmentationUtilsTest {

	@TempDir
	File directory;

	/**
	 * Builds one DETECTOR key with NAME and INDEX children, the shape the detectors take in the
	 * config file.
	 */
	private static DataKey detector(String name, String index) {
		DataKey detector = new DataKey("DETECTOR", "");
		detector.addChild(new DataKey("NAME", name));
		detector.addChild(new DataKey("INDEX", index));
		return detector;
	}

	@Test
	void addedDetectorKeepsTheOthersAndTheirIndexes() throws Exception {
		// A V2 file whose first detector has no LABELS section
		DataKey detectors = new DataKey("DETECTORS", "");
		detectors.addChild(detector("poles", "0"));
		detectors.addChild(detector("signs", "1")).addChild(new DataKey("LABELS", ""));
		DataKey root = new DataKey("Segmentations", "");
		root.addChild(detectors);
		DataKeyStore.writeFile2(new File(directory, "segmentations.ini").getPath(), "Segmentations", root);

		File image = new File(directory, "photo.jpg");
		// Asking for an unknown detector adds it to the file. Indexes 0 and 1 are taken, so it
		// gets 2.
		assertEquals("photo_seg_2.png", SegmentationUtils.getTargetSegmentationFile("trees", image, null).getName());
		// Asked after trees was written back into the file, which shows that rewriting kept the
		// existing index.
		assertEquals("photo_seg_1.png", SegmentationUtils.getTargetSegmentationFile("signs", image, null).getName());
		assertEquals(3, SegmentationUtils.getSegmentationConfigObjects(image).size());
	}
}
