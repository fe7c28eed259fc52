/*
 * Defines the contract for panels that edit pie chart slices: they supply a component, clear it,
 * move slices between a LayoutSetup and the editor, take the data set and model, and close any
 * extra windows they opened.
 */
package com.torvibex.orbitx.uif.legendeditor.layout.piechart;

import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;

import javax.swing.JComponent;

abstract class A_SlicePanel
{
    abstract JComponent getComponent();
    
    abstract void clear();

    abstract void loadSlices(LayoutSetup ls_);
    abstract void saveSlices(LayoutSetup ls_);
 
    abstract void setModel(I_DataSet ds_,ModelDefinition md_);
    
    // May be implement by slicePanels that generate additional sibling components.
    abstract void closeSiblings();
}
