package com.torvibex.app.ext.consolidation.execute;

import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * DeletedImages provide the method to remove all objects of a photo dataset that
 * are to be deleted.
 * Only a static method is available for remove all objects that are to be deleted.
 */
public final class DeletedImages {
	
	/**
	 * Only the static remove method is used, so no instance is ever created.
	 */
	private DeletedImages() {}
	
	/**
	 * Remove the objects in the given dataset file that are to be deleted.
	 * @param saveTo
	 * @param deletedPhotoIds
	 * @throws Exception 
	 */
	public static void remove(String saveTo, ArrayList<String> deletedPhotoIds, ProgressMonitor monitor) throws Exception {
		Message.print("DeletedImages", "Remove objects in dataset with "+deletedPhotoIds.size()+" deleted photo id(s).");
		MemoryDataSet ds = MemoryDataSet.loadFile(saveTo);
		Model[] models = ds.getModels();
		String phId = PhotoAttributes.PHOTO_ID.getName();
		for (Model model : models) {
			List<?> objs = model.listObjects();
			int nb = objs.size();
			if (monitor!=null) {
				monitor.newTask("Check removing...", 0., nb);
			}
			ArrayList<SpatialInformationObject> newObjs = new ArrayList<SpatialInformationObject>();
			for (int i=0; i<nb; i++) {
				if (monitor!=null) {
					monitor.positionWithMessage(i, "Check removing "+(i+1)+"/"+nb+" object(s)");
				}
				SpatialInformationObject obj1 = (SpatialInformationObject)objs.get(i);
				// The photo id is read from the "Attributes" of each object. A non-null value is
				// cast to String below, so any other type throws out of this method.
				Object obj = obj1.getNamedAttributeValue(ds, model.getDefinition(), "Attributes", phId);
				
				// Objects without a photo id are always kept
				if (obj==null) {
					newObjs.add(obj1);
				}else {
					String photoId = (String)obj;
					if (!deletedPhotoIds.contains(photoId)) {
						newObjs.add(obj1);
					}else {
						Message.print("DeletedImages", "Remove photo id '"+photoId+"' from photo dataset.");
					}
				}
				// A cancel returns before saveFile, so the file on disk is left as loaded and the
				// in-memory removals are lost.
				if (monitor!=null && monitor.shouldCancel()) {
					ds.close();
					return;
				}
			}
			Message.print("DeletedImages", "New list : "+newObjs.size()+" objects remain of the "+nb);
			// The list is replaced even when nothing was removed. The kept objects stay in their
			// original order.
			model.setObjectList(new InsertOrderObjectList(newObjs));
			if (monitor!=null && monitor.shouldCancel()) {
				ds.close();
				return;
			}
		}
		if (monitor!=null && monitor.shouldCancel()) {
			ds.close();
			return;
		}
		// This overwrites the same file that was loaded.
		ds.saveFile(saveTo, false, false);
		ds.close();
	}

}
