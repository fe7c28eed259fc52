package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.tool.animation.AnimationFrame;
import com.torvibex.tool.animation.AnimationFrameUpdater;
import com.torvibex.tool.gamepad.AGamepad;
import com.torvibex.tool.gamepad.AGamepadManager;
import com.torvibex.tool.gamepad.ButtonMapping;
import com.torvibex.tool.message.Message;

/**
 * The GamepadHandler does a lot of things related to gamepad support:
 * - It keeps track of the gamepad status in every frame.
 * - It stores the current gamepad mapping logic.
 * - It stores the gamepad calibration.
 */
public final class GamepadHandler implements AnimationFrameUpdater
{
	/* These are the standard axis numbers when calling normalizeAxisValue. */
    public static int AXIS_RIGHT_VERTICAL = 0;
    /**
     * These are slots in calibrationRanges, not gamepad axis numbers. ButtonMapping gives the real
     * axis number for each mapping type.
     */
    public static int AXIS_RIGHT_HORIZONTAL = 1;
    public static int AXIS_LEFT_HORIZONTAL = 2;
    public static int AXIS_LEFT_VERTICAL = 3;
    
    private ViewerGroup viewerGroup;
    private int viewerIndex;
    
    private GamepadNavigationDefault defaultNavigation;
    private GamepadNavigation currentNavigation;

    /**
     * These hold the state from the previous frame. update compares against them to find press and
     * release edges.
     */
    private boolean[] buttonStates;
    private double[] axesValues;

    //calibration of the pot. The property meaning its that every axis has a range.
    //For axis index i, calibrationRanges[2*i] is the calibration minimum value, and calibrationRanges[2*i+1] is the maximum value.
    private double[] calibrationRanges = null;

    private boolean inCalibrationMode = false;

    //When the stick is in the position described by the given interval, the axis is not triggered.
    private double deadZone = 0.3;

    //The value of this property will cause tilting the viewer in the same direction than the stick or in the inverse way.
    private boolean inverseTilt = false;


    /**
     * Creates a new Gamepad map handler.
     * @param group the group of viewers controlled by the gamepad.
     * @param index the index of the active viewer.
     */
    public GamepadHandler(ViewerGroup group, int index)
    {
        this.viewerGroup = group;
        this.viewerIndex = index;

        this.defaultNavigation = new GamepadNavigationDefault();
        this.currentNavigation = null;
        
        // update indexes buttonStates by gamepad button number, so the button count must stay
        // below this size.
        buttonStates = new boolean[32]; // we can imagine no gamepad with more than 32 buttons.
        axesValues = new double[32]; //we can imagine no joystick with more than 32 axes.
        calibrationRanges = new double[32]; // min and max values for every axis
        
        for (int i = 0; i < calibrationRanges.length; i++){
        	// Even slots hold minimums and odd slots maximums, so every axis starts at [-1, 1].
        	calibrationRanges[i] = i%2 == 0 ? -1 : 1;//initiate the calibration range with [-1, 1]
        }
     	// initialise the buttons states and axis values (default : not pressed, value 0)
 		for (int i = 0; i < buttonStates.length; i++){
 			buttonStates[i] = false;
 		}
 		for (int i = 0; i < axesValues.length; i++){
 			axesValues[i] = 0;
 		}

        // Frames are received only if a gamepad manager exists when the handler is built.
        if( AGamepadManager.INSTANCE!=null )
        AnimationFrame.getInstance().addListener(this);
    }


    /**
     * Gets the group of maps that are controlled by the gamepad.
     * @return the viewer group.
     */
    public final ViewerGroup getViewerGroup()
    {
        return viewerGroup;
    }

    public final GamepadNavigationDefault getDefaultNavigation()
    {
        return defaultNavigation;
    }


    /**
     * Gets the gamepad current navigation.
     * If set to null, the default navigation logic is used.
     * @return the current navigation, or null.
     */
    public final GamepadNavigation getCurrentNavigation()
    {
        return currentNavigation;
    }


    /**
     * Sets the gamepad current navigation.
     * If set to null, the default navigation logic is used.
     * @param currentNavigation
     */
    public final void setCurrentNavigation(GamepadNavigation currentNavigation)
    {
        this.currentNavigation = currentNavigation;
    }

    public final int getViewerIndex()
    {
        return viewerIndex;
    }

    public final void setViewerIndex(int index)
    {
        this.viewerIndex = index;
    }


    /**
     * Gets the viewer that is currently active (the one that will react the the map gamepad).
     * @return the active viewer, or null if the group has no viewers.
     */
    public final MapViewer getActiveViewer()
    {
        MapViewer[] viewers = viewerGroup.getViewers();

        /* If no viewers, there is nothing to do. */
        if( viewers.length==0 )
            return null;

        /* If only one viewer, return the first. */
        if( viewers.length==1 )
            return viewers[0];

        /* Check what is the active viewer. */
        int index = this.viewerIndex;
        // The index is clamped into range. It does not wrap around; the navigation's button
        // handling does the wrapping.
        if( index<0 )
            index=0;
        if( index>=viewers.length )
            index=viewers.length-1;
        return viewers[index];
    }

    public final boolean getInverseTilt() {
        return inverseTilt;
    }

    public final void setInverseTilt(boolean inverseTilt) {
        this.inverseTilt = inverseTilt;
    }

    public final void setInCalibrationMode(boolean state){
        inCalibrationMode = state;
        // Ranges are zeroed so that updateCalibration widens each [min, max] outward from 0 using
        // only the values seen during calibration.
        if(inCalibrationMode){
            for (int i = 0; i < calibrationRanges.length; i++){
                calibrationRanges[i] = 0;
            }
        }
        else{
            // Leaving calibration narrows the dead zone from the initial 0.3 to 0.1. It is not
            // restored when calibration mode is entered again.
            deadZone = 0.1;
        }
    }
    
    public final boolean isInCalibrationMode(){
    	return inCalibrationMode;
    }

    public final void updateCalibration(int axisIndex, double value){
        // axisIndex<<1 is 2*axisIndex. For example, axis 3 uses slots 6 (min) and 7 (max).
        double min = calibrationRanges[axisIndex<<1]; //Get min value for the stick
        double max = calibrationRanges[(axisIndex<<1)+1]; //Get max value for the stick

        //Update min and max regarding the value of joystick axis
        min =  Math.min(value, min);
        max =  Math.max(value, max);

        calibrationRanges[(axisIndex<<1)] = min;
        calibrationRanges[(axisIndex<<1)+1] = max;
    }

    /**
     * Normalize the value of an axis.
     * @param axisIndex index of an axis of the gamepad.
     * @param value to normalize
     */
    public final double normalizeAxisValue(int axisIndex, double value){
        double min = calibrationRanges[(axisIndex<<1)]; //Get min value on stick axis
        double max = calibrationRanges[(axisIndex<<1)+1]; //Get max value on stick axis
        // With the default range [-1, 1] the center is 0. With a calibrated range [-0.8, 1.0] the
        // center is 0.1.
        double centerValue = min + ((max - min)/2.); //Center of current stick position
        //Check if the value is in the dead zone of the pad
        //If so returns 0
        if(value > (centerValue - deadZone) && value < (centerValue + deadZone)){
            return 0;
        }
        else {
            //Half range of the stick, reduced by the dead zone
            double range = (max - min)/2. - deadZone;
            //Normalize value of joystick axis
            double normalized = value > centerValue ? value - centerValue - deadZone : value - centerValue + deadZone;
            //Linear scale
            return normalized/range;
        }
    }


    public final void update(double time) throws Exception
    {
        /* Get the gamepad navigation interface. */
        AGamepadManager manager;
        if( (manager=AGamepadManager.INSTANCE)==null )
            return;

        AGamepad gamepad;
        if( (gamepad=manager.getPreferredGamepad())==null )
            return;

        int gamepadType = ButtonMapping.getType(gamepad);
        
        GamepadNavigation gamepadNav;
        // A null current navigation falls back to the default one, which is set in the
        // constructor.
        if( (gamepadNav=currentNavigation)==null )
            gamepadNav=defaultNavigation;
        if( gamepadNav==null )
            return;

        /* Check all gamepad buttons and see if something has changed (button pressed/released). */
        int buttonCount = gamepad.buttonCount();
        for( int i=0; i<buttonCount; i++ )
        {
            boolean buttonState = gamepad.buttonPressed(i);
            // Pressed fires only on a false-to-true change, so holding a button reports it once.
            if( buttonState && !buttonStates[i] )
            {
                Message.print("GamepadHandler", "Gamepad button "+i+" pressed");
                gamepadNav.buttonPressed(this,gamepad,i,gamepadType);
            }
            // The release check runs before the store below, so buttonStates[i] still holds the
            // previous frame's value.
            if( !buttonState && buttonStates[i] )
            {
                //state is still true in buttonStates[i]
                Message.print("GamepadHandler", "Gamepad button "+i+" released");
                gamepadNav.buttonReleased(this,gamepad,i,gamepadType);
            }
            buttonStates[i]=buttonState;
        }
        
        /* Check all gamepad axes and see if something has changed. */
        int axesCount = gamepad.axesCount();
        for( int i=0; i<axesCount; i++ )
        {
            double axisValue = gamepad.axesValue(i);
            double dif = axisValue-axesValues[i];
            // Changes of 0.1 or less are not logged, but the value is still stored.
            if( Math.abs(dif)>0.1 )
            {
                //something has changed in this axis
                Message.print("GamepadHandler", "Change on axis "+i);
            }
            axesValues[i] = axisValue;
        }

        // Called after all button events of this frame, with buttonStates already updated. The
        // returned flag is not used here.
        gamepadNav.moveViewer(this,gamepad,buttonStates,gamepadType,time);
    }




}
