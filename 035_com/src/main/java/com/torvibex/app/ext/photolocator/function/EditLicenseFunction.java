/*
 * Adds one toolbar action that, when fired, hands license editing to the I_LicenseEditor given at
 * construction. Nothing goes into the popup menu, and updateEnabled leaves the action's enabled
 * state as it is.
 */
package com.torvibex.app.ext.photolocator.function;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Let the user edit the license of the selected dataset.
 */
public class EditLicenseFunction implements I_PhotoFunction,ToolAction.Listener {
	
	public static final String MODULE="EditLicenseFunction";
	public static final String NAME="EditLicense";

	private ToolAction action;
	/**
	 * Receives the editLicense call. It is set once in the constructor and used for every trigger.
	 */
	private I_LicenseEditor editor;
	
	public EditLicenseFunction(PhotoFunctionGroup group, I_LicenseEditor editor) { 
		this.editor = editor;
		this.action = ToolActionFactory.create("", "gpsimport.function.editlicense", "License", "", this);
	}

	@Override
	public void addToPopup(JPopupMenu menu) { }

	@Override
	public void addToToolbar(JToolBar bar, boolean large) {
		this.action.addTo(bar, large, true, true);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void updateEnabled() { 
		// always enabled
	}

	@Override
	public void actionPerformed(ToolAction action) {
		// Only the action created by this object starts the edit. Any other action passed to this
		// listener is ignored.
		if(action==this.action) {
			editor.editLicense();
		}
	}
}
