package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import javax.swing.table.DefaultTableModel;

/**
 * TableModel voor de tabel met kolommen "naam" en "waarde" (tabtablad "bijwerken").
 */
public final class UpdateTableModel extends DefaultTableModel {
    private UpdatePanel updatePanel = null;
    private AttributeSetDefinition attributeSet = null;
    
    public UpdateTableModel(UpdatePanel updatePanel, String[] columnNames, AttributeSetDefinition attributeSet) {
        // Starts with no rows; the column count comes from columnNames.
        super(columnNames, 0);
        this.updatePanel = updatePanel;
        this.attributeSet = attributeSet;
    }
    
    /**
     * Checks run in this order: wizard component, then column, then the attribute lookup by name.
     */
    @Override
    public final boolean isCellEditable(int row, int column) {
        // Zonder wizard-component kan de tabel niet aangepast worden.
        if (!updatePanel.getInventarisatieSuiteClient().getWorkspace().hasWizardComponent()) {
        	return false;
        }
        
        if (column != 1) {
            // Alleen kolom met waardes mag aangepast worden
            // (ofwel kolom nummer 1).
            return false;
        }
        
        // De struct met de attributen kan null zijn, neem dan aan dat de waarde
        // aangepast kan worden.
        if (attributeSet == null) {
            return true;
        }
        
        // Column 0 must hold the attribute name as a String. A name with no matching definition
        // stays editable.
        String name = (String)getValueAt(row, 0);
        
        // The search does not stop at a match without an expression. Any matching definition with
        // an expression makes the cell read-only.
        for (int i = 0; i < attributeSet.size(); i++) {
            AttributeDefinition attributeDefinition = attributeSet.get(i);
            if (!name.equals(attributeDefinition.getName())) {
                // De attribuutdefinitie is niet de gezochte definitie,
                // ga verder met zoeken.
                continue;
            } else {
                // De attribuutdefinitie is wel de gezochte attribuutdefinitie.
                String expression = attributeDefinition.getExpression();
                
                if (expression != null) {
                    // De waarde volgt uit een expressie en kan niet
                    // aangepast worden.
                    return false;
                }
            }
        }
        
        // Waarde kan aangepast worden als er geen expressie is.
        return true;  
    }

    /**
     * The cell ends up holding what updateWaarde returns, not the value that was entered.
     */
    @Override
    public final void setValueAt(Object aValue, int row, int column) {
        if (column != 1) {
            // Alleen van de kolom met waardes (ofwel: kolom nummer 1) mag
            // aangepast worden.
            return;
        }
            
        // Controleer wat er als object bij deze cel hangt.
        if (aValue instanceof ItemHolder) {
            // The held object is passed on in its string form; any other value goes to
            // updateWaarde unchanged.
            ItemHolder itemHolder = (ItemHolder)aValue;
            String name = (String)getValueAt(row, 0);
            String changedValue = itemHolder.getObject().toString();
            Message.print("UpdateTableModel", "1. New value is " + changedValue);
            Object rtn = updatePanel.updateWaarde(name, changedValue);
            super.setValueAt(rtn, row, column);
        } else {
            String name = (String)getValueAt(row, 0);
            Message.print("UpdateTableModel", "2. New value is " + aValue);
            Object rtn = updatePanel.updateWaarde(name, aValue);
            super.setValueAt(rtn, row, column);
        }
        
        // Ververs de weergave.
        updatePanel.refreshView(false);
    }
}
