package com.torvibex.app.ext.panorama.util.ortho;

import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.modifier.ValueRange;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.image.ViewportImage;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudRenderer;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.orbit.PointCloudDataSet;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Files;
import com.torvibex.tool.gradient.ColorPosition;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Properties;

/**
 * Utility class to create an ortho image form from point cloud.
 * 
 */
public final class OrthoFromPointCloud {
	
	/** Attribute used to get the height. */
	private static final AttributeDefinition FIRST_Z_ATTRIBUTE = new AttributeDefinition("{FirstZ}", null, 7, null);
	
	/** Private constructor. */
	private OrthoFromPointCloud() {
	}
	
	/** 
	 * Read the range of the reflection from the pointcloud
	 * by reading all points. 
	 * 
	 * @param pointCloud Point cloud dataset.
	 * @return the lower and upper limit of the reflection, or null on failure.
	 * 
	 */
	private static int[] readIntensityRange(I_DataSet pointCloud) {
		try {
			
			// Get filename.
			String fileName = pointCloud.getDataSetName();
			
			// Get point cloud reader.
			PointCloudReader reader = StandardReaders.getReader(fileName);
			if (reader == null) {
				Message.printWarning("OrthoFromPointCloud", "Could not open a point cloud reader to file '" + fileName + "'");
				return null;
			}

			// Ensure the point cloud has multi resolution.
			boolean hasMR = reader.supportsMultiResolution() && reader.hasMultiResolution();
			// The reader is closed on this path because the caller only gets null back.
			if (!hasMR) {
				reader.close();
				Message.printWarning("OrthoFromPointCloud", "Point cloud file '" + fileName + "' has no multi-resolution");
				return null;
			}
						
			// Read all tiles.
			IntensityRangeChecker checker = new IntensityRangeChecker();
			TileIndex[] indexes = reader.getAllTileIndexes(false);
			ReadRequest request = ReadRequest.create(
					false,
					true,
					false,
					0);
			for (TileIndex index : indexes) {
				reader.readTilePoints(index, request, checker);
			}
			reader.close();
			
			// Return intensity range.
			return checker.range;
			
		} catch (Exception e) {
			Message.printError("OrthoFromPointCloud", e, "Error while getting reflection range");
			return null;
		}
	}
	
	/**
	 * Widens the range to whole multiples of 16 so the colour ramp starts on round values. The
	 * lower limit lands 16 to 31 below the minimum, clamped at 0. The upper limit is the smallest
	 * power of two that is at least 16 and not below the maximum. Example: 37..200 gives 16..256,
	 * and 5..10 gives 0..16. The input must hold two entries.
	 */
	private static int[] alignIntensityRange(int[] range) {
		
		// Lower limit : shift -16 and then shift abound 16.
		int v1;
		{
			v1 = range[0] - 16;
			if (v1 < 0) {
				v1 = 0;
			} else {
				// Integer division rounds down before the shift, so 21 becomes 16 and 47 becomes
				// 16 as well.
				v1 = (v1 / 16) << 4;
			}
		}
		
		// Upper limit : put a bound bigger than 16 which is a power of 2.
		int v2;
		{
			v2 = 16;
			while (v2 < range[1]) {
				v2 <<= 1;
			}
		}
		
		// Return.
		return new int[] { v1, v2 };
	}
	
	/**
	 * w is a colour stop position, normally 0..1. The result is rounded to the nearest integer.
	 * Equal bounds return the lower bound for any w.
	 */
	private static int interpolateIntRange(int[] range, double w) {
		if (range[1] == range[0]) {
			return range[0];
		}
		return (int) Math.round(range[0] + w * (range[1] - range[0]));
	}
	
	private static double interpolateDoubleRange(double[] range, double w) {
		if (range[1] == range[0]) {
			return range[0];
		}
		return range[0] + w * (range[1] - range[0]);
	}
	
	private static void addColorValueRanges(
			PointCloudLayer.RenderParameters params,
			AttributeDefinition attribute,
			int[] attributeIntRange,
			double[] attributeDoubleRange,
			ParameterDescription colorParameter,
			Modifier colorModifier) {
		
		// Get color positions.
		ColorPosition[] colorPositions = params.getColorPositions();
		// Without a configured gradient, it falls back to two stops, from the fixed colour at 0 to
		// the second colour at 1.
		if (colorPositions == null) {
			colorPositions = new ColorPosition[] {
					new ColorPosition(new Color(params.getFixedColor()), 0.0),
					new ColorPosition(new Color(params.getColor2()), 1.0) };
		}
		// n is the number of colour intervals. A single stop gives 0 and an empty array gives -1;
		// in both cases no value range is added.
		int n = colorPositions.length - 1;
		
		// Add color/value ranges.
		// - loop on color positions.
		if (n == 1) {
			Number min = null;
			if (attributeIntRange != null) {
				min = new Integer(attributeIntRange[0]);
			} else if (attributeDoubleRange != null) {
				min = attributeDoubleRange[0];
			}
			Number max = null;
			if (attributeIntRange != null) {
				max = new Integer(attributeIntRange[1]);
			} else if (attributeDoubleRange != null) {
				max = attributeDoubleRange[1];
			}
			ValueRange range = new ValueRange(
					0,
					attribute,
					min, // Min value.
					max, // Max value.
					colorParameter, 
					colorPositions[0].getColor(), 
					colorPositions[1].getColor(), 
					null);
			colorModifier.addValueRange(range);
		} else {
			// Adds one value range for each pair of neighbouring stops. Each range ends where the
			// next begins, so the ranges share boundaries. Example: range 0..256 with stops at 0,
			// 0.25 and 1 gives 0..64 and 64..256.
			for (int i = 0; i < n; i++) {
				ColorPosition colorPosition1 = colorPositions[i];
				ColorPosition colorPosition2 = colorPositions[i + 1];
				Number min = null;
				if (attributeIntRange != null) {
					min = new Integer(interpolateIntRange(attributeIntRange, colorPosition1.getPosition()));
				} else if (attributeDoubleRange != null) {
					min = interpolateDoubleRange(attributeDoubleRange, colorPosition1.getPosition());
				}
				Number max = null;
				if (attributeIntRange != null) {
					max = new Integer(interpolateIntRange(attributeIntRange, colorPosition2.getPosition()));
				} else if (attributeDoubleRange != null) {
					max = interpolateDoubleRange(attributeDoubleRange, colorPosition2.getPosition());
				}
				ValueRange range = new ValueRange(
						0,
						attribute,
						min, // Min value.
						max, // Max value.
						colorParameter, 
						colorPosition1.getColor(), 
						colorPosition2.getColor(), 
						null);
				colorModifier.addValueRange(range);
			}
		}
	}

    /**
     * Point processor used by readIntensityRange to collect the intensity range.
     */
    private static final class IntensityRangeChecker implements PointCloudProcessor {

        /**
         * Stays null until the first point arrives, so null after reading means the cloud had no
         * points.
         */
        private int[] range;

        @Override
        public final void processPoint(CloudPoint point) {
            int newValue = point.getIntensity();
            if (range == null) {
                range = new int[] {
                        newValue, newValue };
            } else {
	            if (newValue < range[0]) {
	                range[0] = newValue;
	            }
	            if (newValue > range[1]) {
	                range[1] = newValue;
	            }
            }
        }
    }	
	
	/** 
	 * Create a legend for a point cloud layer. 
	 * 
	 * @param params Point cloud renering parameter.
	 * @param pointCloud Point cloud dataset.
	 * @param scale Drawing scale.
	 * @return Modifier set.
	 * @throws Exception
	 */
	public static ModifierSet createLegend(PointCloudLayer.RenderParameters params, I_DataSet pointCloud, double scale) throws Exception {
		
		// Create modifier set
		ModifierSet modifiers = new ModifierSet();
		
		// Add default symbol library.
		Modifier symbol = Modifier.create(
				SymbolStyle._LIBRARY.addPrefix("Symbol."), // Symbol library param.
				"DefaultSymbols"); // Library name.
		modifiers.add(symbol);
		
		
		
		// Add square symbol.
		modifiers.add(Modifier.create(
				SymbolStyle._NAME.addPrefix("Symbol."), // Symbol name param.
				"square_full")); // Symbol name.

		// Add color
		ParameterDescription colorParameter = SymbolStyle._FILLCOLOR.addPrefix("Symbol.");
		Modifier colorModifier = Modifier.create(
				colorParameter, // Color attribute param.
				new Color(params.getFixedColor())); // Color.
		modifiers.add(colorModifier);
		// Color type 1: rgb.
		if (params.getColorType() == 1) {
			colorModifier.setAttributeQuery(AttributeQuery.create(
					"Attributes", // Category.
					PointCloudDataSet.ATTRIBUTE_COLOR.getName())); // Attribute.
		}
		// Color type 2: intensity.
		if (params.getColorType() == 2) {
			// Reads every tile of the cloud, so this full pass is only made when colouring by
			// intensity.
			int[] intensityOrigRange = readIntensityRange(pointCloud);
			int[] intensityRange = null;
			// Used when the reader fails or the cloud has no points, so the legend still covers
			// the full 16-bit intensity range.
			if (intensityOrigRange == null) {
				intensityRange = new int[] { 
				    0, 65535 };
			} else {
				intensityRange = alignIntensityRange(intensityOrigRange);
			}
			Message.print("OrthoFromPointCloud", "Point cloud intensity range is " + intensityRange[0] + ".."+ intensityRange[1]);
			colorModifier.setAttributeQuery(AttributeQuery.create(
					"Attributes", // Category.
					PointCloudDataSet.ATTRIBUTE_INTENSITY.getName())); // Attribute.			
			addColorValueRanges(params, PointCloudDataSet.ATTRIBUTE_INTENSITY, intensityRange, null, colorParameter, colorModifier);
		}
		// Color type 3: height.
		if (params.getColorType() == 3) {
			SpatialBounds bounds = pointCloud.getBounds();
			double[] heightRange = new double[] { bounds.getMinZ(), bounds.getMaxZ() };
			Message.print("OrthoFromPointCloud", "Point cloud height range is " + heightRange[0] + ".."+ heightRange[1]);
			colorModifier.setAttributeQuery(AttributeQuery.create(
					"{MetaAttributes}", // Category.
					FIRST_Z_ATTRIBUTE.getName())); // Attribute.			
			addColorValueRanges(params, FIRST_Z_ATTRIBUTE, null, heightRange, colorParameter, colorModifier);
		}
		
		// Add size. 
		ParameterDescription sizeParameter = SymbolStyle._SIZE.addPrefix("Symbol.");
		// The symbol size is the configured pixel size multiplied by the drawing scale.
		Modifier sizeModifier = Modifier.createTyped(
				sizeParameter,
				params.getPixelSize() * scale,
				"SCALED", 
				"SYSTEM");
		modifiers.add(sizeModifier);
		
		// Return modifiers
		return modifiers;
	}
	
	/** 
	 * Create a legend for a point cloud layer. 
	 * 
	 * @param controlPanel Control panel
	 * @return Modifier set.
	 */
	public static ModifierSet createLegend(PointCloudLayerControlPanel controlPanel) {
		Legend legend = controlPanel.createLegend(null, null);
		// Assumes the control panel legend has at least one setup, and uses only the first.
		LegendSetup legendSetup = legend.get(0);
		return legendSetup.getModifierSet();
	}
	
	/**
	 * Tests if a dataset is rendered with the pointCloudRender.
	 * @param d I_DataSet
	 * @return boolean
	 */
	public static boolean hasPointcloudRenderer(I_DataSet d) throws Exception{
		Legend leg = d.getLegend();
		// Only the first legend setup is checked; an empty legend counts as not using the point
		// cloud renderer.
		if (leg == null || leg.size() == 0)
			return false;
		LegendSetup ls = leg.get(0);
		if (ls == null)
			return false;
		Renderer r = ls.getRenderer();
		if (r == null)
			return false;
		if (r instanceof PointCloudRenderer){
			return true;
		}
		return false;
	}
		
	/** 
	 * Get the project file name of an output ortho image.
	 * 
	 * @param orthoType 0 fixed, 1 rgb, 2 intensity, 3 height.
	 * @return Project relative file name, or null for an unknown type.
	 */
	private static String getProjectFileName(int orthoType) {
		// Type codes: 0 fixed, 1 rgb, 2 intensity, 3 height, as also used by getDescription.
		if (orthoType == 0) {
			return Project.getPointCloudOrthoFixedFileName();
		}
		if (orthoType == 1) {
			return Project.getPointCloudOrthoRgbFileName();
		}
		if (orthoType == 2) {
			return Project.getPointCloudOrthoIntensityFileName();
		}
		if (orthoType == 3) {
			return Project.getPointCloudOrthoHeightFileName();
		}		
		return null;
	}
	
	/** 
	 * Get the file name for an OMD file.
	 * 
	 * @param omdFile Project.omd
	 * @param orthoType 0 fixed, 1 rgb, 2 intensity, 3 height.
	 * @return Full output file name, or null for an unknown type.
	 */
	public static String getOutputFileName(File omdFile, int orthoType) {
		
		// Get project relative name of output image.
		String path = getProjectFileName(orthoType);
		// Types outside 0..3 have no project file name.
		if (path == null) {
			return null;
		}
		
		// Get parent directory.
		File directory = omdFile.getParentFile();
		
		// Get full name of output image.
		return directory.getPath() + "/" + path;		
	}
	
	/** 
	 * Get the file name for a project.
	 * 
	 * @param project Project.
	 * @param orthoType 0 fixed, 1 rgb, 2 intensity, 3 height.
	 * @return Full output file name, or null for an unknown type.
	 */
	public static String getOutputFileName(Project project, int orthoType) {
		
		// Get project relative name of output image.
		String path = getProjectFileName(orthoType);
		if (path == null) {
			return null;
		}
		
		// Get parent directory.
		File directory = project.getProjectDirectory();
		
		// Get full name of output image.
		return directory.getPath() + "/" + path;
	}
	
	/** 
	 * Get the description of a ortho image type.
	 * 
	 * @param orthoType 0 fixed, 1 rgb, 2 intensity, 3 height.
	 */
	public static String getDescription(int orthoType) {
		if (orthoType == 0) {
			return "fixed";
		}
		if (orthoType == 1) {
			return "rgb";
		}
		if (orthoType == 2) {
			return "intensity";
		}
		if (orthoType == 3) {
			return "height";
		}
		return "unknown";
	}
	
	/** 
	 * Create a legend for the ortho image viewport.
	 * 
	 * <p>The default legend would create an image where points are
	 * rendered as circles. For ortho image, we want to generate
	 * pixel colors so let's use a poing renderer.
	 * 
	 * @param pointCloud Point cloud dataset.
	 * @return Legend with a point renderer for each setup.
	 */
	public static Legend createOrthoLegend(I_DataSet pointCloud) throws Exception {
		
		// Create legend.
		Legend legend = Legend.create();
		
		Message.print("OrthoFromPointCloud", "Creating 'PointRenderer' legend for ortho rendering of point cloud");
		
		// Create one LegendSetup for each LegendSetup of the
		// default legend.
		Legend pointCloudLegend = pointCloud.getLegend();
		// The dataset must have a legend; one setup is created for each of its setups.
		for (LegendSetup source : pointCloudLegend.list()) {
			
			// Get id, renderer, modifiers.
			long id = source.getModelId();
			// Each new setup keeps the source model id but gets a PointRenderer and an empty
			// modifier set. The source modifiers are not carried over.
			LegendSetup target = new LegendSetup(
					id, 
					new PointRenderer(), 
					new ModifierSet());
			
			// Add renderer to legend.
			legend.add(target);
		}
		
		// Return new legend.
		return legend;
	}
	
	/** 
	 * Create an ortho image for a point cloud layer. 
	 * 
	 * 
	 * @param outputFileName Name for ortho image.
	 * @param targetCRS CRS for ortho image.
	 * @param pointCloud Point cloud dataset.
	 * @param modifierSet Rendering modifiers.
	 * @param outputPixelSize Size of a pixel in ortho image.
	 * @param monitor Progress monitor.
	 * @return True if ortho image could be created.
	 */
	public static boolean createOrtho(
			String outputFileName,
			String targetCRS,
			I_DataSet pointCloud,
			ModifierSet modifierSet,
			double outputPixelSize,
			ProgressMonitor monitor) {
		
		try {
			Message.print("OrthoFromPointCloud", "Create ortho from point cloud");
			
			// Check output file name.
			if (outputFileName == null) {
				Message.printError("OrthoFromPointCloud", "No output filename");
				return false;
			}
			Message.print("OrthoFromPointCloud", "Output file name '" + outputFileName + "'.");
			
			// Check target CRS.
			if (targetCRS == null) {
				Message.printError("OrthoFromPointCloud", "No target CRS");
				return false;
			}
			Message.print("OrthoFromPointCloud", "Target CRS '" + targetCRS + "'.");
			
			// Check point cloud.
			if (pointCloud == null) {
				Message.printError("OrthoFromPointCloud", "No point cloud dataset");
				return false;
			}
			
			// Check point cloud CRS.
			String pointCloudCRS = pointCloud.getDataSetDescription().getCRS();
			if (pointCloudCRS == null) {
				Message.printError("OrthoFromPointCloud", "No point cloud CRS");
				return false;
			}
			Message.print("OrthoFromPointCloud", "Point cloud CRS '" + pointCloudCRS + "'.");
			
			// Check modifiers.
			if (modifierSet == null) {
				Message.printError("OrthoFromPointCloud", "No modifier set");
				return false;
			}
			
			// Get point cloud bounds.
			SpatialBounds pointCloudBounds = pointCloud.getBounds();
			if (pointCloudBounds == null || !pointCloudBounds.isValid()) {
				Message.printError("OrthoFromPointCloud", "No point cloud bounds");
				return false;
			}
			Message.print("OrthoFromPointCloud", "Point cloud bounds are " + pointCloudBounds);
			
			// Transform point cloud bounds to target CRS.
			SpatialBounds targetBounds = pointCloudBounds.transformToCRS(pointCloudCRS, targetCRS);
			Message.print("OrthoFromPointCloud", "Point cloud bounds are " + targetBounds + " (crs " + targetCRS + ")");
			
			// Ensure we have an area.
			if (!targetBounds.isValid()) {
				Message.printError("OrthoFromPointCloud", "No point cloud bounds in CRS " + targetCRS);
				return false;
			}
			Message.print("OrthoFromPointCloud", "Target pixel size is " + outputPixelSize);
			
			// Create output view definition.
			int imageWidth = (int) Math.ceil(targetBounds.getSizeX() / outputPixelSize);
			int imageHeight = (int) Math.ceil(targetBounds.getSizeY() / outputPixelSize);
			Message.print("OrthoFromPointCloud", "Target image has size (" + imageWidth + "," + imageHeight + ")");
			
			// A scale of 1 / outputPixelSize makes one image pixel span outputPixelSize target
			// units.
			ViewDefinition view = new ViewDefinition(
					imageWidth,
					imageHeight,
					0,
					1 / outputPixelSize);
			// Centres the view on the reprojected bounds, so the image extent matches the computed
			// width and height.
			double px = targetBounds.getCenterX();
			double py = targetBounds.getCenterY();
			double pz = 1;
			view.setPointSystemArea(px, py, pz, 0);
			view.setCRS(targetCRS);
			
			// Set background white.
			view.setBackground(Color.WHITE);
			
			Message.print("OrthoFromPointCloud", "Target center position is (" + px + "," + py + ")");
			
			// Create layer list.
			LayerList layers = new LayerList();
			Message.print("OrthoFromPointCloud", "Legend modifiers are " + modifierSet);
			layers.add(new DataSetLayer(pointCloud.getDataSetName(), modifierSet));
			
			// Create point cloud image.
			Message.print("OrthoFromPointCloud", "Creating point cloud image");
			ViewportImage image = new ViewportImage(pointCloud.getOrbitClient(), view, layers, null);
			AffineTransform georef = image.getGeoTransform();
			
			// Write image to file.
			Message.print("OrthoFromPointCloud", "Writing image to '" + outputFileName + "'");
			Properties writeParams = new Properties();
			// The geotransform is passed to the writer and also written as a separate georeference
			// file and CRS resource next to the image.
			ImageWriteManager.setTransform(writeParams, georef);
			ImageWriteManager.write(outputFileName, image, writeParams, monitor);
			
			// Write image georeference.
			Message.print("OrthoFromPointCloud", "Writing image georeference " + georef);
			GeoreferenceFile.write(outputFileName, georef);
			
			// Write image CRS.
			Message.print("OrthoFromPointCloud", "Writing image CRS '" + targetCRS + "'");
			DataSetCRS.setResourceCRS(outputFileName, targetCRS);
			
			// Close image.
			Message.print("OrthoFromPointCloud", "Close point cloud image");
			image.close(true);
			
			Message.print("OrthoFromPointCloud", "Done");
			return true;
			
		} catch (Exception e) {
			Message.printError("OrthoFromPointCloud", e, "Error while process ortho from point cloud.");
			return false;
		}
	}

	/**
	 * Delete Ortho Files.
	 * @param dt Data type.
	 * @param fileName File name.
	 */
	public static void deleteFiles(MoMaDataType dt, String fileName) {
		if (dt == null)
			return;
		try{
			if (fileName != null) {

				Message.print("OrthoFromPointCloud", "Deleting Output files '" + fileName + "'.");
				File out = new File(fileName);
				boolean reset = false;
				// Dataset items are removed only when the output exists, and are added back after
				// the deletion pass.
				if (out.exists()) {
					reset = true;
					dt.removeDataSetItems();
				}

				String[] tokens = Files.split3(out.getPath());
				if ((tokens != null) && (tokens.length == 3)) {
					String nameWithoutExt = tokens[1];
					File folder = out.getParentFile();
					File[] entries = folder.listFiles();
					for (int iEntry = 0; iEntry < entries.length; ++iEntry) {
						File file = entries[iEntry];
						String[] subTokens = Files.split3(file.getPath());
						if ((subTokens != null) && (subTokens.length == 3)) {
							String fileNameNoExt = subTokens[1];
							String fileExt = subTokens[2];
							// Do not delete .ORD file
							if (!fileExt.equals(".ord") && fileNameNoExt.startsWith(nameWithoutExt)) {
								Message.print("OrthoFromPointCloud", "Delete file " + file.getPath());
								boolean result = file.delete();
								Message.print("OrthoFromPointCloud", "Deleted? " + result);
							}
						}
					}
				}
				if(reset){
					dt.addDataSetItems();
				}
			}
		} catch (Exception e) {
			Message.printError("OrthoFromPointCloud", e, "Error while deleting files");
		}
	}
}
