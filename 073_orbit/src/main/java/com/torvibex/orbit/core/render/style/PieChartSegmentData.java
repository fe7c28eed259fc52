/*
 * Holds label, color and value arrays for pie segments, each null until assigned.
 */
package com.torvibex.orbit.core.render.style;

import java.awt.Color;

final class PieChartSegmentData {

    String[] labels = null;
    Color[] colors = null;
    double[] values = null;

    PieChartSegmentData() {
    }

}
