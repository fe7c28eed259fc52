/*
 * Copies the name, user name, type description and content type out of an AttributeDefinition at
 * construction and keeps the source object; the copied strings do not follow later changes to it.
 */
package com.torvibex.orbitx.publisher.publics.model;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;

public class SelectionAttributeDefinition {
    public String name;
    public String userName;
    public String type;
    public String contentType;
    public AttributeDefinition orbitAttributeDefinition;

    public SelectionAttributeDefinition(AttributeDefinition d) {
        this.orbitAttributeDefinition = d;
        this.name = d.getName();
        this.userName = d.getUserName();
        this.type = d.getTypeDescription();
        this.contentType = d.getContentType();
    }
}
