/*
 * Connects a DatasetStatisticsPanel to a DatasetStatisticsData. The panel's model and attribute
 * combo boxes report selections here, this class passes them on to the data object, and the
 * resulting six statistic strings are pushed back into the panel. Selection flows from dataset to
 * model to attribute set and attribute. The data object returns false from setDataSet and setModel
 * when the same object is set again, so the boxes are refilled only when something changed.
 */
package com.torvibex.orbitx.uif.datasetstatistics;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.layout.ItemHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class DatasetStatistics implements ActionListener {
    private DatasetStatisticsPanel         panel;
    private DatasetStatisticsData          data;

    public DatasetStatistics() {
        panel = new DatasetStatisticsPanel();
        data  = new DatasetStatisticsData();
        
        // This instance listens to both combo boxes, and actionPerformed tells them apart by event
        // source.
        panel.getModelBox().addActionListener(this);
        panel.getAttributeBox().addActionListener(this);
    }

    /**
     * Get the component to be used in a window or panel.
     * 
     * @return JComponent to be used in a window or panel. Not null.
     */
    public JComponent getComponent() {
        return panel;
    }
    
    /**
     * Set the dataset and fill the appropriate combo boxes.
     * 
     * @param dataSet I_Dataset instance, not null.
     */
    public void setDataSet(I_DataSet dataSet) {
        // setDataSet compares by identity, so passing the current dataset again leaves the boxes
        // and fields as they are.
        if(data.setDataSet(dataSet)) {
            data.fillModelBox(panel.getModelBox());
            data.fillAttributeBox(panel.getAttributeBox());
            panel.setStatStrings(
                    data.getMinStat(), data.getMaxStat(), data.getAverageStat(), data.getCountStat(), data.getSumStat(), data.getDeviationStat());
        }
    }
    
    /**
     * Set the dataset, model AND attributeset/attribute.
     * 
     * @param dataSet I_Dataset instance, not null.
     * @param modelDefinition ModelDefinition instance, not null
     * @param attributeSetDefinition AttributeSetDefinition instance, not null.
     * @param attributeDefinition AttributeDefinition instance, not null.
     */
    public void setAttribute(I_DataSet dataSet,
            ModelDefinition modelDefinition,
            AttributeSetDefinition attributeSetDefinition,
            AttributeDefinition attributeDefinition) {
        // Each level is handled only if the levels before it are present. A null model stops right
        // after the model box refill, and a null attribute set or attribute leaves the stat fields
        // untouched.
        if(dataSet == null)                         return;
        if(data.setDataSet(dataSet))                data.fillModelBox(panel.getModelBox());
        if(modelDefinition == null)                 return;
        if(data.setModel(modelDefinition)) {
            // Selects the model in the box by matching id, then lists that model's attributes.
            data.selectCurrentModel(panel.getModelBox());
            data.fillAttributeBox(panel.getAttributeBox());
        }
        if(attributeSetDefinition == null)          return;
        if(attributeDefinition == null)             return;
        if(data.setAttribute(attributeSetDefinition, attributeDefinition)) {
            data.selectCurrentAttribute(panel.getAttributeBox());
            panel.setStatStrings(
                    data.getMinStat(), data.getMaxStat(), data.getAverageStat(), data.getCountStat(), data.getSumStat(), data.getDeviationStat());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {
        if(e.getSource()==panel.getModelBox()) {
            ItemHolder item = (ItemHolder)panel.getModelBox().getSelectedItem();
            if(item!=null) {
                if(data.setModel((ModelDefinition)item.getObject())) {
                    data.fillAttributeBox(panel.getAttributeBox());
                    // After a model switch the attribute box is refilled, and the statistic fields
                    // are blanked after that refill.
                    panel.clearStats();
                }
            }
        }
        
        if(e.getSource()==panel.getAttributeBox()) {
            ItemHolder item = (ItemHolder)panel.getAttributeBox().getSelectedItem();
            if(item!=null) {
               // Each attribute box item wraps a two-element array built by fillAttributeBox: [0]
               // is the AttributeSetDefinition and [1] is the AttributeDefinition.
               Object[] obj = (Object[])item.getObject();
               AttributeSetDefinition asDefinition = (AttributeSetDefinition)obj[0];
               AttributeDefinition adDefinition = (AttributeDefinition)obj[1];
               
               if(data.setAttribute(asDefinition, adDefinition))
                   panel.setStatStrings(
                           data.getMinStat(), data.getMaxStat(), data.getAverageStat(), data.getCountStat(), data.getSumStat(), data.getDeviationStat());
            }
        }
    }

    /**
     * Clean up this class.
     */
    public void cleanUp() {
        // Clears the view first, then resets the data object's dataset, selection and statistics.
        panel.cleanUp();
        data.cleanUp();
    }
}
