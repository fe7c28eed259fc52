package com.torvibex.orbitx.publisher.publics.model;

import java.util.ArrayList;

/**
 * Holds each attribute-set definition once, plus the selected objects whose attribute sets refer
 * to those definitions by identifier.
 */
public class SelectionResult {
    public ArrayList<SelectionAttributeSetDefinition> attributeSetDefinitions;
    public ArrayList<SelectionObject> objects;

    public SelectionResult() {
        attributeSetDefinitions = new ArrayList<SelectionAttributeSetDefinition>();
        objects = new ArrayList<SelectionObject>();
    }

    /**
     * Appends the definition only when no stored one shares its identifier. A stored definition is
     * never replaced.
     */
    public void addDefinition(SelectionAttributeSetDefinition definition) {
        SelectionAttributeSetDefinition existingAS = null;
        for (SelectionAttributeSetDefinition d:this.attributeSetDefinitions) {
            if (d.attributeSetIdentifier==null ? definition.attributeSetIdentifier==null : d.attributeSetIdentifier.equals(definition.attributeSetIdentifier)) {
                existingAS = d;
            }
        }
        if (existingAS==null) {
            this.attributeSetDefinitions.add(definition);
        }
    }

    /**
     * The loop does not stop early, so with several matches the last one wins. Returns null when
     * none matches.
     */
    public SelectionAttributeSetDefinition findDefinitionForAttributeSet(SelectionAttributeSet attributeSet) {
        SelectionAttributeSetDefinition result = null;
        for (SelectionAttributeSetDefinition def:this.attributeSetDefinitions) {
            if (def.attributeSetIdentifier==null ? attributeSet.attributeSetIdentifier==null : def.attributeSetIdentifier.equals(attributeSet.attributeSetIdentifier)) {
                result = def;
            }
        }
        return result;
    }

    /**
     * Same lookup as above, given the identifier directly.
     */
    public SelectionAttributeSetDefinition findDefinitionForIdentifier(String attributeSetIdentifier) {
        SelectionAttributeSetDefinition result = null;
        for (SelectionAttributeSetDefinition def:this.attributeSetDefinitions) {
            if (def.attributeSetIdentifier==null ? attributeSetIdentifier==null : def.attributeSetIdentifier.equals(attributeSetIdentifier)) {
                result = def;
            }
        }
        return result;
    }

    public void addObject(SelectionObject o) {
        this.objects.add(o);
    }
}
