/*
 * Edits the pie chart radius modifier of a layout: either a fixed size, or a size range driven by
 * one attribute. updateFromLegend reads the "PieChart.Radius" modifier from a LayoutSetup into the
 * attribute box, the min and max fields and the unit box. updateLegend builds a new modifier from
 * those controls and adds it to the setup's modifier set. setModel must run before updateLegend
 * whenever an attribute is chosen, because createModifier looks up that attribute's statistics
 * through the stored data set and model definition.
 */
package com.torvibex.orbitx.uif.legendeditor.layout.piechart;

import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeStatistics;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.modifier.ValueRange;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.UnitBox;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class PiechartSizePanel implements AttributeSelectionBox.Listener
{
    /**
     * One name serves two purposes: finding the modifier in a layout's modifier set and finding
     * the parameter description in the manager.
     */
    private final String radiusParameterName = "PieChart.Radius";
    
    private JPanel panel;
    private ParameterManager parameterManager;
    
    private JTextField minSizeField;
    private JTextField maxSizeField;
    
    private AttributeSelectionBox attributeSelectionBox;
    
    // Set dependent
    private I_DataSet dataSet;
    /**
     * dataSet and md are set only by setModel and read only by createModifier.
     */
    private ModelDefinition md;
    
    private UnitBox unitBox;
 
    
    //--  Constructor ---------------
    
    public PiechartSizePanel(ParameterManager parameterManager_,PiechartPanel filter_)
    {
        parameterManager = parameterManager_;
        
        minSizeField = OrbitComponents.createTextField("",10);
        maxSizeField = OrbitComponents.createTextField("",10);
    
        attributeSelectionBox = new AttributeSelectionBox(this);
        attributeSelectionBox.setIncludeMetaAttributes(true);
        attributeSelectionBox.setFilter(filter_);
        
        unitBox = new UnitBox();
        unitBox.setSelectedType(30);
        
        // Layout
        
        JPanel sp = OrbitComponents.createPanel(new TableLayout(2));
        
        sp.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.piechart.size.range.label","Determine size by : ")));
        sp.add(attributeSelectionBox.getComboBox());

        sp.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.piechart.size.min.label1","Minimal size : ")));
        sp.add(minSizeField);
        
        sp.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.piechart.size.max.label1","Maximal size : ")));
        sp.add(maxSizeField);        
        
        sp.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.piechart.size.unit.label","Size Unit : ")));
        sp.add(unitBox.getComponent());        
        
        panel = OrbitComponents.createPanel();
        panel.setLayout(new BorderLayout());
        panel.add(sp,BorderLayout.CENTER);
    }
    
    
    //-- Get/Set ------------------

    public void clear()
    {
        // The default of 10 in both fields matches the 10.0 fallback that createModifier uses for
        // text it cannot parse.
        minSizeField.setText("10");
        maxSizeField.setText("10");
        
        attributeSelectionBox.clearSelection();
    }
    
    public void setModel(I_DataSet ds_, ModelDefinition md_)
    {
        dataSet = ds_;
        md = md_;

        attributeSelectionBox.setModel(ds_,md_);
    }
    
    public void updateFromLegend(LayoutSetup ls_)
    {
        // Without a radius modifier the panel returns to its cleared state: 10 and 10, no
        // attribute.
        Modifier mod = ls_.getModifierSet().find(radiusParameterName, null);
 
        if(mod == null)
        {
            clear();
            return;
        }

        // The unit box follows the modifier's own type, so a reloaded legend shows the unit it was
        // saved with.
        unitBox.setSelectedType(UnitBox.findModifierType(mod));

        ParameterDescription param = parameterManager.find(radiusParameterName);
        
        // The modifier's default radius fills both fields when the modifier has no value range.
        double defaultValue = (Double)mod.getDefaultPValue(param);
        
        // ----------
        // Attribute
        // ----------

        AttributeQuery query = mod.getAttributeQuery();
        
        // Only the first attribute of the query is shown in the box; any further selections are
        // not reflected.
        if(query != null && query.getSelectionCount() > 0)
        {
            // Select one attribute
            
            attributeSelectionBox.selectAttribute(query.getAttributeSetName(),query.getSelection(0).getName());        
        }
        else
        {
            attributeSelectionBox.clearSelection();
        }

        // ---------------
        // Size Range
        // ---------------

        if(mod.getValueRangeCount() > 0)
        {
            // Only the first value range is read. A range of 5.0 to 20.0 shows "5.0" and "20.0".
            ValueRange valueRange = mod.getValueRange(0);

            double minValue = (Double)valueRange.getMinParameter(param);
            double maxValue = (Double)valueRange.getMaxParameter(param);
            
            minSizeField.setText("" + minValue);
            maxSizeField.setText("" + maxValue);

        }
        else
        {
            // With no range the size is fixed, so both fields show the same value, for example
            // "10.0" and "10.0".
            minSizeField.setText("" + defaultValue);
            maxSizeField.setText("" + defaultValue);
        }
    }

    public void updateLegend(LayoutSetup ls_)
    {
        ModifierSet ms = ls_.getModifierSet();

        // A fresh modifier is built from the current controls and added; the set is not emptied
        // first here.
        Modifier mod = createModifier();

        ms.add(mod);
    }
    
    //-- Private ------------------

    private Modifier createModifier()
    {
        // Text that cannot be parsed becomes 10.0, so "abc" in the min field yields a size of
        // 10.0.
        double minSize = Numbers.getDouble(minSizeField.getText(), 10.0);
        double maxSize = Numbers.getDouble(maxSizeField.getText(), 10.0);
    
        String radiusUnit = unitBox.getSelectedModifierType();

        // minSize is the base value. Without an attribute range the chart therefore has a fixed
        // radius of minSize, and maxSize has no effect.
        Modifier mod = Modifier.createDoubleModifier(parameterManager, radiusParameterName, radiusUnit, unitBox.getSelectedModifierUnit(), minSize);

        // Set the layer size range 
        
        AttributeSetDefinition asd = attributeSelectionBox.getAttributeSetDefinition();
        AttributeDefinition ad = attributeSelectionBox.getAttributeDefinition();
 
        // A range is built only when both an attribute set and an attribute are selected.
        if(asd != null && ad != null)
        {
            try
            {
                // The statistics depend on dataSet and md, which setModel stored.
                AttributeStatistics as = dataSet.getAttributeStatistics(md.getId(), asd.getName(), ad.getName());
                 
                Message.print(PiechartSizePanel.class.getSimpleName(),"Using attribute range '"
                        + as.getMinimum() + "' to '" + as.getMaximum() + "' for piechart size " + minSize + " to " + maxSize); 
                
                // The range is attached only when the attribute has both a minimum and a maximum.
                // It maps the attribute's {Min}..{Max} onto minSize..maxSize; otherwise the
                // modifier keeps its fixed size.
                if(as.getMinimum() != null && as.getMaximum() != null)
                {
                    ParameterDescription param = parameterManager.find(radiusParameterName);
 
                    mod.setAttributeQuery(AttributeQuery.create(asd.getName(),ad.getName()));
                    mod.addValueRange(new ValueRange(0, ad, "{Min}", "{Max}",param,minSize,maxSize,"Piechart Dimension"));
                }
            }
            catch (Exception e)
            {
                // Any failure in the lookup is logged, and the modifier is still returned as built
                // so far, so saving continues.
                Message.printError(PiechartSizePanel.class.getSimpleName(),e,"Error while creating piechart size modifier");
            }            
        }
        
        return mod;
    }
    
    
    //-- AttributeSelectionBox.Listener implementation ---------------
    
    public void attributeSelected(AttributeSelectionBox source, I_DataSet ds, ModelDefinition md, AttributeSetDefinition asd, AttributeDefinition ad){}

    //-- Required implementations -----------------------------
    
    public Component getComponent()
    {
        return panel;
    }

}
