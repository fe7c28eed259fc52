/*
 * Fills an alphanumeric attribute with today's date, formatted by
 * AttributeContentTypes.getDateFormat, but only when the attribute has no value yet.
 * StandardAttributeFunctions.checkOneTimeFunctions calls generateDate as a one-time step.
 * Evaluating the function afterwards only returns what was stored.
 */
package com.torvibex.orbit.core.functions.attribute;

import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.Date;

public final class CreationDateFunction implements AttributeFunction {

    /**
     * This shared definition has package visibility so that StandardAttributeFunctions can list it
     * and match names against it.
     */
    final static FunctionDefinition definition = new FunctionDefinition(
            "CreationDate", 8, false, false);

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
        // Evaluation never computes a date. It returns whatever generateDate or earlier input
        // stored, so the value stays null or empty until generation has run.
        Object rawObject = attributeSet.getRawObject(index);
        return new Object[] { rawObject };
    }

    static void generateDate(SpatialInformationObject info,
            AttributeSetDefinition attributeSetDefinition, int index)
            throws Exception {
        AttributeDefinition attributeDefinition = attributeSetDefinition
                .get(index);
        // Attributes that are not alphanumeric get an error message and are left unchanged.
        if (!attributeDefinition.isAlphaNumeric()) {
            Message
                    .printError(
                            CreationDateFunction.class.getSimpleName(),
                            null,
                            "Cannot generate date for non-string attribute "
                                    + attributeDefinition);
            return;
        }

        // The date is formatted once before the loop, so every matching set on the object gets the
        // same string.
        String dateString = AttributeContentTypes.getDateFormat().format(new Date());
        for (int i = 0; i < info.getAttributeSetCount(); i++) {
            AttributeSet attributeSet = info.getAttributeSetAt(i);
            if (attributeSet.getSetDefinitionId() == attributeSetDefinition
                    .getId()) {
                boolean doSet = true;
                Object o = attributeSet.getObjectAt(info,
                        attributeSetDefinition, attributeDefinition, index,
                        null);
                // A value whose string form has a non-zero length is kept. For example, an
                // existing "x" (length 1) stays, while null or an empty string is replaced.
                // Because of this, running the generator again does not overwrite the first date.
                if (o != null) {
                    int length = Strings.getLength(Strings.toString(o));
                    if (length != 0) {
                        doSet = false;
                    }
                }
                if (doSet) {
                    // The date string is converted to the attribute's declared type before it is
                    // stored in the set.
                    Object setObject = AttributeValue.convert(dateString,
                            attributeDefinition.getType(), null);
                    attributeSet.setObject(attributeSetDefinition, index,
                            setObject);
                    Message.print(CreationDateFunction.class.getSimpleName(),
                            "Generated date " + dateString + " for object "
                                    + info.getObjectId());
                }
            }
        }
    }
}
