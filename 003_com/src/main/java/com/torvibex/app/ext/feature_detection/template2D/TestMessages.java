/*
 * Builds the user-facing explanations for each outcome of a feature-detection test and appends
 * them to a caller-supplied list. Each method composes one message and adds exactly one entry, so
 * the list ends up holding the steps in the order the caller reported them. Failure messages that
 * a parameter change could affect end with a recommended-parameters section, built from
 * DetectionMethod.getAutomatedDescription for the relevant Params constants. A null list is
 * allowed: the text is still built, but it is discarded.
 */
package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionMethod;

import java.util.List;

/**
 * Messages for test exceptions.
 */
public class TestMessages 
{
	public static String TEST_MESSAGE = "TestMessage";
	
	// messages for test exceptions
	private static String recommendedParamsHeader = "\n Recommended parameters to change: ";
	private static String bulletPrefix = "\n - ";

	
	protected static void outsideTrajectory(List<String> messageHolder) 
	{
		String message = "Test coordinate is outside of trajectory bounds.";
		// The null check comes after the message is built, so the parameter-description lookups
		// run even when the text is discarded.
		if (messageHolder != null) {
			messageHolder.add(message);
		}
	}
	
	protected static void outsideTrajectoryZ(List<String> messageHolder) 
	{
		String message = "Test coordinate is outside of trajectory Z bounds." 
				+ recommendedParamsHeader 
				+ bulletPrefix + DetectionMethod.getAutomatedDescription(Params.GROUND_MARGIN);
		if (messageHolder != null) {
			messageHolder.add(message);
		}
	}
	
	protected static void outsideArea(List<String> messageHolder) 
	{
		String message = "Test coordinate is outside of area of interest.";
		if (messageHolder != null) {
			messageHolder.add(message);
		}
	}
	
	protected static void notClustered(List<String> messageHolder) 
	{
		String message = "Test coordinate is not within a cluster of high intensity points." 
				+ recommendedParamsHeader 
				+ bulletPrefix + DetectionMethod.getAutomatedDescription(Params.INTENSITY_MIN)
				+ bulletPrefix + DetectionMethod.getAutomatedDescription(Params.PROX_DISTANCE);
		if (messageHolder != null) {
			messageHolder.add(message);
		}
	}
	
	/**
	 * The counts are inserted verbatim, e.g. current 12 and expected 20 give "Current number of
	 * points: 12, expected: 20."
	 */
	protected static void notEnoughPoints(List<String> messageHolder, int current, int expected) 
	{
		String message = "Not enough high intensity points to detect feature."
				+ "\n Current number of points: " + current
				+ ", expected: " + expected + "." 
				+ recommendedParamsHeader 
				+ bulletPrefix + DetectionMethod.getAutomatedDescription(Params.INTENSITY_MIN);
		if (messageHolder != null) {
			messageHolder.add(message);
		}
	}
	
	protected static void noProjections(List<String> messageHolder) 
	{
		// The 50% figure is fixed text here and is not read from any parameter.
		String message = "No template projection detected."
				+ " A template projection needs to have at least 50% of the cluster points inside itself." 
				+ recommendedParamsHeader 
				+ bulletPrefix + DetectionMethod.getAutomatedDescription(Params.INTENSITY_MIN);
		if (messageHolder != null) {
			messageHolder.add(message);
		}
	}
	
	/**
	 * Both values pass through Percents.convertToPercent and are then cut to two decimal places
	 * before the "%" sign is added.
	 */
	protected static void bestProjectionMatchMinimum(List<String> messageHolder, double current, double expected) 
	{
		String message = "Best template projection does not meet minimum match percentage."
				+ "\n Current match percentage: " 
				+ Percents.convertToNDecimalPlaces(Percents.convertToPercent(current), 2) + "%"
				+ ", expected: " 
				+ Percents.convertToNDecimalPlaces(Percents.convertToPercent(expected), 2) + "%."
				+ recommendedParamsHeader 
				+ bulletPrefix + DetectionMethod.getAutomatedDescription(Params.MATCH_PERCENT_MIN)
				+ bulletPrefix + DetectionMethod.getAutomatedDescription(Params.INTENSITY_MIN);
		if (messageHolder != null) {
			messageHolder.add(message);
		}
	}
	
	protected static void featureDetected(List<String> messageHolder, String templateName) 
	{
		// templateName is concatenated as is, so a null name appears as "null".
		String message = "Feature is detected! Template detected: " + templateName + ".";
		if (messageHolder != null) {
			messageHolder.add(message);
		}
	}
	
	protected static void cancelled(List<String> messageHolder) 
	{
		String message = "Cancelled.";
		if (messageHolder != null) {
			messageHolder.add(message);
		}
	}
}
