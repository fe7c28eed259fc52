package com.torvibex.app.ext.post_collection_calibration.model;

import com.torvibex.tool.Numbers;

/**
 * Lever error of one object, keyed by object id. Values are kept as raw text and only parsed and
 * formatted when read.
 */
public class LeverError {

    /**
     * Original object id
     */
    private long objectId;

    /**
     * Current Lever Error
     */
    private String currentError;

    /**
     * Corrected Lever Error
     */
    private String correctedError;

    /**
     * Lever error information
     * @param objectId Original object Id
     * @param currentError Current Lever Error
     * @param correctedError Corrected Lever Error
     */
    public LeverError(long objectId, String currentError, String correctedError) {
        this.objectId = objectId;
        this.currentError = currentError;
        this.correctedError = correctedError;
    }

    /**
     * Get the original object id
     * @return the original object id
     */
    public long getObjectId() {
        return objectId;
    }

    /**
     * Get current Lever Error
     * @return the current Lever Error
     */
    public String getCurrentError() {
        // A null value reads as "-". Any other text must parse as a double, or
        // NumberFormatException is thrown.
        if (currentError == null) {
            return "-";
        }
        double lever = Double.parseDouble(currentError);
        return Numbers.doubleToString(lever, 1);
    }

    /**
     * Get corrected Lever error
     * @return corrected Lever error
     */
    public String getCorrectedError() {
        // CalibrationPoint relies on this "-" to detect a missing correction.
        if (correctedError == null) {
            return "-";
        }
        return Numbers.doubleToString(Double.parseDouble(correctedError), 1);
    }
}
