package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

/**
 * Checks if a symbol will have overlaps if placed along a path.
 */
final class PathSymbolOverlapChecker implements PathStepperListener {

    private RenderObject      renderObject;
    private Renderer          renderer;
    private SymbolStyle       symbolStyle;
    private SPath             path;
    private SpatialBounds     bounds;
    // 0 = absolute, 1 = relative, 2 = relative alternate
    private int               alignMode;
    private boolean           flip;


    /**
     * Once set, this stays true for the life of the instance.
     */
    private boolean           overlapFound;

    /**
     * Creates a new PathSymbolOverlapChecker. If no overlap is found
     * for the symbol on the entire path, the symbol will not have any 
     * overlaps if placed along the entire path.
     *
     * @param renderObject The object being rendered
     * @param renderer     The current renderer used to render the object
     * @param alignMode    Align mode, "Relative" or "RelativeAlternate"; anything else is absolute
     * @param symbolStyle  Symbol to be checked for visibility
     * @param path         Detected path for renderObject in a specific SymbolStyle
     * @param bounds       Bounds of the path
     */
    PathSymbolOverlapChecker(RenderObject renderObject,
                             Renderer     renderer,
                             String       alignMode,
                             SymbolStyle  symbolStyle,
                             SPath        path,
                             SpatialBounds bounds) {
        this.renderObject = renderObject;
        this.renderer     = renderer;
        this.symbolStyle = symbolStyle;
        this.path         = path;
        this.bounds       = bounds;

        // The match is case-sensitive. Any other value leaves alignMode at 0 (absolute). A null
        // alignMode throws NullPointerException.
        if(alignMode.equals("Relative"))
            this.alignMode = 1;
        else if(alignMode.equals("RelativeAlternate"))
            this.alignMode = 2;
    }

    /**
     * Called at beginning of stepping.
     */
    @Override
    public final void startingSteps() {
    }

    /**
     * Called once for each step done.
     *
     * @param   stepX           X of the calculated step point
     * @param   stepY           Y of the calculated step point
     * @param   segmentStartX   X of the start of the segment that was being parsed
     * @param   segmentStartY   Y of the start of the segment that was being parsed
     * @param   segmentEndX     X of the end of the segment that was being parsed
     * @param   segmentEndY     Y of the end of the segment that was being parsed
     * @param   quality         Relative position of the step along the segment
     */
    @Override
    public final void madeStep(double stepX,double stepY,double segmentStartX,double segmentStartY,double segmentEndX,double segmentEndY,double quality) {
        try {
            double rotation;
            if(alignMode==0) {
                rotation = 0.0;
            } else {
                // This is the segment direction in radians. Steps whose start and end coincide get
                // 0.
                rotation = Math.atan2(segmentEndY-segmentStartY,segmentEndX-segmentStartX);
            }

            // flip starts false and is never reset, so every second step of this instance's
            // lifetime is turned by pi. The same step sequence gives the same rotations as in
            // PathSymbolRenderer.
            if(alignMode==2) {
                if(flip)
                    rotation = rotation + Math.PI;
                flip = !flip;
            }

            boolean overlap = symbolStyle.hasRenderOverlap(renderObject,renderer,new Coord2dDouble(stepX,stepY), rotation,path,bounds);
            if(overlap) {
                overlapFound = true;
            }
        } catch(Exception e) {
            // A failing step is logged and counts as no overlap, and stepping continues.
            Message.printError("PathSymbolOverlapChecker",e,"Error while checking symbol visibility");
        }
    }

    /**
     * Called at end of stepping.
     */
    @Override
    public final void finishedSteps() {
    }

    /**
     * If after verification this returns true then the symbol is not visible
     * on the entire path, and thus should not be displayed.
     *
     * @return true if an overlap was found at any step
     */
    final boolean isOverlapFound() {
        return overlapFound;
    }
}
