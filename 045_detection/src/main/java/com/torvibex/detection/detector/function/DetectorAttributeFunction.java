package com.torvibex.detection.detector.function;

import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

/**
 * This attribute function refers to a detector attribute
 */
public final class DetectorAttributeFunction implements AttributeFunction {

	// ***********************************************************
	// Private data
	// ***********************************************************
	
	/** The attribute definition */
	private AttributeDefinition attributeDefinition;

	/**
	 * Constructor for the given attribute definition
	 * 
	 * @param attributeDefinition The attribute definition
	 */
	public DetectorAttributeFunction(AttributeDefinition attributeDefinition) {
		this.attributeDefinition = attributeDefinition;
	}
	
	/**
	 * Constructor for the given function definition
	 * 
	 * @param functionDefinition The function definition
	 */
	public DetectorAttributeFunction(FunctionDefinition functionDefinition) {
		// The function name becomes both the attribute name and its expression, and the
		// description becomes the user name. getDefinition() maps these back, so name, type and
		// description survive a round trip.
		attributeDefinition = new AttributeDefinition(functionDefinition.getName(), null, functionDefinition.getResultType(), null);
		attributeDefinition.setExpression(functionDefinition.getName());
		attributeDefinition.setUserName(functionDefinition.getDescription());
	}

	/*
	 * @see com.torvibex.orbit.core.functions.AttributeFunction#getName()
	 */
	@Override
	public String getName() {
		return attributeDefinition.getName();
	}

	/**
	 * Get the type of the attribute
	 * 
	 * @return The attribute type
	 */
	public int getType() {
		return attributeDefinition.getType();
	}

	/**
	 * Get the attribute definition
	 * 
	 * @return The attribute definition
	 */
	public AttributeDefinition getAttributeDefinition() {
		return attributeDefinition;
	}

	/*
	 * @see com.torvibex.orbit.core.functions.AttributeFunction#getDefinition()
	 */
	@Override
	public FunctionDefinition getDefinition() {
		// A new definition is built on each call, so changes to the returned object do not reach
		// this function. The description comes from the attribute's user name, mirroring the
		// function-definition constructor.
		FunctionDefinition definition = new FunctionDefinition(getName(), getType(), false, false);
		definition.setDescription(attributeDefinition.getUserName());
		return definition;
	}
	
	/*
	 * @see com.torvibex.orbit.core.functions.AttributeFunction#evaluateAttribute(com.torvibex.orbit.core.model.definition.ModelDefinition, com.torvibex.orbit.core.object.SpatialInformationObject, com.torvibex.orbit.core.model.definition.AttributeSetDefinition, com.torvibex.orbit.core.object.attribute.AttributeSet, com.torvibex.orbit.core.model.definition.AttributeDefinition, int, java.lang.Object[])
	 */
	@Override
	public Object[] evaluateAttribute(ModelDefinition modelDefinition,
			SpatialInformationObject object,
			AttributeSetDefinition setDefinition, AttributeSet set,
			AttributeDefinition column, int row, Object[] arguments)
			throws Exception {
		// The column and arguments are ignored. The raw value stored at the given row of the set
		// is returned as a one-element array, and a null set would throw a NullPointerException
		// here.
		return new Object[] { set.getRawObject(row) };
	}

}
