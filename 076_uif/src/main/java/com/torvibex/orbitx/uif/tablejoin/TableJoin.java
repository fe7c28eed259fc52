/*
 * Drives the table-join panel of the dataset properties view: it wires every panel control to
 * itself, keeps the user's choices in a TableJoinData, and writes results back into the panel. A
 * typical pass picks a model and a join definition, loads an external table from a file or a
 * database connection, and adds join rows pairing dataset attributes with table attributes. The
 * Join Table button then builds a join definition and pushes the model into the dataset through
 * DataSetStructureChanges, and Save writes the dataset descriptor. It is also registered as a
 * dataset listener, so a change to the shown dataset rebuilds the boxes.
 */
package com.torvibex.orbitx.uif.tablejoin;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinedAttributeDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.util.DataSetStructureChanges;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.tablejoin.tableview.TableViewer;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;
import com.torvibex.tool.setting.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * TableJoin Panel for the dataset properties.
 */
public class TableJoin
        implements I_DataSetListener,
                   ActionListener,
                   ListSelectionListener {

    private TableJoinPanel panel;   
    /**
     * Holds the dataset, model, join definition, table and attribute selections made through the
     * panel, and fills the panel's boxes from them.
     */
    private TableJoinData data;
    private DataSetPropertiesView propertiesView;
    
    public TableJoin(DataSetPropertiesView propertiesView) {

        this.propertiesView = propertiesView;

        panel = new TableJoinPanel();
        
        panel.setOpaque(false);
        
        data = new TableJoinData();

        // Installs an empty join-row model; the same call is repeated wherever the join rows must
        // be cleared, and setFieldsTableJoin casts the model to TableJoinTableModel to add rows.
        data.setupJoinTableModel(panel.getJoinTable());
        
        // Every control shares the single actionPerformed below, which tells them apart by event
        // source.
        panel.getRemoveJoinDefButton().addActionListener(this);
        panel.getNewJoinDefButton().addActionListener(this);
        panel.getModelBox().addActionListener(this);
        panel.getJoinCombo().addActionListener(this);
        panel.getAttributeBox().addActionListener(this);
        panel.getTableAttributeBox().addActionListener(this);
        panel.getOpenTableButton().addActionListener(this);
        
        panel.getOpenDatabaseTableButton().addActionListener(this);
        panel.getViewTableButton().addActionListener(this);
        
        panel.getAddJoinButton().addActionListener(this);
        panel.getRemoveJoinButton().addActionListener(this);
        panel.getJoinTableButton().addActionListener(this);
        panel.getSaveButton().addActionListener(this);

        panel.getJoinTable().getSelectionModel().addListSelectionListener(this);
        
        // Registers for dataset events; of the listener methods only changedDataSet reacts.
        this.propertiesView.getDesktop().getViewport().getOrbitClient().addDataSetListener(this);        
    }

    /**
     * Returns the main JPanel.
     */
    public JPanel getComponent() {
        return panel;
    }
    
    /**
     * Refreshes the panel.
     */
    private void refreshPanel(boolean modelChange) {
        
        // modelChange is passed through to the fills; afterwards editing is enabled only for a
        // dataset whose structure is editable, and with no dataset it is disabled.
        data.fillModelBox(panel.getModelBox(), panel.getJoinCombo(), modelChange);
        data.fillAttributeBox(panel.getAttributeBox(), modelChange);

        I_DataSet dataSet = data.getDataSet();
        boolean notNull = (dataSet!=null);
        boolean editable = 
                notNull ? dataSet.isStructureEditable() : false;

        panel.setEditingEnabled(editable);
        
        // The join-definition controls need at least one definition in the combo; with none, the
        // fields are cleared as for New.
        if (editable) {
            boolean joinDefs =
                    (panel.getJoinCombo().getItemCount()!=0);

            panel.setJoinDefinitionEnabled(joinDefs);

            if (!joinDefs) {
                setFieldsTableJoin(null);
            }
        }
    }
    
    /**
     * Sets the data set.
     */
    public void setDataSet(I_DataSet set) {
        // The panel refreshes only when setDataSet reports true.
        if (data.setDataSet(set)) {
            refreshPanel(false);
        }
    }
    
    /**
     * Modifies the join definition in panel.
     */
    public void setFieldsTableJoin(JoinDefinition joinDef) {

        // Null clears the filename, set name, table attributes and join rows; New, removal of the
        // last definition and refreshPanel rely on this.
        if (joinDef==null) {

            panel.getExternalTableFilenameTextField().setText("");
            panel.getUserTableNameTextField().setText("");

            panel.getTableAttributeBox().removeAllItems();
            data.setupJoinTableModel(panel.getJoinTable());

            return;
        }

        // The stored source table name goes through the dataset's meta mappings, and the processed
        // string is what gets loaded and shown; a dataset must be set here.
        MetaMappings metaMapp =
                ResourceDescriptor.getMetaMappings(data.getDataSet().getDataSetName());

        String filename =
               metaMapp.process(joinDef.getSourceTableName());

        panel.getUserTableNameTextField().setText(
                joinDef.getTargetAttributeSetName());

        // If the table can't be loaded the filename and table attributes are cleared, yet the set
        // name and the join rows below are still filled from the definition.
        if (data.setExternalTable(filename)) {
            panel.getExternalTableFilenameTextField().setText(filename);
            data.fillTableAttributeBox(panel.getTableAttributeBox());
        }
        else {
           panel.getExternalTableFilenameTextField().setText("");
           panel.getTableAttributeBox().removeAllItems();
        }

        // Rows are rebuilt from scratch so they mirror the definition's joined fields in their
        // order.
        data.setupJoinTableModel(panel.getJoinTable());

        JoinedAttributeDefinition[] jad =
                joinDef.getJoinedFields();

        for(int i=0;i<jad.length;i++) {
            JoinedAttributeDefinition jatB = jad[i];
            ((TableJoinTableModel)panel.getJoinTable().getModel()).addJoin(jatB);
        }
    }

    // -- Listening to list selection

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        // Stores the selected row index, which JTable reports as -1 when nothing is selected.
        data.setSelectedRow(panel.getJoinTable().getSelectedRow());
    }

    // --- Listening to panel actions ...

    @Override
    public void actionPerformed(ActionEvent ae) {

        // The branches are independent ifs tested against the event source; a return inside a
        // branch leaves the whole method.
        if(ae.getSource() == panel.getNewJoinDefButton()) {
            setFieldsTableJoin(null);
            panel.setJoinDefinitionEnabled(true);
            // Clears the fields and the current definition and enables the controls so a new
            // definition can be built.
            data.setCurrenJoinDefinition(null);
        }

        if(ae.getSource() == panel.getRemoveJoinDefButton()) {

            // After removal the combo's remaining selection is loaded, or the fields are cleared
            // when none is left; the attribute box and the properties view are refreshed as well.
            data.removeJoinDefinition(panel.getJoinCombo());

            boolean joinExists =
                    (panel.getJoinCombo().getItemCount()!=0);

            setFieldsTableJoin(joinExists ?
                (JoinDefinition)
                   ((ItemHolder)panel.getJoinCombo().getSelectedItem()).getObject() :
                null);

            panel.setJoinDefinitionEnabled(joinExists);

            data.fillAttributeBox(panel.getAttributeBox(), false);
            propertiesView.setSelection(data.getDataSet());
        }

        if(ae.getSource() == panel.getModelBox()) {

            ItemHolder ih = (ItemHolder)
                panel.getModelBox().getSelectedItem();

            // Refilling a combo can fire with no selection; that case is ignored here and in the
            // branches below.
            if (ih==null) {
                return;
            }

            ModelDefinition model =
                (ModelDefinition)ih.getObject();

            // The join and attribute boxes are refilled only when setModel reports true.
            if (data.setModel(model)) {
                data.fillJoinBox(panel.getJoinCombo(),false);
                data.fillAttributeBox(panel.getAttributeBox(), false);
            }
        }
        
        if(ae.getSource() == panel.getJoinCombo()) {

            ItemHolder ih = (ItemHolder)
                panel.getJoinCombo().getSelectedItem();

            if (ih==null) {
                return;
            }

            JoinDefinition joinDef =
                ((JoinDefinition)ih.getObject());

            // The definition is loaded into the fields first, then recorded as the current one.
            setFieldsTableJoin(joinDef);

            data.setCurrenJoinDefinition(joinDef);
        }

        if(ae.getSource() == panel.getAttributeBox()) {

            ItemHolder ih = (ItemHolder)
                panel.getAttributeBox().getSelectedItem();
    
            if (ih==null) {
                return;
            }

            // Attribute-box entries wrap a two-element array: the attribute set, then the
            // attribute.
            Object[] value = (Object[])ih.getObject();
            AttributeSetDefinition asd = (AttributeSetDefinition)value[0];
            AttributeDefinition ad = (AttributeDefinition)value[1];

            data.setAttributeSet(asd);    
            data.setAttribute(ad);
        }

        if(ae.getSource() == panel.getTableAttributeBox()) {

            ItemHolder ih = (ItemHolder)
                panel.getTableAttributeBox().getSelectedItem();

            if (ih==null) {
                return;
            }

            AttributeDefinition ad =
                    (AttributeDefinition)ih.getObject();
            data.setTableAttribute(ad);
        }

        // Open a table
        if(ae.getSource() == panel.getOpenTableButton()) {

            String currentFilename =
                panel.getExternalTableFilenameTextField().getText();

            // Extensions and their descriptions are parallel arrays, matched by index.
            String[] exts = {"dbf","txt","csv"};
            String[] exts_name = {"Shape attribute format",
                                  "Ascii Text format",
                                  "Comma-Separated Values format"};

            // Choose and load file here
            String filename = FileSelection.selectReadFile(
                    null,panel, currentFilename, exts, exts_name);

            // Null leaves everything unchanged; otherwise the join rows are cleared before
            // loading, even when loading then fails.
            if (filename!=null) {

                // Reset the join table
                data.setupJoinTableModel(panel.getJoinTable());

                if (data.setExternalTable(filename)) {

                    panel.getExternalTableFilenameTextField().setText(filename);
                    data.fillTableAttributeBox(panel.getTableAttributeBox());
                }
                else {
                    panel.getExternalTableFilenameTextField().setText("");
                    panel.getTableAttributeBox().removeAllItems();
                }
            }
        }

        // Open a table from a database connection
        if (ae.getSource() == panel.getOpenDatabaseTableButton()) {

            SelectDatabaseTable sdt = new SelectDatabaseTable();

            // show returns false only after OK; an empty connection or table name ends the branch
            // without a message.
            if((sdt.show(getComponent()))==false) {

                final String connectionName = sdt.getConnectionName();

                if(connectionName == null || connectionName.length() == 0) {
                    return;
                }

                final String tableName = sdt.getTableName();

                if(tableName == null || tableName.length() == 0) {
                    return;
                }

                // E.g. connection gis and table parcels give SQL:gis:parcels; setExternalTable
                // receives this in place of a filename, and it is shown in the filename field from
                // which Join Table later reads it.
                String sqlProtocolString = "SQL:" + connectionName + ":" + tableName;

                // Reset the join table
                data.setupJoinTableModel(panel.getJoinTable());

                if (data.setExternalTable(sqlProtocolString)) {

                    panel.getExternalTableFilenameTextField().setText(sqlProtocolString);
                    data.fillTableAttributeBox(panel.getTableAttributeBox());
                }
                else {
                    panel.getExternalTableFilenameTextField().setText("");
                    panel.getTableAttributeBox().removeAllItems();
                }
            }
        }

        // View a table
        if(ae.getSource() == panel.getViewTableButton()) {
            try {
                // Nothing to view until a table has been loaded.
                if(data.getTable() == null) {
                    return;
                }

                new TableViewer(panel.getViewTableButton(), data.getTable());
            }
            catch(Exception exc) {
                Message.printError("TableJoin", exc, "Error while viewing table");
            }
        }

        // Add (new) join
        if(ae.getSource() == panel.getAddJoinButton()) {
            // A failure only logs a message; no dialog is shown.
            if(!data.addCurrentJoin()) {
                Message.print("TableJoin", "Input incomplete or invalid.");
            }
        }

        // Remove selected join
        if(ae.getSource() == panel.getRemoveJoinButton()) {
            if(!data.removeCurrentJoin()) {
                Message.print("TableJoin", "No row selected.");
            }
        }

        // JoinTable
        if(ae.getSource() == panel.getJoinTableButton()) {

            // Check table name
            if (panel.getExternalTableFilenameTextField().
                        getText().length()==0) {
                // The three checks in this branch run in order (filename, set name, at least one
                // join row), and the first failure shows an error dialog and returns before
                // anything changes.
                String title = Settings.getLanguage("datasetproperties.contents.tablejoin.warn.title");
                String msg = Settings.getLanguage("datasetproperties.contents.tablejoin.warn.notable.message");
                MessageDialog.showErrorDialog(panel,msg,title);
                return;
            }

            // Check user attribute set name
            if (panel.getUserTableNameTextField().
                        getText().length()==0) {
                String title = Settings.getLanguage("datasetproperties.contents.tablejoin.warn.title");
                String msg = Settings.getLanguage("datasetproperties.contents.tablejoin.warn.nosetname.message");
                MessageDialog.showErrorDialog(panel,msg,title);
                return;
            }

            // Check that some joins have been defined
            if (data.getJoinRowCount()==0) {
                String title = Settings.getLanguage("datasetproperties.contents.tablejoin.warn.title");
                String msg = Settings.getLanguage("datasetproperties.contents.tablejoin.warn.nojoins.message");
                MessageDialog.showErrorDialog(panel,msg,title);
                return;
            }

            String table = panel.getExternalTableFilenameTextField().
                            getText();

            Message.print("TableJoin", "Table: "+table);

            // Builds the definition from the table string and the user's set name; the join combo
            // is then refilled from the data.
            data.makeNewJoinDefinition(table, panel.getUserTableName());
            
            data.fillJoinBox(panel.getJoinCombo(),false);
            // Selects the last entry; on a JComboBox this fires an action event that runs the
            // join-combo branch above and loads that definition into the fields. With an empty
            // combo the index is -1, meaning no selection.
            panel.getJoinCombo().setSelectedIndex(
                    panel.getJoinCombo().getItemCount()-1);

            data.fillAttributeBox(panel.getAttributeBox(),false);
            Message.print("TableJoin", "Resetting joins of all objects in the model");

            // The model is pushed through the editor only when one is selected; failures are
            // logged, and the properties view selection is refreshed either way.
            ModelDefinition model = data.getModel();

            if (model!=null) {
                try {                
                    
                    DataSetEditor ed = propertiesView.getDesktop().getDataSetEditor();
                    DataSetStructureChanges dssc = new DataSetStructureChanges(ed, data.getDataSet());
                    dssc.updateModel(model.getId(),model);
                   
                }
                catch(Exception exc) {
                    Message.printError("TableJoin", exc, "Error while adding join to model");
                }
            }
            
            propertiesView.setSelection(data.getDataSet());
        }
        // Save the dataset description
        if(ae.getSource() == panel.getSaveButton()) {            
                        
            try {            
                
                I_DataSet dataSet = data.getDataSet();
                    
                // The descriptor is written only for an editable dataset; otherwise, including
                // when no dataset is set, Save does nothing.
                boolean editable = 
                    (dataSet!=null) ? dataSet.isStructureEditable() : false;
              
                if (editable) {                    
                    ResourceDescriptor.writeFile(dataSet.getDataSetName(), 
                                 dataSet.getDataSetDescription(), dataSet.getModelDefinitions());                     
                }
                
            } catch (Exception ex) {
                Message.printError("TableJoin", ex, "Can't save ord !!!");
            }
        }
    }
   
    // -- Listening to dataset changes ---------------------------------------*/
    
    /**
     * Data set is opened.
     */
    public void openedDataSet(I_DataSet dataSet) {}

    /**
     * Data set to be closed.
     */
    public void closingDataSet(I_DataSet dataSet) {}

    /**
     * Data set has been closed.
     */
    public void closedDataSet(String dataSetName) {}

    /**
     * Data set has been copied and given a new name.
     */
    public void copiedDataSet(I_DataSet original, I_DataSet copy) {}

    /**
     * Data set has been changed.
     */
    public void changedDataSet(I_DataSet dataSet) {

        // Identity check: events for any other dataset are ignored, and for the shown one the
        // boxes are rebuilt with modelChange set to true.
        if (dataSet!=data.getDataSet()) {
            return;
        }

        Message.print("TableJoin", "Updating table join panel because of dataset change");
        refreshPanel(true);

    }
}
