/*
 * Writes the current date and time, formatted by AttributeContentTypes.getDateTimeFormat, into an
 * alphanumeric attribute that is still empty. StandardAttributeFunctions.checkOneTimeFunctions
 * runs generateDateTime once per object. Evaluation later just returns the stored string.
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

public final class CreationDateTimeFunction implements AttributeFunction {

    /**
     * The definition is package-visible because StandardAttributeFunctions collects it into its
     * function list and compares names against it.
     */
    final static FunctionDefinition definition = new FunctionDefinition(
            "CreationDateTime", 8, false, false);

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
        // Evaluation only returns the raw stored value. The timestamp is produced solely by
        // generateDateTime.
        Object rawObject = attributeSet.getRawObject(index);
        return new Object[] { rawObject };
    }

    static void generateDateTime(SpatialInformationObject info,
            AttributeSetDefinition attributeSetDefinition, int index)
            throws Exception {
        AttributeDefinition attributeDefinition = attributeSetDefinition
                .get(index);
        // Timestamps are only written into alphanumeric attributes. Any other type gets an error
        // message and nothing is set.
        if (!attributeDefinition.isAlphaNumeric()) {
            Message.printError(CreationDateTimeFunction.class.getSimpleName(),
                    null, "Cannot generate date for non-string attribute "
                            + attributeDefinition);
            return;
        }

        // One timestamp is taken for the whole call, so all sets of the object that match this
        // definition receive an identical value.
        String dateString = AttributeContentTypes.getDateTimeFormat().format(new Date());
        for (int i = 0; i < info.getAttributeSetCount(); i++) {
            AttributeSet attributeSet = info.getAttributeSetAt(i);
            // The object may carry several attribute sets. Only those built from this set
            // definition, compared by id, are touched.
            if (attributeSet.getSetDefinitionId() == attributeSetDefinition
                    .getId()) {
                boolean doSet = true;
                Object o = attributeSet.getObjectAt(info,
                        attributeSetDefinition, attributeDefinition, index,
                        null);
                // Only a null value or one whose string form is empty counts as unset. Any
                // non-empty value, such as "x", is left alone, so the creation time keeps its
                // first value.
                if (o != null) {
                    int length = Strings.getLength(Strings.toString(o));
                    if (length != 0) {
                        doSet = false;
                    }
                }
                if (doSet) {
                    // The formatted string is converted to the attribute's type before it replaces
                    // the empty value.
                    Object setObject = AttributeValue.convert(dateString,
                            attributeDefinition.getType(), null);
                    attributeSet.setObject(attributeSetDefinition, index,
                            setObject);
                    Message.print(CreationDateTimeFunction.class
                            .getSimpleName(), "Generated date-time "
                            + dateString + " for object " + info.getObjectId());
                }
            }
        }
    }

}
