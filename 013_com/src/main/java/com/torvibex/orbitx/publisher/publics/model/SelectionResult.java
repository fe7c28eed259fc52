/*
 * Collects selected objects together with the attribute-set definitions they refer to; each
 * identifier's definition is stored once, so objects can share it.
 */
package com.torvibex.orbitx.publisher.publics.model;

import java.util.ArrayList;

import com.torvibex.tool.Strings;

public class SelectionResult {
    public ArrayList<SelectionAttributeSetDefinition> attributeSetDefinitions;
    public ArrayList<SelectionObject> objects;

    public SelectionResult() {
        attributeSetDefinitions = new ArrayList<SelectionAttributeSetDefinition>();
        objects = new ArrayList<SelectionObject>();
    }

    public void addDefinition(SelectionAttributeSetDefinition definition) {
        // If the identifier is already present, the first definition stays and the new one is
        // dropped without notice.
        if (findDefinitionForIdentifier(definition.attributeSetIdentifier)==null) {
            this.attributeSetDefinitions.add(definition);
        }
    }

    /**
     * Looks up the definition for the attribute set's identifier, as findDefinitionForIdentifier.
     */
    public SelectionAttributeSetDefinition findDefinitionForAttributeSet(SelectionAttributeSet attributeSet) {
        return findDefinitionForIdentifier(attributeSet.attributeSetIdentifier);
    }

    public SelectionAttributeSetDefinition findDefinitionForIdentifier(String attributeSetIdentifier) {
        SelectionAttributeSetDefinition result = null;
        // Scans the whole list, so if duplicates were put in directly through the public field the
        // last match wins; null is returned when none matches.
        for (SelectionAttributeSetDefinition def:this.attributeSetDefinitions) {
            if (Strings.equals(def.attributeSetIdentifier, attributeSetIdentifier)) {
                result = def;
            }
        }
        return result;
    }

    /**
     * Objects are not checked for duplicates.
     */
    public void addObject(SelectionObject o) {
        this.objects.add(o);
    }
}
