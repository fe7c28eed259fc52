package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.gradient.Gradient;
import com.torvibex.tool.gradient.GradientCellRenderer;
import com.torvibex.tool.gradient.GradientManager;
import com.torvibex.tool.gradient.GradientSet;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * A combo box which contains all the known gradients with at most two colors.
 * The selected gradient is passed to a {@link Listener}.
 */
public class GradientSelection extends AbstractParameterEditor {
	/**
	 * title is not used anywhere in this class.
	 */
	private final String title="GradientSelection";
	/** Listener used to update the gradient fill */
	public interface Listener{
		/** Set the new gradient
		 * @param gradient New gradient */
		void setGradientFill(Gradient gradient);
	}

	/**
	 * Creates a new GradientSelection editor.
	 * @param context The EditorContext which contains useful data to create a new Editor
	 * @param listener The listener who perform action when the gradient is selected
	 */
	public GradientSelection(EditorContext context, Listener listener) {
		// This editor has no parameter, configuration or modifier set. The choice reaches the
		// caller only through the listener, never through setValue.
		super(null, context, null, null);
		final JComboBox combo = OrbitComponents.createComboBox( new Gradient[0] );
		combo.setRenderer( new GradientCellRenderer() );
		GradientSet sgm = GradientManager.getAllGradients();
		for(int i=0;i<sgm.getGradientCount();i++) {
			// Gradients with more than two colors are left out.
			if(sgm.getGradientAt(i).getColorCount()<=2) {
				combo.addItem( sgm.getGradientAt(i) );
			}
		}
		combo.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Called on every action event with the currently selected gradient.
				listener.setGradientFill((Gradient)((JComboBox)e.getSource()).getSelectedItem());
			}
		} );
		this.component.setLayout(new HorizontalLayout());
		this.component.add( combo );
		
	}

	/**
	 * Not used
	 */
	@Override
	protected void newValue() {	}

	/**
	 * Cannot copy.
	 * @return null
	 */
	@Override
	public I_ModifierSetEditor copy() {
		// Callers must handle a null copy.
		return null;
	}

}
