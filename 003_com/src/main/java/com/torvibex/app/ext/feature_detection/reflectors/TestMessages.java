package com.torvibex.app.ext.feature_detection.reflectors;

import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionMethod;

import java.util.List;

/**
 * Builds the readable diagnostic texts for a detection test. Each method appends exactly one
 * message to the caller's list, or nothing when the list is null.
 */
public class TestMessages {

    /**
     * Generic test message.
     */
    public static String TEST_MESSAGE = "TestMessage";

    /**
     * Each text starts with a newline, so the header and every bullet begin a new line after the
     * measured values.
     */
    private static String recommendedParamsHeader = "\n Recommended parameters to change: ";
    private static String bulletPrefix = "\n - ";

    /**
     * Ratio of high intensity points is more than the expected maximum.
     * @param maxPercent    Calculated ratio of high intensity points against all the points.
     * @param maxThreshold  Expected maximum threshold.
     * @param messagesToAdd List the message is added to; ignored when null.
     */
    protected static void maximumPercentHighIntensity(double maxPercent,
                                                      double maxThreshold,
                                                      List<String> messagesToAdd) {
        // A null list lets callers run the checks without collecting any messages.
        if (messagesToAdd == null) return;

        messagesToAdd.add(
            "Percentage of high intensity points in the context is more " +
            "than maximum expected.\n" +
            " Current percentage of high intensity points: " +
            Percents.convertToNDecimalPlaces(Percents.convertToPercent(maxPercent), 1) +
            "\n Expected maximum percentage of high intensity points: " +
            Percents.convertToNDecimalPlaces(Percents.convertToPercent(maxThreshold), 1) +
            recommendedParamsHeader +
            bulletPrefix + DetectionMethod.getAutomatedDescription(Params.HIGH_INTENSITY_PERCENT) +
            bulletPrefix + DetectionMethod.getAutomatedDescription(Params.INTENSITY_POINTS_PERCENT_MAX));
    }

    /**
     * Point of interest is outside of scanning area.
     * @param messagesToAdd List the message is added to; ignored when null.
     */
    protected static void outsideScanningArea(List<String> messagesToAdd) {
        if (messagesToAdd == null) return;
        messagesToAdd.add("Coordinate outside scanning area.");
    }

    /**
     * Point of interest Z is less than the minimum Z scanned.
     * @param pointZ        Point of interest Z.
     * @param minZ          Minimum Z scanned.
     * @param messagesToAdd List the message is added to; ignored when null.
     */
    protected static void coordinateBelowMinZ(double pointZ,
                                              double minZ,
                                              List<String> messagesToAdd) {
        if (messagesToAdd == null) return;
        messagesToAdd.add("Coordinate Z is less than the minimum Z defined by 3D path and ground margin.\n" +
                          " Coordinate Z: " + pointZ +
                          "\n Minimum Z scanned: " + minZ +
                          recommendedParamsHeader +
                          bulletPrefix + DetectionMethod.getAutomatedDescription(Params.GROUND_MARGIN));

    }

    /**
     * Point of interest Z is more than the maximum Z scanned.
     * @param pointZ        Point of interest Z.
     * @param maxZ          Maximum Z scanned.
     * @param messagesToAdd List the message is added to; ignored when null.
     */
    protected static void coordinateAboveMaxZ(double pointZ,
                                              double maxZ,
                                              List<String> messagesToAdd) {
        if (messagesToAdd == null) return;

        messagesToAdd.add("Coordinate Z is more than the maximum Z defined by 3D path and ground margin.\n" +
                " Coordinate Z: " + pointZ +
                "\n Maximum Z scanned: " + maxZ +
                recommendedParamsHeader +
                bulletPrefix + DetectionMethod.getAutomatedDescription(Params.GROUND_MARGIN));
    }

    /**
     * Maximum intensity value is less than the expected average.
     * @param maxIntensity  Maximum intensity point.
     * @param avrgIntensity Average intensity point.
     * @param messagesToAdd List the message is added to; ignored when null.
     */
    protected static void maximumIsLessThan2Average(double maxIntensity,
                                                    double avrgIntensity,
                                                    List<String> messagesToAdd) {
        if (messagesToAdd == null) return;

        messagesToAdd.add("Maximum intensity is less than the average intensity expected.\n" +
                " Current maximum: " + Percents.convertToNDecimalPlaces(maxIntensity, 2) +
                "\n Current average: " + Percents.convertToNDecimalPlaces(avrgIntensity, 2) +
                recommendedParamsHeader +
                bulletPrefix + DetectionMethod.getAutomatedDescription(Params.RESULTS_RATIO));
    }

    /**
     * Feature is detected.
     * @param messagesToAdd List the message is added to; ignored when null.
     */
    protected static void featureDetected(List<String> messagesToAdd) {
        if (messagesToAdd == null) return;
        messagesToAdd.add( "Feature is detected!");
    }

}
