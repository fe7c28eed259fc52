/*
 * Holds the settings of a pie chart style: three boolean display flags and an ordered list of
 * slices. The generic data-object mechanism reads and writes them through four static property
 * definitions, matched by identity in getPropertyValue and setPropertyValue, while other code can
 * use the typed getters, setters and slice methods on the same fields. newDataObject builds an
 * empty instance and hands it to an initializer to fill, and copy produces an independent instance
 * whose slices are each copied.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * Properties for a pie chart visual style.
 */
public final class PieChartProperties implements RenderStyleProperties {

    /**
     * Whatever the initializer's setPropertyValues returns is passed back unchanged, so the caller
     * gets its result rather than necessarily the new instance.
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer init) {
        return init.setPropertyValues(new PieChartProperties());
    }


    private static final DataPropertyDefinition showAttributeValueDefinition = new DataPropertyDefinition("ShowAttributeValue","sv","1",false);
    private static final DataPropertyDefinition showPercentageDefinition     = new DataPropertyDefinition("ShowPercentage","sp","1",false);
    private static final DataPropertyDefinition showAttributeNameDefinition  = new DataPropertyDefinition("ShowAttributeName","sn","1",false);

    /**
     * This definition names the slice class, unlike the three flag definitions built just above.
     */
    private static final DataPropertyDefinition sliceDefinition = new DataPropertyDefinition("Slice","s",PieChartSlice.class.getName(),true);

    /**
     * This array is the single source for getPropertyDefinitions, so adding a property also needs
     * a branch in both the get and set methods below.
     */
    private static final DataPropertyDefinition[] allDefinitions = {
        showAttributeValueDefinition,
        showPercentageDefinition,
        showAttributeNameDefinition,
        sliceDefinition
    };

    /**
     * A freshly constructed instance has all three flags false until set, whatever the definitions
     * declare.
     */
    private boolean                         showAttributeValue;
    private boolean                         showPercentage;
    private boolean                         showAttributeName;

    private ArrayList<PieChartSlice>        slices = new ArrayList<PieChartSlice>();

    /**
     * A new list object is built on each call, but all of them wrap the same shared static array.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, allDefinitions, null, null);
    }

    /**
     * Definitions are compared with ==, so only the exact static instances above match; an equal
     * but distinct definition falls through to PropertyNotFoundException.
     */
    public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter setter) throws PropertyNotFoundException {
        if(definition==showAttributeValueDefinition) {
            setter.setBoolean(showAttributeValue);
            return;
        }

        if(definition==showPercentageDefinition) {
            setter.setBoolean(showPercentage);
            return;
        }

        if(definition==showAttributeNameDefinition) {
            setter.setBoolean(showAttributeName);
            return;
        }

        if(definition==sliceDefinition) {
            // toArray returns a new array, so the setter receives a snapshot of the current
            // slices.
            setter.setObjects(slices.toArray());
            return;
        }

        throw(new PropertyNotFoundException(definition));
    }

    public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
        if(definition==showAttributeValueDefinition) {
            showAttributeValue = getter.getBoolean();
            return;
        }

        if(definition==showPercentageDefinition) {
            showPercentage = getter.getBoolean();
            return;
        }

        if(definition==showAttributeNameDefinition) {
            showAttributeName = getter.getBoolean();
            return;
        }

        if(definition==sliceDefinition) {
            // The whole list is replaced by the typed result, not merged into the existing slices.
            slices = Types.getTypedList(getter.getObjects(), new PieChartSlice[0]);
            return;
        }
        
        throw(new PropertyNotFoundException(definition));
    }

    public final boolean isShowAttributeValue() {
        return showAttributeValue;
    }

    public final void setShowAttributeValue(boolean showAttributeValue) {
        this.showAttributeValue = showAttributeValue;
    }

    public final boolean isShowPercentage() {
        return showPercentage;
    }

    public final void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    public final boolean isShowAttributeName() {
        return showAttributeName;
    }

    public final void setShowAttributeName(boolean showAttributeName) {
        this.showAttributeName = showAttributeName;
    }

    public final int getSliceCount() {
        return slices.size();
    }

    /**
     * An index outside 0 to getSliceCount()-1 throws IndexOutOfBoundsException from the list.
     */
    public final PieChartSlice getSlice(int index) {
        return slices.get(index);
    }

    public final void clearSlices() {
        slices.clear();
    }

    /**
     * Null is ignored silently; the same slice may be added more than once.
     */
    public final void addSlice(PieChartSlice slice) {
        if(slice==null)
            return;

        slices.add(slice);
    }

    /**
     * Only the first slice equal to the argument is removed; an absent slice leaves the list
     * unchanged.
     */
    public final void removeSlice(PieChartSlice slice) {
        if(slice==null)
            return;

        slices.remove(slice);
    }

    public final PieChartProperties copy() {
        PieChartProperties copy = new PieChartProperties();
        copy.showAttributeValue = showAttributeValue;
        copy.showPercentage     = showPercentage;
        copy.showAttributeName  = showAttributeName;

        // Each slice goes through its own copy method, so the new list holds those results rather
        // than this instance's slices.
        for(int i=0;i<slices.size();i++)
            copy.slices.add(slices.get(i).copy());

        return copy;
    }
}
