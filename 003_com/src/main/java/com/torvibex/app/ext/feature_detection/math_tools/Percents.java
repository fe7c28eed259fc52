/*
 * Converts between fractions and percentages by scaling by 100, and rounds doubles to a fixed
 * number of decimal places.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Fractions (0..1) and percentages (0..100).
 */
public class Percents {

    public static double convertToPercent(double fraction) {
        return fraction * 100.0;
    }

    public static double convertFromPercent(double percent) {
        return percent / 100.0;
    }

    /**
     * Rounds half up to n decimal places; NaN and infinite values stay as they are.
     */
    public static double convertToNDecimalPlaces(double value, int n) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf goes through the double's shortest decimal string, so 2.675 at n=2 becomes 2.68
        // rather than 2.67 from its binary value.
        return BigDecimal.valueOf(value).setScale(n, RoundingMode.HALF_UP).doubleValue();
    }
}
