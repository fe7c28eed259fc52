package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbitx.uif.datasetproperties.create.AttributeEditor2;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.table.TableManager;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * Component to edit the AttributeDefinition's value list.</br>
 * It is used by the EditorAttributes and the AttributeEditor2.</br>
 */
public class ValueList implements ToolAction.Listener {
    //Name of the columns
    private String[] columnNames = {Settings.getLanguage("datasetproperties.valuelist.value", "Value"), Settings.getLanguage("datasetproperties.valuelist.label", "Label")};
    //ToolAction to remove or import rows
    private ToolAction importAction, removeAction;
    //JPanel
    private JPanel panel;
    //JTable
    private JTable table;
    //ValueListEditor
    private ValueListEditor editor;
    //ValueListTableModel
    private ValueListTableModel tableModel;
    //EditorAttributes
    private EditorAttributes editorAttributes;
    //AttributeEditor 2
    private AttributeEditor2 attributeEditor;
    //AttributeDefinition to update
    private AttributeDefinition attributeDefinition;

    /**
     * Creates a new ValueList instance that is used by the editor attributes
     */
    public ValueList(EditorAttributes editorAttributes){
        // Only the constructor used sets its owner field; the other owner stays null, and
        // updateFromTable tests both before notifying.
        this.editorAttributes=editorAttributes;
        initComponents();
        buildLayout();
    }
    /**
     * Creates a new ValueList instance that is used by the attribute editor 2
     */
    public ValueList(AttributeEditor2 attributeEditor){
        this.attributeEditor=attributeEditor;
        initComponents();
        buildLayout();
    }
    /**
     * The editor is registered for Object.class, so every cell whose column class resolves to
     * Object is edited through ValueListEditor.
     */
    private void initComponents(){
        //Create the jtable and its model
        table=OrbitComponents.createTable();
        tableModel=new ValueListTableModel(columnNames, this);
        //Create the editor for this jtable
        editor=new ValueListEditor(this, table);
        //Set the selection to multiple rows
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        //Set the model
        table.setModel(tableModel);
        //Set the default editor
        table.setDefaultEditor(Object.class, editor);
        // Both actions get this object as listener; actionPerformed tells them apart by reference,
        // so each must be created once and kept in its field.
        removeAction=ToolActionFactory.create("",
            "datasetproperties.contents.model.rules.valuelist.remove", "Remove row",
            "Remove the selected row.",this);
        importAction=ToolActionFactory.create("",
            "datasetproperties.contents.model.rules.valuelist.import", "Import",
            "Open table from file.",this);
    }
    private void buildLayout(){
        //The main jpanel has a borderlayout
        panel=OrbitComponents.createPanel(new BorderLayout());
        //Create a scrollpane for the table
        JScrollPane pane=OrbitComponents.createScrollPane(table);
        Components.setPreferredHeight(pane, 120);
        //Put the pane in a new jpanel with a lineborder gray
        JPanel jp = OrbitComponents.createPanel(new BorderLayout());
        jp.setBorder(BorderFactory.createLineBorder(OrbitColor.GRAY_4));
        jp.add(pane,BorderLayout.CENTER);
        //and add it to the main jpanel in the center position
        panel.add(jp,BorderLayout.CENTER);
        //Create another jpanel to contain the buttons
        JPanel buttonPanel=OrbitComponents.createPanel(new FlowLayout());

        buttonPanel.add(importAction.createButton());
        buttonPanel.add(removeAction.createButton());
        //Add it to the main jpanel in the south position
        panel.add(buttonPanel,BorderLayout.SOUTH);
        //Add an empty border to the main jpanel
        panel.setBorder(new EmptyBorder(0,0,0,10));
    }

    public JComponent getComponent(){
        return panel;
    }

    /**
     * To use with the ToolAction, remove or import rows
     * @param e ToolAction event
     */
    public void actionPerformed(ToolAction e){
        if (e==importAction){
            //Stop the editor
            editor.stopCellEditing();
            //Select the file to import
            String file=FileSelection.selectReadFile(null,this.panel,null,new String[]{"dbf","txt"},new String[]{"Shape attribute format","Ascii Text format"});
            // Null means no file was chosen; only a message is logged and the table is left
            // untouched.
            if (file!=null){
                try{
                    // The check ignores case, so "LIST.TXT" is read as text; every other
                    // extension, dbf included, is opened through TableManager.
                    if (file.toLowerCase().endsWith(".txt")){
                        //If we have a text file, we read its lines (the first one is skipped)
                        ArrayList<String> lines=FileSystem.readWholeTextFile(file);
                        // Starts at 1 because the first line is taken as a header. Text import
                        // appends to the existing rows and keeps values as strings.
                        for (int i=1;i<lines.size();i++){
                            String s=lines.get(i).trim();
                            int ind=0;
                            if (s.length()!=0){
                                Object value;
                                String label;
                                //search if there is a tabulation or a space in the line
                                if ((ind=s.lastIndexOf("\t"))<0){
                                    ind=s.lastIndexOf(' ');
                                }
                                // Lines with no tab or space are skipped without a message.
                                if (ind>=0){
                                    value=s.substring(0,ind);
                                    label=s.substring(ind+1);
                                    this.tableModel.addRow(value,label);
                                }
                            }
                        }
                    }else{
                        //Open the read table corresponding to the file
                        I_Table valueTable=TableManager.openReadTable(file);
                        ColumnDefinition cd[]=valueTable.getColumnDefinitions();
                        // Checked before the model is cleared, so a table with fewer than 2
                        // columns leaves the current rows in place.
                        if (cd.length<2){
                            throw new Exception("Table must have at least 2 columns!");
                        }
                        //Clear the model
                        this.tableModel.clear();
                        //Get the query result
                        I_QueryResult qr=valueTable.query(0,null,null,null);
                        while(qr.next()){
                            //Get values from the file
                            Object value=AttributeValue.convert(qr.getObject(1),this.attributeDefinition.getType(),null);
                            String label=(String)AttributeValue.convert(qr.getObject(2),AttributeTypes.STRING,null);
                            // A row where either conversion gives null is logged and skipped; the
                            // import goes on.
                            if (value!=null && label!=null){
                                this.tableModel.addRow(value,label);
                            }else{
                                Message.printError("ValueList","Dropped row : "+qr.getObject(1)+" - "+qr.getObject(2));
                            }
                        }
                    }
                }catch(Exception ex){
                    // Rows added before a failure stay in the model, and the definition below is
                    // still updated from them.
                    MessageDialog.showErrorDialog(this.panel,"Error while loading table : "+ex.getMessage());
                }
                //Update the attributes definition
                this.updateFromTable();
                this.tableModel.fireUpdate();
            }else{
                Message.printError("ValueList","No valid file specified.");
            }
        }else if (e==removeAction){
            //Remove a row
          removeRow();
        }
    }

    /**
     * Fills the table with the allowed values of the given attribute definition
     * @param defn AttributeDefinition
     */
    public void updateTable(AttributeDefinition defn){
        //Get the attribute definition
        this.attributeDefinition=defn;
        //Clear the table
        this.tableModel.clear();
        //Fire the update
        this.tableModel.fireUpdate();
        // With no definition the table stays empty, and updateFromTable does nothing until a
        // definition is given.
        if (this.attributeDefinition==null)
         {
            //Fire a new update and return the method
            this.tableModel.fireUpdate();
            return;
        }

        //Can be null is there is no allowed values
        AttributeValueList allowedValues=defn.getAllowedValues();
        //Add allowed values, if any
        if (allowedValues!=null){
          	Message.print("ValueList","Adding "+allowedValues.size()+" values...");
        }
        if (allowedValues!=null){
            for (int i=0;i<allowedValues.size();i++)
			{
                Object value= allowedValues.get(i);
                String label=allowedValues.getLabel(i);
                // A missing label is shown as "?" and is written back as that text on the next
                // updateFromTable.
                if (label==null)
				{
                    label="?";
                }
                this.tableModel.addRow(value,label);
            }
        }
        //Fire the update
        this.tableModel.fireUpdate();
    }

    /**
     * Updates the attribute definition
     */
    public void updateFromTable(){
        Message.print("ValueList","Updating from table...");
        // Nothing is saved while no definition is set.
        if (this.attributeDefinition==null){
            return;
        }
        Object[] newValues = this.tableModel.getValues();
        String[] newNames = this.tableModel.getNames();
        //Return if there is nothing to save
        if (newValues.length==0)
          return;
        // Values and names are passed as parallel arrays. An empty table returns before this
        // point, so removing every row keeps the previous allowed values in the definition.
        AttributeValueList newValueList=AttributeValueList.create(newValues, newNames);
        //Set the new allowed values
        this.attributeDefinition.setAllowedValues(newValueList);//Update the AttributeDefinition
        //Update the attributes editor and attribute editor2
        if (this.editorAttributes!=null){
            // Only the owner passed to the constructor is non-null, so exactly one of these two
            // calls runs.
            this.editorAttributes.updateAttributeDefinition(this.attributeDefinition);
        }
        if (this.attributeEditor!=null){
            this.attributeEditor.updateAttribute(this.attributeDefinition);
        }
    }

    public void setEnabled(boolean b){
        Components.setEnabled(panel, b);
    }

    /**
     * Removes the selected rows
     */
    protected void removeRow(){
        Message.print("ValueList","removeRow()");
        // getSelectedRows returns ascending indices. Deleting from the end keeps the rest valid:
        // for {1,3}, deleting row 1 first would move row 3 to 2.
        int[] rows=table.getSelectedRows();
        // Stopping commits the open edit before the row it belongs to may be removed.
        editor.stopCellEditing();
        //Remove the selected rows, the last one first
        for (int i=rows.length-1;i>=0;i--){
            this.tableModel.removeRow(rows[i]);
        }
        this.tableModel.fireUpdate();
        this.updateFromTable();
    }

    protected ValueListTableModel getTableModel(){return this.tableModel;}
    protected AttributeDefinition getAttributeDefinition(){return this.attributeDefinition;}
}
