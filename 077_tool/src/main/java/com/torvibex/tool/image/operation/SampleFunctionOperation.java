/*
 * Evaluates parsed sample functions pixel by pixel over one or more source rasters and writes one
 * float64 band per function into a single new DoubleRaster. The functions come either from the
 * constructor or from the "Function" children given to setParameters, each parsed by
 * ExpressionParser. process walks all sources in step with the target, gathering every band of
 * every source into a samples[source][band] array that the functions read as s<i>b<j>.
 */
package com.torvibex.tool.image.operation;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.RasterOperation;
import com.torvibex.tool.image.raster.DoubleRaster;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.ExpressionParser;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.util.List;

/**
 * Computes each band of the result with a sample function of the source samples (see
 * {@link ExpressionParser}). The result holds float64 samples; a pixel with a special source
 * sample gets the missing value NaN.
 */
public final class SampleFunctionOperation implements RasterOperation {

	/**
	 * Holds ExpressionParser.Function objects typed as Object; process casts each one, so anything
	 * else fails there with a ClassCastException.
	 */
	private Object[] functions;

	/**
	 * Create the operation without functions; they come from {@link #setParameters}.
	 */
	public SampleFunctionOperation() {
		this(new Object[0]);
	}

	/**
	 * @param functions functions parsed by {@link ExpressionParser#parse}, one per result band
	 */
	public SampleFunctionOperation(Object[] functions) {
		this.functions = functions;
	}

	/* Functions from the values of the "Function" children */
	@Override
	public void setParameters(DataKey parameters) throws Exception {
		DataKey[] keys = parameters.getChildren("Function");
		functions = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			functions[i] = ExpressionParser.parse(keys[i].getValue());
		}
	}

	@Override
	public ImageSampleRaster[] process(int x, int y, int width, int height, ImageSampleRaster[] sources,
		SpecialSamples specialSamples, List<ImageSampleRaster> processingTracer) throws Exception {
		String[] names = new String[functions.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = names.length == 1 ? "Gray" : "Band" + i;
		}
		ImageSampleModel model = new ImageSampleModel(functions.length, 1, 109, 5, false);
		DoubleRaster target = new DoubleRaster(model, new ImageColorModel(names, null, null, Double.NaN, false),
			width, height, null);
		processingTracer.add(target);
		double[][] samples = new double[sources.length][];
		SpecialSamples[] specials = new SpecialSamples[sources.length];
		RasterCursor[] cursors = new RasterCursor[sources.length];
		for (int i = 0; i < sources.length; i++) {
			samples[i] = new double[sources[i].getSampleModel().getSamplesPerPixel()];
			// A non-null specialSamples argument overrides every source's own special samples.
			specials[i] = specialSamples != null ? specialSamples : sources[i].getColorModel().getSpecialSamples();
			cursors[i] = sources[i].createCursor();
		}
		RasterCursor cursor = target.createCursor();
		SampleValue value = SampleValue.create(0.0);
		// Width and height come from the arguments, so each source must have at least that many
		// pixels per row and that many rows.
		for (int j = 0; j < height; j++) {
			cursor.setPosition(0, j);
			for (int i = 0; i < sources.length; i++) {
				cursors[i].setPosition(0, j);
			}
			for (int k = 0; k < width; k++) {
				// If any sample of any source at this pixel is background or missing, every result
				// band becomes NaN. For example, with normal samples s0 = 0.6 and s1 = 0.2,
				// (s0-s1)/(s0+s1) gives 0.5.
				boolean normal = true;
				for (int i = 0; i < sources.length; i++) {
					for (int b = 0; b < samples[i].length; b++) {
						sources[i].getSample(cursors[i], b, value, specials[i]);
						samples[i][b] = value.getValue();
						normal &= value.isNormal();
					}
					// Each source cursor moves on once per pixel, and only after all its bands are
					// read.
					cursors[i].next();
				}
				for (int f = 0; f < functions.length; f++) {
					target.setFloat8(cursor, f, normal ? ((ExpressionParser.Function) functions[f]).evaluate(samples) : Double.NaN);
				}
				cursor.next();
			}
		}
		return new ImageSampleRaster[] { target };
	}
}
