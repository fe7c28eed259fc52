/*
 * Holds one query condition: an attribute set and attribute taken from an ItemHolder, an operator
 * string and a list of values. toString renders the condition as display text, and isEqual
 * compares two conditions by that text. makeAttributeFilter turns the condition into an
 * AttributeRestriction, mapping "=" and "<>" to "IN" and "NOT_IN" and converting each value
 * through castObject against the attribute definition. setAttribute must have run with a non-null
 * item before the name getters, toString or makeAttributeFilter are used, since they dereference
 * attributeSet and attribute.
 */
package com.torvibex.orbitx.uif.querybuilder;

import com.torvibex.orbit.core.filter.ext.AttributeRestriction;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class Condition {

    private AttributeSetDefinition attributeSet;
    private AttributeDefinition attribute;
    private String operator;
    /**
     * Starts as an empty list, but setValues replaces the reference outright, so a null list
     * passed in makes getValuesSize and toString fail.
     */
    private List<Object> values = new ArrayList<Object>();

    public String getAttributeSetName() {
        return attributeSet.getName();
    }

    public String getAttributeSetUserName() {
        return attributeSet.getUserName();
    }

    public String getAttributeName() {
        return attribute.getName();
    }

    public String getAttributeUserName() {
        return attribute.getUserName();
    }

    public AttributeDefinition getAttributeDefinition() {
        return attribute;
    }

    /**
     * item.getObject() must be an Object[] holding the AttributeSetDefinition at index 0 and the
     * AttributeDefinition at index 1, the layout QueryBuilder.fillAttributeConditionCombo builds;
     * a null item keeps the previous attribute.
     */
    public void setAttribute(ItemHolder item) {
        if (item == null) {
            return;
        }
        Object[] object = (Object[]) item.getObject();
        attributeSet = (AttributeSetDefinition) object[0];
        attribute = (AttributeDefinition) object[1];
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String o) {
        operator = o;
    }

    public List<Object> getValues() {
        return values;
    }

    public void setValues(List<Object> l) {
        values = l;
    }

    public int getValuesSize() {
        return values.size();
    }

    /**
     * Two conditions on different attribute sets that share user names, operator and values render
     * the same text and so count as equal.
     */
    public boolean isEqual(Condition c) {
        return toString().equals(c.toString());
    }

    public Object getValueItem(int i) {
        return values.get(i);
    }

    public void updateCondition(ItemHolder i, String s, List<Object> o) {
        setAttribute(i);
        setOperator(s);
        setValues(o);
    }

    @Override
    public String toString() {
        // The two leading spaces give the final substring a character to drop: values [a, b] build
        // "  a,b," and the trailing comma is cut to "  a,b"; with no values "  " becomes " ".
        String s = "  ";

        for (int t = 0; t < getValuesSize(); t++) {
            s += ("" + getValueItem(t) + ",");
        }
        return getAttributeSetUserName() +
                ":" +
                getAttributeUserName() + "  " +
                getOperator() + " " + s.substring(0, s.length() - 1);
    }

    /**
     * Example: operator "=" with values ["5", an ItemHolder wrapping x] yields set:attribute IN
     * [valueFromString("5"), x]; other operators pass through unchanged.
     */
    public AttributeRestriction makeAttributeFilter(String f, long dsId) {
        AttributeRestriction filter;
        String o = operator;
        if (operator.equals("=")) {
            o = "IN";
        } else if (operator.equals("<>")) {
            o = "NOT_IN";
        }
        Message.print("Condition", "Attribute query: '" + attributeSet.getName() + ":" + attribute.getName() +
                "', operator '" + o + "', values:");

        List<Object> l = new ArrayList<Object>();

        for (int i = 0, s = values.size(); i < s; i++) {
            Object v = values.get(i);
            String cv = v.getClass().getName();
            Message.print("Condition", "Value(" + i + "): '" + v + "' (" + cv + ")");
            Object value = castObject(v);

            // Values whose conversion yields null are left out, so the restriction can carry fewer
            // values than the condition holds.
            if (value != null) {
                l.add(value);
                Message.print("Condition", "Value '"+ value+"' ("+value.getClass().getName()+")");
            }
        }


        filter = new AttributeRestriction(attributeSet.getName(),
                attribute.getName(), o, l.toArray());



        return filter;

    }

    /**
     * ItemHolder values are unwrapped to their object without parsing; any other value is turned
     * into its string form and parsed by the attribute definition, so the restriction gets the
     * attribute's own value type.
     */
    private Object castObject(Object value) {
        if (value == null) {
            return null;
        }

        if( value instanceof ItemHolder) {
            return ((ItemHolder)value).getObject();
        }

        AttributeDefinition ad = attribute;
        // type 8: string attribute, the text "null" stands for an empty value
        if (ad.getType() == 8 && value.toString().equalsIgnoreCase("null")) {
            return "";
        }

        String c = "" + value;

        Object o = ad.valueFromString(c);

        return o;
    }



}
