package com.torvibex.detection.detector.pixels;

import java.util.ArrayList;

/**
 * Pixels are not converted tabular when the geographicization is not defined.
 * <p>
 */
public final class PixelsNotConverted {

    /**
     * Field headers is the file header.
     */
    private String[] headers;

    /**
     * Field dataRecords is a collection of rows containing the pixels values.
     * Each row is a String array.
     */
    private ArrayList<String[]> dataRecords;

    /**
     * The headers array is kept as given, not copied. The record list starts empty.
     */
    public PixelsNotConverted(String[] headers) {
        this.headers = headers;
        this.dataRecords = new ArrayList<String[]>();
    }

    public final String[] getHeaders() {
        return this.headers;
    }

    /**
     * This returns the live list, so changes made by callers change this object.
     */
    public final ArrayList<String[]> getDataRecords() {
        return this.dataRecords;
    }

    public final void addDataRecord(String[] dataRecord) {
        this.dataRecords.add(dataRecord);
    }
}
