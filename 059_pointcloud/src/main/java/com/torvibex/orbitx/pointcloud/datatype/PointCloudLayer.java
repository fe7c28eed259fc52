/*
 * Provides the render layer for a point cloud data type, together with the two value types it
 * renders with. The layer holds its RenderParameters by reference, so changes made through the
 * control panel or elsewhere show at the next render. Control flows from render, which wraps the
 * view buffer in a mono display buffer, to renderDisplayBuffer, which hands each data set to
 * PointCloudViewRenderer once per view buffer. Range holds a min/max pair that is invalid while
 * cleared. RenderParameters carries the coloring, size, filter and range settings, plus a color
 * table and class array that the renderer reads and fills.
 */
package com.torvibex.orbitx.pointcloud.datatype;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataTypeLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.tool.Components;
import com.torvibex.tool.gradient.ColorPosition;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JFrame;

/**
 * The layer of a point cloud data type: the points of its data sets, drawn into the view buffer
 * with the render parameters shared with the data type.
 */
public final class PointCloudLayer extends DataTypeLayer
{
   /**
    * Its point cloud data sets are drawn on each render, and it is also handed to the control
    * panel.
    */
   private PointCloudDataType dataType;
   private DataSetLocation location;
   /**
    * The renderer writes its height, intensity and distance ranges and its color table into this
    * object on every render, so anything else holding the same object sees those changes.
    */
   private RenderParameters parameters;
   /**
    * Created on the first request and kept for the layer's lifetime.
    */
   private PointCloudLayerControlPanel controlPanel;

   /**
    * Create a layer for the given point cloud data type
    */
   PointCloudLayer(PointCloudDataType dataType, DataSetLocation location, RenderParameters parameters)
   {
      super(dataType);
      this.dataType = dataType;
      this.location = location;
      // The parameters are stored as given; passing one object to several layers makes them render
      // alike and share their working ranges.
      this.parameters = parameters;
   }

   /**
    * Get the render parameters of this layer.
    *
    * @return the parameters
    */
   public final RenderParameters getParameters()
   {
      return this.parameters;
   }

   /**
    * Get the gui to change the parameters of this layer.
    *
    * @param component for which this control gui was requested
    * @param setLastRange True to start from the last used range
    * @param legendFile The user legend file, or null
    * @return the control panel
    */
   public final PointCloudLayerControlPanel getParameterControlPanel(Component component, boolean setLastRange, String legendFile)
   {
      // The panel is built only on the first call. The component, setLastRange and legendFile of
      // later calls are ignored, and the same panel is returned.
      if (this.controlPanel == null)
      {
         // The panel gets this layer's own parameter object, so its edits apply to the layer
         // directly; the parent frame of the component becomes the dialog owner.
         this.controlPanel = new PointCloudLayerControlPanel(1, (JFrame)Components.getParentFrame(component), this.parameters, this.dataType, true, true);
         // A true result leads only to refreshing the components. False falls back to the initial
         // colorization, which starts from the last range when setLastRange is true.
         if (this.controlPanel.setUserPointCloudLegendFile(legendFile))
         {
            this.controlPanel.refreshComponents();
         }
         else
         {
            this.controlPanel.setInitialColorization(setLastRange);
         }
         // getLocationOnScreen requires the component to be showing on screen.
         if (component.isShowing())
         {
            // The dialog is placed 30 pixels right of and below the component's top-left corner on
            // screen; a component that is not showing leaves the dialog at its default place.
            Point p = component.getLocationOnScreen();
            this.controlPanel.getDialog().setLocation(p.x + 30, p.y + 30);
         }
      }
      return this.controlPanel;
   }

   @Override
   public final String getLabel()
   {
      // The same fixed label is used for every point cloud layer, whatever its data.
      return "PointCloud";
   }

   @Override
   public final boolean isDataTypeLayer()
   {
      return true;
   }

   @Override
   public final DataType getDataType()
   {
      return this.dataType;
   }

   @Override
   public final DataSetLocation getDataTypeLocation()
   {
      return this.location;
   }

   /**
    * Render the points into the view buffer of the graphics.
    */
   @Override
   public final Layer render(RenderManager renderManager, ViewGraphics graphics) throws Exception
   {
      // Without a view buffer nothing is drawn: the problem is logged and the layer is returned
      // just as after a successful render.
      if (graphics.getViewBuffer() == null)
      {
         Message.print("PointCloudLayer", "Unable to render to view graphics " + graphics);
         return this;
      }
      // A new mono wrapper lets this entry point share the mono branch of renderDisplayBuffer.
      return renderDisplayBuffer(renderManager, new DisplayBufferMono(graphics.getViewBuffer()));
   }

   /**
    * Render the points of every data set into a mono or stereo display buffer.
    */
   @Override
   public final Layer renderDisplayBuffer(RenderManager renderManager, DisplayBuffer displayBuffer) throws Exception
   {
      // A hidden layer returns before any data set is visited, so the shared ranges keep the
      // values of the last visible render.
      if (!this.parameters.isVisible())
      {
         return this;
      }
      // Only mono and stereo buffers are handled; any other display buffer type draws nothing and
      // still returns this layer.
      if (displayBuffer instanceof DisplayBufferMono)
      {
         DisplayBufferMono buffer = (DisplayBufferMono)displayBuffer;
         // Every data set goes into the same buffer with depth writing on, so points of later data
         // sets are depth tested against those of earlier ones.
         for (DataSet dataSet : this.dataType.getPointCloudDataSets())
            PointCloudViewRenderer.render(renderManager, buffer.getViewDefinition(), buffer, dataSet, this.parameters, true);
      }
      else if (displayBuffer instanceof DisplayBufferStereo)
      {
         // Stereo renders twice, left eye before right eye.
         DisplayBufferStereo buffer = (DisplayBufferStereo)displayBuffer;
         // For each data set the left view is drawn before the right, each through its own mono
         // wrapper and view definition. Each renderer call clears and rebuilds the view-derived
         // ranges in the shared parameters, so the right eye's ranges come from its own points.
         for (DataSet dataSet : this.dataType.getPointCloudDataSets())
         {
            PointCloudViewRenderer.render(renderManager, buffer.getLeftViewBuffer().getDefinition(), new DisplayBufferMono(buffer.getLeftViewBuffer()), dataSet, this.parameters, true);
            PointCloudViewRenderer.render(renderManager, buffer.getRightViewBuffer().getDefinition(), new DisplayBufferMono(buffer.getRightViewBuffer()), dataSet, this.parameters, true);
         }
      }
      return this;
   }

   /**
    * A range of values, cleared (invalid) until a value is set.
    */
   public static final class Range
   {
      /**
       * The no-argument constructor starts min above every finite double and max below every
       * finite double, so the range is empty.
       */
      private double min;
      private double max;

      public Range()
      {
         clear();
      }

      public Range(double min, double max)
      {
         // Bounds are not ordered here; a min above max gives a range that isValid reports as
         // invalid.
         this.min = min;
         this.max = max;
      }

      public final void clear()
      {
         // Setting min to MAX_VALUE and max to -MAX_VALUE makes min greater than max, so isValid
         // is false until a value is added; add(5) then gives 5..5.
         this.min = Double.MAX_VALUE;
         this.max = -Double.MAX_VALUE;
      }

      public final boolean isValid()
      {
         // An equal min and max is valid; the renderer's position functions treat such a flat
         // range as a special case.
         return this.min <= this.max;
      }

      public final double getMin()
      {
         return this.min;
      }

      public final void setMin(double min)
      {
         this.min = min;
      }

      public final double getMax()
      {
         return this.max;
      }

      public final void setMax(double max)
      {
         this.max = max;
      }

      public final void add(double value)
      {
         // Widens the range to take in the value: from cleared, add(5) and then add(2) gives 2..5.
         // A NaN fails both comparisons and changes nothing.
         if (value < this.min) this.min = value;
         if (value > this.max) this.max = value;
      }

      public final Range copy()
      {
         // The copy gets a new Range with the same bounds, so the copy and this range can change
         // independently.
         return new Range(this.min, this.max);
      }

      @Override
      public final String toString()
      {
         // An invalid range prints as (none), as in the RenderParameters.print log lines.
         return this.isValid() ? (this.min + ".." + this.max) : "(none)";
      }
   }

   /**
    * The parameters of point cloud rendering: the coloring (color type 0 fixed, 1 RGB,
    * 2 intensity, 3 height, 4 distance, 5 classification), the point size, transparency, clip
    * distance, thinning and filters.
    */
   public static final class RenderParameters
   {
      /**
       * False stops both the layer and the renderer before any buffer or range is touched.
       */
      private boolean visible;
      /**
       * Chooses the branch in PointCloudViewRenderer.getColor; values other than 0, 2, 3, 4 and 5
       * take the point's RGB attribute.
       */
      private int colorType;
      /**
       * This is an ARGB int as from Color.getRGB. It serves as the type 0 color, the fallback for
       * unknown or missing classes in type 5, and the gradient start when there is no palette.
       */
      private int fixedColor;
      /**
       * The gradient end when there is no palette.
       */
      private int color2;
      private ColorPosition[] colorPositions;
      /**
       * Side of the square drawn for each point; the renderer raises values below 1 to 1.
       */
      private int pixelSize;
      /**
       * Weight of a new point's color against the color already in the pixel, clamped to 0..1 by
       * the renderer. 1.0 replaces the pixel and 0.5 averages the two.
       */
      private double transparency;
      /**
       * Clip distance from the view. When above 0, farther points are skipped and the distance
       * range is fixed to 0..distance instead of being taken from the points.
       */
      private double distance;
      private int distanceStep;
      /**
       * Any value above 1 keeps every n-th object visited.
       */
      private int thinning;
      /**
       * The renderer raises each channel to the power 1/gamma; 1, or any value not above 0, leaves
       * colors unchanged.
       */
      private float gammaCorrection;
      /**
       * When above 0, value divided by this replaces the range bounds in color lookups, so colors
       * repeat every fixedRange units.
       */
      private double fixedRange;
      /**
       * Added to value/fixedRange before the fraction is taken, which shifts where each repeat
       * starts.
       */
      private double fixedOffset;
      private boolean globalRange;
      private boolean intensityModulation;
      private boolean distanceModulation;
      /**
       * Half width of the time window around the reference; 0 turns the filter off.
       */
      private int timeFilterSize;
      /**
       * The renderer applies the time filter only when this is not 0.0.
       */
      private double timeFilterReference;
      /**
       * When true, each render copies the static height range into the working height range
       * instead of taking it from the data.
       */
      private boolean fixedStaticHeightRange;
      private Range staticHeightRange;
      /**
       * When true, each render copies the static intensity range into the working intensity range,
       * and pass one adds no intensities.
       */
      private boolean fixedStaticIntensityRange;
      private Range staticIntensityRange;
      /**
       * The three working ranges are reset and refilled by PointCloudViewRenderer.render on every
       * call; the getters hand out these objects, not copies.
       */
      private Range heightRange;
      private Range intensityRange;
      private Range distanceRange;
      private boolean stateChangedDistance;
      private boolean filledRendering;
      /**
       * When true, the renderer skips PostRender.postRender after drawing.
       */
      private boolean directRender;
      /**
       * When true, transparent points write their depths as well.
       */
      private boolean fillDepthBuffer;
      /**
       * When set, pass two draws the points inside and outside it separately and recolors them
       * through it.
       */
      private PointCloudSelectionParameters selection;
      /** The color table of the color positions, made by PointCloudViewRenderer.prepareColorTable. */
      int[] colorTable;
      /** For each class code, true if the class is not drawn; null to draw all classes. */
      boolean[] invisibleClasses;

      /**
       * Default parameters: visible, RGB coloring, yellow to red, 1 pixel points, opaque, no clip
       * distance, no thinning.
       */
      public RenderParameters()
      {
         this.visible = true;
         this.colorType = 1;
         this.fixedColor = Color.YELLOW.getRGB();
         this.color2 = Color.RED.getRGB();
         this.colorPositions = null;
         this.pixelSize = 1;
         this.transparency = 1.0;
         this.distance = 0.0;
         this.distanceStep = 10;
         this.thinning = 0;
         // 1.0 means the renderer applies no gamma step.
         this.gammaCorrection = 1.0f;
         this.fixedRange = 0.0;
         this.fixedOffset = 0.0;
         // Starts with heights colored over the data set bounds rather than over the points in
         // view.
         this.globalRange = true;
         this.intensityModulation = false;
         this.distanceModulation = false;
         this.timeFilterSize = 0;
         this.timeFilterReference = 0.0;
         this.fixedStaticHeightRange = false;
         // Every range starts cleared, that is invalid, until a render fills it.
         this.staticHeightRange = new Range();
         this.fixedStaticIntensityRange = false;
         this.staticIntensityRange = new Range();
         this.heightRange = new Range();
         this.intensityRange = new Range();
         this.distanceRange = new Range();
         this.stateChangedDistance = false;
         this.filledRendering = false;
         this.directRender = false;
         this.fillDepthBuffer = false;
         // colorTable and invisibleClasses keep their default null: the table is built at the
         // first lookup, and all classes are drawn.
         this.selection = null;
      }

      /** Take all values of other parameters. */
      public final void setParameters(RenderParameters p)
      {
         // Value fields are copied as they are. The five Range objects are copied, so later
         // renders of either object leave the other's ranges alone, while the palette array, the
         // selection and the invisible class array stay shared with p.
         this.visible = p.visible;
         this.colorType = p.colorType;
         this.fixedColor = p.fixedColor;
         this.color2 = p.color2;
         this.colorPositions = p.colorPositions;
         this.pixelSize = p.pixelSize;
         this.transparency = p.transparency;
         this.distance = p.distance;
         this.distanceStep = p.distanceStep;
         this.thinning = p.thinning;
         this.gammaCorrection = p.gammaCorrection;
         this.fixedRange = p.fixedRange;
         this.fixedOffset = p.fixedOffset;
         this.globalRange = p.globalRange;
         this.intensityModulation = p.intensityModulation;
         this.distanceModulation = p.distanceModulation;
         this.timeFilterSize = p.timeFilterSize;
         this.timeFilterReference = p.timeFilterReference;
         this.fixedStaticHeightRange = p.fixedStaticHeightRange;
         this.staticHeightRange = p.staticHeightRange.copy();
         this.fixedStaticIntensityRange = p.fixedStaticIntensityRange;
         this.staticIntensityRange = p.staticIntensityRange.copy();
         this.heightRange = p.heightRange.copy();
         this.intensityRange = p.intensityRange.copy();
         this.distanceRange = p.distanceRange.copy();
         this.stateChangedDistance = p.stateChangedDistance;
         this.filledRendering = p.filledRendering;
         this.directRender = p.directRender;
         this.fillDepthBuffer = p.fillDepthBuffer;
         this.selection = p.selection;
         this.invisibleClasses = p.invisibleClasses;
         // The color table is dropped rather than shared, so the next lookup rebuilds it from the
         // copied colors and palette.
         this.colorTable = null;
      }

      /** A copy of these parameters. */
      public final RenderParameters copy()
      {
         // The copy starts from defaults and then takes every field setParameters copies; any
         // field that method leaves out keeps its default in copies.
         RenderParameters copy = new RenderParameters();
         copy.setParameters(this);
         return copy;
      }

      /** Print the parameters to the log. */
      public final void print()
      {
         // Logs four lines, with the colors in hex.
         Message.print("RenderParameters", "Visible " + visible + ", color type " + colorType + ", fixed color "
            + Integer.toHexString(fixedColor) + ", color2 " + Integer.toHexString(color2) + ", palette "
            + ((colorPositions == null) ? "none" : (colorPositions.length + " colors")));
         Message.print("RenderParameters", "Pixel size " + pixelSize + ", transparency " + transparency + ", distance "
            + distance + " (step " + distanceStep + "), thinning " + thinning + ", gamma " + gammaCorrection);
         Message.print("RenderParameters", "Fixed range " + fixedRange + ", offset " + fixedOffset + ", global range "
            + globalRange + ", intensity modulation " + intensityModulation + ", distance modulation " + distanceModulation);
         // The static ranges appear only while their fixed flag is set.
         Message.print("RenderParameters", "Height range " + heightRange + (fixedStaticHeightRange ? " (static " + staticHeightRange + ")" : "")
            + ", intensity range " + intensityRange + (fixedStaticIntensityRange ? " (static " + staticIntensityRange + ")" : "")
            + ", time filter " + timeFilterSize + ", filled " + filledRendering);
      }

      public final boolean isVisible() { return visible; }
      public final void setVisible(boolean visible) { this.visible = visible; }

      public final int getColorType() { return colorType; }
      public final void setColorType(int colorType) { this.colorType = colorType; }

      public final int getFixedColor() { return fixedColor; }
      /**
       * Changing either gradient color or the palette drops the color table, so the next lookup
       * rebuilds it. setColorType leaves the table alone, since the table does not depend on it.
       */
      public final void setFixedColor(int fixedColor) { this.fixedColor = fixedColor; this.colorTable = null; }

      public final int getColor2() { return color2; }
      public final void setColor2(int color2) { this.color2 = color2; this.colorTable = null; }

      /** The palette, or null for a gradient from the fixed color to the second color. */
      public final ColorPosition[] getColorPositions() { return colorPositions; }
      public final void setColorPositions(ColorPosition[] colorPositions) { this.colorPositions = colorPositions; this.colorTable = null; }

      public final int getPixelSize() { return pixelSize; }
      public final void setPixelSize(int pixelSize) { this.pixelSize = pixelSize; }

      public final double getTransparency() { return transparency; }
      public final void setTransparency(double transparency) { this.transparency = transparency; }

      /** The clip distance, 0 for none. */
      public final double getDistance() { return distance; }
      public final void setDistance(double distance) { this.distance = distance; }

      public final int getDistanceStep() { return distanceStep; }
      public final void setDistanceStep(int distanceStep) { this.distanceStep = distanceStep; }

      /** Every n-th point is drawn, 0 or 1 for all. */
      public final int getThinning() { return thinning; }
      public final void setThinning(int thinning) { this.thinning = thinning; }

      public final float getGammaCorrection() { return gammaCorrection; }
      public final void setGammaCorrection(float gammaCorrection) { this.gammaCorrection = gammaCorrection; }

      /** The size of a repeating color range, 0 for one range over all values. */
      public final double getFixedRange() { return fixedRange; }
      public final void setFixedRange(double fixedRange) { this.fixedRange = fixedRange; }

      public final double getFixedOffset() { return fixedOffset; }
      public final void setFixedOffset(double fixedOffset) { this.fixedOffset = fixedOffset; }

      /** True to color over the range of the whole data, false for the range in view. */
      public final boolean isGlobalRange() { return globalRange; }
      public final void setGlobalRange(boolean globalRange) { this.globalRange = globalRange; }

      public final boolean getIntensityModulation() { return intensityModulation; }
      public final void setIntensityModulation(boolean intensityModulation) { this.intensityModulation = intensityModulation; }

      public final boolean getDistanceModulation() { return distanceModulation; }
      public final void setDistanceModulation(boolean distanceModulation) { this.distanceModulation = distanceModulation; }

      /** True when only points within the time filter size of the reference time are shown. */
      public final boolean hasTimeFilter() { return timeFilterSize > 0; }
      public final int getTimeFilterSize() { return timeFilterSize; }
      public final void setTimeFilterSize(int timeFilterSize) { this.timeFilterSize = timeFilterSize; }
      public final double getTimeFilterReference() { return timeFilterReference; }
      /**
       * Only the size is reset; hasTimeFilter then returns false whatever the reference is.
       */
      public final void clearTimeFilter() { this.timeFilterSize = 0; }

      public final boolean hasFixedStaticHeightRange() { return fixedStaticHeightRange; }
      public final void setFixedStaticHeightRange(boolean b) { this.fixedStaticHeightRange = b; }
      public final Range getStaticHeightRange() { return staticHeightRange; }
      /**
       * Replaces the Range object, so a Range taken earlier from getStaticHeightRange no longer
       * follows the parameters; a min above max stores an invalid range.
       */
      public final void setStaticHeightRange(double min, double max) { this.staticHeightRange = new Range(min, max); }

      public final boolean hasFixedStaticIntensityRange() { return fixedStaticIntensityRange; }
      public final void setFixedStaticIntensityRange(boolean b) { this.fixedStaticIntensityRange = b; }
      public final Range getStaticIntensityRange() { return staticIntensityRange; }
      /**
       * Like the height variant, this replaces the object rather than changing the old one.
       */
      public final void setStaticIntensityRange(double min, double max) { this.staticIntensityRange = new Range(min, max); }

      /** The height range colored, set from the data or the static range. */
      public final Range getHeightRange() { return heightRange; }
      /** The intensity range colored, set from the data or the static range. */
      public final Range getIntensityRange() { return intensityRange; }
      /** The distance range colored, set from the points in view. */
      final Range getDistanceRange() { return distanceRange; }

      public final void setStateChangedDistance(boolean b) { this.stateChangedDistance = b; }
      final boolean isStateChangedDistance() { return stateChangedDistance; }

      public final boolean isFilledRendering() { return filledRendering; }
      public final void setFilledRendering(boolean filledRendering) { this.filledRendering = filledRendering; }

      /** True to draw straight into the view buffer, without a layer buffer. */
      public final void setDirectRender(boolean directRender) { this.directRender = directRender; }
      final boolean isDirectRender() { return directRender; }

      /** True to write the depths of transparent points too. */
      public final void setFillDepthBuffer(boolean fillDepthBuffer) { this.fillDepthBuffer = fillDepthBuffer; }
      final boolean isFillDepthBuffer() { return fillDepthBuffer; }

      /** The selection to highlight, or null. */
      public final void setSelection(PointCloudSelectionParameters selection) { this.selection = selection; }
      final PointCloudSelectionParameters getSelection() { return selection; }
   }
}
