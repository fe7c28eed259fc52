/*
 * Holds the description of one data set as a row of the theme table. getRow supplies the six
 * visible column values, and search filters rows by a case-insensitive substring match. available
 * is the only field that can change after construction.
 */
package com.torvibex.app.ext.inventory_suite.model;

/**
 * Row object for recording a row in the theme table.
 */
public final class ThemeRow {

    private String dataSetName;
    private String available;
    private String dataSetUserName;
    private String spatialType;
    private Long recordCount;
    private String owner;
    private String crs;
    private String keywords;

    public ThemeRow(String dataSetName, String available, String dataSetUserName, String spatialType, Long recordCount,
                    String owner, String crs, String keywords) {
        this.dataSetName = dataSetName;
        this.available = available;
        this.dataSetUserName = dataSetUserName;
        this.spatialType = spatialType;
        this.recordCount = recordCount;
        this.owner = owner;
        this.crs = crs;
        this.keywords = keywords;
    }

    public final String getDataSetName() {
        return dataSetName;
    }

    public final String getAvailable() {
        return available;
    }

    public final void setAvailable(String available) {
        this.available = available;
    }

    public final String getDataSetUserName() {
        return dataSetUserName;
    }

    public final String getSpatialType() {
        return spatialType;
    }

    public final String getCRS() {
        return crs;
    }

    /**
     * Columns are available, user name, spatial type, record count, owner and CRS, in that order.
     * dataSetName and keywords are kept but never shown.
     */
    public final Object[] getRow() {
        Object[] objects = new Object[6];
        objects[0] = available;
        objects[1] = dataSetUserName;
        objects[2] = spatialType;
        objects[3] = recordCount;
        objects[4] = owner;
        objects[5] = crs;
        return objects;
    }
    
    /**
     * A null or blank query matches every row. The query is lower-cased here again, so callers may
     * pass mixed case.
     */
    public final boolean search(final String lowerCaseSearch) {

        if (lowerCaseSearch == null || lowerCaseSearch.trim().length() == 0) {
            return true;
        }

        String s = lowerCaseSearch.toLowerCase();
        // Fields are checked in order and the first hit returns true. dataSetName and available
        // are never searched. The record count is matched as text, so "12" matches 3120.
        if (dataSetUserName.toLowerCase().contains(s)) {
            return true;
        }
        if (spatialType.toLowerCase().contains(s)) {
            return true;
        }
        if (recordCount.toString().toLowerCase().contains(s)) {
            return true;
        }
        if (owner.toLowerCase().contains(s)) {
            return true;
        }
        if (crs.toLowerCase().contains(s)) {
            return true;
        }
        if (keywords.toLowerCase().contains(s)) {
            return true;
        }
        return false;
    }
}
