/*
 * Builds readable reasons why a test coordinate or pole candidate was rejected during pole
 * detection, plus a few status notices, and appends each one to a list the caller owns. Every
 * builder starts from a one-line summary. When getShortMessages is false, it adds the measured
 * value, the limit it was checked against and the parameters worth tuning, named through
 * DetectionMethod.getAutomatedDescription on ParamsDefinition constants. Most decimals go through
 * roundToThousandths, and fractions then also go through Percents.convertToPercent. A null list
 * turns every builder into a no-op. The CANDIDATE_ strings are tags for rejected candidates, the
 * way FenceFilter hands CANDIDATE_FOUNDFENCE and the pole to the detector's candidatesToDeliver.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionMethod;

import java.util.List;

public class ErrorMessages {

	protected static String MODULE = "com.torvibex.app.ext.feature_detection.poles.ErrorMessages";
	
	private static boolean enabled = false;

	/**
	 * The short form is only the summary, and the long form adds just the candidate point count
	 * without naming any parameter to change.
	 */
	protected static void candidateBoundsInvalid(int numCandidatePoints, List<String> messages, boolean getShortMessages) {
		String message = "Candidate spatial bounds is invalid.";
		if(!getShortMessages) {
			message += "\n Number of candidate points: " + numCandidatePoints + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
		
	/**
	 * Reports a grid cell with fewer points than the per-cell minimum; the long form suggests the
	 * per-cell minimum and the grid cell size together, joined by a semicolon.
	 */
	protected static void cellMinNumPts(int numberOfPoints, int minNumPtsPerCell, List<String> messages,
			boolean getShortMessages) {
		String message = "Number of points in the grid cell is less than the minimum number of points per grid cell.";
		if(!getShortMessages) {
			message += "\n Number of points in cell: " + numberOfPoints + "; Minimum number of points per cell: " + minNumPtsPerCell + ". ";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.GRIDCELLMINPTS);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.GRIDCELLSIZE) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	/**
	 * Compares the cell's vertical extent with the pole minimum; both numbers are rounded to three
	 * decimals, so 2.34567 prints as 2.346.
	 */
	protected static void cellHeight(double cellHeight, double poleMinZHeight, List<String> messages,
			boolean getShortMessages) {
		String message = "Cell height is less than the minimum pole height.";
		if(!getShortMessages) {
			message += "\n Cell height: " + roundToThousandths(cellHeight) + "; Pole minimum height: " + roundToThousandths(poleMinZHeight) + ". ";
			message += "\n Recommended parameter to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMINZRANGE) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	/**
	 * pixel is the histogram cell width and cellSize the grid cell width, both printed in metres,
	 * yet only the grid cell size is offered as the parameter to change.
	 */
	protected static void peakNotFound(double pixel, double cellSize, List<String> messages,
			boolean getShortMessages) {
		String message = "Density peak not found at test coordinate's location.";
		if(!getShortMessages) {
			message += "\n A 2D density histogram of each grid cell is used to first identify candidate positions for poles. ";
			message += "\n Grid cell width: " + roundToThousandths(cellSize) + "m; Histogram cell width: " + roundToThousandths(pixel) + "m. ";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.GRIDCELLSIZE) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	/**
	 * Takes no measured values, so the long form only states the diameter rule and lists three
	 * parameters separated by semicolons.
	 */
	protected static void gaussianPeakNotFound(List<String> messages,
			boolean getShortMessages) {
		String message = "Density peak at the coordinate's location does not fit the requirements.";
		if(!getShortMessages) {
			message += "\n A 2D density peak of a pole should have the maximum diameter of a pole.";
			message += "\n Recommended parameters to change: ";
			message += " " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMAXDIAM);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.HISTOGRAMCELL);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.GRIDCELLSIZE);
		}
		if (messages != null) {
			messages.add(message);
		}
	}
		
	/**
	 * poleHeightMin is printed exactly as given, while poleVoid is a fraction that is rounded
	 * first and then converted, so 0.12345 becomes 0.123 before Percents.convertToPercent sees it.
	 */
	protected static void zeroCandidatesToBestPole(double poleHeightMin, double poleVoid, List<String> messages,
			boolean getShortMessages) {
		String message = "Could not find any pole at the location.";
		if(!getShortMessages) {
			message += "\n A pole should have minimum height of " + poleHeightMin + " m. ";
			message += "\n A pole cannot contain a vertical gap of more than " + Percents.convertToPercent(roundToThousandths(poleVoid)) + "% of its total height. ";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLESLICEZRANGE);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMAXEMPTYSPACEPERCENT) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}

	/**
	 * String tag kept beside the builder for the same rejection, in the same way FenceFilter pairs
	 * CANDIDATE_FOUNDFENCE with foundFence when it records a rejected pole.
	 */
	protected static String CANDIDATE_POLEHEIGHT = "poledetector.setcandidates.poleheight";
	protected static String legendPoleHeight = "Pole height";
	/**
	 * poleHeight is the measured Z range of the candidate; it and the minimum are both rounded,
	 * and the advice pairs the minimum Z range with the allowed empty-space percentage.
	 */
	protected static void poleHeight(double poleHeight, double poleHeightMin, List<String> messages,
			boolean getShortMessages) {
		String message = "Pole Z range is less than the minimum pole Z range.";
		if(!getShortMessages) {
			message += "\n Pole Z range: " + roundToThousandths(poleHeight) + "; Pole minimum Z range: " + roundToThousandths(poleHeightMin) + ". ";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMINZRANGE);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMAXEMPTYSPACEPERCENT) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_NUMPOINTSPOLE = "poledetector.setcandidates.numpointspole";
	protected static String legendPoleNumPoints = "Pole minimum number of points.";
	/**
	 * Point counts are integers, so they are printed without rounding.
	 */
	protected static void minNumPointsPole(int poleNumPoints, int poleMinNumPoints, List<String> messages,
			boolean getShortMessages) {
		String message = "Pole does not have the minimum number of points for a pole.";
		if(!getShortMessages) {
			message += "\n Pole number of points: " + poleNumPoints + "; Minimum number of points per pole: " + poleMinNumPoints + ". ";
			message += "\n Recommended parameter to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMINPTS) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_PERCENTBADCIRCLES = "poledetector.setcandidates.percentbadcircles";
	protected static String legendPercentBadCircles = "Percentage of pole uneven circles is more than the maximum allowed.";
	/**
	 * Both arguments are fractions that are rounded to thousandths and then converted for display,
	 * so 0.4567 is shown from 0.457. The long form defines an even circle as a diameter ratio of
	 * one and suggests the circle ratio and large-slice limits.
	 */
	protected static void percentageOfBadCircles(double percentBadCircles, double circleRatio, List<String> messages,
			boolean getShortMessages) {
		String message = "Percentage of uneven circles is more than the maximum allowed.";
		if(!getShortMessages) {
			message += "\n Percentage of uneven circles: " + Percents.convertToPercent(roundToThousandths(percentBadCircles))
						+ "; Maximum percentage for uneven circles: " + Percents.convertToPercent(roundToThousandths(circleRatio)) + ". ";
			message += "\n A circle is even when the D1/D2=1, being D1 and D2 two perpendicular diameters of the circle. ";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.CIRCLEMINRATIO);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.MAXLARGESLICES) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_POLEWIDTH = "poledetector.setcandidates.polewidth";
	protected static String legendPoleWidth = "Pole diameter is too large.";
	/**
	 * Uses the same fraction handling as percentageOfBadCircles, applied to the share of slices
	 * judged too wide and its allowed maximum.
	 */
	protected static void poleWidth(double percentLargeSlices, double maxPercent, List<String> messages,
			boolean getShortMessages) {
		String message = "Percentage of large slices of the pole is more than the maximum percentage allowed.";
		if(!getShortMessages) {
			message += "\n Percentage of large slices: " + Percents.convertToPercent(roundToThousandths(percentLargeSlices))
						+ "; Maximum pecentage of large slices: " + Percents.convertToPercent(roundToThousandths(maxPercent)) + ". ";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.MAXLARGESLICES);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMAXDIAM) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_SIMILARITYCONSECUTIVESLICES = "poledetector.setcandidates.similatityconsecutiveslices";
	protected static String legendSimilarityConsecutiveSlices = "Pole horizontal slices are not very similar";
	/**
	 * Compares the mean overlap of each slice's 2D mask with the next slice against a minimum. The
	 * long form names four parameters in one concatenated string: match percent, mask cell size,
	 * slice Z range and slice overlap.
	 */
	protected static void similarityOfConsecutiveSlices(
			double similarityPercent, double similarityPercentMin, List<String> messages,
			boolean getShortMessages) {
		String message = "Average sobreposition match of consecutive pole slices is less than the minimum average allowed.";
		if (!getShortMessages) {
			message += "\n Average sobreposition match: " + Percents.convertToPercent(roundToThousandths(similarityPercent))
					+ "; Minimum average sobreposition match: " + Percents.convertToPercent(roundToThousandths(similarityPercentMin)) + ". ";
			message += "\n Each pole slice is converted into a 2D mask which is then used to measure the similatiry of the next slice. ";
			message += "\n Similarity is calculated with the number of mask cells correctly emply or filled. ";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.MASKMINMATCHPERCENT) + "; "
					+ DetectionMethod.getAutomatedDescription(ParamsDefinition.MASKCELLSIZE) + "; "
					+ DetectionMethod.getAutomatedDescription(ParamsDefinition.POLESLICEZRANGE) + "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLESLICEOVERLAP) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_POLETOOTHIN = "poledetector.setcandidates.poletoothin";
	protected static String legendTooThin = "Pole is too thin.";
	/**
	 * neighborhoodTooThin and neighborhoodTooLarge share one layout. They differ in the bound they
	 * report and in suggesting the minimum or the maximum diameter, and both also suggest the
	 * slice Z range.
	 */
	protected static void neighborhoodTooThin(double neighborhoodThickness,
			double poleMinDiam, List<String> messages, boolean getShortMessages) {
		String message = "Pole is too thin.";
		if(!getShortMessages) {
			message += "\n Average neighbourhood diameter: " + roundToThousandths(neighborhoodThickness) + "; Minimum average diameter: " + roundToThousandths(poleMinDiam) + ". ";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMINDIAM);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLESLICEZRANGE) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_POLENEIGHBORHOODTOOLARGE = "poledetector.setcandidates.poleneighborhoodtoolarge";
	protected static String legendNeighborhoodTooLarge = "Pole neighborhood is too large.";
	protected static void neighborhoodTooLarge(
			double neighborhoodThickness, double poleMaxDiam,
			List<String> messages, boolean getShortMessages) {
		String message = "Pole neighborhood is too large.";
		if(!getShortMessages) {
			message += "\n Average neighbourhood diameter: " + roundToThousandths(neighborhoodThickness) + "; Maximum average diameter: " + roundToThousandths(poleMaxDiam) + ". ";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMAXDIAM);
			message += "; " +DetectionMethod.getAutomatedDescription(ParamsDefinition.POLESLICEZRANGE) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_DISTANCETOFLOOR = "poledetector.setcandidates.distancetofloor";
	protected static String legendDistanceToFloor = "Pole is too distant to the floor";
	/**
	 * groundMargin and maxDistanceToGround are rounded, but poleMinZ is appended with full double
	 * precision.
	 */
	protected static void distanceToTheFloor(double groundMargin, double maxDistanceToGround, double poleMinZ, List<String> messages, boolean getShortMessages) {
		String message = "Pole is far from the ground.";
		if(!getShortMessages) {
			message += "\n Ground margin: " + roundToThousandths(groundMargin) + "; Maximum distance from pole to the ground: " + roundToThousandths(maxDistanceToGround) + ". ";
			message += "\n Actual distance to the ground: " + poleMinZ + ".";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.GROUNDMARGIN);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.GROUNDMAXDIST) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_FOUNDFENCE = "poledetector.setcandidates.foundfence";
	protected static String legendFoundDence = "Pole identified as a fence.";
	/**
	 * FenceFilter.filter calls this after percentHeight exceeded _fencesMinLargeSlices_p and
	 * passes both fractions. Each is rounded and then converted, so 0.8333 is displayed from
	 * 0.833.
	 */
	protected static void foundFence(double heightPercent, double fencesMinLargeSlices_p, 
			List<String> messages, boolean getShortMessages) {
		String message = "Pole is detected as a fence. A fence is considered to have a great percentage of the pole height.";
		if(!getShortMessages) {
			message += "\n Percentage of fence height regarding pole height: " + Percents.convertToPercent(roundToThousandths(heightPercent))
					+ "; Minimum percentage of fence height: " + Percents.convertToPercent(roundToThousandths(fencesMinLargeSlices_p)) + ". ";
			message += "\n Recommended parameter to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.FENCESMINLARGEPERCENT) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_FOUNDTREE = "poledetector.setcandidates.foundtree";
	protected static String legendFoundTree = "Pole identified as a tree.";
	/**
	 * Reports the two average crown diameters next to the maximum pole width, and the advice names
	 * the tree removal switch and the minimum stalk parameter.
	 */
	protected static void foundTree(double avgD1Crown, double avgD2Crown, double poleMaxDiam,
			List<String> messages, boolean getShortMessages) {
		String message = "Pole is detected as a tree.";
		if(!getShortMessages) {
			message += "\n A tree is considered to be a pole with a crown on top, a pole is considered to be a tree when the average diameter (D1 and D2) of crown slices is more than half the maximum width for a pole. ";
			message += "\n Average D1: " + roundToThousandths(avgD1Crown) + "; Average D2: " + roundToThousandths(avgD2Crown)
					+ "; Maximum width pole: " + roundToThousandths(poleMaxDiam) + ". ";
			message += "\n Recomended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.REMOVETREES);
			message += "; " + DetectionMethod.getAutomatedDescription(ParamsDefinition.TREEMINSTALK) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_FOUNDTRAFFICSIGN = "poledetector.setcandidates.foundtrafficsign";
	protected static String legendFoundTrafficSign = "Pole identified as a traffic sing.";
	/**
	 * No measurements are passed, so the long form only adds the sign removal parameter.
	 */
	protected static void foundTrafficSign(
			List<String> messages, boolean getShortMessages) {
		String message = "Traffic sign detected.";
		if(!getShortMessages) {
			message += "\n Recomended parameter to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.REMOVESIGNS) + ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
	/**
	 * Math.round returns a long, so the cast to double keeps the division fractional: 1.23456 ×
	 * 1000 = 1234.56, which rounds to 1235 and divides back to 1.235. NaN input gives 0.0, because
	 * Math.round maps NaN to 0.
	 */
	private static double roundToThousandths(double num) {
		return (double) Math.round(num * 1000) / 1000;
	}

	/**
	 * Both values are printed unrounded with a metre unit, and the two parameter descriptions are
	 * joined by the word and instead of a semicolon.
	 */
	protected static void cellPointsOutsideZBounds(double groundMargin, double poleMaxZRange, List<String> messages, boolean getShortMessages) {
		String message = "2D cell points outside target Z bounds.";
		if (!getShortMessages) {
			message += "\n Ground margin: " + groundMargin + " m; pole max Z size: " + poleMaxZRange + " m";
			message += "\n Recommended parameters to change: " + DetectionMethod.getAutomatedDescription(ParamsDefinition.GROUNDMARGIN) + " and ";
			message += DetectionMethod.getAutomatedDescription(ParamsDefinition.POLEMAXZRANGE) +  ".";
		}
		if (messages != null) {
			messages.add(message);
		}
	}

	/**
	 * featureIsDetected and noTrajectoryReceived have no detailed form and append a fixed line.
	 */
	protected static void featureIsDetected(List<String> messages) {
		String message = "Feature is detected!";
		if (messages != null) {
			messages.add(message);
		}
	}

	protected static void noTrajectoryReceived(List<String> messages) {
		String message = "No trajectory received.";
		if (messages != null) {
			messages.add(message);
		}
	}

	/**
	 * Inserts at index 0 so that this reason comes before any messages already collected; the list
	 * must support positional insertion.
	 */
	protected static void testCoordinateOutsideAreaOfInterest(List<String> messages) {
		String message = "Test coordinate is not within area of interest.";
		if (messages != null) {
			messages.add(0, message);
		}
	}

	/**
	 * Only the summary is built, so getShortMessages does not change the output.
	 */
	protected static void failedToGetPoleInclination(List<String> messages, boolean getShortMessages) {
		String message = "Failed to get pole inclination.";
		if (messages != null) {
			messages.add(message);
		}
	}
	
	protected static String CANDIDATE_POLEHEIGHTMAX = "poledetector.setcandidates.poleheightmax";
	protected static String legendPoleHeightMax = "Pole height max";
	/**
	 * The limit comes first and the measured height second; the limit is printed as given and the
	 * measured height is rounded to three decimals.
	 */
	protected static void poleHeightMoreThanMax(double poleHeightMax, double heightFound, List<String> messages,
			boolean getShortMessages) {
		String message = "Pole height is more than height maximum.";
		if(!getShortMessages) {
			message += "\n Pole height max: " + poleHeightMax + " m";
			message += "\n Current pole height: " + roundToThousandths(heightFound) + " m";
		}
		if (messages != null) {
			messages.add(message);
		}
	}
	
}
