package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;

import java.util.ArrayList;

/**
 * A cache tile used by the TileCachedDataSet.
 */
final class TileCachedCell {
    // The cached models
    private ArrayList<Model> models;
    // Last access time for the cell
    private double lastAccessTime;

    /**
     * The access time starts at creation, so a new cell is not treated as expired by the sweep in
     * getModelBlock().
     */
    TileCachedCell() {
        models = new ArrayList<Model>();
        lastAccessTime = Times.currentTime();
    }

    /**
     * Find the model in the cell and return null if not found.
     *
     * @param modelId Model identifier to retrieve
     *
     * @return
     *     The cell model or null if not found
     */
    final Model findModel(long modelId) {
        for (Model aModel : models) {
            // This is a linear scan that returns the first model with the matching id.
            if (Numbers.equalsLong(aModel.getId(), modelId)) {
                return aModel;
            }
        }
        return null;
    }

    /**
     * Add a new model to the cell.
     *
     * @param model Model to add
     */
    final void addModel(Model model) {
        // Nothing checks for duplicates; callers add a model only after findModel() returns null.
        models.add(model);
    }

    /**
     * Get last access time of the cell.
     *
     * @return The last access time
     */
    final double getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Update the current cell access time.
     */
    final void updateAccessTime() {
        lastAccessTime = Times.currentTime();
    }

}
