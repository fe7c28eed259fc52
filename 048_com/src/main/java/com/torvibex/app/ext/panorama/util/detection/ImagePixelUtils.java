package com.torvibex.app.ext.panorama.util.detection;

import com.torvibex.app.ext.panorama.util.detection.model.ImagePixelConfig;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionArea;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionCoordinate;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionLine;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionObject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Utility methods for image pixel configurations and pixel detection objects.
 */
public final class ImagePixelUtils {
	/**
	 * The cache is keyed by the folder string exactly as given, so two spellings of one folder are
	 * cached separately. Only found configurations are stored.
	 */
	private static HashMap<String, ImagePixelConfig> configCache = new HashMap<String, ImagePixelConfig>();
	
	/**
	 * The list may hold the same file more than once.
	 */
	private static List<String> reloadPixelObjectList = new ArrayList<String>();
	
	public static final int PIXELS_EDIT = 12;
	
	public static final int PIXELS_COORDINATE_LENGTH = 8;
	
	/**
	 * Returns the path that is expected to be the XML file matching the supplied image file.
	 * 
	 * @param imageFile image file
	 * @return XML file path
	 */
	public static String getImageXmlFile(String imageFile){
		return FileSystem.replaceExtension(imageFile, "xml");
	}
	
	/**
	 * Returns the image pixel configuration for the supplied folder.
	 * 
	 * @param folder the folder to look up
	 * @return image pixel configuration or null if not found
	 */
	public static ImagePixelConfig getImagePixelConfigWithDir(String folder){
		ImagePixelConfig result = configCache.get(folder);
		if(result != null){
			return result;
		}
		result = ImagePixelManager.getImagePixelConfig(folder);
		// A missing configuration is not cached, so every later call for that folder asks the
		// manager again.
		if(result == null){
			return null;
		}
		configCache.put(folder, result);
		return result;
	}
	
	/**
	 * Returns the image pixel configuration for the folder of the supplied image file.
	 * 
	 * @param imageFile image file
	 * @return image pixel configuration or null if not found
	 */
	public static ImagePixelConfig getImagePixelConfig(String imageFile){
		String folder = FileSystem.getParentFile(imageFile);
		return getImagePixelConfigWithDir(folder);
	}
	
	/**
	 * After this, each folder's configuration is loaded again on its next lookup.
	 */
	protected static void clearImagePixelConfigs(){
		configCache.clear();
	}
	
	public static boolean reloadPixelObjects(String imageFile){
		return reloadPixelObjectList.contains(imageFile);
	}
	
	public static void addReloadPixelObjects(String imageFile){
		reloadPixelObjectList.add(imageFile);
	}
	
	public static void addListReloadPixelObjects(List<String> listImageFile){
		// A null list is ignored. Null entries inside a list are added as they are.
		if(listImageFile == null){
			return;
		}
		for(int i = 0; i < listImageFile.size(); i++){
			reloadPixelObjectList.add(listImageFile.get(i));
		}
	}
	
	public static void removeReloadPixelObjects(String imageFile){
		// This removes only the first occurrence, so a file added twice still reports a reload
		// after one removal.
		reloadPixelObjectList.remove(imageFile);
	}
	
	/**
	 * Returns the integer value of the value at the supplied path.
	 * 
	 * @param parent parent key
	 * @param path value path
	 * @param defaultValue default value when path does not yield a value
	 * @return integer value connected to the path or the default value
	 */
	public static int getIntValue(DataKey parent, String path, int defaultValue){
		DataKey[] childValues = null;
		// Only the first child matching the path is read.
		if((childValues=parent.getChildrenWithPath(path)).length==0){
			return defaultValue;
		}
		return Numbers.getInteger(childValues[0].getValue(), defaultValue);
	}
	
	/**
	 * Returns the string value of the value at the supplied path.
	 * 
	 * @param parent parent key
	 * @param path value path
	 * @param defaultValue default value when path does not yield a value
	 * @return string value of first connected path or default value
	 */
	public static String getStringValue(DataKey parent, String path, String defaultValue){
		DataKey[] childValues = null;
		if(path == null){
			return defaultValue;
		}
		if((childValues=parent.getChildrenWithPath(path)).length==0){
			return defaultValue;
		}
		return childValues[0].getValue();
	}
	
	/**
	 * Returns name to be used for tag information. This just
	 * accepts any name that is not blank.
	 * 
	 * @param str name to check
	 * @return null if name is invalid and can not be used as tag name.
	 */
	public static String getNameTag(String str){
		// Blank input is rejected, but accepted input is returned untrimmed.
		if(str == null || Strings.getLength(Strings.trim(str))<1){
			return null;
		}
		return str;
	}
	
	/**
	 * Returns the tag for the supplied key. Always returns a String instance.
	 * @param key tag name
	 * @param tags tag map
	 * @return tag value
	 */
	public static String getTags(String key, LinkedHashMap<String,Object> tags){
		// A null key, a missing key and a null value all give "", so callers cannot tell them
		// apart from an empty tag.
		if(key == null){
			return "";
		}
		Object result = tags.get(key);
		if(result == null){
			return "";
		}
		return result.toString();
	}
	
	/**
	 * Sets the tag for the supplied key.
	 * 
	 * @param key tag name to set
	 * @param tags tag map
	 * @param value tag value
	 */
	public static void setTags(String key, LinkedHashMap<String,Object> tags, String value){
		if(key == null){
			return;
		}
		// A null value is stored as "", so the key is always present afterwards and getTags
		// returns "" for it.
		if(value != null){
			tags.put(key, value);
		}else{
			tags.put(key, "");
		}
	}
	
	/**
	 * Returns a key for the supplied coordinate.
	 * @param name pixel object name
	 * @param col column in the image
	 * @param row row in the image
	 * @return key for the supplied coordinate
	 */
	public static String getPixelCoordinateKey(String name, int col, int row){
		// The key joins the name and the pixel position with underscores, e.g. ("sign", 12, 40)
		// gives "sign_12_40".
		return name+"_"+col+"_"+row;
	}
	
	/**
	 * Returns a key for the supplied pixel rectangle.
	 * 
	 * @param name pixel object name
	 * @param col1 left/first column
	 * @param row1 lower/first row
	 * @param col2 right/second column
	 * @param row2 upper/second row
	 * @return key for the rectangle.
	 */
	public static String getPixelRectangleKey(String name, int col1, int row1, int col2, int row2){
		return name+"_"+col1+"_"+row1+"_"+col2+"_"+row2;
	}
	
	/**
	 * Returns a rectangle identifying the pixels between the supplied coordinates.
	 * 
	 * @param col1 left/first column
	 * @param row1 lower/first row
	 * @param col2 right/second column
	 * @param row2 upper/second row
	 * @return rectangle identifying the coordinates
	 */
	public static Rectangle2D.Double getPixelRectangle(int col1, int row1, int col2, int row2){
		// This expects col1 <= col2 and row1 <= row2, otherwise the width or height is negative.
		// For example, (10, 20, 50, 80) gives x 10, y 20, width 40, height 60.
		return new Rectangle2D.Double(col1, row1, col2-col1, row2-row1);
	}
	
	public static Rectangle2D.Double getPixelRectangleDouble(double col1, double row1, double col2, double row2){
		return new Rectangle2D.Double(col1, row1, col2-col1, row2-row1);
	}
	
	/**
	 * Creates a simple area from the supplied rectangle.
	 * 
	 * @param rect rectangle to create
	 * @return internal area representation
	 */
	public static SPath createPixelArea(Rectangle2D.Double rect){
		double col1 = rect.getMinX();
		double row1 = rect.getMinY();
		double col2 = rect.getMaxX();
		double row2 = rect.getMaxY();
		SPath area = new SPath(CoordinateModel.CM_2D);
		// The corners run minX/minY, maxX/minY, maxX/maxY, minX/maxY.
		area.moveTo(new Coord2dDouble(col1, row1));
		area.lineTo(new Coord2dDouble(col2, row1));
		area.lineTo(new Coord2dDouble(col2, row2));
		area.lineTo(new Coord2dDouble(col1, row2));
		area.close();
		return area;
	}
	
	/**
	 * Creates a special path from the supplied bounds. The path will be closed.
	 * If a side of the bounds is shorter than 10, it is extended by 5 on both ends.
	 * 
	 * @param bounds rectangle bounds
	 * @return SPath representing the bounds
	 */
	public static SPath createSPathFromBounds(Rectangle2D bounds){
		// Each axis is widened on its own. A width of 4 from 100 to 104 becomes 95 to 109, giving
		// 14, while a height of 10 or more stays unchanged.
		boolean tooShortX = bounds.getWidth()<10;
		boolean tooShortY = bounds.getHeight()<10;
		double minX = bounds.getMinX();
		if(tooShortX){
			minX -= 5;
		}
		double minY = bounds.getMinY();
		if(tooShortY){
			minY -= 5;
		}
		double maxX = bounds.getMaxX();
		if(tooShortX){
			maxX += 5;
		}
		double maxY = bounds.getMaxY();
		if(tooShortY){
			maxY += 5;
		}
		SPath spath = new SPath(CoordinateModel.CM_2D);
		spath.moveTo(new Coord2dDouble(minX, minY));
		spath.lineTo(new Coord2dDouble(maxX, minY));
		spath.lineTo(new Coord2dDouble(maxX, maxY));
		spath.lineTo(new Coord2dDouble(minX, maxY));
		spath.close();
		return spath;
	}
	
	/**
	 * Projects the supplied pixels to the viewer.
	 * 
	 * @param viewProjection view projection 
	 * @param photoProjection photo projection
	 * @param line line to project
	 * @return viewer line
	 */
	private static SPath projectToViewerLine(ViewProjection viewProjection, PhotoProjection photoProjection, SPath line){
		SPath viewerLine = new SPath(CoordinateModel.CM_2D);
		for(int i=0; i<line.getCoordinateCount(); i++){
			Coordinate coord = line.getCoordinate(i);
			double col = coord.getX();
			double row = coord.getY();
			OPoint3D dir = OPoint3D.create();
			photoProjection.getDirectionWorld(0, col, row, dir);
			dir._add(photoProjection.getPosition());
			OPoint3D result = OPoint3D.create();
			// If one vertex does not project, the whole line becomes null instead of a partial
			// line. Viewer coordinates are truncated to whole pixels.
			if(!viewProjection.worldToPixel(dir, result)){
				return null;
			}
			int x = (int) result.getX();
			int y = (int) result.getY();
			if(viewerLine.isEmpty()){
				viewerLine.moveTo(new Coord2dDouble(x, y));
			}else{
				viewerLine.lineTo(new Coord2dDouble(x, y));
			}
		}
		return viewerLine;
	}
	
	/**
	 * Projects the supplied pixels to the viewer.
	 * 
	 * @param viewProjection view projection 
	 * @param photoProjection photo projection
	 * @param area area to project
	 * @return viewer area
	 */
	private static SPath projectToViewerArea(ViewProjection viewProjection, PhotoProjection photoProjection, SPath area){
		SPath viewerArea = new SPath(CoordinateModel.CM_2D);
		for(int i=0; i<area.getCoordinateCount(); i++){
			Coordinate coord = area.getCoordinate(i);
			double col = coord.getX();
			double row = coord.getY();
			OPoint3D dir = OPoint3D.create();
			photoProjection.getDirectionWorld(0, col, row, dir);
			dir._add(photoProjection.getPosition());
			OPoint3D result = OPoint3D.create();
			// The same all-or-nothing rule applies as for lines. The result is closed only when
			// every vertex projects.
			if(!viewProjection.worldToPixel(dir, result)){
				return null;
			}
			int x = (int) result.getX();
			int y = (int) result.getY();
			if(viewerArea.isEmpty()){
				viewerArea.moveTo(new Coord2dDouble(x, y));
			}else{
				viewerArea.lineTo(new Coord2dDouble(x, y));
			}
		}
		viewerArea.close();
		return viewerArea;
	}
	
	/**
	 * Returns the pixel objects to be rendered.
	 * 
	 * @param imageFile image file path
	 * @return pixel objects to render
	 */
	public static PixelDetectionObject[] getPixelObjectsToRender(String imageFile){
		try{
			if(imageFile == null){
				return null;
			}
			// At most one object is found, so the returned array has zero or one element. The
			// result is null for a null path, when nothing is found, or after a logged exception.
			PixelDetectionObject pdo = ImagePixelReader.findPixelDetectionObject(false, null, null, imageFile, null, false);
			if(pdo == null){
				return null;
			}
			List<PixelDetectionObject> list = new ArrayList<PixelDetectionObject>();
			list.add(pdo);
			return list.toArray(new PixelDetectionObject[]{});
		}catch(Exception e){
			Message.printError("ImagePixelUtils", e, "Error while get pixel detection objects to render.");
		}
		return null;
	}
	
	/**
	 * Goes through the supplied pixel objects and pre-calculates pixel coordinates for
	 * the viewer window.
	 * 
	 * @param viewProjection view projection 
	 * @param photoProjection photo projection
	 * @param viewerDimension dimension of the viewer component
	 * @param pdos pixel detection objects
	 */
	public static void makePixelObjectsReadyToRender(ViewProjection viewProjection, PhotoProjection photoProjection,
			Dimension viewerDimension, PixelDetectionObject[] pdos){
		if(pdos == null){
			return;
		}
		// One exception is logged and ends the whole pass. Objects handled before it keep their
		// new viewer geometry, and the rest keep whatever they had.
		try{
			// The threshold is half the viewer width in screen pixels, but it is compared below
			// with a span in image columns. For example, a viewer 1200 wide gives 600, so a
			// rectangle spanning more than 600 image columns uses the reordered corners.
			int maxRectWidth = (int) (viewerDimension.getWidth()/2);
			for(int i=0; i<pdos.length; i++){
				PixelDetectionObject pdo = pdos[i];
				PixelDetectionCoordinate[] pixelCoordinates = pdo.getPixelCoordinates();
				if(pixelCoordinates!=null && pixelCoordinates.length>0){
					for(int j=0; j<pixelCoordinates.length; j++){
						PixelDetectionCoordinate pc = pixelCoordinates[j];
						Coord2dDouble c = pc.getCoordinate();
						double col = c.getX();
						double row = c.getY();
						OPoint3D dir = OPoint3D.create();
						// The direction through the image pixel is offset by the photo position,
						// so worldToPixel gets a world point rather than a bare direction.
						photoProjection.getDirectionWorld(0, col, row, dir);
						dir._add(photoProjection.getPosition());
						OPoint3D result = OPoint3D.create();
						Point p = null;
						if(viewProjection.worldToPixel(dir, result)){
							int x = (int) result.getX();
							int y = (int) result.getY();
							p = new Point(x, y);
						}
						// A corner that does not project stores a null viewer point, replacing the
						// earlier value.
						pc.setViewerPoint(p);
					}
				}
				PixelDetectionRectangle[] rectangles = pdo.getPixelRectangles();
				if(rectangles != null && rectangles.length > 0){
					for(int j=0; j<rectangles.length; j++){
						PixelDetectionRectangle pixelRect = rectangles[j];
						Rectangle2D.Double rect = pixelRect.getRectangle();
						double col1 = rect.getMinX();
						double row1 = rect.getMinY();
						double col2 = rect.getMaxX();
						double row2 = rect.getMaxY();
						// This stays null unless all four corners project, and null is still
						// stored below, so a rectangle with any corner that does not project loses
						// its previous viewer polygon.
						SPart viewerRect = null;
						OPoint3D dir1 = OPoint3D.create();
						photoProjection.getDirectionWorld(0, col1, row1, dir1);
						dir1._add(photoProjection.getPosition());
						OPoint3D result1 = OPoint3D.create();
						if(viewProjection.worldToPixel(dir1, result1)){
							OPoint3D dir2 = OPoint3D.create();
							photoProjection.getDirectionWorld(0, col2, row1, dir2);
							dir2._add(photoProjection.getPosition());
							OPoint3D result2 = OPoint3D.create();
							if(viewProjection.worldToPixel(dir2, result2)){
								OPoint3D dir3 = OPoint3D.create();
								photoProjection.getDirectionWorld(0, col2, row2, dir3);
								dir3._add(photoProjection.getPosition());
								OPoint3D result3 = OPoint3D.create();
								if(viewProjection.worldToPixel(dir3, result3)){
									OPoint3D dir4 = OPoint3D.create();
									photoProjection.getDirectionWorld(0, col1, row2, dir4);
									dir4._add(photoProjection.getPosition());
									OPoint3D result4 = OPoint3D.create();
									if(viewProjection.worldToPixel(dir4, result4)){
										viewerRect = new SPart(CoordinateModel.CM_2D);
										viewerRect.moveTo(result1.getCoordinate());
										viewerRect.lineTo(result2.getCoordinate());
										viewerRect.lineTo(result3.getCoordinate());
										viewerRect.lineTo(result4.getCoordinate());
										viewerRect.close();
										// wide rectangles are drawn with swapped corner order
										if(col2 - col1 > maxRectWidth){
											viewerRect.clear();
											viewerRect.moveTo(result2.getCoordinate());
											viewerRect.lineTo(result1.getCoordinate());
											viewerRect.lineTo(result4.getCoordinate());
											viewerRect.lineTo(result3.getCoordinate());
											viewerRect.close();
										}
									}
								}
							}
						}
						pixelRect.setViewerPolygon(viewerRect);
					}
				}
				PixelDetectionLine[] pixelLines = pdo.getPixelLines();
				if(pixelLines != null && pixelLines.length > 0){
					for(int j=0; j<pixelLines.length; j++){
						PixelDetectionLine pixelLine = pixelLines[j];
						pixelLine.setViewerLine(projectToViewerLine(viewProjection, photoProjection, pixelLine.getLine()));
					}
				}
				PixelDetectionArea[] areas = pdo.getPixelAreas();
				if(areas != null && areas.length > 0){
					for(int j=0; j<areas.length; j++){
						PixelDetectionArea area = areas[j];
						area.setViewerArea(projectToViewerArea(viewProjection, photoProjection, area.getArea()));
					}
				}
			}
		}catch(Exception e){
			Message.printError("ImagePixelUtils", e, "Error while make pixel objects ready to render.");
		}
	}
	
}
