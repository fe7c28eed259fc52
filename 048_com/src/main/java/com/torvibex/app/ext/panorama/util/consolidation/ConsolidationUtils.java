/*
 * Finds which attribute name a model uses for time and for the three trajectory adjustment
 * offsets. For each, it checks the definition's "Attributes" set for a short name first and then a
 * longer one. Every lookup returns null when the model, its definition or that set is missing, or
 * when neither name is present.
 */
package com.torvibex.app.ext.panorama.util.consolidation;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbitx.photo.project.PhotoAttributes;

public final class ConsolidationUtils {
  private ConsolidationUtils() {
  }

  /**
   * With usePhotoTimestamp set, the photo timestamp name is returned without looking at the model,
   * even if it is null; otherwise "gpsTime" wins when both names exist.
   */
  public static final String getNameAttributeGPSTime(final Model model, final boolean usePhotoTimestamp) {
    if (usePhotoTimestamp) {
      return PhotoAttributes.TIMESTAMP.getName();
    }
    else if (model == null) {
      return null;
    }
    final ModelDefinition def = model.getDefinition();
    if (def == null) {
      return null;
    }
    final AttributeSetDefinition as = def.findAttributeSet("Attributes");
    if (as == null) {
      return null;
    }
    if (as.indexOf("gpsTime") >= 0) {
      return "gpsTime";
    }
    if (as.indexOf("OrbitTimestamp") >= 0) {
      return "OrbitTimestamp";
    }

    return null;
  }

  /**
   * Offset lookups follow one pattern, e.g. a set with both "orbit_ta_dx" and
   * "OrbitTrajectoryAdjustmentDX" yields "orbit_ta_dx"; the Y and Z versions below differ only in
   * the names checked.
   */
  public static final String getNameAttributeTADX(final Model model) {
    if (model == null) {
      return null;
    }
    final ModelDefinition def = model.getDefinition();
    if (def == null) {
      return null;
    }
    final AttributeSetDefinition as = def.findAttributeSet("Attributes");
    if (as == null) {
      return null;
    }
    if (as.indexOf("orbit_ta_dx") >= 0) {
      return "orbit_ta_dx";
    }
    if (as.indexOf("OrbitTrajectoryAdjustmentDX") >= 0) {
      return "OrbitTrajectoryAdjustmentDX";
    }

    return null;
  }

  public static final String getNameAttributeTADY(final Model model) {
    if (model == null) {
      return null;
    }
    final ModelDefinition def = model.getDefinition();
    if (def == null) {
      return null;
    }
    final AttributeSetDefinition as = def.findAttributeSet("Attributes");
    if (as == null) {
      return null;
    }
    if (as.indexOf("orbit_ta_dy") >= 0) {
      return "orbit_ta_dy";
    }
    if (as.indexOf("OrbitTrajectoryAdjustmentDY") >= 0) {
      return "OrbitTrajectoryAdjustmentDY";
    }

    return null;
  }

  public static final String getNameAttributeTADZ(final Model model) {
    if (model == null) {
      return null;
    }
    final ModelDefinition def = model.getDefinition();
    if (def == null) {
      return null;
    }
    final AttributeSetDefinition as = def.findAttributeSet("Attributes");
    if (as == null) {
      return null;
    }

    if (as.indexOf("orbit_ta_dz") >= 0) {
      return "orbit_ta_dz";
    }
    if (as.indexOf("OrbitTrajectoryAdjustmentDZ") >= 0) {
      return "OrbitTrajectoryAdjustmentDZ";
    }

    return null;
  }
}
