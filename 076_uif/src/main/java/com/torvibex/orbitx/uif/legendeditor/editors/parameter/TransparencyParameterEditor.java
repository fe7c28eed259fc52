package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * TransparencyParameterEditor provides a slider that can be dragged to 
 * select the transparency of a component.
 * <br>
 * The slider shows the transparency in the range 0-100, while the parameter
 * holds 1 minus that value divided by 100, so a parameter value of 0 is fully
 * transparent and 1 is fully opaque.
 */
public class TransparencyParameterEditor extends AbstractParameterEditor 
    implements ChangeListener {

	/**
     * Creates a new <code>TransparencyParameterEditor</code> with the given Parameter, 
     * EditorContext, EditorConfiguration and ModifierSet.
     */
    public TransparencyParameterEditor(
        ParameterDescription description,
        EditorContext context,
        EditorConfiguration configuration,
        ModifierSet modifierSet) {
        
        super(description, context, configuration, modifierSet);


        // configure slider
        JSlider slider = OrbitComponents.createSlider(JSlider.HORIZONTAL);
        slider.setMinimum(0);
        slider.setMaximum(100);
        slider.setPaintLabels(false);
        slider.setOpaque(false);
        slider.addChangeListener(this);
        
        Components.setPreferredWidth(slider, 150);
        
        component = slider;
        
        newValue();
    }

    @Override
    protected void newValue() {
        Double value = (Double)getValue();
        if (value == null) {
            return;
        }
        
        // Example: a parameter of 0.25 shows as 75. Rounding absorbs errors such as 1 - 0.7 =
        // 0.30000000000000004.
        int displayValue = (int)Math.round(100*(1-value));

        JSlider slider = (JSlider)component;
        // If this changes the slider value, stateChanged writes back 1 - displayValue/100. For
        // example, 0.253 becomes 0.25.
        slider.setValue(displayValue);
    }

    @Override
    public I_ModifierSetEditor copy() {
        return new TransparencyParameterEditor(parameter, context, configuration, modifierSet);
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        JSlider slider = (JSlider)component;

        // only update the parameter once the user has finished dragging
        if (!slider.getValueIsAdjusting()) {

            int sliderValue = slider.getValue();
            // Example: a slider value of 30 stores 0.7.
            setValue(new Double(1 - (sliderValue/100.0)));
            
        }
    }
}
