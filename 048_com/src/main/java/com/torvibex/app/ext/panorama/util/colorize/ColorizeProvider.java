/*
 * Wraps another point cloud provider and colors each point as it is read, while advertising a
 * color attribute even if the source has none. Counting, skipping and rewinding go straight to the
 * source, so skipped points are never colored. nextPoint passes each point to the colorizer. When
 * the source returns null at the end of the stream, nextPoint clears the colorizer's caches, as
 * close also does.
 */
package com.torvibex.app.ext.panorama.util.colorize;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;

import java.util.ArrayList;

final class ColorizeProvider implements PointCloudProvider {
  private PointCloudProvider source;
  private ColorizePointCloud colorizer;

  ColorizeProvider(final PointCloudProvider source, final ColorizePointCloud colorizer) {
    this.source = source;
    this.colorizer = colorizer;
  }

  @Override
  public final PointCloudReader hasReader() {
    return source.hasReader();
  }

  @Override
  public final PointAttribute[] getPointAttributes() throws Exception {
    // The source array is copied into a list so COLOR can be appended without changing it; the
    // name check keeps it from appearing twice.
    final ArrayList<PointAttribute> list = new ArrayList<PointAttribute>();
    PointAttribute[] pas = source.getPointAttributes();
    for (PointAttribute pa : pas) {
      list.add(pa);
    }

    if (!PointAttribute.listHasAttributeName(list, StandardAttributes.COLOR.getName())) {
      list.add(StandardAttributes.COLOR);
    }

    return list.toArray(new PointAttribute[0]);
  }

  @Override
  public final boolean hasPointData(final String attribute) throws Exception {
    // Color is reported present for any letter case of its name because it is computed here rather
    // than read.
    if (attribute.equalsIgnoreCase(StandardAttributes.COLOR.getName())) {
      return true;
    }
    return source.hasPointData(attribute);
  }

  @Override
  public final long getPointCountEstimate() throws Exception {
    return source.getPointCountEstimate();
  }

  @Override
  public final CloudPoint nextPoint() throws Exception {
    CloudPoint point = source.nextPoint();

    if (point == null) {
      colorizer.clearCaches();
      return point;
    }
    else {
      // The caller gets whatever calculateColor returns, not necessarily the object the source
      // produced.
      return colorizer.calculateColor(point);
    }
  }

  @Override
  public final long skipPoints(final long count) throws Exception {
    return source.skipPoints(count);
  }

  @Override
  public final void close() {
    source.close();
    colorizer.clearCaches();
  }

  @Override
  public final void rewind() throws Exception {
    source.rewind();
  }
}
