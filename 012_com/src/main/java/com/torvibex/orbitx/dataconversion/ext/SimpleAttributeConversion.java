/*
 * Fills one attribute of a target attribute set for an object, either by copying one source
 * attribute or by writing a default value. It is configured by a constructor or by open(DataKey),
 * and addProperties writes the same keys back. The set creator first calls countAttributeValues to
 * learn how many output sets this attribute needs: one per matching source set, and never fewer
 * than one. It then calls createAttribute once per output index. Each call picks a source set,
 * evaluates the optional expression or reads the value converted to the target type, and stores
 * the result at the target attribute's position.
 */
package com.torvibex.orbitx.dataconversion.ext;

import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbitx.dataconversion.ConversionException;
import com.torvibex.orbitx.dataconversion.I_AttributeCreator;
import com.torvibex.orbitx.dataconversion.I_AttributeSetCreator;
import com.torvibex.orbitx.dataconversion.I_ModelCreator;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

public class SimpleAttributeConversion implements I_AttributeCreator
{
    private String sourceSetName;
    private String sourceName;
    /**
     * Optional, and only set through open. When present, createAttribute evaluates it instead of
     * copying the source value directly.
     */
    private String sourceExpression;
    private String targetName;
    /**
     * Written when there is no source attribute or when the object has no matching source sets,
     * with no conversion to the target type.
     */
    private Object defaultValue;

    public SimpleAttributeConversion()
    {
    }

    /**
     * The source set name and the source name must be both given or both null, otherwise validate
     * throws.
     */
    public SimpleAttributeConversion(String sourceSetName, String sourceName, String targetName,
                                     Object defaultValue)
        throws ConversionException
    {
        this.sourceSetName = sourceSetName;
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.defaultValue = defaultValue;
        validate();
    }

    @Override
    public void open(DataKey key)
        throws ConversionException
    {
        sourceSetName = key.getChildValue("SourceSetName", null);
        if (sourceSetName == null) {
            throw new ConversionException("SimpleAttributeConversion : Missing property 'SourceSetName'");
        }
        sourceName = key.getChildValue("SourceName", null);
        if (sourceName == null) {
            throw new ConversionException("SimpleAttributeConversion : Missing property 'SourceName'");
        }
        // The only optional key besides Default, so it has no null check.
        sourceExpression = key.getChildValue("SourceExpression", null);
        targetName = key.getChildValue("TargetName", null);
        if (targetName == null) {
            throw new ConversionException("SimpleAttributeConversion : Missing property 'TargetName'");
        }
        // Decoded with fromTypedString and encoded again with valueToTypedString in addProperties,
        // so these two forms must stay in step for a round trip.
        defaultValue = AttributeValue.fromTypedString(key.getChildValue("Default", null));
        validate();
    }

    @Override
    public void close()
    {
        // NOP
    }

    @Override
    public void addProperties(DataKey key)
    {
        key.addChild(new DataKey("Class", SimpleAttributeConversion.class.getName()));
        key.addChild(new DataKey("SourceSetName", sourceSetName));
        key.addChild(new DataKey("SourceName", sourceName));
        // Written only when present, so a configuration without an expression reopens with
        // sourceExpression still null.
        if (sourceExpression != null) {
            key.addChild(new DataKey("SourceExpression", sourceExpression));
        }
        key.addChild(new DataKey("TargetName", targetName));
        key.addChild(new DataKey("Default", AttributeValue.valueToTypedString(defaultValue)));
    }

    /**
     * Enforces the rule that both names are given or neither is. For example, ("Attrs", null,
     * "Height", 0) fails with a missing 'SourceName'. Through open both names are already
     * required, so this check matters mainly for the constructor.
     */
    private void validate()
        throws ConversionException
    {
        if (sourceSetName != null) {
            if (sourceName == null) {
                throw new ConversionException("SimpleAttributeConversion : Missing property 'SourceName'");
            }
        }
        else if (sourceName != null) {
            throw new ConversionException("SimpleAttributeConversion : Missing property 'SourceSetName'");
        }
    }

    /**
     * @see I_AttributeCreator#countAttributeValues(I_ModelCreator,I_AttributeSetCreator,String,Model,
     *      SpatialInformationObject,AttributeSetDefinition)
     */
    @Override
    public int countAttributeValues(I_ModelCreator modelCreator, I_AttributeSetCreator attributeSetCreator,
                                    String dataSetName, Model model, SpatialInformationObject object,
                                    AttributeSetDefinition targetAttrSetDefinition)
        throws Exception
    {
        //
        // Get target attribute definition
        //
        int idx = targetAttrSetDefinition.indexOf(targetName);
        // The target attribute must exist in the target set definition, or this throws before
        // anything is counted.
        if (idx < 0) {
            throw new ConversionException("SimpleAttributeConversion : Target attribute '" + targetName
                                          + "' not in target attribute set definition " + targetAttrSetDefinition);
        }
        targetAttrSetDefinition.get(idx);
        //
        // Do we have a source attribute?
        //
        if ((sourceName == null) || (sourceName.length() == 0)) {
            // A null or empty source name means a single value, the default.
            return 1;
        }
        //
        // Get source attribute definition
        //
        ModelDefinition modelDefinition = model.getDefinition();
        // The source set is looked up in the definition of the object's own model, not in the
        // target definition.
        AttributeSetDefinition sourceAttrSetDefinition = modelDefinition.findAttributeSet(sourceSetName);
        if (sourceAttrSetDefinition == null) {
            throw new ConversionException("SimpleAttributeConversion : Unable to find source attribute set definition '"
                                          + sourceSetName + "'");
        }
        idx = sourceAttrSetDefinition.indexOf(sourceName);
        if (idx < 0) {
            throw new ConversionException("SimpleAttributeConversion : Unable to find source attribute '"
                                          + sourceName + "'");
        }
        AttributeDefinition attribute = sourceAttrSetDefinition.get(idx);
        //
        // Find attribute sets
        //
        AttributeNameList nameList = new AttributeNameList();
        // The name list holds only the source attribute, qualified by its set name, and is passed
        // as the mask for the lookup.
        nameList.add(sourceAttrSetDefinition.getName(), attribute.getName());
        AttributeSet[] sourceSets = object.getMaskedAttributeSets(null, modelDefinition, sourceAttrSetDefinition,
                                                                  nameList);
        // The count is the number of matching source sets, floored at one. Three sets give 3, and
        // none gives 1, so the default still produces one output.
        idx = sourceSets.length;
        if (idx == 0) {
            return 1;
        }
        return idx;
    }

    /**
     * @see I_AttributeCreator#createAttribute(I_ModelCreator,I_AttributeSetCreator,String,Model,
     *      SpatialInformationObject,AttributeSetDefinition,int,AttributeSet)
     */
    @Override
    public AttributeSet createAttribute(I_ModelCreator modelCreator, I_AttributeSetCreator attributeSetCreator,
                                        String dataSetName, Model model, SpatialInformationObject object,
                                        AttributeSetDefinition targetAttrSetDefinition, int attributeValueIdx,
                                        AttributeSet attributeSet)
        throws ConversionException
    {
        AttributeDefinition attribute;
        Object targetValue;
        int idx;
        // Every exception raised in this block, including the ConversionExceptions thrown here,
        // reaches the caller wrapped in one ConversionException with the original as its cause.
        try {
            //
            // Get target attribute definition
            //
            idx = targetAttrSetDefinition.indexOf(targetName);
            if (idx < 0) {
                throw new ConversionException("SimpleAttributeConversion : Target attribute '" + targetName
                                              + "' not in target attribute set definition "
                                              + targetAttrSetDefinition);
            }
            attribute = targetAttrSetDefinition.get(idx);
            //
            // Do we have a source attribute?
            //
            if ((sourceName == null) || (sourceName.length() == 0)) {
                // Without a source the default goes straight into the target position, whatever
                // attributeValueIdx is.
                attributeSet.setObject(targetAttrSetDefinition, idx, defaultValue);
                return attributeSet;
            }
            //
            // Initialize expression
            //
            Expression expr = null;
            if (sourceExpression != null) {
                // The expression is parsed again on every call, before the source lookups.
                expr = Expression.create(sourceExpression);
            }
            //
            // Get source attribute definition
            //
            ModelDefinition modelDefinition = model.getDefinition();
            AttributeSetDefinition sourceAttrSetDefinition = modelDefinition.findAttributeSet(sourceSetName);
            if (sourceAttrSetDefinition == null) {
                throw new ConversionException("SimpleAttributeConversion : Unable to find source attribute set definition '"
                                              + sourceSetName + "'");
            }
            int sourceIdx = sourceAttrSetDefinition.indexOf(sourceName);
            if (sourceIdx < 0) {
                throw new ConversionException("SimpleAttributeConversion : Unable to find source attribute '"
                                              + sourceName + "'");
            }
            AttributeDefinition sourceAttribute = sourceAttrSetDefinition.get(sourceIdx);
            //
            // Find attribute sets
            //
            AttributeNameList nameList = new AttributeNameList();
            nameList.add(sourceAttrSetDefinition.getName(), sourceAttribute.getName());
            AttributeSet[] sets = object.getMaskedAttributeSets(null, modelDefinition, sourceAttrSetDefinition, nameList);
            //
            // Evaluate the source attribute value or obtain it directly
            //
            if (sets.length == 0) {
                // A lack of source sets is only logged, and the default is used instead of
                // failing.
                Message.print("SimpleAttributeConversion",
                              "Unable to find attribute sets of type '" + sourceAttrSetDefinition.getName() + "' ("
                                  + sourceAttrSetDefinition.getId() + ") for object " + object.getObjectId());
                targetValue = defaultValue;
            }
            else {
                // The set creator produces as many sets as the largest count among all its
                // creators. If this source has one set but another creator needs three, indexes 1
                // and 2 fall back to sets[0].
                if (attributeValueIdx >= sets.length) {
                    attributeValueIdx = 0;
                }
                AttributeSet sourceSet = sets[attributeValueIdx];
                //
                // Case of Expression
                //
                if (expr != null) {
                    Object[] values = expr.evaluateAttribute(modelDefinition, object, sourceAttrSetDefinition,
                                                             sourceSet, sourceAttribute, sourceIdx);
                    Object value = null;
                    // Only the first value returned by the expression is used, and a null or empty
                    // result leaves the value null.
                    if ((values != null) && (values.length > 0)) {
                        value = values[0];
                    }
                    // A value that does not fit the target type is converted through its string
                    // form with the target definition's valueFromString.
                    if (attribute.isTypeCompatible(value)) {
                        targetValue = value;
                    }
                    else {
                        targetValue = attribute.valueFromString(value.toString());
                    }
                }
                //
                // Case of direct copy, converted to the target attribute type
                //
                else {
                    // The getter is chosen by the target attribute's type rather than the
                    // source's, so an INT4 target always reads through getInt4At.
                    int type = attribute.getType();
                    boolean bValue;
                    byte b;
                    short s;
                    int i;
                    long l;
                    float f;
                    double d;
                    String sValue;
                    // Checking for null first keeps a missing source value null rather than
                    // turning it into the getters' fallbacks of false, 0, 0.0 or null.
                    if (sourceSet.getObjectAt(object, sourceAttrSetDefinition, sourceAttribute, sourceIdx, null) == null) {
                        targetValue = null;
                    }
                    else {
                        switch (type) {
                            case AttributeTypes.BOOLEAN:
                                bValue = sourceSet.getBooleanAt(object, sourceAttrSetDefinition, sourceAttribute,
                                                                sourceIdx, false);
                                targetValue = new Boolean(bValue);
                                break;
                            case AttributeTypes.INT1:
                                b = sourceSet.getInt1At(object, sourceAttrSetDefinition, sourceAttribute, sourceIdx,
                                                        (byte)0);
                                targetValue = new Byte(b);
                                break;
                            case AttributeTypes.INT2:
                                s = sourceSet.getInt2At(object, sourceAttrSetDefinition, sourceAttribute, sourceIdx,
                                                        (short)0);
                                targetValue = new Short(s);
                                break;
                            case AttributeTypes.INT4:
                                i = sourceSet.getInt4At(object, sourceAttrSetDefinition, sourceAttribute, sourceIdx, 0);
                                targetValue = new Integer(i);
                                break;
                            case AttributeTypes.INT8:
                                l = sourceSet.getInt8At(object, sourceAttrSetDefinition, sourceAttribute, sourceIdx, 0L);
                                targetValue = new Long(l);
                                break;
                            case AttributeTypes.FLOAT4:
                                f = sourceSet.getFloat4At(object, sourceAttrSetDefinition, sourceAttribute, sourceIdx,
                                                          0.0F);
                                targetValue = new Float(f);
                                break;
                            case AttributeTypes.FLOAT8:
                                d = sourceSet.getFloat8At(object, sourceAttrSetDefinition, sourceAttribute, sourceIdx,
                                                          0.0);
                                targetValue = new Double(d);
                                break;
                            case AttributeTypes.STRING:
                                sValue = sourceSet.getStringAt(object, sourceAttrSetDefinition, sourceAttribute,
                                                               sourceIdx, null);
                                targetValue = sValue;
                                break;
                            // Any other type throws, and the catch block below wraps the exception
                            // in a ConversionException.
                            default:
                                throw new IllegalArgumentException("SimpleAttributeConversion : Unknown attribute type "
                                                                   + type);
                        }
                    }
                }
            }
            // The value is stored at the target index, and the same set is returned so the next
            // creator can fill its own position.
            attributeSet.setObject(targetAttrSetDefinition, idx, targetValue);
            return attributeSet;
        }
        catch (Exception e) {
            throw new ConversionException("SimpleAttributeConversion : Error while evaluation attribute expression", e);
        }
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // The expression and the default are not included in this text.
        return "[SimpleAttributeConversion:SourceSetName='" + sourceSetName + "'" + ",SourceName='" + sourceName
               + "'" + ",TargetName='" + targetName + "']";
    }
}
