/*
 * Offers three ways to turn located photos into KMZ archives through ExportToKMZ: save all located
 * photos to a file the user picks, write them to a temporary file and open it, or preview only the
 * selected photo from a temporary file. updateEnabled turns the two bulk actions on only while the
 * photo browser has located photos. It turns the preview on only for a selected photo that has a
 * location. actionPerformed reads the project name, custom location and thumbnail cache from the
 * group, then branches on which action fired, and logs any exception instead of throwing it.
 */
package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.dataset.I_MapInterface;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.message.Message;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class ExportToKMZFunction implements I_PhotoFunction,ToolAction.Listener {
	
	private final String module = "ExportToKMZFunction";
	
	public static final String NAME="ExportToKMZ";

    private ToolAction saveAction;
    private ToolAction openKmzAction;
    private ToolAction previewAction;
    private PhotoFunctionGroup group;
    private I_MapInterface map;
    /**
     * Path of the last successful save. It is offered as the start folder and default name for the
     * next save, and stays null until the user first picks a file.
     */
    private String lastFile;

    public ExportToKMZFunction(PhotoFunctionGroup group) { 
    	
    	this.group = group;
    	this.map = group.getMap();
    	
    	this.previewAction = ToolActionFactory.create("", "gpsimport.function.openkml","Preview in Google Earth", "",this);
    	this.openKmzAction = ToolActionFactory.create("", "gpsimport.function.openkmz", "Open KMZ", "Save KMZ..", this);
    	this.saveAction = ToolActionFactory.create("", "gpsimport.function.exportkmz", "Save KMZ..", "Save KMZ..", this);
	}
    
    public void addToToolbar(JToolBar bar,boolean large) {

    	this.openKmzAction.addTo(bar,large,true,true);
    	this.saveAction.addTo(bar, large, true, true);
		
	}

	@Override
	public void addToPopup(JPopupMenu menu) {
		// The preview is added only to the popup menu, not to the toolbar.
		this.previewAction.addTo(menu, true,true,true);
	}

	@Override
	public void updateEnabled() {
		Photo photo = this.group.getPhotoBrowser().getSelectedPhoto();
		// An empty located-photo list disables both bulk exports, so neither one can write an
		// archive with no placemarks.
		this.saveAction.setEnabled( this.group.getPhotoBrowser().getLocatedPhotos().size() != 0);
		this.openKmzAction.setEnabled( this.group.getPhotoBrowser().getLocatedPhotos().size() != 0);
		
		this.previewAction.setEnabled( photo!=null && photo.hasLocation());
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void actionPerformed( ToolAction action ) {
		try {

			String prjName = group.getSettings().getProjectName();
			String cLocation = group.getSettings().getCustomLocation();
			
			I_ThumbnailProvider cache = group.getThumbnailCache();
			
			// save all located photo's...
			if(action==this.saveAction) {
				
				// save the exported photo locations to ...
				group.getPhotoBrowser().loadAllThumbnails();

				String file;
				// A null result means the dialog was cancelled: nothing is exported and lastFile
				// keeps its earlier value.
				if( ( file = FileSelection.selectWriteFile(this.lastFile, group.getParent(), this.lastFile, new String[]{"kmz"}, "Keyhole Markup Archive")) != null) {
					this.lastFile = file;
					ExportToKMZ.export(lastFile, cache, group.getPhotoBrowser().getMemo(), group.getPhotoBrowser().getLocatedPhotos(), prjName, cLocation);
				}
			} 
			// preview. Preview only selected GeoImage.
			else if(action==previewAction) {
				String file;
				// setup an export file with the selected geoimage.
				Photo photo = group.getPhotoBrowser().getSelectedPhoto();
				// This depends on updateEnabled having required a selected photo. With a null
				// selection, getDisplayName throws on the next line, and the catch block below
				// logs the error.
				List<Photo> list = Arrays.asList(new Photo[]{photo});
				file = ExportToKMZ.exportToTemporary(cache, group.getPhotoBrowser().getMemo(), list, "Location of "+photo.getDisplayName(), cLocation);
				Document.openDocument(file);
			}
			else if(action==openKmzAction) {
				
				// export all photos with location to Temp and open the KMZ.
				group.getPhotoBrowser().loadAllThumbnails();
				String file;
				file = ExportToKMZ.exportToTemporary(cache, group.getPhotoBrowser().getMemo(), group.getPhotoBrowser().getLocatedPhotos(), prjName, null);
				Document.openDocument(file);
			}
		} catch(Exception e) { 
			Message.printError( module, e, "Error while handling action.");
		}
	}
}
