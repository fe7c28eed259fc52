/*
 * Stores the two volumes of a volume detection as a properties file and reads them back.
 * createResultsFile turns each MDouble into its decimal text under a fixed key and hands the set
 * to Resources.setProperties. readResults parses the same keys back, so both methods must keep
 * using the key constants below.
 */
package com.torvibex.detection.util.volume;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.Properties;

/**
 * Writes and reads the results file of a volume detection: the positive (cut) and negative (fill)
 * volumes, as a properties file.
 */
public final class VolumeUtils {

    /**
     * Keys shared by writer and reader. If one is renamed, files written before the change lack
     * the new key, and readResults then gives 0.0 for that volume.
     */
    private static final String POSITIVE_VOLUME = "PositiveVolume";
    private static final String NEGATIVE_VOLUME = "NegativeVolume";

    /**
     * Writes the volumes to the results file.
     *
     * @param resultsFile    Results file.
     * @param positiveVolume Positive (cut) volume.
     * @param negativeVolume Negative (fill) volume.
     */
    public static void createResultsFile(File resultsFile, MDouble positiveVolume, MDouble negativeVolume) {
        Properties properties = new Properties();
        properties.put(POSITIVE_VOLUME, "" + positiveVolume.doubleValue());
        properties.put(NEGATIVE_VOLUME, "" + negativeVolume.doubleValue());
        Resources.setProperties(resultsFile.getAbsolutePath(), properties, "Volume results");
        Message.print("VolumeUtils", "Volume results written to '" + resultsFile.getAbsolutePath() + "'");
    }

    /**
     * Reads the volumes of the results file.
     *
     * @param resultsFile Results file.
     * @return The positive and the negative volume, or null when the file is missing or unreadable.
     */
    public static MDouble[] readResults(File resultsFile) {
        // A null or absent file gives null rather than two zero volumes, so callers can tell "no
        // result" from "zero volume".
        if (resultsFile == null || !resultsFile.exists()) {
            return null;
        }
        Properties properties = Resources.getProperties(resultsFile.getAbsolutePath());
        if (properties == null) {
            return null;
        }
        // Index 0 is the positive volume and index 1 the negative one. A missing key reads as the
        // text "0", and 0.0 is passed to Numbers.getDouble as its fallback.
        return new MDouble[]{
            new MDouble(Numbers.getDouble(properties.getProperty(POSITIVE_VOLUME, "0"), 0.0)),
            new MDouble(Numbers.getDouble(properties.getProperty(NEGATIVE_VOLUME, "0"), 0.0))};
    }

    private VolumeUtils() {
    }
}
