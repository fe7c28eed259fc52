/*
 * Gives callers access to a MovieMakerManager that the wrapper creates for itself. The methods
 * pass through one to one; only the viewer setter, which takes an M3DView, and writeToString,
 * which fixes its flag, adapt the call.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.app.ext.moviemaker.manager.MovieMakerListener;
import com.torvibex.app.ext.moviemaker.manager.MovieMakerManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;

public class ManagedMovieMakerManager {

    private MovieMakerManager movieMakerManager;
    
    public ManagedMovieMakerManager() {
        // Each wrapper owns its own MovieMakerManager, so waypoints and frames are not shared
        // between wrappers.
        movieMakerManager = new MovieMakerManager();
    }
    
    /**
     * A null view clears the spatial viewer; otherwise the view's MapViewer is handed over.
     */
    public void setSpatialViewer(M3DView view) {
        if (view == null) {
            movieMakerManager.setSpatialViewer(null);
        } else {
            movieMakerManager.setSpatialViewer(view.getMapViewer());
        }
    }

    public MapViewer getSpatialViewer() {
        // Returns the MapViewer set through setSpatialViewer, not the M3DView passed in.
        return movieMakerManager.getSpatialViewer();
    }

    public boolean hasSpatialViewer() {
        return movieMakerManager.hasSpatialViewer();
    }

    public boolean hasWaypoints() {
        return movieMakerManager.hasWaypoints();
    }

    public void previousWaypoint() {
        // Waypoint navigation and editing act on the manager's current viewer and waypoint list.
        movieMakerManager.previousWaypoint();
    }

    public void doublePreviousWaypoint() {
        movieMakerManager.doublePreviousWaypoint();
    }

    public void toStartPosition() {
        movieMakerManager.toStartPosition();
    }

    public void nextWaypoint() {
        movieMakerManager.nextWaypoint();
    }

    public void doubleNextWaypoint() {
        movieMakerManager.doubleNextWaypoint();
    }

    public void toEndPosition() {
        movieMakerManager.toEndPosition();
    }

    public void addWaypoint() {
        movieMakerManager.addWaypoint();
    }

    public void updateWaypoint() {
        movieMakerManager.updateWaypoint();
    }

    public void removeWaypoint() {
        movieMakerManager.removeWaypoint();
    }

    public String getStatus() {
        return movieMakerManager.getStatus();
    }
    
    public int getFrameRate() {
        return movieMakerManager.getFrameRate();
    }

    public void setFrameRate(int frameRate) {
        movieMakerManager.setFrameRate(frameRate);
    }
    
    public double getSpeed() {
        return movieMakerManager.getSpeed();
    }

    public void setSpeed(double speed) {
        movieMakerManager.setSpeed(speed);
    }
    
    public void setShowFlythroughOverlay(boolean showFlythroughOverlay) {
        movieMakerManager.setShowFlythroughOverlay(showFlythroughOverlay);
    }

    public void createFrames() {
        // Frame creation depends on the current waypoints, frame rate and speed.
        movieMakerManager.createFrames();
    }

    public void clearAll() {
        movieMakerManager.clearAll();
    }
    
    public int sizeFramePositions() {
        return movieMakerManager.sizeFramePositions();
    }

    public boolean hasFramePositions() {
        return movieMakerManager.hasFramePositions();
    }
    
    public void doFlythrough(){
        movieMakerManager.doFlythrough();
    }
    
    public void doFlythroughFromWaypoint(){
        movieMakerManager.doFlythroughFromWaypoint();
    }
    
    public void setPlayingBackwardsParameter(boolean playingBackwards) {
        movieMakerManager.setPlayingBackwardsParameter(playingBackwards);
    }
    
    public void setPlayingBackwards(boolean playingBackwards) {
        movieMakerManager.setPlayingBackwards(playingBackwards);
    }
    
    public boolean isFlythroughPlaying() {
        return movieMakerManager.isFlythroughPlaying();
    }

    public boolean isPlayingBackwards() {
        return movieMakerManager.isPlayingBackwards();
    }
    
    public String writeToString() throws Exception{
        // Always serialises with the flag false; callers cannot choose the other form through this
        // wrapper.
        return movieMakerManager.writeToString(false);
    }
    
    public void readFromString(String text) throws Exception{
        // Exceptions from parsing the text propagate to the caller.
        movieMakerManager.readFromString(text);
    }
    
    public boolean hasFlightData(String flightData) throws Exception{
        return movieMakerManager.hasFlightData(flightData);
    }
    
    public byte[] getSavedBuffer(String flightData){
        return movieMakerManager.getSavedBuffer(flightData);
    }
    
    /**
     * Listeners are registered on the inner manager, so they receive its events directly.
     */
    public void addListener(MovieMakerListener movieMakerListener){
        movieMakerManager.addMovieMakerListener(movieMakerListener);
    }
    
    public void removeListener(){
        // Takes no argument, so the choice of listener to remove is left to the inner manager.
        movieMakerManager.removeMovieMakerListener();
    }
}
