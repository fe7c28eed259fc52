package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.buffers.Float32Buffer;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Statistics for the point cloud in the current view. This contains
 * the dynamic statistics that are collected from the point cloud
 * as it is rendered in the current view.
 *<p>
 * This is a helper class of the PointCloudLayer.
 */

final class ViewStatistics
  {
  /** Step size for subsampling. **/
  public static int          STEP_SIZE = 1;

  /**
   * Package-visible results for the layer; reset() empties all three on every real update.
   */
  Range                      heightRange;          // range of heights in view
  Range                      distanceRange;        // range of distances in view
  Range                      attributeRange;       // range of attributes over in-view pixels
  
  private PointCloudLegend             legend;                // corresponding legend
  private ViewProjection     projection;           // current view
  private ArrayList<ObjectBlock> blocks = new ArrayList<ObjectBlock>(); // visible point blocks
  
  /**
   * Create empty statistics object.
   */
  public ViewStatistics()
    {
    heightRange = new Range();
    distanceRange = new Range();
    attributeRange = new Range();
    reset();
    }


  /**
   * Reset all statistics.
   */
  private void reset()
    {
    heightRange.clear();
    distanceRange.clear();
    attributeRange.clear();
    legend = null;
    blocks.clear();
    projection = null;
    }


  /**
   * Update the statistics. We collect statistics for the height and
   * the distance to the current view position, on visible pixels.
   * 
   * @param transform    Transformation matrix.
   * @param viewOrigin   View origin point.
   * @param objectFormat Object format for point blocks.
   * @param blocks       Blocks to filter.
   * @param legend       Colour legend.
   * @param projection   View projection (defines the selected pixels).
   */
  public final void update(final GLMatrix transform, final OPoint3D viewOrigin,
                           final int objectFormat,
                           final ArrayList<ObjectBlock> blocks,
                           final PointCloudLegend legend,
                           final ViewProjection projection)
    {
    boolean hasAttribute;
    
    // skip the update when view, block count and legend settings are unchanged
    if (this.projection != null)
      if (projection.same(this.projection))
        if (blocks.size() == this.blocks.size())
          if (this.legend != null)
            if (legend.getColor() == this.legend.getColor())
              if (legend.getIntensityModulation() == this.legend.getIntensityModulation())
                if (legend.getDistanceModulation() == this.legend.getDistanceModulation())
                  if (legend.getClipDistance() == this.legend.getClipDistance())
                    if (legend.getRgbAboveIntensity() == this.legend.getRgbAboveIntensity())
                      if (legend.getRampRangeOffset() == this.legend.getRampRangeOffset())
                        return;
    
    // re-init stats
    reset();
    // Kept only so the next update can compare legend settings, projection and block count, and
    // skip the work.
    this.legend = legend;
    this.projection = projection;
    // Only the block count is compared later; the blocks' contents are not.
    for (ObjectBlock block: blocks) this.blocks.add(block);
    hasAttribute = false;
    // Statistics are only gathered when colouring or modulation depends on intensity, height or
    // distance. Otherwise the ranges stay empty after reset().
    if (legend.getColor() == PointCloudLegend.COLOR_INTENSITY) hasAttribute = true;
    if (legend.getColor() == PointCloudLegend.COLOR_HEIGHT) hasAttribute = true;
    if (legend.getColor() == PointCloudLegend.COLOR_DISTANCE) hasAttribute = true;
    if (legend.getIntensityModulation()) hasAttribute = true;
    if (legend.getDistanceModulation()) hasAttribute = true;
    if (legend.getRgbAboveIntensity() > 0.) hasAttribute = true;
    
    if (hasAttribute)
      {
      float x, y, z;
      double min, max;
      int totalBlockCount, step, pointCount, pointSize, modulatorIndex, i;
      boolean hasModulator;
      Rectangle viewport;
      
      // decode the points for height and range statistics
      viewport = new Rectangle(0, 0, projection.getWidth(), projection.getHeight());
      // Floats per point: x, y, z, then the 4096 value if present, then the 8192 value if present.
      // With both flags, pointSize is 5 and the modulator is at offset 4; with only 8192 it is at
      // offset 3.
      pointSize = 3; // x, y, z
      modulatorIndex = pointSize;
      if (ObjectFormat.hasAttribute(objectFormat, ObjectFormat.ATTR_COLOR_RGBA))
        {
        modulatorIndex++;
        pointSize++;
        }
      hasModulator = ObjectFormat.hasAttribute(objectFormat, ObjectFormat.ATTR_INTENSITY);
      if (hasModulator)
        {
        pointSize++;
        }
      
      // decide on the large step size
      totalBlockCount = 0;
      for (ObjectBlock block: blocks) totalBlockCount += block.getObjectCount();
      step = 1;
      // Caps the work at about 10,000 samples. For example, 30,000 points in total give step 3.
      // Since i restarts at 0, sampling restarts in each block.
      if (totalBlockCount > 10000) step = Numbers.divInt(totalBlockCount, 10000);
      
      // for each point block
      OPoint3D p = OPoint3D.create();
      OPoint3D g = OPoint3D.create();
      double now = Times.currentTime();
      for (ObjectBlock block: blocks)
        {
        // Empty blocks are skipped before any buffer is built over their data.
        if ((pointCount = block.getObjectCount()) <= 0)
          continue;
        
        // for each 3D point
        Float32Buffer points = new Float32Buffer(block.getBlockData(), 0, pointCount * pointSize);
        for (i = 0; i < pointCount; i++)
          {
          if (i % step != 0) continue;
          x = points.get(i * pointSize);
          y = points.get(i * pointSize + 1);
          z = points.get(i * pointSize + 2);
          
          // X, Y, and Z need to be transformed by the objects transformation
          p.setX(x);
          p.setY(y);
          p.setZ(z);
          // Transformed in place; p and g are reused for every point.
          transform.transformPoint(p);
          
          // compute the corresponding pixel position
          projection.worldToPixel(p, g);
          
          // check if the point is in view
          if (!viewport.contains((int)g.getX(), (int)g.getY())) continue;
          
          // add statistics point
          heightRange.add(z);
          projection.worldToView(p, g);
          // Squared lengths avoid a square root per point; they are converted once after the loop.
          distanceRange.add(g.getSquaredLength());
          
          if (hasModulator)
            {
            x = points.get(i * pointSize + modulatorIndex);
            // x is reused here to hold the modulator value.
            attributeRange.add(x);
            }
          }
        }
      
      // convert squared distances to distances
      if (distanceRange.isValid())
        {
        min = distanceRange.getMin();
        max = distanceRange.getMax();
        // The square root keeps the order, so the endpoints stay correct: 4 and 100 become 2 and
        // 10.
        distanceRange.clear();
        distanceRange.add(Math.sqrt(min));
        distanceRange.add(Math.sqrt(max));
        }
      now = Times.currentTime() - now;
      }
    }
  }
