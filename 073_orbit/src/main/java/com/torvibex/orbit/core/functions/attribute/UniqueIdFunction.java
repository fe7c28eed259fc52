/*
 * Numbers objects by writing the next free integer into an integer attribute that is null or "0".
 * generateUniqueId starts from the model's current maximum plus one.
 * StandardAttributeFunctions.checkOneTimeFunctions calls it once per object, and evaluation
 * returns the stored number.
 */
package com.torvibex.orbit.core.functions.attribute;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

public final class UniqueIdFunction implements AttributeFunction {

	/**
	 * The definition is package-visible so StandardAttributeFunctions can list it and compare
	 * names against it.
	 */
	final static FunctionDefinition definition = new FunctionDefinition(
			"UniqueId", 4, false, false);

	@Override
	public final String getName() {
		return definition.getName();
	}

	@Override
	public final FunctionDefinition getDefinition() {
		return definition;
	}

	@Override
	public final Object[] evaluateAttribute(ModelDefinition modelDefinition,
			SpatialInformationObject information,
			AttributeSetDefinition attributeSetDefinition, AttributeSet attributeSet,
			AttributeDefinition definition, int index, Object[] arguments)
			throws Exception {
		// Evaluation returns the stored id and never allocates a new one.
		Object rawObject = attributeSet.getRawObject(index);
		return new Object[] { rawObject };
	}

	static void generateUniqueId(DataSet dataSet, Model model,
			SpatialInformationObject info,
			AttributeSetDefinition attributeSetDefinition, int index)
			throws Exception {
		// Without a model, no maximum can be read, so nothing is generated. An object with no
		// attribute sets is skipped too.
		if (model == null) {
			return;
		}
		if (info.getAttributeSetCount() == 0) {
			return;
		}
		AttributeDefinition attributeDefinition = attributeSetDefinition
				.get(index);
		// Ids are only written into integer attributes. Any other type gets an error message
		// instead.
		if (!attributeDefinition.isInteger()) {
			Message.printError(UniqueIdFunction.class.getSimpleName(), null,
					"Cannot generate unique-ids for non-integer attribute "
							+ attributeDefinition);
			return;
		}
		int start = 0;
		// The maximum is read once per call. If it is 41, numbering starts at 42. A non-Integer
		// result, such as null, leaves start at 0.
		Object maxAttribute = model.getMaxAttribute(dataSet,
				attributeSetDefinition, attributeDefinition, index, null);
		if (maxAttribute instanceof Integer) {
			start = ((Integer) maxAttribute).intValue();
			start++;
		}
		int counter = start;
		// Numbering never starts below 1. A start of 0 or a negative start, for example -4 after a
		// maximum of -5, becomes 1.
		if (counter <= 0) {
			counter = 1;
		}
		for (int i = 0; i < info.getAttributeSetCount(); i++) {
			AttributeSet attributeSet = info.getAttributeSetAt(i);
			if (attributeSet.getSetDefinitionId() == attributeSetDefinition
					.getId()) {
				Object o = attributeSet.getObjectAt(info,
						attributeSetDefinition, attributeDefinition, index,
						null);
				String str;
				// str is only assigned when o is non-null, thanks to short-circuit evaluation. The
				// else branch can read it because it is reached only with a non-null, non-"0"
				// value.
				if (o == null || Strings.equals((str = "" + o), "0")) {
					Object setObject = AttributeValue.convert(counter,
							attributeDefinition.getType(), null);
					attributeSet.setObject(attributeSetDefinition, index,
							setObject);
					Message.print(UniqueIdFunction.class.getSimpleName(),
							"Generated unique-id " + counter + " for object "
									+ info.getObjectId());
					// The counter advances for each set filled, so two matching sets on one object
					// get 42 and 43.
					counter++;
				} else {
					Message.print(UniqueIdFunction.class.getSimpleName(),
							"Already unique value : " + str);
				}
			}
		}
	}

}
