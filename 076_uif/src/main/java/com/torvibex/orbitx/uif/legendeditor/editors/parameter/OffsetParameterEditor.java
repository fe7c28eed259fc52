package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.Components;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.ImageResource;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.component.OAdvancedSlider;

import java.awt.Image;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An editor for the OFFSET parameter.
 * 
 *
 */
public class OffsetParameterEditor extends AbstractParameterEditor implements ChangeListener {

    /**
     * Slider for editing the offset value, with optional boundary images.
     */
    private OAdvancedSlider slider;

    /**
     * Creates a new editor.
     * 
     * @param parameter
     *            Description of the parameter to edit.
     * @param context
     *            A <code>EditorContext</code> object giving context objects for allowing the
     *            modifier editor to find linked parameters.
     * @param config
     *            The editor configuration.
     * @param modifierSet
     *            The modifier set whose content should be edited.
     * 
     */
    public OffsetParameterEditor(ParameterDescription parameter, EditorContext context,
            EditorConfiguration config, ModifierSet modifierSet) {
        super(parameter, context, config, modifierSet);

        // Read parameter limits
        double minimum = -1.0;
        double maximum = 1.0;

        if (parameter.getMinimumValue() != null) {
            minimum = ((Number) parameter.getMinimumValue()).doubleValue();
            maximum = ((Number) parameter.getMaximumValue()).doubleValue();
        }

        // Create controls
        slider = new OAdvancedSlider();
        slider.addChangeListener(this);
        slider.setLimits(minimum, maximum);
        // The display limits are fixed at -50 and 50 and do not follow the limits set above.
        slider.setDisplayLimits(-50.0, 50.0);
        slider.setLabelDecimals(0);
        // The tick spacing is half the value range. With the default limits of -1 and 1 this gives
        // 1.0.
        slider.setTrackTickSpacings((maximum - minimum) / 2.0, 0.0);
        slider.setSnapToTicks(false);

        try {
            // The image key is the parameter name with dots replaced by underscores, in lower
            // case. For example, "Line.Offset" becomes "line_offset".
            String name = parameter.getName().replace(".", "_")
                    .toLowerCase();
            Image lessImage = Resources.getImage(ImageResource.getLegendLess(name));
            Image moreImage = Resources.getImage(ImageResource.getLegendMore(name));
            if (lessImage == null || moreImage == null) {
                // Missing images are thrown so they take the same fallback path as a failed
                // resource lookup. Either case hides the boundary icons and logs a warning.
                throw new RuntimeException("Boundary images not found.");
            }
            slider.setLeftImage(lessImage);
            slider.setRightImage(moreImage);
        } catch (Exception e) {
            slider.setShowBoundaryIcons(false);
            Message.printWarning("OffsetParameterEditor",
                    "No boundary icons found for parameter '"
                            + parameter.getName() + "'");
        }
        component = slider.getComponent();
        Components.setPreferredWidth(component, 250);

        // Init values
        newValue();
    }

    @Override
    protected void newValue() {
        // Get parameter value
        Double value = (Double) getValue();
        // Update view according to parameter value
        if (value != null) {
            slider.setValue(value);
        }

    }

    /**
     * Returns a new instance of this editor.
     */
    @Override
    public I_ModifierSetEditor copy() {
        return new OffsetParameterEditor(parameter, context, configuration,
                modifierSet);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Every slider change is written to the parameter.
        setValue(slider.getValue());
    }
}
