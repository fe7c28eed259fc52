/*
 * Shows a parameter whose value is an encoded text string as an Edit button. Pressing the button
 * decodes the stored string into a TextValue and opens it in a TextValueEditor inside a
 * ButtonWindow dialog. Unless the dialog returns 1, the edited value is encoded back into the
 * parameter.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.TextValueCodec;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

/**
 * see {@link TextValueEditor}
 */
public class TextParameterEditor extends AbstractParameterEditor {	
	/**
	 * Created on the first edit and reused afterwards, so each later edit has to clear it and
	 * reload it.
	 */
	private TextValueEditor textValueEditor;
	
	public TextParameterEditor(ParameterDescription parameter, EditorContext editorContext, EditorConfiguration configuration, ModifierSet modifierSet){
		super(parameter,editorContext,configuration,modifierSet);
		component=OrbitComponents.createButton("Edit");
		((JButton)component).addActionListener(new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				edit();
			}
		});
		
		newValue();
	}
	
	/**
	 * The button shows no value, so newValue has nothing to refresh.
	 */
	@Override
	protected void newValue() {
	}

	@Override
	public I_ModifierSetEditor copy() {
		return new TextParameterEditor(parameter,context,configuration,modifierSet);
	}

	protected void edit(){
		if (textValueEditor==null){
			textValueEditor=new TextValueEditor(context.getViewportComponent());
		}
		textValueEditor.clear();
		String value=(String)getValue();
		// A missing value is decoded as an empty string instead of null.
		if (value==null){
			value="";
		}
		// A failure in decode, the dialog or encode is only logged; the parameter keeps its
		// previous value unless setValue had already run.
		try{
			textValueEditor.setTextValue(TextValueCodec.decode(value));
			if (ButtonWindow.show(getConfiguration().getParentComponent(),"Edit text",textValueEditor,new int[]{0,1},null)!=1){
				setValue(TextValueCodec.encode(textValueEditor.getTextValue()));
			}
		}
		catch(Exception e){
			Message.printError("TextParameterEditor", e, "Error while updating TextValue!");
		}

	}

}
