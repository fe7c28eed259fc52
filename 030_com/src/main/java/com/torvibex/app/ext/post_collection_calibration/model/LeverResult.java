package com.torvibex.app.ext.post_collection_calibration.model;

import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * Outcome of a lever correction: six corrections kept as raw text, plus per-object errors. The
 * no-argument form means no results; its corrections stay null, so the formatted getters return
 * "-".
 */
public class LeverResult {

    /**
     * True if the results are available else false
     */
    private boolean resultsAvailable;

    /**
     * Correction on X position
     */
    private String x;

    /**
     * Correction on Y position
     */
    private String y;

    /**
     * Correction on Z position
     */
    private String z;

    /**
     * Correction on pan rotation
     */
    private String pan;

    /**
     * Correction on tilt rotation
     */
    private String tilt;

    /**
     * Correction on roll rotation
     */
    private String roll;

    /**
     * Lever errors corrected
     */
    private ArrayList<LeverError> leverErrors;

    /**
     * Build LeverResult object without results.
     */
    public LeverResult() {
        this.resultsAvailable = false;
        leverErrors = new ArrayList<LeverError>();
    }

    /**
     * Build LeverResult object
     * @param x Correction on X position
     * @param y Correction on Y position
     * @param z Correction on Z position
     * @param pan Correction on pan rotation
     * @param tilt Correction on tilt rotation
     * @param roll Correction on roll rotation
     */
    public LeverResult(String x, String y, String z, String pan, String tilt, String roll) {
        this.resultsAvailable = true;
        this.x = x;
        this.y = y;
        this.z = z;
        this.pan = pan;
        this.tilt = tilt;
        this.roll = roll;
        leverErrors = new ArrayList<LeverError>();
    }

    /**
     * Are there results available ?
     * @return True if results are available
     */
    public boolean hasResults() {
        return resultsAvailable;
    }

    /**
     * Get X correction
     * @return X correction
     */
    public String get_X() {
        // The get_ getters return the raw text, which may be null. The matching getters without
        // the underscore format it to 7 decimals.
        return x;
    }

    /**
     * Get X correction with 7 digits
     * @return X correction with 7 digits
     */
    public String getX() {
        if (x == null) {
            return "-";
        }
        // Text that is not numeric throws NumberFormatException.
        return Numbers.doubleToString(Double.parseDouble(x), 7);
    }

    /**
     * Get Y correction
     * @return Y correction
     */
    public String get_Y() { return y; }

    /**
     * Get Y correction with 7 digits
     * @return Y correction with 7 digits
     */
    public String getY() {
        if (y == null) {
            return "-";
        }
        return Numbers.doubleToString(Double.parseDouble(y), 7);
    }

    /**
     * Get Z correction
     * @return Z correction
     */
    public String get_Z() { return z; }

    /**
     * Get Z correction with 7 digits
     * @return Z correction with 7 digits
     */
    public String getZ() {
        if (z == null) {
            return "-";
        }
        return Numbers.doubleToString(Double.parseDouble(z), 7);
    }

    /**
     * Get pan correction
     * @return pan correction
     */
    public String get_Pan() { return pan; }

    /**
     * Get pan correction with 7 digits
     * @return pan correction with 7 digits
     */
    public String getPan() {
        if (pan == null) {
            return "-";
        }
        return Numbers.doubleToString(Double.parseDouble(pan), 7);
    }

    /**
     * Get tilt correction
     * @return tilt correction
     */
    public String get_Tilt() {
        return tilt;
    }

    /**
     * Get tilt correction with 7 digits
     * @return tilt correction with 7 digits
     */
    public String getTilt() {
        if (tilt == null) {
            return "-";
        }
        return Numbers.doubleToString(Double.parseDouble(tilt), 7);
    }

    /**
     * Get roll correction
     * @return roll correction
     */
    public String get_Roll() {
        return roll;
    }

    /**
     * Get roll correction with 7 digits
     * @return roll correction with 7 digits
     */
    public String getRoll() {
        if (roll == null) {
            return "-";
        }
        return Numbers.doubleToString(Double.parseDouble(roll), 7);
    }

    /**
     * Add corrected lever error
     * @param leverError Corrected lever error
     */
    public void addLeverError(LeverError leverError) {
        // Duplicate object ids are not checked; getLeverError returns the first one added.
        leverErrors.add(leverError);
    }

    /**
     * Get the lever error with the wished object id
     * @param objectId Wished object id
     * @return The lever error or null
     */
    public LeverError getLeverError(long objectId) {
        // Linear search, so looking up every point costs points times errors.
        for (int i=0; i<leverErrors.size(); i++) {
            LeverError leverError = leverErrors.get(i);
            if (leverError.getObjectId() == objectId) {
                return leverError;
            }
        }
        return null;
    }

    /**
     * Get all results
     * @return X, Y, Z, Pan, Tilt and Roll corrections
     */
    public String[] getResults() {
        // The order is fixed (X, Y, Z, pan, tilt, roll), and entries may be null.
        return new String[]{x, y, z, pan, tilt, roll};
    }
}
