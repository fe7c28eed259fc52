package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.animation.StandardEasing;
import com.torvibex.tool.gamepad.AGamepad;
import com.torvibex.tool.gamepad.ButtonMapping;
import com.torvibex.tool.message.Message;

/**
 * This is the Gamepad controller for Orbit.
 */
public final class GamepadNavigationDefault implements GamepadNavigation
{
    /**
     * The 3d speeds are scaled by the frame's delta time. The 2d and photo_spherical branches use
     * fixed steps per frame.
     */
    private double panSpeed = 60.0;            // view's pan speed
    private double tiltSpeed = 60.0;           // view's tilt speed
    private double verticalMoveSpeed = 60.0;   // view point's vertical (forward) move speed multiplied by stick accel
    private double horizontalMoveSpeed = 60.0; // view point's (side) horizontal move horizontal speed
    private double heightSpeed = 40.0;         // view point's height speed

    /**
     * Shared by all calls. It advances on every call; 0.0 means no call has been made yet.
     */
    private double lastTime = 0.0;

    @Override
    public final void buttonPressed(GamepadHandler gamepadHandler, AGamepad gamepad, int buttonIndex, int type)
    {
        Message.print("GamepadNavigationDefault", "Pressed gamepad button " + buttonIndex);
    }

    @Override
    public final void buttonReleased(GamepadHandler gamepadHandler, AGamepad gamepad, int buttonIndex, int type)
    {
        Message.print("GamepadNavigationDefault", "Released gamepad button " + buttonIndex);

        // Right-cross-left moves to the next viewer and wraps to 0 after the last one.
        if (buttonIndex == ButtonMapping.getRightCrossLeft(type) ){
            MapViewer[] viewers = gamepadHandler.getViewerGroup().getViewers();
            int index = gamepadHandler.getViewerIndex();
            index++;
            if( index>=viewers.length )
                index=0;
            Message.print("GamepadNavigationDefault", "Gamepad active viewer index " + index);
            gamepadHandler.setViewerIndex(index);
        }

        // Right-cross-right moves to the previous viewer and wraps to the last one. In an empty
        // group this stores -1, which getActiveViewer never uses because it returns null.
        if (buttonIndex == ButtonMapping.getRightCrossRight(type) ){
            MapViewer[] viewers = gamepadHandler.getViewerGroup().getViewers();
            int index = gamepadHandler.getViewerIndex();
            index--;
            if( index<0 )
                index=viewers.length-1;
            Message.print("GamepadNavigationDefault", "Gamepad active viewer index " + index);
            gamepadHandler.setViewerIndex(index);
        }
    }

    @Override
    public final boolean moveViewer(GamepadHandler gamepadHandler, AGamepad gamepad, boolean buttons[], int type, double time)
    {
        /* Function to return if we changed something in the view. */
        boolean modified=false;

        double previousTime = lastTime;
        lastTime = time;

        /* Move only the active viewer. */
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if( viewer==null )
            return false;
        if( !viewer.hasViewPosition() )
            return false;

        String renderMode=viewer.getRenderMode();
        if( renderMode==null )
            renderMode="3d";


        // 3D viewer navigation.
        if( renderMode.equals("3d") )
        {
            //This function moves the view multiplied by the amount of stick inclination.
            //The inputs are the time elapsed since function last call, and the status of(gamepad) pad control stick's axes
            // (from -1 to 1 for completely left and up, for example).
            // * tilt/pan using the right stick
            // * move forward/sideways using the left stick
            // * Up/Down using the left front buttons


            //Get the time elapsed since last call
            double deltaTime = previousTime==0.0 ? 0.0 : time-previousTime;

            // When delta time is zero or negative, for example when the same frame time is
            // repeated, nothing moves. lastTime is already updated at this point.
            if (deltaTime <= 0)
                return false;


            // In calibration mode only the ranges are updated; the view does not move.
            if( gamepadHandler.isInCalibrationMode() ){

                //If we are in calibration mode, we just store axes ranges
                gamepadHandler.updateCalibration(GamepadHandler.AXIS_RIGHT_VERTICAL, gamepad.axesValue(ButtonMapping.getRightVerticalAxis(type)));
                gamepadHandler.updateCalibration(GamepadHandler.AXIS_RIGHT_HORIZONTAL, gamepad.axesValue(ButtonMapping.getRightHorizontalAxis(type)));
                gamepadHandler.updateCalibration(GamepadHandler.AXIS_LEFT_VERTICAL, gamepad.axesValue(ButtonMapping.getLeftVerticalAxis(type)));
                gamepadHandler.updateCalibration(GamepadHandler.AXIS_LEFT_HORIZONTAL, gamepad.axesValue(ButtonMapping.getLeftHorizontalAxis(type)));
            }
            else {
                //Steering the view with the right stick
                double rsv = gamepad.axesValue(ButtonMapping.getRightVerticalAxis(type)); //Right stick vertical axis value
                // The inversion is applied before normalization, so the calibration range is
                // matched against the flipped value.
                if( ButtonMapping.getRightVerticalAxisInversed(type) )
                    rsv=-rsv;

                double inclinationValue = gamepadHandler.normalizeAxisValue(GamepadHandler.AXIS_RIGHT_VERTICAL, rsv);

                //right stick vertical
                if(inclinationValue != 0) {
                        // Negated so that the stick direction maps to the intended tilt direction.
                        // setInverseTilt flips it again.
                        double inclination = -inclinationValue;


                        //Multiply inclination by wished speed
                        inclination *= tiltSpeed; //inclination multiply by tilt speed to get angle

                        if (gamepadHandler.getInverseTilt()) {
                            //Invert the tilt
                            inclination = -inclination;
                        }

                        // Example: normalized 0.5 gives -0.5*60 = -30 per second. With deltaTime
                        // 0.016 that is -0.48 added to the tilt.
                        inclination = inclination * deltaTime; //Take into account fps
                        viewer.setViewTilt(viewer.getViewTilt() + inclination);
                        modified = true;
                        // Returning early means only one action runs per frame. Tilt wins over
                        // pan, and pan wins over moving.
                        return modified;
                }
                
                //Steering the view with the right stick (horizontal axis)
                rsv = gamepad.axesValue(ButtonMapping.getRightHorizontalAxis(type)); //Right stick horizontal axis value

                inclinationValue = gamepadHandler.normalizeAxisValue(GamepadHandler.AXIS_RIGHT_HORIZONTAL, rsv);

                //right stick horizontal
                if(inclinationValue != 0) {

                    double inclination = inclinationValue;

                    inclination *= panSpeed;
                    inclination = inclination * deltaTime;
                    viewer.setViewPan(viewer.getViewPan() + inclination);
                    modified = true;
                    return modified;
                }

                // Move the viewer from view point.
                double forward = 0.0, side = 0.0, height = 0.0;

                //Get inclination in the vertical axis of left gamepad stick
                double inclinationLV = gamepad.axesValue(ButtonMapping.getLeftVerticalAxis(type));
                //Check if this axis has the same direction than the lookup table
                if( ButtonMapping.getLeftVerticalAxisInversed(type) )
                    inclinationLV = -inclinationLV;

                // The left-vertical inversion is also applied before normalization, as for the
                // right stick.
                inclinationLV = gamepadHandler.normalizeAxisValue(GamepadHandler.AXIS_LEFT_VERTICAL, inclinationLV);

                //Move the view point forward or backward [-1 ; 1]
                inclinationLV = -inclinationLV;

                //Ease-in inclinationValue: move the view point slowly for low inclination values
                inclinationLV *= StandardEasing.quadIn.ease(Math.abs(inclinationLV),0,verticalMoveSpeed,1);
                // The easing gets the absolute value, so the sign of inclinationLV keeps the
                // direction.
                forward=inclinationLV*deltaTime;

                double inclinationLH = gamepad.axesValue(ButtonMapping.getLeftHorizontalAxis(type));
                inclinationLH = gamepadHandler.normalizeAxisValue(GamepadHandler.AXIS_LEFT_HORIZONTAL, inclinationLH);
                //Ease-in inclinationValue: move the view point slowly for low inclination values
                inclinationLH *= StandardEasing.quadIn.ease(Math.abs(inclinationLH),0,horizontalMoveSpeed,1);
                side=inclinationLH*deltaTime;

                //Use top left cross button to move up the view point
                if( buttons[ButtonMapping.getLeftFrontTop(type)] )
                {
                	// The top button wins if both front buttons are held.
                	height = heightSpeed*deltaTime;
                }
                else if( buttons[ButtonMapping.getLeftFrontBottom(type)] )
                {
                	height = -heightSpeed*deltaTime;
                }

                if( forward!=0 || side !=0 || height!=0 )
                {
                	// Side is negated here. The plane is horizontal through OPoint3D.ZERO.
                	viewer.moveViewPositionPlane(OPlane3D.createHorizontal(OPoint3D.ZERO), forward, -side, height);
                    modified = true;
                    return modified;

                }

            }
        }

        else if( renderMode.equals("2d") )
        {
            // In 2d, raw axis values are compared with a fixed 0.3 threshold; calibration and the
            // dead zone are not used. Each frame moves 2 pixel sizes.
            double s=viewer.getPixelSize2D();

            //To translate the camera...
            double rightVertical = gamepad.axesValue(ButtonMapping.getRightVerticalAxis(type));
            if (rightVertical < -0.3) {
                viewer.moveViewPositionAbsolute(0, 2 * s, 0);
                return true;
            } else if (rightVertical > 0.3) {
                viewer.moveViewPositionAbsolute(0, -2 * s, 0);
                return true;
            }

            double rightHorizontal = gamepad.axesValue(ButtonMapping.getRightHorizontalAxis(type));
            if (rightHorizontal < -0.3) {
                viewer.moveViewPositionAbsolute(-2 * s, 0, 0);
                return true;
            } else if (rightHorizontal > 0.3) {
                viewer.moveViewPositionAbsolute(2 * s, 0, 0);
                return true;
            }

            if( buttons[ButtonMapping.getLeftFrontTop(type)] )
            {
                // A larger pixel size means each pixel covers more ground. The step is 1.125 per
                // frame while the button is held.
                viewer.setPixelSize2D(s*1.125);
                viewer.repaint(true);
            	return true;
            }
            else if( buttons[ButtonMapping.getLeftFrontBottom(type)] )
            {
                viewer.setPixelSize2D(s/1.125);
                viewer.repaint(true);
                return true;
            }
        }

        else if( renderMode.equals("photo_spherical") )
        {
            //To rotate the camera...
            double rightVertical = gamepad.axesValue(ButtonMapping.getRightVerticalAxis(type));
            // In photo_spherical mode, raw axes with a fixed 0.3 threshold change tilt by 1 and
            // pan by 2 per frame.
            if( rightVertical<-0.3 )
            {
                viewer.setViewTilt(viewer.getViewTilt()+1.0);
                return true;
            }
            else if( rightVertical>0.3 )
            {
                viewer.setViewTilt(viewer.getViewTilt()-1.0);
                return true;
            }

            double rightHorizontal = gamepad.axesValue(ButtonMapping.getRightHorizontalAxis(type));
            if( rightHorizontal<-0.3 )
            {
                viewer.setViewPan(viewer.getViewPan()-2.0);
                return true;
            }
            else if( rightHorizontal>0.3 )
            {
                viewer.setViewPan(viewer.getViewPan()+2.0);
                return true;
            }

            if( buttons[ButtonMapping.getLeftFrontTop(type)] )
            {
                viewer.setViewFOV(viewer.getViewFOV()*1.125);
                modified = true;
            }
            // This is not else-if, so with both buttons held both factors apply and cancel out.
            if( buttons[ButtonMapping.getLeftFrontBottom(type)] )
            {
                viewer.setViewFOV(viewer.getViewFOV()/1.125);
                modified = true;
            }
            return modified;
        }
        
        return false;

    }


}
