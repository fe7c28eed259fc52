/*
 * Controller for the query builder panel: it creates the QueryBuilderPanel, serves as the listener
 * for its combos, buttons, tool actions, value-editor documents and column picker, and dispatches
 * each event by comparing its source with the panel's components. Choosing an entry in the model
 * combo sets the shared ds and md fields, clears the conditions when either changes and refills
 * the attribute combo, whose items carry {AttributeSetDefinition, AttributeDefinition} arrays that
 * the handlers unpack. A condition value comes from the typed editor, the active object of the
 * ObjectFinder selection, or a row picked in a ColumnsTableViewer. The run button empties the
 * finder's object list and hands ds and md's id to QueryRunner, which also builds the filter that
 * getQuery returns.
 */
package com.torvibex.orbitx.uif.querybuilder;

import com.torvibex.orbit.core.filter.ext.AttributeSetCombinationFilter;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetstatistics.DatasetStatisticsWindow;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinder;
import com.torvibex.orbitx.uif.objectinspector.attribute.AttributeComponentCellEditor;
import com.torvibex.orbitx.uif.objectinspector.attribute.CellEditorHolder;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.tableview.columnselection.ColumnsTableViewer;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class QueryBuilder implements ColumnsTableViewer.ActionListener, ToolAction.Listener, ActionListener, DocumentListener {

    private QueryBuilderPanel panel;
    /**
     * ds and md are set together from the model combo and stay null until a model is chosen.
     */
    private I_DataSet ds;
    private ModelDefinition md;
    private QueryRunner runner;
    private ObjectFinder objectFinder;


    public QueryBuilder(I_OrbitClient odsc, ObjectFinder objectFinder) {
        this.objectFinder = objectFinder;
        this.runner = new QueryRunner();
        
        panel = new QueryBuilderPanel(this);
        // The panel is built and initialised here, before events reach actionPerformed, which
        // still returns early while panel is null.
        panel.initGUI(odsc,this, this.objectFinder);


    }

    public JPanel getComponent() {
        return panel;
    }

    public I_DataSet getDataSet() {
        return ds;
    }

    public ModelDefinition getModelDefinition() {
        return md;
    }

    public AttributeSetCombinationFilter getQuery() {

        // With no data set or model chosen there is nothing to query, so null is returned instead
        // of calling the runner.
        if( ds == null) {
            return null;
        }
        if( md == null) {
            return null;
        }

        return runner.getQuery(this,ds, md.getId());
    }

    public void setQuery(AttributeSetCombinationFilter q) {
    }

    public ObjectFinder getObjectFinder() {
        return objectFinder;
    }

    /**
     * Lists every attribute of every attribute set, meta entries included, as "set:attribute"
     * titles cut to 35 characters, e.g. "Roads:Width"; then selects the first entry and installs
     * its value editor.
     */
    public void fillAttributeConditionCombo() {
        if (md == null) {
            return;
        }
        boolean selected = false;
        // Cleared first so attributes of a previously chosen model do not stay in the list.
        panel.getConAttributeBox().removeAllItems();
        try {
            int attributeSets = md.getAttributeSetCountWithMeta(true);
            for (int i = 0; i < attributeSets; i++) {
                AttributeSetDefinition as = md.getAttributeSetWithMeta(i, true);

                for (int j = 0; j < as.getAttributeCount(true, true); j++) {
                    AttributeDefinition a = as.getWithMeta(j, true);
                        
                    Object[] object = new Object[2];
                    object[0] = as;
                    object[1] = a;
                    String title = as.getUserName() + ":" + a.getUserName();
                    if (title.length() > 35) {
                        // Truncation can make two long titles identical; the item still carries
                        // the full definitions, so the title is only for display.
                        title = title.substring(0, 35);
                    }
                    ItemHolder i_object = new ItemHolder(object, title);
                    panel.getConAttributeBox().addItem(i_object);
                    selected = true;
                }
            }
            // selected is only set once an attribute was added, so a model without attributes gets
            // no value editor.
            if (selected) {
                panel.getConAttributeBox().setSelectedIndex(0);
                ItemHolder i_object = (ItemHolder) panel.getConAttributeBox().getSelectedItem();
                addValueEditor(i_object);
            }
        } catch (Exception e) {
            Message.printError("QueryBuilder", e, "Can't get modeldefinitions");
        }
    }

     /**
     * On selecting a ConditionButton, fill the condition attributes
     */
    public void selectConditionButton() {
        panel.selectConditionButton(this);
    }

    /**
     * Add an editor for this attribute value
     */
    public void addValueEditor(ItemHolder o) {
        // null arrives when the attribute combo has no selection, e.g. after it was emptied.
        if (o == null) {
            return;
        }
        Object[] object = (Object[]) o.getObject();
        AttributeSetDefinition as = (AttributeSetDefinition) object[0];
        AttributeDefinition a = (AttributeDefinition) object[1];
        // Initial editor value: an empty string, or Boolean.FALSE for attributes of type 1, which
        // take a Boolean.
        Object value = new String("");
        // type 1: boolean attribute
        if (a.getType() == 1) {
            value = Boolean.FALSE;
        }
        CellEditorHolder eh = AttributeComponentCellEditor.getAttributeEditorComponent(null, md, as, a, null, null, value, null, null);
        JComponent component = eh.getPlainEditor();

        // Text-field editors report every edit here, so the panel can re-check its button states
        // as the user types.
        if( component instanceof JTextField ) {
            ((JTextField)component).getDocument().addDocumentListener(this);
        }

        Components.setPreferredWidth(component, 80);
        panel.addValueEditor(component);
        panel.updateEnabled();
        panel.setEnabledAddWildCard(a);
    }




    // #############
    // ## Action Listener
    // #############
    
    @Override
    public void actionPerformed(ActionEvent e) {
       
        if(panel == null ) {
           return; 
        }

        if (e.getSource() == panel.getModelCombo()) {
            
            I_DataSet ds2 = panel.getModelComboModel().getDatasetAt(panel.getModelCombo().getSelectedIndex());
            ModelDefinition md2 = panel.getModelComboModel().getModelAt(panel.getModelCombo().getSelectedIndex());

            // Conditions are cleared only when the data set or model changes by reference;
            // reselecting the same entry keeps them.
            if( ds2 != ds || md2 != md ) {
                panel.clearConditions();
            }

            if (md2 != null) {

                ds = ds2;
                md = md2;

                fillAttributeConditionCombo();
            } else {
                ds = null;
                md = null;
                panel.getConAttributeBox().removeAllItems();
                Message.print("QueryBuilder", "There is no model selected (setCurrentModel)");
            }
            
            panel.updateEnabled();

        } else if (e.getSource() == panel.getSelectedConditionButton()) {
            
            selectConditionButton();
        
        } else if (e.getSource() == panel.getConAttributeBox()) {
        
            addValueEditor((ItemHolder)panel.getConAttributeBox().getSelectedItem());
        
        } else if (e.getSource() == panel.getConOperatorBox()) {
        
            ItemHolder item = (ItemHolder) panel.getConAttributeBox().getSelectedItem();
            if (item != null) {
                Object[] object = (Object[]) item.getObject();
                AttributeDefinition a = (AttributeDefinition) object[1];
                // Changing the operator re-evaluates whether the wildcard button applies to the
                // selected attribute.
                panel.setEnabledAddWildCard(a);
            }
        } else if (e.getSource() == panel.getSelectFromObjectButton()) {
            //retrieve value from object
            //check type compatibility
            ItemHolder item = (ItemHolder) panel.getConAttributeBox().getSelectedItem();
            if (item != null) {
                Object[] object = (Object[]) item.getObject();
                AttributeSetDefinition as = (AttributeSetDefinition) object[0];
                AttributeDefinition a = (AttributeDefinition) object[1];

                //verify object type is compatible with current selection
                ObjectWrapper ow = objectFinder.getSelectionList().getActiveObject();
                // A value is copied only when the active object belongs to the same data set and
                // model by reference; otherwise the button does nothing.
                if (ow != null && ds == ow.getDataSet() &&
                        md == ow.getModelDefinition()) {
                    //extract the value for this object
                    try {
                        SpatialInformationObject o = ow.getObject();
                        Object values[] = o.getNamedAttributeValues(ds, md, as.getName(), a.getName());
                        // Only the first value of a multi-valued attribute is used.
                        Object value = (values != null && values.length > 0) ? values[0] : null;

                        if (value == null) {
                            Message.print("QueryBuilder", "The object has no attribute : " + a.getName());
                            return;
                        }

                        List<Object> list = new ArrayList<Object>();
                        list.add(value);
                        panel.setValueList(list);

                    } catch (Exception e2) {
                        Message.printError("QueryBuilder", e2, "Error while getting attributes");
                    }
                }

            }
        } else if( e.getSource() == panel.getSelectFromListButton()) {
            ItemHolder item = (ItemHolder) panel.getConAttributeBox().getSelectedItem();
            if (item != null) {

                Object[] object = (Object[]) item.getObject();
                AttributeSetDefinition as = (AttributeSetDefinition) object[0];
                AttributeDefinition a = (AttributeDefinition) object[1];

                Window window = Components.getParentWindow(panel);

                int columns[] = new int[1];
                // One column: the chosen attribute's index within its set. The viewer reports the
                // user's pick back through selectAction.
                columns[0] = as.indexOf(a.getName());

                ColumnsTableViewer ctv = new ColumnsTableViewer(window, ds, md, as, columns, true, true);
                ctv.addActionListener(this);
            }
        } else if( e.getSource() == panel.getAddWildCardButton() ) {
            List<Object> list = panel.getValueList();
            // Wraps the first value in asterisks, e.g. "abc" becomes "*abc*"; the value must be a
            // String, and each click adds another pair.
            String v = (String) list.get(0);
            v = "*" + v + "*";
            list.set(0, v);
            panel.setValueList(list);

        } else if( e.getSource() == panel.getStatisticsButton()) {
            //plot statistics
            ItemHolder item = (ItemHolder) panel.getConAttributeBox().getSelectedItem();

            if (item == null) {
                return;
            }

            Object[] object = (Object[]) item.getObject();
            Window window = Components.getParentWindow(panel);

            // Opens statistics for the selected attribute of the current data set and model,
            // centred on the panel's window.
            DatasetStatisticsWindow dsw = new DatasetStatisticsWindow(window);
            dsw.getDatasetStatistics().setAttribute(ds, md,
                    (AttributeSetDefinition) object[0],
                    (AttributeDefinition) object[1]);
            Components.centerOn(window, dsw.getWindow().getWindow());
            dsw.getWindow().setVisible(true);

        } else if (e.getSource() == panel.getRunButton()) {

            // The previous result list is emptied before the run, and the results tab is shown
            // afterwards.
            objectFinder.replaceObjectList(new ObjectWrapper[]{});

            runner.runQuery(this, ds, md.getId());
            panel.setSelectedTab(panel.getResultTab());

        } else if( e.getSource() == panel.getClearButton()) {
            // Clearing removes both the found objects and all conditions.
            objectFinder.replaceObjectList(new ObjectWrapper[]{});
            panel.clearConditions();
        }
    }



    // #############
    // ## ColumnsTableViewer.ActionListener
    // #############
    @Override
    public void selectAction(Object[] objects) {
        List<Object> list = new ArrayList<Object>();
        // Only the first picked object becomes the condition value.
        list.add(objects[0]);
        panel.setValueList(list);
    }



    // #############
    // ## DocumentListener
    // #############

    @Override
    public void changedUpdate(DocumentEvent arg0) {
        // All three document callbacks do the same thing: any edit re-checks which panel controls
        // are enabled.
        panel.updateEnabled();
    }

    @Override
    public void insertUpdate(DocumentEvent arg0) {
        panel.updateEnabled();
    }

    @Override
    public void removeUpdate(DocumentEvent arg0) {
        panel.updateEnabled();
    }

    // #############
    // ## Tool Action
    // #############
    public void actionPerformed(ToolAction toolAction) {

        // Tool actions are matched by identity against the panel's add, remove and update actions;
        // others are ignored.
        if( toolAction == panel.getAddCondition() ) {
            panel.addCondition(this);
        } else if( toolAction == panel.getRemoveCondition() ) {
            panel.removeCondition();
        } else if( toolAction == panel.getUpdateCondition()) {
            panel.updateCondition();
        }
    }

}
