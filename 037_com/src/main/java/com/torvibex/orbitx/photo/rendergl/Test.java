/*
 * Builds PhotoLayer objects for tests from an image file placed two directory levels below a photo
 * project folder. Each builder reads locations.ovt from that folder, finds the photo whose id is
 * the image name without its suffix, and derives the processed .omi path and the original .jpg
 * paths. If the photo CRS is not projected, a UTM code chosen from the photo's first coordinate is
 * used in its place. Any failure is printed and turns into a null result.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

/**
 * Creates test layers for testing.
 */
class Test
{
	/**
	 * Finds the UTM CRS code that should be used with a coordinate.
	 * @param coord Coordinate.
	 * @return CRS code.
	 */
	public static int getUTMCRSCodeAtLocation(CRSCoordinate coord)
	{
		// The coordinate is first transformed to CRS code 4326, and its x and y are then used to
		// choose the UTM zone code.
		Coordinate c = coord.transformTo("4326").getCoordinate();
		return CRSFactory.getUTMCRSCodeAt(c.getX(),c.getY());
	}

	/**
	 * Creates a panoramic test layer.
	 * @param imageFile Image file.
	 * @return PhotoLayer.
	 */
	static PhotoLayer createPanoramaTestLayer(String imageFile)
	{
		try
		{
			// The project folder is the grandparent of the image file, so the image is expected to
			// sit in a subfolder of it.
			String photosDir = FileSystem.getParentFile(FileSystem.getParentFile(imageFile));
			String photoLocations = photosDir+"/locations.ovt";
			String photoName = FileSystem.getName(imageFile,false);
			// Strips the 9-character "_panorama" suffix, so an image named "P12_panorama" looks up
			// the photo id "P12".
			if (photoName.endsWith("_panorama")) photoName = photoName.substring(0,photoName.length()-9);
			Message.print("Test","Photo locations file is '"+photoLocations+"'");
			Message.print("Test","PhotoId is '"+photoName+"'");

			PhotoProject photoProject = new PhotoProject(photoLocations);
			DataSetObject photo = photoProject.findByPhotoId(photoName);
			String[] photoFileNames = PhotoProject.getFileNames(photo);

			// The first file name gives the processed image. The loop then rewrites the array in
			// place to full original .jpg paths, because createPhotoProjection takes those paths.
			String photoFile = photosDir+"/processed/"+photoFileNames[0]+".omi";
			for (int i=0; i<photoFileNames.length; i++) photoFileNames[i] = photosDir+"/original/"+photoFileNames[i]+".jpg";

			String photoCRS = photo.getDataSet().getDataSetDescription().getCRS();
			// The UTM code replaces a non-projected CRS, so that the projection below is built in
			// a projected CRS.
			if (!CRS.getCRS(photoCRS).isProjected())
			{
				CRSCoordinate coordinate = new CRSCoordinate(photoCRS,photo.getObject().getSpatialObject().listCoordinates()[0]);
				int utmCRSCode = getUTMCRSCodeAtLocation(coordinate);
				photoCRS = ""+utmCRSCode;
			}

			PhotoProjection photoProjection = PhotoProject.createPhotoProjection(photo,photoFileNames,photoCRS);
			// Rebuilds the projection with the same camera, position CRS and position, but passes
			// 0.0 for the three remaining arguments.
			photoProjection = new PhotoProjection(photoProjection.getCamera(),photoProjection.getPositionCRS(),photoProjection.getPosition(),0.0,0.0,0.0);

			Message.print("Test","Photo image file is '"+photoFile+"'");
			Message.print("Test","Photo projection is "+photoProjection);

			PhotoLayer result = new PhotoLayer(photoFile,photoProjection,null);
			result.setImageFile(imageFile);
			// Only the panorama layer reads a triangle overlay; the planar builder skips this
			// step.
			result.readTriangleOverlay();

			return result;
		}
		catch (Exception e)
		{
			// Errors are caught here, including an empty file-name array or a failed file read, so
			// callers must handle a null layer.
			Message.printError("Test",e,"Error while creating test layer");
			return null;
		}
	}

	/**
	 * Creates a planar test layer.
	 * @param imageFile Image file.
	 * @return PhotoLayer.
	 */
	static PhotoLayer createPlanarTestLayer(String imageFile)
	{
		try
		{
			String photosDir = FileSystem.getParentFile(FileSystem.getParentFile(imageFile));
			String photoLocations = photosDir+"/locations.ovt";
			String photoName = FileSystem.getName(imageFile,false);
			// Strips the 7-character "_planar" suffix, so "P12_planar" looks up the photo id
			// "P12".
			if (photoName.endsWith("_planar")) photoName = photoName.substring(0,photoName.length()-7);
			Message.print("Test","Photo locations file is '"+photoLocations+"'");
			Message.print("Test","PhotoId is '"+photoName+"'");

			PhotoProject photoProject = new PhotoProject(photoLocations);
			DataSetObject photo = photoProject.findByPhotoId(photoName);
			String[] photoFileNames = PhotoProject.getFileNames(photo);

			String photoFile = photosDir+"/processed/"+photoFileNames[0]+".omi";
			for (int i=0; i<photoFileNames.length; i++) photoFileNames[i] = photosDir+"/original/"+photoFileNames[i]+".jpg";

			String photoCRS = photo.getDataSet().getDataSetDescription().getCRS();
			if (!CRS.getCRS(photoCRS).isProjected())
			{
				CRSCoordinate coordinate = new CRSCoordinate(photoCRS,photo.getObject().getSpatialObject().listCoordinates()[0]);
				int utmCRSCode = getUTMCRSCodeAtLocation(coordinate);
				photoCRS = ""+utmCRSCode;
			}

			// Unlike the panorama builder, this one uses the projection from createPhotoProjection
			// without changing it.
			PhotoProjection photoProjection = PhotoProject.createPhotoProjection(photo,photoFileNames,photoCRS);

			Message.print("Test","Photo image file is '"+photoFile+"'");
			Message.print("Test","Photo projection is "+photoProjection);

			PhotoLayer result = new PhotoLayer(photoFile,photoProjection,null);
			result.setImageFile(imageFile);

			return result;
		}
		catch (Exception e)
		{
			Message.printError("Test",e,"Error while creating test layer");
			return null;
		}
	}
}
