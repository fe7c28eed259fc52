package com.torvibex.orbit.core.functions;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

/**
 * Defines the functions that can be used in expressions to change the
 * values of the attributes.
 */
public interface AttributeFunction {

    /**
     * Returns the function's name.
     */
    String getName();

    /**
     * Returns the definition of the function.
     */
    FunctionDefinition getDefinition();

    /**
     * Evaluates the function for the attribute at 'index' using the given
     * input arguments and returns the resulting values.
     */
    Object[] evaluateAttribute(ModelDefinition modelDef, SpatialInformationObject si, AttributeSetDefinition asDef, AttributeSet set, AttributeDefinition attDef, int index, Object[] args) throws Exception;

}
