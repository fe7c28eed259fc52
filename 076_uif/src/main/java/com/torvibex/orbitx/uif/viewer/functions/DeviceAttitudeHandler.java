package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.tool.animation.AnimationFrame;
import com.torvibex.tool.animation.AnimationFrameUpdater;
import com.torvibex.tool.deviceattitude.ADeviceAttitudeManager;
import com.torvibex.tool.deviceattitude.DeviceAttitude;

/**
 * The DeviceAttitudeHandler translates device attitude changes into view navigation commands.
 * If the device and the viewer support it, the viewer will be oriented to match the device inclination and
 * rotation as a 'first person' view of a camera attached on the device.
 *
 * The device must report its orientation.
 *
 * The viewer supported are of the next modes:
 * - 3d
 * - photo_spherical
 */
public final class DeviceAttitudeHandler implements AnimationFrameUpdater
{
    /**
     * Handler that turns device orientation into pan, tilt and roll for one viewer of the group.
     * It is driven once per animation frame.
     */
    private ViewerGroup viewerGroup;
    private int viewerIndex;
    private DeviceAttitude lastAttitude;
    private boolean enabled;

    /**
     * Creates a new DeviceAttitudeHandler for a viewer of a group.
     * @param group the group of viewers.
     * @param index the index of the viewer to orient.
     */
    public DeviceAttitudeHandler(ViewerGroup group, int index)
    {
        this.viewerGroup = group;
        this.viewerIndex = index;
        this.enabled = false;

        // The handler registers for frames only if the attitude manager exists when it is built.
        // If the manager appears later, update is never called.
        if( ADeviceAttitudeManager.INSTANCE!=null )
            AnimationFrame.getInstance().addListener(this);
    }


    /**
     * Sets if the handler being used by user or not.
     * When the handler is not in use, the roll of the 3d and photo_spherical viewers is reset to 0.
     * @param enabled
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;

        // Only disabling resets roll. The check is on the exact mode strings, so a viewer with a
        // null render mode keeps its roll, even though update treats null as "3d".
        if( !enabled )
        {
            for( MapViewer viewer : viewerGroup.getViewers() )
            {
                if( "3d".equals(viewer.getRenderMode()) || "photo_spherical".equals(viewer.getRenderMode()) )
                    viewer.setViewRoll(0.0);
            }
        }
    }


    private void applyAttitude(MapViewer viewer, DeviceAttitude attitudeLast, DeviceAttitude attitudeCurr)
    {
        if( !enabled )
            return;

        if( !attitudeCurr.isOrientationAvailable() )
            return; //no orientation available

        // This compares references, not values. A new attitude object with the same readings still
        // goes on and is applied again.
        if( attitudeLast==attitudeCurr )
            return; //no change in attitude

        /* rotation.z - device is up/down - [0..360deg]
        rotation.x - device is inclined left/right: [-180deg..180deg]
        rotation.y - device is inclined in the direction of the user/from the user: [-180deg..180deg] */
        double rz = attitudeCurr.getOrientation().getAlpha();
        double rx = attitudeCurr.getOrientation().getBeta();
        double ry = attitudeCurr.getOrientation().getGamma();

        /* Note that the rotation X and Y axes depend on the device orientation.
           The angle we need is the one from the device frame of reference to the world frame of reference. */
        double rn = ADeviceAttitudeManager.INSTANCE.getScreenOrientation();

        /* Compass heading and accuracy. */
        double ch = attitudeCurr.getOrientation().getCompassHeading();
        double ca = attitudeCurr.getOrientation().getCompassAccuracy();

        // With an absolute orientation, alpha is used as the heading as-is.
        double rh = rz; //assume north orientation

        /* Relative values with an accurate compass are corrected to an absolute heading. */
        if( !attitudeCurr.getOrientation().isAbsolute() && ca>=0.0 && ca<50.0 )
        {
            // The compass correction applies only to relative orientation with an accuracy in [0,
            // 50). A negative accuracy skips it.
            if( ch<0.0 )
                ch+=360;  //make sure the angle is between 0..360
            // Example: rz=100 and ch=-30 give ch=330, so rh = 100 - 330 = -230.
            rh-=ch%360.0; //rh is the corrected heading
        }

        // Rotations are multiplied in this order: heading, beta, gamma, undo the screen
        // orientation, then -90 on X. Matrix products do not commute, so changing the order
        // changes the view.
        Rotation3D rot = Rotation3D.create();
        rot.mul(Rotation3D.getRotationZ(rh));
        rot.mul(Rotation3D.getRotationX(rx));
        rot.mul(Rotation3D.getRotationY(ry));
        rot.mul(Rotation3D.getRotationZ(-rn));
        rot.mul(Rotation3D.getRotationX(-90.0));
        double[] angles = ViewProjection.fromRotation(rot);

        // angles[0], [1] and [2] are taken as pan, tilt and roll, in that order.
        viewer.setViewPan(angles[0]);
        viewer.setViewTilt(angles[1]);
        viewer.setViewRoll(angles[2]);
    }


    public final void update(double time) throws Exception
    {
        ADeviceAttitudeManager manager;
        if( (manager=ADeviceAttitudeManager.INSTANCE)==null )
            return;

        /* Get the latest attitude information and compare it with the last known value. */
        DeviceAttitude currAttitude = manager.getDeviceAttitude();
        // On the first frame there is no previous attitude, so nothing is applied; the current one
        // is only stored.
        if( lastAttitude!=null )
        {
            MapViewer viewer = getActiveViewer();
            if( viewer!=null && viewer.hasViewPosition() )
            {
                String renderMode;
                // A null render mode is handled as "3d". Modes other than "3d" and
                // "photo_spherical" are never oriented.
                if( (renderMode=viewer.getRenderMode())==null )
                    renderMode="3d";

                if( renderMode.equals("3d") )
                    applyAttitude(viewer,lastAttitude,currAttitude);
                else if( renderMode.equals("photo_spherical") )
                    applyAttitude(viewer,lastAttitude,currAttitude);
            }
        }
        // This is stored on every frame, even when no viewer was updated, so the next comparison
        // is against the latest reading.
        lastAttitude = currAttitude;
    }


    /**
     * Gets the viewer that is currently active (the one that follows the device attitude).
     * @return the active viewer, or null if the group has no viewers.
     */
    private MapViewer getActiveViewer()
    {
        MapViewer[] viewers = viewerGroup.getViewers();

        /* If no viewers, there is nothing to do. */
        if( viewers.length==0 )
            return null;

        /* If only one viewer, return the first. */
        if( viewers.length==1 )
            return viewers[0];

        /* Check what is the active viewer. */
        int index = viewerIndex;
        // The index is clamped, not wrapped. For example, index 5 with 3 viewers selects
        // viewers[2], and -1 selects viewers[0].
        if( index<0 )
            index=0;
        if( index>=viewers.length )
            index=viewers.length-1;
        return viewers[index];
    }

}
