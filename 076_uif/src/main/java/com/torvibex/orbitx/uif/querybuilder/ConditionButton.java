/*
 * Toggle button that owns one Condition and shows it as its label. Every mutator forwards to the
 * condition and then calls setText, whose override ignores its argument and renders the
 * condition's toString, so the label follows each change.
 */
package com.torvibex.orbitx.uif.querybuilder;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JToggleButton;

public class ConditionButton extends JToggleButton {

    private Condition condition;

    public ConditionButton() {
        super();
        condition = new Condition();
        // Calls the superclass directly because the override would render a condition with no
        // attribute set and fail; the label reads "New Condition" until the first change.
        super.setText("New Condition");
    }

    public Condition getCondition() {
        return condition;
    }

    public String getAttributeSetName() {
        return condition.getAttributeSetName();
    }

    public String getAttributeName() {
        return condition.getAttributeName();
    }

    public void setAttribute(ItemHolder item) {
        condition.setAttribute(item);
        setText("");
    }

    public String getOperator() {
        return condition.getOperator();
    }

    public void setOperator(String o) {
        condition.setOperator(o);
        setText("");
    }

    public List<Object> getValues() {
        return condition.getValues();
    }

    /**
     * Turns each stored value back into text through the condition's attribute definition, so an
     * attribute must have been set first.
     */
    public List<String> getStringValues() {
        AttributeDefinition ad = condition.getAttributeDefinition();

        List<String> svs = new ArrayList<String>();
        List<Object> vos = condition.getValues();

        Iterator<Object> it = vos.iterator();

        while (it.hasNext()) {
            Object vo = it.next();
            svs.add(ad.valueToString(vo));
        }

        return svs;
    }

    public void setValues(List<Object> l) {
        condition.setValues(l);
        setText("");
    }

    public void updateCondition(ItemHolder i, String s, List<Object> o) {
        condition.updateCondition(i, s, o);
        setText("");
    }

    @Override
    public void setText(String text) {
        // The argument is ignored on purpose so that any caller, including the mutators above,
        // refreshes the label from the condition.
        super.setText("" + condition);
    }

    public boolean isEqual(ConditionButton c) {
        return condition.isEqual(c.getCondition());
    }

}
