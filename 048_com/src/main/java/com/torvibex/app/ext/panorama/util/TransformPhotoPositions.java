package com.torvibex.app.ext.panorama.util;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.tool.spatial.transform.DataSetTransform;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

public final class TransformPhotoPositions {
	/**
	 * Prevents instantiation of this class.
	 */
	private TransformPhotoPositions() {
	}
	
	/**
	 * Computes the normalized difference between two rotation matrices. First,
	 * a squared error measure is computed as the sum of the squared differences
	 * between the matrix elements of these rotation matrices. Then, this squared
	 * error is divided by 9 and the square root is computed.
	 * 
	 * @param r1 The first rotation matrix.
	 * @param r2 The second rotation matrix.
	 * @return The root mean square of the element-wise differences.
	 */
	private static double rotationMatrixError(final Rotation3D r1,
	                                          final Rotation3D r2) {
		double sum=0.0;
		for (int i=0; i<9; i++) {
			// Example: two matrices that differ by 0.3 in a single element give sqrt(0.09/9) =
			// 0.1; identical matrices give 0.
			sum+=Numbers.square(r1.getElementAt(i)-r2.getElementAt(i));
		}
		return (Math.sqrt(sum/9.0));
	}
	
	/**
	 * This static method transforms the positions of photos in a photo datasets
	 * using an arbitrary rigid 3D transform.
	 * 
	 * @param sourceFile The filename of the input photo project.
	 * @param targetFile The filename of the output photo project.
	 * @param transform The 3D rigid transform to be applied to the photo
	 *  positions.
	 * @throws Exception IO problems.
	 */
	public static void transformPhotoPositions(final String sourceFile,
	                                           final String targetFile,
	                                           final CoordinateTransform transform)
	throws Exception {
		Message.print("TransformPhotoPositions","Transforming photo positions");
		Message.print("TransformPhotoPositions","The sourceFile is '"+sourceFile+"'");
		Message.print("TransformPhotoPositions","The targetFile is '"+targetFile+"'");
		Message.print("TransformPhotoPositions","The transform is '"+transform+"'");
		
		final MemoryDataSet dataSet=MemoryDataSet.loadFile(sourceFile);
		
		for (Model model: dataSet.getModels()) {
			PhotoProject project=new PhotoProject(sourceFile, dataSet.getDataSetDescription().getCRS(), model);
			for (DataSetObject photo: project.listPhotos()) {
				Message.print("TransformPhotoPositions", "Update photo "+photo.getObject().getObjectId());
				
				//The position of the photo
				final OPoint3D centerOriginal=PhotoProject.getPosition(photo);
				
				//The three vehicle angles of the photo
				final double pan=PhotoProject.getVehiclePan(photo);
				final double tilt=PhotoProject.getVehicleTilt(photo);
				final double roll=PhotoProject.getVehicleRoll(photo);
		
				//Create the reference frame of the photo
				ReferenceFrame originalFrame=new ReferenceFrame(centerOriginal, pan, tilt, roll);
				
				double metricLength=1.0;
				if (CRS.getCRS(photo.getDataSet().getDataSetDescription().getCRS()).isGeoGraphic()) {
					//Roughly one metre expressed in degrees
					metricLength=8.999999999999999e-06;
				}
				
				final OPoint3D origCenter=OPoint3D.create();
				final OPoint3D origX=OPoint3D.create();
				final OPoint3D origY=OPoint3D.create();
				final OPoint3D origZ=OPoint3D.create();
				
				// Map the frame origin and a point along each axis to world coordinates, so that
				// the transform moves the orientation as well as the position, even where it is
				// not a pure rotation.
				originalFrame.frameToWorld(new OPoint3D(0.0, 0.0, 0.0, false), origCenter);
				originalFrame.frameToWorld(new OPoint3D(metricLength, 0.0, 0.0, false), origX);
				originalFrame.frameToWorld(new OPoint3D(0.0, metricLength, 0.0, false), origY);
				originalFrame.frameToWorld(new OPoint3D(0.0, 0.0, 1.0, false), origZ);
				
				final OPoint3D curCenter=OPoint3D.fromCoordinate(transform.transform(origCenter.getCoordinate()),false);
				final OPoint3D curX=OPoint3D.fromCoordinate(transform.transform(origX.getCoordinate()),false);
				final OPoint3D curY=OPoint3D.fromCoordinate(transform.transform(origY.getCoordinate()),false);
				final OPoint3D curZ=OPoint3D.fromCoordinate(transform.transform(origZ.getCoordinate()),false);
		
				// Normalise each transformed axis, since the probe length and any scale in the
				// transform would otherwise leak into the rotation matrix.
				final OPoint3D curCx=curX.subtract(curCenter).setLength(1.0);
				final OPoint3D curCy=curY.subtract(curCenter).setLength(1.0);
				final OPoint3D curCz=curZ.subtract(curCenter).setLength(1.0);
				final Rotation3D curRotation=Rotation3D.createWithUnits(curCx,curCy,curCz);
				
				// Convert the new axes back to pan, tilt and roll, then rebuild the frame from
				// them so that the stored angles are exactly what the saved photo will reproduce.
				final OPoint3D newAngles=ReferenceFrame.getPanTiltRollAngles(curRotation,false);
				final ReferenceFrame currentFrame=new ReferenceFrame(curCenter,newAngles.getX(),newAngles.getY(),newAngles.getZ());
				// Rotation rebuilt from the recovered angles, compared below with the rotation
				// built from the transformed axes.
				final Rotation3D testRotation=currentFrame.getFrameToWorldRotation();
				
				// Only logged, never checked: a large value means the angles do not reproduce the
				// transformed axes.
				Message.print("TransformPhotoPositions", "Rotation matrix error is "+rotationMatrixError(curRotation,testRotation));
				
				PhotoProject.setVehiclePan(photo, currentFrame.getPan());
				PhotoProject.setVehicleTilt(photo, currentFrame.getTilt());
				PhotoProject.setVehicleRoll(photo, currentFrame.getRoll());
				
				final CoordinateModel coordinateModel=photo.getModel().getCoordinateModel();
				// The transformed origin is converted into the model's own coordinate model before
				// it replaces the photo's point.
				photo.getObject().setSpatialObject(SpatialPoint.create(coordinateModel,coordinateModel.convert(currentFrame.getOrigin().getCoordinate())));
			}
		}
		
		// Written once, after every model has been updated; an exception earlier means no target
		// file is written.
		OrbitClientFactory.writeDataSet(targetFile, dataSet);
	}
	
	/**
	 * This static method transforms the positions of photos in a photo datasets
	 * using an arbitrary rigid 3D transform.
	 * 
	 * @param sourceFile The filename of the input photo project.
	 * @param targetFile The filename of the output photo project.
	 * @param transformFile The filename of the transformation file.
	 * @throws Exception IO problems.
	 */
	public static void transformPhotoPositions(final String sourceFile,
	                                           final String targetFile,
	                                           final String transformFile)
	throws Exception {
		// Reads the transform from the file, then applies it as in the overload above.
		transformPhotoPositions(sourceFile,targetFile,DataSetTransform.readTransformationFile(transformFile));
	}
}
