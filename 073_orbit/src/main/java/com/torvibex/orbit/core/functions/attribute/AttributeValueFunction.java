/*
 * Looks up the value of the attribute whose name was given at construction, first in the attribute
 * set being evaluated and then in the other attribute sets of the model. The result is a
 * one-element array with the value, or null when the search outside the current set finds nothing.
 */
package com.torvibex.orbit.core.functions.attribute;

import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

public final class AttributeValueFunction implements AttributeFunction {

    public final static String NAME = "AttributeValueFunction";

    private String name;

    public AttributeValueFunction(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final FunctionDefinition getDefinition() {
        // A new definition is built on each call from the lookup name, so two instances with
        // different names report different function names.
        return new FunctionDefinition(getName(), -1, false, false);
    }

    @Override
    public final Object[] evaluateAttribute(ModelDefinition modelDefinition, SpatialInformationObject object,
                                            AttributeSetDefinition attributeSetDefinition,
                                            AttributeSet attributeSet, AttributeDefinition definition,
                                            int attributeIndex, Object[] arguments) throws Exception {
        Object attributeValue;
        // A negative index means the name is not defined in the set being evaluated, and the
        // model-wide search below is used.
        int index = attributeSetDefinition.indexOf(name);
        if (index >= 0) {
            // If the looked-up attribute is the one being evaluated, its stored raw value is
            // returned directly. Any other attribute of the same set is read through getObjectAt
            // with that attribute's own definition.
            if (index == attributeIndex) {
                attributeValue = attributeSet.getRawObject(index);
            } else {
                AttributeDefinition attributeDefinition = attributeSetDefinition.get(index);
                attributeValue = attributeSet.getObjectAt(object, attributeSetDefinition, attributeDefinition, index, null);
            }
            return new Object[] { attributeValue };
        }
        // This starts the model-wide search with no value found, so a search that finds no match
        // ends in a null result.
        attributeValue = null;
        if (modelDefinition != null) {
            // look the attribute up in the other attribute sets of the model; the first match wins
            search:
            for (int i = 0; i < modelDefinition.getAttributeSetCount(); i++) {
                AttributeSetDefinition asd = modelDefinition.getAttributeSet(i);
                index = asd.indexOf(name);
                if (index >= 0) {
                    for (int j = 0; j < object.getAttributeSetCount(); j++) {
                        AttributeSet as = object.getAttributeSetAt(j);
                        // A set definition that declares the name but has no matching set on the
                        // object is passed over, and the search goes on with the next definition.
                        if (as.getSetDefinitionId() == asd.getId()) {
                            AttributeDefinition attributeDefinition = asd.get(index);
                            attributeValue = as.getObjectAt(object, asd, attributeDefinition, index, null);
                            break search;
                        }
                    }
                }
            }
        }
        // Outside the current set, a found value that is null gives the same result as no match:
        // null, not an array holding null.
        if (attributeValue == null) {
            return null;
        }
        return new Object[] { attributeValue };
    }
}
