package com.torvibex.tool.image;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.util.List;

/**
 * An operation that computes rasters from source rasters.
 */
public interface RasterOperation {

	/**
	 * Set the parameters of the operation from a data key (as read by
	 * {@link RasterOperationFactory}).
	 */
	public void setParameters(DataKey parameters) throws Exception;

	/**
	 * Process the source rasters of the block at (x, y) with the given size.
	 *
	 * @param sources source rasters
	 * @param specialSamples special samples to apply, {@code null} to use those of the sources
	 * @param processingTracer list that receives every raster the operation creates
	 * @return the result rasters
	 */
	public ImageSampleRaster[] process(int x, int y, int width, int height, ImageSampleRaster[] sources,
		SpecialSamples specialSamples, List<ImageSampleRaster> processingTracer) throws Exception;
}
