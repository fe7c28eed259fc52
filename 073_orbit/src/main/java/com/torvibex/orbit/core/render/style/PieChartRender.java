/*
 * Draws a pie chart and measures the area its labels will cover, through two static entry points
 * that share one label path. renderPieChart sums the values and fills one arc per nonzero value.
 * It then walks the slices again in radians to draw divider lines and place a label past each
 * slice's middle, and finally draws the outline, the total and a title. addPieChartBounds repeats
 * the same sums, angle walk and label text, but feeds each label into a RenderBounds instead of
 * drawing it. Every label is set up through a modifier set built against one cached
 * ParameterManager under the "PieChart.LabelText." prefix.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.support.Blur;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

final class PieChartRender {

    private PieChartRender() {
    }

    /**
     * Cached parameter table for slice and total labels. It is null until getLabelParameters first
     * runs, then shared by every later label in both rendering and bounds.
     */
    private static ParameterManager labelParameters = null;

    /**
     * Builds the table only once, filling it with TextStyle's parameter descriptions under the
     * same prefix that renderLabel and addLabelBounds use for their modifier names, so those names
     * resolve against it.
     */
    private static ParameterManager getLabelParameters() {
        if (labelParameters == null) {
            String prefix = "PieChart.LabelText.";
            labelParameters = new ParameterManager("TextStyle");
            TextStyle style = new TextStyle();
            style.addParameterDescriptions(labelParameters, prefix);
        }
        return labelParameters;
    }

    /**
     * Draws one label. Slice labels sit 1.13 radii out along the slice's middle angle. The total
     * passes radius 0 and totalText true, so it lands on the center. The style is reconfigured
     * through a fresh modifier set on each call.
     */
    private static void renderLabel(ViewGraphics vg, double centerX, double centerY, double radius, double sliceMedianAngle, String labelText, TextStyle labelStyle, RenderObject object, Renderer renderer, boolean totalText, boolean totalLabelBox, Color totalLabelBoxColor) {
        try {
            double labelX, labelY;
            // The factor 1.13 puts the anchor just outside the rim: with radius 100 and angle 0
            // the anchor is at centerX + 113.
            labelX = centerX + 1.13 * radius * Math.cos(sliceMedianAngle);
            labelY = centerY + 1.13 * radius * Math.sin(sliceMedianAngle);
            ParameterManager labelParameters = getLabelParameters();
            String parameterNamePrefix = "PieChart.LabelText.";
            ModifierSet labelModifiers = new ModifierSet();
            labelModifiers.add(Modifier.createIntModifier(labelParameters, parameterNamePrefix + "Visibility", 1));
            // A filled, black-edged box is used only for the total, and only when asked for; slice
            // labels always get style 0.
            boolean makeBoxRect = totalText && totalLabelBox;
            labelModifiers.add(Modifier.createIntModifier(labelParameters, parameterNamePrefix + "BoxRounded", 1));
            labelModifiers.add(Modifier.createIntModifier(labelParameters, parameterNamePrefix + "Style", (makeBoxRect ? 1 : 0)));
            labelModifiers.add(Modifier.createStringModifier(labelParameters, parameterNamePrefix + "Text", labelText));
            // Slice hotspots are derived from the median angle by TextStyle.getHotspot, while the
            // total is always centered on its anchor.
            String labelHotspot = totalText ? "Center-Center" : TextStyle.getHotspot(sliceMedianAngle);
            labelModifiers.add(Modifier.createStringModifier(labelParameters, parameterNamePrefix + "Hotspot", labelHotspot));
            if (makeBoxRect) {
                labelModifiers.add(Modifier.createColorModifier(labelParameters, parameterNamePrefix + "BoxFillColor", totalLabelBoxColor));
            }
            if (makeBoxRect) {
                labelModifiers.add(Modifier.createColorModifier(labelParameters, parameterNamePrefix + "BoxLineColor", Color.BLACK));
            }
            // Positions are worked out in view space, then converted through the render manager's
            // current coordinate transform before being handed to the style.
            Coordinate labelCoord = ViewTransform.viewToDataSetCoordinate(new Coord2dDouble(labelX, labelY), object.getRenderManager().getCurrentCoordinateTransform());
            // Preparation comes before render so that the label is drawn with this call's
            // modifiers.
            labelStyle.prepareForModifierSet(object.getRenderManager(), renderer, parameterNamePrefix, labelModifiers);
            labelStyle.render(object, renderer, labelCoord, vg);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so one bad label does not stop the rest of the
            // chart from drawing.
            Message.printError("PieChartRender", e, "Error while rendering label");
        }
    }

    /**
     * Draws the chart from a filled parameter object. sliceColors needs an entry for every nonzero
     * value index. sliceLabels needs one for every nonzero index when showLabels is on and there
     * is more than one value.
     */
    static void renderPieChart(ViewGraphics vg, Renderer renderer, RenderObject object, ViewDefinition viewDefinition, PieChartRenderParameters parameters) {
        if (parameters.values.length == 0) {
            return;
        }
        double controlBoxSize = parameters.radius + parameters.radius;
        double controlBoxLeft = parameters.centerX - parameters.radius;
        double controlBoxTop = parameters.centerY - parameters.radius;
        double sum = 0.0;
        for (int i = 0; i < parameters.values.length; ++i) {
            sum += parameters.values[i];
        }
        // A zero or negative total leaves nothing drawn; this check also guards the divisions by
        // sum below.
        if (sum <= 0.0) {
            return;
        }
        // In blurred mode only a blurred disc of blurColor is painted. The method then returns
        // before slices, dividers, labels or titles.
        if (parameters.blurred) {
            vg.setColor(parameters.blurColor);
            Blur.renderBlur(vg, viewDefinition, new Ellipse2D.Double(controlBoxLeft, controlBoxTop, controlBoxSize, controlBoxSize), true, 0.0, parameters.blurRadius, parameters.blurOptions);
            return;
        }
        // Whole totals print without a decimal part: a sum of 12.0 gives "12", while 12.5 stays
        // "12.5".
        String totalText = (Math.round(sum) == sum) ? ("" + Math.round(sum)) : ("" + sum);
        vg.setStroke(new BasicStroke((float)parameters.lineWidth));
        // Arcs use degrees and start at 270, each sweeping its share of 360 from where the
        // previous one ended. For example, values 1 and 3 give a 90 degree arc from 270 and a 270
        // degree arc from 360.
        double angleA = 270.0;
        // Stays true only when every nonzero value equals the whole sum and was drawn as a full
        // ellipse. In that case the divider lines below are skipped.
        boolean allSlicesDrawn = true;
        for (int i = 0; i < parameters.values.length; ++i) {
            // Zero values draw nothing and do not advance the start angle.
            if (parameters.values[i] != 0.0) {
                double sweepTemp = parameters.values[i] / sum * 360.0;
                vg.setColor(parameters.sliceColors[i]);
                // A value holding the entire sum is filled as a full ellipse instead of as an arc.
                if (parameters.values[i] == sum) {
                    vg.fillShape(new Ellipse2D.Double(controlBoxLeft, controlBoxTop, controlBoxSize, controlBoxSize));
                } else {
                    vg.fillShape(new Arc2D.Double(controlBoxLeft, controlBoxTop, controlBoxSize, controlBoxSize, angleA, sweepTemp, Arc2D.PIE));
                    allSlicesDrawn = false;
                }
                angleA += sweepTemp;
            }
        }
        // divider lines and labels walk the slices in radians, starting at PI/2
        double lineRotationAngle = Math.PI / 2.0;
        // With a single value the loop does not run at all, so a one-value chart gets no dividers
        // and no slice label.
        int cycleCount = parameters.values.length > 1 ? parameters.values.length : 0;
        for (int i = 0; i < cycleCount; ++i) {
            // Only the first pass also draws the starting divider at PI/2, before the first
            // slice's own ending divider.
            if (i == 0) {
                double x1 = parameters.centerX, x2;
                double y1 = parameters.centerY, y2;
                x2 = parameters.centerX + parameters.radius * Math.cos(lineRotationAngle);
                y2 = parameters.centerY + parameters.radius * Math.sin(lineRotationAngle);
                vg.setColor(parameters.lineColor);
                if (!allSlicesDrawn && parameters.showConnectorLines) {
                    vg.drawShape(new Line2D.Double(x1, y1, x2, y2));
                }
            }
            if (parameters.values[i] != 0.0) {
                double sliceFraction = parameters.values[i] / sum;
                // Each slice steps by a negative fraction of a full turn: a quarter share gives
                // -PI/2, moving the next divider from PI/2 to 0.
                double sliceSize = sliceFraction * -6.283185307179586;
                double nextAngle = lineRotationAngle + sliceSize;
                double x1 = parameters.centerX, x2;
                double y1 = parameters.centerY, y2;
                x2 = parameters.centerX + parameters.radius * Math.cos(nextAngle);
                y2 = parameters.centerY + parameters.radius * Math.sin(nextAngle);
                vg.setColor(parameters.lineColor);
                if (!allSlicesDrawn && parameters.showConnectorLines) {
                    vg.drawShape(new Line2D.Double(x1, y1, x2, y2));
                }
                // Label parts are joined with " / " in the order value, percentage, label. With
                // values and percentages on, value 3 out of 4 yields "3 / " followed by 75 printed
                // with one decimal and "%". Rounding drops the fraction of a value, so 2.6 shows
                // as 3.
                String labelString = "";
                if (parameters.showValues) {
                    labelString += Math.round(parameters.values[i]);
                }
                if (parameters.showPercentages) {
                    if (parameters.showValues) {
                        labelString += " / ";
                    }
                    labelString += Numbers.doubleToString(sliceFraction * 100.0, 1) + "%";
                }
                if (parameters.showLabels) {
                    if (parameters.showValues || parameters.showPercentages) {
                        labelString += " / ";
                    }
                    labelString += Strings.trim(parameters.sliceLabels[i]);
                }
                // The label angle is the slice's middle: its start plus half of its negative span.
                renderLabel(vg, parameters.centerX, parameters.centerY, parameters.radius, lineRotationAngle + sliceSize * 0.5, labelString, parameters.labelStyle, object, renderer, false, false, null);
                lineRotationAngle = nextAngle;
            }
        }
        vg.setColor(parameters.lineColor);
        // The outline is stroked after all fills so that no slice covers it.
        vg.drawShape(new Ellipse2D.Double(controlBoxLeft, controlBoxTop, controlBoxSize, controlBoxSize));
        if (parameters.showTitle) {
            // The total is drawn with the slice label style, not with titleStyle, at the center.
            renderLabel(vg, parameters.centerX, parameters.centerY, 0.0, 0.0, totalText, parameters.labelStyle, object, renderer, true, parameters.titleBoxVisible, parameters.titleBoxColor);
        }
        double centerX = parameters.centerX;
        double centerY = parameters.centerY;
        double radius = parameters.radius;
        TextStyle titleStyle = parameters.titleStyle;
        Renderer renderer2 = renderer;
        // titleStyle is rendered on every call, whatever showTitle says. Its anchor lies on the
        // rim at the hotspot's angle turned by PI, or at the center when the hotspot is
        // Center-Center.
        double totalLabelRotation = Math.PI;
        try {
            double labelX, labelY;
            double totalLabelRadius = radius;
            TextStyleState state = titleStyle.getState(object.getRenderManager());
            // When the style state carries no hotspot modifier, the parameter's default hotspot
            // string is used.
            String totalLabelHotspot = state.hotspot == null ? TextStyle._HOTSPOT.getDefaultString() : state.hotspot.getRenderStringValue(object, renderer2);
            double totalLabelAngle = TextStyle.getHotspotAngle(totalLabelHotspot) + totalLabelRotation;
            if (totalLabelHotspot.equalsIgnoreCase("Center-Center")) {
                totalLabelRadius = 0.0;
            }
            labelX = centerX + totalLabelRadius * Math.cos(totalLabelAngle);
            labelY = centerY + totalLabelRadius * Math.sin(totalLabelAngle);
            titleStyle.render(object, renderer2, ViewTransform.viewToDataSetCoordinate(new Coord2dDouble(labelX, labelY), object.getRenderManager().getCurrentCoordinateTransform()), vg);
        } catch (Exception e) {
            Message.printError("PieChartRender", e, "Error while rendering title");
        }
    }

    /**
     * Measures one label the way renderLabel places it and adds the result to bounds. When
     * connectLine is false, the anchor is offset 1.13 radii along the median angle. When it is
     * true, the anchor stays at the center and the offset is folded into the outer margins
     * instead.
     */
    private static void addLabelBounds(RenderBounds bounds, double centerX, double centerY, double radius, boolean connectLine, double sliceMedianAngle, String labelText, TextStyle labelStyle, RenderObject object, Renderer renderer, boolean totalText, boolean totalLabelBox) {
        try {
            double labelX = centerX;
            double labelY = centerY;
            if (!connectLine) {
                labelX += 1.13 * radius * Math.cos(sliceMedianAngle);
                labelY += 1.13 * radius * Math.sin(sliceMedianAngle);
            }
            ParameterManager labelParameters = getLabelParameters();
            String parameterNamePrefix = "PieChart.LabelText.";
            ModifierSet labelModifiers = new ModifierSet();
            labelModifiers.add(Modifier.createIntModifier(labelParameters, parameterNamePrefix + "Visibility", 1));
            boolean makeBoxRect = totalText && totalLabelBox;
            labelModifiers.add(Modifier.createIntModifier(labelParameters, parameterNamePrefix + "Style", (makeBoxRect ? 1 : 0)));
            labelModifiers.add(Modifier.createStringModifier(labelParameters, parameterNamePrefix + "Text", labelText));
            String labelHotspot = totalText ? "Center-Center" : TextStyle.getHotspot(sliceMedianAngle);
            labelModifiers.add(Modifier.createStringModifier(labelParameters, parameterNamePrefix + "Hotspot", labelHotspot));
            Coordinate labelCoord = ViewTransform.viewToDataSetCoordinate(new Coord2dDouble(labelX, labelY), object.getRenderManager().getCurrentCoordinateTransform());
            // The bounds start as a single point at the anchor; addRenderBounds then grows them by
            // the label's extent.
            RenderBounds labelBounds = RenderBounds.fromXY(labelCoord.getX(), labelCoord.getY(), labelCoord.getX(), labelCoord.getY());
            labelStyle.prepareForModifierSet(object.getRenderManager(), renderer, parameterNamePrefix, labelModifiers);
            labelStyle.addRenderBounds(object, renderer, labelCoord, labelBounds);
            if (connectLine) {
                // the label sits at the center; widen the outer bounds to cover its offset position
                double r = 1.13 * radius;
                double offsetX = r * Math.cos(sliceMedianAngle);
                double offsetY = r * Math.sin(sliceMedianAngle);
                // Each side keeps only how far the offset label reaches past the center in that
                // direction, never less than zero. With offsetX 10, outer left 4 and outer right
                // 6, left is 6 so outerLeft is 0, and outerRight is 16.
                double left = offsetX - labelBounds.getOuterLeft();
                double right = offsetX + labelBounds.getOuterRight();
                double bottom = offsetY - labelBounds.getOuterBottom();
                double top = offsetY + labelBounds.getOuterTop();
                double outerLeft = left < 0.0 ? -left : 0.0;
                double outerRight = right > 0.0 ? right : 0.0;
                double outerTop = top > 0.0 ? top : 0.0;
                double outerBottom = bottom < 0.0 ? -bottom : 0.0;
                labelBounds.clearOuter();
                labelBounds.addOuter(outerTop, outerBottom, outerLeft, outerRight);
            }
            bounds.add2D(labelBounds);
        } catch (Exception e) {
            Message.printError("PieChartRender", e, "Error while adding label bounds");
        }
    }

    /**
     * Adds to bounds the area of every label renderPieChart would draw. It uses the same empty and
     * non-positive sum checks, the same radian walk from PI/2 and the same label text, so measured
     * and drawn labels line up. sliceLabels needs an entry for every nonzero index when showLabels
     * is on and there are several values.
     */
    static void addPieChartBounds(RenderBounds bounds, double centerX, double centerY, double radius, boolean showLinesToOutiside, double[] values, String[] sliceLabels, boolean showLabels, boolean showPercentages, boolean showValues, boolean showTitle, boolean titleLabelBox, TextStyle labelStyle, TextStyle titleStyle, RenderObject object, Renderer renderer) {
        if (values.length == 0) {
            return;
        }
        double sum = 0.0;
        for (int i = 0; i < values.length; ++i) {
            sum += values[i];
        }
        if (sum <= 0.0) {
            return;
        }
        String totalText = (Math.round(sum) == sum) ? ("" + Math.round(sum)) : ("" + sum);
        double sliceMedianAngle, sliceSize;
        sliceMedianAngle = Math.PI / 2;
        // As in rendering, a single value yields no slice labels.
        int cycleCount = values.length > 1 ? values.length : 0;
        for (int i = 0; i < cycleCount; ++i) {
            double d = values[i] / sum;
            if (d == 0.0) {
                continue;
            }
            sliceSize = d * (2 * Math.PI) * -1.0;
            String s = "";
            if (showValues) {
                s += Math.round(values[i]);
            }
            if (showPercentages) {
                if (showValues) {
                    s += " / ";
                }
                s += Numbers.doubleToString(d * 100.0, 1) + '%';
            }
            if (showLabels) {
                if (showValues || showPercentages) {
                    s += " / ";
                }
                s += Strings.trim(sliceLabels[i]);
            }
            addLabelBounds(bounds, centerX, centerY, radius, showLinesToOutiside, sliceMedianAngle + sliceSize * 0.5, s, labelStyle, object, renderer, false, false);
            sliceMedianAngle += sliceSize;
        }
        if (showTitle) {
            // The total is measured at the center with the label style, boxed when titleLabelBox
            // is set.
            addLabelBounds(bounds, centerX, centerY, 0.0, false, 0.0, totalText, labelStyle, object, renderer, true, titleLabelBox);
        }
        // titleStyle bounds are added whether or not showTitle is set, in the same way the title
        // is always rendered.
        double totalLabelRotation = Math.PI;
        try {
            TextStyleState state = titleStyle.getState(object.getRenderManager());
            String totalLabelHotspot = state.hotspot == null ? TextStyle._HOTSPOT.getDefaultString() : state.hotspot.getRenderStringValue(object, renderer);
            double totalLabelAngle = TextStyle.getHotspotAngle(totalLabelHotspot) + totalLabelRotation;
            double labelX = centerX;
            double labelY = centerY;
            // Without outside lines, the title anchor is pushed a full radius out along the
            // rotated hotspot angle. With them it stays centered, and the same margin folding as
            // in addLabelBounds covers the offset.
            if (!showLinesToOutiside) {
                labelX += radius * Math.cos(totalLabelAngle);
                labelY += radius * Math.sin(totalLabelAngle);
            }
            Coordinate labelCoord = ViewTransform.viewToDataSetCoordinate(new Coord2dDouble(labelX, labelY), object.getRenderManager().getCurrentCoordinateTransform());
            RenderBounds labelBounds = RenderBounds.fromXY(labelCoord.getX(), labelCoord.getY(), labelCoord.getX(), labelCoord.getY());
            titleStyle.addRenderBounds(object, renderer, labelCoord, labelBounds);
            if (showLinesToOutiside) {
                double offsetX = radius * Math.cos(totalLabelAngle);
                double offsetY = radius * Math.sin(totalLabelAngle);
                double left = offsetX - labelBounds.getOuterLeft();
                double right = offsetX + labelBounds.getOuterRight();
                double bottom = offsetY - labelBounds.getOuterBottom();
                double top = offsetY + labelBounds.getOuterTop();
                double outerLeft = left < 0.0 ? -left : 0.0;
                double outerRight = right > 0.0 ? right : 0.0;
                double outerTop = top > 0.0 ? top : 0.0;
                double outerBottom = bottom < 0.0 ? -bottom : 0.0;
                labelBounds.clearOuter();
                labelBounds.addOuter(outerTop, outerBottom, outerLeft, outerRight);
            }
            bounds.add2D(labelBounds);
        } catch (Exception e) {
            Message.printError("PieChartRender", e, "Error while adding label bounds");
        }
    }

}
