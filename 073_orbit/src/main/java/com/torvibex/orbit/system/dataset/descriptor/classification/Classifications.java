/*
 * Resource operation that reads classification classes from a key tree into a data set description
 * and writes them back out as keys. initialize stores the root key that run later reads. run turns
 * each "ClassificationClass" child with a non-negative "Code" into a ClassificationClass and
 * replaces the description's classes with the result, sorted by code. getProperties does the
 * reverse: it builds a "Classifications" key from the description's current classes, or returns
 * null when there are none. The operation accepts every data set and no model.
 */
package com.torvibex.orbit.system.dataset.descriptor.classification;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.setting.MetaMappings;

import java.util.ArrayList;

public final class Classifications implements ResourceOperation {

  @Override
  public final String getName() {
    return "Classifications";
  }

  @Override
  public final boolean acceptsName(String name) {
    // Names are matched without regard to case, so "classifications" is accepted.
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
    // Returns the key stored by initialize, which is null until initialize is called.
    return rootKey;
  }

  @Override
  public final boolean isDataSetOperation(DataSetDescription dataSetDescription) {
    return true;
  }

  @Override
  public final boolean isModelOperation(ModelDefinition modelDefinition) {
    return false;
  }

  @Override
  public final void run(DataSetDescription dataSetDescription, ModelDefinition[] modelDefinititions) throws Exception {
    // A null description makes run do nothing.
    if (dataSetDescription != null) {
      final ArrayList list = new ArrayList();
      // Child key names come from the property definitions' names, so reading here and writing in
      // getProperties use the same names.
      final DataKey[] ccKeys = rootKey.getChildren(ClassificationClasses.CLASSIFICATION_CLASS.getName());
      for (int i = 0; i < ccKeys.length; i++) {
        final DataKey ccKey = ccKeys[i];
        final DataKey codeKey = ccKey.getChild(ClassificationClass.CODE.getName());
        // -1 is passed as the default, and any negative result, that default included, drops this
        // entry.
        final int code = Numbers.getInteger(codeKey.getValue(), -1);
        if (code >= 0) {
          long pointCount = 0;
          final DataKey pointsKey = ccKey.getChild(ClassificationClass.POINT_COUNT.getName());
          // PointCount is optional; without it the count stays 0.
          if (pointsKey != null) {
            pointCount = Numbers.getLong(pointsKey.getValue(), 0L);
          }
          final ClassificationClass cc = new ClassificationClass(code, new Long(pointCount));
          list.add(cc);
        }
      }
      final ClassificationClasses classificationClasses = dataSetDescription.getClassificationClasses();
      // Replaces the description's classes outright, with an empty array if no entry had a valid
      // code; the setter copies and sorts by code.
      classificationClasses.setClassificationClasses((ClassificationClass[]) list.toArray(new ClassificationClass[0]));
    }
  }

  /**
   * Nothing to shift, since this operation stores no model ids.
   */
  @Override
  public final void offsetModelIds(long offset) {
  }

  @Override
  public final DataKey[] getProperties(DataSetDescription dataSetDescription, ModelDefinition[] modelDefinitions) {
    // The root key's name equals getName(), so the written tree can be matched to this operation
    // again.
    final DataKey ccsKey = new DataKey("Classifications", "");
    final ClassificationClasses classificationClasses = dataSetDescription.getClassificationClasses();
    final ClassificationClass[] ccs = classificationClasses.getClassificationClasses();
    for (int i = 0; i < ccs.length; i++) {
      final ClassificationClass cc = ccs[i];
      final DataKey ccKey = new DataKey(ClassificationClasses.CLASSIFICATION_CLASS.getName(), "");
      // Keys are written in array order, which is sorted by code when the classes were set through
      // setClassificationClasses.
      String value = cc.getClassCode().toString();
      ccKey.addChild(new DataKey(ClassificationClass.CODE.getName(), value));
      value = cc.getPointCount().toString();
      ccKey.addChild(new DataKey(ClassificationClass.POINT_COUNT.getName(), value));
      ccsKey.addChild(ccKey);
    }
    // Returns null rather than an empty array when there are no classes to write.
    if (ccsKey.getChildCount() == 0) {
      return null;
    }
    return new DataKey[]{ccsKey};
  }
}
