/*
 * Adds a Focus entry to the photo popup menu that zooms the map to the point cloud belonging to
 * the selected photo. updateEnabled enables the entry whenever a photo is selected. When
 * triggered, actionPerformed asks the panel client for the point cloud file matching the selected
 * photo's name and the client's selected object id. It opens that file in a freshly created orbit
 * client to read its CRS and bounds, zooms the panel client's desktop to those bounds and closes
 * the temporary client. Missing data at any step ends the action quietly, and exceptions are
 * reported as messages.
 */
package com.torvibex.app.ext.inventory_suite.point_cloud;

import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.gps_photography.function.I_PhotoFunction;
import com.torvibex.app.gps_photography.function.PhotoFunctionGroup;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.component.OToolBar;

import java.io.File;

import javax.swing.JPopupMenu;

public class FocusPointCloudFunction implements I_PhotoFunction, ToolAction.Listener
{
	public static final String NAME = "FocusPointCloud";

	private PhotoFunctionGroup photoFunctionGroup;
	private PointCloudPanel pointCloudPanel;

	private ToolAction focusAction;

	public FocusPointCloudFunction( PhotoFunctionGroup photoFunctionGroup, PointCloudPanel pointCloudPanel )
	{
		this.photoFunctionGroup = photoFunctionGroup;
		this.pointCloudPanel = pointCloudPanel;

		// The action calls back into this object's actionPerformed, which tells it apart from
		// other actions by identity.
		this.focusAction = ToolActionFactory.create( "","inventarisatie_suite.function.focus.pointcloud" ,"Focus","Focus the Point Cloud",this);
	}

	@Override
	public void updateEnabled()
	{
		boolean enabled = true;

		// Only a selected photo is checked here; whether a point cloud file exists for it is found
		// out only when the action runs.
		Photo photo = this.photoFunctionGroup.getPhotoBrowser().getSelectedPhoto();
		if( photo == null )
			enabled = false;

		this.focusAction.setEnabled( enabled );
	}

	/**
	 * Left empty, so the function appears only in the popup menu.
	 */
	@Override
	public void addToToolbar( OToolBar toolbar, boolean detail )
	{
	}

	@Override
	public void addToPopup( JPopupMenu popup )
	{
		this.focusAction.addTo( popup );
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
		if (action == this.focusAction)
		{
			try
			{
				//Get the selected photo
				PhotoList<Photo> list = this.photoFunctionGroup.getPhotoBrowser().getPhotoList();
				Photo photo = list.getSelectedPhoto();
				if (photo == null)
					return;

				// The photo name and the selected object id together are the key for looking up
				// the point cloud file.
				String url = photo.getName();
				if (url == null)
					return;

				//Get the point cloud file
				String id = this.pointCloudPanel.getClient().getSelectedObjectId();
                Message.print("FocusPointCloudFunction", "Get point cloud file with photo : " + url);
                File file = this.pointCloudPanel.getClient().getPointCloudFile(id, url);
				if (file == null)
					return;

				//Get the bounds of the point cloud file
                Message.print("FocusPointCloudFunction", "Zoom to the bounds of the point cloud : " + file.getAbsolutePath());
                // A separate client is created and opened just to read the file's CRS and bounds;
                // each early return below closes it again.
                I_OrbitClient client = OrbitClientFactory.create();
                client.open();
                I_DataSet dataSet = client.openDataSet(file.getAbsolutePath());
                if (dataSet == null)
                {
                    client.close();
                    return;
                }
                DataSetDescription description = dataSet.getDataSetDescription();
                if (description == null)
                {
                    client.close();
                    return;
                }
                String epsg = description.getCRS();
                if (epsg == null)
                {
                    client.close();
                    return;
                }
                // The CRS code from the description is paired with the dataset bounds, so the zoom
                // target carries its coordinate system.
                CRSSpatialBounds bounds = new CRSSpatialBounds(epsg, dataSet.getBounds());

				//Zoom the map to the focus point cloud file
                Message.print("FocusPointCloudFunction", "Zoom to bounds of the point cloud");
                ZoomBoundsAction.zoomToBounds( this.pointCloudPanel.getClient().getDesktop(), bounds );
                client.close();
			}
			catch (final Exception ex)
			{
				// Any failure along the way is only reported, and no zoom takes place.
				Message.printError( "FocusPointCloudFunction", ex, "Error while focus the point cloud." );
			}
		}
	}
}
