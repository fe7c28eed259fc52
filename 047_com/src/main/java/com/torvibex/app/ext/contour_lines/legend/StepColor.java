package com.torvibex.app.ext.contour_lines.legend;

import com.torvibex.tool.Colors;

import java.awt.Color;

/**
 * This class has been made to keep the color and the attribute min-max value for each step.
 */
public class StepColor {

	private double minValue, maxValue;										// The range of the step.
	private String color;													// The color value stored
	
	public StepColor(double minValue, double maxValue, String color) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.color = color;
	}
	
	public double getMinValue() {
		return minValue;
	}
	
	public double getMaxValue() {
		return maxValue;
	}
	
	public String getColor() {
		return color;
	}
	
	/**
	 * Color.BLACK is passed as the fallback when the colour string cannot be parsed.
	 */
	public Color getOverlayColor() {
		return Colors.parseColor(color, Color.BLACK);						// Returns the color as an overlay color object.
	}
	
	/**
	 * Returns true if the value is at least the minimum and less than the maximum step value.
	 * 
	 * @param value
	 * @return true if the value lies within the step
	 */
	public boolean betweenValues(double value) {
		// The range is half-open, so a value equal to max belongs to the next step. The top value
		// of the last step falls in no step.
		if(value>=minValue && value<maxValue) {
			return true;
		} else {
			return false;
		}
	}
	
}
