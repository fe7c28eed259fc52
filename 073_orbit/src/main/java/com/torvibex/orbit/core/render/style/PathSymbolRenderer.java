package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.tool.message.Message;

/**
 * Pastes a symbol with a given alignment to a path.
 */
final class PathSymbolRenderer implements PathStepperListener {

    private RenderObject      renderObject;
    private Renderer          renderer;
    private ViewGraphics      graphics;
    private SymbolStyle       symbolStyle;
    // 0 = absolute, 1 = relative, 2 = relative alternate
    private int               alignMode;
    private boolean           flip;

    /**
     * Creates a new PathSymbolRenderer.
     */
    PathSymbolRenderer(RenderObject renderObject,
                       Renderer     renderer,
                       ViewGraphics graphics,
                       String       alignMode,
                       SymbolStyle  symbolStyle) {
        this.renderObject   = renderObject;
        this.renderer       = renderer;
        this.graphics       = graphics;
        this.symbolStyle    = symbolStyle;

        // The match is case-insensitive. Any other value leaves alignMode at 0 (absolute), and a
        // null alignMode throws NullPointerException.
        if(alignMode.equalsIgnoreCase("Relative"))
            this.alignMode = 1;
        else if(alignMode.equalsIgnoreCase("RelativeAlternate"))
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
                rotation = Math.atan2(segmentEndY-segmentStartY,segmentEndX-segmentStartX);
            }

            // The alternation starts unflipped on a new instance and carries over between parts
            // and between stepping runs.
            if(alignMode==2) {
                if(flip)
                    rotation = rotation + Math.PI;
                flip = !flip;
            }

            symbolStyle.render(renderObject,renderer,new Coord2dDouble(stepX,stepY), rotation,graphics);
        } catch(Exception e) {
            // One failing symbol is logged and skipped, so the rest of the path is still drawn.
            Message.printError("PathSymbolRenderer",e,"Error while rendering symbol");
        }
    }

    /**
     * Called at end of stepping.
     */
    @Override
    public final void finishedSteps() {
        // This runs once after all steps. It sets the graphics transform back to the view's device
        // transform for 3D views, or to the system-to-device transform otherwise, whatever symbol
        // rendering left set.
        ViewDefinition view = renderObject.getRenderManager().getViewDefinition();
        if(view.is3D()){
            graphics.setTransform(view.getDeviceTransform2());
        }else{
            graphics.setTransform(view.getWorkSet().getSystemToDeviceTransform());
        }
    }
}
