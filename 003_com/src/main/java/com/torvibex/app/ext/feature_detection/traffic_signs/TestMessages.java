/*
 * Builds the text that explains why a traffic-sign candidate near a test coordinate was rejected,
 * or what was found when it was accepted. Most failure methods have two forms. Without a threshold
 * they report the parameters in force. With a threshold they prefix the same report with the
 * threshold value and percentage read from thresholdInfo. Each failure text ends with the
 * parameters a user could change, taken from DetectionMethod.getAutomatedDescription for
 * ParamsDefinition keys. Texts are appended to an optional list and, for most methods, also
 * printed through Message.print under TrafficSignDetector.MODULE.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionMethod;
import com.torvibex.tool.message.Message;

import java.util.List;

/**
 * Holds only static members and static strings, so it keeps no per-instance state. The one shared
 * mutable thing is the caller's message list, which every method receives as an argument.
 */
public class TestMessages {
    //message type for a debug message
    protected static String MESSAGETYPE = "DebugMessage";

    /**
     * Only prints to the module console. It takes no list, so nothing is recorded for the caller.
     * The non-adaptive counterpart below works the same way.
     */
    protected static void startAdaptiveReflectivityScan(){
        String message = "Starting scan of pointcloud with adaptive reflectivity threshold.";
        Message.print(TrafficSignDetector.MODULE, message);
    }

    protected static void startNonAdaptiveReflectivityScan(){
        String message = "Starting scan of pointcloud with non adaptive reflectivity threshold.";
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * Reports that too few high-reflectivity points were found for a sign. thresholdInfo is read
     * only when hasThreshold is true, so callers may pass null for it otherwise. The two forms
     * also recommend different parameter sets. Only the threshold form adds NPTSDEFHIGHREFLECT,
     * and it lists ADAPTIVEREFLECTIVITY last instead of first.
     */
    protected static void numberOfHighReflectivePoints(int numHighReflectPoints, int minPointsPerSign, int minReflectivity,
                                                boolean hasThreshold, double[] thresholdInfo, List<String> messages){
        String message;
        if(!hasThreshold){
            message = "Number of high reflective points is less than the minimum number of points per sign. " +
                        "The number of high reflective points: "+numHighReflectPoints
                        +"; minimum number of high reflective points per sign: "+minPointsPerSign+
                        ", minimum reflectivity value: "+minReflectivity+". Recommended parameters to change: "+
                        DetectionMethod.getAutomatedDescription(ParamsDefinition.ADAPTIVEREFLECTIVITY)+"; "
                        +DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+"; "+
                        DetectionMethod.getAutomatedDescription(ParamsDefinition.MINPTSSIGN)+".";
        } else{
            // Index 1 is printed as the threshold and index 0 as a fraction turned into a
            // percentage. Both are truncated by the int cast, not rounded. For example, {0.75,
            // 42.9} gives "- For a threshold of 42 (75%)". The array must hold at least two
            // entries here.
            message = "- For a threshold of "+(int)(thresholdInfo[1])+" ("+(int)(thresholdInfo[0]*100)
                    +"%): Number of high reflective points is less than the minimum number of points per sign. " +
                    "The number of high reflective points: "+numHighReflectPoints+
                    "; minimum number of high reflective points per sign: "+minPointsPerSign+
                    ", minimum reflectivity value: " + minReflectivity+". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.MINPTSSIGN)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.NPTSDEFHIGHREFLECT)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.ADAPTIVEREFLECTIVITY)+".";
        }
        // Appending before printing means the caller's list and the console get the same text. A
        // null list is accepted, because addMessage ignores it and the print still happens.
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * Used when no high-reflectivity points exist at all near the coordinate, so unlike the method
     * above it has no count to report. Only the two limits are given. The threshold form again
     * adds NPTSDEFHIGHREFLECT and reorders the recommendations.
     */
    protected static void nullHighReflectivePoints(int minPointsPerSign, int minReflectivity, boolean hasThreshold,
                                            double[] thresholdInfo, List<String> messages){
        String message;
        if(!hasThreshold){
            message = "No high reflective points found on the vicinity of test coordinate. " +
                    "Minimum number of high reflective points per sign: "+minPointsPerSign+
                    ", minimum reflectivity value: "+minReflectivity + ". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.ADAPTIVEREFLECTIVITY)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.MINPTSSIGN)+".";
        } else{
            message = "- For a threshold of "+(int)(thresholdInfo[1])+" ("+(int)(thresholdInfo[0]*100)
                    +"%): No high reflective points found on the vicinity of test coordinate. " +
                    "Minimum number of high reflective points per sign: "+minPointsPerSign+
                    ", minimum reflectivity value: " + minReflectivity +". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.MINPTSSIGN)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.NPTSDEFHIGHREFLECT)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.ADAPTIVEREFLECTIVITY)+".";
        }
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * Reports that clustering found nothing at the coordinate. The untreated form prints
     * proximityDistance exactly as given. The threshold form passes it through
     * roundToThreeDecimals, so 0.123456 appears as 0.123.
     */
    protected static void noClusterFound(int minPointsPerCluster, double proximityDistance, boolean hasThreshold,
                                  double[] thresholdInfo, List<String> messages){
        String message;
        if(!hasThreshold){
            message = "No cluster of high reflective points found at the location of the test coordinate. The minimum number of points per cluster: "
                    +minPointsPerCluster+"; the proximity distance: "+proximityDistance + ". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.DBSCANMINPTS)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.PROXDIST)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.NPTSDEFHIGHREFLECT)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.ADAPTIVEREFLECTIVITY)+".";
        } else{
            // This form recommends the same five parameters as the untreated form, in a different
            // order: DBSCANMINPTS, MINREFLECTIVITY, NPTSDEFHIGHREFLECT, PROXDIST,
            // ADAPTIVEREFLECTIVITY.
            message = "- For a threshold of "+(int)(thresholdInfo[1])+" ("+(int)(thresholdInfo[0]*100)
                    +"%): No cluster of high reflective points found at the location of the teste coordinate. " +
                    "The minimum number of points per cluster: " + minPointsPerCluster+"; " +
                    "the proximity distance: " +roundToThreeDecimals(proximityDistance)+". " +
                    "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.DBSCANMINPTS)
                    +"; "+DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.NPTSDEFHIGHREFLECT)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.PROXDIST)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.ADAPTIVEREFLECTIVITY)+".";
        }
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * Like noClusterFound, but clusters did exist; none reached the per-sign point count. That
     * count is reported as well. Both forms round the proximity distance to three decimals. The
     * threshold form also recommends MINREFLECTIVITY, which the untreated form does not.
     */
    protected static void noClusterFoundWithMinPts(int minPointsPerCluster, double proximityDistance, int minPointsPerSign,
                                             boolean hasThreshold, double[] thresholdInfo,  List<String> messages){
        String message;
        if(!hasThreshold){
            message = "No cluster of high reflective points found with the minimum number of points for a traffic sign " +
                    "at the location of the test coordinate. The minimum number of points per cluster: " + minPointsPerCluster
                    +"; the proximity distance: " +roundToThreeDecimals(proximityDistance) +"; the minimum number of points per sign: "+minPointsPerSign
                    + ". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.DBSCANMINPTS)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.PROXDIST)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.MINPTSSIGN)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.ADAPTIVEREFLECTIVITY)+".";
        } else{
            message = "- For a threshold of "+(int)(thresholdInfo[1])+" ("+(int)(thresholdInfo[0]*100)
                    +"%):  No cluster of high reflective points found at the location of the teste coordinate." +
                    " The minimum number of points per cluster: "+ minPointsPerCluster+"; " +
                    "the proximity distance: "+roundToThreeDecimals(proximityDistance)+"; the minimum number of points per sign: " + minPointsPerSign
                    + ". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.DBSCANMINPTS)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.PROXDIST)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.MINPTSSIGN)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.ADAPTIVEREFLECTIVITY)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+".";
        }
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * Reports that no cluster lay close enough to the test coordinate. It includes the
     * reflectivity limit along with the clustering parameters. The threshold form adds
     * ADAPTIVEREFLECTIVITY to the recommended changes.
     */
    protected static void closeClusterNotFound(int minPointsPerCluster, double proximityDistance, int minReflectivity,
                                        boolean hasThreshold, double[] thresholdInfo, List<String> messages){
        String message;
        if(!hasThreshold){
            message = "Traffic sign not detected because no cluster was found on the vicinity of the test coordinate. " +
                    "The minimum number of points per cluster: " + minPointsPerCluster+"; proximity distance: "+roundToThreeDecimals(proximityDistance)
                    + "; the minimum reflectivity value: " + minReflectivity+". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.DBSCANMINPTS)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.PROXDIST)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+".";
        } else{
            message = "- For a threshold of "+(int) thresholdInfo[1]+" ("+(int)(thresholdInfo[0]*100)
                    +"%): Traffic sign not detected because no cluster was found on the vicinity of the test coordinate. " +
                    "The minimum number of points per cluster: " + minPointsPerCluster+"; proximity distance: "+roundToThreeDecimals(proximityDistance)
                    + "; the minimum reflectivity value: " + minReflectivity+". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.DBSCANMINPTS)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.PROXDIST)+"; "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.MINREFLECTIVITY)+"; "
                    +DetectionMethod.getAutomatedDescription(ParamsDefinition.ADAPTIVEREFLECTIVITY)+".";
        }
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * Has no threshold form and no hasThreshold argument, so its text never carries the threshold
     * prefix, even in an adaptive scan.
     */
    protected static void noPlaneFound(int numPointsForPlane, List<String> messages){
        String message;
        message="Traffic sign not detected because no plane was found with the high reflective points. " +
                "Number of points to find plane with: " + numPointsForPlane + ". Recommended parameters to change: "+
                DetectionMethod.getAutomatedDescription(ParamsDefinition.MINPTSSIGN)+".";
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * planeAngle is converted from radians with Math.toDegrees before rounding, while
     * toleranceAngle is rounded as given. For example, a planeAngle of 1.5 prints as 85.944, next
     * to whatever tolerance value the caller supplied.
     */
    protected static void planeNotVertical(double planeAngle, double toleranceAngle, boolean hasThreshold,
                                    double[] thresholdInfo, List<String> messages){
        String message;
        if(!hasThreshold){
            message = "Traffic sign not detected because the plane defined by its points is not vertical. " +
                    "Angle between the normal to the plane and the Z axis (should be 90deg): "
                    +roundToThreeDecimals(Math.toDegrees(planeAngle))+"; " +
                    "tolerance angle: "+roundToThreeDecimals(toleranceAngle)+". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.TOLERANCEANGLE)+".";
        } else{
            message = "- For a threshold of "+ (int)thresholdInfo[1]+" ("+(int)(thresholdInfo[0]*100)
                    +"%): Traffic sign not detected because the plane defined by its points is not vertical. " +
                    "Angle between the normal to the plane and the Z axis (should be 90deg): "
                    +roundToThreeDecimals(Math.toDegrees(planeAngle))+"; "+
                    "tolerance angle: "+roundToThreeDecimals(toleranceAngle)+". Recommended parameters to change: "+
                    DetectionMethod.getAutomatedDescription(ParamsDefinition.TOLERANCEANGLE)+".";
        }
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * Both heights are rounded to three decimals. For example, 0.45678 against a minimum of 0.5
     * prints as 0.457 and 0.5. The only recommendation is SIGNMINZRANGE.
     */
    protected static void minimumHeight(double signHeight, double minHeight, boolean hasThreshold, double[] thresholdInfo, List<String> messages){
        String message;
        if(!hasThreshold){
            message = "Traffic sign not detected due to its height that less than the minimum height for a traffic sign. " +
                    "Sign height: "+roundToThreeDecimals(signHeight)+"; minimum height for a sign: "+roundToThreeDecimals(minHeight)+". " +
                    "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.SIGNMINZRANGE)+".";
        } else{
            message = "- For a threshold of "+(int)thresholdInfo[1]+" ("+(int)(thresholdInfo[0]*100)
                    +"%): Traffic sign not detected due to its height that less than the minimum height for a traffic sign. " +
                    "Sign height: "+roundToThreeDecimals(signHeight)+"; minimum height for a sign: "+roundToThreeDecimals(minHeight)+". " +
                    "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.SIGNMINZRANGE)+".";
        }
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * signWidth fills the first figure and maxWidth the second, with the labels exactly as written
     * in the text. The only recommendation is SIGNMINWIDTH.
     */
    protected static void minimumWidth(double signWidth, double maxWidth, boolean hasThreshold, double[] thresholdInfo, List<String> messages){
        String message;
        if(!hasThreshold){
            message = "Traffic sign not detected due to its width is less than the minimum width for a traffic sign. " +
                    "Sign height: "+roundToThreeDecimals(signWidth)+"; maximum height for a sign: "+roundToThreeDecimals(maxWidth)+". " +
                    "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.SIGNMINWIDTH)+".";
        } else{
            message = "- For a threshold of "+(int)thresholdInfo[1]+" ("+(int)(thresholdInfo[0]*100)
                    +"%): Traffic sign not detected due to its width is less than the minimum width for a traffic sign. " +
                    "Sign height: "+roundToThreeDecimals(signWidth)+"; maximum height for a sign: "+roundToThreeDecimals(maxWidth)+". " +
                    "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.SIGNMINWIDTH)+".";
        }
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * Reports a candidate rejected for being too thick. Both values are rounded to three decimals,
     * and the only recommendation is MAXTHICKNESS.
     */
    protected static void maxThicknessExceeded(double signThickness, double maxThickness, boolean hasThreshold, double[] thresholdInfo, List<String> messages){
        String message;
        if(!hasThreshold){
            message = "Traffic sign not detected due to the maximum thickness defined for a sign. Sign thickness: "
                    + roundToThreeDecimals(signThickness) + "; maximum thickness: " + roundToThreeDecimals(maxThickness) + ". " +
                    "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.MAXTHICKNESS)+".";
        } else{
            message = "- For a threshold of "+(int)thresholdInfo[1]+" ("+(int)(thresholdInfo[0]*100)
                    +"%): Traffic sign not detected due to the maximum thickness defined for a sign. Sign thickness: "
                    + roundToThreeDecimals(signThickness) + "; maximum thickness: " + roundToThreeDecimals(maxThickness) + ". " +
                    "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.MAXTHICKNESS)+".";
        }
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * The two int counts pass through roundToThreeDecimals, which widens them to double, so a
     * count of 120 appears as 120.0 in the text. The neighbourhood rule described in the text is
     * not checked here; it is only stated.
     */
    protected static void signNeighborhood(int neighborhoodPoints, int signPoints, boolean hasThreshold,
                                    double[] thresholdInfo, List<String> messages){
        String message;
        if(!hasThreshold){
            message = "Traffic sign not detected due to the size of its neighbourhood. Signs are supposed to be attached to " +
                    "poles and have a low density neighbourhood. It is defined that the neighborhood of a sign cannot have more than twice the number of points a sign has. " +
                    "Number of sign points: " + roundToThreeDecimals(signPoints) + "; Number of points in the neighborhood: " +
                    roundToThreeDecimals(neighborhoodPoints) + ". " +
                    "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.NEIGHBORHOOD)
                    +".";
        } else{
            message = "- For a threshold of "+(int)thresholdInfo[1]+" ("+(int)(thresholdInfo[0]*100)
                    +"%): Traffic sign not detected due to the size of its neighbourhood. Signs are supposed to be attached to " +
                    "poles and have a low density neighbourhood. It is defined that the neighborhood of a sign cannot have more than twice the number of points a sign has. " +
                    "Number of sign points: " + roundToThreeDecimals(signPoints) + "; Number of points in the neighborhood: " +
                    roundToThreeDecimals(neighborhoodPoints) + ". " +
                    "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.NEIGHBORHOOD)
                    +".";
        }
        addMessage(message, messages);
        Message.print(TrafficSignDetector.MODULE, message);
    }

    /**
     * Prints before appending, the reverse of the other failure methods. The printed and stored
     * texts are identical, so only the order of side effects differs. groundMargin is shown
     * unrounded, while marginAboveGround is rounded to three decimals.
     */
    protected static void  suggestCheckingGround(double groundMargin, double marginAboveGround, List<String> messages){
        String message;
        message = "Test coordinate is out of target Z area. A target Z area is where the traffics signs are more likely to be. " +
                "This area is defined by a margin for the ground (minimum) and a margin above ground (from minimum to the top). " +
                "Current ground margin: "+groundMargin+" m; current margin above gorund: "+roundToThreeDecimals(marginAboveGround)+" m. " +
                "Recommended parameters to change: "+DetectionMethod.getAutomatedDescription(ParamsDefinition.MARGINGROUND)
                +"; "+DetectionMethod.getAutomatedDescription(ParamsDefinition.MARGINABOVEGROUND)+".";
        Message.print(TrafficSignDetector.MODULE, message);
        addMessage(message, messages);

    }

    /**
     * Only records to the list and does not print. With a null list this call has no visible
     * effect.
     */
    protected static void notInAreaOfInterest(List<String> messages){
        String message;
        message = "Test coordinate is not within area of interest.";
        addMessage(message, messages);
    }

    /**
     * Like notInAreaOfInterest, it only appends to the list and never reaches the console.
     */
    protected static void notOnTrajectoryVerticalScanningRange(List<String> messages){
        String message;
        message = "Test coordinate is out of trajectory vertical scanning range.";
        addMessage(message, messages);

    }

    /**
     * Returns a fixed sentence and neither prints nor records it. Any use of the text is left to
     * the caller.
     */
    protected static String shortExplanationAdaptiveMethod(){
        String explanation = "An adaptive reflectivity threshold is used. Gradually the threshold is lowered to allow signs to be detected.";
        return explanation;
    }

    /**
     * Scales by 1000, rounds with Math.round and scales back. For example, 2.34567 becomes
     * 2345.67, then 2346, then 2.346. Math.round rounds halves upward, so -1.2345 gives -1.234.
     * Its long result saturates for magnitudes beyond about 9.2e15 after scaling.
     */
    private static double roundToThreeDecimals(double value){
        return Math.round(value*1000)/(double)1000;
    }


    /**
     * Each key constant below is paired with a legend string. getMessage turns a key into its
     * legend, so a key and its legend must be changed together.
     */
    protected static String NUM_HIGH_REFLECT_PTS = "trafficsignsdetector.setcandidates.number_high_reflect_pts";
    protected static String legendNumHighReflectPts = "Insufficient number of high reflective points.";

    protected static String PLANE_NOT_VERTICAL = "trafficsignsdetector.setcandidates.plane_not_vertical";
    protected static String legendPlaneNotVertical = "Plane of Points is not vertical.";

    protected static String MIN_Z_RANGE = "trafficsignsdetector.setcandidates.min_z_size";
    protected static String legendMinZRange = "Minimum Z range for a sign not attained.";

    protected static String MIN_WIDTH = "trafficsignsdetector.setcandidates.min_width";
    protected static String legendMinWidth = "Minimum width for a sign not attained.";

    protected static String MAX_THICKNESS = "trafficsignsdetector.setcandidates.max_thickness";
    protected static String legendMaxThickness = "Maximum thickness exceeded.";

    protected static String NEIGHBORHOOD = "trafficsignsdetector.setcandidates.neighborhood";
    protected static String legendNeighborhood = "Sign neighborhood is not clean.";

    /**
     * Has no matching key constant, so getMessage never returns this text.
     */
    protected static String alreadyDetected = "Sign overlaps with another sign detected.";

    //maps a result key to its legend text; unknown keys are returned unchanged
    protected static String getMessage(String key){
        // The comparison ignores case, so "TRAFFICSIGNSDETECTOR.SETCANDIDATES.MIN_WIDTH" also maps
        // to legendMinWidth. key must be non-null, since equalsIgnoreCase is called on it.
        if(key.equalsIgnoreCase(NUM_HIGH_REFLECT_PTS)) return legendNumHighReflectPts;
        if(key.equalsIgnoreCase(PLANE_NOT_VERTICAL)) return legendPlaneNotVertical;
        if(key.equalsIgnoreCase(MIN_Z_RANGE)) return legendMinZRange;
        if(key.equalsIgnoreCase(MIN_WIDTH)) return legendMinWidth;
        if(key.equalsIgnoreCase(MAX_THICKNESS)) return legendMaxThickness;
        if(key.equalsIgnoreCase(NEIGHBORHOOD)) return legendNeighborhood;
        // Any key not listed above, including ones that differ only by whitespace, is returned
        // unchanged as its own legend.
        return key;
    }

    /**
     * A null list switches off collection: every caller routed through here can pass null and
     * still print. featureDetected is the exception, because it reads the list first.
     */
    private static void addMessage(String message, List<String> messages){
        if(messages==null) return;
        messages.add(message);
    }


    /**
     * Replaces whatever failure messages the list already holds with a summary of the detected
     * sign, so only this summary remains afterward. messages must be non-null here, because
     * isEmpty is called on it directly before addMessage. Nothing is printed.
     */
    protected static void featureDetected(TrafficSign sign, List<String> messages){
        if(!messages.isEmpty()) messages.clear();
        addMessage("Feature is detected!", messages);

        String shapeDetected;
        // A sign without a detected shape simply omits the shape line. The remaining lines are
        // still added.
        if((shapeDetected = sign.getShapeDetected())!=null){
            addMessage("Shape detected: "+shapeDetected, messages);
        }

        double[] heightWidth;
        if((heightWidth = sign.getHeightWidth())!=null){
            // If either dimension is below 1, both are multiplied by 100 and labelled cm.
            // Otherwise both stay as they are and are labelled m. For example, {0.6, 1.2} gives 60
            // and 120 cm, while {1.5, 2.0} gives 1.5 and 2.0 m. Both values go to
            // Percents.convertToNDecimalPlaces with 2 as its second argument.
            if(heightWidth[0]<1 || heightWidth[1]<1){
                addMessage("Height sign: "+Percents.convertToNDecimalPlaces(heightWidth[0]*100, 2)+" cm", messages);
                addMessage("Width sign: "+Percents.convertToNDecimalPlaces(heightWidth[1]*100, 2)+" cm", messages);

            }else {
                addMessage("Height sign: "+Percents.convertToNDecimalPlaces(heightWidth[0], 2)+" m", messages);
                addMessage("Width sign: "+Percents.convertToNDecimalPlaces(heightWidth[1], 2)+" m", messages);
            }
        }
        // Always appended last, even when neither the shape nor the size is available.
        addMessage("Number of points: "+sign.getNumPoints(), messages);
    }


    /**
     * Overload of the five-argument noClusterFound that takes no parameters and has no threshold
     * form. It only appends a short fixed sentence and does not print.
     */
    protected static void noClusterFound(List<String> messages){
        addMessage("No cluster of high reflective points found at the location.", messages);
    }



}
