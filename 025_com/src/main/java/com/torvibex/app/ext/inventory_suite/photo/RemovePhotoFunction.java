/*
 * Adds a "Remove Photo" popup action that unlinks the selected photo from the currently selected
 * object. It then refreshes the photo panel directory, the object's position and photo list,
 * repaints the map and selects the first remaining photo. All client calls go through
 * fotoPanel.getClient(). Any exception stops the sequence at that step and is logged.
 */
package com.torvibex.app.ext.inventory_suite.photo;

import com.torvibex.app.ext.inventory_suite.panels.FotoPanel;
import com.torvibex.app.gps_photography.function.I_PhotoFunction;
import com.torvibex.app.gps_photography.function.PhotoFunctionGroup;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.component.OToolBar;

import java.io.File;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Verwijdert de koppeling van de geselecteerde foto met het geselecteerde object.
 */
public class RemovePhotoFunction implements I_PhotoFunction, ToolAction.Listener {
	public static final String NAME = "RemovePhoto";
	
	private ToolAction action;
	private PhotoFunctionGroup group;
	/**
	 * Supplies the client and receives the directory returned after the link is removed.
	 */
	private FotoPanel fotoPanel = null;
	
	public RemovePhotoFunction(PhotoFunctionGroup group, FotoPanel fotoPanel) {
		this.group = group;
		this.fotoPanel = fotoPanel;
		
		this.action = ToolActionFactory.create(
	   		"",
	   		"inventarisatie_suite.function.remove",
	   		"Remove Photo",
	   		"Remove the photo",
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
			try {
                // Verkrijg de geselecteerde foto.
                Photo photo = group.getPhotoBrowser().getPhotoList().getSelectedPhoto();
                if (photo == null) {
		            return;
		        }
		        
		        String name = photo.getName();
		        // A photo without a name cannot be matched, so nothing is removed.
		        if (name == null) {
		        	return;
		        }
		        
		        // Verkrijg de geselecteerde id.
		        String id = this.fotoPanel.getClient().getSelectedObjectId();
		        
		        String theme = this.fotoPanel.getClient().getObjectTheme();
		        
                Message.print("RemovePhotoFunction", "Delete link-photo : " + name);
                
                // Verwijder de koppeling met de foto; de teruggegeven map
                // wordt opnieuw in de panel gezet.
                String dir = this.fotoPanel.getClient().removeFotoCycloUitsnede(
                        theme, id, name);
                
                // If dir is null, new File throws, and the catch below logs it and skips the rest
                // of the refresh.
                this.fotoPanel.setDirectory(new File(dir));
                
                // Zoek het object op en werk de positie en de lijst met
                // foto's bij.
                String value = this.fotoPanel.getClient().getDataSetNameByTheme(theme);
        		// The data set name is derived from the theme before looking up the object by id.
        		// A null wrapper makes the next call throw, and the catch logs it.
        		ObjectWrapper ow = this.fotoPanel.getClient().findObject(value, id);
        		
        		this.fotoPanel.getClient().setPositieInventarisatie(ow.getObject());
        		
        		// Runs after the position update, with the same theme, id and object used for the
        		// removal.
        		this.fotoPanel.getClient().setLijstMetFotosCyclos(theme, id, ow.getObject());
                
                // Teken de kaart opnieuw.
                this.fotoPanel.getClient().getClientManager().getViewportComponent().getComponent().repaint();
                
                // Selecteer de eerste foto in de photobrowser.
                List list = group.getPhotoBrowser().getPhotoList().listPhotos();
                // Selects the first photo only when any remain; an empty list leaves nothing
                // selected.
                if (list.size() > 0) {
                	Photo foto = (Photo)list.get(0);
                	group.getPhotoBrowser().getPhotoList().select(foto);
                }
		    } catch (Exception e) {
		        Message.printError("RemovePhotoFunction", e, "Error while removing photo");
		    }
		}
	}
}
