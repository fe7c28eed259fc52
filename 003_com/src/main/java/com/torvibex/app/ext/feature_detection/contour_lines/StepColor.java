package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.tool.Colors;

import java.awt.Color;

public class StepColor {
    private double minValue;
    private double maxValue;
    private String color;

    public StepColor(double minValue,double maxValue,String color){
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
     * convert String to a RGB color
     * @return A new java.awt.Color instance. Return Color.BLACK if the string is not valid
     */
    public Color getOverlayColor() {
        return Colors.parseColor(color,Color.BLACK);
    }
    public boolean betweenValues(double value){
        // The range is half-open: with steps [0, 10) and [10, 20), the value 10 matches only the
        // second, so adjacent steps never both claim a bound.
        if(value>=minValue && value<maxValue){
            return true;
        }
        return false;
    }
}
