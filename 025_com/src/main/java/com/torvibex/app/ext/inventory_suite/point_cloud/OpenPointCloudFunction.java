/*
 * Offers Open and Close popup entries that load or unload the point cloud file linked to the
 * selected photo in the panel client's own orbit client. getSelectedPointCloudFile resolves that
 * file from the selected photo's name and the client's selected object id, and both updateEnabled
 * and actionPerformed go through it. updateEnabled enables Open when no dataset with the file's
 * absolute path is loaded, and Close when one is. The constructor hooks the panel's photo list so
 * that a right click runs updateEnabled. Each action raises two ignore flags on the client and its
 * search panel around the open or close call.
 */
package com.torvibex.app.ext.inventory_suite.point_cloud;

import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.gps_photography.function.I_PhotoFunction;
import com.torvibex.app.gps_photography.function.PhotoFunctionGroup;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.component.OToolBar;

import java.io.File;

import javax.swing.JPopupMenu;

public class OpenPointCloudFunction implements I_PhotoFunction, PhotoList.Listener<Photo>, ToolAction.Listener 
{
	public static final String NAME = "OpenPointCloud";
	
	private PhotoFunctionGroup photoFunctionGroup;
	private PointCloudPanel pointCloudPanel;
	
	/**
	 * Open and Close are enabled one at a time, depending on whether the file is already loaded in
	 * the panel client's orbit client.
	 */
	private ToolAction openAction;
	private ToolAction closeAction;
	
	public OpenPointCloudFunction( PhotoFunctionGroup photoFunctionGroup, PointCloudPanel pointCloudPanel )
    {
        this.photoFunctionGroup = photoFunctionGroup;
        this.pointCloudPanel = pointCloudPanel;
		
		this.openAction = ToolActionFactory.create( "","inventarisatie_suite.function.open.pointcloud" ,"Open","Open the Point Cloud",this);
		this.closeAction = ToolActionFactory.create( "","inventarisatie_suite.function.close.pointcloud" ,"Close","Close the Point Cloud",this);
		
		// Registers on the panel's photo list so that a right click there refreshes the enabled
		// state of both actions.
		this.pointCloudPanel.getPhotoBrowser().getPhotoList().addListener( this );
	}
    
    // ---------------------------------------------------------------------------------------------------------------

	private File getSelectedPointCloudFile()
	{
		// Returns null when no photo is selected; otherwise it returns the client's lookup result,
		// which may itself be null.
		Photo photo = this.photoFunctionGroup.getPhotoBrowser().getSelectedPhoto();
		if( photo == null )
			return null;

		String id = this.pointCloudPanel.getClient().getSelectedObjectId();
		String url = photo.getName();
        File file = this.pointCloudPanel.getClient().getPointCloudFile(id, url);
		return file;
	}
	
	@Override
	public void updateEnabled() 
	{
		File file = this.getSelectedPointCloudFile();
		if( file == null)
		{
			this.openAction.setEnabled( false );
			this.closeAction.setEnabled( false );
		}
		else
		{
			// Looked up by absolute path, the same key used to open and close the dataset below,
			// so the enabled state matches what the actions will act on.
			I_DataSet dataSet = this.pointCloudPanel.getClient().getOrbitClient().findDataSet(file.getAbsolutePath());
			this.openAction.setEnabled( dataSet == null );
			this.closeAction.setEnabled( dataSet != null );
		}
	}
            
    @Override
    public void addToToolbar(OToolBar toolbar, boolean detail)
    {
    }
	
	@Override
    public void addToPopup(JPopupMenu popupMenu)
    {
        this.openAction.addTo( popupMenu );
		this.closeAction.addTo( popupMenu );
    }

    @Override
    public String getName()
    {
        return NAME;
    }
	
	// ---------------------------------------------------------------------------------------------------------------

    @Override
    public void photoAdded(PhotoList<Photo> list, Photo photo)
    {
    }

    @Override
    public void photoChanged(PhotoList<Photo> list, Photo photo) 
	{
	}
	
    @Override
    public void photoRemoved(PhotoList<Photo> list, Photo photo)
    {
    }

    @Override
    public void photoSelectionChanged(PhotoList<Photo> list) 
	{
	}

    @Override
    public void photoSelectionDoubleclicked(PhotoList<Photo> list)
    {
    }
	
	@Override
	public void photoSelectionRightclicked(PhotoList<Photo> list) 
	{
		// Only right clicks refresh the actions; the other list events are ignored.
		updateEnabled( );
	}
	
    @Override
    public void photosCleared(PhotoList<Photo> list)
    {
    }
	
	// ---------------------------------------------------------------------------------------------------------------

	@Override
    public void actionPerformed(ToolAction action)
	{
		// Open and Close are told apart by the identity of the action that fired.
		if( action == this.openAction )
		{
			try
			{
				File file = this.getSelectedPointCloudFile();
				if( file != null )
				{
					// Both ignore flags stay raised only for the duration of the open call and are
					// lowered in the finally block.
					this.pointCloudPanel.getClient().setIgnoreDataSetList(true);
					this.pointCloudPanel.getClient().getInventarisatiePanel().getZoekPanel().setIgnoreRefreshChangedItems( true );
					 
					try
					{
					I_DataSet dataSet = this.pointCloudPanel.getClient().getOrbitClient().openDataSet( file.getAbsolutePath() );
					if( dataSet != null )
					{
						// The new dataset is looked up again in the desktop's dataset list and
						// made visible; if it has no list item, visibility is left unchanged.
						DataSetItem dataSetItem = this.pointCloudPanel.getClient().getDesktop().getDataSetList().find( dataSet );
						if( dataSetItem != null )
						{
							dataSetItem.setVisible(true);
						}
					}
					
					}
					finally
					{
					// The flags are cleared in the order in which they were set, also when opening fails.
					this.pointCloudPanel.getClient().setIgnoreDataSetList(false);
					this.pointCloudPanel.getClient().getInventarisatiePanel().getZoekPanel().setIgnoreRefreshChangedItems( false );
					}
				}
			}
			catch( Exception ex )
			{
				// Errors from the file lookup or from opening are reported, not rethrown.
				Message.printError( "OpenPointCloudFunction", ex, "Error while open the point cloud." );
			}
		}
		else if( action == this.closeAction )
		{
			try
			{
				File file = this.getSelectedPointCloudFile();
				if( file != null )
				{
					// Closing is wrapped the same way as opening, so the flags are lowered again
					// even if closeDataSet throws.
					this.pointCloudPanel.getClient().setIgnoreDataSetList(true);
					this.pointCloudPanel.getClient().getInventarisatiePanel().getZoekPanel().setIgnoreRefreshChangedItems( true );
					 
					try
					{
					this.pointCloudPanel.getClient().getOrbitClient().closeDataSet( file.getAbsolutePath() );
					}
					finally
					{
					
					this.pointCloudPanel.getClient().setIgnoreDataSetList(false);		 
					this.pointCloudPanel.getClient().getInventarisatiePanel().getZoekPanel().setIgnoreRefreshChangedItems( false );
					}
				}
			}
			catch( Exception ex )
			{
				Message.printError( "OpenPointCloudFunction", ex, "Error while close the point cloud." );
			}
		}
	}
}
