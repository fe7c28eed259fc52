/*
 * Holds one classification class as an integer code and a point count, reachable both through
 * typed getters and setters and through the generic data-object property interface. The two static
 * definitions CODE and POINT_COUNT are the only properties, and both getPropertyValue and
 * setPropertyValue dispatch on them. Values cross that interface as strings, via Strings.toString
 * on the way out and Integer/Long.valueOf on the way in. newDataObject builds a zeroed instance
 * and hands it to the initializer to fill.
 */
package com.torvibex.orbit.system.dataset.descriptor.classification;

import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ClassificationClass implements I_DataObject {

  public static final DataPropertyDefinition CODE = new DataPropertyDefinition("Code", "cd", "9", false);
  public static final DataPropertyDefinition POINT_COUNT = new DataPropertyDefinition("PointCount", "pc", "9", false);
  /**
   * The order in this array is the order getPropertyDefinitions publishes.
   */
  private static final DataPropertyDefinition[] properties = new DataPropertyDefinition[] {
    CODE,
    POINT_COUNT,
  };

  public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
    // Starts from code 0 and count 0L so both fields are non-null before the initializer writes
    // them; the initializer's return value is passed through.
    return initializer.setPropertyValues(new ClassificationClass(0, 0L));
  }
  private Integer classCode;
  private Long pointCount;

  public ClassificationClass(Integer classCode, Long pointCount) {
    this.classCode = classCode;
    this.pointCount = pointCount;
  }

  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, properties, null, null);
  }

  public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
    // Definitions are compared by reference, so only these exact static instances match; any other
    // definition object, even with the same name, ends in PropertyNotFoundException.
    if (property == CODE) {
      valueSetter.setString(Strings.toString(classCode));
    } else if (property == POINT_COUNT) {
      valueSetter.setString(Strings.toString(pointCount));
    } else {
      throw new PropertyNotFoundException(property);
    }
  }

  public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
    if (property == CODE) {
      // Integer.valueOf parses the text, so "7" sets code 7, while text that is not an integer
      // raises NumberFormatException.
      classCode = Integer.valueOf(valueGetter.getString());
    } else if (property == POINT_COUNT) {
      // Parsed as a Long, so counts beyond the int range are accepted.
      pointCount = Long.valueOf(valueGetter.getString());
    } else {
      throw new PropertyNotFoundException(property);
    }
  }

  public final Integer getClassCode() {
    return classCode;
  }

  public final void setClassCode(Integer classCode) {
    this.classCode = classCode;
  }

  public final Long getPointCount() {
    return pointCount;
  }

  public final void setPointCount(Long pointCount) {
    this.pointCount = pointCount;
  }
}
