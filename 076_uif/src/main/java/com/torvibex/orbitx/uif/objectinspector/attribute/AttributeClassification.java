package com.torvibex.orbitx.uif.objectinspector.attribute;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * This table model displays different attribute values found
 * on all objects for a specified attribute, and the number
 * of occurrences of each attribute value.
 */

public class AttributeClassification extends AbstractTableModel {

    /** Mapping between attribute values and their apparition occurence */
    private HashMap<Object, Integer> valueCounts = new HashMap<Object, Integer>();

    /** Order value/occurence list */
    private List<Map.Entry<Object, Integer>> sortedEntries;

    /** Column names */
    private String[] columnNames;

    /**
     * Create the attribute classification model.
     * @param module The module
     * @param model The model
     * @param attributeSet Attribute set
     * @param attribute Looked for attribute
     * @param objects Objects to consider
     */
    public AttributeClassification(DataSet module, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute, SpatialInformationObject[] objects ) {
    	// With null objects no columns or rows are set up. getColumnCount and getRowCount then
    	// return 0 and getValueAt returns null.
    	if ( objects==null )
    		return;
    	
        // Create column names
        columnNames = new String[] { Settings.getLanguage("objectinspector.classification.column.value", "Value"),
                                     Settings.getLanguage("objectinspector.classification.column.amount", "Amount") };

        // Process objects
        for ( int i=0; i<objects.length; i++ ) {
            // A failure on one object is logged and skipped, so the other objects are still
            // counted.
            try {
                SpatialInformationObject object = objects[i];
                Object[] values = object.getAttributeValues(module, model, attributeSet, attribute);

                // No values ?
                if ( values != null ) {
                    // Process values
                    for ( int j=0; j<values.length; j++ ) {
                        // Values are counted by equals and hashCode. A null value is counted under
                        // its own null key.
                        Object value = values[j];
    
                        // If this value has already been processed, increment the occurence count
                        Integer occurence = valueCounts.get(value);
                        if ( occurence == null ) {
                            valueCounts.put(value, 1);
                        }
                        else {
                            // Example: if "A" appears on three objects, its count ends at 3.
                            valueCounts.put(value, new Integer(occurence + 1));
                        }
                    }
                }
            }
            catch ( Exception e ) {
                Message.printError("AttributeClassification", e, "Error while getting attribute values");
            }
        }


        // Convert occcurence value list as a list of map entrys
        List<Map.Entry<Object, Integer>> entries = new ArrayList<Map.Entry<Object,Integer>>(valueCounts.entrySet());

        // Sort map entrys by decreasing occurence
        Collections.sort(entries, new Comparator<Map.Entry<Object, Integer>>(){
            public int compare(Map.Entry<Object, Integer> e1, Map.Entry<Object, Integer> e2 ) {
                Integer value1 = e1.getValue();
                Integer value2 = e2.getValue();
                // The arguments are reversed to sort by decreasing count. Example: {A:2, B:5}
                // gives rows B, A. Equal counts keep the HashMap iteration order, which is
                // unspecified.
                return value2.compareTo(value1);
            }
        });

        // This is assigned only after sorting, so row indices always follow decreasing count.
        sortedEntries = entries;
    }

    /**
     * Get column names
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Number of columns
     */
    public int getColumnCount() {
    	if ( columnNames==null )
    		return 0;
        return columnNames.length;
    }

    /**
     * Number of rows
     */
    public int getRowCount() {
    	if ( sortedEntries==null )
    		return 0;
        return sortedEntries.size();
    }

    /**
     * Get content value
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
    	if ( sortedEntries==null )
    		return null;
        // Row 0 is the most frequent value. Column 0 returns the value and column 1 its count.
        Map.Entry<Object, Integer> entry = sortedEntries.get(rowIndex);

        if ( columnIndex==0 )
            return entry.getKey();
        else if ( columnIndex==1 )
            return entry.getValue();
        else
            return null;
    }
}
