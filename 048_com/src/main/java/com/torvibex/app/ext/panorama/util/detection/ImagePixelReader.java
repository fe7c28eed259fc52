/*
 * Reads pixel annotations from an XML file stored next to each image and turns them into
 * PixelDetectionObject instances holding pixel coordinates, rectangles, polylines and polygons.
 * getPixelDetectionObjects walks the "Panorama" and "Planar" datasets of a local project, resolves
 * image file names per object and calls findPixelDetectionObject. That method checks that the
 * image and its XML exist, loads the ImagePixelConfig and hands off to getPixelDetectionObject,
 * which reads every configured element through the per-shape readers and then adds constants from
 * the root key. When delAttr is true, shapes carry no attributes, metadata or name tags. When
 * addMetadata is true, they also carry file name, camera name and the raw pixel values.
 */
package com.torvibex.app.ext.panorama.util.detection;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.util.detection.model.ImagePixelConfig;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionArea;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionCoordinate;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionLine;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionObject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.detection.detector.dataset.AnnotatedDataSet;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Holds only static helpers with no shared mutable state; the two key names below are the only
 * class-level fields.
 */
final class ImagePixelReader {
	
	/**
	 * Attribute names for the file-name and camera-name metadata, taken from PhotoAttributes so
	 * that metadata attributes use the same names as the photo attributes.
	 */
	private static final String fileNameKey = PhotoAttributes.FILE_NAME.getName();
	private static final String cameraNameKey = PhotoAttributes.CAMERA_NAME.getName();
	
	/**
	 * Copies every configured attribute path from the element key onto the coordinate; a missing
	 * value becomes an empty string, so each configured attribute is always present. The name tags
	 * come from the config, not from the key, so every shape read with one config gets the same
	 * tags.
	 */
	private static void fillCoordinateAttributes(PixelDetectionCoordinate pixelCoord, ImagePixelConfig imagePixelConfig, DataKey key) {
		
		//get attributes
		ArrayList<String> list = imagePixelConfig.getAttributes();
		for (int i = 0; i < list.size(); i++) {
			String keyPath = list.get(i);
			String str = ImagePixelUtils.getStringValue(key, keyPath, null);
			if (str == null) {
				str = "";
			}
			pixelCoord.addAttribute(keyPath, str);
		}
		
		//copy name-tags
		String nameTag = ImagePixelUtils.getNameTag(imagePixelConfig.getTags());
		pixelCoord.setNameTags(nameTag);
	}
	/**
	 * Builds space-separated X and Y lists, each value formatted with zero decimals; for a path
	 * (10,20),(30,40) this gives PixelLineX "10 30" and PixelLineY "20 40".
	 */
	private static void addPixelLineMetadata(String fileName, String cameraName, PixelDetectionLine line, SPath path) {
		
		//add metadata informations
		line.addAttribute(fileNameKey, fileName);
		line.addAttribute(cameraNameKey, cameraName);
		
		//create strings with coordinates values
		String strX = "";
		String strY = "";
		int nbCoord = path.getCoordinateCount();
		for (int i = 0; i < nbCoord; i++) {
			Coordinate coord = path.getCoordinate(i);
			// The first value is written without a leading space; each later value is appended
			// after a single space.
			if (Strings.getLength(strX) == 0) {
				strX = Numbers.doubleToString(coord.getX(), 0);
			} else {
				strX += " " + Numbers.doubleToString(coord.getX(), 0);
			}
			if (Strings.getLength(strY) == 0) {
				strY = Numbers.doubleToString(coord.getY(), 0);
			} else {
				strY += " " + Numbers.doubleToString(coord.getY(), 0);
			}
		}
		line.addAttribute("PixelLineX", strX);
		line.addAttribute("PixelLineY", strY);
	}
	/**
	 * Same attribute and name-tag copy as for coordinates, applied to a polyline; missing values
	 * are stored as empty strings.
	 */
	private static void fillLineAttributes(PixelDetectionLine pixelLine, ImagePixelConfig imagePixelConfig, DataKey key) {
		
		//get attributes
		ArrayList<String> list = imagePixelConfig.getAttributes();
		for (int i = 0; i < list.size(); i++) {
			String keyPath = list.get(i);
			String str = ImagePixelUtils.getStringValue(key, keyPath, null);
			if (str == null) {
				str = "";
			}
			pixelLine.addAttribute(keyPath, str);
		}
		
		//copy name-tags
		String nameTag = ImagePixelUtils.getNameTag(imagePixelConfig.getTags());
		pixelLine.setNameTags(nameTag);
	}
	/**
	 * Same X/Y list building as for lines, under the PixelAreaX and PixelAreaY names;
	 * readPixelArea calls it after the path has been closed.
	 */
	private static void addPixelAreaMetadata(String fileName, String cameraName, PixelDetectionArea pixelArea, SPath path) {
		
		//add metadata informations
		pixelArea.addAttribute(fileNameKey, fileName);
		pixelArea.addAttribute(cameraNameKey, cameraName);
		
		//create strings with coordinates values
		String strX = "";
		String strY = "";
		int nbCoord = path.getCoordinateCount();
		for (int i = 0; i < nbCoord; i++) {
			Coordinate coord = path.getCoordinate(i);
			if (Strings.getLength(strX) == 0) {
				strX = Numbers.doubleToString(coord.getX(), 0);
			} else {
				strX += " " + Numbers.doubleToString(coord.getX(), 0);
			}
			if (Strings.getLength(strY) == 0) {
				strY = Numbers.doubleToString(coord.getY(), 0);
			} else {
				strY += " " + Numbers.doubleToString(coord.getY(), 0);
			}
		}
		pixelArea.addAttribute("PixelAreaX", strX);
		pixelArea.addAttribute("PixelAreaY", strY);
	}
	/**
	 * Same attribute and name-tag copy as for coordinates, applied to a polygon.
	 */
	private static void fillAreaAttributes(PixelDetectionArea pixelArea, ImagePixelConfig imagePixelConfig, DataKey key) {
		
		//get attributes
		ArrayList<String> list = imagePixelConfig.getAttributes();
		for (int i = 0; i < list.size(); i++) {
			String keyPath = list.get(i);
			String str = ImagePixelUtils.getStringValue(key, keyPath, null);
			if (str == null) {
				str = "";
			}
			pixelArea.addAttribute(keyPath, str);
		}
		
		//copy name-tags
		String nameTag = ImagePixelUtils.getNameTag(imagePixelConfig.getTags());
		pixelArea.setNameTags(nameTag);
	}
	
	/**
	 * Reads the four bounds with -1 as the default, so a missing or unparsable bound causes the
	 * rectangle to be skipped.
	 */
	private static void readPixelRectangle(boolean delAttr, PixelDetectionObject pixelObject, ImagePixelConfig imagePixelConfig, DataKey key, boolean addMetadata) {
		
		//get minimum and maximum coordinates
		if (imagePixelConfig.hasPixelRectangle() == true) {
			
			//get parameters
			int minX = ImagePixelUtils.getIntValue(key, imagePixelConfig.getPixelMinX(), -1);
			int minY = ImagePixelUtils.getIntValue(key, imagePixelConfig.getPixelMinY(), -1);
			int maxX = ImagePixelUtils.getIntValue(key, imagePixelConfig.getPixelMaxX(), -1);
			int maxY = ImagePixelUtils.getIntValue(key, imagePixelConfig.getPixelMaxY(), -1);
			
			//coordinates found?
			if (minX >= 0 && minY >= 0 && maxX >= 0 && maxY >= 0) {
				
				//create pixel rectangle
				Rectangle2D.Double rect = ImagePixelUtils.getPixelRectangle(minX, minY, maxX, maxY);
				PixelDetectionRectangle pixelRect = new PixelDetectionRectangle(rect);
                // With delAttr set, the rectangle is still added below; only its attributes,
                // metadata and name tags are left out.
                if (!delAttr) {
				//add metadata informations
				if (addMetadata == true) {
					String fileName = pixelObject.getOrbitFileName();
					String cameraName = pixelObject.getOrbitCameraName();
						pixelRect.addAttribute(fileNameKey, fileName);
						pixelRect.addAttribute(cameraNameKey, cameraName);
						pixelRect.addAttribute("PixelMinX", ""+minX);
						pixelRect.addAttribute("PixelMinY", ""+minY);
						pixelRect.addAttribute("PixelMaxX", ""+maxX);
						pixelRect.addAttribute("PixelMaxY", ""+maxY);
				}
				
				//get attributes
				ArrayList<String> list = imagePixelConfig.getAttributes();
				for (int i = 0; i < list.size(); i++) {
					String keyPath = list.get(i);
					String str = ImagePixelUtils.getStringValue(key, keyPath, null);
					if (str == null) {
						str = "";
					}
						pixelRect.addAttribute(keyPath, str);
				}
				
				//copy name-tags
				String nameTag = ImagePixelUtils.getNameTag(imagePixelConfig.getTags());
					pixelRect.setNameTags(nameTag);
				}
                pixelObject.addPixelRectangle(pixelRect);
			}
		}
	}
	/**
	 * Builds a polyline from parallel lists of X and Y child keys paired by index; both lists need
	 * at least two entries and the same length, otherwise nothing is added.
	 */
	private static void readPixelLine(boolean delAttr, PixelDetectionObject pixelObject, ImagePixelConfig imagePixelConfig, DataKey key, boolean addMetadata) {
		
		//get coordinates of the Polyline
		if (imagePixelConfig.hasPixelLine() == true) {
			
			//retrieve the X and Y values
			DataKey keyX[];
			keyX = key.getChildrenWithPath(imagePixelConfig.getPixelLineX());
			if (keyX.length < 2) {
				return;
			}
			
			DataKey keyY[];
			keyY = key.getChildrenWithPath(imagePixelConfig.getPixelLineY());
			if (keyY.length < 2) {
				return;
			}
			
			//number of X and Y coordinates must be the same
			if (keyX.length != keyY.length) {
				return;
			}
			
			//read values
			SPath path = new SPath(CoordinateModel.CM_2D);
			for (int i = 0; i < keyX.length; i++) {
				int x = Numbers.getInteger(keyX[i].getValue(), -1);
				int y = Numbers.getInteger(keyY[i].getValue(), -1);
				// A pair with a negative or unparsable value is dropped on its own, so the path
				// can shrink: X [5,-1,7] with Y [1,2,3] yields (5,1),(7,3).
				if (x >= 0 && y >= 0) {
					
					//create pixel coordinate
					Coord2dDouble coord = new Coord2dDouble(x, y);
					// The first kept point starts the path with moveTo, and each later point
					// extends it with lineTo.
					if (path.isEmpty()) {
						path.moveTo(coord);
					} else {
						path.lineTo(coord);
					}
				}
			}
			// The count is checked again after filtering, because dropped pairs can leave fewer
			// than two points.
			if (path.getCoordinateCount() >= 2) {
				
				//create detection line
				PixelDetectionLine line = new PixelDetectionLine(path);
				if (!delAttr) {
				//metadata needed?
				if (addMetadata == true) {
					addPixelLineMetadata(pixelObject.getOrbitFileName(), pixelObject.getOrbitCameraName(), line, path);
				}
				
				//add attributes
					fillLineAttributes(line, imagePixelConfig, key);
				}
				//add pixel line
                pixelObject.addPixelLine(line);
			}
		}
	}
	/**
	 * Same pairing as readPixelLine, but a polygon needs at least three X and three Y entries and
	 * at least three valid points after filtering.
	 */
	private static void readPixelArea(boolean delAttr, PixelDetectionObject pixelObject, ImagePixelConfig imagePixelConfig, DataKey key, boolean addMetadata) {
		
		//get coordinates of the polygon
		if (imagePixelConfig.hasPixelArea() == true) {
			
			//retrieve the X and Y values
			DataKey keyX[];
			keyX = key.getChildrenWithPath(imagePixelConfig.getPixelAreaX());
			if (keyX.length < 3) {
				return;
			}
			
			DataKey keyY[];
			keyY = key.getChildrenWithPath(imagePixelConfig.getPixelAreaY());
			if (keyY.length < 3) {
				return;
			}
			
			//number of X and Y coordinates must be the same
			if (keyX.length != keyY.length) {
				return;
			}
			
			//read values
			SPath path = new SPath(CoordinateModel.CM_2D);
			for (int i = 0; i < keyX.length; i++) {
				int x = Numbers.getInteger(keyX[i].getValue(), -1);
				int y = Numbers.getInteger(keyY[i].getValue(), -1);
				if (x >= 0 && y >= 0) {
					
					//create pixel coordinate
					Coord2dDouble coord = new Coord2dDouble(x, y);
					if (path.isEmpty()) {
						path.moveTo(coord);
					} else {
						path.lineTo(coord);
					}
				}
			}
			if (path.getCoordinateCount() >= 3) {
				
				//close path
				path.close();
				
				//create detection area
				PixelDetectionArea area = new PixelDetectionArea(path);
				if (!delAttr) {
					//metadata needed?
					if (addMetadata == true) {
						addPixelAreaMetadata(pixelObject.getOrbitFileName(), pixelObject.getOrbitCameraName(), area, path);
					}
					
					//add attributes
					fillAreaAttributes(area, imagePixelConfig, key);
				}
				
				//add pixel area
				pixelObject.addPixelArea(area);
			}
		}
	}
	/**
	 * Constants are read from the root key of the XML, not from the per-element keys, so each
	 * object gets one value per configured constant path; a missing value is stored as an empty
	 * string.
	 */
	private static void fillObjectConstants(PixelDetectionObject pixelObject, ImagePixelConfig imagePixelConfig, DataKey key) {
		
		//get constant values
		ArrayList<String> list = imagePixelConfig.getConstants();
		for (int i = 0; i < list.size(); i++) {
			String keyPath = list.get(i);
			String str = ImagePixelUtils.getStringValue(key, keyPath, null);
			if (str == null) {
				str = "";
			}
			pixelObject.addConstant(keyPath, str);
		}
	}
	/**
	 * Appends to list the detection objects for one dataset; it returns silently when the dataset
	 * is null or the project type is not a LocalProject.
	 */
	private static void collectPixelDetectionObjects(boolean delAttr, Project project, int typeSource, String cameraDirection, I_DataSet dataset, ArrayList<PixelDetectionObject> list) throws Exception {
		
		//dataset exists?
		if (dataset == null) {
			return;
		}
		
		//is local project?
		ProjectType projectType = project.getType();
		if (!(projectType instanceof LocalProject)) {
			return;
		}
		
		//get crs of dataset
		String crs = dataset.getDataSetDescription().getCRS();
		
		//with image-metadata
		boolean addMetadata = true;
		if (delAttr) {
			addMetadata = false;
		}
		
		//iterate over all models of the dataset
		ModelDefinition modelDefs[] = dataset.getModelDefinitions();
		for (ModelDefinition modelDef : modelDefs) {
			// Models are read block by block; the iterator is closed only after all of its blocks
			// are done.
			ModelIterator modelIter = dataset.getModel(modelDef.getId(), null, true, true, null);
			Model model = null;
			while ((model = modelIter.nextBlock()) != null) {
				for (int i = 0; i < model.getObjectCount(); i++) {
					SpatialInformationObject object = model.getObject(i);
					ObjectWrapper ow = new ObjectWrapper(dataset, modelDef, object);
					// Objects without a photo name or a camera name are skipped.
					String imageName = project.getPhotoName(ow);
					if (imageName == null) {
						continue;
					}
					String objCameraDirection = PhotoProject.getCameraName(ow.asDataSetObject());
					if (objCameraDirection == null) {
						continue;
					}
					// Image file names are resolved for the camera direction of the dataset being
					// walked, and each name may produce its own detection object.
					String imageFileNames[] = projectType.getPhotoImageFileNames(ow, cameraDirection);
					if (imageFileNames == null) {
						continue;
					}
					for (int j = 0; j < imageFileNames.length; j++) {
						// The photo name becomes the orbit file name and the object's camera name
						// becomes the orbit camera name; the position is the photo coordinate in
						// the dataset's CRS.
						PixelDetectionObject pixelDetectionObject = findPixelDetectionObject(delAttr, imageName, objCameraDirection, imageFileNames[j], AnnotatedDataSet.getPhotoCoord(crs, ow.getObject()), addMetadata);
						if (pixelDetectionObject != null) {

							// include only if it contains the requested pixel type
							if (typeSource == 0) {
								if (pixelDetectionObject.hasPixelCoordinates() == false) {
									continue;
								}
								pixelDetectionObject.clearPixelRectangles();
								pixelDetectionObject.clearPixelLines();
								pixelDetectionObject.clearPixelAreas();

							} else if (typeSource == 1) {
								if (pixelDetectionObject.hasPixelRectangles() == false) {
									continue;
								}
								pixelDetectionObject.clearPixelCoordinates();
								pixelDetectionObject.clearPixelLines();
								pixelDetectionObject.clearPixelAreas();

							} else if (typeSource == 2) {
								if (pixelDetectionObject.hasPixelLines() == false) {
									continue;
								}
								pixelDetectionObject.clearPixelCoordinates();
								pixelDetectionObject.clearPixelRectangles();
								pixelDetectionObject.clearPixelAreas();

							} else if (typeSource == 3) {
								if (pixelDetectionObject.hasPixelAreas() == false) {
									continue;
								}
								pixelDetectionObject.clearPixelCoordinates();
								pixelDetectionObject.clearPixelRectangles();
								pixelDetectionObject.clearPixelLines();
							} else {
								continue;
							}

							// load photo-attributes into the detection-object?
							if (!delAttr) {
								PhotoImage photoImage = projectType.getPhotoImage(null, ow, null, null, null, null);
								if (photoImage == null) {
									Message.printError("ImagePixelReader", "No photo-image found for photo-name : " + pixelDetectionObject.getImageName());
									continue;
								}
								pixelDetectionObject.setPhotoAttributes(photoImage);
							}

							//add pixel detection object
							Message.print("ImagePixelReader", "Add pixel detection object to the list : " + pixelDetectionObject.getImageName());
							list.add(pixelDetectionObject);
						}
					}
				}
			}
			modelIter.close();
		}
	}
	
	
	//////////////////////////////////////
	//detection objects for an open project
	//////////////////////////////////////
	protected static PixelDetectionObject[] getPixelDetectionObjects(boolean delAttr, Project project, int typeSource) {
		
		// A null project yields an empty array, while an exception yields null, so callers must
		// handle both. Panorama objects are collected first, so they come before Planar objects in
		// the result.
		try {
			Message.print("ImagePixelReader", "Get pixel objects next to the image files (source-option="+typeSource+")");
			ArrayList<PixelDetectionObject> list = new ArrayList<PixelDetectionObject>();
			if (project == null) {
				Message.printWarning("ImagePixelReader", "No run!");
				PixelDetectionObject tmp[] = new PixelDetectionObject[list.size()];
				tmp = list.toArray(tmp);
				return tmp;
			}
			
			//panorama next to project
			String cameraDirection = "Panorama";
			I_DataSet dataset = project.getDataSet(cameraDirection);
			collectPixelDetectionObjects(delAttr, project, typeSource, cameraDirection, dataset, list);
			
			//planar next to project
			cameraDirection = "Planar";
			dataset = project.getDataSet(cameraDirection);
			collectPixelDetectionObjects(delAttr, project, typeSource, cameraDirection, dataset, list);
			
			//return
			PixelDetectionObject tmp[] = new PixelDetectionObject[list.size()];
			tmp = list.toArray(tmp);
			return tmp;
		} catch (Exception ex) {
			Message.printError("ImagePixelReader", ex, "Error while get list with pixel detection objects (next to the image).");
			return null;
		}
	}
	
	//////////////////////////////////////
	//single detection object
	//////////////////////////////////////
	public static PixelDetectionObject getPixelDetectionObject(boolean delAttr, String orbitFileName, String orbitCameraName, String imageFileName, CRSCoordinate crsCoord, String xmlFileName, ImagePixelConfig imagePixelConfig, boolean addMetadata) {
		
		// Returns null when the image name, XML name or config is null, or when the XML cannot be
		// read into a DataKey; the orbit file and camera names are not checked.
		try {
			
			//parameters given?
			if ((imageFileName == null) || xmlFileName == null || imagePixelConfig == null) {
				return null;
			}
			
			//create data-key
			DataKey key = DataKeyStore.readFile2(xmlFileName);
			if (key == null) {
				return null;
			}
			
			//create detection object
			PixelDetectionObject pixelObject = new PixelDetectionObject(orbitFileName, orbitCameraName, imageFileName, crsCoord);
			
			//read all detection elements of the xml-file
			DataKey keys[] = key.getChildrenWithPath(imagePixelConfig.getElement());
			for (int i = 0; i < keys.length; i++) {
				
				//Coordinate
				if (imagePixelConfig.hasPixelCoordinate()) {
					
					//get coordinates
					int x = ImagePixelUtils.getIntValue(keys[i], imagePixelConfig.getPixelX(), -1);
					int y = ImagePixelUtils.getIntValue(keys[i], imagePixelConfig.getPixelY(), -1);
					
					//coordinates found?
					if (x >= 0 && y >= 0) {
						
						//create pixel coordinate
						Coord2dDouble coord = new Coord2dDouble(x, y);
						PixelDetectionCoordinate pixelCoord = new PixelDetectionCoordinate(coord);
						// With delAttr set, the coordinate is still added; only metadata,
						// attributes and name tags are skipped.
						if (!delAttr) {
							
							//add metadata informations
							if (addMetadata == true) {
								String fileName = pixelObject.getOrbitFileName();
								String cameraName = pixelObject.getOrbitCameraName();
								pixelCoord.addAttribute(fileNameKey, fileName);
								pixelCoord.addAttribute(cameraNameKey, cameraName);
								pixelCoord.addAttribute("PixelX", ""+x);
								pixelCoord.addAttribute("PixelY", ""+y);
							}
							
							//get attributes
							fillCoordinateAttributes(pixelCoord, imagePixelConfig, keys[i]);
						}
						//add pixel coordinate
						pixelObject.addPixelCoordinate(pixelCoord);
					}
				}
				
				//Rectangle
				readPixelRectangle(delAttr, pixelObject, imagePixelConfig, keys[i], addMetadata);
				
				//Line
				readPixelLine(delAttr, pixelObject, imagePixelConfig, keys[i], addMetadata);
				
				//Area
				readPixelArea(delAttr, pixelObject, imagePixelConfig, keys[i], addMetadata);
			}
			
			//fill constant values
			fillObjectConstants(pixelObject, imagePixelConfig, key);
			return pixelObject;
		} catch (Exception ex) {
			Message.printError("ImagePixelReader", ex, "Error while get pixel detection object.");
			return null;
		}
	}
	/**
	 * Creates an object with no shapes; when a config is found for the image's XML, each
	 * configured constant is added with an empty value. The existence of the XML file is not
	 * checked here.
	 */
	protected static PixelDetectionObject createNewPixelDetectionObject(String orbitFileName, String orbitCameraName, String imageFileName, CRSCoordinate crsCoord) {
		
		//create pixel object
		PixelDetectionObject pixelObject = new PixelDetectionObject(orbitFileName, orbitCameraName, imageFileName, crsCoord);
		
		//search xml and configuration
		String xmlFileName = ImagePixelUtils.getImageXmlFile(imageFileName);
		ImagePixelConfig config = ImagePixelUtils.getImagePixelConfig(xmlFileName);
		if (config != null) {
			
			//get constant values
			ArrayList<String> list = config.getConstants();
			for (int i = 0; i < list.size(); i++) {
				String keyPath = list.get(i);
				pixelObject.addConstant(keyPath, "");
			}
		}
		return pixelObject;
	}
	/**
	 * Returns null when the image file or its XML file does not exist, or when no config can be
	 * loaded; any exception is logged and also gives null.
	 */
	public static PixelDetectionObject findPixelDetectionObject(boolean delAttr, String orbitFileName, String orbitCameraName, String imageFileName, CRSCoordinate crsCoord, boolean addMetadata) {
		
		try {
			//imageFile exists?
			if (imageFileName == null) {
				return null;
			}
			boolean imageFileExists = FileSystem.exists(imageFileName);
			if (imageFileExists == false) {
				return null;
			}
			
			//xml file exists?
			String xmlFileName = ImagePixelUtils.getImageXmlFile(imageFileName);
			// The same variable that held the image check is reused for the XML existence check.
			imageFileExists = FileSystem.exists(xmlFileName);
			if (imageFileExists == false) {
				return null;
			}
			
			//get configuration
			ImagePixelConfig imagePixelConfig = ImagePixelUtils.getImagePixelConfig(xmlFileName);
			if (imagePixelConfig == null) {
				return null;
			}
			
			//get detection object
			return getPixelDetectionObject(delAttr, orbitFileName, orbitCameraName, imageFileName, crsCoord, xmlFileName, imagePixelConfig, addMetadata);
		} catch (Exception ex) {
			Message.printError("ImagePixelReader", ex, "Error while find pixel detection object.");
			return null;
		}
	}
	
	
	//////////////////////////////////////
	//find configuration file to read or write xml-values
	//////////////////////////////////////
	protected static ImagePixelConfig findImagePixelConfigWithDir(String imageFileName) {
		
		//null parameter?
		if (imageFileName == null) {
			return null;
		}
		// Delegates to the directory-based config lookup; unlike findImagePixelConfig, it does not
		// first check that an XML file exists next to the image.
		try {
			
			//read configuration
			return ImagePixelUtils.getImagePixelConfigWithDir(imageFileName);
		} catch (Exception ex) {
			Message.printError("ImagePixelReader", ex, "Error while find ImagePixel configuration with directory.");
			return null;
		}
	}
	/**
	 * Returns null without logging when the XML file next to the image is missing; only exceptions
	 * are logged.
	 */
	protected static ImagePixelConfig findImagePixelConfig(String imageFileName) {
		
		//null parameter?
		if (imageFileName == null) {
			return null;
		}
		try {
			
			//xml file exists?
			String xmlFileName = ImagePixelUtils.getImageXmlFile(imageFileName);
			boolean xmlFileExists = FileSystem.exists(xmlFileName);
			if (xmlFileExists == false) {
				return null;
			}
			
			//read configuration
			return ImagePixelUtils.getImagePixelConfig(xmlFileName);
		} catch (Exception ex) {
			Message.printError("ImagePixelReader", ex, "Error while find ImagePixel configuration.");
			return null;
		}
	}
}
