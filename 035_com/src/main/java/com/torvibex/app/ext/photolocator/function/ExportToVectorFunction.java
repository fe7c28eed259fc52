/*
 * Two toolbar actions export the browser's located photos to a vector dataset through
 * ExportToVector. One suggests an .ovf name and the other a .shp name. The action only shapes the
 * suggested file name; the file the user picks in the dataset dialog is what gets written.
 * lastFile links one export to the next, so later suggestions reuse the previous folder and name
 * with the new extension.
 */
package com.torvibex.app.ext.photolocator.function;

import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.io.File;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class ExportToVectorFunction implements I_PhotoFunction,ToolAction.Listener {
	
	private final String module = "ExportToVectorFunction";
	
	public static final String NAME="ExportToVector";

    private ToolAction ovfAction;
    private ToolAction shpAction;
    private PhotoFunctionGroup group;
    private String lastFile;

    public ExportToVectorFunction(PhotoFunctionGroup group) { 
    	this.group = group;
    	this.ovfAction = ToolActionFactory.create("", "gpsimport.function.exportovf","Save .OVF", "Save OVF..",this);
    	this.shpAction = ToolActionFactory.create("", "gpsimport.function.exportshp","Save .SHP", "Save SHP..",this);  
	}
    
    public void addToToolbar(JToolBar bar, boolean large) {
    	this.ovfAction.addTo(bar, large, true, true);
    	this.shpAction.addTo(bar, large, true, true);
	}

	@Override
	public void addToPopup(JPopupMenu menu) { }

	@Override
	public void updateEnabled() {
		this.ovfAction.setEnabled( this.group.getPhotoBrowser().getLocatedPhotos().size() != 0);
		this.shpAction.setEnabled( this.group.getPhotoBrowser().getLocatedPhotos().size() != 0);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void actionPerformed( ToolAction action ) {
		try {

			// The busy cursor is set before thumbnails load and is cleared in finally, whether the
			// user cancels, the export fails or it succeeds.
			CursorManager.setBusyCursor();
			group.getPhotoBrowser().loadAllThumbnails();
			
			if(this.lastFile!=null) {

				// After an earlier export, the suggestion keeps that file's parent folder and
				// passes its name through Files.replaceExtension with the extension of the action
				// pressed.
				File lastFileAsFile = new File(this.lastFile);

				if ( action == this.ovfAction)
					lastFile = new File(lastFileAsFile.getParentFile(), Files.replaceExtension( lastFileAsFile.getName(), "ovf")).getPath();

				if ( action == this.shpAction)
					lastFile = new File(lastFileAsFile.getParentFile(), Files.replaceExtension( lastFileAsFile.getName(), "shp")).getPath();
			
			} else {

				// On first use the suggestion is a bare relative name built from the project name;
				// for example, project "Trip" with the SHP action gives "Trip.shp".
				if ( action == this.ovfAction)
					lastFile = group.getSettings().getProjectName()+".ovf";
				if ( action == this.shpAction)
					lastFile = group.getSettings().getProjectName()+".shp";
			}
			
			// obtain a template name and a template dataset to use to export to.
			String file;
			// lastFile already holds the suggestion at this point, so a cancelled dialog (null)
			// still leaves the suggestion as the next starting name.
			if ( ( file = FileSelection.selectWriteDataset(null, group.getParent(), lastFile, null, null, false)) != null) {
									
				this.lastFile = file;
				
				ExportToVector.export( group.getSettings(), group.getParent(), this.lastFile, group.getThumbnailCache(), group.getPhotoBrowser().getMemo(), group.getPhotoBrowser().getLocatedPhotos());
			}
		} catch(Exception e) { 
			Message.printError( module, e, "Error while exporting to vector file.");
		} finally { 
			CursorManager.clearBusyCursor();
		}
	}
}
