/*
 * Holds a data set's classification classes as an array, exposed through the data-object interface
 * under the single property CLASSIFICATION_CLASS. setClassificationClasses copies the given array
 * and sorts it by code. The property setter stores whatever Types.getTypedArray returns and does
 * not sort. copy goes through setClassificationClasses, so the copy owns its own sorted array but
 * shares the ClassificationClass element objects.
 */
package com.torvibex.orbit.system.dataset.descriptor.classification;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.Arrays;

public final class ClassificationClasses implements I_DataObject {

  /**
   * The element type is declared by ClassificationClass's fully qualified class name.
   */
  public static final DataPropertyDefinition CLASSIFICATION_CLASS = new DataPropertyDefinition("ClassificationClass", "cc", ClassificationClass.class.getName(), true);
  private static final DataPropertyDefinition[] properties = new DataPropertyDefinition[] {
    CLASSIFICATION_CLASS,
  };

  public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
    return initializer.setPropertyValues(new ClassificationClasses());
  }
  private ClassificationClass[] classificationClasses;

  public ClassificationClasses() {
    // Starts with an empty array, so a freshly built object reports length 0 in getters and
    // toString.
    classificationClasses = new ClassificationClass[0];
  }

  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, properties, null, null);
  }

  public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
    if (property == CLASSIFICATION_CLASS) {
      // Hands out the internal array itself, not a copy.
      valueSetter.setObjects(classificationClasses);
    } else {
      throw new PropertyNotFoundException(property);
    }
  }

  public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
    if (property == CLASSIFICATION_CLASS) {
      final Object[] ccs = valueGetter.getObjects();
      // Unlike setClassificationClasses, this path keeps the order the getter supplies and does
      // not sort.
      classificationClasses = Types.getTypedArray(ccs, new ClassificationClass[0]);
    } else {
      throw new PropertyNotFoundException(property);
    }
  }

  public final ClassificationClass[] getClassificationClasses() {
    // Returns the internal array, so changes a caller makes to its elements or slots affect this
    // object.
    return classificationClasses;
  }

  public final void setClassificationClasses(ClassificationClass[] ccs) {
    // A null input becomes an empty array, so later reads of length do not fail.
    if (ccs == null) {
      classificationClasses = new ClassificationClass[0];
    } else {
      // Copies into a new array so that sorting does not reorder the caller's array; the caller's
      // [5, 2, 9] stays as is while this object holds [2, 5, 9].
      classificationClasses = new ClassificationClass[ccs.length];
      final int count = classificationClasses.length;
      for (int i = 0; i < count; i++) {
        classificationClasses[i] = ccs[i];
      }
      // Arrays.sort on objects is stable, so classes with equal codes keep their input order.
      Arrays.sort(classificationClasses, new ClassificationClassComparator());
    }
  }

  public final ClassificationClasses copy() {
    final ClassificationClasses cloned = new ClassificationClasses();
    cloned.setClassificationClasses(classificationClasses);
    return cloned;
  }

  @Override
  public final String toString() {
    // Reports only the number of classes, not their codes.
    return "[ClassificationClasses=" + classificationClasses.length + "]";
  }
}
