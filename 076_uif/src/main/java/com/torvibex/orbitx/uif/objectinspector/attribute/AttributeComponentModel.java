/*
 * Backs the attribute inspector table in three modes held in mode. In attribute mode, rows are the
 * attribute definitions of the current set definition. Columns are three descriptor columns
 * (field, label, type) followed by one value column per attribute set of the object.
 * attributeValues is indexed [set][attribute], so getValueAt and setValueAt transpose it.
 * Statistics mode reuses that layout with the supplied data and statistics column names, while
 * classification mode delegates everything to an AttributeClassification. Each method that changes
 * the shape fires a structure change and then calls attributeComponent.showColumns so the
 * component rebuilds its columns from this model.
 */
package com.torvibex.orbitx.uif.objectinspector.attribute;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinedAttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import javax.swing.table.AbstractTableModel;

final public class AttributeComponentModel extends AbstractTableModel {

    private int mode = MODE_ATTRIBUTES;

    /**
     * Mode identifiers; they are only compared for equality, never ordered.
     */
    public static final int MODE_ATTRIBUTES = 10;
    public static final int MODE_STATISTICS = 20;
    public static final int MODE_CLASSIFICATION = 30;

    /**
     * Component given at construction, used for column rebuilding and for reaching the viewer,
     * inspector and object controller.
     */
    private AttributeComponent attributeComponent;

    AttributeComponent getAttributeComponent() {
        return attributeComponent;
    }

    private String fieldColumnName;
    private String labelColumnName;
    private String typeColumnName;
    private String valueColumnName;


    private AttributeSetDefinition attributeSetDefinition;
    /**
     * Indexed [attribute set][attribute row]; null when no sets are shown, which makes
     * getColumnCount return 0.
     */
    private Object[][] attributeValues;
    /**
     * Component passed to showAttributes; it is null until then. Selection-based methods that
     * check it return early or return null while it is unset.
     */
    private AttributeComponent attrComponent;
    private boolean editable;
    private SpatialInformationObject editedObject;
    private AttributeClassification classification;
    private ObjectDirectUse objectDirectUse;

    /**
     * Descriptor column titles are looked up once through Settings.getLanguage, with the English
     * text as the fallback.
     */
    AttributeComponentModel(AttributeComponent attributeComponent,
                            ObjectDirectUse objectDirectUse) {
        this.attributeComponent = attributeComponent;
        this.objectDirectUse = objectDirectUse;
        fieldColumnName = Settings.
            getLanguage("objectinspector.actablecolumn.field", "Field");
        labelColumnName = Settings.
            getLanguage("objectinspector.actablecolumn.userfield", "Label");
        typeColumnName = Settings.
            getLanguage("objectinspector.actablecolumn.type", "Type");
        valueColumnName = Settings.
            getLanguage("objectinspector.actablecolumn.value", "Value");
    }


    public void showAttributes(SpatialInformationObject object,
                               AttributeSetDefinition definition, AttributeSet[] attributeSet,
                               AttributeComponent attrComponent) {

        // The definition and component are stored before the empty check, so they stay current
        // even when the call ends in reset.
        AttributeComponentModel.this.attributeSetDefinition = definition;
        AttributeComponentModel.this.attrComponent = attrComponent;
        if (attributeSet.length == 0) {
            reset();
            return;
        }

        // Each set's values are read against the same definition, so every inner array follows the
        // definition's row order.
        attributeValues = new Object[attributeSet.length][];

        for (int i = 0; i < attributeSet.length; i++) {
            attributeValues[i] = attributeSet[i].getObjects(object, definition);
        }

        mode = MODE_ATTRIBUTES;
        fireTableStructureChanged();

        attributeComponent.showColumns();

    }



    /**
     * statsData takes the place of attributeValues, so it must follow the same [column][row]
     * shape, one inner array per statistic.
     */
    public void showStatistics(AttributeSetDefinition attributeSetDefinition,
                               Object[][] statsData) {

        this.attributeSetDefinition = attributeSetDefinition;
        attributeValues = statsData;
        mode = MODE_STATISTICS;
        fireTableStructureChanged();
        attributeComponent.showColumns();
    }

    /**
     * Only the classification is replaced; the attribute definition and values stay as they were,
     * for when the mode changes back.
     */
    public void showClassification(AttributeClassification attributeClassification) {
        classification = attributeClassification;
        mode = MODE_CLASSIFICATION;
        fireTableStructureChanged();
        attributeComponent.showColumns();
    }


    public AttributeSetDefinition getAttributeSetDefinition() {
        return attributeSetDefinition;
    }

    /**
     * Unlike getValueAt, the first index here selects the attribute set and the second the
     * attribute, matching the array layout.
     */
    public Object getAttribute(int row, int column) {
        return attributeValues[row][column];
    }

    void reset() {
        attributeValues = null;
        mode = MODE_ATTRIBUTES;
        fireTableStructureChanged();
        attributeComponent.showColumns();
    }

    public boolean isAttributeSetEditable() {
        return editable;
    }

    /**
     * Sets are editable only when no join definition is given.
     */
    public void setEditable(JoinDefinition joinDefinition) {
        if (joinDefinition == null)
            editable = true;
        else
            editable = false;
    }

    /**
     * Caches the inspector's currently selected object for getAttributeSet and setValueAt; when no
     * edit function group exists the previous cache is kept.
     */
    public void setEditedObject() {
        if (attrComponent != null
            && attrComponent.getExistingEditACFunctionGroup() != null)
            editedObject = attrComponent.getExistingEditACFunctionGroup()
                .getObjectViewer().getInspector()
                .getObjectController().getSelectedObject();
        else
            return;
    }

    /**
     * Reads the selection live instead of returning the cached editedObject, and requires
     * attrComponent and its edit function group to be set.
     */
    public SpatialInformationObject getEditedObject() {
        return attrComponent.getExistingEditACFunctionGroup()
            .getObjectViewer().getInspector()
            .getObjectController().getSelectedObject();
    }

    public int getAttributeSetCount() {
        if (attributeValues == null) return 0;
        return attributeValues.length;
    }

    // Creates a new attribute set with default values and adds it to the given object.
    public void addNewAttributeSet(SpatialInformationObject object)
        throws Exception {

        if (attributeSetDefinition == null) {
            throw new Exception();
        }

        Object[] values = new Object[attributeSetDefinition.size()];
        for (int i = 0; i < values.length; i++) {
            AttributeDefinition attrDef = attributeSetDefinition.get(i);
            AttributeValueList al = attrDef.getAllowedValues();
            // The first allowed value serves as the default; otherwise each numeric type code gets
            // a zero of its boxed type, code 1 gets false, and any other type an empty string.
            if (al != null && al.size() > 0) {
                values[i] = al.get(0); // Default value.
            } else {
                switch (attrDef.getType()) {
                case 2:
                    values[i] = Byte.valueOf((byte) 0);
                    break;
                case 3:
                    values[i] = Short.valueOf((short) 0);
                    break;
                case 4:
                    values[i] = Integer.valueOf(0);
                    break;
                case 5:
                    values[i] = Long.valueOf((long) 0);
                    break;
                case 6:
                    values[i] = new Float(0d);
                    break;
                case 7:
                    values[i] = Double.valueOf((double) 0);
                    break;
                case 1:
                    values[i] = Boolean.FALSE;
                    break;
                default:
                    values[i] = new String("");
                }
            }
        }

        // One more than the number of shown sets: with 2 sets shown, 3 is passed to
        // AttributeSet.create.
        int rowCount = attributeValues == null ? 1 : (attributeValues.length+1);
        object.addAttributeSet(AttributeSet.create(attributeSetDefinition, rowCount, values, true));

        fireTableStructureChanged();
        attributeComponent.showColumns();


    }
    
    /**
     * The selected value column is an ordinal among the object's sets that share the selected set
     * definition id. For example, with sets [A, B, A, A], definition A and column 1, the scan
     * skips B and removes the set at index 2. At most one set is removed.
     */
    public void deleteAttributeSet(SpatialInformationObject object)
        throws Exception {

        if (attrComponent == null || attrComponent.getSelectedAttributeColumn() == -1) {
            Message.printError("AttributeComponentModel", "Can't delete attribute set, no set selected.");
            return;
        }
        long attrSetDefId = attrComponent
            .getSelectedAttrSetDefinition().getId();
        int columnIdx = attrComponent.getSelectedAttributeColumn();
        int setIdx = 0;

        for (int i = 0; i < object.getAttributeSetCount(); i++) {
            AttributeSet attributeSet = object.getAttributeSetAt(i);
            if (attributeSet.getSetDefinitionId() == attrSetDefId) {
                if (setIdx == columnIdx) {
                    object.removeAttributeSet(i);
                    break;
                }
                setIdx++;
            }
        }
        fireTableStructureChanged();
        attributeComponent.showColumns();

    }

    /**
     * Uses the same ordinal counting as deleteAttributeSet, but over the cached editedObject, so
     * setEditedObject must have run first. Returns null when fewer matching sets exist than
     * columnIdx + 1.
     */
    public AttributeSet getAttributeSet(int columnIdx) {
        long attrSetDefId = attrComponent
            .getSelectedAttrSetDefinition().getId();
        int setIdx = 0;
        for (int i = 0; i < editedObject.getAttributeSetCount(); i++) {
            AttributeSet attributeSet = editedObject.getAttributeSetAt(i);
            if (attributeSet.getSetDefinitionId() == attrSetDefId) {
                if (setIdx == columnIdx) {
                    return attributeSet;
                }
                setIdx++;
            }
        }
        return null;
    }

    /**
     * Walks the object's sets of the current definition, with counter holding each one's ordinal
     * among them. It updates only the selected one, or all of them when copyToAll is set. For each
     * joined field, the position in attributeNames is found by column name, and the value at that
     * position is converted with AttributeTypes.getValue for the attribute of the same name.
     * Without copyToAll the method returns after the first updated set; with it, a data change is
     * fired once per updated set.
     */
    public void changeAttributeSet(
                                   SpatialInformationObject object,
                                   JoinedAttributeDefinition[] attributeDefinitions,
                                   String[] attributeNames,
                                   Object[] values, boolean copyToAll) {

        if (attrComponent == null) {
            return;
        }

        int attributeCol = attrComponent.getSelectedAttributeColumn();

        int setCount = object.getAttributeSetCount();

        int counter = 0;
        for (int setIndex=0; setIndex<setCount; setIndex++) {
            AttributeSet set = object.getAttributeSetAt(setIndex);

            if (set.getSetDefinitionId() != attributeSetDefinition.getId()) {
                continue;
            }

            // Update the selected set, or every set of this definition when copying to all

            if (counter == attributeCol || copyToAll) {
                for (int defIndex=0; defIndex<attributeDefinitions.length; defIndex++) {
                    String colName = attributeDefinitions[defIndex].getColumnName();

                    int nameIndex = 0;
                    while (nameIndex < attributeNames.length) {
                        if (colName.equals(attributeNames[nameIndex])) {
                            break;
                        }
                        nameIndex++;
                    }
                    String attrName = attributeDefinitions[defIndex].getAttributeName();
                    // Get actual value
                    int at = 0;
                    Object value = null;
                    while (at < attributeSetDefinition.size()) {
                        AttributeDefinition attrDef = attributeSetDefinition.get(at);
                        if (attrName.equals(attrDef.getName())) {
                            value = AttributeTypes.getValue(attrDef, values[nameIndex]);
                            break;
                        }
                        at++;
                    }
                    set.setObject(attributeSetDefinition, at, value);
                }
                fireTableDataChanged();
                if (!copyToAll) {
                    return;
                }
            }

            counter++;
        }

    }


    /**
     * True when any join definition has a joined field naming both this set and this attribute,
     * compared ignoring case. Fields without an attribute name are skipped, and a null set or
     * attribute definition gives false.
     */
    public static boolean isFieldAKeyForJoinDef(ModelDefinition modelDefinition, AttributeSetDefinition attrSetDef, AttributeDefinition attrDef) {

        if (attrSetDef == null) {
            return false;
        }

        if (attrDef == null) {
            return false;
        }

        for (int j = 0; j < modelDefinition.getJoinDefinitionCount(); j++) {
            JoinDefinition joinDef = modelDefinition.getJoinDefinition(j);
            JoinedAttributeDefinition[] fields = joinDef.getJoinedFields();

            String attrName = "";

            for (int f = 0; f < fields.length; f++) {
                if ((attrName = fields[f].getAttributeName()) == null) {
                    continue;
                }
                if (attrSetDef.getName().equalsIgnoreCase(fields[f].getAttributeSetName())
                    && attrName.equalsIgnoreCase(attrDef.getName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * True when a join's target set name equals this set's name ignoring case and one of its
     * joined fields has this attribute's name as column name. A join without a target set name
     * ends the scan with false, even if later joins would match.
     */
    public static boolean isFieldATargetForJoinDef(ModelDefinition modelDefinition, AttributeSetDefinition attrSetDef, AttributeDefinition attrDef) {
        String colName = attrDef.getName();
        String attrSetName = attrSetDef.getName();

        for (int j = 0; j < modelDefinition.getJoinDefinitionCount(); j++) {
            JoinDefinition jfl = modelDefinition.getJoinDefinition(j);

            String targetAttrSetDef = jfl.getTargetAttributeSetName();

            if (targetAttrSetDef == null) {
                return false;
            }

            JoinedAttributeDefinition[] fields = jfl.getJoinedFields();
            for (int f = 0; f < fields.length; f++) {
                JoinedAttributeDefinition field = fields[f];
                String fieldColumnName = field.getColumnName();
                if (targetAttrSetDef.equalsIgnoreCase(attrSetName)) {
                    // If the field is one of this model's attributes, highlight it
                    if (fieldColumnName.equalsIgnoreCase(colName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null when nothing is selected, when attrComponent is unset, or when the selected row
     * lies beyond the definition.
     */
    public String getSelectedAttributeName() {

        if (attrComponent == null) {
            return null;
        }

        int attributeRow = attrComponent.getSelectedAttributeRow();
        if (attributeRow >= 0) {
            if (attributeRow >= attributeSetDefinition.size()) {
                return null;
            } else {
                return attributeSetDefinition.get(attributeRow).getName();
            }
        }

        return null;
    }

    /**
     * Unlike getSelectedAttributeName, this also needs a selected column; an out-of-range row is
     * logged before null is returned.
     */
    public AttributeDefinition getSelectedAttribute() {

        if (attrComponent == null) {
            return null;
        }

        int attributeRow = attrComponent.getSelectedAttributeRow();
        int attributeColumn = attrComponent.getSelectedAttributeColumn();

        if (attributeRow == -1) {
            return null;
        }

        if (attributeRow >= attributeSetDefinition.size()) {
            Message.printError("AttributeComponentModel", "AttributeSetDefinition doesn't define "+attributeRow+" attributes!");
            return null;
        }


        if (attributeColumn==-1) {
            return null;
        }

        return attributeSetDefinition.get(attributeRow);
    }


    // Methods inherited from AbstractTableModel

    @Override
    public int getColumnCount() {
        if (mode == MODE_CLASSIFICATION) {
            return classification.getColumnCount();
        }
        if (attributeSetDefinition == null || attributeValues == null) { // Can happen
            return 0;
        }
        // Three descriptor columns plus one per set: two attribute sets give 5 columns.
        return 3 + attributeValues.length;
    }

    @Override
    public String getColumnName(int i) {
        if (mode == MODE_CLASSIFICATION) {
            return classification.getColumnName(i);
        }
        if (attributeSetDefinition == null) { // Can happen
            return "";
        }
        // Value columns are numbered from 1 in attribute mode: column 3 is titled valueColumnName
        // + "1". In statistics mode, column i uses statistics name i - 3.
        switch (i) {
        case 0:
            return fieldColumnName;
        case 1:
            return labelColumnName;
        case 2:
            return typeColumnName;
        default:
            i -= 3;
            if ((mode == MODE_STATISTICS))
                return AttributeComponent.getStatisticsNames()[i];
            else
                return (valueColumnName + (i+1));
        }

    }

    @Override
    public int getRowCount() {
        if (mode == MODE_CLASSIFICATION) {
            return classification.getRowCount();
        }
        if (attributeSetDefinition == null) { // Can happen
            return 0;
        }
        return attributeSetDefinition.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (mode == MODE_CLASSIFICATION) {
            return classification.getValueAt(row, col);
        }
        if (attributeSetDefinition == null) { // Can happen
            return null;
        }
        switch (col) {
        case 0:
            return attributeSetDefinition.get(row).getName();
        case 1:
            return attributeSetDefinition.get(row).getUserName();
        case 2:
            return AttributeTypes.getTypeDescription(attributeSetDefinition.get(row).getType());
        default:
            // Transposes the array: column 4, row 2 reads attributeValues[1][2].
            return attributeValues[col-3][row];
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {

        if (mode != MODE_ATTRIBUTES) {
            return false;
        }

        if (attributeSetDefinition == null) {
            return false;
        }

        if (column == 0) {
            return false;
        }

        if (column == 1) {
            return false;
        }

        if (column == 2) {
            return false;
        }

        // Only value columns in attribute mode reach this point. They are editable only when the
        // inspector options allow editing, the selected dataset's content is editable, and the
        // attribute is not computed from an expression. Any exception while querying the dataset
        // makes the cell read-only.
        boolean editingAllowed = attributeComponent.getObjectViewer()
            .getInspector().getOptions().isEditingAllowed();

        if (!editingAllowed) {
            return false;
        }

        I_DataSet dataSet =
            attributeComponent.getObjectViewer()
            .getInspector().getObjectController().getSelectedDataSet();

        try {
            if (dataSet != null && !dataSet.isContentEditable()) {
                return false;
            }
        } catch (Exception e) {
            Message.printError("AttributeComponentModel", e, "Error while checking dataset");
            return false;
        }

        AttributeDefinition attributeDefinition = attributeSetDefinition.get(row);

        if (attributeDefinition.getExpression() != null) {
            return false;
        }

        return true;
    }

    /**
     * Rows with a direct-use editor take the editor's preferred height, so the editor panel drawn
     * by the cell renderer fits. attrRow indexes the definition directly.
     */
    public int getRowHeight(int attrRow, int currentRowHeight) {
        if (objectDirectUse == null) {
            return currentRowHeight;
        }

        AttributeDefinition attrDef;

        attrDef = attributeSetDefinition.get(attrRow);

        I_ModifierSetEditor modifierEditor;

        if ((modifierEditor = objectDirectUse.getEditor(attrDef))!=null) {
            return modifierEditor.getEditorComponent().getPreferredSize().height;
        }

        return currentRowHeight;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {

        if (attrComponent == null) {
            return;
        }

        // Only value columns within the shown sets, and rows within that set's array, are
        // accepted; all others are silently ignored.
        if (!((column-3) >= 0 && (column-3) <= attributeValues.length-1))
            return;

        if (!(row >= 0 && row <= attributeValues[column-3].length-1))
            return;

        Object eValue = attributeValues[column-3][row];
        // An unchanged value is dropped before the compatibility check, so re-committing the same
        // value does nothing.
        if (eValue != null && eValue.equals(aValue)) {
            return;
        }

        AttributeDefinition attrDef = attributeSetDefinition.get(row);

        if (!attrDef.isCompatible(aValue)) {
            Message.printError("AttributeComponentModel",
                               "New attribute value '" +
                               aValue + "' (" + aValue.getClass().getName() +
                               ") is not compatible with definition " +
                               attributeSetDefinition.get(row));
            return;
        }

        fireTableCellUpdated(row, column);

        // Null values are never stored. A non-null value updates the local array first and is then
        // passed to attrComponent.changeObject with the set index, using the object cached by
        // setEditedObject.
        if (column > 2 && aValue != null) {
            attributeValues[column-3][row] = aValue;
            attrComponent.changeObject(editedObject, attributeSetDefinition,
                                       aValue, row, column-3);
            fireTableDataChanged();
            fireTableCellUpdated(row, column);

            // A join linked to the field only produces a message; the change itself is not
            // propagated to the linked table here.
            JoinDefinition fl = attrComponent.getLinkedJoinDefinition(attributeSetDefinition.get(row).getName());
            if (fl != null) {
                Message.print("AttributeComponentModel","The field has a link with another table !!!");
            }
        }


    }

    /**
     * Ends any edit in progress through the component's cell editor.
     */
    public void stopCellEditing() {
        AttributeComponentCellEditor cellEditor = attributeComponent.getCellEditor();
        cellEditor.stopCellEditing();
    }

    public int getMode() {
        return mode;
    }

    public I_DataSet getSelectedDataSet() {
        return attributeComponent.getObjectViewer()
            .getInspector().getObjectController().getSelectedDataSet();
    }

    // Gets the model definition according to the current object/dataset selection
    public ModelDefinition getSelectedModel() {
        return attributeComponent.getObjectViewer()
            .getInspector().getObjectController().getSelectedModel();
    }

}
