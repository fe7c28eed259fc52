/*
 * Puts a SymbolPicker inside a ChildWindow titled from the language settings. The picker's panel
 * fills the center of the content pane, and the modality flag is applied by casting the window to
 * a Dialog. The panel's preferred size starts at 300 by 400.
 */
package com.torvibex.orbitx.uif.symbolpicker;

import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JComponent;

 /**
 * Window holding a symbol chooser panel.
 *
 */

public class SymbolPickerWindow{
	private ChildWindow window;
	private SymbolPicker symbolPicker;
	private JComponent component;
	public SymbolPickerWindow(Window owner, boolean isModal){
		symbolPicker=new SymbolPicker();
		component=symbolPicker.getComponent();
		window = new ChildWindow(owner,Settings.getLanguage("symbolpicker.dialog.title", "Symbolpicker"));
		((Dialog) window.getWindow()).setModal(isModal);
		window.getContentPane().setLayout(new BorderLayout());
		window.getContentPane().add(component, BorderLayout.CENTER);
		setContentPaneSize(300, 400);
	}

	/**
	 * Changes the preferred size of the picker panel, not of the window itself.
	 */
	public void setContentPaneSize(int width,int height){
		component.setPreferredSize(new Dimension(width, height));
	}
	
	public SymbolPicker getSymbolPicker(){
		return symbolPicker;
	}
	
	public JComponent getComponent(){
		return component;
	}
	public ChildWindow getWindow(){
		return window;
	}
}
