/*
 * Fills a shape with one or two families of parallel hatch lines. paintHatch and paintHatches skip
 * 3D views and treat a spacing under 2 render pixels as zero; paintHatches also drops a family
 * whose line style is invisible. Each remaining family is drawn by drawHatchLines into a copy of
 * the graphics clipped to the shape. The copy is disposed afterwards, so the caller's clip is
 * untouched. The lines span the shape's bounding box and the clip trims them.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.renderer.Renderer;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/*
 * This paint draws one or two sets of parallel hatch lines into a clipped shape.
 */

final class HatchPaint {
    private LineStyle firstLine;    //The line style of first hatches line
    private LineStyle secondLine;   //The line style of second hatches line

    HatchPaint(LineStyle pFirst, LineStyle pSecond) {
        firstLine = pFirst;
        secondLine = pSecond;
    }

    /**
     * Needs distance > 0, since zero spacing would stop the loops from advancing; both callers
     * return or skip before calling this. One Line2D is overwritten for each render call.
     */
    private static void drawHatchLines(RenderObject pObject, Renderer pRenderer, ViewGraphics vg, Shape pClipShape, LineStyle pHatch, double angle, double distance) throws Exception {
        Line2D.Double ppl = new Line2D.Double(0, 0, 0, 0);
        Rectangle2D bnds = pClipShape.getBounds2D();
        double clipMinX = bnds.getMinX();
        double clipMinY = bnds.getMinY();
        double clipMaxX = bnds.getMaxX();
        double clipMaxY = bnds.getMaxY();
        // Folds the angle into -pi/2..pi/2, so the sign of the angle alone picks the sweep
        // direction below: 2.0 rad becomes -(pi-2.0) = -1.14, and -2.0 becomes -2.0+pi = 1.14.
        if (angle > Math.PI / 2.0 || angle < -Math.PI / 2.0) {
            angle -= Math.PI * Math.floor(angle / Math.PI);
            if (angle >= Math.PI / 2.0) angle = -(Math.PI - angle);
        }
        double sinalpha = Math.sin(angle);
        double cosalpha = Math.cos(angle);
        boolean hasX, hasY;
        // First pass: lines from the top edge to the bottom edge, stepped along x by
        // distance/|sin| so their perpendicular spacing is distance; at 45 degrees and distance
        // 10, xAdd is 14.14 and xSub equals the box height. Near-horizontal angles (|sin| <=
        // 0.002) are skipped here, which avoids a division by almost zero.
        hasX = Math.abs(sinalpha) > 0.002;
        if (hasX) {
            double xAdd = Math.abs(distance / sinalpha);
            double y1 = (angle < 0.0) ? clipMaxY : clipMinY;
            double y2 = (angle < 0.0) ? clipMinY : clipMaxY;
            double xSub = Math.abs((clipMaxY - clipMinY) * cosalpha / sinalpha);
            double x = clipMinX;
            while (x < clipMaxX) {
                ppl.x1 = x;
                ppl.y1 = y1;
                ppl.x2 = x + xSub;
                ppl.y2 = y2;
                pHatch.render(pObject, pRenderer, vg, ppl);
                x += xAdd;
            }
        }
        // Second pass: lines from the left edge to the right edge, stepped along y by
        // distance/cos, upward from minY for positive angles and downward from maxY for negative
        // ones; near-vertical lines come only from the first pass.
        hasY = Math.abs(cosalpha) > 0.002;
        if (hasY) {
            double yAdd = (angle < 0.0) ? -distance / cosalpha : distance / cosalpha;
            double x1 = clipMinX;
            double x2 = clipMaxX;
            double y = (angle < 0.0) ? clipMaxY : clipMinY;
            double yEnd = (angle < 0.0) ? clipMinY : clipMaxY;
            double ySub = (clipMaxX - clipMinX) * sinalpha / cosalpha;
            // Stepping once first skips the line through the start corner, which the first pass
            // already drew when it ran.
            y += yAdd;
            if (angle < 0.0) {
                while (y > yEnd) {
                    ppl.x1 = x1;
                    ppl.x2 = x2;
                    ppl.y1 = y;
                    ppl.y2 = y + ySub;
                    pHatch.render(pObject, pRenderer, vg, ppl);
                    y += yAdd;
                }
            } else {
                while (y < yEnd) {
                    ppl.x1 = x1;
                    ppl.x2 = x2;
                    ppl.y1 = y;
                    ppl.y2 = y + ySub;
                    pHatch.render(pObject, pRenderer, vg, ppl);
                    y += yAdd;
                }
            }
        }
    }

    final void paintHatch(RenderObject pObject, Renderer pRenderer, ViewGraphics vg, Shape pClipShape, double angle1, double distance1) throws Exception {
        //Hatches are not drawn in 3D scenes
        if (pObject.getRenderManager().getViewDefinition().is3D()) return;
        //Check hatch distance to 2 pixel
        double pixelScale = pObject.getRenderManager().getViewDefinition().getWorkSet().getSystemToRenderScale();
        // E.g. a distance of 0.5 at 3 pixels per unit is 1.5 pixels, so it becomes 0.0 and nothing
        // is drawn.
        if (distance1 > 0.0 && (distance1 * pixelScale) < 2.0) distance1 = 0.0;
        //Don't draw invisible hatches
        if (distance1 <= 0.0) return;
        //Apply the clipping to the current graphics
        ViewGraphics clgs = vg.createCopy();
        clgs.applyClip(pClipShape);
        //Draw the hatch lines
        drawHatchLines(pObject, pRenderer, clgs, pClipShape, firstLine, angle1, distance1);
        //Dispose clipped graphics
        clgs.disposeCopy();
    }

    final void paintHatches(RenderObject pObject, Renderer pRenderer, ViewGraphics vg, Shape pClipShape, double angle1, double distance1, double angle2, double distance2) throws Exception {
        //Hatches are not drawn in 3D scenes
        if (pObject.getRenderManager().getViewDefinition().is3D()) return;
        //Check hatch distance to 2 pixel
        double pixelScale = pObject.getRenderManager().getViewDefinition().getWorkSet().getSystemToRenderScale();
        if (distance1 > 0.0 && (distance1 * pixelScale) < 2.0) distance1 = 0.0;
        if (distance2 > 0.0 && (distance2 * pixelScale) < 2.0) distance2 = 0.0;
        //Check hatch line visibility
        if (!firstLine.isVisible(pObject, pRenderer)) distance1 = 0.0;
        if (!secondLine.isVisible(pObject, pRenderer)) distance2 = 0.0;
        //Don't draw invisible hatches
        if (distance1 <= 0.0 && distance2 <= 0.0) return;
        //Apply the clipping to the current graphics
        ViewGraphics clgs = vg.createCopy();
        clgs.applyClip(pClipShape);
        //Draw the hatch lines
        if (distance1 > 0.0) drawHatchLines(pObject, pRenderer, clgs, pClipShape, firstLine, angle1, distance1);
        if (distance2 > 0.0) drawHatchLines(pObject, pRenderer, clgs, pClipShape, secondLine, angle2, distance2);
        //Dispose clipped graphics
        clgs.disposeCopy();
    }

}
