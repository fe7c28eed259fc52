/*
 * Offers one action, in both the toolbar and the popup, that focuses the map on the selected
 * photo. The action is enabled only when the map reports ready and a photo is selected. getAction
 * exposes the same ToolAction for callers outside this class.
 */
package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class FocusPhotoFunction implements I_PhotoFunction,ToolAction.Listener {
	
	public static final String NAME="FocusPhoto";

	private ToolAction action; 
	private PhotoFunctionGroup group;
	
    public FocusPhotoFunction(PhotoFunctionGroup group) { 
    	this.group = group;
    	this.action = ToolActionFactory.create("", "gpsimport.function.focus","Focus", "Focus to the selected photo.",this);
    }
    
    public ToolAction getAction() { 
      return this.action; 
    }

	@Override
	public void updateEnabled() {
		Photo photo = group.getPhotoBrowser().getSelectedPhoto();
		this.action.setEnabled( group.getMap().isReady() && photo!=null);
	}

	@Override
	public void addToToolbar(JToolBar bar, boolean large) {
		this.action.addTo(bar, large, true, true);
	}

	@Override
	public void addToPopup(JPopupMenu menu) {
		this.action.addTo(menu);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void actionPerformed(ToolAction action) {
		// focus selected photo.
		if(action==this.action) {
			Photo photo = group.getPhotoBrowser().getSelectedPhoto();
			// findPhoto can return several map objects for one photo, and only the first one gets
			// focus. An empty array means the photo is not on the map, so nothing happens.
			Object[] objs = group.getMap().findPhoto(photo);
			if(objs.length>0) {
				group.getMap().focus(objs[0]);
			}
		}
	}
}
