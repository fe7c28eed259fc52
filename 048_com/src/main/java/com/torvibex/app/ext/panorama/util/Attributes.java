package com.torvibex.app.ext.panorama.util;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

/**
 * Some utility methods for attributes.
 */
public final class Attributes {

    /**
     * Get an attribute value of a given object in the given attribute-set.
     *
     * @param object       Object
     * @param set          Attribute-set
     * @param attributeId  Attribute Id
     * @param defaultValue Default value returned when attribute does not exist
     * @return Attribute value.
     */
    public static Object getAttribute(ObjectWrapper object, AttributeSet set, String attributeId, Object defaultValue) {
        // The definition is resolved from the object's model using the set's own definition id. A
        // set unknown to that model yields the default.
        AttributeSetDefinition attributeSetDefinition = object.getModelDefinition().findAttributeSetId(set.getSetDefinitionId());
        if (attributeSetDefinition == null) {
            Message.print("Attributes", "Attribute-set " + set.getSetDefinitionId() + " not found, returning default " +
                    "'" + defaultValue + "'");
            return defaultValue;
        }
        // A negative index means the set has no such attribute. This is logged and answered with
        // the default rather than an exception.
        int attributeIndex = attributeSetDefinition.indexOf(attributeId);
        if (attributeIndex < 0) {
            Message.print("Attributes", "Attribute '" + attributeId + "' not found in set '" + attributeSetDefinition.getName() + "', " +
                    "returning default '" + defaultValue + "'");
            return defaultValue;
        }
        AttributeDefinition attributeDefinition = attributeSetDefinition.get(attributeIndex);
        // The default is passed on as well, so the set decides what to return when the object has
        // no stored value.
        return set.getObjectAt(object.getObject(), attributeSetDefinition, attributeDefinition, attributeIndex, defaultValue);
    }

    /**
     * Utility for get an attribute value.
     *
     * @param object          Object.
     * @param attributeSetId  Attribute-set Id.
     * @param attributeId     Attribute Id.
     * @param defaultValue    Default value (if there is no value).
     * @return Attribute value.
     */
    public static Object getAttribute(ObjectWrapper object, String attributeSetId, String attributeId, Object defaultValue) throws Exception {
        Object[] attributes = object.getObject().getNamedAttributeValues(object.getDataSet(), object.getModelDefinition(),
                attributeSetId, attributeId);
        // A null result and an empty array both yield the default, but they are logged with
        // different messages so the two cases can be told apart.
        if (attributes == null) {
            Message.print("Attributes", "Attribute '" + attributeSetId + ":" + attributeId + "' not found, " +
                    "returning default '" + defaultValue + "'");
            return defaultValue;
        }
        if (attributes.length == 0) {
            Message.print("Attributes", "No values for attribute '" + attributeSetId + ":" + attributeId + "', " +
                    "returning default '" + defaultValue + "'");
            return defaultValue;
        } else if (attributes.length > 1) {
            Message.printWarning("Attributes", "Multiple values for attribute '" + attributeSetId + ":" + attributeId + "'");
        }

        return attributes[0];
    }

    /**
     * Utility for set an attribute value.
     *
     * @param attributeSetDefinition Attribute-set definition.
     * @param attributeSet           Attribute-set
     * @param attributeId            Attribute Id.
     * @param value                  Attribute value.
     */
    public static void setAttribute(AttributeSetDefinition attributeSetDefinition, AttributeSet attributeSet,
                                    String attributeId, Object value) {
        // An unknown attribute is logged and the call returns without writing anything and without
        // signalling the caller.
        int attributeIndex = attributeSetDefinition.indexOf(attributeId);
        if (attributeIndex < 0) {
            Message.print("Attributes", "Attribute '" + attributeId + "' not found for setting '" + value + "'");
            return;
        }
        AttributeDefinition definition = attributeSetDefinition.get(attributeIndex);
        // Null is stored as it is. Only a non-null value the attribute type does not accept is
        // converted to the definition's type first.
        if ((value != null) && (!definition.isTypeCompatible(value))) {
            value = AttributeValue.convert(value, definition.getType(), null);
        }
        attributeSet.setObject(attributeSetDefinition, attributeIndex, value);
    }

    /**
     * Utility for set an attribute value.
     *
     * @param object          Object
     * @param attributeSetId  Attribute-set Id.
     * @param attributeId     Attribute Id.
     * @param value           Attribute value.
     */
    public static void setAttribute(ObjectWrapper object, String attributeSetId, String attributeId, Object value) throws Exception {
        // An unknown set or attribute id makes this a logged no-op, with nothing written.
        AttributeSetDefinition attributeSetDefinition = object.getModelDefinition().findAttributeSet(attributeSetId);
        if (attributeSetDefinition == null) {
            Message.print("Attributes", "Attribute-set " + attributeSetId + " not found");
            return;
        }
        int attributeIndex = attributeSetDefinition.indexOf(attributeId);
        if (attributeIndex < 0) {
            Message.print("Attributes", "Attribute '" + attributeId + "' not found for setting '" + value + "'");
            return;
        }
        AttributeDefinition definition = attributeSetDefinition.get(attributeIndex);
        // The conversion happens once, before the loop, so every attribute-set receives the same
        // converted value.
        if ((value != null) && (!definition.isTypeCompatible(value))) {
            value = AttributeValue.convert(value, definition.getType(), null);
        }

        // The value goes into every attribute-set of this definition on the object. If the object
        // has none, nothing is written and nothing is logged.
        AttributeSet[] attributeSets = object.getObject().getAttributeSets(object.getDataSet(), object.getModelDefinition(), attributeSetDefinition);
        for (int i = 0; i < attributeSets.length; i++) {
            attributeSets[i].setObject(attributeSetDefinition, attributeIndex, value);
        }
    }

    // =========================================================================
    // private methods
    // =========================================================================

    /**
     * Dummy private constructor.
     */
    private Attributes() {
    }
}
