/*
 * Edits a numeric factor with a slider limited to [0, 1] or to the parameter's own minimum and
 * maximum. The constructor configures the slider and tries to load boundary images named after the
 * parameter. It then replaces the editor's component with the slider's and shows the stored value.
 * Each slider change is written straight back through stateChanged.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.Components;
import com.torvibex.tool.resource.ImageResource;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.component.OAdvancedSlider;

import java.awt.Image;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A factor editor.
 * <p>
 * Edits a factor with a slider, in the range [0..1] unless the parameter
 * defines its own limits.
 */
public class FactorParameterEditor extends AbstractParameterEditor 
	implements ChangeListener {
	
	private OAdvancedSlider slider;

	/**
	 * Creates a new factor parameter editor.
	 */
	public FactorParameterEditor(ParameterDescription parameter,
			EditorContext context, EditorConfiguration configuration,
			ModifierSet modifierSet) {
		super(parameter, context, configuration, modifierSet);
		
		double minValue=0.;
		double maxValue=1.;
		
		// Only the minimum is checked; when it is set, the maximum is read as well, and both are
		// taken as Numbers.
		if( super.parameter.getMinimumValue()!=null ) {
			minValue = ((Number)super.parameter.getMinimumValue()).doubleValue();
			maxValue = ((Number)super.parameter.getMaximumValue()).doubleValue();
		}
		
		slider = new OAdvancedSlider();
		slider.addChangeListener( this );
		slider.setLimits( minValue, maxValue );
		slider.setDisplayLimits(0, 100 );
		slider.setLabelDecimals( 0 );
		// Major ticks fall at half the range; for example limits 0 and 1 give ticks at 0, 0.5 and
		// 1.
		slider.setTrackTickSpacings((maxValue-minValue)/2, 0);
		slider.setSnapToTicks( false );
		try {
			// A name like "Line.Width" becomes "line_width" for the image lookup.
			String prefix = super.parameter.getName().replace(".", "_").toLowerCase();
			Image boundsLeft = Resources.getImage( ImageResource.getLegendLess(prefix) );
			Image boundsRight = Resources.getImage( ImageResource.getLegendMore(prefix) );
			// Throwing sends a missing image to the catch block, so the slider shows no boundary
			// icons rather than only one of them.
			if( boundsLeft==null || boundsRight==null )
				throw new RuntimeException("Boundary images not found.");
				slider.setLeftImage( boundsLeft );
				slider.setRightImage( boundsRight );
		} catch (Exception e) {
			slider.setShowBoundaryIcons(false);
		}
		
		
		// The slider's own component replaces the default component, so the preferred width is set
		// on it afterwards.
		component = slider.getComponent();
		
		Components.setPreferredWidth( this.component , 250);
		
		newValue();
	}

	@Override
	protected void newValue() {
		Double factor = (Double) getValue();
		// With no stored value, the slider keeps its initial position.
		if (factor != null) {
			slider.setValue( factor );
		}
	}

	/**
	 * Creates a new editor for the same parameter and modifier set.
	 */
	@Override
	public I_ModifierSetEditor copy() {
		return new FactorParameterEditor(parameter, context, configuration, modifierSet);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Writes the slider's current value back on each change event.
		setValue( slider.getValue() );
	}
}
