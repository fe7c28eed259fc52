/*
 * Mutable record for one photo of a photo project: the index and dataset object are set at
 * construction, while position, size, projection, name, order and distance are package fields left
 * for other code to fill.
 */
package com.torvibex.app.ext.panorama.util.colorize;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;

import java.awt.Dimension;

final class PhotoHolder {
  private PhotoProject project;
  int index;
  DataSetObject object;
  Coord3dDouble position;
  Dimension size;
  PhotoProjection projection;
  String name;
  int order;
  double distance;
  
  PhotoHolder(final PhotoProject project, final int index, final DataSetObject object) {
    this.project = project;
    this.index = index;
    this.object = object;
  }
}
