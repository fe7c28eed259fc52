/*
 * Mutable holder for everything renderPieChart reads, filled field by field before the call; each
 * field starts at zero, false or null.
 */
package com.torvibex.orbit.core.render.style;

import java.awt.Color;
import java.util.HashMap;

final class PieChartRenderParameters {

    double centerX = 0.0;
    double centerY = 0.0;
    double radius = 0.0;
    double lineWidth = 0.0;
    Color lineColor = null;
    /**
     * values sets the slice count, and sliceColors and sliceLabels are read at the same indexes.
     */
    double[] values = null;
    Color[] sliceColors = null;
    String[] sliceLabels = null;
    boolean showLabels = false;
    boolean showPercentages = false;
    boolean showValues = false;
    boolean showTitle = false;
    boolean titleBoxVisible = false;
    Color titleBoxColor = null;
    boolean showConnectorLines = false;
    TextStyle labelStyle = null;
    TextStyle titleStyle = null;
    boolean blurred = false;
    Color blurColor = null;
    int blurRadius = 0;
    HashMap<String, Object> blurOptions = null;

    PieChartRenderParameters() {
    }

}
