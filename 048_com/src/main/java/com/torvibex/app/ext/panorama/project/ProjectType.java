package com.torvibex.app.ext.panorama.project;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.mapping.util.pointcloud.PointCloudMeasurement;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.app.ext.panorama.util.ImageUpdateListener;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.mutable.MBoolean;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * Per-project-type access to datasets, photos, projections and images. Callers in this package
 * rely on these contracts. getPhotoProjection may return null, and PlanarPhotos reads that as the
 * photo being unavailable, not as an error. An exception thrown there only makes that single photo
 * count as not visible. PlanarPhotos calls getPhotoProjection with a null user and a null local
 * CRS, and with requireImage and useCache both false, so implementations must accept those
 * arguments. ProjectManager.closeProject calls close() before Project.close(), and an exception
 * from close() is only logged, so the project is closed and cleared either way.
 */
public interface ProjectType {

	/**
	 * String representing the type in the configuration file. See {@link Project}.
	 * 
	 * @return Lowercase text
	 */
	String getType();
	
	/**
	 * @return Type description.
	 */
	String getTypeDescription();
	
	/**
	 * Close project.
	 */
	void close();
	
	/**
	 * Reset server resources.
	 * @throws Exception
	 */
	void resetResources() throws Exception;
	
	/**
	 * Get a particular dataset.
	 * 
	 * @param datasetName Name of the dataset.
	 * @return Dataset.
	 * @throws Exception if the dataset is not supported, already opened, bad information, etc.
	 */
	I_DataSet getDataSet(String datasetName) throws Exception;
	
	/**
	 * Close a particular opened dataset.
	 * 
	 * @param datasetName Name of the dataset.
	 * @throws Exception if the dataset is not found.
	 */
	void closeDataSet(String datasetName) throws Exception;
	
	/**
	 * Check if the project uses the online panorama server.
	 * 
	 * @return True if the project uses the online panorama server.
	 */
	boolean hasOnlinePhotos();
		
	/**
	 * Get the photo count.
	 * 
	 * @param dataSetName Dataset name.
	 * @return Number of photos.
	 * @throws Exception
	 */
	int getPhotoCount(String dataSetName) throws Exception;
	
	/**
	 * Find photos in the project.
	 * 
	 * @param dataset Dataset name.
	 * @param user User
	 * @param ids Optional photo identifiers (null or empty = all photos).
	 * @param envelope Optional location filter.
	 * @param multiplePanoramas Panoramas allowed at many locations?
	 * @return Panoramas.
	 * @throws Exception
	 */
	ObjectWrapper[] findPhotos(String dataset, MappingUser user, String ids, SpatialBounds envelope, boolean multiplePanoramas) throws Exception;
	
	/**
	 * Find a particular photo in the project.
	 * 
	 * @param dataset Dataset name.
	 * @param user User
	 * @param panoramaId Photo identifier.
	 * @param timestamp Optional timestamp that indicate the moment of the slicing (-1 for none).
	 * @return Object wrapper (null if not found).
	 * @throws Exception
	 */
	ObjectWrapper findPhoto(String dataset,MappingUser user, long panoramaId, long timestamp) throws Exception;
	
	/**
	 * Find the nearest panorama.
	 * 
	 * @param dataset Dataset name.
	 * @param user User.
	 * @param xy2d Reference location.
	 * @return Panorama. Can be null.
	 */
	ObjectWrapper findNearestPhoto(String dataset,MappingUser user, Point2D.Double xy2d) throws Exception;
	
	/**
	 * Find the panoramas that are located next to another panorama.
	 * 
	 * @param user User.
	 * @param panorama Panorama to check
	 * @return Small list of panoramas.
	 */
	ObjectWrapper[] findNearbyPhotos(MappingUser user,ObjectWrapper panorama) throws Exception;
	
	/**
	 * Get the local CRS of the photo.
	 *  
	 * @param panorama Photo.
	 * @return CRS in PROJ4 format
	 */
	String getPhotoLocalCRS(ObjectWrapper panorama);
	
	/**
	 * Get the name of the photo attributes.
	 * 
	 * @param photo photo
	 * @return Geometry and attributes
	 * @throws Exception
	 */
	String[] getPhotoAttributeName(ObjectWrapper photo, String username) throws Exception;
	
	/**
	 * Get a particular photo attribute.
	 * 
	 * @param photo Photo.
	 * @param columnName Column name.
	 * @return The attribute of null
	 * @throws Exception
	 */
	Object getPhotoAttribute(ObjectWrapper photo,String columnName, MBoolean valueIsZero) throws Exception;
	
	/**
	 * Get photo image file names.
	 * 
	 * @param photo Photo.
	 * @return List of names.
	 * @throws Exception
	 */
	String[] getPhotoImageFileNames(ObjectWrapper photo) throws Exception;
	
	/**
	 * This overload takes the user as a plain name string, unlike the methods that take a
	 * MappingUser.
	 */
	String[] getPhotoImageFileNames(ObjectWrapper photo, String user) throws Exception;
	
	/**
	 * Get photo image file names.
	 * 
	 * @param photo Photo.
	 * @param absolute Get absolute path?
	 * @param single Get only valid image name?
	 * @param availableImage Remember if there is an available image.
	 * @return List of image file names.
	 * @throws Exception
	 */
	String[] getPhotoImageFileNames(ObjectWrapper photo,boolean absolute,boolean single,MBoolean availableImage) throws Exception;
	
	/**
	 * Get a particular photo projection. 
	 * 
	 * If the photo projection doesn't exist in the cache, a new one is created and then stored.<br>
	 * Only a limited number if projections are stored in the cache. Old projections are discarded.
	 * 
	 * @param user User.
	 * @param photo Photo.
	 * @param localCRS Local CRS. Can be null.
	 * @param requireImage Check if an image is available?
	 * @param useCache Search the cache?
	 * @return Photo projection. Can be null.
	 * @throws Exception
	 */
	PhotoProjection getPhotoProjection(MappingUser user, ObjectWrapper photo,String localCRS,boolean requireImage, boolean useCache) throws Exception;
	
	/**
	 * Get a particular photo projection with control of coordinates' CRS ownership. 
	 * 
	 * If the photo projection doesn't exist in the cache, a new one is created and then stored.<br>
	 * Only a limited number if projections are stored in the cache. Old projections are discarded.
	 * 
	 * @param user User.
	 * @param photo Photo.
	 * @param localCRS Local CRS. Can be null.
	 * @param requireImage Check if an image is available?
	 * @param useCache Search the cache?
	 * @param useLocalCRS if we want the resulting coordinates are registered into the local CRS or the standard WGS84 with height.
	 * @return Photo projection. Can be null.
	 * @throws Exception
	 */
	PhotoProjection getPhotoProjection(MappingUser user, ObjectWrapper photo,String localCRS,boolean requireImage, boolean useCache, boolean useLocalCRS) throws Exception;
	
	/**
	 * Get a particular photo image.
	 * 
	 * @param user User.
	 * @param photo Photo.
	 * @param cameraName Get image from a particular camera. Can be null.
	 * @param properties Photo properties. Can be null.
	 * @param updateListener Update listener. Can be null.
	 * @param deviceImage Target device image. Can be null.
	 * @return Photo image.
	 * @throws Exception
	 */
	PhotoImage getPhotoImage(MappingUser user, ObjectWrapper photo,String cameraName,Properties properties,ImageUpdateListener updateListener,BufferedImage deviceImage) throws Exception;
	
	/**
	 * Get a part of a processed photo image. 
	 * 
	 * The size of the image is the minimum between the required size and the maximum available size that is 
	 * compatible with the specified rectangle.
	 * 
	 * @param user User.
	 * @param photo Photo.
	 * @param outputWidth Output pixel width. We suppose here that the image is large enough.
	 * @param outputHeight Output pixel height.
	 * @param rectX Rectangle min x pixel.
	 * @param rectY Rectangle min y pixel.
	 * @param rectWidth Rectangle x length.
	 * @param rectHeight Rectangle y length.
	 * @param properties Image properties.
	 * @return Part image.
	 * @throws Exception
	 */
	BufferedImage getProcessedPhotoPart(MappingUser user,ObjectWrapper photo, int outputWidth, int outputHeight, int rectX, int rectY, int rectWidth, int rectHeight, Properties properties) throws Exception;
	
	/**
	 * Get photo virtual panoramas.
	 * 
	 * @param photo Photo.
	 * @return Project that contains all the panoramas.
	 * @throws Exception
	 */
	PhotoProject getVirtualPanoramas(ObjectWrapper photo) throws Exception;
	
	/**
	 * Check if a photo has an associated point cloud.
	 * 
	 * @param user User.
	 * @param photo Photo.
	 * @return True if a point cloud is available.
	 * @throws Exception 
	 */
	boolean hasPointCloud(MappingUser user, ObjectWrapper photo) throws Exception;
	
	/**
	 * Get the 2D pixel intersection position with the 3D point cloud.
	 * @param user User
	 * @param photo Panorama.
	 * @param u2d Horizontal pixel position.
	 * @param v2d Vertical pixel position.
	 * @return Measurement.
	 * @throws Exception
	 */
	PointCloudMeasurement getPointCloudIntersection(MappingUser user, ObjectWrapper photo,double u2d,double v2d) throws Exception;
	
	/**
	 * Get all the trajectories.
	 * 
	 * Can be empty but can't be null.
	 * 
	 * @return Trajectories.
	 * @throws Exception
	 */
	Trajectory[] getTrajectories() throws Exception;
	
	/**
	 * Check if the project properties can be edited.
	 * 
	 * @return True if they can be edited.
	 */
	boolean canEditProjectProperties();
	
	/**
	 * Edit the project properties.
	 * 
	 * @param viewer Panorama viewer.
	 */
	void editProjectProperties(PanoramaViewer viewer);
	
	/**
	 * Display a particular annotations workflow step.
	 * 
	 * @param photographId Photograph identifier to display.
	 * @param showAll Display all (true) or filter per user.
	 */
	void showAnnotationsStep(String photographId,boolean showAll);
	
	/**
	 * Check if this project type allows to search for another run or project.
	 * 
	 * @return True to allow.
	 */
	boolean canOpenAnotherRunOrProject();
}
