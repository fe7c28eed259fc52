package com.torvibex.app.ext.moviemaker.manager;

import com.torvibex.app.ext.moviemaker.model.Viewpoint;
import com.torvibex.app.ext.moviemaker.model.Waypoint;
import com.torvibex.app.ext.moviemaker.model.WaypointInterpolation;
import com.torvibex.app.ext.moviemaker.model.WaypointStore;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewPositionListener;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * This class is the main class that manage each movie maker functions
 * It's the central point where all operations are called and processed.
 *
 */
public final class MovieMakerManager implements ViewPositionListener {

    private MapViewer spatialViewer;
    private FlythroughPlayer flythroughPlayer;
    private MovieMakerOverlay overlay;
    private ArrayList<Waypoint> waypoints;
    /**
     * Current waypoint, or -1 when there is none; navigation wraps it within the list.
     */
    private int waypointIndex;
    private ArrayList<Viewpoint> framePositions;
    private double speed;
    private int frameRate;
    private boolean showFlythroughOverlay;
    /**
     * True while the player moves the view, so changedViewPosition does not treat that move as a
     * user interruption.
     */
    private boolean settingFocus;
    private MovieMakerListener listener;

    public MovieMakerManager() {
        //model variable set up here !
        waypoints = new ArrayList<Waypoint>();
        waypointIndex = -1;
        //position where the frame are computed
        framePositions = new ArrayList<Viewpoint>();
        //initial default speed
        speed = 30.0d;
        //default frame rate
        frameRate = 30;
        showFlythroughOverlay = true;
        settingFocus = false;
        //general fly-through tools
        flythroughPlayer = new FlythroughPlayer(this);
        //this is the viewer overlay
        overlay = new MovieMakerOverlay(this);
    }

    /**
     * Repeated calls do not add the overlay twice; a null viewer only clears the reference.
     */
    public final void setSpatialViewer(MapViewer view) {
        spatialViewer = view;
        if (spatialViewer == null) {
            return;
        }
        //add our overlay
        I_ViewportOverlay[] overlays = spatialViewer.getViewComponent().getStaticViewOverlays();
        boolean find = false;
        for (int i = 0; i < overlays.length; i++) {
            I_ViewportOverlay o = overlays[i];
            if (o == overlay) {
                find = true;
                break;
            }
        }
        if (!find) {
            spatialViewer.getViewComponent().addStaticViewOverlay(overlay);
        }
        //link the viewer to listening the position
        spatialViewer.addViewPositionListener(this);
    }

    /**
     * Get the spatial viewer, can be null !
     */
    public final MapViewer getSpatialViewer() {
        return spatialViewer;
    }

    /**
     * Is there a spatial viewer linked, if not, the manager will not work !
     */
    public final boolean hasSpatialViewer() {
        if (spatialViewer != null) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isFreeMoving() {
        if (spatialViewer == null) {
            return false;
        }
        return spatialViewer.isFreeMoving();
    }

    /**
     * Get the real internal Array of Waypoint
     */
    public final ArrayList<Waypoint> getWaypointList() {
        return waypoints;
    }

    /**
     * Get the number of waypoints
     */
    public final int sizeWaypoints() {
        return waypoints.size();
    }

    /**
     * Has the internal way point array some points ?
     */
    public final boolean hasWaypoints() {
        if (waypoints.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    //go to the current waypoint
    private void showCurrentWaypoint() {
        if (!hasSpatialViewer()) {
            return;
        }
        // Requires waypointIndex to be a valid index into the list.
        Waypoint wp = waypoints.get(waypointIndex);
        //always update our crs position with the actual crs
        OPoint3D pos = wp.getPosition(spatialViewer.getViewCRS());
        OPoint3D oa = wp.getOrientation();
        // Orientation holds pan, tilt and FOV in x, y and z, as built in addWaypoint.
        spatialViewer.setViewPositionAndAngles(null, pos, oa.getX(), oa.getY(), 0.0d, oa.getZ(), true);
    }

    /**
     * Set the focus on the first known waypoint
     */
    public final void focusToFirstWaypoint() {
        if (!hasWaypoints()) {
            return;
        }
        waypointIndex = 0;
        showCurrentWaypoint();
    }

    /**
     * Set the focus on the previous waypoint if possible
     */
    public final void previousWaypoint() {
        if (!hasWaypoints()) {
            return;
        }
        waypointIndex--;
        if (waypointIndex < 0) {
            waypointIndex = waypoints.size() - 1;
        }
        showCurrentWaypoint();
    }

    /**
     * Set the focus on the previous waypoint with a 5 waypoint delta if possible
     */
    public final void doublePreviousWaypoint() {
        if (!hasWaypoints()) {
            return;
        }
        // Jumping past the start lands on the last waypoint rather than wrapping by the remainder:
        // with 5 waypoints, index 2 goes to -3 and then to 4.
        waypointIndex -= 5;
        if (waypointIndex < 0) {
            waypointIndex = waypoints.size() - 1;
        }
        showCurrentWaypoint();
    }

    /**
     * Go to the first known position
     */
    public final void toStartPosition() {
        if (!hasWaypoints()) {
            return;
        }
        waypointIndex = 0;
        showCurrentWaypoint();
    }

    /**
     * Go to the next waypoint
     */
    public final void nextWaypoint() {
        if (!hasWaypoints()) {
            return;
        }
        waypointIndex++;
        if (waypointIndex >= waypoints.size()) {
            waypointIndex = 0;
        }
        showCurrentWaypoint();
    }

    /**
     * Go to the next waypoint with a 5 waypoint delta
     */
    public final void doubleNextWaypoint() {
        if (!hasWaypoints()) {
            return;
        }
        // Past the end it restarts at 0: with 10 waypoints, index 7 goes to 12 and then to 0.
        waypointIndex += 5;
        if (waypointIndex >= waypoints.size()) {
            waypointIndex = 0;
        }
        showCurrentWaypoint();
    }

    /**
     * Go to the last position
     */
    public final void toEndPosition() {
        if (!hasWaypoints()) {
            return;
        }
        waypointIndex = waypoints.size() - 1;
        showCurrentWaypoint();
    }

    /**
     * Compares in the view CRS and skips waypoints with no position there; warns and returns true
     * on the first match.
     */
    private boolean isDuplicateWaypoint(String viewCRS, OPoint3D pos) {
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint wp = waypoints.get(i);
            OPoint3D oldPos = wp.getPosition(viewCRS);
            if (oldPos == null) {
                continue;
            }
            if (oldPos.isEqual(pos)) {
                //cancel
                Message.printWarning("MovieMakerManager", "Existing waypoint position");
                return true;
            }
        }
        return false;
    }

    /**
     * Update the actual waypoint position and angles
     */
    public final void updateWaypoint() {
        if (!hasSpatialViewer()) {
            return;
        }
        if (!hasWaypoints()) {
            return;
        }
        if (waypointIndex < 0) {
            return;
        }
        //current one 
        Waypoint wp = waypoints.get(waypointIndex);
        //get the position in view crs
        OPoint3D pos = spatialViewer.getViewPosition().copy(true);
        String viewCRS = spatialViewer.getViewCRS();
        //check a duplicate ? (the current waypoint itself is not one)
        OPoint3D curPos = wp.getPosition(viewCRS);
        if ((curPos == null || !curPos.isEqual(pos)) && isDuplicateWaypoint(viewCRS, pos)) {
            return;
        }
        //get the viewer angles
        OPoint3D angles = new OPoint3D(spatialViewer.getViewPan(),
                spatialViewer.getViewTilt(),
                spatialViewer.getViewFOV(),
                false);
        //set the new information
        wp.setPosition(new CRSCoordinate(viewCRS, pos.getCoordinate()));
        wp.setOrientation(angles);
        //we need to redraw the viewer !
        spatialViewer.getViewComponent().render(true);
    }

    /**
     * Add a new Way point at the actual position
     */
    public final void addWaypoint() {
        if (!hasSpatialViewer()) {
            return;
        }
        //add the position in view crs 
        OPoint3D pos = spatialViewer.getViewPosition().copy(true);
        String viewCRS = spatialViewer.getViewCRS();
        //check a duplicate ?
        if (isDuplicateWaypoint(viewCRS, pos)) {
            return;
        }
        //get the viewer angles
        OPoint3D angles = new OPoint3D(spatialViewer.getViewPan(),
                spatialViewer.getViewTilt(),
                spatialViewer.getViewFOV(),
                false);
        Waypoint wp = new Waypoint(new CRSCoordinate(viewCRS, pos.getCoordinate()), angles);
        // The new waypoint goes right after the current one and becomes current. Without a current
        // one it is appended and the index set to 0, which matches it when the list was empty.
        if (waypointIndex >= 0) {
            //near the actual waypoint
            waypointIndex++;
            waypoints.add(waypointIndex, wp);
        } else {
            //near the start
            waypointIndex = 0;
            waypoints.add(wp);
        }
        //just a log
        Message.print("MovieMakerManager", "Added waypoint at " + angles);
    }

    /**
     * Remove the actual waypoint
     */
    public final void removeWaypoint() {
        if (waypointIndex < 0) {
            return;
        }
        // The index then points at the following waypoint. Removing the last moves it to the new
        // last, and emptying the list leaves -1; e.g. removing index 2 of 3 gives index 1.
        waypoints.remove(waypointIndex);
        if (waypointIndex >= waypoints.size()) {
            waypointIndex = waypoints.size() - 1;
        }
        if (hasSpatialViewer()) {
            //we need to redraw the viewer !
            spatialViewer.getViewComponent().render(true);
        }
    }

    /**
     * Delete all saved way points
     */
    public final void clearWaypoints() {
        waypoints.clear();
        waypointIndex = -1;
        if (hasSpatialViewer()) {
            //we need to redraw the viewer !
            spatialViewer.getViewComponent().render(true);
        }
    }

    /**
     * clear all frame sampling
     */
    public final void clearFramePositions() {
        framePositions.clear();
        if (hasSpatialViewer()) {
            //we need to redraw the viewer !
            spatialViewer.getViewComponent().render(true);
        }
    }

    /**
     * Clear all the fly-through information
     */
    public final void clearAll() {
        clearWaypoints();
        clearFramePositions();
    }

    /**
     * Get the real internal Array of frame Point (Viewpoint)
     */
    public final ArrayList<Viewpoint> getFramePositionList() {
        return framePositions;
    }

    /**
     * Get the number of Frame Point (Viewpoint)
     */
    public final int sizeFramePositions() {
        return framePositions.size();
    }

    /**
     * Has the internal way frame point array some points ?
     */
    public final boolean hasFramePositions() {
        if (framePositions.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the waypoint actual status
     */
    public final String getStatus() {
        if (!hasWaypoints()) {
            return "0/0";
        }
        if (waypointIndex < 0) {
            return "0/0";
        }
        // One-based, e.g. index 1 of 5 waypoints gives "2/5".
        return "" + (waypointIndex + 1) + "/" + waypoints.size();
    }

    /**
     * Set the desired viewer frame rate, in Hz
     */
    public final void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Get the actual viewer frame rate
     */
    public final int getFrameRate() {
        return frameRate;
    }

    /**
     * Set if the fly-through waypoints will be visible
     */
    public final void setShowFlythroughOverlay(boolean b) {
        showFlythroughOverlay = b;
    }

    /**
     * Are the fly-through waypoints visible
     */
    public final boolean showFlythroughOverlay() {
        return showFlythroughOverlay;
    }

    /**
     * Set the desired change speed
     */
    public final void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * Get the actual change speed
     */
    public final double getSpeed() {
        return speed;
    }

    public final boolean hasSpeed() {
        if (speed > 0.0d) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Create the frame's interpolation positions for the existing list of waypoints
     */
    public final boolean createFrames() {
        // Cleared first so a failed attempt leaves no stale frames drawn.
        clearFramePositions();
        if (!hasSpatialViewer()) {
            return false;
        }
        if (!hasSpeed()) {
            return false;
        }
        //use only one used CRS for all processing
        //the actual crs
        String ref = spatialViewer.getViewCRS();
        //create position viewpoint array
        WaypointInterpolation.getFrames2(waypoints, speed, frameRate, framePositions, ref);
        Message.print("MovieMakerManager", "Creating " + sizeFramePositions() + " frames");
        // False when the interpolation produced no frame.
        return hasFramePositions();
    }

    public final void doFlythrough() {
        //start or stop the fly-through
        if (isFlythroughPlaying()) {
            flythroughPlayer.stop();
        } else {
            //all the array
            Viewpoint[] viewpoints = framePositions.toArray(new Viewpoint[0]);
            flythroughPlayer.play(viewpoints, null, frameRate);
        }
    }
    
    /**
     * Start the fly through from closest way point
     */
    public final void doFlythroughFromWaypoint() {
        //start or stop the fly-through
        if (isFlythroughPlaying()) {
            flythroughPlayer.stop();
        } else {
            //from the actual starting position
            if (waypointIndex < 0) {
                //start basical
                //all the array
                Viewpoint[] viewpoints = framePositions.toArray(new Viewpoint[0]);
                flythroughPlayer.play(viewpoints, null, frameRate);
            } else {
                Viewpoint[] viewpoints = framePositions.toArray(new Viewpoint[0]);
                Waypoint waypoint = waypoints.get(waypointIndex);
                //compute the nearest frame point and not the waypoint
                int index = 0;
                Double minDist = null;
                String crs = waypoint.getCRS();
                for (int i = 0; i < viewpoints.length; i++) {
                    Viewpoint viewpoint = viewpoints[i];
                    OPoint3D p0 = viewpoint.getPosition(crs);
                    //compute the distance to the waypoint in the way point crs to avoid conversion
                    double d = p0.getDistance(waypoint.getPosition(null));
                    if (minDist == null) {
                        minDist = d;
                    } else if (d < minDist) {
                        minDist = d;
                        index = i;
                    }
                }
                flythroughPlayer.play(viewpoints, index, frameRate);
            }
        }
    }

    /**
     * Set the flight direction
     */
    public final void setPlayingBackwardsParameter(boolean b) {
        // Only sets the direction; a running flight turns at its next tick.
        flythroughPlayer.setBackwards(b);
    }

    /**
     * Also starts the flight over the whole frame list when it is not already playing.
     */
    public final void setPlayingBackwards(boolean b) {
        flythroughPlayer.setBackwards(b);
        //launch the fly-through only if not started
        if (!isFlythroughPlaying()) {
            //all the array
            Viewpoint[] viewpoints = framePositions.toArray(new Viewpoint[0]);
            flythroughPlayer.play(viewpoints, null, frameRate);
        }        
    }
    
    /**
     *
    *  Set the new focus position and angles
     */
    public final void setNewFocusPositionAndAngles(OPoint3D p, OPoint3D o) {
        // The flag marks moves made here so changedViewPosition does not report them as a stop
        // request.
        settingFocus = true;
        getSpatialViewer().setViewPositionAndAngles(null, p, o.getX(), o.getY(), 0.0d, o.getZ(), true);
        settingFocus = false;
    }

    public final boolean isFlythroughPlaying() {
        return flythroughPlayer.isPlaying();
    }

    public final boolean isPlayingBackwards() {
        return flythroughPlayer.isBackwards();
    }

    /**
     * Get saved buffer from saved flight.
     * <p>
     * in <code>o3f</code> format.
     */
    public final byte[] getSavedBuffer(String o3fFormat) {
        // Only the exact string "o3f" is accepted. No waypoints, a write error or another format
        // all give an empty array, never null.
        Message.print("MovieMakerManager", "Get saved buffer from saved flight : " + o3fFormat);
        if (o3fFormat != null) {
            if (o3fFormat.equals("o3f")) {
                try {
                    String flightTxt = writeToString(true);
                    if (flightTxt == null) {
                        return new byte[0];
                    }
                    //create a byte[] with UTF-8 charset
                    return Strings.stringToBytes(flightTxt, "UTF-8");
                } catch (Exception e) {
                    Message.printError("MovieMakerManager", e, "Error while get saved buffer");
                    return new byte[0];
                }
            }
        }
        Message.print("MovieMakerManager", "Wrong type --> o3f is correct!");
        return new byte[0];
    }

    /**
     * Null when there are no waypoints. Only speed and waypoints are written; the frame rate is
     * not.
     */
    public final String writeToString(boolean savePosition) throws Exception {
        if (!hasWaypoints()) {
            return null;
        }
        //write the flight with waypoints and speed
        return WaypointStore.writeToString(speed, waypoints, savePosition);
    }

    public final void readFromString(String context) throws Exception {
        // Cleared before parsing, so a rejected or failing context leaves the manager empty.
        clearAll();
        //read the flight prj
        double speed = WaypointStore.getSpeed(context);
        ArrayList<Waypoint> waypoints = WaypointStore.getWayPoints(context);
        if (speed <= 0.0) {
            return;
        }
        if (waypoints == null) {
            return;
        }
        this.speed = speed;
        // Replaces the list object, so a list obtained earlier from getWaypointList no longer
        // reflects the manager.
        this.waypoints = waypoints;
        //compute frames positions
        createFrames();
        //go to first one
        focusToFirstWaypoint();
    }

    /**
     * Test if the context is containing some flight data
     */
    public final boolean hasFlightData(String context) throws Exception {
        double speed = WaypointStore.getSpeed(context);
        if (speed <= 0.0) {
            return false;
        }
        ArrayList<Waypoint> waypoints = WaypointStore.getWayPoints(context);
        if (waypoints == null) {
            return false;
        }
        // Flight data needs a positive speed and at least three waypoints.
        if (waypoints.size() > 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add publisher listener
     */
    public final void addMovieMakerListener(MovieMakerListener l) {
        // Holds one listener; a new one replaces the previous.
        listener = l;
    }

    /**
     * Remove publisher listener
     */
    public final void removeMovieMakerListener() {
        listener = null;
    }

    /**
     * Fire publisher listener
     */
    public final void fireMovieMakerListener() {
        if (listener != null) {
            listener.flightCanStop();
        }
    }

    /**
     * When the viewer is changing the actual focus position 
     */
    public final void changedViewPosition(MapViewer viewer) {
        // Outside view changes during playback ask the listener to stop the flight.
        if (isFlythroughPlaying()) {
            if (!settingFocus) {
                Message.print("MovieMakerManager", "* Fire stop event");
                fireMovieMakerListener();
            }
        }
    }
}
