/*
 * Resource operation that applies per-attribute constraints from a key tree to model definitions,
 * and writes existing constraints back out in the same layout. The tree nests ModelId,
 * AttributeSetName and AttributeName keys. Each attribute carries a Rule of "expression",
 * "valuelist" or "attribute-dependent-valuelist" with matching children. run walks the tree stored
 * by initialize and sets an expression, an allowed value list or a dependent value-list provider
 * on the matching AttributeDefinition; it warns and moves on when a set or attribute is missing.
 * getProperties, through addAttributeConstraint, rebuilds that tree from the models.
 * offsetModelIds rewrites the stored ModelId values in place. The operation applies to models,
 * never to data sets.
 */
package com.torvibex.orbit.system.dataset.descriptor.constraint;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.AttributeValueListProvider;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.valuelist.AttributeDependentValueListProvider;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

import java.util.HashMap;
import java.util.Map;

public final class AttributeConstraint implements ResourceOperation {

  @Override
  public final String getName() {
    return "AttributeConstraint";
  }

  @Override
  public final boolean acceptsName(String name) {
    // Names are matched without regard to case.
    return Strings.equalsIgnoreCase(name, getName());
  }
  private DataKey rootKey;
  private MetaMappings mappings;

  @Override
  public final void initialize(DataKey rootKey, MetaMappings mappings) {
    this.rootKey = rootKey;
    this.mappings = mappings;
  }

  @Override
  public final DataKey getAllProperties() {
    return rootKey;
  }

  @Override
  public final boolean isDataSetOperation(DataSetDescription dataSetDescription) {
    return false;
  }

  @Override
  public final boolean isModelOperation(ModelDefinition modelDefinition) {
    // A model qualifies when any "ModelId" child parses to its id; Long.parseLong throws
    // NumberFormatException on a non-numeric value.
    final DataKey[] keys = rootKey.getChildren("ModelId");
    for (int i = 0; i < keys.length; i++) {
      final long id = Long.parseLong(keys[i].getValue());
      if (Numbers.equalsLong(id, modelDefinition.getId())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void run(DataSetDescription dataSetDescription, ModelDefinition[] modelDefinititions) throws Exception {
    final DataKey[] modelIdKeys = rootKey.getChildren("ModelId");
    for (int m = 0; m < modelIdKeys.length; m++) {
      final DataKey modelIdKey = modelIdKeys[m];
      final long modelId = Long.parseLong(modelIdKey.getValue());
      // Ids with no matching definition among those passed in are skipped without a message.
      final ModelDefinition modelDefinition = ModelDefinition.find(modelDefinititions, modelId);
      if (modelDefinition != null) {
        final DataKey[] setKeys = modelIdKey.getChildren("AttributeSetName");
        for (int s = 0; s < setKeys.length; s++) {
          final DataKey setKey = setKeys[s];
          final String setName = setKey.getValue();
          final AttributeSetDefinition attributeSetDef = modelDefinition.findAttributeSet(setName);
          if (attributeSetDef == null) {
            // A missing set is reported as a warning, and the loop continues with the next set.
            Message.printWarning(getName(), "Attributeset '" + setName + "' not found in model " + modelId);
          } else {
            final DataKey[] attributeKeys = setKey.getChildren("AttributeName");
            for (int a = 0; a < attributeKeys.length; a++) {
              final DataKey attributeNameKey = attributeKeys[a];
              final String attributeName = attributeNameKey.getValue();
              final AttributeDefinition attr = attributeSetDef.find(attributeName);
              if (attr == null) {
                // A missing attribute is likewise only a warning; the other attributes of the set
                // are still processed.
                Message.printWarning(getName(), "Attribute '" + attributeName + "' of set '" + setName + "' not found in model " + modelId);
              } else {
                final DataKey ruleKey = attributeNameKey.getChild("Rule");
                // The rule name is compared without regard to case; a name matching none of the
                // three branches leaves the attribute unchanged.
                final String ruleName = ruleKey.getValue();
                if (ruleName.equalsIgnoreCase("expression")) {
                  final DataKey expressionKey = attributeNameKey.getChild("Expression");
                  final String expression = expressionKey.getValue();
                  // Sets only the expression; allowed values or a provider already on the
                  // attribute are left untouched.
                  attr.setExpression(expression);
                } else if (ruleName.equalsIgnoreCase("valuelist")) {
                  // A fresh list is built for each attribute and replaces the previous allowed
                  // values rather than adding to them.
                  final AttributeValueList list = new AttributeValueList();
                  final DataKey[] valueKeys = attributeNameKey.getChildren("Value");
                  for (int f = 0; f < valueKeys.length; f++) {
                    final DataKey valueKey = valueKeys[f];
                    // Each value text is parsed in the constrained attribute's own type.
                    final Object value = AttributeValue.fromString(attr.getType(), valueKey.getValue());
                    final DataKey labelKey = valueKey.getChild("Label");
                    // Without a Label child the label is the parsed value's toString, so a value 3
                    // gets the label "3".
                    final String label = labelKey == null ? value.toString() : labelKey.getValue();
                    list.add(value, label);
                  }
                  attr.setAllowedValues(list);
                } else if (ruleName.equalsIgnoreCase("attribute-dependent-valuelist")) {
                  // Read with a null default, so a missing DependentAttribute key leads to a
                  // lookup by null name.
                  final String dependentAttributeName = attributeNameKey.getChildValue("DependentAttribute", null);
                  final AttributeDefinition dependentAttribute = attributeSetDef.find(dependentAttributeName);
                  if (dependentAttribute == null) {
                    // If the dependent attribute is not in the same set, this attribute gets no
                    // provider and processing moves to the next attribute.
                    Message.printError(getName(), "Failed to setup attribute-dependent-valuelist. Dependent attribute '" + dependentAttributeName + "' not found.");
                  } else {
                    // Maps each value of the dependent attribute to the list of values this
                    // attribute may take when the dependent attribute has that value.
                    final HashMap map = new HashMap();
                    final DataKey[] vlKeys = attributeNameKey.getChildren("Value");
                    for (int f = 0; f < vlKeys.length; f++) {
                      final DataKey vlKey = vlKeys[f];
                      final String dependentValueString = vlKey.getChildValue("DependentAttributeValue", null);
                      // The map key is parsed with fromTypedString2 in the dependent attribute's
                      // type, while the allowed values below use fromString in this attribute's
                      // type.
                      final Object dependentValue = AttributeValue.fromTypedString2(dependentAttribute.getType(), dependentValueString);
                      final AttributeValueList list = new AttributeValueList();
                      final DataKey[] valueKeys = vlKey.getChildren("Value");
                      for (int v = 0; v < valueKeys.length; v++) {
                        final DataKey valueKey = valueKeys[v];
                        final Object value = AttributeValue.fromString(attr.getType(), valueKey.getValue());
                        final DataKey labelKey = valueKey.getChild("Label");
                        final String label = labelKey == null ? value.toString() : labelKey.getValue();
                        list.add(value, label);
                      }
                      // A repeated dependent value overwrites the earlier entry, so the last list
                      // for that value wins.
                      map.put(dependentValue, list);
                    }
                    // The provider keeps the dependent attribute's name as written in the key, not
                    // the definition that was found.
                    final AttributeDependentValueListProvider provider = new AttributeDependentValueListProvider(dependentAttributeName, map);
                    attr.setAllowedValuesProvider(provider);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  // Adds an "AttributeName" key describing the attribute's constraint rule, if it has one.
  private static void addAttributeConstraint(AttributeDefinition attr, DataKey setKey) {
    // Checks expression, then allowed values, then a dependent provider; the first one present is
    // written and the method returns, so an attribute with both an expression and a value list is
    // written with the expression only.
    final String expression = attr.getExpression();
    if (expression != null) {
      final DataKey attributeKey = setKey.addChild(new DataKey("AttributeName", attr.getName()));
      attributeKey.addChild(new DataKey("Rule", "expression"));
      attributeKey.addChild(new DataKey("Expression", expression));
      return;
    }
    final AttributeValueList allowedValues = attr.getAllowedValues();
    if (allowedValues != null) {
      final DataKey attributeKey = setKey.addChild(new DataKey("AttributeName", attr.getName()));
      attributeKey.addChild(new DataKey("Rule", "valuelist"));
      for (int i = 0; i < allowedValues.size(); i++) {
        // String concatenation writes a null value or label as the text "null".
        final DataKey valueKey = attributeKey.addChild(new DataKey("Value", "" + allowedValues.get(i)));
        valueKey.addChild(new DataKey("Label", "" + allowedValues.getLabel(i)));
      }
      return;
    }
    final AttributeValueListProvider allowedValuesProvider = attr.getAllowedValuesProvider();
    // Only providers of type AttributeDependentValueListProvider are written; attributes with any
    // other provider type add no key.
    if (allowedValuesProvider != null && allowedValuesProvider instanceof AttributeDependentValueListProvider) {
      final AttributeDependentValueListProvider provider = (AttributeDependentValueListProvider) allowedValuesProvider;
      final DataKey attributeKey = setKey.addChild(new DataKey("AttributeName", attr.getName()));
      attributeKey.addChild(new DataKey("Rule", "attribute-dependent-valuelist"));
      attributeKey.addChild(new DataKey("DependentAttribute", provider.getAttributeName()));
      // Entries are written in the map's iteration order.
      for (Object item : provider.getValueListMapping().entrySet()) {
        final Map.Entry entry = (Map.Entry) item;
        final DataKey vlKey = attributeKey.addChild(new DataKey("Value", ""));
        // The dependent value is written as a typed string, while its allowed values are written
        // with plain concatenation.
        vlKey.addChild(new DataKey("DependentAttributeValue", AttributeValue.valueToTypedString(entry.getKey())));
        final AttributeValueList list = (AttributeValueList) entry.getValue();
        for (int i = 0; i < list.size(); i++) {
          final DataKey valueKey = vlKey.addChild(new DataKey("Value", "" + list.get(i)));
          valueKey.addChild(new DataKey("Label", "" + list.getLabel(i)));
        }
      }
      return;
    }
  }

  @Override
  public final DataKey[] getProperties(DataSetDescription dataSetDescription, ModelDefinition[] modelDefinitions) {
    final DataKey constraintKey = new DataKey("AttributeConstraint", "");
    for (int m = 0; m < modelDefinitions.length; m++) {
      final ModelDefinition modelDefinition = modelDefinitions[m];
      // The id is written in decimal, which is the form Long.parseLong reads back in run.
      final DataKey modelIdKey = new DataKey("ModelId", "" + modelDefinition.getId());
      for (int s = 0; s < modelDefinition.getAttributeSetCount(); s++) {
        final AttributeSetDefinition attributeSet = modelDefinition.getAttributeSet(s);
        final DataKey setKey = new DataKey("AttributeSetName", attributeSet.getName());
        for (int a = 0; a < attributeSet.size(); a++) {
          addAttributeConstraint(attributeSet.get(a), setKey);
        }
        // Sets with no constrained attribute, and below them models with no such set, are left
        // out, so the output holds only attributes that have constraints.
        if (setKey.getChildCount() > 0) {
          modelIdKey.addChild(setKey);
        }
      }
      if (modelIdKey.getChildCount() > 0) {
        constraintKey.addChild(modelIdKey);
      }
    }
    // Returns null rather than an empty array when no model has any constraint.
    if (constraintKey.getChildCount() == 0) {
      return null;
    }
    return new DataKey[]{constraintKey};
  }

  @Override
  public final void offsetModelIds(long offset) {
    // Changes the stored root key itself, so later calls to run and isModelOperation see the
    // shifted ids.
    final DataKey[] keys = rootKey.getChildren("ModelId");
    for (int i = 0; i < keys.length; i++) {
      final DataKey key = keys[i];
      // Each id must be numeric, otherwise Long.parseLong throws and the ids after it stay
      // unchanged.
      final long id = Long.parseLong(key.getValue());
      final String value = "" + ModelDefinition.offsetModelId(id, offset);
      key.setValue(value);
    }
  }
}
