/*
 * Answers yes/no questions about a viewer's current render mode by comparing getRenderMode with
 * RenderModes constants. Each test reads the mode afresh, so results follow the viewer as it
 * switches. The viewer must not be null, since every method calls it directly.
 */
package com.torvibex.orbitx.publisher.util;

import com.torvibex.orbit.core.rendergl.RenderModes;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Strings;

/**
 * Tests on the render mode of a viewer.
 */
public final class RenderModeUtil {

    private RenderModeUtil() {
    }

    public static boolean isIn3DRenderMode(MapViewer viewer) {
        return Strings.equals(viewer.getRenderMode(), RenderModes.RENDER_MODE_3D);
    }

    public static boolean isInSphericalRenderMode(MapViewer viewer) {
        return Strings.equals(viewer.getRenderMode(), RenderModes.RENDER_MODE_PHOTO_SPHERICAL);
    }

    public static boolean isInPlanarStreetlevelRenderMode(MapViewer viewer) {
        return Strings.equals(viewer.getRenderMode(), RenderModes.RENDER_MODE_PHOTO_PLANAR_STREETLEVEL);
    }

    public static boolean isInUAVRenderMode(MapViewer viewer) {
        return Strings.equals(viewer.getRenderMode(), RenderModes.RENDER_MODE_PHOTO_PLANAR);
    }

    public static boolean isInObliqueRenderMode(MapViewer viewer) {
        return Strings.equals(viewer.getRenderMode(), RenderModes.RENDER_MODE_PHOTO_OBLIQUE);
    }

    /**
     * Street level, UAV and oblique photos are planar; spherical photos are not.
     */
    public static boolean isInPlanarPhotoRenderMode(MapViewer viewer) {
        // Short-circuits on the first matching mode. In spherical mode all three tests are false,
        // so the result is false.
        return isInPlanarStreetlevelRenderMode(viewer) || isInUAVRenderMode(viewer) || isInObliqueRenderMode(viewer);
    }

    public static boolean isInPhotoMode(MapViewer viewer) {
        // Delegates to RenderModes.isPhotoMode, so which modes count as photo modes is decided
        // there and not by the tests above.
        return RenderModes.isPhotoMode(viewer.getRenderMode());
    }
}
