/*
 * Wraps a combo box of three size units and turns the current choice into a type and unit pair:
 * "MM on paper" gives UNSCALED/MM, "POINT on screen" gives UNSCALED/POINT, and "METER on scale"
 * gives null for both. The pair is recomputed when the box fires an action or loses focus, and
 * applyModifier moves the selection to match an existing modifier.
 */
package com.torvibex.orbitx.uif.datasetproperties.create.symbol;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;

public final class SizeUnitBox implements ActionListener,FocusListener {
    private JComboBox<ItemHolder> unitComboBox;
    /**
     * The three items are static and shared by every instance. updateValue and applyModifier
     * compare them by identity, which works because each box holds these same objects.
     */
    private static ItemHolder scaleMeterItem=new ItemHolder(null, "METER on scale");
    private static ItemHolder paperMmItem=new ItemHolder(null, "MM on paper");
    private static ItemHolder screenPointItem=new ItemHolder(null, "POINT on screen");

    private String type;
    private String unit;
    
    public SizeUnitBox() {
        unitComboBox=OrbitComponents.createComboBox(new ItemHolder[0]);
        unitComboBox.addItem(scaleMeterItem);
        unitComboBox.addItem(paperMmItem);
        unitComboBox.addItem(screenPointItem);
        unitComboBox.addActionListener(this);
        // Sets the initial pair from the first item added, "METER on scale", so getType and
        // getUnit return null until the selection changes.
        updateValue();
    }

    protected final void updateValue(){
        ItemHolder item=(ItemHolder) unitComboBox.getSelectedItem();
        if(item==paperMmItem){
            type="UNSCALED";
            unit="MM";
        }else if (item==screenPointItem){
            type="UNSCALED";
            unit="POINT";
        }else{
            type=null;
            unit=null;
        }
    }

    /**
     * A null modifier, or one with no value type, disables the box. Otherwise the box is enabled,
     * and when the type is UNSCALED and the unit is MM or POINT (ignoring case), the matching item
     * is selected and its action event refreshes the pair. Any other combination leaves the
     * selection unchanged.
     */
    final void applyModifier(Modifier m){
        if(m==null || m.getValueType()==null){
            Message.printWarning("LengthParameterEditor", "Modifier has no valuetype associated with it.");
            this.unitComboBox.setEnabled(false);
        }else{
            this.unitComboBox.setEnabled(true);
            if(m.getValueType().equalsIgnoreCase("UNSCALED") && m.getValueUnit().equalsIgnoreCase("MM"))
                unitComboBox.setSelectedItem(paperMmItem);
            if(m.getValueType().equalsIgnoreCase("UNSCALED") && m.getValueUnit().equalsIgnoreCase("POINT"))
                unitComboBox.setSelectedItem(screenPointItem);
        }
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        if(evt.getSource()==unitComboBox)
            updateValue();
    }

    @Override
    public final void focusGained(FocusEvent fe) {
        
    }

    @Override
    public final void focusLost(FocusEvent fe) {
        updateValue();
    }

    public final String getType(){
        return type;
    }

    public final String getUnit(){
        return unit;
    }

    public final JComboBox getComponent(){
        return unitComboBox;
    }
}
