/*
 * Edits an integer text-style parameter through an icon combo box and keeps a second parameter,
 * named by the configuration prefix plus 'BoxRounded', in step with it. The five combo entries
 * carry the codes 0, 1, 9956, 2 and 9957. newValue folds the stored style and the BoxRounded value
 * into one of these codes to select an entry. updateValue splits the selected code back into a
 * style and a BoxRounded flag of 1 or 0. The BoxRounded value lives in a default modifier that is
 * found in the editor's ModifierSet, or added to it.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Parameter editor for text style.
 * Allows the user to select between text, boxed text and textbox callout.
 */
public class TextStyleParameterEditor extends AbstractParameterEditor implements ActionListener{	
	/**
	 * Description of the companion BoxRounded parameter, looked up once from the renderer's
	 * parameter manager.
	 */
	private ParameterDescription boxRoundedDescription;
	
	public TextStyleParameterEditor(ParameterDescription parameter, EditorContext editorContext, EditorConfiguration configuration, ModifierSet modifierSet){
		super(parameter,editorContext,configuration,modifierSet);
		boxRoundedDescription=getConfiguration().getRenderer().getParameterManager().find(
				this.configuration.getParameterPrefix()
				+"BoxRounded");

		JComboBox comboBox=OrbitComponents.createComboBox(new IconListCell[]{}); 
		comboBox.setRenderer(new IconListCellRenderer());
		//9956 and 9957 are the rounded variants of box (1) and callout (2);
		//they are stored as the plain style plus the 'BoxRounded' parameter.
		comboBox.addItem(new IconListCell(0,
				Resources.getImage(Settings.getLanguage("uif.annotationeditor.new.text.icon","")),
				Settings.getLanguage("uif.annotationeditor.new.text.name","")));
		comboBox.addItem(new IconListCell(1,
				Resources.getImage(Settings.getLanguage("uif.annotationeditor.new.textbox.icon","")),
				Settings.getLanguage("uif.annotationeditor.new.textbox.name","")));
		comboBox.addItem(new IconListCell(9956,
				Resources.getImage(Settings.getLanguage("uif.annotationeditor.new.textboxrnd.icon","")),
				Settings.getLanguage("uif.annotationeditor.new.textboxrnd.name","")));
		comboBox.addItem(new IconListCell(2,
				Resources.getImage(Settings.getLanguage("uif.annotationeditor.new.textcallout.icon","")),
				Settings.getLanguage("uif.annotationeditor.new.textcallout.name","")));
		comboBox.addItem(new IconListCell(9957,
				Resources.getImage(Settings.getLanguage("uif.annotationeditor.new.textcalloutrnd.icon","")),
				Settings.getLanguage("uif.annotationeditor.new.textcalloutrnd.name","")));

		// The listener is added only after all items are in, so filling the list does not run
		// updateValue.
		comboBox.addActionListener(this);

		component=comboBox;

		newValue();
	}

	@Override
	protected void newValue() {
		// Only a BoxRounded value equal to Integer 1 counts as rounded; null, 0 or any other value
		// leaves the plain style. For example, style 1 with BoxRounded 1 selects the 9956 entry,
		// and style 2 with BoxRounded 0 selects the plain callout.
		boolean rounded=Integer.valueOf(1).equals(getRoundedValue());
		Integer style=(Integer)getValue();
		if (rounded && style!=null){
			if (style==1){
				style=9956;
			}
			else if (style==2){
				style=9957;
			}
		}
		JComboBox comboBox=(JComboBox)component;
		// Entries are matched by cargo. When no entry matches, for instance with a null style, a
		// message is printed and the current selection stays as it was.
		for (int i=0;i<comboBox.getItemCount();i++){
			IconListCell cell=(IconListCell)comboBox.getItemAt(i);
			if (cell.cargo.equals(style)){
				// Changing the selection can fire this combo's action listener, so loading a value
				// may also run updateValue.
				comboBox.setSelectedIndex(i);
				return;
			}
		}
		Message.print(TextStyleParameterEditor.class.getSimpleName(), "Text Style '"+style+"' not found in combobox");
	}

	@Override
	protected void updateValue() {
		JComboBox comboBox=(JComboBox)component;
		IconListCell cell=(IconListCell)comboBox.getSelectedItem();
		int textStyle=cell.cargo;
		boolean rounded=false;
		// Example: choosing the rounded callout (9957) stores style 2 and BoxRounded 1, while
		// choosing plain text (0) stores style 0 and BoxRounded 0.
		if (textStyle==9956){
			textStyle=1;
			rounded=true;
		}
		if (textStyle==9957){
			textStyle=2;
			rounded=true;
		}
		
		super.setValue(textStyle);
		Integer roundedI=rounded ? 1 : 0;
		//set roundedValue
		if (isEnabled()){
			// BoxRounded is written, and a change fired under its own parameter name, only when
			// the new 0 or 1 differs from the modifier's current default, so reselecting the same
			// rounding sends no extra event.
			Object currentValue=getOrCreateModifier().getDefaultPValue(boxRoundedDescription);
			boolean changed=!((roundedI==null && currentValue==null) || roundedI.equals(currentValue));

			if (changed){
				getOrCreateModifier().setDefaultValue(boxRoundedDescription, roundedI);
				context.fireModifierChange(this, boxRoundedDescription.getName());
			}
		}
	}

	@Override
	public I_ModifierSetEditor copy() {
		return new TextStyleParameterEditor(parameter,context,configuration,modifierSet);
	}
	
	/**
	 * Looks up the BoxRounded modifier by parameter name. When it is absent, a default modifier is
	 * created and added to the set, so even a read through getRoundedValue can add one.
	 */
	private Modifier getOrCreateModifier(){
		Modifier modifier=modifierSet.find(boxRoundedDescription.getName(), null);
		if (modifier==null){
			modifier=Modifier.createDefault(boxRoundedDescription);
			modifierSet.add(modifier);
		}
		return modifier;
	}

	/**
	 * Get the value of parameter 'BoxRounded', or null if there is
	 * no modifier set
	 */
	protected final Object getRoundedValue() {
		if (modifierSet==null){
			return null;
		}
		Object value=getOrCreateModifier().getDefaultPValue(boxRoundedDescription);
		return value;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateValue();
	}
	
	/**
	 * An object that will be inserted in the combo box
	 */
	public class IconListCell{
		public Image icon;
		public String label;
		/**
		 * Style code for this entry. The label and icon are only shown through
		 * IconListCellRenderer, while toString gives this number.
		 */
		public Integer cargo;

		public IconListCell(Integer cargo, Image icon, String label) {
			this.cargo=cargo;
			this.icon = icon;
			this.label = label;
		}

		@Override
		public String toString(){
			return cargo.toString();
		}
	}
	
	/**
	 * Tell java how to draw a IconListCell item
	 */
	public class IconListCellRenderer extends JLabel implements ListCellRenderer<IconListCell> {
		/**
		 * One label instance is reconfigured and returned for every row; it is made opaque so that
		 * the selection or list background set below is painted.
		 */
		@Override
		public Component getListCellRendererComponent(
				JList list, IconListCell value, int index,
				boolean isSelected, boolean cellHasFocus) {
			//Set the icon and text.
			IconListCell co  = value;
			
			setOpaque(true);
			setText(co.label);
			setIcon(new ImageIcon(co.icon));
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			return this;
		}
	}
}
