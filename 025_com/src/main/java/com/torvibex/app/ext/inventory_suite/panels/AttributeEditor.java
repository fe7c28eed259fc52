/*
 * Edits attribute values in UpdatePanel's table, one row per attribute, using an editor component
 * chosen once per row at construction. The constructor walks the attribute set definition of the
 * named data set. For each attribute whose name is among the panel's column names, it stores a
 * combo box (when allowed values are known), a check box (type 1) or a text field, in definition
 * order. getTableCellEditorComponent picks the component by row, loads the cell value and
 * remembers the row, and getCellEditorValue reads back from that remembered row. Combo boxes also
 * commit on Enter and check boxes commit on each click, by writing straight into UpdatePanel and
 * refreshing it.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.AttributeValueListProvider;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
* AttributeEditor
* Een attribute editor is verantwoordelijk voor het kunnen bewerken van de waarden van attributen.
* Dit gebeurt door middel van een JComboBox, een JCheckBox of een JTextField.
* De AttributeEditor wordt gebruikt in de UpdatePanel.
*
*/
final class AttributeEditor extends DefaultCellEditor implements ActionListener, KeyListener{

        /**
         * Table panel whose column names select the attributes, and which receives the values
         * committed by Enter and by check box clicks.
         */
        private UpdatePanel updatePanel;
        /**
         * One editor per matched attribute, indexed by table row and filled in
         * attribute-definition order; slots stay null if construction stops on an exception or if
         * fewer attributes match than the array holds.
         */
        private Component[] editorComponents;
        /**
         * Despite its name, this holds the row of the last editor handed out by
         * getTableCellEditorComponent; it starts at 0 and is the index getCellEditorValue reads.
         */
        private int editingColumn;
        /**
         * Used, together with dataSetName, only in the constructor to look up the data set and its
         * model definition.
         */
        private InventorySuiteClient client;
        private String dataSetName;

    /**
     * Vraagt de attribuutdefinities op, zodat per kolom een editor component aangemaakt kan worden.
     * @param updatePanel het panel met de tabel
     * @param client de client
     * @param dataSetName de naam van de dataset
     */
    AttributeEditor(UpdatePanel updatePanel, InventorySuiteClient client, String dataSetName) {
        // The text field only satisfies DefaultCellEditor's constructor; as the superclass
        // delegate it still decides when editing starts (two clicks for a text-field editor),
        // while the component actually shown comes from editorComponents.
        super( OrbitComponents.createTextField("") );
        
        // Any exception below is reported through Message.printError and swallowed, so the editor
        // keeps whatever was built before the failure.
        try{
                this.updatePanel = updatePanel;
                this.client = client;
                this.dataSetName = dataSetName;
                I_DataSet dataSet = this.client.getDesktop().getOrbitClient().findDataSet(this.dataSetName);
                ModelDefinition modelDefinition = dataSet.getModelDefinition(InventorySuiteClient.ATTRIBUTESET_ID);
                AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSetId(InventorySuiteClient.ATTRIBUTESET_ID);
                // Sized by the panel's value count, not by the number of matching attributes; if
                // more attributes match than there are slots, the store throws and construction
                // ends in the catch.
                editorComponents = new Component[this.updatePanel.getAantalwaarden()];
                String [] columnnames = this.updatePanel.getKolomNamen();
                AttributeDefinition attributeDefinition = null;
                // Next free slot; it advances only for attributes found among the column names, so
                // slot k belongs to the k-th matching attribute in definition order.
                int rowinsert = 0;
                for (int i = 0; i < attributeSetDefinition.size(); i++) {
                        attributeDefinition = attributeSetDefinition.get(i);
                        String name = attributeDefinition.getName();
                        boolean istableinlist = false;
                        // Membership test against every column name; the loop does not stop at the
                        // first match.
                        for (int j = 0; j < columnnames.length; j++) {
                                if (name.equals(columnnames[j])){
                                        attributeDefinition = attributeSetDefinition.get(i);
                                        istableinlist = true;
                                }
                        }
                        if (istableinlist){

                                AttributeValueList allowedValues = null;
                                ItemHolder[] holders = null;

                                // Static allowed values give a first set of combo items, which a
                                // provider below may replace.
                                allowedValues = attributeDefinition.getAllowedValues();
                                if (allowedValues != null) {
                                        // Dertermine the available values for the editor
                                        holders = buildHolders(attributeDefinition, allowedValues);
                                }

                                AttributeValueListProvider provider = attributeDefinition.getAllowedValuesProvider();
                                // A provider replaces the static list only when the client has a
                                // current object wrapper, because the provider computes values for
                                // that object and its first attribute set; without a wrapper, the
                                // static holders, if any, are kept.
                                if (provider != null) {

                                        // Determine allowed values using the provider
                                        ObjectWrapper objectWrapper = this.client.getObjectWrapper();
                                        if (objectWrapper != null) {
                                                SpatialInformationObject object = objectWrapper.getObject();
                                                AttributeSet attributeSet = object.getAttributeSetAt(0);
                                                allowedValues = provider.findValueList(modelDefinition, attributeSetDefinition, attributeDefinition, object, attributeSet);

                                                // A null result becomes an empty list, so the
                                                // attribute still gets a combo box, only an empty
                                                // one.
                                                if (allowedValues == null) {
                                                        allowedValues = new AttributeValueList();
                                                }

                                                holders = buildHolders(attributeDefinition, allowedValues);
                                        }
                                }


                                // Any holder array, even an empty one, means a combo box; only
                                // attributes with neither allowed values nor a usable provider
                                // fall through to a check box or text field.
                                if (holders != null) {
                                        // Create the editor
                                        DefaultComboBoxModel model = createComboBoxModel(holders);
                                        JComboBox combo = OrbitComponents.createComboBox(model);
                                        // Lets Enter commit the combo selection directly (see
                                        // keyReleased).
                                        combo.addKeyListener(this);
                                        editorComponents[rowinsert] = combo;

                                }
                                else{

                                        // Type 1: boolean attribuut, bewerkt met een checkbox
                                        if (attributeDefinition.getType() == 1) {

                                                JCheckBox CheckBox = OrbitComponents.createCheckBox();
                                                // Makes every click commit at once (see
                                                // actionPerformed).
                                                CheckBox.addActionListener(this);
                                                CheckBox.setBorder( new EmptyBorder( 0, 5, 0, 0 ) );
                                                editorComponents[rowinsert] = CheckBox;


                                        }
                                        else{
                                                //Als er geen allowedvalues zijn, zet dan een textField neer..
                                                editorComponents[rowinsert] = OrbitComponents.createTextField();

                                        }
                                }
                                rowinsert += 1;
                        }
                 }
        }
        catch(Exception ex){
                Message.printError("AttributeEditor", ex, "Error Attribute editor");
        }
    }

    /**
     * Turns each allowed value into an ItemHolder carrying the raw value and a display text, so
     * the combo shows readable text while commits use the value.
     */
    private static ItemHolder[] buildHolders(AttributeDefinition attributeDefinition, AttributeValueList list) {

        ItemHolder[] holders = new ItemHolder[list.size()];

        for (int i = 0; i < list.size(); i++) {

                Object value = list.get(i);
                String valueString = attributeDefinition.valueToString(value);

                String label = list.getLabel(i);

                String text = null;

                // A blank label, or a label equal to the value text, shows the value text alone;
                // otherwise both appear, e.g. label Red with value 3 gives "Red (3)".
                if (label.trim().length() == 0) {
                        text = valueString;
                }
                else if (label.equals(valueString)) {
                        text = valueString;
                }
                else {
                        text = label + " (" + valueString + ")";
                }

                // Add the holder
                holders[i] = new ItemHolder(value, text);
        }


        return holders;
}

    /**
     * Maak een 'ComboBoxModel' aan waarin alle toegestane waarden geladen worden
     * @return de 'ComboBoxModel' met de toegestane waarden
     */
    private static DefaultComboBoxModel createComboBoxModel(ItemHolder[] holders){

            DefaultComboBoxModel model = new DefaultComboBoxModel();

            for (int i = 0; i < holders.length; i++) { //Voeg alle waarden toe aan de model
                   // Items keep the holders' order, so the combo lists values in value-list order.
                   model.addElement( holders[i] );
            }
            return model;
    }

        /**
         * Geeft het editor component voor de aangeklikte cel, gevuld met de huidige waarde.
         * @param table
         * @param value
         * @param isSelected
         * @param row
         * @param column
         * @return de tabel component
         */
    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

            // Remembers the row for getCellEditorValue; the component array is indexed by row, not
            // by column.
            editingColumn = row;
            if (editorComponents[row] instanceof JComboBox){
                JComboBox combobox = (JComboBox)editorComponents[row];
                combobox.setSelectedItem(value);
            }

             else if (editorComponents[row] instanceof JCheckBox){
                JCheckBox checkbox = (JCheckBox)editorComponents[row];

                // value+"" turns null into the text null, and Numbers.getBoolean receives false as
                // its fallback.
                checkbox.setSelected(Numbers.getBoolean(value+"", false));
             }
             else {
                 JTextField textField = (JTextField)editorComponents[row];
                 // Null shows as an empty field; any other value shows as its string form.
                 textField.setText(value == null ? "" : value+"");
             }

            return editorComponents[row];
    }

      /**
         * Haal de waarde van de editor op
         * @return de waarde van de editor.
         */
    @Override
    public final Object getCellEditorValue() {

        //altijd opzoek om te kijken of je een jcombobox, een jcheckbox of een jtextfield hebt.

           if (editorComponents[editingColumn] instanceof JComboBox){
                JComboBox combobox = (JComboBox)editorComponents[editingColumn];
                // Returns the ItemHolder itself, not its wrapped value, whereas the Enter path in
                // keyReleased commits the wrapped value.
                return combobox.getSelectedItem();

            }

             else if (editorComponents[editingColumn] instanceof JCheckBox){
                JCheckBox checkbox = (JCheckBox)editorComponents[editingColumn];
                // Autoboxed to a Boolean.
                return checkbox.isSelected();
             }
             else{
                JTextField textField = (JTextField)editorComponents[editingColumn];
                return textField.getText();
             }

    }

         /**
         * Luisteren naar events.
         */
        @Override
        public final void keyTyped(KeyEvent e) {}
        @Override
        public final void keyPressed(KeyEvent e) {}
        @Override
        public final void keyReleased(KeyEvent e) {
                //Als er een enter-toets wordt ingedrukt, dan wordt de combobox opgeslagen.
            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                // Enter's key char is '\n', which equals VK_ENTER, so this matches the Enter key;
                // the loop then finds which combo sent the event.
                for (int i = 0; i < editorComponents.length; i++) {
                    if (editorComponents[i] instanceof JComboBox ){
                        JComboBox combotje = (JComboBox)editorComponents[i];
                        if (combotje == e.getSource()) {

                            ItemHolder holder = (ItemHolder) combotje.getSelectedItem();
                            // The wrapped value is written under the column name found at the
                            // combo's slot index, and the panel is refreshed.
                            Object value = holder.getObject();

                            String naam = updatePanel.getKolomNamen()[i];
                            updatePanel.updateValueWithColumn(naam, value);

                            updatePanel.refreshView(true);
                        break;
                        }
                }
                }
            }
        }

        /**
         * Bij het aanklikken van een checkbox wordt de waarde opgeslagen.
         * @param e actie event.
         */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Same lookup as keyReleased, but for check boxes: the source's slot index names the
        // column that receives the new Boolean.
        for (int i = 0; i < editorComponents.length; i++) {
                // Zoek de checkbox die het event veroorzaakt heeft
                if (editorComponents[i] instanceof JCheckBox ){
                        JCheckBox checkbox = (JCheckBox)editorComponents[i];
                        if (checkbox == e.getSource()) {

                                Boolean value = checkbox.isSelected();
                                String naam = updatePanel.getKolomNamen()[i];
                                updatePanel.updateValueWithColumn(naam, value);

                                updatePanel.refreshView(true);
                                break;
                        }
                }
        }
    }
}
