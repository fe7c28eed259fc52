/*
 * Adds a Remove Point Cloud popup entry that deletes the point cloud tied to the selected photo
 * and the panel client's selected object. The action closes the file through the panel, removes it
 * through the client, points the panel at the returned file with setDirectory and then selects the
 * first photo left in the list.
 */
package com.torvibex.app.ext.inventory_suite.point_cloud;

import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.gps_photography.function.I_PhotoFunction;
import com.torvibex.app.gps_photography.function.PhotoFunctionGroup;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.component.OToolBar;

import java.io.File;
import java.util.List;

import javax.swing.JPopupMenu;

public class RemovePointCloudFunction  implements I_PhotoFunction, ToolAction.Listener 
{
	public static final String NAME = "RemovePointCloud";

	private PhotoFunctionGroup photoFunctionGroup;
	private PointCloudPanel pointCloudPanel;

	private ToolAction removeAction;
	
    public RemovePointCloudFunction ( PhotoFunctionGroup photoFunctionGroup, PointCloudPanel pointCloudPanel )
    {
        this.photoFunctionGroup = photoFunctionGroup;
		this.pointCloudPanel = pointCloudPanel;
		
		this.removeAction = ToolActionFactory.create( "","inventarisatie_suite.function.remove.pointcloud" ,"Remove Point Cloud","Remove the Point Cloud",this);
	}
        
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void updateEnabled()
	{
		// Enabled whenever a photo is selected, whether or not a point cloud exists for it.
		boolean enabled = true;
		Photo photo = this.photoFunctionGroup.getPhotoBrowser().getSelectedPhoto();
		if( photo == null )
			enabled = false;

		this.removeAction.setEnabled( enabled );
	}
	
    @Override
    public void addToToolbar(OToolBar toolbar, boolean detail)
    {
    }
	
	@Override
    public void addToPopup(JPopupMenu popupMenu)
    {
        this.removeAction.addTo( popupMenu );
    }

    @Override
    public String getName()
    {
        return NAME;
    }
    
    // ---------------------------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ToolAction action) 
	{
		// There is no try block here, so exceptions from the panel or client propagate to whoever
		// fires the action.
		if (action == this.removeAction)
		{
			//Get the selected photo
			PhotoList<Photo> list = this.photoFunctionGroup.getPhotoBrowser().getPhotoList();
			Photo photo = list.getSelectedPhoto();
			if (photo == null)
				return;

			String url = photo.getName();
			if (url == null)
				return;

			//Remove the point cloud file
			String id = this.pointCloudPanel.getClient().getSelectedObjectId();
			// The file is closed through the panel before the client removes it; removePointCloud
			// then returns the file that is passed on to setDirectory.
			this.pointCloudPanel.closePointCloudFile(id, url);

            Message.print("RemovePointCloudFunction", "Delete 'point cloud' with photo : " + url);
            File removedFile = this.pointCloudPanel.getClient().removePointCloud(id, url);

			//Refresh panel
			this.pointCloudPanel.setDirectory( removedFile ); // update the photo directory

			//Select the first photo in the list
			List<Photo> photos = list.listPhotos();
			// When the refreshed list is empty, no photo is selected.
			if (photos.size() > 0)
				list.select( photos.get(0) );
		}
	}
}
