package com.torvibex.orbit.core.model.definition.join;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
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
import com.torvibex.tool.setting.MetaMappings;

import java.util.ArrayList;

/**
 * Definition of a join between an attribute-set of a model definition and an attribute-set in the list of target
 * attribute-sets.
 *
 */
public final class JoinDefinition implements I_DataObject {

    /**
     * The short codes and type strings of these static definitions are how the data-object layer
     * identifies each property, so changing one breaks reading and writing. The getters and
     * setters match these exact instances by identity.
     */
    private static final DataPropertyDefinition sourceTableNameProperty = new DataPropertyDefinition("SourceTableName",
            "st", "9", false);
    private static final DataPropertyDefinition targetSetIdProperty = new DataPropertyDefinition("TargetSetId",
            "ti", "5", false);
    private static final DataPropertyDefinition targetSetNameProperty = new DataPropertyDefinition("TargetSetName",
            "tn", "9", false);
    private static final DataPropertyDefinition targetSetDescriptionProperty = new DataPropertyDefinition(
            "TargetSetDescription", "td", "9", false);
    private static final DataPropertyDefinition joinedFieldProperty = new DataPropertyDefinition("JoinedField", "f",
            JoinedAttributeDefinition.class.getName(), true);

    /**
     * This order is the property order exposed by getPropertyDefinitions; the joined fields come
     * last.
     */
    private static final DataPropertyDefinition[] properties = new DataPropertyDefinition[]{
        sourceTableNameProperty, targetSetIdProperty, targetSetNameProperty, targetSetDescriptionProperty,
        joinedFieldProperty
    };

    //Name of the table source table in the database
    private String sourceTableName;

    //Id of the join target (Attribute-set or workflow)
    private long targetAttributeSetId;

    //Name of the join target (Attribute-set or workflow)
    private String targetAttributeSetName;

    //Description of the join target (Attribute-set or workflow)
    private String targetAttributeSetDescription;

    //Fields joined to the model attribte set
    private JoinedAttributeDefinition[] joinedFields;

    /**
     * Constructor.
     *
     * @param sourceTableName Name of the table containing the joined fields in the data-source
     * @param targetAttributeSetId Id of the join target (Attribute-set or wokflow)
     * @param targetAttributeSetName Name of the join target (Attribute-set or workflow)
     * @param targetAttributeSetDescription Description of the join target (Attribute-set or workflow)
     * @param joinedFields Fields joined to the attributes of the join target
     */
    public JoinDefinition(String sourceTableName, long targetAttributeSetId, String targetAttributeSetName,
            String targetAttributeSetDescription, JoinedAttributeDefinition[] joinedFields) {
        if (sourceTableName == null) {
            throw new IllegalArgumentException("JoinDefinition : Source table name is null");
        }
        if (targetAttributeSetName == null) {
            throw new IllegalArgumentException("JoinDefinition : Attribute set name is null");
        }
        if (targetAttributeSetDescription == null) {
            throw new IllegalArgumentException("JoinDefinition : Attribute set description is null");
        }
        this.sourceTableName = sourceTableName;
        this.targetAttributeSetId = targetAttributeSetId;
        this.targetAttributeSetName = targetAttributeSetName;
        this.targetAttributeSetDescription = targetAttributeSetDescription;
        this.joinedFields = joinedFields;
    }

    /**
     * Data-object constructor
     *
     * @param dataObjectInitializer Initialization parameter
     * @return New join-definition
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer) {
        // The empty placeholders only pass the constructor's null checks; the initializer then
        // overwrites whichever properties it holds. Values set this way bypass those checks, and
        // joinedFields stays null unless the initializer sets "JoinedField".
        JoinDefinition attributeDefinition = new JoinDefinition("", 0, "", "", null);
        // The initializer's return value is ignored here, so the populated instance is always this
        // one.
        dataObjectInitializer.setPropertyValues(attributeDefinition);
        // Only the description gets a default when the initializer leaves it null; the other
        // strings keep whatever value was set, including null.
        if (attributeDefinition.targetAttributeSetDescription == null) {
            attributeDefinition.targetAttributeSetDescription = "";
        }
        return attributeDefinition;
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition,
            I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        // Matching is by reference, so a DataPropertyDefinition that is not one of the static
        // instances, even with the same name, ends in PropertyNotFoundException.
        if (propertyDefinition == sourceTableNameProperty) {
            propertyValueSetter.setString(sourceTableName);
        } else if (propertyDefinition == targetSetIdProperty) {
            propertyValueSetter.setLong(targetAttributeSetId);
        } else if (propertyDefinition == targetSetNameProperty) {
            propertyValueSetter.setString(targetAttributeSetName);
        } else if (propertyDefinition == targetSetDescriptionProperty) {
            propertyValueSetter.setString(targetAttributeSetDescription);
        } else if (propertyDefinition == joinedFieldProperty) {
            propertyValueSetter.setObjects(joinedFields);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == sourceTableNameProperty) {
            sourceTableName = propertyValueGetter.getString();
        } else if (propertyDefinition == targetSetIdProperty) {
            targetAttributeSetId = propertyValueGetter.getLong();
        } else if (propertyDefinition == targetSetNameProperty) {
            targetAttributeSetName = propertyValueGetter.getString();
        } else if (propertyDefinition == targetSetDescriptionProperty) {
            targetAttributeSetDescription = propertyValueGetter.getString();
        } else if (propertyDefinition == joinedFieldProperty) {
            // The getter yields a generic object array, which is converted to a typed array so the
            // typed accessors and the cast below work.
            joinedFields = Types.getTypedArray(propertyValueGetter.getObjects(),
                    new JoinedAttributeDefinition[0]);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Returns the name of the source table.
     *
     * @return Returns the source table name
     */
    public final String getSourceTableName() {
        return sourceTableName;
    }

    /**
     * Returns the id of the join target (Attribute-set of workflow).
     *
     * @return Returns the id of the join target
     */
    public final long getTargetAttributeSetId() {
        return targetAttributeSetId;
    }

    /**
     * Returns the name of the join target (Attribute-set of workflow).
     *
     * @return Returns the name of the join target
     */
    public final String getTargetAttributeSetName() {
        return targetAttributeSetName;
    }

    /**
     * Returns the description of the join target (Attribute-set of workflow).
     *
     * @return Returns the description of the join target
     */
    public final String getTargetAttributeSetDescription() {
        return targetAttributeSetDescription;
    }

    /**
     * Returns the name of the parent attribute-set.
     *
     * @return the name of the attribute-set that the join is joined to
     */
    public final String getSourceAttributeSetName() {
        // At least one joined field is required; an empty join has no source attribute-set.
        if (joinedFields.length == 0) {
            throw new RuntimeException("JoinDefinition : There a no joined fields to get the source attributeset name");
        }
        String sourceAttributeSetName = joinedFields[0].getAttributeSetName();

        // Every field must belong to the same attribute-set, ignoring case, and the spelling of
        // the first field is returned. For example, "Parcels" and "PARCELS" return "Parcels",
        // while "Parcels" and "Roads" throw.
        for (int v = 1; v < joinedFields.length; v++) {
            if (!Strings.equalsIgnoreCase(joinedFields[v].getAttributeSetName(), sourceAttributeSetName)) {
                throw new RuntimeException("JoinDefinition : Ambiguous source attribute-set names '"
                        + sourceAttributeSetName + "' and '" + joinedFields[v].getAttributeSetName()
                        + "' in attribute join");
            }
        }
        return sourceAttributeSetName;
    }

    /**
     * Returns the number of fields joined.
     *
     * @return Returns the count
     */
    public final int getJoinedFieldCount() {
        return joinedFields.length;
    }

    /**
     * Returns a joined field.
     *
     * @param index index of the field
     * @return Returns the joined-attribute
     */
    public final JoinedAttributeDefinition getJoinedField(int index) {
        return joinedFields[index];
    }

    /**
     * Returns the list of joined fields.
     *
     * @return Returns the list of fields
     */
    public final JoinedAttributeDefinition[] getJoinedFields() {
        // This is the internal array rather than a copy, so writing into it changes this
        // definition.
        return joinedFields;
    }

    /**
     * Returns true if other join is the same.
     *
     * @param compared Other join to compare
     * @return Returns true if same
     */
    public final boolean same(JoinDefinition compared) {
        if (compared == this) {
            return true;
        }
        // Names and the description compare case-insensitively, but the id must match exactly.
        if (!Strings.equalsIgnoreCase(compared.sourceTableName, sourceTableName)) {
            return false;
        }
        if (compared.targetAttributeSetId != targetAttributeSetId) {
            return false;
        }
        if (!Strings.equalsIgnoreCase(compared.targetAttributeSetName, targetAttributeSetName)) {
            return false;
        }
        if (!Strings.equalsIgnoreCase(compared.targetAttributeSetDescription, targetAttributeSetDescription)) {
            return false;
        }
        if (compared.joinedFields.length != joinedFields.length) {
            return false;
        }
        // Fields are compared by position, so the same fields in a different order do not count as
        // the same join.
        for (int v = 0; v < joinedFields.length; v++) {
            if (!compared.joinedFields[v].same(joinedFields[v])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a copy of this join-definition.
     *
     * @return Returns the copy
     */
    public final JoinDefinition copy() {
        // The joined fields are copied one by one, so changing the copy's fields leaves this
        // definition untouched. The strings are shared because they are immutable. This requires
        // joinedFields to be set.
        JoinedAttributeDefinition[] newJoinedFields = new JoinedAttributeDefinition[joinedFields.length];
        for (int v = 0; v < newJoinedFields.length; v++) {
            newJoinedFields[v] = joinedFields[v].copy();
        }
        return new JoinDefinition(sourceTableName, targetAttributeSetId, targetAttributeSetName,
                targetAttributeSetDescription, newJoinedFields);
    }

    //----------------------------------------------------------------------------
    /**
     * Returns true if the attribute-set is a target of one or several joins in the model-definition.
     *
     * @param modelDefinition Model-definition to check
     * @param attributeSetName Name of the attribute-set
     * @return Returns true if the attribute-set is the join target of one or several join definitions
     */
    public static boolean isJoined(ModelDefinition modelDefinition, String attributeSetName) {
        JoinDefinition[] joinDefinition = modelDefinition.listJoinDefinitions();
        for (int j = 0; j < joinDefinition.length; j++) {
            // Target names match case-insensitively; the first match ends the scan.
            if (Strings.equalsIgnoreCase(joinDefinition[j].getTargetAttributeSetName(), attributeSetName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the join is a root join in the model-definition. A root join is defined by a field refering to
     * a table-field (not to an attribute-set that is the target of another join).
     *
     * @param modeldefinition model-definition
     * @param attributeJoin Join to check
     * @return Returns true if the join is a root join
     */
    public static boolean isRootJoin(ModelDefinition modeldefinition, JoinDefinition attributeJoin) {

        //Check that none of the joined fields refers to an attribute-set that is the target of a join
        JoinedAttributeDefinition[] joinedFields = attributeJoin.getJoinedFields();
        // A join is a root only if none of its fields reads from an attribute-set that some join
        // targets. A join with no fields is therefore always a root.
        for (int v = 0; v < joinedFields.length; v++) {
            if (isJoined(modeldefinition, joinedFields[v].getAttributeSetName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the list of root joins of the model-definition.
     *
     * @param modeldefinition Model-definition to check
     * @return Returns the array of root join definitions
     */
    public static JoinDefinition[] getRootJoins(ModelDefinition modeldefinition) {
        ArrayList<JoinDefinition> list = new ArrayList<JoinDefinition>();
        JoinDefinition[] joinDefinitions = modeldefinition.listJoinDefinitions();
        // Roots keep the order returned by listJoinDefinitions.
        for (int j = 0; j < joinDefinitions.length; j++) {
            JoinDefinition joinDefinition = joinDefinitions[j];
            if (isRootJoin(modeldefinition, joinDefinition)) {
                list.add(joinDefinition);
            }
        }
        return list.toArray(new JoinDefinition[0]);
    }

    /**
     * Returns true if the join "dependent" is dependent from the join "join".
     *
     * @param dependent Join to check
     * @param join Parent join to check
     * @return Returns true if dependent
     */
    private static boolean isDependentJoin(JoinDefinition dependent, JoinDefinition join) {
        JoinedAttributeDefinition[] joinedFields = dependent.getJoinedFields();
        for (int v = 0; v < joinedFields.length; v++) {
            JoinedAttributeDefinition joinedField = joinedFields[v];
            // One field reading from the parent's target is enough to make the join dependent.
            if (Strings.equalsIgnoreCase(joinedField.getAttributeSetName(), join.getTargetAttributeSetName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list of joins that are dependent from the join passed in parameter.
     *
     * @param modeldefinition Model-definition to check
     * @param join Join to analyze
     * @return Returns the array of dependent joins
     */
    public static JoinDefinition[] getDependentJoins(ModelDefinition modeldefinition, JoinDefinition join) {
        ArrayList<JoinDefinition> list = new ArrayList<JoinDefinition>();
        JoinDefinition[] joinDefinitions = modeldefinition.listJoinDefinitions();
        for (int j = 0; j < joinDefinitions.length; j++) {
            JoinDefinition dependentJoinDefinition = joinDefinitions[j];
            if (isDependentJoin(dependentJoinDefinition, join)) {
                list.add(dependentJoinDefinition);
            }
        }
        return list.toArray(new JoinDefinition[0]);
    }

    /**
     * Add the dependent joins of the join "join" to the definitions array.
     *
     * @param modeldefinition Model-definition to analyze
     * @param join Join to check
     * @param definitions Join definition array
     */
    private static void addAllDependentJoins(ModelDefinition modeldefinition, JoinDefinition join,
            ArrayList<JoinDefinition> definitions) {
        JoinDefinition[] dependentJoins = getDependentJoins(modeldefinition, join);
        for (int d = 0; d < dependentJoins.length; d++) {
            JoinDefinition dependentJoin = dependentJoins[d];
            // contains compares by equals, which this class does not override, so this blocks the
            // same instance from being added twice when it is reached through several parents.
            if (!definitions.contains(dependentJoin)) {
                definitions.add(dependentJoin);
            }
            // The recursion runs even when the join was already in the list, so shared sub-trees
            // are walked again without being added again.
            addAllDependentJoins(modeldefinition, dependentJoin, definitions);
        }
    }

    /**
     * Returns the list of all dependent join (recursive) of the join.
     *
     * @param modeldefinition Model-definition to analyze
     * @param join Join to check
     * @return Returns the list of dependent joins
     */
    public static JoinDefinition[] getAllDependentJoins(ModelDefinition modeldefinition, JoinDefinition join) {
        ArrayList<JoinDefinition> list = new ArrayList<JoinDefinition>();
        addAllDependentJoins(modeldefinition, join, list);
        return list.toArray(new JoinDefinition[0]);
    }

    /**
     * Returns the list of all the join of the model-definition ordered in a way that each join is at the left of
     * its dependent joins.
     *
     * @param modeldefinition Model-definition to analyze
     * @return Returns the list of ordered join-definition
     */
    public static JoinDefinition[] getSequencedJoins(ModelDefinition modeldefinition) {
        ArrayList<JoinDefinition> list = new ArrayList<JoinDefinition>();
        // Roots are added without a duplicate check. A root cannot also be a dependent, because
        // none of its fields reads from a join target, so no root appears twice.
        JoinDefinition[] rootJoins = getRootJoins(modeldefinition);
        for (int r = 0; r < rootJoins.length; r++) {
            JoinDefinition rootJoin = rootJoins[r];
            list.add(rootJoin);
            // Only joins reachable from a root are returned. A join whose chain of parents never
            // reaches a root is left out.
            addAllDependentJoins(modeldefinition, rootJoin, list);
        }
        return list.toArray(new JoinDefinition[0]);
    }

    /**
     * Returns a copy of this join-definition where the source table name
     * has been processed by the meta-mappings.
     *
     * @param metaMappings Meta-mappings to apply
     * @return Returns the copied join with replaced MetaMappings
     */
    public final JoinDefinition replaceMetaMappings(MetaMappings metaMappings) {
        // The copy is modified so that this definition keeps its unmapped table name; only the
        // source table name is mapped.
        JoinDefinition copy = this.copy();
        // Writing the field directly bypasses the constructor's null check on the mapped result.
        copy.sourceTableName = metaMappings.process(sourceTableName);
        return copy;
    }
}
