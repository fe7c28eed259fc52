/*
 * Adds a "Show Photo" popup action that opens the selected photo's file through
 * Document.openDocument. The action is enabled only while a photo is selected, and it adds nothing
 * to the toolbar.
 */
package com.torvibex.app.ext.inventory_suite.photo;

import com.torvibex.app.gps_photography.function.I_PhotoFunction;
import com.torvibex.app.gps_photography.function.PhotoFunctionGroup;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.component.OToolBar;

import java.io.File;
import java.io.IOException;

import javax.swing.JPopupMenu;

/**
 * Opent de geselecteerde foto als document.
 */
public class ShowPhotoFunction implements I_PhotoFunction, ToolAction.Listener {
	public static final String NAME = "ShowPhoto";
	
	private ToolAction action;
	private PhotoFunctionGroup group;
	
	public ShowPhotoFunction(PhotoFunctionGroup group) {
		this.group = group;
		
		this.action = ToolActionFactory.create(
	   		"",
	   		"inventarisatie_suite.function.show",
	   		"Show Photo",
	   		"Show the photo",
	   		this
	   	);
	}

	public void updateEnabled() {
		Photo photo = group.getPhotoBrowser().getSelectedPhoto();
		this.action.setEnabled(photo != null);
	}

	public void addToToolbar(OToolBar toolbar, boolean large) {
		// NOOP
	}

	@Override
	public void addToPopup(JPopupMenu popup) {
		this.action.addTo(popup);
	}

	public String getName() {
		return NAME;
	}

	public ToolAction getAction() {
		return action;
	}
	
	public void actionPerformed(ToolAction action) {
		if (action == this.action) {
			// Zoek de geselecteerde foto.
			Photo photo = group.getPhotoBrowser().getPhotoList().getSelectedPhoto();
			// Without a selection the action does nothing.
			if (photo == null) {
	            return;
	        }
	       
	        // Verkrijg het pad van de foto.
	        String path = photo.getFile().getPath();
	       
	        // Open de foto via Document.openDocument.
	        try {
            	// getCanonicalPath resolves relative paths and "." or ".." segments. It can throw
            	// IOException, which is logged instead of being passed on.
            	Document.openDocument(new File(path).getCanonicalPath());
			} catch (IOException e) {
				Message.printError("ShowPhotoFunction", e, "Error bij openen van een foto.");
			}
		}
	}
}
