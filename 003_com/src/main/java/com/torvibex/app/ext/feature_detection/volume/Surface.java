/*
 * Abstract height surface queried by coordinate with a fallback value. The static `create` factory
 * inspects the spatial object type of the dataset's first model definition. Area models become a
 * `SurfaceRaster` rasterised from a TIN on the grid given by `transform`, `width` and `height`,
 * and image models load the raster by dataset name. Any other type throws.
 */
package com.torvibex.app.ext.feature_detection.volume;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.system.client.I_DataSet;

import java.awt.geom.AffineTransform;

public abstract class Surface {

	public abstract double getSurfaceHeight(CRSCoordinate coordinate, double defaultValue) throws Exception;

	public static SurfaceRaster create(I_DataSet dataSet, AffineTransform transform, int width, int height,
			double noDataValue) throws Exception {
		// Build the surface: 6 = TIN, 3 = raster
		ModelDefinition modelDefinition = dataSet.getModelDefinitions()[0];
		// Only the first model definition is inspected, even when the dataset has several.
		if (modelDefinition.getSpatialObjectType() == SpatialArea.TYPE) {
			return SurfaceRaster.createFromTIN(dataSet, transform, width, height, noDataValue);
		} else if (modelDefinition.getSpatialObjectType() == SpatialImage.TYPE) {
			// The raster path ignores `transform`, `width`, `height` and `noDataValue`.
			return SurfaceRaster.createFromRaster(dataSet.getDataSetName());
		} else {
			throw new RuntimeException("Surface : Failed to create surface for dataset " + dataSet);
		}
	}

}
