/*
 * Records the current user name in an alphanumeric attribute of an object when that attribute is
 * still empty. StandardAttributeFunctions.checkOneTimeFunctions triggers generateUser once per
 * object, and evaluation then returns the stored name.
 */
package com.torvibex.orbit.core.functions.attribute;

import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

public final class CreationUserFunction implements AttributeFunction {

    /**
     * The definition is package-visible so StandardAttributeFunctions can include it in its list
     * and match names against it.
     */
    final static FunctionDefinition definition = new FunctionDefinition(
            "CreationUser", 8, false, false);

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
        // No user lookup happens here. The stored raw value, possibly null, is returned as a
        // one-element array.
        Object rawObject = attributeSet.getRawObject(index);
        return new Object[] { rawObject };
    }

    static void generateUser(SpatialInformationObject info,
            AttributeSetDefinition attributeSetDefinition, int index)
            throws Exception {
        AttributeDefinition attributeDefinition = attributeSetDefinition
                .get(index);
        // User names are only written into alphanumeric attributes. Any other type gets an error
        // message and nothing is changed.
        if (!attributeDefinition.isAlphaNumeric()) {
            Message.printError(CreationUserFunction.class.getSimpleName(),
                    null, "Cannot generate user for non-string attribute "
                            + attributeDefinition);
            return;
        }
        Settings.replaceMetaMappings("<USERNAME>");
        // The name is read once, after the meta-mapping call, and the same value is used for every
        // matching set.
        String username = Start.getUsername();
        for (int i = 0; i < info.getAttributeSetCount(); i++) {
            AttributeSet attributeSet = info.getAttributeSetAt(i);
            // Only the object's sets whose definition id equals this set definition's id are
            // filled.
            if (attributeSet.getSetDefinitionId() == attributeSetDefinition
                    .getId()) {
                boolean doSet = true;
                // The cast requires the stored value to be a String or null. Any other type throws
                // ClassCastException here.
                String o = (String) attributeSet.getObjectAt(info,
                        attributeSetDefinition, attributeDefinition, index,
                        null);
                // An existing non-empty name is preserved. Only null or an empty string is
                // replaced, so the creating user survives later runs.
                if (o != null) {
                    int length = Strings.getLength(Strings.toString(o));
                    if (length != 0) {
                        doSet = false;
                    }
                }
                if (doSet) {
                    // The user name is converted to the attribute's type before it is stored.
                    Object setObject = AttributeValue.convert(username,
                            attributeDefinition.getType(), null);
                    attributeSet.setObject(attributeSetDefinition, index,
                            setObject);
                    Message.print(CreationUserFunction.class.getSimpleName(),
                            "Set user " + username + " for object "
                                    + info.getObjectId());
                }
            }
        }
    }

}
