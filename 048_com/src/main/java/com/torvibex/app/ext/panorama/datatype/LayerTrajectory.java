package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.app.ext.panorama.trajectory.TrajectoryOverlay;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.orbit.core.render.layer.DataTypeLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.Colors;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.ui.component.ORangeSlider;

import java.awt.Color;
import java.awt.Component;
import java.util.TreeMap;

/**
 * A layer to show the trajectory
 */
public final class LayerTrajectory extends DataTypeLayer {
    /** owning viewer */
    private Viewer viewer;
    /** the data type */
    private MoMaDataType dataType;
    /** location of the data set */
    private DataSetLocation location;
    /** rendering parameters */
    private RenderParameters renderParameters;
    /** panorama layer to transfer notifications to */
    private LayerPanorama panorama;

    /**
     * Construct the layer for the given dataset
     * @param viewer the viewer above it
     * @param dataType the overall data type
     * @param location the location of the track dataset
     * @param renderParameters the rendering parameters
     * @param panorama the panorama group layer
     */
    LayerTrajectory(Viewer viewer, MoMaDataType dataType, DataSetLocation location, RenderParameters renderParameters, LayerPanorama panorama) {
        super(dataType);
        // register
        this.viewer = viewer;
        this.dataType = dataType;
        this.location = location;
        this.renderParameters = renderParameters;
        // panorama is called on every renderDisplayBuffer, so it must not be null.
        this.panorama = panorama;
    }

    /**
     * get the rendering parameters
     * @return the parameters
     */
    public final RenderParameters getRenderParameters() {
        return renderParameters;
    }

    /**
     * get the parameter control panel
     * @param owner the owning component
     * @return the control panel
     */
    public final LayerTrajectoryControlPanel getParameterControlPanel(Component owner) {
        return dataType.getTrajectoryParameterControlPanel(owner);
    }

    /**
     * get the trajectories
     * @return the trajectories of the data type
     */
    public final Trajectory[] getTrajectories() {
        return dataType.getTrajectories();
    }

    /**
     * does this layer contain a trajectory
     * @return true if it does
     */
    public final boolean hasTrajectories() {
        // A null array and an empty array both count as having no trajectories.
        Trajectory[] list = getTrajectories();
        if(list == null) {
            return false;
        }
        if(list.length > 0) {
            return true;
        }
        return false;
    }

    @Override
    public final String getLabel() {
        return "Trajectory";
    }

    // -- Layer implementation ------------------------------------------------------------------------------------------

    @Override
    public final boolean isDataTypeLayer() {
        return true;
    }

    @Override
    public final DataSetLocation getDataTypeLocation() {
        return location;
    }

    @Override
    public final DataType getDataType() {
        return dataType;
    }

    @Override
    public final boolean isViewFilling() {
        return false;
    }

    @Override
    public final Layer render(RenderManager renderManager, ViewGraphics viewGraphics) throws Exception {
        // This layer only draws into a display buffer. This method always throws, so callers must
        // use renderDisplayBuffer.
        throw new RuntimeException("LayerTrajectory : Cannot render to graphics, only to a display buffer");
    }

    @Override
    public final Layer renderDisplayBuffer(RenderManager renderManager, DisplayBuffer displayBuffer) throws Exception {
        // make sure we are visible
        if(!renderParameters.visible) {
            // visible starts as false, so nothing is drawn until setVisible(true) is called.
            return this;
        }
        // skip when the panorama layer suppresses the overlays for this buffer
        if(panorama.suppressesOverlays(displayBuffer)) {
            return this;
        }
        // render the overlays
        TreeMap overlays = new TreeMap<>();
        (new TrajectoryOverlay(dataType.getProject(), renderParameters)).renderOverlay(displayBuffer, overlays);
        // done
        return this;
    }

    // -- static helpers ------------------------------------------------------------------------------------------------

    /**
     * get the provided overlays
     * @return the overlays, none
     */
    static ViewOverlay[] getViewOverlays() {
        return new ViewOverlay[0];
    }

    /**
     * Get the provided mouse gestures
     * @return the gestures, none
     */
    static MouseGesture[] getMouseGestures() {
        return new MouseGesture[0];
    }

    // =================================================================================================================

    /**
     * Class to hold rendering parameters of the layer
     */
    public static final class RenderParameters {
        /** visibility */
        boolean visible = false;
        /** side colorization: color A */
        private Color color1 = ORangeSlider.LOWER_THUMB_COLOR;
        /** side colorization: color B */
        private Color color2 = ORangeSlider.UPPER_THUMB_COLOR;
        /** side colorization: intermediary */
        private Color colorIntermediate = new Color(-4144960); // C0C0C0
        /** side colorization: color for missing values */
        private Color colorMissing = Color.GRAY;
        /** side colorization: parameter a */
        private double displayValue1 = 0;
        /** side colorization: parameter b */
        private double displayValue2 = 0;
        /** side colorization: parameter min */
        private double displayValueMin = 0;
        /** side colorization: parameter max */
        private double displayValueMax = 0;

        // getters and setters

        public final boolean isVisible() {
            return visible;
        }

        public final void setVisible(boolean visible) {
            this.visible = visible;
        }

        public final Color getColor1() {
            return color1;
        }

        public final void setColor1(Color color1) {
            this.color1 = color1;
        }

        public final Color getColor2() {
            return color2;
        }

        public final void setColor2(Color color2) {
            this.color2 = color2;
        }

        public final Color getColorIntermediate() {
            return colorIntermediate;
        }

        public final void setColorIntermediate(Color colorIntermediate) {
            this.colorIntermediate = colorIntermediate;
        }

        public final Color getColorMissing() {
            return colorMissing;
        }

        public final void setColorMissing(Color colorMissing) {
            this.colorMissing = colorMissing;
        }

        public final double getDisplayValue1() {
            return displayValue1;
        }

        public final void setDisplayValue1(double displayValue1) {
            this.displayValue1 = displayValue1;
        }

        public final double getDisplayValue2() {
            return displayValue2;
        }

        public final void setDisplayValue2(double displayValue2) {
            this.displayValue2 = displayValue2;
        }

        public final double getDisplayValueMax() {
            return displayValueMax;
        }

        public final void setDisplayValueMax(double displayValueMax) {
            this.displayValueMax = displayValueMax;
        }

        public final double getDisplayValueMin() {
            return displayValueMin;
        }

        public final void setDisplayValueMin(double displayValueMin) {
            this.displayValueMin = displayValueMin;
        }

        /**
         * convert an error value to a display color
         * @param error the error value
         * @return the colour
         */
        public final Color getErrorColor(double error) {
            // no positive error: treated as missing
            if(error <= 0) {
                // Zero and negative errors are checked before the range, so they always get
                // colorMissing whatever the range is.
                return colorMissing;
            }
            // no range set
            if((displayValue1 == 0) && (displayValue2 == 0)) {
                // Both bounds are 0 by default, so until a range is set every positive error gets
                // color1.
                return color1;
            }
            // empty range: use the first value as threshold
            if(displayValue2 <= displayValue1) {
                // With displayValue2 not above displayValue1, displayValue1 acts as a single
                // threshold: an error equal to it still gets color1. This check also keeps the
                // division below from using a zero or negative width.
                if(error <= displayValue1) {
                    return color1;
                }
                return color2;
            }
            // relative position within the range
            double h = (error - displayValue1) / (displayValue2 - displayValue1);
            // under zero
            if(h <= 0) {
                // h at or below 0 means the error is at or below displayValue1. With range 10..30,
                // an error of 10 gives h = 0.
                return color1;
            }
            // above 1
            if(h >= 1) {
                return color2;
            }
            // over the middle
            if(h > .5) {
                // The upper half maps to 0..1 between colorIntermediate and color2. With range
                // 10..30, an error of 25 gives h = 0.75 and factor 0.5. An error of 15 gives h =
                // 0.25 and factor 0.5 between color1 and colorIntermediate, and h = 0.5 exactly
                // gives colorIntermediate.
                return new Color(Colors.interpolate(colorIntermediate.getRGB(), color2.getRGB(), 2 * (h - 0.5)));
            }
            // below the middle
            return new Color(Colors.interpolate(color1.getRGB(), colorIntermediate.getRGB(), 2 * h));
        }

    }
}
