/*
 * Edits a direction-like parameter with a 3x3 compass panel. The stored value is either a position
 * name such as "Top-Left" or a rotation angle in the modifier's unit. The constructor builds the
 * panel with this editor as its listener and calls newValue to show the stored value. Panel clicks
 * arrive in actionPerformed, which converts the selection and writes it back through setValue.
 * isDirectionType decides on each call which storage form is used; two static maps translate
 * between panel names and compass codes, and three angle tables translate codes to angles.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.util.DirectionPanel2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A direction editor.
 * <p> Edits either a direction (when the content type is 'Direction' or not set)
 * or a rotation angle in degrees ("DEG"), gons ("GON") or otherwise radians.
 */
public class DirectionParameterEditor extends AbstractParameterEditor
	implements ActionListener {
	
	/**
	 * Panel name used when no value is stored in direction mode, and the cell selected when the
	 * panel is first built.
	 */
	private String defaultSelection = "Center-Center";
	/**
	 * Angle assumed when no value is stored in angle mode; through the lookup in newValue, 0
	 * resolves to "E" for degrees and radians and to "N" for gons.
	 */
	private Double currentValue = 0.;
	
	// components
	private DirectionPanel2 directionPanel;
	
	// constants
	private static Double[] degreeValues={new Double(135), new Double(90), new Double(45), new Double(180), new Double(0), new Double(0),  new Double(-135),  new Double(-90),  new Double(-45)};
	/**
	 * All three tables share one slot order, NW, N, NE, W, C, E, SW, S, SE (slots 0 to 8), so a
	 * compass code selects the same slot in each; for example "S" reads slot 7, giving -90 degrees
	 * or 200 gons.
	 */
	private static Double[] gonValues={new Double(350), new Double(0), new Double(50), new Double(300), new Double(0), new Double(100), new Double(250),  new Double(200),  new Double(150)};
	/**
	 * Slot for slot, the radian table is the degree table times PI/180; for example slot 0 holds
	 * 135 degrees and 3*PI/4.
	 */
	private static Double[] radianValues={new Double(3*Math.PI/4), new Double(Math.PI/2), new Double(Math.PI/4), new Double(Math.PI), new Double(0), new Double(0), new Double(-3*Math.PI/4), new Double(-Math.PI/2), new Double(-Math.PI/4)};

	/**
	 * Creates a new direction parameter editor.
	 */
	public DirectionParameterEditor(ParameterDescription parameter,
			EditorContext context, EditorConfiguration configuration,
			ModifierSet modifierSet) {
		super(parameter, context, configuration, modifierSet);
		
		// The default "Center-Center" becomes code "C", the middle cell.
		directionPanel = new DirectionPanel2(true, toDirectionCode(defaultSelection), this);
		
		component.add(directionPanel);

		// Loads the stored value only after the panel exists, since newValue reads and sets the
		// panel's selection.
		newValue();
	}

	@Override
	protected void newValue() {
		Object val = getValue();
		DirectionPanel2 directionPanel2 = directionPanel;
		
		if( isDirectionType() ) {
			if( val==null)
				val = new String(defaultSelection);
			
			// Changes the selection only when the stored name differs from the name of the cell
			// already shown.
			if( !val.equals(toPanelName(directionPanel2.getSelection())) )
				directionPanel2.setSelection(toDirectionCode((String)val));
		}
		else {
			if( val==null)
				val = new Double(currentValue);

			// Skips the update when the stored angle already equals the angle of the current cell,
			// so an angle shared by two cells, such as 0 degrees for both "C" and "E", keeps
			// whichever of them is shown.
			if( !val.equals(toValue(directionPanel2.getSelection())) ) {
				Double rotAngle = (Double)val;

				String rot;
				// Each chain tests the slots in order but leaves out slot 4, so an angle that
				// matches nothing falls back to "C". With degrees, 0 matches slot 5 first and
				// gives "E"; with gons, 0 matches slot 1 and gives "N"; 45 degrees gives "NE".
				// Double.equals compares exact values, so 44.9 degrees ends at "C".
				if(getModifier().getValueUnit().equals("DEG"))
					rot=
						rotAngle.equals(degreeValues[0]) ? "NW" :
							rotAngle.equals(degreeValues[1]) ? "N" :
								rotAngle.equals(degreeValues[2]) ? "NE" :
									rotAngle.equals(degreeValues[3]) ? "W" :
										rotAngle.equals(degreeValues[5]) ? "E" :
											rotAngle.equals(degreeValues[6]) ? "SW" :
												rotAngle.equals(degreeValues[7]) ? "S" :
													rotAngle.equals(degreeValues[8]) ? "SE" : "C";
				else
				if(getModifier().getValueUnit().equals("GON"))
					rot=
						rotAngle.equals(gonValues[0]) ? "NW" :
							rotAngle.equals(gonValues[1]) ? "N" :
								rotAngle.equals(gonValues[2]) ? "NE" :
									rotAngle.equals(gonValues[3]) ? "W" :
										rotAngle.equals(gonValues[5]) ? "E" :
											rotAngle.equals(gonValues[6]) ? "SW" :
												rotAngle.equals(gonValues[7]) ? "S" :
													rotAngle.equals(gonValues[8]) ? "SE" : "C";
				else
					rot=
						rotAngle.equals(radianValues[0]) ? "NW" :
							rotAngle.equals(radianValues[1]) ? "N" :
								rotAngle.equals(radianValues[2]) ? "NE" :
									rotAngle.equals(radianValues[3]) ? "W" : 
										rotAngle.equals(radianValues[5]) ? "E" : 
											rotAngle.equals(radianValues[6]) ? "SW" :
												rotAngle.equals(radianValues[7]) ? "S" :
													rotAngle.equals(radianValues[8]) ? "SE" : "C";
				directionPanel2.setSelection(rot);

			}
		}
	}
	
	/**
	 * A missing value type counts as direction mode; otherwise only the DIRECTION content type
	 * does.
	 */
	private boolean isDirectionType() {
		if(getModifier().getValueType()==null) {
			return true;
		}
		else {
			return getModifier().getValueType().equals(ParameterContentType.DIRECTION);
		}
	}

	/**
	 * Creates a new editor for the same parameter and modifier set.
	 */
	@Override
	public I_ModifierSetEditor copy() {
		// The new editor reads the same modifier set in its constructor, so it starts from the
		// value currently stored.
		return new DirectionParameterEditor(parameter, context, configuration,
				modifierSet);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		Object newValue;
		DirectionPanel2 directionPanel2 = directionPanel;
		
		if(isDirectionType()) {
			// Direction mode stores panel names; for example code "NW" is stored as "Top-Left".
			newValue = toPanelName(directionPanel2.getSelection());
		}
		else {
			// Angle mode stores the slot value in the modifier's unit; for example "W" becomes 180
			// for degrees or 300 for gons.
			newValue = toValue(directionPanel2.getSelection());
		}

		setValue(newValue);
	}

	/* Some funcs to align internal storage on panel choices */
	private static String toDirectionCode(String panelName) {
		// Any name not listed here, including "Bottom-Right", maps to "SE".
		if( panelName.equals("Top-Left")) return "NW";
		if( panelName.equals("Top-Center")) return "N";
		if( panelName.equals("Top-Right")) return "NE";
		if( panelName.equals("Center-Left")) return "W";
		if( panelName.equals("Center-Center")) return "C";
		if( panelName.equals("Center-Right")) return "E";
		if( panelName.equals("Bottom-Left")) return "SW";
		if( panelName.equals("Bottom-Center")) return "S";
		else return "SE";
	}
	
	private static String toPanelName(String directionCode) {
		// Any code not listed here, including "SE", maps to "Bottom-Right".
		if( directionCode.equals("NW")) return "Top-Left";
		if( directionCode.equals("N")) return "Top-Center";
		if( directionCode.equals("NE")) return "Top-Right";
		if( directionCode.equals("W")) return "Center-Left";
		if( directionCode.equals("C")) return "Center-Center";
		if( directionCode.equals("E")) return "Center-Right";
		if( directionCode.equals("SW")) return "Bottom-Left";
		if( directionCode.equals("S")) return "Bottom-Center";
		else return "Bottom-Right";
	}

	private Double toValue(String direction) {
			// Any unit other than "DEG" or "GON" is read as radians. Code "C" reads slot 4, and
			// any unlisted code reads slot 8, the "SE" angle.
			if(getModifier().getValueUnit().equals("DEG"))
				return
					direction.equals("NW") ? degreeValues[0] :
					direction.equals("N") ? degreeValues[1] :
					direction.equals("NE") ? degreeValues[2] :
					direction.equals("W") ? degreeValues[3] :
					direction.equals("C") ? degreeValues[4] :
					direction.equals("E") ? degreeValues[5] :
					direction.equals("SW") ? degreeValues[6] :
					direction.equals("S") ? degreeValues[7] :
				degreeValues[8];
			else
				if(getModifier().getValueUnit().equals("GON"))
					return
						direction.equals("NW") ? gonValues[0] :
							direction.equals("N") ? gonValues[1] :
								direction.equals("NE") ? gonValues[2] :
									direction.equals("W") ? gonValues[3] :
										direction.equals("C") ? gonValues[4] :
											direction.equals("E") ? gonValues[5] :
												direction.equals("SW") ? gonValues[6] :
													direction.equals("S") ? gonValues[7] :
														gonValues[8];
				else
					return
						direction.equals("NW") ? radianValues[0] :
							direction.equals("N") ? radianValues[1] :
								direction.equals("NE") ? radianValues[2] :
									direction.equals("W") ? radianValues[3] :
										direction.equals("C") ? radianValues[4] :
											direction.equals("E") ? radianValues[5] :
												direction.equals("SW") ? radianValues[6] :
													direction.equals("S") ? radianValues[7] :
														radianValues[8];
	}
}
