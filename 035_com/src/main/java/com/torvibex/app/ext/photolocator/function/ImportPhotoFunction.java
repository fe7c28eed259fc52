/*
 * Adds located photos to an editable map, either the selected photo or every located photo not yet
 * on it. updateEnabled requires a ready, editable map for both actions. Single import also needs a
 * selected, located photo without an object id, and bulk import needs at least one located photo
 * not on the map. importAll records how many photos succeeded and failed in fields that callers
 * can read afterwards, and logs a summary.
 */
package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class ImportPhotoFunction implements I_PhotoFunction,ToolAction.Listener {

	public static final String NAME="ImportImage";

    private ToolAction importAction;  
    private ToolAction importAllAction;
    private PhotoFunctionGroup group;
    /**
     * Both counters are -1 until importAll first runs, and each run resets them to 0 before
     * counting.
     */
    private int lastImportAllSuccess=-1;
    private int lastImportAllProblematic=-1;
    
    public ImportPhotoFunction( PhotoFunctionGroup group) { 
    	this.group = group;
    	this.importAction = ToolActionFactory.create("", "gpsimport.function.import", this);
    	this.importAllAction = ToolActionFactory.create("", "gpsimport.function.importall", this);
	}

	public void addToToolbar( JToolBar bar, boolean large) {
		// import all action
		JButton button = this.importAllAction.createButton(true, true, true);
		button.setVerticalTextPosition(JButton.CENTER);
		button.setHorizontalTextPosition(JButton.RIGHT);
		bar.add(button);
		// import action.
		this.importAction.addTo(bar, large, true, true);
	}

	public void addToPopup( JPopupMenu menu) {
		this.importAction.addTo(menu);
	}
	
	/**
	 * @return the importAction
	 */
	public ToolAction getImportAction() {
		return importAction;
	}

	/**
	 * @return the importAllAction
	 */
	public ToolAction getImportAllAction() {
		return importAllAction;
	}

	@Override
	public void updateEnabled() { 
		Photo photo = group.getPhotoBrowser().getSelectedPhoto();
		// A photo that already has an object id is not offered for single import, even if it has a
		// location.
		boolean selected = group.getMap().isReady() && group.getMap().isEditable() && photo!=null && photo.hasLocation() && !photo.hasObjectId();
		boolean importable = group.getMap().isReady() && group.getMap().isEditable() && group.getPhotoBrowser().getLocatedPhotosNotOnMap().size()>0;
		this.importAction.setEnabled( selected);
		this.importAllAction.setEnabled( importable);
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	public int getLastImportAllSuccess() {
		return this.lastImportAllSuccess;
	}
	
	public int getLastImportAllProblematic() { 
		return this.lastImportAllProblematic;
	}

	/**
	 * Exceptions from addPhoto are passed up to the caller; actionPerformed catches and logs them.
	 * The repaint happens only when the add succeeds.
	 */
	public void importSelected() throws Exception { 
    	
        Photo photo = group.getPhotoBrowser().getSelectedPhoto();

        group.getMap().addPhoto( photo);
        group.getPhotoBrowser().repaint();
	}
	
	public void importAll() { 

		lastImportAllSuccess=0;
		lastImportAllProblematic=0;

		try { 
			CursorManager.setBusyCursor();

			// load the thumbnails of all photo's.
			group.getPhotoBrowser().loadAllThumbnails();

			// import GeoImage if not present.
			for(Photo photo: group.getPhotoBrowser().getLocatedPhotos()) {

				// import photo only if not already on the map.
				if(!group.getMap().hasPhoto(photo)) {
					// Each photo has its own try, so one failure is counted and logged without
					// stopping the rest. For example, 10 located photos with 3 already on the map
					// and 1 failing give 6 successes and 1 problematic.
					try { 
						group.getMap().addPhoto(photo);
						lastImportAllSuccess++;
					} catch(Exception e) { 
						Message.printError("ImportPhotoFunction", e, "Error adding photo '"+photo.getName()+"'");
						lastImportAllProblematic++;
					}
				}
			}
		} finally { 
			// The repaint and cursor reset run in finally, so the browser refreshes and the busy
			// cursor clears even if loading thumbnails or listing photos throws.
			group.getPhotoBrowser().repaint();			
			CursorManager.clearBusyCursor();
		}
		
		StringBuffer text = new StringBuffer();
		text.append("Succesfully imported "+lastImportAllSuccess+" new photos.\n");
		// The line about problematic photos is added only when at least one add failed.
		if(lastImportAllProblematic>0) {
			text.append("Encountered "+lastImportAllProblematic+" problematic photos, please look at the logfile for more information on those.");
		}
		Message.print("ImportPhotoFunction", text.toString());
	}
	
	@Override
	public void actionPerformed( ToolAction action) {
		// import the selected photo 
		if(action==this.importAction) {
		    try { 
		        this.importSelected();
		    } catch(Exception e) { 
		    	Message.printError("ImportPhotoFunction", e, "Error while importing selected photo.");
		    }
		} 
		// add all located photos to the map
		else if(action==this.importAllAction) {
			this.importAll();
		}
	}
}
