/*
 * Wraps one detection parameter read from a DetectionPropertyDefinition: it holds the parameter's
 * stored value, builds Swing controls for it, and copies values between those controls and TreeMap
 * parameter maps keyed by parameter name. The type code string picks the control kind: "1" a check
 * box, "101" a radio button, "4", "7" and "6" a numeric text field read as int, double and float,
 * "10" a combo box, "104" a plain text field, and "9" a label only. Controls exist only after
 * setEditMode has given a listener and the static getTablePanel has built them; without a
 * listener, every read and write works on the value fields alone. Values shown in controls go
 * through PreferenceDetector.getUnitValue, and values read back from metric parameters go through
 * getMetricValue. Static helpers work over a whole list of detectors: they find one by name and
 * then enable, disable or select the controls of the parameters it names as dependents.
 */
package com.torvibex.detection.model;

import com.torvibex.detection.DetectionMethod;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.orbit.core.coordinate.CoordinateUnit;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
   Holds a single detection parameter, builds its UI components
   and keeps the parameter value and the components in sync.
*/
public final class ParameterDetector {

	///////////////////////////////////////////////////
	// Internal parameter fields.
	///////////////////////////////////////////////////

	private String				parameterType;
	
	/**
	 * Option names that disable this parameter's controls when they appear in the ignore list
	 * given to enabledComponentsWithDisableOptions; null means no option affects the controls.
	 */
	private String[]			disableOptions;

	private String				name;
	private String				type;
	/**
	 * Last value in the form the controls show, either the getUnitValue result or the value parsed
	 * again from the field text; in non-edit mode it is copied from value or its string.
	 */
	private Object				componentValue;
	/**
	 * Current value in stored form. getParameter refreshes it from the controls, and the set
	 * methods refresh it from a parameter map.
	 */
	private Object				value;
	/**
	 * Definition value captured at construction and never reassigned here; new controls are seeded
	 * from it, and getParameterFromDetector reports it.
	 */
	private Object				defaultValue;
	private String				unit;
	/**
	 * Forwarded to every getUnitValue call. When false, values read back from the controls skip
	 * getMetricValue entirely.
	 */
	private boolean 			metricUnit;
	/**
	 * When true, the parameter's first control or label gets an empty left border 10 pixels wide.
	 */
	private boolean				indent;
	
	/**
	 * ItemHolder entries for the type "10" combo box; a null list is replaced by an empty one when
	 * the box is built, so the box can still be created.
	 */
	private List<ItemHolder>	items;
	
	/**
	 * Names of the parameters whose controls this one enables (type "1") or selects (type "101");
	 * read by the static dependency helpers.
	 */
	private String[] 			dependentParameterNames;

	private String				description;
	private String				tooltip;
	/**
	 * Controls built by getTablePanel, in add order. It stays null outside edit mode, and the
	 * enable, select, visible, unit-label and set methods return early when it is null.
	 */
	private ArrayList<JComponent> components;

	/**
	 * A non-null listener marks edit mode. The control handlers notify it of changes and ask it to
	 * refresh dependent parameters.
	 */
	IParameterListener			listener;
	/**
	 * When true and unit is non-null, getTablePanel adds a unit label tagged with the client
	 * property "unit".
	 */
	private boolean				showUnitLabel;
	/**
	 * Raised while setParametersAndComponents selects a combo item, so that the combo box's item
	 * listener does not report that programmatic change.
	 */
	boolean 					updatingComboBox;

	///////////////////////////////////////////////////
	// Constructors.
	///////////////////////////////////////////////////

	public ParameterDetector(
			DetectionPropertyDefinition propertyDefinition,
			boolean showUnitLabel) {
		super();

		this.parameterType		= propertyDefinition.getParameterType();
		this.disableOptions = propertyDefinition.getDisableOptions();

		this.name				= propertyDefinition.getName();
		this.type				= propertyDefinition.getType();
		// componentValue, value and defaultValue all start as the same object returned by the
		// definition.
		this.componentValue		= propertyDefinition.getValue();
		this.value				= propertyDefinition.getValue();
		this.defaultValue		= propertyDefinition.getValue();
		this.unit				= propertyDefinition.getUnit();

		// the parameter is metric when its unit is the meter
		this.metricUnit = this.unit != null && this.unit.equals(CoordinateUnit._METER.getAbbreviation());

		this.indent 			= propertyDefinition.isIndent();
	
		this.items				= propertyDefinition.getItems();
		
		this.dependentParameterNames		= propertyDefinition.getDependentParameterNames();

		// Label and tooltip text are looked up in DetectionMethod by parameter name rather than
		// taken from the definition.
		this.description	= DetectionMethod.getAutomatedDescription(this.name);
		this.tooltip		= DetectionMethod.getAutomatedTooltip(this.name);
		this.showUnitLabel = showUnitLabel;
	}

	/**
	 * Same as the two-argument form with unit labels turned off.
	 */
	public ParameterDetector(DetectionPropertyDefinition propertyDefinition) {
		this(propertyDefinition, false);
	}

	/**
	 * test the parameter type
	 * @return true if the parameter is the given type
	 */
	public final boolean isParameterType(String type) {
		// Throws NullPointerException if the definition supplied no parameter type, since equals
		// is called on the field.
		return this.parameterType.equals(type);
	}
	
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Type "1" is built as a check box; enabledComponentsWithDependentParameterNames acts only on
	 * parameters of this type.
	 */
	public final boolean isBoolean() {
		return this.type.equals("1");
	}
	
	/**
	 * Type "101" is built as a radio button; selectComponentsWithDependentParameterNames acts only
	 * on parameters of this type.
	 */
	public final boolean isLogicalBoolean() {
		return this.type.equals("101");
	}

	public final String getDescription() {
		return this.description;
	}
	
	public final String[] getDependentParameterNames() {
		return this.dependentParameterNames;
	}

	/**
	 * set a parameter listener
	 * @param listener
	 */
	public final void setEditMode(IParameterListener listener) {
		// Must be called before getTablePanel, because controls are built only for detectors that
		// already have a listener.
		this.listener = listener;
	}

	/**
	 * the parameter listener is defined if the parameters are editing
	 */
	public final boolean inEditMode() {
		if (listener != null) {
			return true;
		}
		return false;
	}

	/**
	 * retrieve the parameter from the detector
	 * @param parameters
	 */
	public final void getParameterFromDetector(TreeMap<String, Object> parameters) {
		// Reports the value captured at construction, not the current value field, so edits made
		// since then do not appear in the map.
		parameters.put(this.name, this.defaultValue);		
	}

	/**
	 * enable or disable the components linked to the given option
	 * @param enableComponents
	 * @param option
	 */
	public final void enabledComponents(boolean enableComponents, String option, String fileType) {
		// A null option means no ignore list, so every control simply follows enableComponents.
		if(option==null){
			enabledComponentsWithDisableOptions(enableComponents, null, fileType);
		}
		else{
			ArrayList<String> disableOptionList = new ArrayList<String>();
			disableOptionList.add(option);
			enabledComponentsWithDisableOptions(enableComponents,
				disableOptionList, fileType);
		}
	}
	
	/**
	 * Disabling always applies to every control. Enabling is narrowed by disableOptions only when
	 * both an ignore list and disableOptions are present; otherwise every control is enabled.
	 */
	public final void enabledComponentsWithDisableOptions(boolean enableComponents,
			ArrayList<String> ignoreOptionList, String fileType) {
		if (this.components == null) {
			return;
		}
		if (!enableComponents) {
			for (int c = 0; c < components.size(); c++) {
				(components.get(c)).setEnabled(false);
			}
			return;
		}
		if (ignoreOptionList == null || this.disableOptions==null) {
			for (int c = 0; c < components.size(); c++) {
				(components.get(c)).setEnabled(true);
			}
			return;
		}
		// The inner scan does not depend on the control, so all controls get the same result.
		// Example: with disableOptions {"a","b"} and ignore list ["a"], fileType "b" reaches "b",
		// forces enabled and breaks even though "a" already matched; with fileType null, "a"
		// disables the controls.
		for (int c = 0; c < components.size(); c++) {
			boolean enableComponent = true;
			for (int i = 0; i < this.disableOptions.length; i++) {
				String optionParameter = this.disableOptions[i];
				if ( fileType!=null && optionParameter.equals(fileType) ){
					enableComponent = true;
					break;
				}
				if (ignoreOptionList.contains(optionParameter)) {
					enableComponent = false;
				}
			}
			(components.get(c)).setEnabled(enableComponent);
		}
	}
	
	/**
	 * select or deselect the components
	 * @param select
	 */
	public final void selectComponents(boolean select) {
		if (this.components == null) {
			return;
		}
		// Only type "101" reacts. For each radio button found, value and componentValue take the
		// Boolean, and the listener is told by the button's name, which getTablePanel set to the
		// parameter name.
		if (this.type.equals("101")) {
			JRadioButton radioButton;
			for (int c = 0; c < components.size(); c++) {
				if ((components.get(c)) instanceof JRadioButton) {
					radioButton = (JRadioButton) (components.get(c));
					radioButton.setSelected(select);
					componentValue = select;
					this.value = select;
					String parameterId = radioButton.getName();
					if (this.listener != null) {
						this.listener.change(parameterId);
					}
				}
			}
		}
	}

	/**
	 * visible or invisible the components
	 * @param visible
	 */
	public final void visibleComponents(boolean visible) {
		if (this.components == null) {
			return;
		}
		for (int c = 0; c < components.size(); c++) {
			(components.get(c)).setVisible(visible);
		}
	}

	///////////////////////////////////////////////////
	// Combo box methods.
	///////////////////////////////////////////////////

	private static String getComboBoxValue(JComboBox comp) {
		String value;
		Object obj;

		if (comp == null) {
			return null;
		}

		obj = comp.getSelectedItem();
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof ItemHolder)) {
			return null;
		}

		obj = ((ItemHolder) obj).getObject();
		if (obj == null) {
			return null;
		}

		value = obj.toString();
		return value;
	}

	/**
	 * Selects the first item whose wrapped object's string equals value. A null value, or no
	 * match, leaves the current selection unchanged.
	 */
	private static void selectComboBoxItem(JComboBox comp, String value) {
		Object obj;
		if (comp == null) {
			return;
		}
		if (value == null) {
			return;
		}

		for (int c = 0; c < comp.getItemCount(); c++) {
			obj = comp.getItemAt(c);
			if (obj == null) {
				continue;
			}
			if (!(obj instanceof ItemHolder)) {
				continue;
			}

			obj = ((ItemHolder) obj).getObject();
			if (obj == null) {
				continue;
			}

			if (value.equals(obj.toString())) {
				comp.setSelectedIndex(c);
				return;
			}
		}
	}

	///////////////////////////////////////////////////
	// Parameter methods.
	///////////////////////////////////////////////////

	/**
	 * set the unit labels
	 */
	protected final void setUnitLabels(PreferenceDetector preference) {
		// Relabels only the first label tagged with the meter abbreviation, using the preference's
		// new abbreviation. Labels for other units are left alone, and so are detectors without
		// controls.
		JLabel label = null;
		ArrayList<JComponent> components = this.components;
		if (components != null) {
			String abbreviation = CoordinateUnit._METER.getAbbreviation();
			JComponent obj;
			Object property;
			JLabel comp;
			for (int c = 0; c < components.size(); c++) {
				obj = components.get(c);
				if (obj instanceof JLabel) {
					comp = (JLabel) obj;
					property = comp.getClientProperty("unit");
					if (property != null) {
						if (abbreviation.equals(property.toString())) {
							label = comp;
							break;
						}
					}
				}
			}
		}
		if (label != null) {
			label.setText(preference.getNewAbbreviation());
		}
	}

	/**
	 * get the parameter value
	 * @param preference
	 * @param parameters
	 */
	protected final void getParameter(
			PreferenceDetector preference,
			TreeMap<String, Object> parameters) {
		// In edit mode the value is read back from the control of the matching kind and, for
		// metric parameters, passed through getMetricValue; without a listener the stored value is
		// used. Either way, the result becomes the new value field and is put into the map under
		// the parameter name.
		Object value = null;
		JComponent component;

		if (this.listener == null) {
			value = this.value;
		} else if (this.type.equals("1")) {
			JCheckBox checkBox;
			// If several controls of the same kind were present, the last one read would win;
			// getTablePanel adds exactly one per parameter.
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JCheckBox)) {
					continue;
				}
				checkBox = (JCheckBox) component;
				if (this.metricUnit==true) {
					value = preference.getMetricValue(this.type, Boolean.valueOf(checkBox.isSelected()));
				} else {
					value = Boolean.valueOf(checkBox.isSelected());
				}
			}
		} else if (this.type.equals("101")) {
			JRadioButton radioButton;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JRadioButton)) {
					continue;
				}
				radioButton = (JRadioButton) component;
				if (this.metricUnit==true) {
					value = preference.getMetricValue(this.type, Boolean.valueOf(radioButton.isSelected()));
				} else {
					value = Boolean.valueOf(radioButton.isSelected());
				}
			}
		} else if (this.type.equals("4")) {
			ONumericTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof ONumericTextField)) {
					continue;
				}
				textField = (ONumericTextField) component;
				if (this.metricUnit==true) {
					// The converted value is turned into text and parsed again by
					// Numbers.getInteger, with 0 passed as the fallback.
					value = Numbers.getInteger(preference.getMetricValue(this.type, textField.getText()).toString(), 0);
				} else {
					value = Numbers.getInteger(textField.getText(), 0);
				}
			}
		} else if (this.type.equals("7")) {
			ONumericTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof ONumericTextField)) {
					continue;
				}
				textField = (ONumericTextField) component;
				if (this.metricUnit==true) {
					value = preference.getMetricValue(this.type, textField.getValue());
				} else {
					value = textField.getValue();
				}
			}
		}  else if (this.type.equals("6")) {
			ONumericTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof ONumericTextField)) {
					continue;
				}
				textField = (ONumericTextField) component;
				if (this.metricUnit==true) {
					value = preference.getMetricValue(this.type, textField.getFloat());
				} else {
					value = textField.getFloat();
				}
			}
		} else if (this.type.equals("10")) {
			JComboBox comboBox;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JComboBox)) {
					continue;
				}
				comboBox = (JComboBox) component;
				if (this.metricUnit==true) {
					value = preference.getMetricValue(this.type, getComboBoxValue(comboBox));
				} else {
					value = getComboBoxValue(comboBox);
				}
			}
		} else if (this.type.equals("104")) {
			JTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JTextField)) {
					continue;
				}
				textField = (JTextField) component;
				if (this.metricUnit==true) {
					value = preference.getMetricValue(this.type, textField.getText());
				} else {
					value = textField.getText();
				}
			}
		} 
		// In edit mode, for type "9" or any code not matched above, value stays null, so null is
		// stored and put into the map.
		this.value = value;
		parameters.put(getName(), this.value);
	}

	/**
	 * set the parameter from the parameterList
	 * @param preference
	 * @param parameters
	 */
	protected final void setParametersFromParameterList(PreferenceDetector preference,
			TreeMap<String, Object> parameters) {
		String name = getName();
		Object value;
		// A missing or null map entry leaves every field unchanged. Only the value fields are
		// updated here, never the controls.
		value = parameters.get(name);
		if (value == null) {
			return;
		}
		if (this.listener == null) {
			this.componentValue = value.toString();
			this.value = value;
		} else {
			// In edit mode, componentValue becomes the display form given by getUnitValue;
			// otherwise it is the entry's string.
			this.componentValue = preference.getUnitValue(this.metricUnit, this.type, value);
			this.value = value;
		}
		Message.print(ParameterDetector.class.getSimpleName(), "Parameter '"
				+ name + "' has value '" + this.value + "' (edit-mode : " + (this.listener != null) + ")");
	}

	/**
	 * set the parameter from the parameterList and set the components from this parameter
	 * @param preference
	 * @param parameters
	 */
	protected final void setParametersAndComponents(PreferenceDetector preference,
			TreeMap<String, Object> parameters) {
		JComponent component;

		// Unlike setParametersFromParameterList, this also pushes the map value into the controls,
		// and it returns at once when no controls were built.
		if(this.components==null){
			return;
		}
		
		String name = getName();
		Object value;
		value = parameters.get(name);
		Message.print(ParameterDetector.class.getSimpleName(), "Parameter '" + name
				+ "' has value '" + value + "' (edit-mode : " + (this.listener != null) + ")");
		if (value == null) {
			return;
		}
		if (this.listener == null) {
			this.componentValue = value.toString();
			this.value = value;
		} else if (this.type.equals("1")) {
			boolean flag;
			JCheckBox checkBox;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JCheckBox)) {
					continue;
				}
				checkBox = (JCheckBox) component;
				flag = ((Boolean) preference.getUnitValue(this.metricUnit, this.type, value)).booleanValue();
				checkBox.setSelected(flag);
				this.componentValue = flag;
				this.value = value;
				// setSelected fires no action event, so the check box handler does not run here,
				// and dependents are refreshed directly.
				this.listener.enabledComponentsWithDependentParameterNames(name);
			}
		} else if (this.type.equals("101")) {
			boolean flag;
			JRadioButton radioButton;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JRadioButton)) {
					continue;
				}
				radioButton = (JRadioButton) component;
				flag = ((Boolean) preference.getUnitValue(this.metricUnit, this.type, value)).booleanValue();
				radioButton.setSelected(flag);
				this.componentValue = flag;
				this.value = value;
				// As with the check box, setSelected bypasses the radio button's action handler,
				// so dependent selection is triggered here.
				this.listener.selectComponentsWithDependentParameterNames(name);
			}
		} else if (this.type.equals("4")) {
			int number;
			ONumericTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof ONumericTextField)) {
					continue;
				}
				textField = (ONumericTextField) component;
				number = ((Integer) preference.getUnitValue(this.metricUnit, this.type, value)).intValue();
				textField.setValue(number);
				// componentValue is parsed again from the field text after setValue, so it matches
				// what the field displays rather than the converted number.
				this.componentValue = Numbers.getInteger(textField.getText(), 0);
				this.value = value;
			}
		} else if (this.type.equals("7")) {
			double number;
			ONumericTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof ONumericTextField)) {
					continue;
				}
				textField = (ONumericTextField) component;
				number = ((Double) preference.getUnitValue(this.metricUnit, this.type, value)).doubleValue();
				textField.setValue(number);
				// The double is stored directly as componentValue; unlike the int and float
				// branches, it is not parsed again from the text.
				this.componentValue = Double.valueOf(number);
				this.value = value;
			}
		} else if (this.type.equals("6")) {
			float number;
			ONumericTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof ONumericTextField)) {
					continue;
				}
				textField = (ONumericTextField) component;
				number = ((Float) preference.getUnitValue(this.metricUnit, this.type, value)).floatValue();
				textField.setValue(number);
				// As for integers, the float is parsed again from the displayed text, with 0.0f
				// passed as the fallback.
				this.componentValue = Numbers.getFloat(textField.getText(), 0.0f);
				this.value = value;
			}
		} else if (this.type.equals("10")) {
			String string;
			JComboBox comboBox;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JComboBox)) {
					continue;
				}
				comboBox = (JComboBox) component;
				string = (String) preference.getUnitValue(this.metricUnit, this.type, value);
				// The flag makes the item listener return early, so this selection does not call
				// listener.change; it is cleared right after, and it would stay raised if
				// selectComboBoxItem threw.
				this.updatingComboBox = true;
				selectComboBoxItem(comboBox, string);
				this.updatingComboBox = false;
				this.componentValue = string;
				this.value = value;
			}
		} else if (this.type.equals("104")) {
			String string;
			JTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JTextField)) {
					continue;
				}
				textField = (JTextField) component;
				string = (String) preference.getUnitValue(this.metricUnit, this.type, value);
				textField.setText(string);
				this.componentValue = string;
				this.value = value;
			}
		} 
	}

	/**
	 * set the components from the parameter
	 * @param preference
	 */
	protected final void setComponents(PreferenceDetector preference) {
		// Pushes the current value field into the controls, the reverse of getParameter, without
		// changing value itself. Unlike setParametersAndComponents, it notifies no dependents and
		// leaves updatingComboBox down, so a combo selection made here does reach the item
		// listener.
		JComponent component;

		if(this.components==null){
			return;
		}
		
		if (this.value == null) {
			return;
		}
		if (this.listener == null) {
			// In non-edit mode there are normally no controls, so only componentValue is
			// refreshed.
			this.componentValue = this.value;
			return;
		} else if (this.type.equals("1")) {
			boolean flag;
			JCheckBox checkBox;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JCheckBox)) {
					continue;
				}
				checkBox = (JCheckBox) component;
				flag = ((Boolean) preference.getUnitValue(this.metricUnit, this.type, value)).booleanValue();
				checkBox.setSelected(flag);
				this.componentValue = flag;
			}
		} else if (this.type.equals("101")) {
			boolean flag;
			JRadioButton radioButton;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JRadioButton)) {
					continue;
				}
				radioButton = (JRadioButton) component;
				flag = ((Boolean) preference.getUnitValue(this.metricUnit, this.type, value)).booleanValue();
				radioButton.setSelected(flag);
				this.componentValue = flag;
			}
		} else if (this.type.equals("4")) {
			int number;
			ONumericTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof ONumericTextField)) {
					continue;
				}
				textField = (ONumericTextField) component;
				// The cast relies on getUnitValue returning an Integer for type "4"; the same type
				// pairing as in setParametersAndComponents applies throughout this method.
				number = ((Integer) preference.getUnitValue(this.metricUnit, this.type, value)).intValue();
				textField.setValue(number);
				this.componentValue = Numbers.getInteger(textField.getText(),
						0);
			}
		} else if (this.type.equals("7")) {
			double number;
			ONumericTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof ONumericTextField)) {
					continue;
				}
				textField = (ONumericTextField) component;
				number = ((Double) preference.getUnitValue(this.metricUnit, this.type, value)).doubleValue();
				textField.setValue(number);
				this.componentValue = Double.valueOf(number);
			}
		} else if (this.type.equals("6")) {
			float number;
			ONumericTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof ONumericTextField)) {
					continue;
				}
				textField = (ONumericTextField) component;
				number = ((Float) preference.getUnitValue(this.metricUnit, this.type, value)).floatValue();
				textField.setValue(number);
				this.componentValue = Numbers.getFloat(textField.getText(), 0.0f);
			}
		} else if (this.type.equals("10")) {
			String string;
			JComboBox comboBox;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JComboBox)) {
					continue;
				}
				comboBox = (JComboBox) component;
				string = (String) preference.getUnitValue(this.metricUnit, this.type, value);
				selectComboBoxItem(comboBox, string);
				this.componentValue = string;
			}
		} else if (this.type.equals("104")) {
			String string;
			JTextField textField;
			for (int c = 0; c < components.size(); c++) {
				component = components.get(c);
				if (!(component instanceof JTextField)) {
					continue;
				}
				textField = (JTextField) component;
				string = (String) preference.getUnitValue(this.metricUnit, this.type, value);
				textField.setText(string);
				this.componentValue = string;
			}
		}
	}

	///////////////////////////////////////////////////
	// Dependencies
	///////////////////////////////////////////////////

	private static TreeMap<String, Object> buildDependentValues(TreeMap<String, Object> parameters, ArrayList<ParameterDetector> parameterDetectorList) {
		// Maps each dependent parameter name to whether it should be enabled. Only controllers
		// whose map entry reads "true" or "false", in any letter case, are counted. Once a
		// dependent maps to false, later controllers cannot set it back to true, so it ends true
		// only when every counted controller is true. Example: if A=true and B=false both list C,
		// C maps to false whichever comes first, and an entry "yes" for A would be skipped.
		TreeMap<String, Object> dependentValues = new TreeMap<String, Object>();
		ParameterDetector parameterDetector;
		String parameterValue;
		boolean dependentExists;
		boolean enableValue;
		for(int p = 0; p < parameterDetectorList.size(); p++){
			parameterDetector = parameterDetectorList.get(p);
			String[] dependentParameterNames = parameterDetector.getDependentParameterNames();
			if(dependentParameterNames==null){
				continue;
			}
			if(dependentParameterNames.length<=0){
				continue;
			}
			Object parameterObject = parameters.get(parameterDetector.getName());
			dependentExists = false;
			if(parameterObject!=null){
				// Empty and non-boolean strings leave dependentExists false, so that controller
				// has no say over its dependents.
				if(parameterObject.toString().length()!=0){
					if(parameterObject.toString().equalsIgnoreCase("true")){
						dependentExists = true;
					}
					else if(parameterObject.toString().equalsIgnoreCase("false")){
						dependentExists = true;
					}
				}
			}
			if(!dependentExists){
				continue;
			}
			// parseBoolean ignores case, which matches the equalsIgnoreCase test above.
			enableValue = Boolean.parseBoolean("" + parameterObject);
			for(int d = 0; d < dependentParameterNames.length; d++){
				String dependentParameterName = dependentParameterNames[d];
				Object dependentObject = dependentValues.get(dependentParameterName);
				if(dependentObject==null){
					dependentValues.put(dependentParameterName, Boolean.valueOf(enableValue));					
				}
				else{
					parameterValue = "" + dependentObject;
					// Overwriting only a true entry is what makes a false entry stick.
					if(Boolean.parseBoolean(parameterValue)==true){
						dependentValues.put(dependentParameterName, Boolean.valueOf(enableValue));											
					}
				}
			}
		}
		return dependentValues;
	}

	/**
	 * Acts only when the named parameter is a type "1" with dependents. It then recomputes
	 * enablement for every detector in the list, not only those dependents: names absent from the
	 * map are enabled, and the others follow their mapped Boolean, each passed through
	 * enabledComponents with the option and file type.
	 */
	public static void enabledComponentsWithDependentParameterNames(TreeMap<String, Object> parameters, ArrayList<ParameterDetector> parameterDetectorList, 
			String parameterName, String option, String fileType) {
		ParameterDetector parameterDetector;
		if(parameterName==null){
			// no parameter
			return;
		}
		parameterDetector = null;
		// Linear scan; the first detector with a matching name wins, and a missing name ends the
		// call quietly.
		for(int p = 0; p < parameterDetectorList.size(); p++){
			ParameterDetector candidate = parameterDetectorList.get(p);
			String dependentName = candidate.getName();
			if(!dependentName.equals(parameterName)){
				continue;
			}
			parameterDetector = candidate;
			break;
		}
		if(parameterDetector==null){
			// no parameter
			return;
		}
		if(!parameterDetector.isBoolean()){
			// no boolean
			return;
		}
		String[] dependentParameterNames = parameterDetector.getDependentParameterNames();
		if(dependentParameterNames==null){
			return;
		}
		if(dependentParameterNames.length<=0){
			return;
		}
		TreeMap<String, Object> dependentValues = buildDependentValues(parameters, parameterDetectorList);
		boolean enableComponents;
		for(int p = 0; p < parameterDetectorList.size(); p++){
			parameterDetector = parameterDetectorList.get(p);
			Object booleanObject;
			boolean booleanValue;
			String parameterValue;
			booleanObject = dependentValues.get(parameterDetector.getName());
			enableComponents = true;
			if(booleanObject!=null){
				parameterValue = "" + booleanObject;
				booleanValue = Boolean.parseBoolean(parameterValue);
				enableComponents = booleanValue;
			}
			parameterDetector.enabledComponents(enableComponents, option, fileType);
		}
	}

	/**
	 * Refreshes only the named detector, using its own entry as a dependent. No type or dependents
	 * check applies, and a detector that no controller names is enabled.
	 */
	public static void enabledComponentsWithCheckDependentParameterNames(TreeMap<String, Object> parameters, ArrayList<ParameterDetector> parameterDetectorList, 
			String parameterName, String option, String fileType) {
		ParameterDetector parameterDetector;
		if(parameterName==null){
			// no parameter
			return;
		}
		parameterDetector = null;
		for(int p = 0; p < parameterDetectorList.size(); p++){
			ParameterDetector candidate = parameterDetectorList.get(p);
			String dependentName = candidate.getName();
			if(!dependentName.equals(parameterName)){
				continue;
			}
			parameterDetector = candidate;
			break;
		}
		if(parameterDetector==null){
			// no parameter
			return;
		}
		TreeMap<String, Object> dependentValues = buildDependentValues(parameters, parameterDetectorList);
		Object booleanObject;
		boolean booleanValue;
		String parameterValue;
		booleanObject = dependentValues.get(parameterDetector.getName());
		if(booleanObject==null){
			booleanValue = true;
			parameterDetector.enabledComponents(booleanValue, option, fileType);
			return;
		}
		parameterValue = "" + booleanObject;
		booleanValue = Boolean.parseBoolean(parameterValue);
		parameterDetector.enabledComponents(booleanValue, option, fileType);
	}

	/**
	 * Reads the type "101" controller's current state through getParameter, which also refreshes
	 * its value field. It then deselects every dependent when the state is on, or selects only the
	 * first dependent in list order when it is off. Nothing happens if the read value is not a
	 * Boolean.
	 */
	public static void selectComponentsWithDependentParameterNames(
			PreferenceDetector preference,
			ArrayList<ParameterDetector> parameterDetectorList,
			String parameterName) {
		ParameterDetector parameterDetector;
		if(parameterName==null){
			// no parameter
			return;
		}
		parameterDetector = null;
		for(int p = 0; p < parameterDetectorList.size(); p++){
			ParameterDetector candidate = parameterDetectorList.get(p);
			String dependentName = candidate.getName();
			if(!dependentName.equals(parameterName)){
				continue;
			}
			parameterDetector = candidate;
			break;
		}
		if(parameterDetector==null){
			// no parameter
			return;
		}
		if(!parameterDetector.isLogicalBoolean()){
			// no logical boolean
			return;
		}
		String[] dependentParameterNames = parameterDetector.getDependentParameterNames();
		if(dependentParameterNames==null){
			return;
		}
		if(dependentParameterNames.length<=0){
			return;
		}
		ArrayList<String> dependentNameList = new ArrayList<String>();
		for(int d = 0; d < dependentParameterNames.length; d++){
			String dependentParameterName = dependentParameterNames[d];
			dependentNameList.add(dependentParameterName);
		}
		// A throwaway map receives the value; only its entry under parameterName is used.
		TreeMap<String, Object> parameters = new TreeMap<String, Object>();
		parameterDetector.getParameter(preference, parameters);
		Object currentObject = parameters.get(parameterName);
		if(currentObject instanceof Boolean){
			Boolean booleanCheck = (Boolean)currentObject;
			boolean booleanValue = booleanCheck.booleanValue();
			if(booleanValue==true){
				for(int p = 0; p < parameterDetectorList.size(); p++){
					parameterDetector = parameterDetectorList.get(p);
					String dependentName = parameterDetector.getName();
					if(dependentNameList.contains(dependentName)){
						boolean selectComponents = false;
						parameterDetector.selectComponents(selectComponents);
					}
				}
			}
			else{
				for(int p = 0; p < parameterDetectorList.size(); p++){
					parameterDetector = parameterDetectorList.get(p);
					String dependentName = parameterDetector.getName();
					if(dependentNameList.contains(dependentName)){
						boolean selectComponents = true;
						parameterDetector.selectComponents(selectComponents);
						// The break stops after the first dependent found, so at most one
						// dependent becomes selected.
						break;
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////
	// UI Components.
	///////////////////////////////////////////////////

	public static JPanel getTablePanel(
			PreferenceDetector preference,
			String parameterType,
			ArrayList<ParameterDetector> parameterDetectorList) {
		// Builds a panel for the detectors whose parameterType matches, creating controls only for
		// those in edit mode and storing them in each detector's components list. Each built
		// parameter adds two entries to the panel: its check box, radio button or description
		// label, then a blank label or a panel holding the field and an optional unit label. Every
		// matching detector is registered with preference, even when no controls were built.
		// Calling this again replaces each detector's components list with new controls.
		JPanel parametersPanel;
		JLabel label;
		JPanel panel;
		JCheckBox checkBox;
		JRadioButton radioButton;
		ONumericTextField textField;
		JComboBox comboBox;
		JTextField textField2;

		// create the parameters panel
		parametersPanel = OrbitComponents.createPanel(new TableLayout(2, 2));

		// add the components
		for(int p = 0; p < parameterDetectorList.size(); p++){
			// Declared final so the anonymous handlers below can refer to this detector.
			final ParameterDetector parameterDetector = parameterDetectorList.get(p);
			if(!parameterDetector.isParameterType(parameterType)){
				continue; 
			}
			// components are only built in edit mode
			if(parameterDetector.listener!=null){
				if (parameterDetector.type.equals("1")) {
					parameterDetector.components = new ArrayList<JComponent>();
					checkBox = OrbitComponents.createCheckBox(parameterDetector.description);
					if(parameterDetector.indent){
						checkBox.setBorder(new EmptyBorder(0, 10, 0, 0));
					}
					checkBox.setName(parameterDetector.name);
					checkBox.setToolTipText(parameterDetector.tooltip);
					// The control starts from defaultValue converted by getUnitValue, not from the
					// current value field, so setComponents is needed to show later values.
					checkBox.setSelected(((Boolean)preference.getUnitValue(parameterDetector.metricUnit, parameterDetector.type, parameterDetector.defaultValue)).booleanValue());
					parametersPanel.add(checkBox);
					parameterDetector.components.add(checkBox);
					// The blank label fills the second entry so the check box takes up the same
					// two cells as a label and field pair.
					parametersPanel.add(OrbitComponents.createLabel(" "));
					// The handler takes the parameter id from the source's name, so setName must
					// keep carrying the parameter name for the listener calls to reach the right
					// parameter.
					checkBox.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							if (parameterDetector.listener != null) {
								JCheckBox checkBox0 = (JCheckBox)ae.getSource();
								String parameterId = checkBox0.getName();
								parameterDetector.listener.change(parameterId);
								parameterDetector.listener.enabledComponentsWithDependentParameterNames(parameterId);
							}
						}
					}
							);
				} else if (parameterDetector.type.equals(
						"101")) {
					parameterDetector.components = new ArrayList<JComponent>();
					radioButton = OrbitComponents.createRadioButton(parameterDetector.description);
					if(parameterDetector.indent){
						radioButton.setBorder(new EmptyBorder(0, 10, 0, 0));
					}
					radioButton.setName(parameterDetector.name);
					radioButton.setToolTipText(parameterDetector.tooltip);
					radioButton.setSelected(((Boolean)preference.getUnitValue(parameterDetector.metricUnit, parameterDetector.type, parameterDetector.defaultValue)).booleanValue());
					parametersPanel.add(radioButton);
					parameterDetector.components.add(radioButton);
					parametersPanel.add(OrbitComponents.createLabel(" "));
					radioButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							if (parameterDetector.listener != null) {
								JRadioButton radioButton0 = (JRadioButton)ae.getSource();
								String parameterId = radioButton0.getName();
								parameterDetector.listener.change(parameterId);
								// Selecting a radio button lets the listener adjust the other
								// radio parameters named as dependents.
								parameterDetector.listener.selectComponentsWithDependentParameterNames(parameterId);
							}
						}
					}
							);
				} else if (parameterDetector.type.equals(
						"4")) {
					parameterDetector.components = new ArrayList<JComponent>();
					label = OrbitComponents.createLabel(parameterDetector.description);
					if(parameterDetector.indent){
						label.setBorder(new EmptyBorder(0, 10, 0, 0));
					}
					label.setToolTipText(parameterDetector.tooltip);
					parametersPanel.add(label);
					parameterDetector.components.add(label);
					panel = OrbitComponents.createPanel(new HorizontalLayout());

					int value;
					value = ((Integer)preference.getUnitValue(parameterDetector.metricUnit, parameterDetector.type, parameterDetector.defaultValue)).intValue();
					textField = OrbitComponents.createNumericTextField(value, 3, 4);
					textField.setName(parameterDetector.name);
					textField.setToolTipText(parameterDetector.tooltip);
					panel.add(textField, HorizontalLayout.place(0));
					parameterDetector.components.add(textField);

					if(parameterDetector.showUnitLabel==true){
						if (parameterDetector.unit != null) {
							label = OrbitComponents.createLabel(parameterDetector.unit);
							// setUnitLabels finds unit labels through this "unit" client property.
							label.putClientProperty("unit", "" + parameterDetector.unit);
							panel.add(label, HorizontalLayout.place(1));
							parameterDetector.components.add(label);
						}
					}
					parametersPanel.add(panel);
					// Changes are reported both when focus is lost and on every key release, so
					// the listener may see the same edit several times.
					textField.addFocusListener(
							new FocusListener() {
								public void focusGained(FocusEvent e) {
								}

								public void focusLost(FocusEvent e) {
									if (parameterDetector.listener != null) {
										ONumericTextField textField0 = (ONumericTextField)e.getSource();
										String parameterId = textField0.getName();
										parameterDetector.listener.change(parameterId);
									}
								}

							}
							);
					textField.addKeyListener(
							new KeyListener() {
								public void keyPressed(KeyEvent e) {
								}

								public void keyReleased(KeyEvent e) {
									if (parameterDetector.listener != null) {
										ONumericTextField textField0 = (ONumericTextField)e.getSource();
										String parameterId = textField0.getName();
										parameterDetector.listener.change(parameterId);
									}
								}

								public void keyTyped(KeyEvent e) {
								}
							}
							);
				} else if (parameterDetector.type.equals("7")) {
					parameterDetector.components = new ArrayList<JComponent>();
					label = OrbitComponents.createLabel(parameterDetector.description);
					if(parameterDetector.indent){
						label.setBorder(new EmptyBorder(0, 10, 0, 0));
					}
					label.setToolTipText(parameterDetector.tooltip);
					parametersPanel.add(label);
					parameterDetector.components.add(label);
					panel = OrbitComponents.createPanel(new HorizontalLayout());
					double value;
					value = ((Double)preference.getUnitValue(parameterDetector.metricUnit, parameterDetector.type, parameterDetector.defaultValue)).doubleValue();
					textField = OrbitComponents.createNumericTextField(value, 6, 4);
					textField.setName(parameterDetector.name);
					textField.setToolTipText(parameterDetector.tooltip);
					panel.add(textField, HorizontalLayout.place(0));
					parameterDetector.components.add(textField);
					if(parameterDetector.showUnitLabel==true){
						if (parameterDetector.unit != null) {
							label = OrbitComponents.createLabel(parameterDetector.unit);
							label.putClientProperty("unit", "" + parameterDetector.unit);
							panel.add(label, HorizontalLayout.place(1));
							parameterDetector.components.add(label);
						}
					}
					parametersPanel.add(panel);
					textField.addFocusListener(
							new FocusListener() {
								public void focusGained(FocusEvent e) {
								}

								public void focusLost(FocusEvent e) {
									if (parameterDetector.listener != null) {
										ONumericTextField textField = (ONumericTextField)e.getSource();
										String parameterId = textField.getName();
										parameterDetector.listener.change(parameterId);
									}
								}
							}
							);
					textField.addKeyListener(
							new KeyListener() {
								public void keyPressed(KeyEvent e) {
								}

								public void keyReleased(KeyEvent e) {
									if (parameterDetector.listener != null) {
										ONumericTextField textField = (ONumericTextField)e.getSource();
										String parameterId = textField.getName();
										parameterDetector.listener.change(parameterId);
									}
								}

								public void keyTyped(KeyEvent e) {
								}
							}
							);
				} else if (parameterDetector.type.equals("6")) {
					parameterDetector.components = new ArrayList<JComponent>();
					label = OrbitComponents.createLabel(parameterDetector.description);
					if(parameterDetector.indent){
						label.setBorder(new EmptyBorder(0, 10, 0, 0));
					}
					label.setToolTipText(parameterDetector.tooltip);
					parametersPanel.add(label);
					parameterDetector.components.add(label);
					panel = OrbitComponents.createPanel(new HorizontalLayout());
					float value;
					value = ((Float)preference.getUnitValue(parameterDetector.metricUnit, parameterDetector.type, parameterDetector.defaultValue)).floatValue();
					textField = OrbitComponents.createNumericTextField(value, 6, 4);
					textField.setName(parameterDetector.name);
					textField.setToolTipText(parameterDetector.tooltip);
					panel.add(textField, HorizontalLayout.place(0));
					parameterDetector.components.add(textField);
					if(parameterDetector.showUnitLabel==true){
						if (parameterDetector.unit != null) {
							label = OrbitComponents.createLabel(parameterDetector.unit);
							label.putClientProperty("unit", "" + parameterDetector.unit);
							panel.add(label, HorizontalLayout.place(1));
							parameterDetector.components.add(label);
						}
					}
					parametersPanel.add(panel);
					textField.addFocusListener(
							new FocusListener() {
								public void focusGained(FocusEvent e) {
								}

								public void focusLost(FocusEvent e) {
									if (parameterDetector.listener != null) {
										ONumericTextField textField = (ONumericTextField)e.getSource();
										String parameterId = textField.getName();
										parameterDetector.listener.change(parameterId);
									}
								}
							}
							);
					textField.addKeyListener(
							new KeyListener() {
								public void keyPressed(KeyEvent e) {
								}

								public void keyReleased(KeyEvent e) {
									if (parameterDetector.listener != null) {
										ONumericTextField textField = (ONumericTextField)e.getSource();
										String parameterId = textField.getName();
										parameterDetector.listener.change(parameterId);
									}
								}

								public void keyTyped(KeyEvent e) {
								}
							}
							);
				} else if (parameterDetector.type.equals("10")) {
					parameterDetector.components = new ArrayList<JComponent>();
					label = OrbitComponents.createLabel(parameterDetector.description);
					if(parameterDetector.indent){
						label.setBorder(new EmptyBorder(0, 10, 0, 0));
					}
					label.setToolTipText(parameterDetector.tooltip);
					parametersPanel.add(label);
					parameterDetector.components.add(label);
					panel = OrbitComponents.createPanel(
							new HorizontalLayout());
					// A null item list is replaced by an empty one, which gives an empty combo box
					// and keeps toArray from failing.
					if(parameterDetector.items==null){
						parameterDetector.items = new ArrayList<ItemHolder>();
					}
					comboBox = OrbitComponents.createComboBox(parameterDetector.items.toArray());
					comboBox.setName(parameterDetector.name);
					comboBox.setToolTipText(parameterDetector.tooltip);
					panel.add(comboBox, HorizontalLayout.place(0));
					parameterDetector.components.add(comboBox);
					if(parameterDetector.showUnitLabel==true){
						if (parameterDetector.unit != null) {
							label = OrbitComponents.createLabel(parameterDetector.unit);
							label.putClientProperty("unit", "" + parameterDetector.unit);
							panel.add(label, HorizontalLayout.place(1));
							parameterDetector.components.add(label);
						}
					}
					parametersPanel.add(panel);
					comboBox.addItemListener(
							new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									// Skips programmatic selections flagged by
									// setParametersAndComponents. Swing fires a DESELECTED event
									// before each SELECTED one, so ignoring DESELECTED makes one
									// user pick produce one change call.
									if (parameterDetector.updatingComboBox) {
										return;
									}
									if (e.getStateChange() == ItemEvent.DESELECTED) {
										return;
									}
									if (parameterDetector.listener != null) {
										JComboBox comboBox = (JComboBox)e.getSource();
										String parameterId = comboBox.getName();
										parameterDetector.listener.change(parameterId);
									}
								}
							}
							);
				} else if (parameterDetector.type.equals("104")) {
					parameterDetector.components = new ArrayList<JComponent>();
					label = OrbitComponents.createLabel(parameterDetector.description);
					if(parameterDetector.indent){
						label.setBorder(new EmptyBorder(0, 10, 0, 0));
					}
					label.setToolTipText(parameterDetector.tooltip);
					parametersPanel.add(label);
					parameterDetector.components.add(label);
					panel = OrbitComponents.createPanel(new HorizontalLayout());
					String value;
					value = ((String)preference.getUnitValue(parameterDetector.metricUnit, parameterDetector.type, parameterDetector.defaultValue));
					textField2 = OrbitComponents.createTextField(value, 6);
					textField2.setName(parameterDetector.name);
					textField2.setToolTipText(parameterDetector.tooltip);
					panel.add(textField2, HorizontalLayout.place(0));
					parameterDetector.components.add(textField2);
					if(parameterDetector.showUnitLabel==true){
						if (parameterDetector.unit != null) {
							label = OrbitComponents.createLabel(parameterDetector.unit);
							label.putClientProperty("unit", "" + parameterDetector.unit);
							panel.add(label, HorizontalLayout.place(1));
							parameterDetector.components.add(label);
						}
					}
					parametersPanel.add(panel);
					textField2.addFocusListener(
							new FocusListener() {
								public void focusGained(FocusEvent e) {
								}

								public void focusLost(FocusEvent e) {
									if (parameterDetector.listener != null) {
										JTextField textField2 = (JTextField)e.getSource();
										String parameterId = textField2.getName();
										parameterDetector.listener.change(parameterId);
									}
								}
							}
							);
					textField2.addKeyListener(
							new KeyListener() {
								public void keyPressed(KeyEvent e) {
								}

								public void keyReleased(KeyEvent e) {
									if (parameterDetector.listener != null) {
										JTextField textField2 = (JTextField)e.getSource();
										String parameterId = textField2.getName();
										parameterDetector.listener.change(parameterId);
									}
								}

								public void keyTyped(KeyEvent e) {
								}
							}
							);
				} else if (parameterDetector.type.equals(
						"9")) {
					// Type "9" adds a description label and a blank label but no input control, so
					// getParameter yields null for it in edit mode.
					parameterDetector.components = new ArrayList<JComponent>();
					label = OrbitComponents.createLabel(parameterDetector.description);
					if(parameterDetector.indent){
						label.setBorder(new EmptyBorder(0, 10, 0, 0));
					}
					label.setToolTipText(parameterDetector.tooltip);
					parametersPanel.add(label);
					parameterDetector.components.add(label);
					label = OrbitComponents.createLabel(" ");
					parametersPanel.add(label);
				}
			}
			// Registration happens for every matching detector, so preference knows all parameters
			// of this type whether or not controls exist.
			preference.addParameterDetector(parameterDetector);
		}
		return parametersPanel;
	}
}
