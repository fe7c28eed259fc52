package com.torvibex.tool.image.operation;

import com.torvibex.tool.Colors;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.RasterOperation;
import com.torvibex.tool.image.raster.IntPackedRaster;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.awt.Color;
import java.util.List;

//------------------------------------------------------------------------------------------------------------------//
// ThematicColorOperation
//------------------------------------------------------------------------------------------------------------------//

/**
 * This operator converts a raster band to a RGB image based
 * on intervals of values associated to colors.
 * <p>
 * <br>&nbsp;<br>
 */

public final class ThematicColorOperation
	implements RasterOperation
{
	/**
	 * Interval and color associated.
	 */

	public static final class Theme
	{
		/**
		 * A theme with sample0 equal to sample1 is not ranged and matches only that exact value.
		 * Otherwise scale maps the interval onto 0..1; for example 10..20 gives scale 0.1, so a
		 * value of 15 interpolates at 0.5.
		 */
		private double sample0;
		private double sample1;
		private double scale;
		private boolean ranged;
		private int color0;
		private int color1;
		private boolean interpolating;

		/**
		 * Creates a new theme for a sample value.
		 * 
		 * @param sample0 Minimum sample interval (inclusive).
		 * @param sample1 Maximum sample interval (inclusive for last item and exclusive for other items).
		 * @param color0 First color (minimum value).
		 * @param color1 Second color (maximum value).
		 */

		public Theme(double sample0, double sample1, int color0, int color1)
		{
			// Assign
			this.sample0 = sample0;
			this.sample1 = sample1;
			this.color0 = color0;
			this.color1 = color1;
			// Compute some values
			this.ranged = sample1 != sample0;
			// scale is only computed for a non-empty interval, which avoids a division by zero.
			// When it stays 0, interpolating is false, so scale is never used.
			if (this.ranged)
				this.scale = 1 / (sample1 - sample0);
			// When both colors are equal, no interpolation is needed and getColor returns color0
			// directly.
			this.interpolating = this.ranged && color1 != color0;
		}

		public double getSample0()
		{
			return(this.sample0);
		}

		public double getSample1()
		{
			return(this.sample1);
		}

		public int getColor0()
		{
			return(this.color0);
		}

		public int getColor1()
		{
			return(this.color1);
		}

		/**
		 * Tests if the specified value is associated to this theme.
		 * 
		 * @param sampleValue Value to test.
		 * @param last Flag that indicates if this range is the last one.
		 * @return Result of the test.
		 */

		public boolean contains(double sampleValue, boolean last)
		{
			// Check if not ranged
			if (!this.ranged)
				return(sampleValue == sample0);
			// Check if last
			if (last)
				return(sampleValue >= sample0 && sampleValue <= sample1);
			// The half-open interval lets adjacent themes share a bound. For example, with [0,10)
			// and [10,20] the value 10 goes to the second theme. Only the last theme includes its
			// upper bound.
			return(sampleValue >= sample0 && sampleValue < sample1);
		}

		/**
		 * Interpolates a color for the specified value.
		 * 
		 * @param sampleValue Value to process (must be in the associated interval.)
		 * @return Interpolated color.
		 */

		public int getColor(double sampleValue)
		{
			// Check if interpolating
			if (this.interpolating)
				return(Colors.interpolate(color0, color1, (sampleValue - sample0) * scale));
			// Reached for single-value themes and for themes with one color.
			return(color0);
		}
	}

	/**
	 * bandName is never set by the constructor and stays null until setBandName is called.
	 */
	private int bandIndex;
	private String bandName;
	private int defaultColor;
	private Theme[] ranges;

	/**
	 * Builds a thematic color operator.
	 * <p>
	 * Note that the result will be undefined if the raster
	 * contains two or more themes in conflict (same interval range).
	 * 
	 * @param bandIndex Index of the source band.
	 * @param defaultColor Default color for values not mapped.
	 * @param ranges Sample intervals and associated colors.
	 */

	public ThematicColorOperation(int bandIndex, int defaultColor, Theme[] ranges)
	{
		// Assign
		this.bandIndex = bandIndex;
		this.bandName = null;
		this.defaultColor = defaultColor;
		// The array is kept as passed, and getRanges returns that same array, so later changes to
		// it change the lookup.
		this.ranges = ranges;
	}

	public int getBandIndex()
	{
		return(this.bandIndex);
	}

	public String getBandName()
	{
		return(this.bandName);
	}

	public void setBandName(String name)
	{
		this.bandName = name;
	}

	public int getDefaultColor()
	{
		return(this.defaultColor);
	}

	public Theme[] getRanges()
	{
		return(this.ranges);
	}

	/**
	 * Returns the color associated to a sample value.
	 * 
	 * @param sampleValue Value to process.
	 * @param userSampleSpecials Special values to process and variants.
	 * @return Interpolated color.
	 */

	public int getColor(double sampleValue, SpecialSamples userSampleSpecials)
	{
		Color color;
		// Special samples are checked first, so a special value keeps its color even when it falls
		// inside a theme interval. userSampleSpecials is dereferenced here and must not be null.
		if ((color = userSampleSpecials.getColor(sampleValue)) != null)
			// Returns color for special
			return(color.getRGB());
		// Find theme to apply
		final int maxIndex = this.ranges.length - 1;
		// The first matching theme wins, so with overlapping intervals the earlier entry takes
		// precedence. The inclusive upper bound applies only to the last array element. An empty
		// array leaves maxIndex at -1 and always yields defaultColor.
		for (int iS = 0; iS < this.ranges.length; iS++)
			if (this.ranges[iS].contains(sampleValue, iS == maxIndex))
				// Returns color for the sample
				return(this.ranges[iS].getColor(sampleValue));
		// Sample value not associated to a theme
		return(this.defaultColor);
	}

	/**
	 * Returns the color associated to a sample value.
	 * 
	 * @param sampleValue Value to process.
	 * @return Interpolated color.
	 */

	public int getSampleColor(double sampleValue)
	{
		// Find theme to apply
		final int maxIndex = this.ranges.length - 1;
		// Same lookup as getColor but without special samples.
		for (int iS = 0; iS < this.ranges.length; iS++)
			if (this.ranges[iS].contains(sampleValue, iS == maxIndex))
				// Returns color for the sample
				return(this.ranges[iS].getColor(sampleValue));
		// Sample value not associated to a theme
		return(this.defaultColor);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void setParameters(DataKey parameters)
		throws Exception
	{
		// Nothing to do
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public ImageSampleRaster[] process(int x, int y, int width, int height, ImageSampleRaster[] sources,
		SpecialSamples userSampleSpecials, List<ImageSampleRaster> processingTracer)
		throws Exception
	{
		// Prepare processing
		ImageSampleRaster[] targets = new ImageSampleRaster[sources.length];
		// targets parallels sources: each source gives one packed RGB raster of width by height,
		// which is also appended to processingTracer. When userSampleSpecials is null, each source
		// falls back to the special samples of its own color model.
		for (int iTarget = 0; iTarget < sources.length; iTarget++)
		{
			// Get the source
			ImageSampleRaster source = sources[iTarget];
			// Special samples used for this source
			SpecialSamples sourceSampleSpecials = userSampleSpecials;
			// Create an empty result map
			IntPackedRaster raster = new IntPackedRaster(width, height, null);
			// Assign raster buffer
			int[] rasterBuffer = (int[])raster.getBuffer();
			// The buffer is filled row by row, so currentIndex equals iY * width + iX.
			int currentIndex = 0;
			// Check if special samples defined
			if (sourceSampleSpecials == null)
				sourceSampleSpecials = source.getColorModel().getSpecialSamples();
			// Create source cursor
			RasterCursor sourceCursor = source.createCursor();
			// Prepare processing
			SampleValue sampleValue = SampleValue.create(0.0);
			// The source cursor restarts at column 0 of each row. The x and y arguments are not
			// used, so every source is read from its origin.
			for (int iY = 0; iY < height; iY++)
			{
				// Initialize source cursor
				sourceCursor.setPosition(0, iY);
				for (int iX = 0; iX < width; iX++)
				{
					// Read sample
					source.getSample(sourceCursor, this.bandIndex, sampleValue, sourceSampleSpecials);
					// Compute color
					rasterBuffer[currentIndex++] = this.getColor(sampleValue.getValue(), sourceSampleSpecials);
					// Next pixel
					sourceCursor.next();
				}
			}
			// Assign destination
			targets[iTarget] = raster;
			// Remember it
			processingTracer.add(targets[iTarget]);
		}
		// Returns all targets
		return(targets);
	}
}
