/*
 * Counts the points in every file of a fixed download directory and prints the total. main starts
 * the tool and calls the in-house license check before counting. countPoints reads the file names
 * in sorted order, opens each through a reader matched to its path, adds its point count to one
 * long total and prints progress every 100 files. A file that fails is reported and skipped, so
 * the total covers only the files that could be read. Exit code 0 means the run finished and 1
 * means an exception reached main.
 */
package com.torvibex.app.ext.panorama.util;

import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.File;
import java.util.Arrays;

/**
 * Check LAZ files and count all points.
 */
public final class AgivDHMV {

    /**
     * Create point count.
     */
    private static void countPoints() throws Exception {
        // The trailing slash is needed because file paths are built below by plain string
        // concatenation with each name.
        String directoryName = "H:/laz_download/";

        File directory = new File(directoryName);
        // If the directory does not exist, list() returns null and the sort throws, which ends in
        // main's catch with exit code 1.
        String[] fileNames = directory.list();
        Arrays.sort(fileNames);

        Message.print("AgivDHMV", "Checking " + fileNames.length + " files");

        long pointCount = 0;

        for (int i = 0; i < fileNames.length; i++) {
            // Progress prints at i = 0, 100, 200 and so on, before file i is read, so the count
            // shown covers files 0 to i-1.
            if (i % 100 == 0) {
                Message.print("AgivDHMV", "Checking file " + i + ", pointcount " +
                        Numbers.toDottedNumber(pointCount));
            }
            String fileName = fileNames[i];
            try {
                PointCloudReader reader = StandardReaders.findReader(directoryName + fileName);
                pointCount += reader.getPointCount();
                reader.close();
            } catch (Exception e) {
                Message.printError("AgivDHMV", e, "Error while testing file '" + fileName + "'");
            }
        }

        Message.print("AgivDHMV", "Total point count is " + Numbers.toDottedNumber(pointCount));
    }

    /**
     * Entry point.
     *
     * @param arguments Arguments
     */
    public static void main(String[] arguments) {
        try {
            Arguments args = new Arguments(arguments);
            Start.init(args);

            LicenseManager.assertInhouse();

            countPoints();

            Message.print("AgivDHMV", "Done");
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("AgivDHMV", e, "Error");
            Start.exit(1);
        }
    }
}
