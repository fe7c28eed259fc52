package com.torvibex.app.ext.panorama.project;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class PlanarPhotos {

	private PlanarPhotos() {
	}
	
	/**
	 * Check if a particular world coordinate is visible in a planar photo.
	 * 
	 * @param project Project.
	 * @param photo Photograph.
	 * @param xy2d Planar world coordinate.
	 * @param ignoreZ Ignore Z and assume photo range.
	 * @return True if the world location appears in the photo.
	 */
	private static boolean isVisibleInPhoto(Project project, ObjectWrapper photo, CRSCoordinate xy2d, boolean ignoreZ) {
		try {
			// No user and no local CRS are passed, no image is required and the cache is bypassed,
			// so each check builds its own projection.
			PhotoProjection projection = project.getType().getPhotoProjection(null, photo,
					null, false, false);
			if(projection == null) {
				return false; // Photo is not available.
			}
			OPoint3D position = OPoint3D.fromCoordinate(xy2d.transformTo(projection.getPositionCRS()).getCoordinate(),
					true);
			if(ignoreZ) {
				// The location's height is replaced by the camera height so that a 2D location
				// without a usable Z still projects into the photo.
				position.setZ(projection.getPosition().getZ());
			}
			return projection.getPixelPositionWorld(position, BufferPixelPosition.create(), true);
		} catch (Exception e) {
			Message.printError("PlanarPhotos",e,"Error while checking visibility");
			return false;
		}
	}
	
	/**
	 * Check if the related location is located inside the 70% centre of the planar photo
	 * 
	 * @param project Project
	 * @param photo Planar photo.
	 * @param xy3d Location.
	 * @return True if the location is inside the photo.
	 */
	private static boolean isInsidePhotoCentre(Project project, ObjectWrapper photo, CRSCoordinate xy3d){
		try{
			PhotoProjection projection = project.getType().getPhotoProjection(null, photo,
					null, false, false);
			if(projection == null){
				return false;
			}
			OPoint3D position = OPoint3D.fromCoordinate(xy3d.transformTo(projection.getPositionCRS()).getCoordinate(), 
					true);
			
			BufferPixelPosition ppp = BufferPixelPosition.create();
			
			//Check if it's visible in the planar photo.
			boolean isVisible = projection.getPixelPositionWorld(position, ppp, true);
			if(!isVisible){
				return false;
			}
			
			//Check if the location is located inside the 70% centre of the photo.
			PhotoCamera photoCamera = projection.getCamera();
			
			// Trimming 15% from each side leaves the central 70%. For example, width 1000 gives
			// ixMin 150 and ixMax 850, so columns 150 to 849 pass.
			double percentCentre = 0.15;
			int width = photoCamera.getWidth();
			int height = photoCamera.getHeight();
			
			int ixMin = (int)(width * percentCentre);
			int iyMin = (int)(height * percentCentre);
			
			int ixMax = width - ixMin;
			int iyMax = height - iyMin;
			
			int ix = ppp.ix;
			int iy = ppp.iy;
			
			// Lower bounds are inclusive and upper bounds exclusive, so the accepted band is
			// symmetric.
			boolean insideTheCentre = ix >= ixMin && iy >= iyMin && ix < ixMax && iy < iyMax;
			if(insideTheCentre){
				return true;
			}
			else{
				return false;
			}
		}catch(Exception e){
			Message.printError("PlanarPhotos", e, "Error while checking if location is visible");
		}
		return false;
	}
	
	/**
	 * Get all the photos from which a particular location can be extracted.
	 * 
	 * @param project Project.
	 * @param photos Photo list to check.
	 * @param xy3d Location to extract.
	 * @param isPlanar Ignore Z and assume photo range?
	 * @return Photos.
	 */
	public static ObjectWrapper[] getVisible(Project project, ObjectWrapper[] photos,
			CRSCoordinate xy3d, boolean isPlanar) {
		ArrayList<ObjectWrapper> visibleList = new ArrayList<>();
		for(ObjectWrapper photo : photos) {
			// isPlanar is passed on as ignoreZ, so planar checks use the camera height instead of
			// the location's Z.
			if(isVisibleInPhoto(project,photo,xy3d,isPlanar)) { // Check if photo contains location

				visibleList.add(photo);
			}
		}
		// Input order is kept, and the result is an empty array when no photo matches.
		return visibleList.toArray(new ObjectWrapper[0]);
	}
	
	/**
	 * Check if a planar photo is already in a list.
	 * 
	 * @param photos Photo list.
	 * @param photo Photo to check.
	 * @return True if the photo is already present.
	 */
	public static boolean planarPhotoAlreadyInList(ArrayList<ObjectWrapper> photos, ObjectWrapper photo){
		for(int i = 0; i < photos.size(); i++){
			ObjectWrapper tmpPhoto = photos.get(i);
			// Two photos count as the same only when both the model definition id and the object
			// id match.
			if(tmpPhoto.getModelDefinition().getId() == photo.getModelDefinition().getId() && tmpPhoto.getObjectId() == photo.getObjectId()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if a location is visible in one of the planar photos. 
	 * 
	 * Discard all the photos where the location is not visible.
	 * 
	 * @param project Project.
	 * @param type Photo type.
	 * @param xy3d Location.
	 * @param infosZone All planar photos.
	 * @return Planar photos where the location is visible.
	 * @throws Exception 
	 */
	public static ObjectWrapper[] checkVisibilityPlanarPhotos(Project project, String type, CRSCoordinate xy3d, ObjectWrapper[] infosZone) throws Exception{
		ArrayList<ObjectWrapper> tmpPhotos = new ArrayList<ObjectWrapper>();
		//Check if it's a list of planar photos
		if(type.equals("Planar")){
			Message.print("PlanarPhotos","Check the visibility of "+infosZone.length+" photos");
			for(int i = 0; i < infosZone.length; i++){
				ObjectWrapper photo = infosZone[i];
				String id = project.getPhotoId(photo);
				// This uses the stricter centre test rather than isVisibleInPhoto, so locations
				// near the photo edges are dropped.
				boolean visible = isInsidePhotoCentre(project, photo, xy3d);
				if(visible){
					Message.print("PlanarPhotos","Location is visible in planar photo '"+id+"'");
					tmpPhotos.add(photo);
				}
				//Take all the visible planar photos
			}
		}
		else{
			//All photos are visible, it's a list of panoramic photos
			for(int i = 0; i < infosZone.length; i++){
				tmpPhotos.add(infosZone[i]);
			}
		}
		return tmpPhotos.toArray(new ObjectWrapper[0]);
	}
	

}
