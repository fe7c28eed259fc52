/*
 * Builds readable diagnostic strings for each outcome of checking one location for a tree, and
 * appends them to a list supplied by the caller. Every method leaves the list alone when it is
 * null, so callers can pass null to skip collecting messages. Most failure messages end by naming
 * the parameters worth tuning, looked up through DetectionMethod.getAutomatedDescription on
 * ParamsDefinition keys. Measured values are rounded to two decimals by roundTwoDecimals.
 * circleNoPoints and circleNotEnoughPoints are the only methods that also log through
 * Message.print.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionMethod;
import com.torvibex.tool.message.Message;

import java.util.List;

public class TestingMessages {

    protected static String MODULE = "TestingMessages";
    protected static String MESSAGETYPE = "DebugMessage";

    protected static void noTrajectoryReceived(List<String> testingMessages){
        String msg = "No trajectory received.";
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    protected static void noCoordinatesFound(List<String> testingMessages){
        // The message, including the description lookups, is built before the null check, so those
        // lookups run even when nothing is collected.
        String msg = "No point cloud points found. \n Recommended parameters to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.GROUND_SCAN_MIN) + ", " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.GROUND_SCAN_MAX);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    /**
     * Both counts appear verbatim. For example, 3 and 5 give "Number of points in cell: 3; minimum
     * number of points per cell: 5."
     */
    protected static void notEnoughPtsCell(List<String> testingMessages, int numberOfPts,
                                           int minNumberOfPtsInCell){
        String msg = "Number of points in the grid cell is less than the minimum number of " +
                "points per grid cell.\n Number of points in cell: " + numberOfPts + "; minimum " +
                "number of points per cell: " + minNumberOfPtsInCell + "." +
                "\n Recommended parameters to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.GRID_CELL_PTS_MIN) +
                ".";
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    protected static void histogramPeakTooLarge(List<String> testingMessages){
        String msg = "Histogram peak too large to be the trunk of a tree.\n Recommended parameters " +
                "to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.TRUNK_DIAM_MAX);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    protected static void gaussianPeakNotFound(List<String> testingMessages){
        String msg = "Density peak 2D not found at the location.\n Recommended parameters to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.HISTOGRAM_CELL_SIZE);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    /**
     * Both heights are rounded to two decimals before being printed, so 1.236 and 2.0 appear as
     * 1.24 and 2.0.
     */
    protected static void trunkHeightMin(List<String> testingMessages, double trunkHeight,
                                         double trunkHeightMin){
        String msg = "Trunk height is less than the minimum trunk height expected." +
                "\n Trunk height: " + roundTwoDecimals(trunkHeight) + ""
                + "; minimum trunk height: " + roundTwoDecimals(trunkHeightMin)
                + "." + "\n Recommended parameters to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.TRUNK_HEIGHT_MIN);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    /**
     * The measured ground distance and its allowed maximum are shown rounded, followed by the key
     * for the largest allowed trunk offset from the ground.
     */
    protected static void treeOffsetFromGround(List<String> testingMessages, double distanceToGround,
                                               double maxDistance){
        String msg = "Tree distance to the ground is more than the maximum distance expected." +
                "\n Distance to ground: " + roundTwoDecimals(distanceToGround)
                + "; maximum distance to ground: " + roundTwoDecimals(maxDistance)
                + "." + "\n Recommended parameters to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.TRUNK_OFFSET_FROM_GROUND_MAX);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    protected static void noTreeFound(List<String> testingMessages){
        String msg = "No tree fround at the location because is was not possible to fit a circle to the trunk." +
                "\n Recommended parameters to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.stalkSliceThickness) + ", " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.stalkProxDistance);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    protected static void treeHeightMin(List<String> testingMessages, double treeHeight,
                                        double treeHeightMin){
        String msg = "Tree height is less than the minimum tree height expected." +
                "\n Tree height: " + roundTwoDecimals(treeHeight)+ ""
                + "; minimum tree height: " + roundTwoDecimals(treeHeightMin)
                + "." + "\n Recommended parameters to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.TREE_HEIGHT_MIN);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    /**
     * The input is a fraction and is scaled to a percentage before rounding, so 0.6234 is shown as
     * 62.34. The 50% in the text is fixed wording; this method does not compare against it.
     */
    protected static void trunkNullSlicesOfPts(List<String> testingMessages,
                                               double percentOfNullSlices){
        String msg = "Percentage of horizontal slices from trunk without points is more than 50%." +
                "\n Percentage of empty slices is " + roundTwoDecimals(percentOfNullSlices*100) + "."
                + "\n Recommended parameters to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.stalkSliceThickness);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    /**
     * The crown message names the minimum crown diameter key plus the crown slice thickness and
     * proximity keys.
     */
    protected static void crownDiameterMin(List<String> testingMessages,
                                           double crownDiameter,
                                           double crownMinDiameter){
        String msg = "Crown diameter is less than the minimum crown diameter for a tree." +
                "\n Crown diameter: " + roundTwoDecimals(crownDiameter) + "; minimum crown diameter: " +
                roundTwoDecimals(crownMinDiameter) + "." +
                "\n Recommended parameters to change: " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.CROWN_DIAM_MIN) + ", " +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.crownSliceThickness) +
                DetectionMethod.getAutomatedDescription(ParamsDefinition.crownProxDistance);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    protected static void testCoordinateOutOfAreaOfInterest(List<String> testingMessages){
        String msg = "Test coordinate outside of area of interest.";
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    /**
     * Both fractions go through Percents.convertToPercent before rounding. Unlike most failure
     * messages, this one names no parameter to change.
     */
    protected static void trunkNeighborhood(List<String> testingMessages,
                                            double percentTrunkCleanNeigh, double percentCleanNeighMin){
        String msg = "Trunk neighborhood is not clean enough." +
                "\n Percent clean trunk slices: " + roundTwoDecimals(Percents.convertToPercent(percentTrunkCleanNeigh))+
                "; minimum percent of clean slices: " + roundTwoDecimals(Percents.convertToPercent(percentCleanNeighMin))+
                ".";
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    protected static void errorGettingTreeCrown(List<String> testingMessages){
        String msg = "Error getting tree crown.";
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    protected static void treeDetected(List<String> testingMessages){
        String msg = "Tree is detected!";
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }


    /**
     * Scales by 100, rounds to the nearest whole number, and scales back. For example, 1.236
     * becomes 123.6, then 124, then 1.24. The result is a double, so 1.5 prints as "1.5", not
     * "1.50".
     */
    private static double roundTwoDecimals(double d){
        return Math.round(d * 100D) / 100D;
    }

    protected static void noClusterFound(List<String> testingMessages){
        String msg = "No cluster found at the location.";
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    /**
     * The circle-fitting messages are also logged under TreeDetector.logTag, so they appear in the
     * log even when the list is null.
     */
    protected static void circleNoPoints(List<String> testingMessages){
        String msg = "Could not fit cirlce because no points found at the location";
        Message.print(TreeDetector.logTag, msg);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }

    protected static void circleNotEnoughPoints(List<String> testingMessages){
        String msg = "Could not fit circle because not enough points found at the location.";
        Message.print(TreeDetector.logTag, msg);
        if (testingMessages != null){
            testingMessages.add(msg);
        }
    }
}
