package com.torvibex.orbitx.mesh.citymodel;

import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.citymodel.CityPolygon;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * <p> The primitive CityTexture class assembles the building images of a polygon set into
 * texture page image files. This is a pure utility class.
 * </p>
 */
final class CityTexture {
	
	/**
	 * Utility class: The constructor is disabled.
	 */
	private CityTexture() {
	}//constructor
	
	/**
	 * Place a rectangle of pixels on a page at a given position. The rectangle must not intersect
	 * neither the page borders nor existing content, otherwise the method fails without making
	 * any change to the page pixels. The pixel array representing the current page content is
	 * composed as
	 * <pre>pixels = new byte[pageSize.width * pageSize.height];</pre>
	 * and can be accessed via
	 * <pre>byte pixel = pixels[y * pageSize.width + x];</pre>
	 * A zero byte in the pixels[] array indicates a free page area, other values indicate used
	 * areas. The allowOverwrite parameter is currently not evaluated.
	 * @param pageSize Dimension of the page.
	 * @param pixels Current page content.
	 * @param pageRect Rectangle position and size on the page.
	 * @return true if the operation succeeded.
	 */
	private static boolean placeRectangle(Dimension pageSize, byte[] pixels, Rectangle pageRect,
	boolean allowOverwrite) {
		// check page boundary
		if (pageRect.x < 0)                           return false;
		if (pageRect.y < 0)                           return false;
		// Zero or negative sizes are rejected, so an empty rectangle never counts as placed.
		if (pageRect.width <= 0)                      return false;
		if (pageRect.height <= 0)                     return false;
		// Right and bottom edges are exclusive: x + width may equal the page width.
		if (pageRect.x + pageRect.width > pageSize.width) return false;
		if (pageRect.y + pageRect.height > pageSize.height) return false;
		
		// check for existing content
		for (int y=0; y<pageRect.height; y++) {
			for (int x=0; x<pageRect.width; x++) {
				// Every pixel is checked before any is written, so a failed placement leaves the
				// page unchanged.
				if (pixels[(pageRect.y + y) * pageSize.width + (pageRect.x + x)] != 0) {
					return false;
				}//if
			}//for x
		}//for y
		
		// write content into page - the last 4 pixel rows and columns are marked as border
		for (int y=0; y<pageRect.height; y++) {
			for (int x=0; x<pageRect.width; x++) {
				int i = (pageRect.y + y) * pageSize.width + (pageRect.x + x);
				// Both 64 and 255 are nonzero, so later checks treat the whole rectangle as used.
				// For a 10x10 rectangle, columns 6 to 9 and rows 6 to 9 get 255.
				int grey = 64;
				if (pageRect.width - x <= 4)  grey = 255;
				if (pageRect.height - y <= 4) grey = 255;
				pixels[i] = (byte) grey;
			}//for x
		}//for y

		// return success
		return true;
	}//method	
	
	/**
	 * Find a placement for an image on the page.
	 * 
	 * @return Rectangle of the placed image. Returns null if placement failed.
	 */
	private static Rectangle findPlacement(Dimension pageSize, byte[] pixels,
	String imageId, Dimension imageSize, int borderSize) {
		
		// expand image size by one pixel to get real placement requirement
		Rectangle pagePos = new Rectangle(0,0,imageSize.width + 1,imageSize.height + 1);
		// With the padding, an image 2048 wide cannot fit a 2048-wide page. Too large an image
		// throws here, while a full page only returns null.
		if (pagePos.width > pageSize.width) {
			throw new RuntimeException("CityTexture : Exceeded page width ("+pageSize.width+") "+
			"for image "+imageId+": "+pagePos.width+"x"+pagePos.height);
		}//if
		if (pagePos.height > pageSize.height) {
			throw new RuntimeException("CityTexture : Exceeded page height ("+pageSize.height+") "+
			"for image "+imageId+": "+pagePos.width+"x"+pagePos.height);
		}//if
		
		// try page positions for the padded rectangle - find one that fits
		int xLimit = pageSize.width - pagePos.width;
		int yLimit = pageSize.height - pagePos.height;
		// positions are tried in steps of 8 pixels
		int fragmentSize = 8;
		// Positions are scanned row by row in steps of 8 from the top left, so every placement
		// starts at a multiple of 8 and the first free spot wins.
		for (int y=0; y<=yLimit; y+=fragmentSize) {
			for (int x=0; x<=xLimit; x+=fragmentSize) {
				pagePos.x = x;
				pagePos.y = y;
				// The returned rectangle keeps the padding: its size is the image size plus one in
				// each direction.
				if (placeRectangle(pageSize,pixels,pagePos,true)) {
					return pagePos;
				}//if
			}//for x
		}//for y
		// Null means no free spot on this page; the caller goes on with the next image and tries
		// again on a later page.
		return null;
	}//method
	
	/**
	 * Sort the map of image file names and image sizes by image area size, largest image first.
	 * 
	 * @param sortedImageFileNames Cleared and filled with the ordered image file names.
	 */
	private static void sortByAreaDescending(TreeMap<String,Dimension> imageSizeMap,
	ArrayList<String> sortedImageFileNames) {
		TreeMap<Integer,ArrayList<String>> sizeSortedImageFiles = new TreeMap<>();
		for (String imageFileName : imageSizeMap.keySet()) {
			Dimension imageSize;
			// Entries with a null size are never sorted and so never placed; once only such
			// entries remain, packTexturePages throws.
			if ((imageSize = imageSizeMap.get(imageFileName)) != null) {
				// The area is negated so the ascending TreeMap order yields the largest first,
				// e.g. 100x50 as -5000 before 20x20 as -400. Equal areas keep name order.
				Integer areaSize = new Integer(-imageSize.width * imageSize.height);
				ArrayList<String> areaSortedImageList;
				if ((areaSortedImageList = sizeSortedImageFiles.get(areaSize)) == null) {
					sizeSortedImageFiles.put(areaSize,(areaSortedImageList = new ArrayList<>()));
				}//if
				areaSortedImageList.add(imageFileName);
			}//if
		}//for
		// The caller reuses this list for every page, so it is cleared before filling.
		sortedImageFileNames.clear();
		for (Iterator<Integer> i=sizeSortedImageFiles.keySet().iterator(); i.hasNext();) {
			ArrayList<String> imageList = sizeSortedImageFiles.get(i.next());
			for (String imageName : imageList) {
				sortedImageFileNames.add(imageName);
			}//for
		}//for
	}//method

	/**
	 * Pack all texture images from the given set into a minimum number of texture pages. The method
	 * sorts all images by size and places the largest images on the pages first.
	 * @param pageSize Texture page size.
	 * @param imageSizeMap Map on texture image file name and image size.
	 * @param polygonTextureMap Map from polygon ids to polygons.
	 * @return Pages map of list on CityPolygon objects, TreeMap key is the page number. The
	 *        polygons will be updated with their texture page extent if they were placed on a page.
	 * @throws Exception Failed to place images on a page.
	 */
	static TreeMap<Integer,ArrayList<CityPolygon>> packTexturePages(Dimension pageSize,
	TreeMap<String,Dimension> imageSizeMap, TreeMap<String,CityPolygon> polygonTextureMap)
	throws Exception {
		// One occupancy byte per page pixel, reused for every page and zeroed after each one.
		byte[] pageTexturePixels = new byte[pageSize.width * pageSize.height];
		int    pageIndex = 0;
		TreeMap<Integer,ArrayList<CityPolygon>> pageGeometryCollection = new TreeMap<>();

		// start placing images - find the largest images first
		Message.print("CityTexture","Placing all "+imageSizeMap.size()+
		" images and all "+polygonTextureMap.size()+" polygons on pages");
		ArrayList<String> sortedImageFiles = new ArrayList<>();
		// Each pass fills one page; placed images leave the map, so the loop ends once every image
		// is placed.
		while (imageSizeMap.size() > 0) {
			Message.print("CityTexture","Placing "+imageSizeMap.size()+
			" images on page "+pageIndex);
			int placedImageCount = 0;
			int placedPolygonCount = 0;

			// sort images by size
			sortByAreaDescending(imageSizeMap,sortedImageFiles);
			
			// try to put all images on this page
			ArrayList<CityPolygon> pagePolygonList = new ArrayList<>();
			// The page entry is added before placement, so a page whose images match no polygon
			// still appears, with an empty list.
			pageGeometryCollection.put(new Integer(pageIndex),pagePolygonList);
			// Iterating the sorted copy lets images be removed from imageSizeMap inside the loop.
			// Largest first lets smaller images fill the gaps left by bigger ones.
			for (String imageFileName : sortedImageFiles) {
				Rectangle texturePageArea;
				if ((texturePageArea = findPlacement(pageSize,pageTexturePixels,
				imageFileName,imageSizeMap.get(imageFileName),1)) != null) {
					// image successfully placed - delete from list of images to be placed
					imageSizeMap.remove(imageFileName);
					placedImageCount++;

					// resolve polygons that depend on the placed image	and update them
					ArrayList<String> deletionList = new ArrayList<>();
					// Matches are collected and removed after the loop, since removing while
					// iterating keySet would throw ConcurrentModificationException.
					for (String polygonId : polygonTextureMap.keySet()) {
						CityPolygon polygon;
						// Every polygon here needs a non-null textureImageId, or equals throws
						// NullPointerException. All polygons sharing an image get the same page
						// rectangle.
						if ((polygon = polygonTextureMap.get(polygonId)).textureImageId.equals(imageFileName)) {
							polygon.texturePageExtent = texturePageArea;
							pagePolygonList.add(polygon);
							placedPolygonCount++;
							deletionList.add(polygonId);
						}//if
					}//for polygons to update
					for (String polygonId : deletionList) {
						polygonTextureMap.remove(polygonId);
					}//for delete polygon entries for this image - they are all in the texture page
				}//if
			}//for - try to find placement for all images
			Message.print("CityTexture","Placed "+placedImageCount+
			" images on page "+pageIndex);
			Message.print("CityTexture","Placed "+placedPolygonCount+
			" polygons on page "+pageIndex);
			// Without this check, images that fit no blank page would make the while loop repeat
			// forever.
			if (placedImageCount == 0) {
				// no image placed on page? - happens for very large images or images that don't match page area anymore
				throw new RuntimeException("CityTexture : Failed to place images on page "+pageIndex);
			}//if
			pageIndex++;
			for (int i=0; i<pageTexturePixels.length; i++) {
				pageTexturePixels[i] = 0;
			}//for erase pixels
		}//while
		// Polygons whose image id matched no placed image stay in polygonTextureMap and are
		// counted here as not placed.
		Message.print("CityTexture","Created "+pageGeometryCollection.size()+" pages, "+
		polygonTextureMap.size()+" polygons not placed");
		return pageGeometryCollection;
	}//method

	/**
	 * Save the texture page image and the geometry that is mapped onto this texture page.
	 * 
	 * @param page Number of the page.
	 * @param pagePolygonList Polygons to be painted into the page image.
	 * @param imageDir Directory in which the texture page images will be written to.
	 * @param pageName Name of the texture page image. The image is stored in JPEG format,
	 * 		  the suffix is jpg.
	 * @param lowerLeftUV Flag to indicate the source UV coordinate origin is at lower left.
	 * @param imageFileNames Texture page image file names - all images are written to the
	 * 		  same target directory, so just the file name is stored.
	 * @param pageTexturedGeometryList Texture polygon mosaic paths for the page.
	 * @param jpegQuality JPEG image quality in percent.
	 * @param buildingReader If not null, polygon images are read through this interface.
	 * @throws Exception Failed to write the texture page image.
	 */
	static void writeTexturePage(int page, ArrayList<CityPolygon> pagePolygonList,
	String imageDir, String pageName, boolean lowerLeftUV, ArrayList<String> imageFileNames,
	ArrayList<ArrayList<SPath>> pageTexturedGeometryList,
	double jpegQuality, BuildingReader buildingReader) throws Exception {

		// calculate the size of the texture page image
		// - the image size is the bounding rectangle of texture pixels, rounded up to 8 pixels
		int pageWidth = 0, pageHeight = 0;
		// The extents include the one-pixel padding, so the box already covers one extra pixel to
		// the right of and below the last image.
		for (CityPolygon polygon : pagePolygonList) {
			int texturePageRight = polygon.texturePageExtent.x + polygon.texturePageExtent.width;
			int texturePageBottom = polygon.texturePageExtent.y + polygon.texturePageExtent.height;
			if (texturePageRight > pageWidth)   pageWidth = texturePageRight;
			if (texturePageBottom > pageHeight) pageHeight = texturePageBottom;
		}//for bounding rectangle
		int pageSizeRemainder;
		// Rounds up to a multiple of 8, e.g. 1013 becomes 1016 and 1016 stays 1016.
		if ((pageSizeRemainder = pageWidth % 8) > 0) {
			pageWidth += 8 - pageSizeRemainder;
		}//if
		if ((pageSizeRemainder = pageHeight % 8) > 0) {
			pageHeight += 8 - pageSizeRemainder;
		}//if
		
		// create JPEG image file
		Message.print("CityTexture","Saving texture page "+page+
		" with "+pagePolygonList.size()+" polygons");
		// An empty polygon list leaves the size at 0x0, and this constructor then throws
		// IllegalArgumentException. The new image starts all black.
		BufferedImage textureImage = new BufferedImage(pageWidth,pageHeight,BufferedImage.TYPE_3BYTE_BGR);
		TreeSet<String> copiedImageFiles = new TreeSet<>();
		for (CityPolygon polygon : pagePolygonList) {
			try {
				if (polygon.textureImageId == null) continue;
				// Polygons sharing an image share one page extent, so each image is drawn only
				// once.
				if (copiedImageFiles.contains(polygon.textureImageId)) continue;
				copiedImageFiles.add(polygon.textureImageId);
				
				BufferedImage scaledTexture;
				BufferedImage originalTexture;
				if (buildingReader != null) {
					originalTexture = buildingReader.readBuildingImage(polygon);
				}//if
				else {
					originalTexture = ImageReadManager.readBufferedImage(polygon.textureFileName);
				}//else
				// Without an image, its area stays black in the page.
				if (originalTexture == null) continue;
				// create destination image of the correct size
				int scaledTextureWidth  = polygon.textureImageSize.width;
				int scaledTextureHeight = polygon.textureImageSize.height;
				// The image is scaled to the polygon's recorded texture size, with at least one
				// pixel per side; it is resized only when its own size differs.
				if (scaledTextureWidth <= 0)  scaledTextureWidth = 1;
				if (scaledTextureHeight <= 0) scaledTextureHeight = 1;
				if ((originalTexture.getWidth() != scaledTextureWidth) ||
				(originalTexture.getHeight() != scaledTextureHeight)) {
					scaledTexture = ImageUtil.resize(originalTexture,originalTexture.getType(),
					scaledTextureWidth,scaledTextureHeight,false);
				}//if
				else {
					scaledTexture = originalTexture;
				}//else
				int[] scaledPixels;
				// getRGB gives packed ARGB ints; setRGB into the BGR page drops alpha.
				scaledPixels = new int[scaledTexture.getWidth() * scaledTexture.getHeight()];
				scaledTexture.getRGB(0,0,scaledTexture.getWidth(),
				scaledTexture.getHeight(),scaledPixels,0,scaledTexture.getWidth());
				// Drawing starts at the extent's origin. If the image runs past the page image,
				// setRGB throws and the catch below reports it.
				textureImage.setRGB(polygon.texturePageExtent.x,polygon.texturePageExtent.y,
				scaledTexture.getWidth(),scaledTexture.getHeight(),scaledPixels,0,scaledTexture.getWidth());
			}//try
			catch (Exception error) {
				// One failed image is reported and skipped, so the other images and the page file
				// are still written.
				Message.printError("CityTexture",error,"Error while placing polygon image '" +
				polygon.textureImageId + "'");
			}//catch
		}//for copy image to page image
		
		// save texture image - conversion to JPEG format is by file name extension
		String imageFileName;
		imageFileName = imageDir + "/" + pageName + "_" + page + ".jpg";
		Properties writerProperties = new Properties();
		// Quality is truncated to a whole number, so 85.9 is written as 85.
		writerProperties.setProperty("quality",""+((int) jpegQuality));
		if (!FileSystem.exists(imageDir)) {
			File imageDirFile = new File(imageDir);
			imageDirFile.mkdirs();
		}//if
		ImageWriteManager.write(imageFileName,textureImage,writerProperties,null);
		
		// save UV mosaic path list
		ArrayList<SPath> polygonPathList = new ArrayList<>();
		for (CityPolygon polygon : pagePolygonList) {
			// UVs use the rounded size of the written image, not the packing page size.
			SPath uvPath = polygon.getMosaicPath(pageWidth,pageHeight,lowerLeftUV);
			polygonPathList.add(uvPath);
		}//for UVs
		// Only the file name is stored. Both lists gain one entry per page, so the same index
		// finds a page's image and its UV paths.
		imageFileNames.add(pageName + "_" + page + ".jpg");
		pageTexturedGeometryList.add(polygonPathList);
	}//method
}//class
