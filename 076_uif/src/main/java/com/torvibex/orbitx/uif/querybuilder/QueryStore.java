package com.torvibex.orbitx.uif.querybuilder;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Saves and loads the panel's conditions as data keys under a resource name.
 */
final class QueryStore {

    /**
     * Load a stored query into the query builder component.
     *
     * @param a_resourceName
     * @param a_queryBuilder
     * @param a_queryBuilderComponent
     * @throws Exception
     */
    static void load(String a_resourceName, QueryBuilder a_queryBuilder,
                QueryBuilderPanel a_queryBuilderComponent) throws Exception {
        // Create the data key.
        DataKey _ROOT_= new DataKey("_ROOT_", "");
        _ROOT_.addChildren(Resources.getDataKeys(a_resourceName));
        // Children are read by position, not name: dataset name, model id, then Condition and
        // connector keys alternating, the order save writes.
        int index= 0;
        // Read the dataset name :
        String dataSetName= _ROOT_.getChildAt(index++).getValue();
        // Read the model id :
        long modelId= Long.parseLong(_ROOT_.getChildAt(index++).getValue());
        // Clear the component.
        a_queryBuilderComponent.clearConditions();
        // Add all conditions :
        while (index < _ROOT_.getChildCount()) {
            DataKey key= _ROOT_.getChildAt(index++);
            String attributeSetName= key.getChild("AttributeSetName").getValue();
            String attributeName= key.getChild("AttributeName").getValue();
            String operator = key.getChild("Operator").getValue();
            // Inverse of the mapping in save; operators other than EQUALS and EQUALS_NOT pass
            // through unchanged.
            operator= operator.equals("EQUALS") ? "=" : operator;
            operator= operator.equals("EQUALS_NOT") ? "<>" : operator;
            // Get values :
            ArrayList list= new ArrayList();
            DataKey[] children= key.getChildren("Value");
            for (int j= 0; j < children.length; j++) {
                // Values stay strings here; the panel receives them unconverted.
                list.add(children[j].getValue());
            }
            // Print an information :
            Message.print("QueryStore", "Adding condition for '"
                    + attributeSetName + ":" + attributeName + "'");
            // Add the condition by means of the attribute and attributeSet name :
            boolean ok= a_queryBuilderComponent.addConditionByNames(
                    a_queryBuilder, attributeSetName, attributeName, operator,
                    list);
            // A condition that cannot be added is logged and its connector is skipped, and loading
            // goes on with the next condition.
            if (!ok) {
                // Print an error message :
                Message.printError("QueryStore",
                        "Condition not added : attribute not found.");
            }
            // The last condition has no connector after it, so stop before reading past the end.
            if (index >= _ROOT_.getChildCount())
                break;
            // Add an operator :
            key= _ROOT_.getChildAt(index++);
            if (!ok)
                continue;
            String value= key.getValue();
            a_queryBuilderComponent.addConnector(value);
            Message.print("QueryStore", "Added operator '" + value + "'");
        }
        // A last condition that could not be added leaves the connector before it with no
        // condition to join, so that connector is taken out again.
        List<JComboBox> connectors= a_queryBuilderComponent.getConnectorBoxes();
        if (connectors.size() > 0 && connectors.size() >= a_queryBuilderComponent.getConditionButtonSize()) {
            JComboBox box= connectors.remove(connectors.size() - 1);
            box.getParent().remove(box);
        }
    }

    /**
     * Save the query of the query builder component.
     *
     * @param a_resourceName
     * @param a_queryBuilder
     * @param a_queryBuilderComponent
     * @throws Exception
     */
    static void save(String a_resourceName, QueryBuilder a_queryBuilder,
                QueryBuilderPanel a_queryBuilderComponent) throws Exception {
        // Create the data key.
        DataKey _ROOT_= new DataKey("_ROOT_", "");
        _ROOT_.addChild(new DataKey("DataSetName", a_queryBuilder.getDataSet()
                .getDataSetName()));
        _ROOT_.addChild(new DataKey("ModelId", ""
                + a_queryBuilder.getModelDefinition().getId()));
        // Before every condition but the first, its connector is written, giving e.g. for 3
        // conditions: DataSetName, ModelId, Condition, Operator, Condition, Operator, Condition.
        for (int i= 0; i < a_queryBuilderComponent.getConditionButtons().size(); i++) {
            if (i > 0) {
                JComboBox conditionBox= a_queryBuilderComponent.getConnectorBoxes().get(i - 1);
                _ROOT_.addChild(new DataKey("Operator", "" + (String) conditionBox.getSelectedItem()));
            }
            // Get the condition button :
            ConditionButton button= a_queryBuilderComponent.getConditionButtons().get(i);
            DataKey child= _ROOT_.addChild(new DataKey("Condition", ""));
            child.addChild(new DataKey("AttributeSetName", button
                    .getAttributeSetName()));
            child.addChild(new DataKey("AttributeName", button
                    .getAttributeName()));
            String operator= button.getOperator();
            // "=" and "<>" are stored by name; load maps them back.
            operator= operator.equals("=") ? "EQUALS" : operator;
            operator= operator.equals("<>") ? "EQUALS_NOT" : operator;
            child.addChild(new DataKey("Operator", operator));
            List stringValues= button.getStringValues();
            for (int j= 0; j < stringValues.size(); j++) {
                child.addChild(new DataKey("Value", ""+ (String) stringValues.get(
                        j)));
            }
        }
        Resources.setDataKeys(a_resourceName, _ROOT_.listChildren(), "Query");
    }
}
