package com.torvibex.orbit.core.render.modifier;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.render.modifier.query.QColumn;
import com.torvibex.orbit.core.render.modifier.query.QFunction;
import com.torvibex.orbit.core.render.modifier.query.QTable;
import com.torvibex.orbit.core.render.modifier.query.TableFactory;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Query over one or more comma-separated attribute sets of a model, evaluated for one object; its
 * four fields are also exposed as data-object properties.
 */
public final class AttributeQuery implements I_DataObject {

  public final static String ATTRIBUTE_SEQUENCE = "attributesequence";
  public final static String ATTRIBUTE_SEQUENCE_SETNAME = "attributesequence_setname";

  /**
   * The get/setPropertyValue methods match these definitions by identity (==), so callers must
   * pass these same static instances.
   */
  private static final DataPropertyDefinition setNameDefinition = new DataPropertyDefinition("SetName", "s",
      "9", false);
  private static final DataPropertyDefinition rowFilterDefinition = new DataPropertyDefinition("RowFilter", "rf",
      "9", false);
  private static final DataPropertyDefinition tableOperationDefinition = new DataPropertyDefinition("TableOperation",
      "to", "9", false);
  private static final DataPropertyDefinition selectionDefinition = new DataPropertyDefinition("Selection", "a",
      AttributeSelection.class.getName(), true);
  private static final DataPropertyDefinition[] propertyDefinitions = { setNameDefinition, rowFilterDefinition,
      tableOperationDefinition, selectionDefinition };

  /** Attribute set name (as comma separated list). */
  private String attributeSetName;
  /** Row filter expression (if null, no filter is applied). */
  private String rowFilter;
  /** The table operation(s) applied to the result table (if null, no operations). */
  private String tableOperation;
  /** The list of selected attributes. */
  private ArrayList<AttributeSelection> selections;

  /**
   * Creates a new attribute query.
   */
  public AttributeQuery(String attributeSetName) {
    // The set name may be null here, as newDataObject passes; the query methods then return empty,
    // null or do nothing instead of resolving sets.
    this.attributeSetName = attributeSetName;
    this.rowFilter = null;
    this.tableOperation = null;

    selections = new ArrayList<AttributeSelection>();
  }

  /**
   * Create a new AttributeQuery with one selected attribute.
   * 
   * @param selection
   *          Attribute name or function string.
   */
  public static AttributeQuery create(String attributeSetName, String selection) {
    AttributeQuery q = new AttributeQuery(attributeSetName);
    q.addSelection(new AttributeSelection(selection));
    return q;
  }

  /**
   * Create a new AttributeQuery for the data property editor.
   */
  public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
    // Starts with a null set name; the initializer is expected to supply all property values.
    return initializer.setPropertyValues(new AttributeQuery(null));
  }

  // I_DataObject
  /*------------------------------------------------------------------------------------------------*/
  /**
   * Returns the available property definitions.
   */
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
  }

  /**
   * Sets values in given I_PropertyValueSetter for the property with given definition.
   * 
   * @param propertyDefinition
   *          Property definition.
   * @param valueSetter
   *          Value setter.
   */
  public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter valueSetter)
      throws PropertyNotFoundException {
    // Identity comparison: an equal but distinct definition falls through to
    // PropertyNotFoundException.
    if (propertyDefinition == setNameDefinition) {
      valueSetter.setString(attributeSetName);
    } else if (propertyDefinition == rowFilterDefinition) {
      valueSetter.setString(rowFilter);
    } else if (propertyDefinition == tableOperationDefinition) {
      valueSetter.setString(tableOperation);
    } else if (propertyDefinition == selectionDefinition) {
      valueSetter.setObjects(selections.toArray());
    } else {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }

  /**
   * Sets property value with given definition from given I_PropertyValueGetter.
   * 
   * @param propertyDefinition
   *          Property definition.
   * @param valueGetter
   *          Value getter.
   */
  public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter valueGetter)
      throws PropertyNotFoundException, InvalidPropertyValueException {
    if (propertyDefinition == setNameDefinition) {
      attributeSetName = valueGetter.getString();
    } else if (propertyDefinition == rowFilterDefinition) {
      rowFilter = valueGetter.getString();
    } else if (propertyDefinition == tableOperationDefinition) {
      tableOperation = valueGetter.getString();
    } else if (propertyDefinition == selectionDefinition) {
      // Replaces the whole selection list rather than merging into it.
      selections = Types.getTypedList(valueGetter.getObjects(), new AttributeSelection[0]);
    } else {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }

  // Properties
  /*------------------------------------------------------------------------------------------------*/
  public final String getAttributeSetName() {
    return attributeSetName;
  }

  public final void setAttributeSetName(String s) {
    attributeSetName = s;
  }

  public final String getRowFilter() {
    return rowFilter;
  }

  public final void setRowFilter(String s) {
    rowFilter = s;
  }

  public final String getTableOperation() {
    return tableOperation;
  }

  public final void setTableOperation(String s) {
    tableOperation = s;
  }

  public final int getSelectionCount() {
    return selections.size();
  }

  public final AttributeSelection getSelection(int aIndex) {
    return selections.get(aIndex);
  }

  public final AttributeSelection[] listSelections() {
    return selections.toArray(new AttributeSelection[0]);
  }

  public final void addSelection(AttributeSelection s) {
    selections.add(s);
  }

  public final void removeSelection(AttributeSelection s) {
    selections.remove(s);
  }

  public final void clearSelections() {
    selections.clear();
  }

  // Methods
  /*------------------------------------------------------------------------------------------------*/
  /**
   * Returns the model attribute set definition for this query.
   */
  public final AttributeSetDefinition getAttributeSetDefinition(ModelDefinition modelDefinition) {
    // Only the first listed set is resolved, e.g. "base,extra" gives the definition of "base"; a
    // missing set throws instead of returning null.
    String[] compositeSetNames = Strings.split(attributeSetName, ",");
    AttributeSetDefinition setDefinition = modelDefinition.findAttributeSet(compositeSetNames[0]);
    if (setDefinition == null) {
      throw new RuntimeException("AttributeQuery : Attribute set '" + compositeSetNames[0]
          + "' not found in model definition " + modelDefinition);
    }
    return setDefinition;
  }

  /**
   * Returns the attribute set definition containing the given attribute.
   */
  private AttributeSetDefinition findAttributeSetContaining(ModelDefinition modelDefinition, String attributeName) {
    AttributeSetDefinition setDefinition;
    // Sets are searched in listed order, so when two sets hold the same attribute name the earlier
    // set wins.
    String[] compositeSetNames = Strings.split(attributeSetName, ",");
    for (String aCompositeSetNames : compositeSetNames) {
      if ((setDefinition = modelDefinition.findAttributeSet(aCompositeSetNames)) != null) {
        if (setDefinition.find(attributeName) != null) {
          return setDefinition;
        }
      }
    }
    return null;
  }

  /**
   * Lists AttributeDefinition for this query (null if the query contains an invalid attribute name like "&data0.*").
   */
  public final AttributeDefinition[] getAttributeDefinitions(ModelDefinition model) {
    // All or nothing: one selection that cannot be resolved makes the whole result null, not a
    // partial array.
    if (attributeSetName == null) {
      return new AttributeDefinition[0];
    }
    AttributeDefinition[] tmp = new AttributeDefinition[selections.size()];
    for (int i = 0; i < tmp.length; i++) {
      // Each selection name is parsed as a function; only its first column name decides the
      // attribute definition.
      QFunction function = QFunction.fromString(getSelection(i).getName());
      String name = function.getFirstColumnName();
      if (name == null) {
        return null;
      }
      AttributeSetDefinition setDefinition;
      if ((setDefinition = findAttributeSetContaining(model, name)) == null) {
        return null;
      }
      AttributeDefinition attDefinition;
      if ((attDefinition = setDefinition.find(name)) == null) {
        return null;
      }
      tmp[i] = attDefinition;
    }
    return tmp;
  }

  /**
   * Adds used attribute names of the selections to the given list.
   */
  public final void addUsedAttributes(AttributeNameList nameList) {
    if (attributeSetName == null) {
      return;
    }
    for (int i = 0; i < getSelectionCount(); i++) {
      QFunction function = QFunction.fromString(getSelection(i).getName());
      // Passes the full comma-separated set name string, unlike addUsedModelAttributes, which
      // passes the name of the single set that was resolved.
      function.addUsedAttributes(attributeSetName, nameList);
    }
  }

  /**
   * Adds used model attribute names to the given list.
   * 
   * @param modelDefinition
   *          Model definition.
   * @param nameList
   *          Attribute list for model attributes.
   */
  public final void addUsedModelAttributes(ModelDefinition modelDefinition, AttributeNameList nameList) {
    if (attributeSetName == null) {
      return;
    }
    for (int i = 0; i < getSelectionCount(); i++) {
      QFunction function = QFunction.fromString(getSelection(i).getName());
      String name = function.getFirstColumnName();
      if (name != null) {
        AttributeSetDefinition setDefinition;
        if ((setDefinition = findAttributeSetContaining(modelDefinition, name)) != null) {
          // The set found for the first column is used for every attribute the function uses.
          function.addUsedAttributes(setDefinition.getName(), nameList);
        }
      }
    }
  }

  /**
   * Performs the full query for given model and object.
   * 
   * @param dataSet
   *          DataSet source.
   * @param modelDefinition
   *          Model definition for the model ID.
   * @param object
   *          Object the attributes are queried for.
   * @return Attribute table, null if the query cannot be run.
   */
  public final QTable runQuery(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject object) throws Exception {
    // Missing inputs are reported as a warning and a null result, not as an exception.
    if (modelDefinition == null) {
      Message.printWarning("AttributeQuery", "No model definition for attribute query");
      return null;
    }
    if (object == null) {
      Message.printWarning("AttributeQuery", "No object for attribute query");
      return null;
    }
    if (attributeSetName == null) {
      Message.printWarning("AttributeQuery", "No attributeSetName for attribute query");
      return null;
    }

    // Get attribute set names
    String[] compositeSetNames = Strings.split(attributeSetName, ",");

    // Parse functions
    int selectionCount = getSelectionCount();
    // Selections are parsed once and reused for every set in the loop below.
    QFunction[] selectionFunctions = new QFunction[selectionCount];
    for (int j = 0; j < selectionCount; j++) {
      selectionFunctions[j] = QFunction.fromString(getSelection(j).getName());
    }

    // Build table list
    QTable[] tables = new QTable[compositeSetNames.length];
    for (int i = 0; i < tables.length; i++) {

      // Find attribute set definition
      AttributeSetDefinition setDefinition;
      // One unknown set aborts the whole query; no partial join is built.
      if ((setDefinition = modelDefinition.findAttributeSet(compositeSetNames[i])) == null) {
        Message.printWarning("AttributeQuery", "Attribute set '" + compositeSetNames[i] + "' not found in model "
                + modelDefinition.getId());
        return null;
      }

      // Collect used attributes for this set
      AttributeNameList nameList = new AttributeNameList();
      QFunction[] f = selectionFunctions;
      for (int j = 0; j < selectionCount; j++) {
        QFunction function = f[j];
        // A fresh name list per set, so each table reads only the attributes the selections use
        // from that set.
        function.addUsedAttributes(setDefinition.getName(), nameList);
      }

      // Get attribute values for this set
      tables[i] = TableFactory.createAttributeTable(dataSet, modelDefinition, setDefinition, nameList, object);
    }

    // Join tables
    QTable t = TableFactory.joinTables("AttributeQuery", tables);
    // Filtering runs after the join, so the filter can refer to columns from any of the sets.
    QFunction rowFilterFunction = QFunction.fromString(rowFilter);
    t = TableFactory.filterRows(t, rowFilterFunction);

    // Select columns and apply functions.
    QColumn[] cols = new QColumn[selectionCount];
    // Output columns keep selection order; the definition comes from the joined column of the same
    // name, or stays null when no such column exists.
    for (int i = 0; i < selectionCount; i++) {
      String columnName = getSelection(i).getName();
      AttributeDefinition definition = null;
      QColumn col;
      if ((col = t.findColumn(columnName)) != null) {
        definition = col.getAttribute();
      }
      cols[i] = new QColumn(columnName, null, definition);
    }
    t = TableFactory.filterColumns(t, "AttributeQuery", cols, selectionFunctions);

    // At this point, only functions which need the complete table
    // are not totally processed in the QColumn.
    if (tableOperation != null) {
      // Operations run left to right, each on the previous result: "a,b" gives
      // processTable(processTable(t, "a"), "b").
      String[] ops = Strings.split(tableOperation, ",");
      for (int i = 0; i < ops.length; i++) {
        t = TableFactory.processTable(t, ops[i]);
      }
    }
    return t;
  }

  /**
   * Performs query for given model and object.
   * 
   * @param dataSet
   *          DataSet source.
   * @param modelDefinition
   *          Model definition for the model ID.
   * @param object
   *          Object the attributes are queried for.
   * @return Returns query result (empty if the query cannot be run).
   */
  public final Object[][] getAttributes(DataSet dataSet, ModelDefinition modelDefinition,
      SpatialInformationObject object) throws Exception {
    QTable t;
    // A null query result becomes a zero-length array rather than null.
    int rowCount = (t = runQuery(dataSet, modelDefinition, object)) == null ? 0 : t.getRowCount();
    Object[][] attributes = new Object[rowCount][];
    for (int row = 0; row < rowCount; row++) {
      attributes[row] = t.getRow(row).getValues();
    }
    return attributes;
  }

  /**
   * Creates a copy of this query.
   * 
   * @return A copy of this query.
   */
  public final AttributeQuery copy() {
    AttributeQuery copy = new AttributeQuery(attributeSetName);
    copy.attributeSetName = attributeSetName;
    copy.rowFilter = rowFilter;
    copy.tableOperation = tableOperation;
    // Selections are copied one by one, so editing the copy's selections leaves this query
    // unchanged.
    copy.selections = new ArrayList<AttributeSelection>(selections.size());
    for (int i = 0; i < selections.size(); i++) {
      AttributeSelection att = selections.get(i);
      copy.selections.add(att.copy());
    }
    return copy;
  }

  /**
   * Return parameter description.
   */
  @Override
  public final String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("[AttributeQuery:");
    buf.append("attributesetname='").append(attributeSetName);
    buf.append("',selections=(");
    int nFound = getSelectionCount();
    for (int i = 0; i < nFound; i++) {
      if (i > 0) {
        buf.append(',');
      }
      buf.append(getSelection(i).getName());
    }
    buf.append(")]");
    return buf.toString();
  }
}
