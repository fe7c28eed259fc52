/*
 * Keeps a list of slice objects sorted by id. Creating a slice first drops any slice with the same
 * id, then inserts the new one at the first position whose id is not smaller. Lookups, updates and
 * deletes all go through a linear search by id. Updates on an unknown id do nothing, and getters
 * return null for it. After a deletion, refreshSliceIds makes the ids match list positions again.
 */
package com.torvibex.app.ext.parallel_extraction.manager;

import com.torvibex.app.ext.parallel_extraction.model.SliceObject;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.render.ViewClip;

import java.util.ArrayList;

/**
 * Keeps the slice objects of the feature structure, in slice id order (0 is the start slice).
 */
public class SliceManager {

    private ArrayList<SliceObject> sliceObjects;

    public SliceManager() {
        sliceObjects = new ArrayList<>();
    }

    /**
     * Create a slice object; an existing slice with the same id is replaced.
     */
    public void createSliceObject(int sliceId, OLine3D metricLine) {
        // Removing first keeps ids unique, so the insert position below is found among the other
        // slices only.
        deleteSliceObject(sliceId);
        int index = 0;
        // Stops at the first slice whose id is not below sliceId; e.g. ids 0,1,3 with sliceId 2
        // stop at index 2, giving 0,1,2,3.
        while (index < sliceObjects.size() && sliceObjects.get(index).getId() < sliceId) {
            index++;
        }
        sliceObjects.add(index, new SliceObject(sliceId, metricLine));
    }

    public void updateSliceObject(int sliceId, OLine3D metricLine) {
        SliceObject sliceObject = getSliceObject(sliceId);
        if (sliceObject != null) {
            sliceObject.setMetricLine(metricLine);
        }
    }

    public void updateViewClip(int sliceId, ViewClip viewClip) {
        SliceObject sliceObject = getSliceObject(sliceId);
        if (sliceObject != null) {
            sliceObject.setViewClip(viewClip);
        }
    }

    public void saveSliceObject(int sliceId, boolean isSaved) {
        SliceObject sliceObject = getSliceObject(sliceId);
        if (sliceObject != null) {
            sliceObject.setSave(isSaved);
        }
    }

    /**
     * Returns the first match, or null when no slice has the id; with ids unique there is at most
     * one match.
     */
    public SliceObject getSliceObject(int sliceId) {
        for (SliceObject sliceObject : sliceObjects) {
            if (sliceObject.getId() == sliceId) {
                return sliceObject;
            }
        }
        return null;
    }

    public void deleteSliceObject(int sliceId) {
        SliceObject sliceObject = getSliceObject(sliceId);
        if (sliceObject != null) {
            sliceObjects.remove(sliceObject);
        }
    }

    /**
     * Renumber the slice objects 0, 1, 2... in list order (after a slice is deleted).
     */
    public void refreshSliceIds() {
        // E.g. deleting id 1 from 0,1,2 leaves 0,2, which this turns into 0,1.
        for (int i = 0; i < sliceObjects.size(); i++) {
            sliceObjects.get(i).setId(i);
        }
    }

    public OLine3D getMetricLineWithSliceId(int sliceId) {
        SliceObject sliceObject = getSliceObject(sliceId);
        return sliceObject == null ? null : sliceObject.getMetricLine();
    }

    public ViewClip getViewClipWithSliceId(int sliceId) {
        SliceObject sliceObject = getSliceObject(sliceId);
        return sliceObject == null ? null : sliceObject.getViewClip();
    }

    /**
     * Hands out the live list, not a copy, so a caller that changes it changes this manager and
     * can break the id order.
     */
    public ArrayList<SliceObject> getSliceObjects() {
        return sliceObjects;
    }

    public void clearSliceObjects() {
        // Replaces the list rather than clearing it, so a list taken earlier from getSliceObjects
        // keeps its old contents.
        sliceObjects = new ArrayList<>();
    }
}
