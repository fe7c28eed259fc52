package com.torvibex.app.ext.feature_detection.horizontal_slice_from_dem;

import com.torvibex.app.ext.feature_detection.dem.DEM;
import com.torvibex.app.ext.feature_detection.dem.ReadDEMs;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;

/**
 * Generates an attribute indicating whether points in a cloud
 * belong to a certain horizontal slice of a point cloud. In simple terms, it
 * takes the ground heights from a Digital Elevation Model (DEM), adds to the
 * heights of all of the pixels whose center lies within an area of interest a
 * predefined height from ground (a parameter to the module), and then flags all
 * of the point cloud points that also lie within the area of interest and whose
 * heights lie in between that height and such height plus a certain slice
 * thickness to be input by the user. Note that the input point cloud and DEM
 * does not need to be in the same SCRS.
 * 
 * <b>NOTE:</b>
 * 
 * <li>The second version of getHorizontalSliceFromDEM processes the selection
 * attribute per DEM file, creating temporary files that are deleted after the
 * creation of the definitive merged selection file.
 * <li>Adjacent OMI files should be merged, or not be used at all to generate
 * pixels straddling them
 * <li>This is not good enough for point clouds that fall in between consecutive
 * OMI files
 */
public class HorizontalSliceFromDEM {

	
	
	/*********************************************************
	 ************************* TOOL **************************
	 *********************************************************/
	public static String MODULE = "HorizontalSliceFromDEM";

	
	
	/**
	 * Everything below works in a local CRS built around the centre of the cloud's point bounds,
	 * so the area, pixels and DEM heights share one planar frame whatever CRS the cloud and DEM
	 * use.
	 */
	public static void getHorizontalSliceFromDEMSAVE(String pcSource,
			String destination, String demPath, SpatialArea areaOfInterest,
			String areaOfInterestCRS, double heightFromGround, double sliceThickness, double pixelSize, ProgressMonitor progressMonitor) throws Exception {
		Message.print(MODULE, "Getting horizontal slice from DEM.");
		PointCloudReaderMR pcReader = (PointCloudReaderMR) StandardReaders.getReader(pcSource);
		String pcCRS = DataSetCRS.getResourceCRS(pcSource);
		String localCRS = LocalGeoGraphicPlane.getLocalCRS(pcCRS,
				pcReader.getPointBounds().getCenter3D());
		SpatialArea areaOfInterestLocal = null;
		if (areaOfInterest != null) {
			areaOfInterestLocal = (SpatialArea) areaOfInterest.transformCRS(
					areaOfInterestCRS, localCRS);
		}
		// With an area of interest, the pixel grid covers that area's bounds and keeps only
		// overlapping pixels; without one, it covers the whole cloud bounds.
		Message.print(MODULE, "Creating pixels...");
		Pixel[] pixels = Pixel.createPixels(areaOfInterestLocal, pcReader
				.getPointBounds().transformToCRS(pcCRS, localCRS), pixelSize);
		Message.print(MODULE, "Getting DEM height per pixel...");
		loadDEMHeights(pixels, demPath, localCRS);
		// loadDEMHeights only guarantees that only the pixels from the
		// extract have a DEM height assigned when a directory is input, but not when a single DEM
		// is used
		SliceClassifier sliceClassifier = new SliceClassifier(pixels,
				areaOfInterestLocal, heightFromGround, sliceThickness, localCRS, pcCRS);
		// Writes one selection attribute for the whole cloud; points outside every pixel, or in
		// pixels without a DEM height, keep the default false.
		OPCFile.createSelectionFile(pcSource, destination, 
				sliceClassifier.getAttribute(), sliceClassifier, progressMonitor);
	}

	
	/**
	 * Generates an attribute indicating whether points in a cloud
	 * belong to a certain horizontal slice of a point cloud. In simple terms, it
	 * takes the ground heights from a Digital Elevation Model (DEM), adds to the
	 * heights of all of the pixels a predefined height from ground (a parameter
	 * to the module), and then flags all of the point cloud points whose
	 * heights lie in between that height and such height plus a certain slice
	 * thickness to be input by the user. Note that the input point cloud and DEM
	 * does not need to be in the same SCRS.
	 * <br/><br/>
	 * When a directory of DEM files is received, a selection file is created per
	 * OMI file in a temporary folder; these are merged into the destination file
	 * and the temporary folder is then deleted.<br/>
	 * <br/>
	 * <b>POSSIBLE PROBLEMS WITH THIS METHOD:</b>
	 * Adjacent OMI files should be merged, or not be used at all to generate
	 * pixels straddling them<br/>
	 * This is not good enough for point clouds that fall in between consecutive
	 * OMI files<br/><br/>
	 * Note: the area of interest is not used.
	 * 
	 * @param sourceFile
	 * @param destinationFile
	 * @param demSource If "demSource" points to a DEM file, then that DEM file is 
	 * loaded and used; if "demSource" points to a disc folder, 
	 * then the files that correspond to OMI descriptor files are used
	 * @param areaOfInterest
	 * @param areaOfInterestCRS
	 * @param heightFromGround 
	 * @param sliceThickness
	 * @param pixelSize
	 * @param progressMonitor
	 * @throws Exception
	 */
	public static void getHorizontalSliceFromDEM(String sourceFile, String destinationFile, String demSource,
			SpatialArea areaOfInterest, String areaOfInterestCRS,
			double heightFromGround, double sliceThickness, double pixelSize, ProgressMonitor progressMonitor) throws Exception {
		Message.print(MODULE, "Getting horizontal slice from DEM.");
		PointCloudReaderMR pcReader = (PointCloudReaderMR) StandardReaders.getReader(sourceFile);
		String pcCRS = DataSetCRS.getResourceCRS(sourceFile);
		String localCRS = LocalGeoGraphicPlane.getLocalCRS(pcCRS,
				pcReader.getPointBounds().getCenter3D());
		// The areaOfInterest and areaOfInterestCRS parameters are accepted but never read in this
		// method.
		Message.print(MODULE, "NOTE: Area of interest is not used!");
		// If demSource does not exist, neither branch runs and no destination file is written.
		File demFile = new File(demSource);
		if (demFile.exists() && demFile.isDirectory()) { 
			ArrayList<String> temporaryFiles = new ArrayList<String>();
			// Per-DEM selection files go in a folder next to the destination and are removed after
			// merging.
			String temporaryFolder = new File(destinationFile).getParent()+"\\temporary\\";
			new File(temporaryFolder).mkdirs();	
			// demSource points to a directory; get the files in the demSource directory and 
			// use those which are file descriptors of OMI files 
			for (String file: demFile.list()) {
				// Only .omi descriptor files count; with none, nothing is merged and the
				// destination is never created.
				if (ReadDEMs.fileExtensionEquals(file, ".omi")) {
					DEM dem = DEM.getDEM(MODULE, demSource+"\\"+file);
					SpatialBounds bounds = dem.getDEMSpatialBounds(localCRS);
					// The DEM's local bounds become a closed rectangle, so each pass only builds
					// pixels over that DEM.
					SpatialArea area = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(Utils.getCoordsBounds(bounds), true)));
					Pixel[] pixels = Pixel.createPixels(area, bounds, pixelSize);
					// Loads the DEM height only in the OMI bounds extract
					Pixel[] dem_pixels = pixels;
					for (Pixel pixel: pixels) {
						if (!pixel.hasDEMHeight()) {
							// Pixels whose centre falls outside this DEM's bounds are left for the
							// directory-wide lookup below.
							if (bounds.contains2D(pixel.getCenter2D())) {
								Double height = null;
								try {
									height = dem.getDEMHeight(pixel.getCenter2D(), localCRS);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (height != null) {
									pixel.setDEMHeight(height);
								}
							}
						}
					}
					// Fills still-empty pixels from any .omi in the directory, which covers pixels
					// near the edge of this DEM.
					loadDEMHeights(dem_pixels, demSource, localCRS);
					// Each temporary file is named after its .omi file with an .ops extension,
					// e.g. "a.omi" becomes "a.ops".
					String temporaryFile = temporaryFolder+file.substring(0, file.lastIndexOf("."))+".ops";
					SliceClassifier sliceClassifier = new SliceClassifier(dem_pixels, area,
							heightFromGround, sliceThickness, localCRS, pcCRS);
					OPCFile.createSelectionFile(sourceFile, temporaryFile, 
							sliceClassifier.getAttribute(), sliceClassifier, progressMonitor);
					temporaryFiles.add(temporaryFile);
				}
			}
			if (!temporaryFiles.isEmpty()) {
				// The merge runs only when at least one per-DEM file was written.
				OPCFile.mergeSelectionFiles(sourceFile, temporaryFiles, destinationFile, progressMonitor);
			}
			// Runs even when nothing was merged, so the temporary folder never outlives the call.
			Utils.delete(temporaryFolder);
		} else if (demFile.exists()) {
			// demSource points to a DEM file
			DEM dem = DEM.getDEM(MODULE, demSource);
			SpatialBounds bounds = dem.getDEMSpatialBounds(localCRS);
			SpatialArea demArea = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(Utils.getCoordsBounds(bounds), true)));
			Pixel[] pixels = Pixel.createPixels(demArea, bounds, pixelSize);
			Pixel[] dem_pixels = pixels;
			// Loads the DEM height only in the DEM bounds extract
			for (Pixel pixel: pixels) {
				if (!pixel.hasDEMHeight()) {
					if (bounds.contains2D(pixel.getCenter2D())) {
						Double height = null;
						try {
							height = dem.getDEMHeight(pixel.getCenter2D(), localCRS);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (height != null) {
							pixel.setDEMHeight(height);
						}
					}
				}
			}
			loadDEMHeights(dem_pixels, demSource, localCRS);
			SliceClassifier sliceClassifier = new SliceClassifier(dem_pixels, demArea,
					heightFromGround, sliceThickness, localCRS, pcCRS);
			OPCFile.createSelectionFile(sourceFile, destinationFile, 
					sliceClassifier.getAttribute(), sliceClassifier, progressMonitor);
		}
	}
	
	


	
	/*********************************************************
	 ********************* AUXILIARY *************************
	 *********************************************************/
	
	
	private static void loadDEMHeights(Pixel[] pixels, String demPath, String localCRS) {
		File demPathFile = new File(demPath);
		if (!demPathFile.exists()) {
			Message.print(MODULE, "DEM path received does not point to an existant file.");
			return;
		}
		// A single DEM file is queried for every pixel, and any height already set is overwritten.
		if (!demPathFile.isDirectory()) {
			Message.print(MODULE, "Getting ground height from DEM file received.");
			DEM dem = DEM.getDEM(MODULE, demPath);
			for (Pixel pixel: pixels) {
				Double height = null;
				try {
					height = dem.getDEMHeight(pixel.getCenter2D(), localCRS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (height != null) {
					pixel.setDEMHeight(height);
				}
			}
		} else {
			// source is a directory
			Message.print(MODULE, "Getting ground height from directory of DEM files received.");
			// In a directory, the first .omi file (in File.list order) whose bounds contain a
			// pixel centre gives its height; later files never overwrite it.
			for (String file: demPathFile.list()) {
				if (ReadDEMs.fileExtensionEquals(file, ".omi")) {
					DEM dem = DEM.getDEM(MODULE, demPath+"\\"+file);
					SpatialBounds bounds = dem.getDEMSpatialBounds(localCRS);
					for (Pixel pixel: pixels) {
						if (!pixel.hasDEMHeight()) {
							if (bounds.contains2D(pixel.getCenter2D())) {
								Double height = null;
								try {
									height = dem.getDEMHeight(pixel.getCenter2D(), localCRS);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (height != null) {
									pixel.setDEMHeight(height);
								}
							}
						}
					}
				}
			}
		}
	}

	
	
	/*********************************************************
	 ********************** MAIN *****************************
	 *********************************************************/
	
	/**
	 * <b>Main method</b>
	 * <p>
	 * Possible arguments are:
	 * <ul>
	 * <li>source</li>
	 * <li>target</li>
	 * <li>dem</li>
	 * <li>area</li>
	 * <li>heightfromground</li>
	 * <li>sliceThickness</li>
	 * <li>pixelsize</li>
	 * </ul>
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			Arguments arguments = new Arguments(args);
			long t0 = System.currentTimeMillis();
			Start.init(arguments);
			String sourceFile = arguments.getValue("source");
			String destinationFile = arguments.getValue("target");
			String demSource = arguments.getValue("dem");
			double heightFromGround = Double.parseDouble(arguments.getValue("heightfromground"));
			double sliceThickness = Double.parseDouble(arguments.getValue("sliceThickness"));
			double pixelSize = Double.parseDouble(arguments.getValue("pixelsize"));
			SpatialArea area = null;
			String areaCRS = null;
			// A missing or unreadable area argument is swallowed and leaves area and areaCRS null.
			try {
				area = FileUtils.getAreas(MODULE,
						arguments.getValue("area")).get(0);
				areaCRS = DataSetCRS
						.getResourceCRS(arguments.getValue("area"));
			} catch (Exception e) {
			}
			System.out.println(" > source file name = " + sourceFile);
			System.out.println(" > target file name = " + destinationFile);
			System.out.println(" > dem path = " + demSource);
			System.out.println(" > height from ground = " + heightFromGround);
			System.out.println(" > slice thickness = " + sliceThickness);
			System.out.println(" > pixel size = " + pixelSize);
			// No progress monitor is passed from the command line.
			getHorizontalSliceFromDEM(sourceFile, destinationFile, demSource, area, areaCRS, heightFromGround, sliceThickness, pixelSize, null);
			System.out.println(" > source file name = " + sourceFile);
			System.out.println(" > target file name = " + destinationFile);
			System.out.println(" > dem path = " + demSource);
			System.out.println(" > height from ground = " + heightFromGround);
			System.out.println(" > slice thickness = " + sliceThickness);
			System.out.println(" > pixel size = " + pixelSize);
			System.out.println(" ******* EXECUTION TIME = "
					+ (double) (System.currentTimeMillis() - t0) / 1000);
			// Reached only on success; an exception prints its stack trace and skips Start.exit.
			Start.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
