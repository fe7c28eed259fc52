/*
 * Exposes a SliceViewManager built from the workspace through methods that pass through one to
 * one. The only adaptations are the setter for the selected slice view and listener removal, which
 * takes no argument. getManager returns the inner manager for calls this wrapper does not cover.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.publisher.sliceview.SliceViewListener;
import com.torvibex.orbitx.publisher.sliceview.SliceViewManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;

public class ManagedSliceViewManager {

    private SliceViewManager sliceViewManager;
    
    public ManagedSliceViewManager(M3DWorkspace workspace) {
        // Each wrapper builds its own SliceViewManager from the given workspace.
        sliceViewManager = new SliceViewManager(workspace);
    }
    
    public SliceViewManager getManager() {
        // Calls made on the returned manager change the same state these wrapper methods read.
        return sliceViewManager;
    }

    public void checkRemovingSliceViewer(MapViewer mapViewer) {
        // Lets the slice manager react to the given viewer; what it does with a viewer that is not
        // a slice viewer is up to that manager.
        sliceViewManager.checkRemovingSliceViewer(mapViewer);
    }

    public void moveSliceViewer(M3DView sliceView, CRSCoordinate coordinate) {
        // Moves the given slice view to a coordinate whose CRS travels with it.
        sliceViewManager.moveSliceViewer(sliceView, coordinate);
    }

    public int getSliceOption() {
        return sliceViewManager.getSliceOption();
    }

    public void setSliceOption(int sliceOption) {
        sliceViewManager.setSliceOption(sliceOption);
    }

    public boolean hasSliceOption() {
        return sliceViewManager.hasSliceOption();
    }
    
    public boolean hasParentViewClipBox() {
        return sliceViewManager.hasParentViewClipBox();
    }

    public void newSlice() {
        sliceViewManager.newSlice();
    }

    public void updateSlice() {
        sliceViewManager.updateSlice();
    }

    public void setSelectedSliceViewer(M3DView selectedSliceView) {
        // Forwards to setSelectedSliceView; the id returned by getSelectedSliceViewId comes from
        // this selection.
        sliceViewManager.setSelectedSliceView(selectedSliceView);
    }

    public String getSelectedSliceViewId() {
        return sliceViewManager.getSelectedSliceViewId();
    }

    public boolean hasSelectedSliceView() {
        return sliceViewManager.hasSelectedSliceView();
    }
    
    public void setThickness(int value) {
        // Thickness and position are set as ints, and their labels come back as formatted strings.
        sliceViewManager.setThickness(value);
    }
    
    public int getThickness() {
        return sliceViewManager.getThickness();
    }

    public String getThicknessLabel() {
        return sliceViewManager.getThicknessLabel();
    }

    public void setPosition(int value) {
        sliceViewManager.setPosition(value);
    }

    public void resetPosition() {
        sliceViewManager.resetPosition();
    }

    public int getPosition() {
        return sliceViewManager.getPosition();
    }

    public String getPositionLabel() {
        return sliceViewManager.getPositionLabel();
    }

    public void setStepPosition(String value) {
        // Step position is passed as a string, unlike the integer position above.
        sliceViewManager.setStepPosition(value);
    }

    public String getStepPosition() {
        return sliceViewManager.getStepPosition();
    }

    public String getStepPositionLabel() {
        return sliceViewManager.getStepPositionLabel();
    }

    public boolean hasStepPosition() {
        return sliceViewManager.hasStepPosition();
    }

    public void previousStepPosition() {
        // Previous and next step move the position by the current step position.
        sliceViewManager.previousStepPosition();
    }

    public void nextStepPosition() {
        sliceViewManager.nextStepPosition();
    }
    
    public void setShowSliceOnViews(boolean b) {
        sliceViewManager.setShowSliceOnViews(b);
    }

    public boolean getShowSliceOnViews() {
        return sliceViewManager.getShowSliceOnViews();
    }

    public void setShowMeasurementsOnSlice(boolean b) {
        sliceViewManager.setShowMeasurementsOnSlice(b);
    }
    
    public boolean getShowMeasurementsOnSlice() {
        return sliceViewManager.getShowMeasurementsOnSlice();
    }
    
    public boolean canClipByHeight() {
        return sliceViewManager.canClipByHeight();
    }
    
    /**
     * The parent clip methods act on the parent view and go with hasParentViewClipBox and
     * canClipByHeight.
     */
    public void startClipParent() {
        sliceViewManager.startClipParent();
    }

    public void clearClipParent() {
        sliceViewManager.clearClipParent();
    }
    
    public void setZClipParent(int zClip) {
        sliceViewManager.setZClipParent(zClip);
    }

    public void resetZClipParent() {
        sliceViewManager.resetZClipParent();
    }
    
    public int getZClipParent() {
        return sliceViewManager.getZClipParent();
    }
    
    public String getZClipParentLabel() {
        return sliceViewManager.getZClipParentLabel();
    }
    
    public void addListener(SliceViewListener sliceViewListener){
        // Listeners are added to the inner manager; removeListener takes no argument, so which
        // listener it drops is up to that manager.
        sliceViewManager.addSliceViewListener(sliceViewListener);
    }
    
    public void removeListener() {
        sliceViewManager.removeSliceViewListener();
    }
}
