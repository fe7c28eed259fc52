/*
 * Pairs a data set name with an object id; both are set only by the constructor and read back
 * through getters.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

public class InventoryObject {

    private String dataSetName;
    private String objId;

    /**
     * Neither argument is checked, so nulls are stored and returned as given.
     */
    public InventoryObject(String dataSetName, String objId) {
        this.dataSetName = dataSetName;
        this.objId = objId;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public String getObjId() {
        return objId;
    }
}
