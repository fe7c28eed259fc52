/*
 * Drives a map viewer's camera from animation frames. Each update call looks up named channels
 * such as x, y, z, pan, tilt, roll, fov and pixelSize in the parallel types and values arrays. Any
 * position axis or angle without a value is filled from the viewer's current view, and the result
 * is applied in one setViewPositionAndAngles call. Fast rendering is switched on for every frame
 * and off again on the frame marked last.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.animation.Actuator;

/**
 * Apply an animation frame to a map viewer when a value of an animation
 * changes.
 */
public class MapViewerActuator implements Actuator {

    private MapViewer viewer;
    /**
     * Reused buffer for the target position. It is reloaded from the viewer's current position on
     * each frame, so axes without a new value stay unchanged.
     */
    private OPoint3D position;

    public MapViewerActuator(MapViewer viewer) {
        this.viewer = viewer;

        position = OPoint3D.create();
    }

    /**
     * Builds the id an animation uses for this viewer; for example, viewer id 3 gives "viewer-3".
     */
    public static String generateTweenObjectId(MapViewer viewer) {
        return "viewer-" + viewer.getViewerId();
    }

    public void update(Object object, String[] types, double[] values,
                       boolean last) {
        Double xNew;
        Double yNew;
        Double zNew;
        Double panNew;
        Double tiltNew;
        Double fovNew;
        Double rollNew;
        Double pixelSizeNew;
        double pan;
        double tilt;
        double roll;
        double pixelSize;

        if (viewer == null) {
            return;
        }

        ViewerComponent viewComponent;
        if ((viewComponent = viewer.getViewComponent()) == null) {
            return;
        }

        viewComponent.setFastRender(true);

        xNew = findValue(types, values, "x");
        yNew = findValue(types, values, "y");
        zNew = findValue(types, values, "z");
        panNew = findValue(types, values, "pan");
        tiltNew = findValue(types, values, "tilt");
        fovNew = findValue(types, values, "fov");
        rollNew = findValue(types, values, "roll");
        pixelSizeNew = findValue(types, values, "pixelSize");

        // Example: types {"x", "pan"} with values {10, 45} move only x to 10 and set pan to 45,
        // keeping y, z, tilt and roll from the current view.
        position.set(viewer.getViewPosition());

        if ((xNew != null) || (yNew != null) || (zNew != null)) {
            if (xNew != null) {
                position.setX(xNew);
            }

            if (yNew != null) {
                position.setY(yNew);
            }

            if (zNew != null) {
                position.setZ(zNew);
            }
        }

        pan = (panNew != null) ? panNew : viewer.getViewPan();
        tilt = (tiltNew != null) ? tiltNew : viewer.getViewTilt();
        pixelSize = (fovNew != null) ? fovNew : 0.0;

        if (pixelSize == 0.0) {
            pixelSize = (pixelSizeNew != null) ? pixelSizeNew : 0.0;
        }

        roll = (rollNew != null) ? rollNew : viewer.getViewRoll();

        if (last) {
            if (viewComponent != null) {
                viewComponent.setFastRender(false);
            }
        }

        viewer.setViewPositionAndAngles(viewer.getViewCRS(), position, pan, tilt, roll, pixelSize, true);
    }

    /**
     * Scans linearly and returns the value paired with the first matching name, or null when the
     * name is absent. Values must be at least as long as types, and no name may be null.
     */
    private static Double findValue(String[] types, double[] values,
                                    String typeToLookFor) {
        String type;

        for (int i = 0; i < types.length; i++) {
            type = types[i];

            if (type.equals(typeToLookFor)) {
                return new Double(values[i]);
            }
        }

        return null;
    }
}
