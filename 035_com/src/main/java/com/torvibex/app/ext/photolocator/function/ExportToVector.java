package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.I_PhotoLocatorSettings;
import com.torvibex.app.ext.photolocator.dataset.DefaultMapInterface;
import com.torvibex.app.ext.photolocator.dataset.DefaultPhotoMapping;
import com.torvibex.app.ext.photolocator.dataset.I_PhotoMapping;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.message.Message;

import java.util.List;

import javax.swing.JComponent;

public class ExportToVector {

	/**
	 * Export the given located photo's to the given vector file.
	 * 
	 * @return filename exported to
	 */
	public static String export( I_PhotoLocatorSettings c, JComponent parent, String file, I_ThumbnailProvider thumbs, TextMemo memo, List<Photo> photos) throws Exception {
	
		Message.print("ExportToVector", "Export file : "+file);
		Message.print("ExportToVector", "Export project-name : "+c.getProjectName());
		Message.print("ExportToVector", "Export custom-location : "+c.getCustomLocation());

		// export..
		I_OrbitClient client=null;
		try { 
			
			// open the client..
			client = OrbitClientFactory.create();
			client.open();
			
			// photo mapping..
			I_PhotoMapping mapping = new DefaultPhotoMapping( thumbs);
			
			// use settings and user-defined memo
			mapping.setMemo( memo);
			mapping.setSettings( c);
			mapping.setDataSet( file);
			
			// ok, create dummy map interface..
			DefaultMapInterface myMapInterface = new DefaultMapInterface(null,c,mapping);
						
			// create a new table to export to..
			I_DataSet exportTable = DefaultMapInterface.createTemplate(client, myMapInterface.getAttributeMapping(), c, file);
			myMapInterface.setDataSet(exportTable);
			
			// add and save every photo to the data set.
			for(Photo photo:photos)
				myMapInterface.addPhoto(photo);
			
			// Saved once, after all photos are added. An exception from addPhoto ends the export
			// before the save.
			exportTable.save();
			
			Message.print("ExportToVector", "Succesfully exported "+photos.size()+" photos to '"+file+"'");
			
		} finally { 
			// The client is closed whether or not the export succeeds.
			client.close();
		}			

		return file;
	}

}
