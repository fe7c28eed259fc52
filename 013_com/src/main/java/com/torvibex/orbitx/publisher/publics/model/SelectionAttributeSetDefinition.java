/*
 * Describes one attribute set for selection results: the constructor wraps every attribute of the
 * given AttributeSetDefinition, in list order, as a SelectionAttributeDefinition.
 */
package com.torvibex.orbitx.publisher.publics.model;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;

import java.util.ArrayList;

public class SelectionAttributeSetDefinition {
    public String attributeSetIdentifier;
    public String attributeSetName;
    /**
     * Filled once by the constructor; later edits to the source definition are not reflected here.
     */
    public ArrayList<SelectionAttributeDefinition> attributeDefinitions;

    public SelectionAttributeSetDefinition(String attributeSetIdentifier, String attributeSetName, AttributeSetDefinition asOrbitDefinition) {
        this.attributeSetIdentifier = attributeSetIdentifier;
        this.attributeSetName = attributeSetName;
        this.attributeDefinitions = new ArrayList<SelectionAttributeDefinition>();
        for (AttributeDefinition ad: asOrbitDefinition.list()) {
            this.attributeDefinitions.add(new SelectionAttributeDefinition(ad));
        }
    }

    /**
     * Linear scan returning the first attribute whose name matches exactly, or null when none
     * does.
     */
    public SelectionAttributeDefinition findByName(String name) {
        for (SelectionAttributeDefinition a: this.attributeDefinitions) {
            if (a.name.equals(name)) return a;
        }
        return null;
    }
}
