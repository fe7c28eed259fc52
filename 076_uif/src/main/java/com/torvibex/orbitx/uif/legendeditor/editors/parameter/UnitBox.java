package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * selection of units for size parameters
 */
public class UnitBox implements ItemHolder.TitleGenerator {

	/**
	 * unit type for the combo box item "Unit on scale"
	 */
	public static final int SYSTEMUNIT_ON_SCALE = 10;
	
	/**
	 * unit type for the combo box item "Millimeter on paper"
	 */
	public static final int MILLIMETER_ON_PAPER = 20;

	/**
	 * unit type for the combo box item "Point on screen"
	 */
	public static final int POINT_ON_SCREEN = 30;

	/**
	 * While this is null, the first item reads "UNIT on scale".
	 */
	private String systemUnitName = null;
	
	/**
	 * the component
	 */
	private JComboBox<ItemHolder> comboBox;
	
	/**
	 * creates a new GUI element for unit selection. Consists of a combo box
	 * with several possible values. 
	 */
	public UnitBox() {
		createComponents();
	}
	
	public void createComponents() {
		comboBox = OrbitComponents.createComboBox(new ItemHolder[0]);
		// This item gets its title from getTitle, so the title follows setSystemUnitName. The
		// other two titles are fixed.
		comboBox.addItem(new ItemHolder(SYSTEMUNIT_ON_SCALE, this));
		comboBox.addItem(new ItemHolder(MILLIMETER_ON_PAPER, "MM on paper"));
		comboBox.addItem(new ItemHolder(POINT_ON_SCREEN, "POINT on screen"));		
	}
	
	public JComponent getComponent() {
		return comboBox;
	}
	
	public void addActionListener(ActionListener listener) {
		comboBox.addActionListener(listener);
	}
	
	public void setEnabled(boolean enabled) {
		comboBox.setEnabled(enabled);
	}

	/**
	 * computes the type of unit used by the specified modifier
	 * @param modifier
	 * 		whose type should be computed
	 * @return
	 * 		int value specifying the type of the modifier,
	 * 		-1 if the type cannot be determined
	 */
	public static int findModifierType(Modifier modifier) {
		String valueUnit = modifier.getValueUnit();
		String valueType = modifier.getValueType();
		
		// default values are provided for cases where the modifier does not 
		// contribute a value type or units
		if (valueType == null) {
			// default type is scaled
			valueType = "SCALED";
		}
		
		// When no unit is given, every type except UNSCALED maps to SYSTEMUNIT_ON_SCALE.
		if (valueUnit == null) {
			if (valueType.equalsIgnoreCase("UNSCALED")){
				// millimeters on paper is default screen size unit
				return MILLIMETER_ON_PAPER;
			} else {
				// SCALED (default)
				// system unit is default for scaled values 
				return SYSTEMUNIT_ON_SCALE;
			}
		} 
		
		// some units were explicitly given- assign the correct selection 
		// as appropriate
		
		if (valueType.equalsIgnoreCase("UNSCALED")) {
			// determine screen size unit type
			if (valueUnit.equalsIgnoreCase("MM")) {
				return MILLIMETER_ON_PAPER;
			} else if (valueUnit.equalsIgnoreCase("POINT")) {
				return POINT_ON_SCREEN;
			}
		} 
		
		// An UNSCALED type with a unit other than MM or POINT fails this check too and returns -1.
		// So does any other type that has a unit.
		if (valueType.equalsIgnoreCase("SCALED")) {
			// determine scaled unit type
			if (valueUnit.equalsIgnoreCase("SYSTEM")) {
				return SYSTEMUNIT_ON_SCALE;
			}
		} 
				
		// did not match- result is -1, because the type cannot be determined
		return -1;
	}
	
	/**
	 * sets the selected unit type to the specified value.
	 * @param type
	 * 		new unit type, one of the values 
	 * 		SYSTEMUNIT_ON_SCALE, MILLIMETER_ON_PAPER or POINT_ON_SCREEN;
	 * 		other values leave the selection unchanged
	 */
	public void setSelectedType(int type) {		
		// select the correct unit in the combo box
		for (int i=0; i < comboBox.getItemCount(); i++) {
			ItemHolder currentHolder = comboBox.getItemAt(i);
			// Every item holds an Integer unit type, as added in createComponents.
			int holderValue = ((Integer)currentHolder.getObject()).intValue();
			// There is no break; the three constants are distinct, so at most one item matches.
			if (holderValue == type) {
				comboBox.setSelectedIndex(i);
			}
		}		
	}

	/**
	 * @return 
	 * 		value of the currently selected type
	 */
	public int getSelectedType() {
		ItemHolder currentHolder = (ItemHolder)comboBox.getSelectedItem();
		return ((Integer)currentHolder.getObject()).intValue();
	}

	/**
	 * @return 
	 * 		currently selected modifier type as a string
	 */
	public String getSelectedModifierType() {
		ItemHolder currentHolder = (ItemHolder)comboBox.getSelectedItem();
		int currentType = ((Integer)currentHolder.getObject()).intValue();
		// Both screen and paper units count as unscaled. Only the system unit is scaled.
		if (currentType == POINT_ON_SCREEN || currentType == MILLIMETER_ON_PAPER) {
			return "UNSCALED";
		} else {
			return "SCALED";
		}
	}

	/**
	 * @return 
	 * 		the currently selected modifier unit
	 */
	public String getSelectedModifierUnit() {
		ItemHolder currentHolder = (ItemHolder)comboBox.getSelectedItem();
		int currentType = ((Integer)currentHolder.getObject()).intValue();
		if (currentType == POINT_ON_SCREEN) {
			return "POINT";
		} else if (currentType == MILLIMETER_ON_PAPER) {
			return "MM";
		} else {
			// SCALED
			return "SYSTEM";
		}
	}

	public void setSystemUnitName(String systemUnitName) {
		this.systemUnitName = systemUnitName;
		// The repaint makes the first item's title regenerate from the new name.
		comboBox.repaint();
	}

	public String getTitle(ItemHolder holder) {
		if (systemUnitName == null) {
			return "UNIT on scale";
		} else {
			return systemUnitName.toUpperCase() + " on scale";
		}
	}
}
