/*
 * One selected object, with its attribute-set values and the underlying ObjectWrapper that
 * SelectionManager.getAttributeURL reads.
 */
package com.torvibex.orbitx.publisher.publics.model;

import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.util.ArrayList;

public class SelectionObject {
    public String dataSetName;
    public String modelId;
    public String objectId;
    public ArrayList<SelectionAttributeSet> attributeSets;
    public ObjectWrapper originalObject;

    public SelectionObject(String dataSetName, String modelId, String objectId) {
        this.dataSetName = dataSetName;
        this.modelId = modelId;
        this.objectId = objectId;
        this.attributeSets = new ArrayList<SelectionAttributeSet>();
    }

    public void addAttributeSet(SelectionAttributeSet a) {
        this.attributeSets.add(a);
    }

    /**
     * Joins the three parts with underscores; for example, data set roads, model 3 and object 42
     * give roads_3_42.
     */
    public String getIdentifier() {
        return dataSetName+"_"+modelId+"_"+objectId;
    }
}
